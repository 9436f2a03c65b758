// Stand-in for the app's chat server (and captcha verification service), for development and tests:
// the request's form fields and uploaded files, read from multipart/form-data, x-www-form-urlencoded
// bodies and the query string.
package chatserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Collects a request's fields into maps: read parses the raw query string first, then the body, as
 * multipart when the Content-Type is multipart and names a boundary, else as url-encoded, so a
 * body field replaces a query field of the same name. Multipart parts with a filename become
 * uploads unless both filename and data are empty; p, has, i and file only read the maps.
 */
final class Form {
    /** A part that came with a filename. */
    static final class Upload {
        final String name;
        final byte[] data;
        Upload(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE);
    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, Upload> files = new HashMap<>();

    static Form read(HttpExchange ex) throws IOException {
        Form f = new Form();
        f.urlencoded(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = BOUNDARY.matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/") && b.find()) {
            f.multipart(body, b.group(1) != null ? b.group(1) : b.group(2));
        } else {
            f.urlencoded(new String(body, UTF_8));
        }
        return f;
    }

    /** The text field, or "" when it is missing. */
    String p(String name) { return fields.getOrDefault(name, ""); }

    boolean has(String name) { return fields.containsKey(name); }

    /** The field as an int, or -1 when it is missing or not a number. */
    int i(String name) {
        try {
            return Integer.parseInt(p(name).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The uploaded file of that part, or null (an empty text part is no file). */
    Upload file(String name) { return files.get(name); }

    private void urlencoded(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] first = ("--" + boundary).getBytes(UTF_8);
        byte[] next = ("\r\n--" + boundary).getBytes(UTF_8);
        int pos = indexOf(body, first, 0);
        while (pos >= 0) {
            int start = pos + (body[pos] == '\r' ? next.length : first.length);
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break; // closing delimiter
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF_8), start);
            int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
            if (end < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (name != null && filename == null) {
                fields.put(name, new String(data, UTF_8));
            } else if (name != null && (!filename.isEmpty() || data.length > 0)) {
                files.put(name, new Upload(filename, data));
            }
            pos = end;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
