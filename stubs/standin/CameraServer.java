/*
 * Stand-in for the thermal camera's HTTP interface: a small JDK-only server on loopback that
 * answers what CameraHttpClient sends. Every reply is computed
 * from its property store and the media files in its folder; nothing is canned.
 *
 *   GET /cgi-bin/Config.cgi?action=get&property=NAME      "0\nOK\nNAME=value" (NAME.* : the prefix)
 *   GET /cgi-bin/Config.cgi?action=set&property=A&value=1[&property=B&value=2...]   "0\nOK"
 *       (AppName is stored as Camera.Menu.Name, the name it is read under)
 *   GET /cgi-bin/Config.cgi?action=dir&property=DCIM|Photo&format=all&count=N&from=M   XML listing
 *   GET /cgi-bin/Config.cgi?action=del&property=/SD/DCIM/a.jpg   deletes, "0\nOK"
 *   GET /SD/DCIM/a.jpg, /thumb/SD/DCIM/a.jpg, /thumb/DCIM/a.jpg   the file <folder>/DCIM/a.jpg
 * Anything else answers 404.
 *
 * Run alone: java standin.CameraServer PORT FOLDER
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serves camera requests from a loopback HttpServer that start opens on the given port (0 lets the
 * system pick one, which getPort then reports) and stop closes at once. Every request passes
 * through handle, which sends the config path to config and any other path to file; a null body
 * from either becomes a bodiless 404, and the exchange is closed even when building or writing the
 * reply throws. The sorted map of properties is shared by request handling and the public
 * setProperty and getProperty, and each access to it is synchronized, so a prefix get lists its
 * matches in key order. Directory listings sort files by path, drop non-media files and other
 * formats, then skip the first from entries and keep at most count.
 */
public class CameraServer {
    private static final String CONFIG_PATH = "/cgi-bin/Config.cgi";

    private final int port;
    private final File folder;
    private final Map<String, String> properties = new TreeMap<>();
    private HttpServer server;

    public CameraServer(int port, File folder) {
        this.port = port;
        this.folder = folder;
    }

    public CameraServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public synchronized String getProperty(String name) {
        return properties.get(name);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals(CONFIG_PATH)
                    ? config(params(exchange.getRequestURI().getRawQuery()))
                    : file(path);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** The query's name/value pairs in order. */
    private static List<String[]> params(String query) {
        List<String[]> list = new ArrayList<>();
        if (query == null)
            return list;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            list.add(new String[] {name, URLDecoder.decode(value, StandardCharsets.UTF_8)});
        }
        return list;
    }

    private static String first(List<String[]> params, String name) {
        for (String[] p : params)
            if (p[0].equals(name))
                return p[1];
        return null;
    }

    private byte[] config(List<String[]> params) throws IOException {
        String action = first(params, "action");
        String property = first(params, "property");
        if (action == null || property == null)
            return null;
        switch (action) {
            case "get":
                return text(get(property));
            case "set":
                return text(set(params));
            case "dir":
                return dir(property, first(params, "format"), first(params, "count"), first(params, "from"));
            case "del":
                File file = local(property);
                return file.isFile() && file.delete() ? text("0\nOK") : null;
            default:
                return null;
        }
    }

    private synchronized String get(String property) {
        StringBuilder reply = new StringBuilder("0\nOK");
        boolean prefix = property.endsWith(".*");
        String stem = prefix ? property.substring(0, property.length() - 1) : property;
        for (Map.Entry<String, String> e : properties.entrySet())
            if (prefix ? e.getKey().startsWith(stem) : e.getKey().equals(stem))
                reply.append('\n').append(e.getKey()).append('=').append(e.getValue());
        return reply.toString();
    }

    private synchronized String set(List<String[]> params) {
        String name = null;
        for (String[] p : params) {
            if (p[0].equals("property"))
                name = p[1];
            else if (p[0].equals("value") && name != null) {
                // A setting set as App<Name> is read back as Camera.Menu.<Name>.
                properties.put(name.startsWith("App") ? "Camera.Menu." + name.substring(3) : name, p[1]);
                name = null;
            }
        }
        return "0\nOK";
    }

    private byte[] dir(String directory, String format, String count, String from) {
        File[] files = new File(folder, directory).listFiles();
        if (files == null)
            files = new File[0];
        Arrays.sort(files);
        int skip = from == null ? 0 : Integer.parseInt(from);
        int max = count == null ? Integer.MAX_VALUE : Integer.parseInt(count);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + directory + ">\n");
        int amount = 0;
        int index = 0;
        for (File f : files) {
            String type = mediaType(f.getName());
            if (!f.isFile() || type == null || (format != null && !format.equals("all") && !format.equals(type)))
                continue;
            if (index++ < skip || amount >= max)
                continue;
            amount++;
            xml.append("<file><name>/SD/").append(directory).append('/').append(f.getName()).append("</name>")
                    .append("<format>").append(type).append("</format>")
                    .append("<size>").append(f.length()).append("</size>")
                    .append("<attr>").append(f.canWrite() ? "RW" : "R").append("</attr>")
                    .append("<time>").append(time.format(new Date(f.lastModified()))).append("</time></file>\n");
        }
        xml.append("<amount>").append(amount).append("</amount>\n</").append(directory).append(">\n");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String mediaType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "jpeg";
            case "avi":
            case "mov":
            case "mp4":
                return ext;
            default:
                return null;
        }
    }

    /** A camera path (/SD/DCIM/a.jpg, or /DCIM/a.jpg) as a file in the folder. */
    private File local(String cameraPath) {
        return new File(folder, cameraPath.startsWith("/SD/") ? cameraPath.substring(4) : cameraPath);
    }

    private byte[] file(String path) throws IOException {
        if (path.startsWith("/thumb/"))
            path = path.substring("/thumb".length());
        File file = local(path);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static byte[] text(String reply) {
        return reply.getBytes(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        CameraServer server = new CameraServer(Integer.parseInt(args[0]), new File(args[1])).start();
        System.out.println("camera stand-in on http://127.0.0.1:" + server.getPort() + CONFIG_PATH);
    }
}
