/*
 * Reads a DOM document whose root element must carry a given name, adds a FileNode to the caller's
 * list for each file child, and returns the amount child's integer. findEnumConstant maps trimmed
 * text to an enum constant by case-insensitive name.
 */
package app.model;

import java.util.List;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XmlParser {
    public static class ParseException extends Exception {
    }

    /**
     * Only direct element children are scanned. The result is -1 when there is no amount element,
     * and the last one wins if there are several.
     */
    private static int parseChildren(Node parent, List fileList) {
        NodeList children = parent.getChildNodes();
        int amount = -1;
        int i = 0;
        while (true) {
            if (i >= children.getLength()) {
                break;
            }
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (DataTag.file.matches(child)) {
                    try {
                        // A file element whose FileNode construction throws ParseException is
                        // logged and skipped, so the other files are still collected.
                        fileList.add(new FileNode(child));
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }
                } else if (DataTag.amount.matches(child)) {
                    // Text that is not an integer throws NumberFormatException, which is not
                    // caught here.
                    amount = Integer.valueOf(child.getTextContent());
                }
            }
            i++;
        }

        return amount;
    }

    public static int parse(Document document, String nodeName,
            List fileList) throws ParseException {
        Node rootNode = document.getDocumentElement();
        if (!rootNode.getNodeName().equalsIgnoreCase(nodeName)) {
            throw new ParseException();
        }
        return parseChildren(rootNode, fileList);
    }

    @SneakyThrows
    public static Enum findEnumConstant(Class clazz, String nodeValue) {
        nodeValue = nodeValue.trim();
        for (Object element : clazz.getEnumConstants()) {
            if (element.toString().equalsIgnoreCase(nodeValue))
                return (Enum) element;
        }
        throw new ParseException();
    }
}
