/*
 * Models a single media file, built either from an XML element of the camera's listing, which
 * NodeParser hands to parseNode, or directly from a phone path or content Uri. In both cases
 * setPath keeps path and name together, with name being the part after the last slash.
 */
package app.model;

import android.graphics.Bitmap;
import android.net.Uri;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One file: of the camera's folder listing (a file element) or on the phone. Fields have no
 * initializers, since parseNode runs inside NodeParser's constructor before they would run.
 */
public class FileNode extends NodeParser {
    public enum MediaType {
        jpeg, avi, mov, mp4, all
    }

    public String name;
    public String path;
    public Uri uri;
    public MediaType mediaType;
    public long size;
    public String attr;
    public String time;
    public Bitmap thumbnail;
    public boolean checked;
    public boolean selected;

    /**
     * Reads name (the file's path on the camera), format, size, attr and time. A format that is
     * no MediaType throws ParseException.
     */
    public FileNode(Node node) throws XmlParser.ParseException {
        super(node);
    }

    public FileNode(String path, MediaType mediaType, long size, String attr, String time)
            throws XmlParser.ParseException {
        super(null);
        setPath(path);
        this.mediaType = mediaType;
        this.size = size;
        this.attr = attr;
        this.time = time;
    }

    public FileNode(Uri uri, MediaType mediaType, long size, String attr, String time)
            throws XmlParser.ParseException {
        // The delegating call must come first, so uri is set only after path, name and the other
        // fields. A Uri with no path leaves both path and name null.
        this(uri.getPath(), mediaType, size, attr, time);
        this.uri = uri;
    }

    private void setPath(String path) {
        this.path = path;
        // For "/DCIM/a.jpg" the last slash is at index 5, which gives "a.jpg". A path without a
        // slash has lastIndexOf -1, so the whole path becomes the name.
        this.name = path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    protected void parseNode(Node node) {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Whitespace text and other non-element children are skipped.
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            // Tag text is trimmed, so indentation around a value never reaches parseLong or the
            // enum lookup. A size that is not a number throws NumberFormatException.
            String value = child.getTextContent().trim();
            if (AttributeTag.name.matches(child))
                setPath(value);
            else if (AttributeTag.format.matches(child))
                mediaType = (MediaType) XmlParser.findEnumConstant(MediaType.class, value);
            else if (AttributeTag.size.matches(child))
                size = Long.parseLong(value);
            else if (AttributeTag.attr.matches(child))
                attr = value;
            else if (AttributeTag.time.matches(child))
                time = value;
        }
    }
}
