// Stand-in for the app's chat server (and captcha verification service), for development and tests.
//
// Tests: ChatServer s = ChatServer.start(0); ... "http://localhost:" + s.port() ...; s.stop();
// By hand: mvn -q test-compile exec:java -Dexec.mainClass=chatserver.ChatServer -Dexec.classpathScope=test
//   (port from args[0] or -Dchat.port, default 8080).
// Every start() loads fresh in-memory state from the seed file (-Dchat.seed, default
// stubs/server-data/seed.json); seeded files are served from the "files" folder next to it, uploads
// from a temp folder (removed by stop()).
//
// Routes:
//   POST /api/<name>                    one endpoint for each path that ApiCall names (login, register,
//                                       mainRoomDataUrl, ... deleteProfile), read as multipart/form-data
//                                       (or url-encoded): the session fields cid and cse, then the
//                                       call's own fields; answered in the shape its caller reads
//   GET  /files/<path>                  seeded files (users/default.png, ...) and uploads (uploads/thumb_<id>.png, ...)
//   POST /recaptcha/api/siteverify      fields secret, response -> {"success": true|false, "error-codes": [...]}
//
// Seeded accounts (id  username / password  role):
//   11 vlasnik / lozinka1 0 owner        15 vip   / lozinka5 4 VIP
//   12 superadmin / lozinka2 1           16 marko / lozinka6 5 user
//   13 admin / lozinka3 2                17 ana   / lozinka7 5 user
//   14 moderator / lozinka4 3            18 gost  / gost     6 guest (session key 77c4e487b59016aab02cada3e90977ea)
// E-mails are <username>@telravio.hr (the guest has none). Captcha: site key "telravio-site-key",
// secret "telravio-secret-key"; tokens look like "telravio-site-key:<uuid>".
//
// Reset mail (lastMail(email), also printed): "Pozdrav <username>! Za novu lozinku upišite ovaj kod u
// aplikaciju. Kod: 123456" - always ends with "Kod: " and the 6-digit code (regex "Kod: (\d{6})$").
//
// A refusal or an invalid session (cid + cse not matching) is answered in the shape the caller survives:
//   Value calls {"Value": "<message>"}; text calls plain text (toasted); bool calls plain text (not a
//   JSON boolean, so ManagementWindow toasts it); JSON-string and "ignored" calls a JSON string;
//   array calls a one-element array holding the message string (every array caller drops a batch whose
//   element is not an object - ProfileActivity would crash on an empty array); mainRoomDataUrl plain
//   text (never containing "kicked"/"banned", so the app is not logged out; it parses as no array).
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ChatServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private final HttpServer http;
    private final ExecutorService pool;
    private final Chat chat;

    private ChatServer(HttpServer http, ExecutorService pool, Chat chat) {
        this.http = http;
        this.pool = pool;
        this.chat = chat;
    }

    /** Starts a server with fresh seeded state; port 0 picks a free port. */
    public static ChatServer start(int port) throws IOException {
        Chat chat = new Chat(Paths.get(System.getProperty("chat.seed", "stubs/server-data/seed.json")));
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "chatserver");
            t.setDaemon(true);
            return t;
        });
        ChatServer server = new ChatServer(http, pool, chat);
        http.createContext("/", server::serve);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (Stream<Path> files = Files.walk(chat.uploadDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // a temp folder left behind is harmless
        }
    }

    /** The last reset mail sent to that address, or null; it ends with "Kod: " + the 6-digit code. */
    public String lastMail(String email) { return chat.lastMail(email); }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("chat.port", "8080"));
        ChatServer s = start(port);
        System.out.println("Chat server stand-in listening on http://localhost:" + s.port()
                + " (seeded files " + s.chat.filesDir + ", uploads " + s.chat.uploadDir + ")");
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/") && chat.has(path.substring(5))) {
                String[] answer = chat.call(path.substring(5), Form.read(ex));
                send(ex, 200, answer[0], answer[1].getBytes(UTF_8));
            } else if (path.startsWith("/files/")) {
                sendFile(ex, URLDecoder.decode(path.substring(7), UTF_8));
            } else if (path.equals("/recaptcha/api/siteverify")) {
                send(ex, 200, Chat.JSON, chat.siteverify(Form.read(ex)).getBytes(UTF_8));
            } else {
                send(ex, 404, Chat.TEXT, ("Nepoznata adresa: " + path).getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, Chat.TEXT, ("Greška na serveru: " + e).getBytes(UTF_8));
            } catch (IOException ignored) {
                // the answer had already started
            }
        } finally {
            ex.close();
        }
    }

    private void sendFile(HttpExchange ex, String relative) throws IOException {
        Path file = chat.file(relative);
        if (file == null) {
            send(ex, 404, Chat.TEXT, ("Datoteka ne postoji: " + relative).getBytes(UTF_8));
            return;
        }
        byte[] data = Files.readAllBytes(file);
        String name = file.getFileName().toString().toLowerCase();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "audio/mp4" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range.trim());
        if (m.matches() && data.length > 0 && !(m.group(1).isEmpty() && m.group(2).isEmpty())) { // MediaPlayer asks for ranges
            int last = data.length - 1;
            int from = m.group(1).isEmpty() ? Math.max(0, data.length - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
            int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? last : Math.min(last, Integer.parseInt(m.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, Chat.TEXT, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
        } else {
            send(ex, 200, type, data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
