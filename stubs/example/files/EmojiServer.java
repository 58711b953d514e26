// Stands in for the emoji catalogue server (https://files.example/emoji/...), for runs and tests:
// serves on 127.0.0.1 the catalogue list.txt (a JSON list of packs), each pack as a zip of
// placeholder PNGs and a thumbnail per pack, and points https://files.example at itself.
package example.files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EmojiServer {

    /** The port, kept JVM-wide: Robolectric may load this class in more than one class loader. */
    private static final String PORT = "example.files.port";
    private static final String HOST = "files.example";
    private static final String[] PACKS = {"cherry", "lime", "ocean"};
    private static final int[] COLORS = {0xD32F2F, 0x7CB342, 0x1E88E5};

    /**
     * Starts the server once per JVM and sends https://files.example/... to it (other https hosts
     * are refused: there is no network here). Returns the port.
     */
    public static synchronized int start() throws IOException {
        Integer port = Integer.getInteger(PORT);
        if (port != null) return port;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/emoji/", EmojiServer::serve);
        server.start();
        port = server.getAddress().getPort();
        System.setProperty(PORT, String.valueOf(port));
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Https() : null);
        } catch (Error alreadySet) {
            // Installed from another class loader; that handler reads the same property.
        }
        return port;
    }

    private static class Https extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            if (!HOST.equalsIgnoreCase(u.getHost())) throw new UnknownHostException(u.getHost());
            // The https URL is fetched as plain HTTP from the loopback server, so callers get an
            // HttpURLConnection rather than the HttpsURLConnection that the JDK's own https
            // handler returns, and no TLS handshake or certificate check takes place.
            return new URL("http", "127.0.0.1", Integer.getInteger(PORT), u.getFile()).openConnection();
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/emoji/list.txt")) {
            StringBuilder list = new StringBuilder("[");
            for (String pack : PACKS) {
                String base = "https://" + HOST + "/emoji/";
                list.append(list.length() > 1 ? "," : "")
                        .append("{\"image_thumb_theme\":\"").append(base).append("thumb/").append(pack)
                        .append(".png\",\"name_emoji\":\"").append(pack)
                        .append("\",\"link_file_data\":\"").append(base).append("pack/").append(pack)
                        .append(".zip\",\"choose\":false}");
            }
            body = list.append("]").toString().getBytes(StandardCharsets.UTF_8);
        }
        for (int i = 0; i < PACKS.length; i++) {
            if (path.equals("/emoji/thumb/" + PACKS[i] + ".png")) body = png(48, COLORS[i], 0);
            if (path.equals("/emoji/pack/" + PACKS[i] + ".zip")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    for (int shape = 0; shape < 4; shape++) {
                        zip.putNextEntry(new ZipEntry(PACKS[i] + "_" + (shape + 1) + ".png"));
                        zip.write(png(64, COLORS[i], shape));
                    }
                }
                body = bytes.toByteArray();
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * A size x size RGBA PNG: one solid shape (0 circle, 1 square, 2 diamond, 3 triangle) in the
     * colour rgb on a transparent ground.
     */
    public static byte[] png(int size, int rgb, int shape) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        int h = size / 2;
        for (int y = 0; y < size; y++) {
            raw.write(0); // filter type: none
            for (int x = 0; x < size; x++) {
                int dx = Math.abs(2 * x + 1 - size) / 2, dy = Math.abs(2 * y + 1 - size) / 2;
                boolean in = shape == 0 ? dx * dx + dy * dy < h * h
                        : shape == 1 ? dx < h - 4 && dy < h - 4
                        : shape == 2 ? dx + dy < h : y > 3 && y < size - 4 && 2 * dx < y;
                raw.write(in ? rgb >> 16 : 0);
                raw.write(in ? rgb >> 8 : 0);
                raw.write(in ? rgb : 0);
                raw.write(in ? 255 : 0);
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            raw.writeTo(out);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 6, 0, 0, 0}).array());
        chunk(out, "IDAT", deflated.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
