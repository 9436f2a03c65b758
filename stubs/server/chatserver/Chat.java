// Stand-in for the app's chat server (and captcha verification service), for development and tests:
// the in-memory state (seeded from seed.json) and one /api/ endpoint for each path that ApiCall names
// (login, register, password reset, room data and posts, private messages, friends, contact,
// moderation, private lock, ignore list and profile).
package chatserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Chat {
    static final String GUEST_KEY = "77c4e487b59016aab02cada3e90977ea";
    static final String DEFAULT_IMAGE = "users/default.png";
    static final String JSON = "application/json; charset=utf-8";
    static final String TEXT = "text/plain; charset=utf-8";
    private static final long ACTIVE_MS = 60_000;
    private static final long FOREVER = Long.MAX_VALUE;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String[] SMILEYS = {"smile", "sad", "wink", "bigsmile", "cry", "ble", "sick", "silly", "cutie",
            "angry", "btm", "cake", "clown", "cool", "dvl", "annyd", "rose", "zoop", "dreamer", "hypno", "love", "kiss",
            "kissed", "high", "pty", "wise", "hmm", "sleep", "wut", "termi", "thumbup", "thumbdown"};
    private static final String[] GENDERS = {"Nepoznato", "Žensko", "Muško", "Ostalo", "Nepoznato"};
    private static final String[] ROLES = {"vlasnik", "superadministrator", "administrator", "moderator", "VIP", "korisnik", "gost"};
    private static final Pattern YOUTUBE = Pattern.compile(
            "(?:https?://)?(?:www\\.|m\\.)?(?:youtube\\.com/watch\\?(?:\\S*?&)?v=|youtu\\.be/)([\\w-]+)\\S*");
    private static final Pattern RGB = Pattern.compile("background-color:\\s*rgb\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)");
    private static final Pattern UUID_FORM = Pattern.compile("[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}");
    private static final String NO_RIGHTS = "Nemate ovlasti za ovu radnju.";
    private static final String NO_USER = "Korisnik ne postoji.";
    /** Calls a guest session may not make (the guest account is shared and read-only). */
    private static final Set<String> GUEST_DENIED = Set.of("sendMainMessage", "sendPrivateMessage", "sendFriendRequest",
            "acceptFriendRequest", "refuseFriendRequest", "removeFriend", "sendContactMessage", "ignoreUser",
            "unignoreUser", "lockPrivate", "unlockPrivate", "updateProfile", "deleteProfile");

    // Seed-shaped records; transient fields are runtime state only.
    static final class User {
        int id;
        int role = 5;
        String username;
        String password;
        String email = "";
        String spol = "4";
        String aboutMe = "";
        String profileImage = DEFAULT_IMAGE;
        String hexColor = "#e8eaed, #ffffff, #cfd8dc";
        String nicknameHexColor = "#4fc3f7, #81d4fa, #b3e5fc";
        boolean guest;
        transient boolean deleted;
        transient boolean blockedPvt;
        transient long bannedUntil;
        transient long silencedUntil;
        transient long polledAt;
        transient int roomId = 1;
        transient int kickedFrom;
    }

    static final class Room {
        int id;
        String name;
        String forRoles = "";
        String theme = "";
        transient long lockedUntil;
    }

    /** A room message (roomId > 0) or a private one (toUser > 0). */
    static final class Msg {
        int id;
        int userId;
        int roomId;
        int toUser;
        String message = "";
        String dateTime = "";
        String imagePath = "";
        String voicePath = "";
        String quoted = "";
        boolean deleted;
        boolean seen;
    }

    private static final class Seed {
        Map<String, String> captcha;
        List<Room> rooms;
        List<User> users;
        List<Msg> messages;
    }

    /** A refusal: its text is the answer, shaped by the endpoint's kind. */
    static final class Fail extends RuntimeException {
        Fail(String message) { super(message, null, false, false); }
    }

    private interface Handler { Object run(Form f, User me) throws IOException; }

    /** kind: V {"Value": text}, T plain text, S JSON string, B JSON boolean, A JSON array, I index array. */
    private static final class Endpoint {
        final char kind;
        final Handler handler;
        Endpoint(char kind, Handler handler) {
            this.kind = kind;
            this.handler = handler;
        }
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final Map<Integer, String> sessions = new HashMap<>();
    private final Set<String> friends = new HashSet<>();          // "a:b", a < b
    private final Set<String> requests = new LinkedHashSet<>();   // "from>to"
    private final Set<String> ignores = new HashSet<>();          // "who>whom"
    private final Map<String, String> codes = new HashMap<>();   // by lower-case e-mail
    private final Map<String, String> mails = new HashMap<>();   // by lower-case e-mail
    private final Set<String> verifiedTokens = new HashSet<>();
    private final Set<String> usableTokens = new HashSet<>();
    private final String siteKey;
    private final String secret;
    final Path filesDir;
    final Path uploadDir;
    private int nextUserId = 1;
    private int nextMsgId = 101;

    Chat(Path seedFile) throws IOException {
        Seed seed = gson.fromJson(Files.readString(seedFile), Seed.class);
        siteKey = seed.captcha.get("siteKey");
        secret = seed.captcha.get("secret");
        seed.rooms.forEach(r -> rooms.put(r.id, r));
        for (User u : seed.users) {
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
            if (u.guest) {
                sessions.put(u.id, GUEST_KEY);
            }
        }
        for (Msg m : seed.messages) {
            m.id = nextMsgId++;
            msgs.add(m);
        }
        filesDir = seedFile.toAbsolutePath().getParent().resolve("files").normalize();
        uploadDir = Files.createTempDirectory("chatserver-uploads").toAbsolutePath();
        Files.createDirectories(uploadDir.resolve("uploads"));
        defineEndpoints();
    }

    boolean has(String endpoint) { return endpoints.containsKey(endpoint); }

    /** Runs one /api/ call; answers {content type, body}. */
    synchronized String[] call(String name, Form f) throws IOException {
        Endpoint ep = endpoints.get(name);
        try {
            User me = null;
            if (ep.kind != 'V') {
                me = alive(f.i("cid"));
                need(me != null && f.p("cse").equals(sessions.get(me.id)), "Sesija nije valjana. Prijavite se ponovno.");
                need(!(me.guest && GUEST_DENIED.contains(name)), "Samo registrirani korisnici mogu to učiniti.");
            }
            Object answer = ep.handler.run(f, me);
            if (ep.kind == 'T') {
                return new String[]{TEXT, (String) answer};
            }
            return new String[]{JSON, gson.toJson(ep.kind == 'V' ? Map.of("Value", answer) : answer)};
        } catch (Fail e) {
            // Shaped so that each caller shows or drops it without failing; see ChatServer's header.
            String m = e.getMessage();
            switch (ep.kind) {
                case 'V': return new String[]{JSON, gson.toJson(Map.of("Value", m))};
                case 'S': return new String[]{JSON, gson.toJson(m)};
                case 'A': return new String[]{JSON, gson.toJson(List.of(m))};
                default: return new String[]{TEXT, m};
            }
        }
    }

    /** The captcha verification stand-in: {"success": bool} plus "error-codes" when false. */
    synchronized String siteverify(Form f) {
        String key = f.p("secret");
        String token = f.p("response");
        // Only a reused token gets timeout-or-duplicate here, since tokens never expire in this
        // code; Google's reCAPTCHA siteverify also gives that code when a token is too old.
        String error = key.isEmpty() ? "missing-input-secret" : !key.equals(secret) ? "invalid-input-secret"
                : token.isEmpty() ? "missing-input-response"
                : !(token.startsWith(siteKey + ":") && UUID_FORM.matcher(token.substring(siteKey.length() + 1)).matches()) ? "invalid-input-response"
                : !verifiedTokens.add(token) ? "timeout-or-duplicate" : null;
        // The answer holds only success and, on failure, error-codes; reCAPTCHA's siteverify also
        // reports challenge_ts and hostname for a successful check.
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", error == null);
        if (error == null) {
            usableTokens.add(token);
        } else {
            answer.put("error-codes", List.of(error));
        }
        return gson.toJson(answer);
    }

    synchronized String lastMail(String email) { return email == null ? null : mails.get(email.trim().toLowerCase()); }

    /** A served file: seeded files first, then uploads; null when missing or outside both folders. */
    Path file(String relative) {
        for (Path base : new Path[]{filesDir, uploadDir}) {
            Path p = base.resolve(relative).normalize();
            if (p.startsWith(base) && Files.isRegularFile(p)) {
                return p;
            }
        }
        return null;
    }

    private void ep(String name, char kind, Handler h) { endpoints.put(name, new Endpoint(kind, h)); }

    private void defineEndpoints() {
        // ---- account (no session)
        ep("login", 'V', (f, me) -> {
            String name = f.p("username").trim();
            String pass = f.p("password");
            need(!name.isEmpty() && !pass.isEmpty(), "Unesite korisničko ime i lozinku.");
            User u = byName(name);
            need(u != null, "Korisnički račun ne postoji.");
            need(u.password.equals(pass), "Pogrešna lozinka.");
            need(!banned(u), "Imate zabranu pristupa chatu " + span(u.bannedUntil) + ".");
            u.kickedFrom = 0;
            String key = sessions.computeIfAbsent(u.id, id -> hex(16));
            return u.id + "," + key + "," + u.role + "," + u.profileImage;
        });
        ep("register", 'V', (f, me) -> {
            String name = f.p("username").trim();
            String pass = f.p("password");
            String email = f.p("email").trim();
            need(!name.isEmpty() && !pass.isEmpty() && !f.p("password2").isEmpty() && !email.isEmpty(), "Sva polja su obavezna.");
            need(pass.equals(f.p("password2")), "Lozinke se ne podudaraju.");
            need(byName(name) == null, "Korisničko ime je zauzeto.");
            need(byEmail(email) == null, "Ta e-mail adresa je već registrirana.");
            need(usableTokens.remove(f.p("token")), "Captcha provjera nije uspjela. Pokušajte ponovno.");
            User u = new User();
            u.id = nextUserId++;
            u.username = name;
            u.password = pass;
            u.email = email;
            users.put(u.id, u);
            return "Registracija uspješna. Sada se možete prijaviti.";
        });
        ep("sendResetEmail", 'V', (f, me) -> {
            String email = f.p("email").trim();
            need(!email.isEmpty(), "Unesite e-mail adresu.");
            User u = byEmail(email);
            need(u != null, "Ne postoji korisnik s tom e-mail adresom.");
            String code = String.format("%06d", rnd.nextInt(1_000_000));
            codes.put(email.toLowerCase(), code);
            mail(u.email, "Pozdrav " + u.username + "! Za novu lozinku upišite ovaj kod u aplikaciju. Kod: " + code);
            return "Kod je poslan na e-mail.";
        });
        ep("resetPass", 'V', (f, me) -> {
            String email = f.p("email").trim().toLowerCase();
            String code = f.p("code").trim();
            String pass = f.p("password");
            need(!email.isEmpty() && !code.isEmpty() && !pass.isEmpty() && !f.p("password2").isEmpty(), "Sva polja su obavezna.");
            need(pass.equals(f.p("password2")), "Lozinke se ne podudaraju.");
            User u = byEmail(email);
            need(u != null && code.equals(codes.get(email)), "Kod nije ispravan.");
            codes.remove(email);
            u.password = pass;
            return "Lozinka je promijenjena. Sada se možete prijaviti.";
        });

        // ---- main room
        ep("mainRoomDataUrl", 'I', (f, me) -> {
            if (banned(me)) {
                return "banned";
            }
            Room room = room(f.i("roomid"));
            if (me.kickedFrom == room.id) {
                me.kickedFrom = 0;
                me.polledAt = 0;
                return "kicked";
            }
            me.roomId = room.id;
            me.polledAt = now();
            List<Object> roomList = new ArrayList<>();
            List<Object> active = new ArrayList<>();
            List<Object> out = new ArrayList<>();
            if (f.p("activeusers").equals("1")) {
                for (Room r : rooms.values()) {
                    roomList.add(obj("IDRoom", r.id, "RoomName", r.name, "ForRoles", r.forRoles));
                }
                for (User u : users.values()) {
                    if (online(u)) {
                        active.add(obj("ID", u.id, "Username", u.username, "ProfileImage", u.profileImage,
                                "Spol", u.spol, "RoomID", u.roomId, "Role", u.role, "BlockedPvt", u.blockedPvt ? "1" : "0"));
                    }
                }
            }
            int last = Math.max(0, f.i("lastmsgid"));
            Set<String> known = new HashSet<>(Arrays.asList(f.p("deleted").split("\\D+")));
            List<Msg> inRoom = new ArrayList<>();
            for (Msg m : msgs) {
                if (m.toUser == 0 && m.roomId == room.id) {
                    inRoom.add(m);
                }
            }
            for (int i = 0; i < inRoom.size(); i++) {
                Msg m = inRoom.get(i);
                boolean recent = i >= inRoom.size() - 50;
                boolean wanted = last == 0 ? recent : m.id > last || (m.deleted && recent);
                if (!wanted || (m.deleted && known.contains(String.valueOf(m.id))) || ignores.contains(me.id + ">" + m.userId)) {
                    continue;
                }
                User a = users.get(m.userId);
                out.add(obj("Key", obj("ID", a.id, "Username", a.username, "ProfileImage", a.profileImage, "Spol", a.spol,
                                "HexColor", a.hexColor, "NicknameHexColor", a.nicknameHexColor),
                        "Value", obj("ID", m.id, "Message", m.deleted ? "" : m.message, "DateTime", m.dateTime,
                                "ImagePath", m.deleted ? "" : m.imagePath, "IsDeleted", m.deleted ? "1" : "0",
                                "Quoted", m.quoted, "RoomID", m.roomId, "VoicePath", m.deleted ? "" : m.voicePath)));
            }
            return List.of(roomList, active, out);
        });
        ep("sendMainMessage", 'S', (f, me) -> {
            Room room = rooms.containsKey(f.i("roomid")) ? rooms.get(f.i("roomid")) : room(me.roomId);
            need(!banned(me), "Imate zabranu pristupa chatu.");
            need(me.silencedUntil <= now(), "Utišani ste " + span(me.silencedUntil) + ".");
            need(me.role < 4 || room.lockedUntil <= now(), "Soba je zaključana.");
            Msg m = newMessage(f, me);
            m.roomId = room.id;
            msgs.add(m);
            return "ok";
        });
        ep("getTheme", 'S', (f, me) -> {
            Room r = rooms.get(f.i("roomid"));
            need(r != null, "Soba ne postoji.");
            return r.theme;
        });

        // ---- private messages
        ep("privateMessagesUrl", 'A', (f, me) -> {
            int other = f.i("selecteduser");
            int last = Math.max(0, f.i("lastrow"));
            List<Object> out = new ArrayList<>();
            for (Msg m : msgs) {
                if (m.toUser == 0 || m.id <= last || !(m.userId == me.id && m.toUser == other || m.userId == other && m.toUser == me.id)) {
                    continue;
                }
                User from = users.get(m.userId);
                User to = users.get(m.toUser);
                out.add(obj("ID", m.id, "Message", m.message, "DateTime", m.dateTime, "ImagePath", m.imagePath, "Quoted", m.quoted,
                        "IDUserUsername", from.username, "IDToUser", to.id, "IDToUserUsername", to.username,
                        "IsSeen", m.seen ? "1" : "0", "ProfileImage", from.profileImage, "Spol", from.spol, "VoicePath", m.voicePath));
                if (m.toUser == me.id) {
                    m.seen = true;
                }
            }
            return out;
        });
        ep("sendPrivateMessage", 'S', (f, me) -> {
            User to = target(f, "id");
            need(to.id != me.id && !to.guest, "Tom korisniku ne možete slati privatne poruke.");
            need(!to.blockedPvt, "Korisnik " + to.username + " ne prima privatne poruke.");
            need(!ignores.contains(to.id + ">" + me.id), "Korisnik " + to.username + " vas ignorira.");
            Msg m = newMessage(f, me);
            m.toUser = to.id;
            msgs.add(m);
            return "ok";
        });
        ep("getNonreadMessages", 'A', (f, me) -> {
            Map<Integer, Integer> counts = new LinkedHashMap<>();
            for (Msg m : msgs) {
                if (m.toUser == me.id && !m.seen && alive(m.userId) != null) {
                    counts.merge(m.userId, 1, Integer::sum);
                }
            }
            List<Object> out = new ArrayList<>();
            counts.forEach((id, n) -> {
                User u = users.get(id);
                out.add(obj("IDUser", id, "Username", u.username, "TotalCount", n, "ProfileImage", u.profileImage, "Spol", u.spol));
            });
            return out;
        });

        // ---- friends and contact
        ep("sendFriendRequest", 'T', (f, me) -> {
            User to = target(f, "id");
            need(to.id != me.id, "Ne možete sami sebi poslati zahtjev za prijateljstvo.");
            need(!to.guest, "Gostu ne možete poslati zahtjev za prijateljstvo.");
            need(!friends.contains(pair(me.id, to.id)), "Već ste prijatelji s korisnikom " + to.username + ".");
            need(!requests.contains(me.id + ">" + to.id), "Zahtjev za prijateljstvo je već poslan.");
            if (requests.remove(to.id + ">" + me.id)) {
                friends.add(pair(me.id, to.id));
                return "Korisnik " + to.username + " vam je već poslao zahtjev. Sada ste prijatelji.";
            }
            requests.add(me.id + ">" + to.id);
            return "Zahtjev za prijateljstvo je poslan korisniku " + to.username + ".";
        });
        ep("getAllFriendRequests", 'A', (f, me) -> {
            List<Object> out = new ArrayList<>();
            for (String r : requests) {
                User from = r.endsWith(">" + me.id) ? alive(Integer.parseInt(r.substring(0, r.indexOf('>')))) : null;
                if (from != null) {
                    out.add(userRow(from));
                }
            }
            return out;
        });
        ep("acceptFriendRequest", 'T', (f, me) -> {
            need(requests.remove(f.i("id") + ">" + me.id), "Taj zahtjev za prijateljstvo ne postoji.");
            User from = target(f, "id");
            friends.add(pair(me.id, from.id));
            return "Zahtjev je prihvaćen. Sada ste prijatelji s korisnikom " + from.username + ".";
        });
        ep("refuseFriendRequest", 'T', (f, me) -> {
            need(requests.remove(f.i("id") + ">" + me.id), "Taj zahtjev za prijateljstvo ne postoji.");
            return "Zahtjev za prijateljstvo je odbijen.";
        });
        ep("getAllFriends", 'A', (f, me) -> {
            List<Object> out = new ArrayList<>();
            for (User u : users.values()) {
                if (u.deleted || !friends.contains(pair(me.id, u.id))) {
                    continue;
                }
                Map<String, Object> row = userRow(u);
                row.put("IsAvailable", online(u) ? "1" : "0");
                row.put("Spol", u.spol);
                out.add(row);
            }
            return out;
        });
        ep("removeFriend", 'S', (f, me) -> {
            need(friends.remove(pair(me.id, f.i("id"))), "Taj korisnik vam nije prijatelj.");
            return "Prijatelj je uklonjen.";
        });
        ep("sendContactMessage", 'T', (f, me) -> {
            String title = f.p("title").trim();
            String text = f.p("msg").trim();
            need(!title.isEmpty() && !text.isEmpty(), "Sva polja su obavezna.");
            System.out.println("[kontakt] " + me.username + ": " + title + " - " + text);
            return "Hvala! Vaša poruka je poslana.";
        });

        // ---- moderation (the caller's role is always taken from the server state)
        ep("deleteMessage", 'T', (f, me) -> {
            need(me.role < 4, NO_RIGHTS);
            Msg m = msgs.stream().filter(x -> x.id == f.i("msgid") && x.toUser == 0).findFirst().orElse(null);
            need(m != null, "Poruka ne postoji.");
            need(!m.deleted, "Poruka je već obrisana.");
            m.deleted = true;
            return "Poruka je obrisana.";
        });
        ep("kickSilenceBanUser", 'T', (f, me) -> {
            need(me.role < 4, NO_RIGHTS);
            User u = target(f, "usrid");
            String opt = f.p("opt");
            if (opt.equals("4")) {
                need(banned(u), u.username + " nema ban.");
                u.bannedUntil = 0;
                return "Ban je uklonjen korisniku " + u.username + ".";
            }
            if (opt.equals("2")) {
                Room r = room(rooms.containsKey(f.i("roomid")) ? f.i("roomid") : u.roomId);
                u.kickedFrom = r.id;
                u.polledAt = 0;
                return "Korisnik " + u.username + " je izbačen iz sobe " + r.name + ".";
            }
            need(opt.equals("1") || opt.equals("3"), "Nepoznata radnja.");
            int minutes = f.i("howlong");
            long until = minutes == 1 ? FOREVER : now() + minutes * 60_000L;
            if (opt.equals("1")) {
                u.silencedUntil = until;
                return "Korisnik " + u.username + " je utišan " + span(until) + ".";
            }
            u.bannedUntil = until;
            u.polledAt = 0;
            return "Korisnik " + u.username + " je baniran " + span(until) + ".";
        });
        ep("getAllBannedUsers", 'A', (f, me) -> {
            need(me.role < 4, NO_RIGHTS);
            List<Object> out = new ArrayList<>();
            for (User u : users.values()) {
                if (!u.deleted && banned(u)) {
                    out.add(userRow(u));
                }
            }
            return out;
        });
        ep("lockChat", 'S', (f, me) -> {
            need(me.role < 2, NO_RIGHTS);
            Room r = rooms.get(f.i("roomid"));
            need(r != null, "Soba ne postoji.");
            int minutes = f.i("howlong");
            need(minutes > 0, "Odaberite trajanje.");
            r.lockedUntil = minutes == 1 ? FOREVER : now() + minutes * 60_000L;
            return "Soba " + r.name + " je zaključana " + span(r.lockedUntil) + ".";
        });
        ep("unlockChat", 'S', (f, me) -> {
            need(me.role < 2, NO_RIGHTS);
            Room r = rooms.get(f.i("roomid"));
            need(r != null, "Soba ne postoji.");
            r.lockedUntil = 0;
            return "Soba " + r.name + " je otključana.";
        });
        ep("getIsLockedChat", 'B', (f, me) -> room(me.roomId).lockedUntil > now());
        ep("addRole", 'T', (f, me) -> {
            need(me.role < 2, NO_RIGHTS);
            User u = target(f, "id");
            int role = f.i("role");
            need(role > me.role && role <= 5, "Možete dodijeliti samo ulogu nižu od svoje.");
            u.role = role;
            return "Korisnik " + u.username + " sada ima ulogu: " + ROLES[Math.max(0, role)] + ".";
        });

        // ---- private lock and ignore list
        ep("getIsLockedPrivate", 'B', (f, me) -> me.blockedPvt);
        ep("lockPrivate", 'T', (f, me) -> {
            me.blockedPvt = true;
            return "Privatne poruke su zaključane.";
        });
        ep("unlockPrivate", 'T', (f, me) -> {
            me.blockedPvt = false;
            return "Privatne poruke su otključane.";
        });
        ep("getIsIgnored", 'B', (f, me) -> ignores.contains(me.id + ">" + f.i("id")));
        ep("ignoreUser", 'T', (f, me) -> {
            User u = target(f, "id");
            need(u.id != me.id, "Ne možete ignorirati sami sebe.");
            ignores.add(me.id + ">" + u.id);
            return "Ignorirate korisnika " + u.username + ".";
        });
        ep("unignoreUser", 'T', (f, me) -> {
            User u = target(f, "id");
            ignores.remove(me.id + ">" + u.id);
            return "Više ne ignorirate korisnika " + u.username + ".";
        });

        // ---- profile
        ep("getProfileDetails", 'A', (f, me) -> {
            User u = target(f, "id");
            return List.of(obj("ID", u.id, "IDUser", u.id, "Username", u.username, "AboutMe", u.aboutMe,
                    "ProfileImage", u.profileImage, "Spol", u.spol, "SpolNaziv", GENDERS[gender(u.spol)],
                    "HexColor", u.hexColor, "NicknameHexColor", u.nicknameHexColor));
        });
        ep("updateProfile", 'S', (f, me) -> {
            if (f.i("spol") >= 1 && f.i("spol") <= 4) {
                me.spol = String.valueOf(f.i("spol"));
            }
            if (f.has("omeni")) {
                me.aboutMe = f.p("omeni").trim();
            }
            me.nicknameHexColor = colours(f, "nickcolor", me.nicknameHexColor);
            me.hexColor = colours(f, "textcolor", me.hexColor);
            Form.Upload img = f.file("img");
            if (img != null && !img.name.toLowerCase().endsWith(".mp4")) {
                me.profileImage = storeImage(img);
            }
            return "Ažurirano.";
        });
        ep("deleteProfile", 'S', (f, me) -> {
            User u = f.has("id") ? target(f, "id") : me;
            need(u == me || (me.role < 2 && u.role > me.role), NO_RIGHTS);
            u.deleted = true;
            u.polledAt = 0;
            sessions.remove(u.id);
            return "Profil je obrisan.";
        });
    }

    // ---- helpers

    private static void need(boolean ok, String message) {
        if (!ok) {
            throw new Fail(message);
        }
    }

    private static long now() { return System.currentTimeMillis(); }

    private User alive(int id) {
        User u = users.get(id);
        return u == null || u.deleted ? null : u;
    }

    private User target(Form f, String param) {
        User u = alive(f.i(param));
        need(u != null, NO_USER);
        return u;
    }

    private User byName(String name) {
        return users.values().stream().filter(u -> !u.deleted && u.username.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private User byEmail(String email) {
        return users.values().stream().filter(u -> !u.deleted && !u.email.isEmpty() && u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private Room room(int id) { return rooms.containsKey(id) ? rooms.get(id) : rooms.values().iterator().next(); }

    private static boolean banned(User u) { return u.bannedUntil > now(); }

    private static boolean online(User u) { return !u.deleted && !banned(u) && now() - u.polledAt < ACTIVE_MS; }

    private static String pair(int a, int b) { return Math.min(a, b) + ":" + Math.max(a, b); }

    private static String span(long until) {
        return until == FOREVER ? "trajno" : "do " + LocalDateTime.ofInstant(Instant.ofEpochMilli(until), ZoneId.systemDefault()).format(TIME);
    }

    private static int gender(String spol) {
        try {
            int g = Integer.parseInt(spol);
            return g >= 1 && g <= 4 ? g : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** A JSON object of strings (nested objects and lists kept), in the given key order. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            m.put((String) kv[i], v == null ? "" : v instanceof Map || v instanceof List ? v : String.valueOf(v));
        }
        return m;
    }

    private static Map<String, Object> userRow(User u) {
        return obj("ID", u.id, "Username", u.username, "HexColor", u.hexColor, "NicknameHexColor", u.nicknameHexColor, "ProfileImage", u.profileImage);
    }

    private void mail(String email, String text) {
        mails.put(email.toLowerCase(), text);
        System.out.println("[mail] za " + email + ": " + text);
    }

    /** A new message from the "msg" text, the "qtd" quote (the app quotes marked-up text: kept plain, as in the seed) and the "img" file; refused when empty. */
    private Msg newMessage(Form f, User me) throws IOException {
        Msg m = new Msg();
        m.userId = me.id;
        m.message = markup(f.p("msg"));
        m.quoted = f.p("qtd").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        Form.Upload file = f.file("img");
        need(!m.message.isEmpty() || file != null, "Prazna poruka nije poslana.");
        if (file != null && file.name.toLowerCase().endsWith(".mp4")) {
            m.voicePath = store("voice_" + hex(6) + ".mp4", file.data);
        } else if (file != null) {
            m.imagePath = storeImage(file);
        }
        m.id = nextMsgId++;
        m.dateTime = LocalDateTime.now().format(TIME);
        return m;
    }

    /** Stores an image as thumb and original (same bytes); answers the thumb's path. */
    private String storeImage(Form.Upload img) throws IOException {
        String id = hex(6);
        store("original_" + id + ".png", img.data);
        return store("thumb_" + id + ".png", img.data);
    }

    private String store(String name, byte[] data) throws IOException {
        Files.write(uploadDir.resolve("uploads").resolve(name), data);
        return "uploads/" + name;
    }

    /** The three "background-color: rgb(r, g, b)" fields prefix1..3 as "#rrggbb, #rrggbb, #rrggbb"; unreadable ones keep the old colour. */
    private static String colours(Form f, String prefix, String old) {
        String[] was = old.split(",");
        String[] now = new String[3];
        for (int i = 0; i < 3; i++) {
            Matcher m = RGB.matcher(f.p(prefix + (i + 1)));
            now[i] = m.find() ? String.format("#%02x%02x%02x", channel(m.group(1)), channel(m.group(2)), channel(m.group(3))) : was[i].trim();
        }
        return String.join(", ", now);
    }

    private static int channel(String s) { return Math.min(255, Integer.parseInt(s.length() > 4 ? "255" : s)); }

    /** Message markup: escape < >, move a YouTube link to an iframe after the text, smiley codes to emoticon images. */
    static String markup(String raw) {
        String text = raw.trim().replace("<", "&lt;").replace(">", "&gt;");
        String video = "";
        Matcher yt = YOUTUBE.matcher(text);
        if (yt.find()) {
            video = "</span><span><iframe width=\"160\" height=\"120\" src=\"https://www.youtube.com/embed/" + yt.group(1)
                    + "\" allowfullscreen=\"allowfullscreen\"></iframe></span><span>";
            text = (text.substring(0, yt.start()).trim() + " " + text.substring(yt.end()).trim()).trim();
        }
        for (int i = 0; i < SMILEYS.length; i++) {
            text = text.replace("(" + SMILEYS[i] + ")", "<img src=\"../../images/emoticons/" + (i + 1) + ".png\" class=\"emo_msg_style\" />");
        }
        return text + video;
    }
}
