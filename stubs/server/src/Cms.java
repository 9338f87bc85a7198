// Backend stand-in (not part of the app): the CMS API under /conference/api with its state.

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.imageio.ImageIO;

/**
 * Answers every CMS call of the app (paths as network/request/*, RequestSender and RequestHelper
 * build them) and keeps the state in memory: accounts (PBKDF2 password hashes), sessions, tokens,
 * chat, walls of ideas, votes, quiz answers, bookings, ratings, questions, user data, push tokens,
 * notifications and gamification points.
 * <p>
 * {sid} segments must be a session issued by login (401 otherwise); {auth} segments are a session
 * or the device UUID of a guest (8-4-4-4-12 hex). Sessions are "s" + hex, never numeric, so they
 * never look like a convention id.
 */
final class Cms {

    private static final String UUID_RE = "[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Content mContent;
    private final Map<String, Person> mPersons = new LinkedHashMap<>();
    private final Map<String, Person> mSessions = new HashMap<>();
    private final Map<String, ObjectNode> mTokens = new HashMap<>();
    private final ArrayNode mMails = StubServer.M.createArrayNode();
    private final ArrayNode mPushes = StubServer.M.createArrayNode();
    private final Map<String, ObjectNode> mPushTokens = new LinkedHashMap<>();
    private final List<ObjectNode> mChat = new ArrayList<>();
    private final Map<Long, List<ObjectNode>> mPosts = new HashMap<>();
    private final Map<Long, Set<String>> mLikes = new HashMap<>();
    private final Map<String, UserData> mUserData = new HashMap<>();
    private final Map<String, Map<Long, String>> mQuizAnswers = new HashMap<>();
    private final Map<Long, List<ObjectNode>> mVotes = new HashMap<>();
    private final Map<Long, Map<String, Integer>> mRatings = new HashMap<>();
    private final List<JsonNode> mQuestions = new ArrayList<>();
    private final List<JsonNode> mLeads = new ArrayList<>();
    private final List<JsonNode> mTracking = new ArrayList<>();
    private final Map<String, Set<Long>> mVisits = new HashMap<>();
    private final Map<String, Set<String>> mScans = new HashMap<>();
    private final Map<Long, Set<String>> mBookings = new HashMap<>();
    private final Map<Long, List<ObjectNode>> mNotifications = new HashMap<>();
    private final Map<String, Set<Long>> mDeletedNotifications = new HashMap<>();
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private long mNextId = 5000;

    /**
     * A person of the CMS: speakers and other listed persons, and accounts (those with a
     * password hash) that can log in.
     */
    private static final class Person {
        String id;
        ObjectNode profile;
        String hash;
        final List<String> oldHashes = new ArrayList<>();
        boolean expired;
        Long setupTs;
        long modified = now();
        final Map<Long, ObjectNode> conv = new TreeMap<>();

        String email() {
            return profile.path("person_email").asText("");
        }

        String name() {
            return profile.path("person_firstname").asText() + " " + profile.path("person_lastname").asText();
        }
    }

    /**
     * What the user-data sync stores for one person in one convention.
     */
    private static final class UserData {
        final Set<Long> blocks = new LinkedHashSet<>();
        final Set<Long> exhibitors = new LinkedHashSet<>();
        final Set<Long> news = new LinkedHashSet<>();
        final Set<String> persons = new LinkedHashSet<>();
        final Map<Long, ObjectNode> notes = new TreeMap<>();
        final Map<Long, ObjectNode> reminders = new TreeMap<>();
        final Map<Long, ObjectNode> appointments = new TreeMap<>();
        final Map<Long, ObjectNode> ratings = new TreeMap<>();
        long ts = now();
    }

    Cms(Content content) {
        mContent = content;
        JsonNode data;
        try {
            data = StubServer.M.readTree(new File(content.dir(), "persons.json"));
        } catch (Exception e) {
            throw new IllegalStateException("persons.json: " + e.getMessage());
        }
        for (JsonNode p : data.get("persons")) {
            Person person = new Person();
            ObjectNode profile = p.deepCopy();
            person.id = profile.get("person_id").asText();
            person.hash = textOrNull(profile.remove("password"));
            person.expired = profile.path("password_expired").asBoolean();
            person.setupTs = profile.path("setup_complete").asBoolean() ? now() : null;
            JsonNode conventions = profile.remove("conventions");
            profile.remove(List.of("password_expired", "setup_complete"));
            person.profile = profile;
            if (conventions != null) {
                conventions.fields().forEachRemaining(e -> {
                    // a set-up time may be given ("@now:M"), else the account is set up now
                    ObjectNode cp = (ObjectNode) Content.resolve(e.getValue(), null);
                    if (!cp.has("setup_complete_unix_ts")) {
                        cp.put("setup_complete_unix_ts", now());
                    }
                    cp.put("person_unix_ts", now());
                    person.conv.put(Long.valueOf(e.getKey()), cp);
                });
            }
            mPersons.put(person.id, person);
        }
        for (Content.Conv c : content.convs.values()) {
            List<ObjectNode> posts = mPosts.computeIfAbsent(c.id, k -> new ArrayList<>());
            c.data.path("posts").forEach(p -> posts.add(((ObjectNode) p).deepCopy()));
            List<ObjectNode> notifications = mNotifications.computeIfAbsent(c.id, k -> new ArrayList<>());
            c.data.path("notifications").forEach(n -> notifications.add(((ObjectNode) n).deepCopy()));
        }
    }

    // ---------------------------------------------------------------------------------------
    // dispatch

    void handle(StubServer.Req r, List<String> s) throws Exception {
        List<String> a = s.subList(1, s.size());
        switch (s.get(0)) {
            case "configuration": configuration(r, a); break;
            case "version": version(r, a); break;
            case "convention": conventionList(r, a); break;
            case "offline": offline(r, a); break;
            case "native-persons": persons(r, a); break;
            case "weather": weather(r, a); break;
            case "page": page(r, a); break;
            case "me": me(r, a); break;
            case "password": password(r); break;
            case "email": tokenMail(r); break;
            case "token": token(r); break;
            case "user-data": userData(r, a); break;
            case "wall-of-ideas": wall(r, a); break;
            case "votings": votings(r, a); break;
            case "quiz": quiz(r, a); break;
            case "ranking": leaderboard(r, a); break;
            case "booking": booking(r, a); break;
            case "rating": rating(r, a); break;
            case "question": question(r, a); break;
            case "personscan": personScan(r, a); break;
            case "location-visit": visits(r, a); break;
            case "beacon-tracking": tracking(r, a); break;
            case "lead": lead(r, a); break;
            case "push": push(r, a); break;
            case "notifications": notifications(r, a); break;
            default: throw new StubServer.Http(404, "unknown endpoint " + s.get(0));
        }
    }

    // ---------------------------------------------------------------------------------------
    // configuration, versions, content

    /**
     * GET configuration (global), configuration/{conv}[/{sid}], or configuration/{sid} (global,
     * sent by ConfigurationRequest without a convention).
     */
    private void configuration(StubServer.Req r, List<String> a) {
        if (!a.isEmpty() && isNumber(a.get(0))) {
            Content.Conv c = conv(a.get(0));
            optSession(a, 1);
            r.send(200, mContent.conventionConfig(c, r.lang));
        } else {
            optSession(a, 0);
            r.send(200, mContent.globalConfig(r.lang, java.net.URI.create(r.base).getHost()));
        }
    }

    /**
     * GET version[/{conv}][/{sid}]: version numbers, app version, newest chat / user-data times.
     */
    private void version(StubServer.Req r, List<String> a) {
        Content.Conv c = !a.isEmpty() && isNumber(a.get(0)) ? conv(a.get(0)) : null;
        Person p = optSession(a, c == null ? 0 : 1);
        JsonNode app = mContent.market().get("app");
        ObjectNode v = StubServer.o("version_config", c == null ? mContent.globalVersion() : c.vConfig,
                "app", StubServer.o("android_version", app.get("latest").asText(), "android_link", app.get("link").asText()));
        if (c != null) {
            v.put("version_offline", c.vOffline).put("version_persons", c.vPersons);
        }
        if (c != null && p != null) {
            long chat = 0;
            for (ObjectNode m : mChat) {
                if (m.get("convention_id").asLong() == c.id && involves(m, p.id)) {
                    chat = Math.max(chat, m.get("unix_ts").asLong());
                }
            }
            v.set("chat_unix_ts", chat == 0 ? null : StubServer.M.valueToTree(chat));
            v.put("user_data_unix_ts", userData(p, c).ts);
        }
        r.send(200, v);
    }

    private void conventionList(StubServer.Req r, List<String> a) {
        optSession(a, 0);
        ArrayNode list = StubServer.M.createArrayNode();
        String host = java.net.URI.create(r.base).getHost();
        // a convention file may belong to the instance of one host only
        mContent.convs.values().stream().filter(c -> c.data.path("instance_host").asText(host).equals(host))
                .forEach(c -> list.add(c.data.get("convention")));
        r.send(200, StubServer.o("conventions", list));
    }

    private void offline(StubServer.Req r, List<String> a) {
        Content.Conv c = conv(arg(a, 0));
        optSession(a, 1);
        r.send(200, c.offline());
    }

    private void weather(StubServer.Req r, List<String> a) {
        Content.Conv c = conv(arg(a, 0));
        optSession(a, 1);
        r.send(200, c.data.path("weather"));
    }

    /**
     * GET page/{conv}/{key}: a page the editors created (the convention file's "pages"), as HTML.
     */
    private void page(StubServer.Req r, List<String> a) {
        JsonNode page = conv(arg(a, 0)).data.path("pages").get(arg(a, 1));
        if (page == null) {
            throw new StubServer.Http(404, "no such page");
        }
        r.send(200, page.asText().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /**
     * GET native-persons/{conv}[/{sid}][/{timestamp}]: the persons of the convention, or only
     * those changed after the timestamp. E-mail addresses only go to logged-in users, and only
     * where the person allows it; the ticket only to its owner.
     */
    private void persons(StubServer.Req r, List<String> a) {
        Content.Conv c = conv(arg(a, 0));
        Person me = null;
        long since = -1;
        for (String segment : a.subList(1, a.size())) {
            if (segment.matches("-?\\d+")) {
                since = Long.parseLong(segment);
            } else {
                me = session(segment);
            }
        }
        ArrayNode list = StubServer.M.createArrayNode();
        for (Person p : mPersons.values()) {
            ObjectNode cp = p.conv.get(c.id);
            if (cp == null || Math.max(p.modified, cp.path("person_unix_ts").asLong()) <= since) {
                continue;
            }
            ObjectNode e = p.profile.deepCopy();
            if (me == null || !cp.path("person_email_flag").asText().equals("yes")) {
                e.remove("person_email");
            }
            if (cp.hasNonNull("exhibitor_id")) {
                e.set("exhibitor_id", cp.get("exhibitor_id"));
            }
            e.put("deleted", false)
                    .put("person_unix_ts", p.modified).put("setup_complete_unix_ts", p.setupTs)
                    .put("person_chat", cp.path("person_chat").asText("no"))
                    .put("person_email_flag", cp.path("person_email_flag").asText("no"))
                    .put("person_ticket", me == p ? cp.path("person_ticket").asText(null) : null)
                    .put("checkin_unix_ts", cp.path("checkin_unix_ts").isNumber() ? cp.get("checkin_unix_ts").asLong() : null)
                    .put("person_score", score(p, c)).put("person_rank", rank(p, c));
            e.set("groups", cp.path("groups"));
            e.set("has_tags", numbers(cp.path("has_tags")));
            e.set("search_tags", numbers(cp.path("search_tags")));
            list.add(e);
        }
        // One second back, so that a change within this second is sent again next time.
        r.send(200, StubServer.o("timestamp", String.valueOf(now() - 1), "persons", list));
    }

    // ---------------------------------------------------------------------------------------
    // accounts: login, logout, registration, passwords, profile

    private void me(StubServer.Req r, List<String> a) throws Exception {
        switch (arg(a, 0)) {
            case "login": {
                Map<String, String> f = r.form();
                Person p = byEmail(f.getOrDefault("username", ""));
                if (p == null || p.hash == null || !verify(f.getOrDefault("password", ""), p.hash)) {
                    throw new StubServer.Http(401, "invalid account");
                }
                String sid = "s" + hex(16);
                mSessions.put(sid, p);
                r.send(200, StubServer.o("status", "success", "identifier", sid, "error", null,
                        "password_expired", p.expired, "profile", profile(p, null)));
                break;
            }
            case "logout":
                mSessions.remove(arg(a, 1));
                r.send(200, StubServer.o("status", "success"));
                break;
            case "register": {
                String mail = r.form().getOrDefault("person_email", "").trim();
                if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new StubServer.Http(400, "invalid e-mail");
                }
                Person p = byEmail(mail);
                if (p != null && p.hash != null) {
                    throw new StubServer.Http(409, "email already exists");
                }
                if (p == null) {
                    p = new Person();
                    p.id = "p" + (++mNextId);
                    p.profile = StubServer.o("person_id", p.id, "person_email", mail, "person_firstname", "",
                            "person_lastname", "", "person_photo", null, "person_thumbnail", null);
                    mPersons.put(p.id, p);
                }
                mail(p, "register", "Complete your registration");
                r.send(200, StubServer.o("status", "success"));
                break;
            }
            case "profile":
                profile(r, a.subList(1, a.size()));
                break;
            case "messages":
                messages(r, a.subList(1, a.size()));
                break;
            case "syncchat":
                syncChat(r, a.subList(1, a.size()));
                break;
            default:
                throw new StubServer.Http(404, "unknown me call");
        }
    }

    /**
     * POST password (multipart "email"): sends a reset mail. PUT password (form token, password,
     * password_confirm): sets the password of the token's account (also the first one after a
     * registration).
     */
    private void password(StubServer.Req r) throws Exception {
        Map<String, String> f = r.form();
        if (r.method.equals("POST")) {
            Person p = byEmail(f.getOrDefault("email", ""));
            if (p != null && p.hash != null) {
                mail(p, "password", "Reset your password");
            }
            r.send(200, StubServer.o("status", "success", "message", "mail sent"));
            return;
        }
        ObjectNode t = usableToken(f.get("token"));
        Person p = mPersons.get(t.get("person_id").asText());
        setPassword(p, f.get("password"), f.get("password_confirm"));
        t.put("used", true);
        r.send(200, StubServer.o("status", "success"));
    }

    /**
     * POST email {"token"}: the e-mail address the token was sent to.
     */
    private void tokenMail(StubServer.Req r) {
        ObjectNode t = mTokens.get(r.json().path("token").asText());
        if (t == null) {
            throw new StubServer.Http(404, "token not found");
        }
        r.send(200, StubServer.o("person_email", mPersons.get(t.get("person_id").asText()).email()));
    }

    /**
     * POST token {"token","type"}: checks a token of a mailed link and answers with the deep link
     * of the page that sets the password with it.
     */
    private void token(StubServer.Req r) {
        JsonNode body = r.json();
        ObjectNode t = usableToken(body.path("token").asText());
        if (body.hasNonNull("type") && !t.get("type").asText().equals(body.get("type").asText())) {
            throw new StubServer.Http(404, "token not found");
        }
        r.send(200, StubServer.o("deeplink", scheme() + "://set-password/" + body.path("token").asText()));
    }

    private ObjectNode usableToken(String token) {
        ObjectNode t = token == null ? null : mTokens.get(token);
        if (t == null) {
            throw new StubServer.Http(404, "token not found");
        }
        if (t.get("used").asBoolean()) {
            throw new StubServer.Http(409, "token already used");
        }
        if (now() - t.get("created").asLong() > 86400) {
            throw new StubServer.Http(401, "token expired");
        }
        return t;
    }

    /**
     * "Sends" a mail with a token link: printed and kept for GET /stub/outbox.
     */
    private void mail(Person p, String type, String subject) {
        String token = hex(12);
        mTokens.put(token, StubServer.o("type", type, "person_id", p.id, "created", now(), "used", false));
        String link = scheme() + "://setup/" + type + "/" + token;
        mMails.add(StubServer.o("to", p.email(), "subject", subject, "link", link, "token", token, "type", type));
        System.out.println("MAIL to " + p.email() + ": " + subject + " " + link);
    }

    private String scheme() {
        return mContent.global().path("deeplink_scheme").asText();
    }

    /**
     * Password policy: confirmation, the configured security regex, a small dictionary and the
     * account's earlier passwords (424 with the messages the app maps).
     */
    private void setPassword(Person p, String password, String confirm) throws Exception {
        if (password == null || !password.equals(confirm)) {
            throw new StubServer.Http(400, "passwords differ");
        }
        JsonNode security = mContent.global().path("security");
        for (JsonNode word : security.path("dictionary")) {
            if (password.toLowerCase().contains(word.asText())) {
                throw new StubServer.Http(424, "not dictionary attack safe");
            }
        }
        if (!password.matches(security.path("password").asText(".+"))) {
            throw new StubServer.Http(424, "not dictionary attack safe");
        }
        List<String> used = new ArrayList<>(p.oldHashes);
        if (p.hash != null) {
            used.add(p.hash);
        }
        for (String h : used) {
            if (verify(password, h)) {
                throw new StubServer.Http(424, "password already used");
            }
        }
        if (p.hash != null) {
            p.oldHashes.add(p.hash);
        }
        p.hash = hash(password);
        p.expired = false;
    }

    /**
     * GET|POST me/profile/{sid}[/{conv}]: the bare profile, or saves the posted fields and answers
     * with the login envelope.
     */
    private void profile(StubServer.Req r, List<String> a) throws Exception {
        Person p = mSessions.get(arg(a, 0));
        if (p == null) {
            throw new StubServer.Http(401, "session unknown");
        }
        Content.Conv c = a.size() > 1 ? conv(a.get(1)) : null;
        if (c != null) {
            convProfile(p, c);
        }
        if (r.method.equals("GET")) {
            r.send(200, profile(p, c));
            return;
        }
        Map<String, String> f = r.form();
        f.values().removeIf("null"::equals);
        if (f.containsKey("person_email") && !f.get("person_email").equalsIgnoreCase(p.email())) {
            Person other = byEmail(f.get("person_email"));
            if (other != null && other != p) {
                throw new StubServer.Http(409, "email already exists");
            }
        }
        if (f.containsKey("password")) {
            setPassword(p, f.get("password"), f.get("password_confirm"));
        } else if (p.expired) {
            throw new StubServer.Http(423, "password expired");
        }
        boolean global = false;
        for (String key : List.of("person_firstname", "person_lastname", "person_company", "person_position",
                "person_email", "person_city", "person_title", "person_desc", "person_linkedin", "person_xing")) {
            if (f.containsKey(key)) {
                p.profile.put(key, f.get(key));
                global = true;
            }
        }
        if (f.containsKey("person_photo")) {
            String name = "up/photo-" + p.id + "-" + (++mNextId) + ".png";
            mUploads.put(name, Base64.getMimeDecoder().decode(f.get("person_photo").replaceFirst("^data:[^,]*,", "")));
            p.profile.put("person_photo", "@url:/files/" + name).put("person_thumbnail", "@url:/files/" + name);
            global = true;
        }
        if (global && p.setupTs == null) {
            p.setupTs = now();
        }
        p.modified = now();
        if (c != null) {
            ObjectNode cp = convProfile(p, c);
            for (String key : List.of("person_email_flag", "person_chat")) {
                if (f.containsKey(key)) {
                    cp.put(key, f.get(key));
                }
            }
            for (String key : List.of("has_tags", "search_tags")) {
                if (f.containsKey(key)) {
                    ArrayNode tags = cp.putArray(key);
                    for (String t : f.get(key).split(",")) {
                        if (!t.isBlank()) {
                            tags.add(t.trim());
                        }
                    }
                }
            }
            cp.put("setup_complete_unix_ts", now()).put("person_unix_ts", now());
        }
        p.conv.keySet().forEach(id -> mContent.convs.get(id).vPersons++);
        r.send(200, StubServer.o("status", "success", "identifier", arg(a, 0), "error", null,
                "password_expired", p.expired, "profile", profile(p, c)));
    }

    /**
     * The Profile object of the app's login model; with a convention also its "profile" part.
     */
    private ObjectNode profile(Person p, Content.Conv c) {
        ObjectNode json = p.profile.deepCopy();
        json.put("person_unix_ts", p.modified).put("setup_complete_unix_ts", p.setupTs);
        json.putArray("groups");
        if (c != null) {
            ObjectNode cp = convProfile(p, c);
            json.put("person_score", score(p, c)).put("person_rank", rank(p, c));
            ArrayNode groups = json.putArray("groups");
            cp.path("groups").forEach(g -> groups.add(g.asText()));
            json.put("primary_group", cp.path("groups").path(0).asLong(0));
            ObjectNode inner = json.putObject("profile");
            for (String key : List.of("person_ticket", "person_chat", "person_email_flag", "exhibitor_id",
                    "person_unix_ts", "setup_complete_unix_ts")) {
                inner.set(key, cp.get(key));
            }
            inner.set("last_checkin_unix_ts", cp.get("checkin_unix_ts"));
            inner.set("has_tags", strings(cp.path("has_tags")));
            inner.set("search_tags", strings(cp.path("search_tags")));
        }
        return json;
    }

    /**
     * The person's part of a convention; created (not yet set up) when an account first enters it.
     */
    private ObjectNode convProfile(Person p, Content.Conv c) {
        return p.conv.computeIfAbsent(c.id, k -> {
            c.vPersons++;
            ObjectNode cp = StubServer.o("person_chat", "yes", "person_email_flag", "no",
                    "person_ticket", "T-" + c.id + "-" + p.id, "exhibitor_id", null, "groups", List.of(),
                    "has_tags", List.of(), "search_tags", List.of(), "score", 0, "setup_complete_unix_ts", null);
            return cp.put("person_unix_ts", now());
        });
    }

    // ---------------------------------------------------------------------------------------
    // chat

    /**
     * GET me/messages/{sid}/{conv}[/{partner}]: all messages of the user (with one partner).
     * POST me/messages/{sid}/{conv}/{partner} (multipart "text"): stores a message, pushes it to
     * the partner's registered devices, answers {"id": "…"}.
     */
    private void messages(StubServer.Req r, List<String> a) {
        Person p = session(arg(a, 0));
        Content.Conv c = conv(arg(a, 1));
        String partner = a.size() > 2 ? a.get(2) : null;
        if (r.method.equals("POST")) {
            Person to = mPersons.get(partner);
            if (to == null || to.conv.get(c.id) == null || !to.conv.get(c.id).path("person_chat").asText().equals("yes")) {
                throw new StubServer.Http(409, "chat not allowed");
            }
            String text = r.form().getOrDefault("text", "");
            long id = ++mNextId;
            mChat.add(StubServer.o("message_id", id, "from_id", p.id, "to_id", to.id, "text", text,
                    "unix_ts", now(), "read", false, "convention_id", c.id));
            push(to.id, p.name() + ": " + text, StubServer.o("message_id", "chat-" + id, "type", "chat",
                    "convention_id", c.id, "from_id", p.id, "to_id", to.id, "chat_id", id, "not_id", id, "text", text));
            r.send(200, StubServer.o("id", String.valueOf(id)));
            return;
        }
        ArrayNode list = StubServer.M.createArrayNode();
        for (ObjectNode m : mChat) {
            if (m.get("convention_id").asLong() == c.id && involves(m, p.id) && (partner == null || involves(m, partner))) {
                String other = m.get("from_id").asText().equals(p.id) ? m.get("to_id").asText() : m.get("from_id").asText();
                Person o = mPersons.get(other);
                ObjectNode e = m.deepCopy();
                // "read" as the asking user sees it: the own messages count as read
                e.put("partner", other).put("read", m.get("read").asBoolean() || !m.get("to_id").asText().equals(p.id) ? "yes" : "no")
                        .put("firstname", o.profile.path("person_firstname").asText())
                        .put("lastname", o.profile.path("person_lastname").asText());
                list.add(e);
            }
        }
        r.send(200, list);
    }

    /**
     * POST me/syncchat/{sid}/{conv}: [read message ids] or {"partner_id"} (all from that partner).
     */
    private void syncChat(StubServer.Req r, List<String> a) {
        Person p = session(arg(a, 0));
        Content.Conv c = conv(arg(a, 1));
        JsonNode body = r.json();
        Set<Long> ids = new HashSet<>();
        if (body.isArray()) {
            body.forEach(id -> ids.add(id.asLong()));
        }
        String partner = body.path("partner_id").asText(null);
        for (ObjectNode m : mChat) {
            if (m.get("convention_id").asLong() == c.id && m.get("to_id").asText().equals(p.id)
                    && (ids.contains(m.get("message_id").asLong()) || m.get("from_id").asText().equals(partner))) {
                m.put("read", true);
            }
        }
        r.send(200, StubServer.o("status", "success"));
    }

    private static boolean involves(JsonNode m, String person) {
        return m.get("from_id").asText().equals(person) || m.get("to_id").asText().equals(person);
    }

    // ---------------------------------------------------------------------------------------
    // user data

    /**
     * GET|POST user-data/{conv}/{sid}: applies the posted changes and answers with the whole set.
     */
    private void userData(StubServer.Req r, List<String> a) {
        Content.Conv c = conv(arg(a, 0));
        Person p = session(arg(a, 1));
        UserData u = userData(p, c);
        if (r.method.equals("POST")) {
            JsonNode body = r.json();
            for (JsonNode e : body.path("blocks")) {
                toggle(u.blocks, e.path("block_id").asLong(), e);
            }
            for (JsonNode e : body.path("exhibitor_favorites")) {
                toggle(u.exhibitors, e.path("exhibitor_id").asLong(), e);
            }
            for (JsonNode e : body.path("person_favorites")) {
                if (toggle(u.persons, e.path("person_id").asText(), e)) {
                    award(p, c, "member_favorites");
                }
            }
            body.path("read_news").forEach(id -> u.news.add(id.asLong()));
            for (JsonNode e : body.path("notes")) {
                long event = e.path("event_id").asLong();
                if (isRemove(e)) {
                    u.notes.remove(event);
                } else {
                    u.notes.put(event, StubServer.o("event_id", event, "modified_unix_ts", e.path("modified_unix_ts").asLong(),
                            "text", e.path("text").asText()));
                }
            }
            for (JsonNode e : body.path("reminders")) {
                long block = id(e.get("block_id"));
                long appointment = id(e.get("individual_appointments_id"));
                u.reminders.values().removeIf(old -> block != -1 && id(old.get("block_id")) == block
                        || appointment != -1 && id(old.get("individual_appointments_id")) == appointment);
                if (!isRemove(e)) {
                    long id = ++mNextId;
                    u.reminders.put(id, StubServer.o("reminder_id", id, "block_id", block == -1 ? null : block,
                            "individual_appointments_id", appointment == -1 ? null : appointment,
                            "remind_span", e.path("remind_span").asInt()));
                }
            }
            for (JsonNode e : body.path("appointments")) {
                String action = e.path("action").asText();
                long id = action.equals("add") ? ++mNextId : e.path("appointment_id").asLong();
                if (action.equals("delete")) {
                    u.appointments.remove(id);
                } else {
                    ObjectNode ap = ((ObjectNode) e).deepCopy();
                    ap.remove("action");
                    if (ap.path("end").isNull()) {
                        ap.put("end", "");
                    }
                    u.appointments.put(id, ap.put("appointment_id", id).put("modified_unix_ts", e.path("modified_unix_ts").asText()));
                }
            }
            for (String key : List.of("ratings", "")) {
                for (JsonNode e : body.path(key)) {
                    if (e.has("er_rating") && c.find("events", e.path("event_id").asLong()) != null) {
                        rate(p, c, p.id, e.path("event_id").asLong(), e.path("er_rating").asInt());
                    }
                }
            }
            u.ts = now();
        }
        ObjectNode data = StubServer.o("blocks", u.blocks, "exhibitor_favorites", u.exhibitors, "read_news", u.news,
                "person_favorites", u.persons, "notes", u.notes.values(), "reminders", u.reminders.values(),
                "location_visits", mVisits.getOrDefault(p.id + "|" + c.id, Set.of()),
                "appointments", u.appointments.values(), "ratings", u.ratings.values());
        ArrayNode quiz = data.putArray("quiz");
        for (JsonNode q : c.offline().path("quizzes")) {
            ObjectNode state = quizState(c, p.id, q.get("id").asLong());
            if (state.get("results").size() > 0) {
                quiz.add(StubServer.o("quiz_id", q.get("id").asLong(), "finished", state.get("finished"), "results", state.get("results")));
            }
        }
        ArrayNode bookings = data.putArray("bookings");
        mBookings.forEach((block, who) -> {
            if (who.contains(p.id) && c.find("blocks", block) != null) {
                bookings.add(block);
            }
        });
        r.send(200, StubServer.o("unix_ts", u.ts, "person_id", p.id, "convention_id", c.id, "data", data,
                "profile", rankingProfile(p, c, false).get("profile")));
    }

    private UserData userData(Person p, Content.Conv c) {
        return mUserData.computeIfAbsent(p.id + "|" + c.id, k -> new UserData());
    }

    /**
     * Adds or removes by the element's "action"; true when something was added.
     */
    private static <T> boolean toggle(Set<T> set, T value, JsonNode e) {
        if (isRemove(e)) {
            set.remove(value);
            return false;
        }
        return set.add(value);
    }

    private static boolean isRemove(JsonNode e) {
        String action = e.path("action").asText();
        return action.equals("remove") || action.equals("delete");
    }

    // ---------------------------------------------------------------------------------------
    // wall of ideas

    /**
     * GET wall-of-ideas/{conv}/{auth}/{wall}: all posts of the convention (the app replaces them
     * all); POST (multipart text, image, anonym, parent_id): new post or comment; PUT (form post):
     * like, or unlike when liked. Posting and liking need a login.
     */
    private void wall(StubServer.Req r, List<String> a) throws Exception {
        Content.Conv c = conv(arg(a, 0));
        String who = who(arg(a, 1));
        Person p = person(arg(a, 1));
        JsonNode wall = c.find("walls", Long.parseLong(arg(a, 2)));
        if (wall == null) {
            throw new StubServer.Http(404, "wall not found");
        }
        List<ObjectNode> posts = mPosts.computeIfAbsent(c.id, k -> new ArrayList<>());
        if (!r.method.equals("GET") && p == null) {
            throw new StubServer.Http(401, "login required");
        }
        if (r.method.equals("POST")) {
            Map<String, String> f = r.form();
            long id = ++mNextId;
            ObjectNode post = StubServer.o("post_id", id, "post_text", f.getOrDefault("text", ""), "post_image", null,
                    "post_date_unix_ts", now(), "wall_id", wall.get("id").asLong(), "post_root_id", null, "post_parent_id", null,
                    "person_id", "yes".equals(f.get("anonym")) && wall.path("anonymous_allowed").asBoolean() ? null : p.id);
            if (f.containsKey("parent_id")) {
                ObjectNode parent = post(posts, Long.parseLong(f.get("parent_id")));
                post.put("post_parent_id", parent.get("post_id").asLong())
                        .put("post_root_id", id(parent.get("post_root_id")) == -1 ? parent.get("post_id").asLong() : parent.get("post_root_id").asLong());
            }
            if (f.containsKey("image")) {
                byte[] image = Base64.getMimeDecoder().decode(f.get("image").replaceFirst("^data:[^,]*,", ""));
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
                String name = "up/woi-" + id + ".png";
                mUploads.put(name, image);
                post.put("post_image", "/files/" + name).put("post_image_width", img == null ? 0 : img.getWidth())
                        .put("post_image_height", img == null ? 0 : img.getHeight());
                post.set("post_image_preview", StubServer.o("xhdpi", "/files/" + name));
            }
            posts.add(post);
            ObjectNode answer = rankingProfile(p, c, award(p, c, "wall_of_idea_post"));
            r.send(200, answer.put("id", id));
            return;
        }
        if (r.method.equals("PUT")) {
            ObjectNode post = post(posts, Long.parseLong(r.form().getOrDefault("post", "0")));
            Set<String> likes = mLikes.computeIfAbsent(post.get("post_id").asLong(), k -> new HashSet<>());
            // the app sends the same call again to take its like back
            if (!likes.add(who)) {
                likes.remove(who);
                r.send(200, rankingProfile(p, c, false));
                return;
            }
            r.send(200, rankingProfile(p, c, award(p, c, "wall_of_idea_like")));
            return;
        }
        ArrayNode feed = StubServer.M.createArrayNode();
        for (ObjectNode post : posts) {
            long id = post.get("post_id").asLong();
            Set<String> likes = mLikes.getOrDefault(id, Set.of());
            long comments = posts.stream().filter(o -> id(o.get("post_parent_id")) == id).count();
            feed.add(post.deepCopy().put("likes", likes.size()).put("comments", comments)
                    .put("likeable", likes.contains(who) ? "no" : "yes"));
        }
        r.send(200, feed);
    }

    private static ObjectNode post(List<ObjectNode> posts, long id) {
        for (ObjectNode post : posts) {
            if (post.get("post_id").asLong() == id) {
                return post;
            }
        }
        throw new StubServer.Http(404, "post not found");
    }

    // ---------------------------------------------------------------------------------------
    // votings, quiz, ranking

    /**
     * GET votings/{conv}/{auth}/{voting}[/{event}]: the voting's arrays (409 when a "once"
     * voting, or the voting of this event, was already answered; 400 when unknown).
     * POST votings/{conv}/{auth}: stores the answers.
     */
    private void votings(StubServer.Req r, List<String> a) {
        Content.Conv c = conv(arg(a, 0));
        String who = who(arg(a, 1));
        if (r.method.equals("POST")) {
            JsonNode body = r.json();
            long votingId = body.path("voting_id").asLong();
            participation(c, who, votingId, id(body.get("event_id")));
            ObjectNode vote = ((ObjectNode) body).deepCopy().put("who", who).put("unix_ts", now());
            mVotes.computeIfAbsent(votingId, k -> new ArrayList<>()).add(vote);
            Person p = person(arg(a, 1));
            r.send(200, rankingProfile(p, c, award(p, c, "voting")));
            return;
        }
        long votingId = Long.parseLong(arg(a, 2));
        JsonNode voting = participation(c, who, votingId, a.size() > 3 ? Long.parseLong(a.get(3)) : -1);
        ArrayNode questions = StubServer.M.createArrayNode();
        ArrayNode options = StubServer.M.createArrayNode();
        Set<Long> questionIds = new HashSet<>();
        for (JsonNode q : c.offline().path("voting_questions")) {
            if (q.path("voting_id").asLong() == votingId) {
                questions.add(q);
                questionIds.add(q.get("id").asLong());
            }
        }
        for (JsonNode o : c.offline().path("voting_options")) {
            if (questionIds.contains(o.path("question_id").asLong())) {
                options.add(o);
            }
        }
        r.send(200, StubServer.o("votings", List.of(voting), "voting_questions", questions, "voting_options", options,
                "participation", "allowed"));
    }

    private JsonNode participation(Content.Conv c, String who, long votingId, long eventId) {
        JsonNode voting = c.find("votings", votingId);
        if (voting == null) {
            throw new StubServer.Http(400, "voting not found");
        }
        boolean once = voting.path("participation").asText().equals("once");
        for (ObjectNode v : mVotes.getOrDefault(votingId, List.of())) {
            if (v.get("who").asText().equals(who) && (once || id(v.get("event_id")) == eventId)) {
                throw new StubServer.Http(409, "already participated");
            }
        }
        return voting;
    }

    /**
     * GET quiz/{conv}/{auth}/{quiz}: the next open question or, when all are answered, the
     * results. POST {"option_id","question_id"}: answers the question.
     */
    private void quiz(StubServer.Req r, List<String> a) {
        Content.Conv c = conv(arg(a, 0));
        String who = who(arg(a, 1));
        long quizId = Long.parseLong(arg(a, 2));
        JsonNode questions = quizQuestions(c, quizId);
        if (r.method.equals("GET")) {
            r.send(200, quizState(c, who, quizId));
            return;
        }
        JsonNode body = r.json();
        long questionId = body.path("question_id").asLong();
        for (JsonNode q : questions) {
            if (q.get("question_id").asLong() == questionId) {
                Map<Long, String> answers = mQuizAnswers.computeIfAbsent(who + "|" + quizId, k -> new TreeMap<>());
                if (answers.containsKey(questionId)) {
                    throw new StubServer.Http(409, "already answered");
                }
                String option = body.path("option_id").isNull() ? null : body.path("option_id").asText();
                answers.put(questionId, option);
                String correct = q.get("correct").asText();
                r.send(200, StubServer.o("status", "ok", "correct", correct.equals(option),
                        "correct_option_id", correct, "your_option_id", option));
                return;
            }
        }
        throw new StubServer.Http(404, "question not found");
    }

    private JsonNode quizQuestions(Content.Conv c, long quizId) {
        JsonNode questions = c.data.path("quiz_questions").get(String.valueOf(quizId));
        if (questions == null) {
            throw new StubServer.Http(404, "quiz not found");
        }
        return questions;
    }

    private ObjectNode quizState(Content.Conv c, String who, long quizId) {
        JsonNode questions = quizQuestions(c, quizId);
        Map<Long, String> answers = mQuizAnswers.getOrDefault(who + "|" + quizId, Map.of());
        ArrayNode results = StubServer.M.createArrayNode();
        ObjectNode state = StubServer.o("current_position", Math.min(answers.size() + 1, questions.size()), "max_position", questions.size(),
                "finished", answers.size() >= questions.size(), "question", null, "options", List.of());
        for (JsonNode q : questions) {
            ObjectNode question = StubServer.o("question_id", q.get("question_id"), "question_name", q.get("question_name"));
            long id = q.get("question_id").asLong();
            if (!answers.containsKey(id)) {
                if (state.get("question").isNull()) {
                    state.set("question", question);
                    state.set("options", q.get("options"));
                }
                continue;
            }
            String mine = answers.get(id);
            String correct = q.get("correct").asText();
            results.add(StubServer.o("question", question, "answer", StubServer.o("correct", correct.equals(mine),
                    "your_option_id", mine, "your_option_name", optionName(q, mine),
                    "correct_option_id", correct, "correct_option_name", optionName(q, correct))));
        }
        state.set("results", results);
        return state;
    }

    private static String optionName(JsonNode q, String id) {
        for (JsonNode o : q.get("options")) {
            if (o.get("option_id").asText().equals(id)) {
                return o.get("option_name").asText();
            }
        }
        return null;
    }

    /**
     * GET ranking/{conv}/{auth}: persons with points, best first.
     */
    private void leaderboard(StubServer.Req r, List<String> a) {
        Content.Conv c = conv(arg(a, 0));
        who(arg(a, 1));
        List<Person> ranked = new ArrayList<>();
        for (Person p : mPersons.values()) {
            if (score(p, c) > 0) {
                ranked.add(p);
            }
        }
        ranked.sort((x, y) -> score(y, c) - score(x, c));
        ArrayNode list = StubServer.M.createArrayNode();
        ranked.forEach(p -> list.add(StubServer.o("person_id", p.id, "profile",
                StubServer.o("person_rank", rank(p, c), "person_score", score(p, c)))));
        r.send(200, list);
    }

    // ---------------------------------------------------------------------------------------
    // interactions

    /**
     * POST booking/{conv}/{sid} {"block_id"}: books a seat (409 "booking disabled" unless the
     * block's booking is "contingent" or "unlimited", "booking at the same time", 424 when a
     * contingent is booked out); DELETE
     * booking/{conv}/{sid}/{block}: cancels (409 "booking closed"). A booking also puts the
     * session into the planner.
     */
    private void booking(StubServer.Req r, List<String> a) {
        Content.Conv c = conv(arg(a, 0));
        Person p = session(arg(a, 1));
        long blockId = r.method.equals("DELETE") ? Long.parseLong(arg(a, 2)) : r.json().path("block_id").asLong();
        JsonNode block = c.find("blocks", blockId);
        if (block == null) {
            throw new StubServer.Http(404, "block not found");
        }
        Set<String> booked = mBookings.computeIfAbsent(blockId, k -> new LinkedHashSet<>());
        UserData u = userData(p, c);
        String state = block.path("booking").asText("disabled");
        if (r.method.equals("DELETE")) {
            if (state.equals("closed")) {
                throw new StubServer.Http(409, "booking closed");
            }
            booked.remove(p.id);
            u.blocks.remove(blockId);
        } else {
            if (!state.equals("contingent") && !state.equals("unlimited")) {
                throw new StubServer.Http(409, "booking disabled");
            }
            for (Map.Entry<Long, Set<String>> e : mBookings.entrySet()) {
                JsonNode other = c.find("blocks", e.getKey());
                if (e.getKey() != blockId && other != null && e.getValue().contains(p.id) && overlaps(block, other)) {
                    throw new StubServer.Http(409, "booking at the same time");
                }
            }
            if (!booked.contains(p.id) && booked.size() >= block.path("capacity").asInt(Integer.MAX_VALUE)) {
                throw new StubServer.Http(424, "booked out");
            }
            booked.add(p.id);
            u.blocks.add(blockId);
        }
        u.ts = now();
        r.send(200, StubServer.o("status", "success", "block_id", blockId, "booked", booked.size()));
    }

    private static boolean overlaps(JsonNode x, JsonNode y) {
        if (x.path("day_id").asLong() != y.path("day_id").asLong() || x.path("end").asText().isEmpty() || y.path("end").asText().isEmpty()) {
            return false;
        }
        return LocalTime.parse(x.get("start").asText()).isBefore(LocalTime.parse(y.get("end").asText()))
                && LocalTime.parse(y.get("start").asText()).isBefore(LocalTime.parse(x.get("end").asText()));
    }

    /**
     * POST rating/{conv}/{auth} {"event_id","er_rating"}.
     */
    private void rating(StubServer.Req r, List<String> a) {
        Content.Conv c = conv(arg(a, 0));
        Person p = person(arg(a, 1));
        JsonNode body = r.json();
        int stars = body.path("er_rating").asInt();
        if (stars < 1 || stars > 5) {
            throw new StubServer.Http(400, "rating out of range");
        }
        boolean first = rate(p, c, who(arg(a, 1)), body.path("event_id").asLong(), stars);
        r.send(200, rankingProfile(p, c, first));
    }

    /**
     * Stores a rating (one per user and session); true when these were the user's first points.
     */
    private boolean rate(Person p, Content.Conv c, String who, long eventId, int stars) {
        JsonNode event = c.find("events", eventId);
        if (event == null || !event.path("eventrating").asBoolean(true)) {
            throw new StubServer.Http(404, "event cannot be rated");
        }
        boolean isNew = mRatings.computeIfAbsent(eventId, k -> new HashMap<>()).put(who, stars) == null;
        if (p != null) {
            userData(p, c).ratings.put(eventId, StubServer.o("event_id", eventId, "er_rating", stars));
            userData(p, c).ts = now();
        }
        return isNew && award(p, c, "rate_event");
    }

    /**
     * POST question/{conv}/{auth} {"question","name","event_id"} (409 when already asked).
     */
    private void question(StubServer.Req r, List<String> a) {
        Content.Conv c = conv(arg(a, 0));
        Person p = person(arg(a, 1));
        JsonNode body = r.json();
        String text = body.path("question").asText().trim();
        if (text.isEmpty() || c.find("events", body.path("event_id").asLong()) == null) {
            throw new StubServer.Http(400, "question or event missing");
        }
        for (JsonNode q : mQuestions) {
            if (q.path("event_id").asLong() == body.path("event_id").asLong() && q.path("question").asText().trim().equalsIgnoreCase(text)) {
                throw new StubServer.Http(409, "question already in system");
            }
        }
        mQuestions.add(((ObjectNode) body).deepCopy().put("convention_id", c.id).put("unix_ts", now()));
        r.send(200, rankingProfile(p, c, award(p, c, "question")));
    }

    /**
     * POST personscan/{conv}/{auth} {"scanned_person": person id from the QR code}.
     */
    private void personScan(StubServer.Req r, List<String> a) {
        Content.Conv c = conv(arg(a, 0));
        Person p = person(arg(a, 1));
        Person scanned = mPersons.get(r.json().path("scanned_person").asText());
        if (scanned == null || scanned.conv.get(c.id) == null) {
            throw new StubServer.Http(404, "person not found");
        }
        if (scanned == p || !mScans.computeIfAbsent(who(arg(a, 1)) + "|" + c.id, k -> new HashSet<>()).add(scanned.id)) {
            throw new StubServer.Http(409, "already scanned");
        }
        r.send(200, rankingProfile(p, c, award(p, c, "scan")));
    }

    /**
     * POST location-visit/{conv}/{auth} [{"location_id","timestamp"}].
     */
    private void visits(StubServer.Req r, List<String> a) {
        Content.Conv c = conv(arg(a, 0));
        Person p = person(arg(a, 1));
        Set<Long> visited = mVisits.computeIfAbsent(who(arg(a, 1)) + "|" + c.id, k -> new LinkedHashSet<>());
        boolean first = false;
        for (JsonNode v : r.json()) {
            long id = v.path("location_id").asLong();
            if (c.find("locations", id) != null && visited.add(id)) {
                first |= award(p, c, "scan");
            }
        }
        if (p != null) {
            userData(p, c).ts = now();
        }
        r.send(200, rankingProfile(p, c, first));
    }

    /**
     * POST beacon-tracking/{conv}/{auth} (multipart tracking_type, uuid, token): recorded.
     */
    private void tracking(StubServer.Req r, List<String> a) {
        Content.Conv c = conv(arg(a, 0));
        String who = who(arg(a, 1));
        Map<String, String> f = r.form();
        mTracking.add(StubServer.o("convention_id", c.id, "who", who, "tracking_type", f.get("tracking_type"),
                "uuid", f.get("uuid"), "unix_ts", now()));
        r.send(200, StubServer.o("status", "success", "tracked", mTracking.size()));
    }

    /**
     * POST lead/create/{conv}/{sid}: the lead answers of an exhibitor's staff member.
     */
    private void lead(StubServer.Req r, List<String> a) {
        Content.Conv c = conv(arg(a, 1));
        Person p = session(arg(a, 2));
        JsonNode lead = r.json();
        if (!convProfile(p, c).hasNonNull("exhibitor_id")) {
            throw new StubServer.Http(409, "no lead permission");
        }
        Person visitor = mPersons.get(lead.path("person_id").asText());
        if (visitor == null || visitor.conv.get(c.id) == null) {
            throw new StubServer.Http(404, "person not found");
        }
        mLeads.add(StubServer.o("convention_id", c.id, "person_id", p.id, "lead", lead, "unix_ts", now()));
        r.send(200, StubServer.o("status", "success", "message", "lead stored"));
    }

    /**
     * POST push[/{sid}] (multipart token, device, environment, convention_id): registers or
     * updates a device token; DELETE push/{token}: removes it.
     */
    private void push(StubServer.Req r, List<String> a) {
        if (r.method.equals("DELETE")) {
            mPushTokens.remove(arg(a, 0));
            r.send(200, StubServer.o("status", "success"));
            return;
        }
        Person p = optSession(a, 0);
        Map<String, String> f = r.form();
        if (f.getOrDefault("token", "").isEmpty()) {
            throw new StubServer.Http(400, "token missing");
        }
        mPushTokens.put(f.get("token"), StubServer.o("person_id", p == null ? null : p.id, "device", f.get("device"),
                "environment", f.get("environment"), "convention_id", f.get("convention_id")));
        r.send(200, StubServer.o("status", "success"));
    }

    /**
     * A push message as GCM would deliver it (extras "message" and "data"), queued in the outbox
     * for each device the person registered.
     */
    private void push(String personId, String message, ObjectNode data) {
        mPushTokens.forEach((token, reg) -> {
            if (personId.equals(reg.path("person_id").asText(null))) {
                mPushes.add(StubServer.o("token", token, "message", message, "data", data.toString()));
            }
        });
    }

    /**
     * GET|POST notifications/{conv}/{auth}: the notification centre; POST {"deleted": [ids]}
     * first removes entries for this user.
     */
    private void notifications(StubServer.Req r, List<String> a) {
        Content.Conv c = conv(arg(a, 0));
        String who = who(arg(a, 1));
        Set<Long> deleted = mDeletedNotifications.computeIfAbsent(who + "|" + c.id, k -> new HashSet<>());
        if (r.method.equals("POST")) {
            r.json().path("deleted").forEach(id -> deleted.add(id.asLong()));
        }
        ArrayNode list = StubServer.M.createArrayNode();
        for (ObjectNode n : mNotifications.getOrDefault(c.id, List.of())) {
            String target = n.path("for").asText(null);
            if (!deleted.contains(n.get("notification_id").asLong()) && (target == null || who.equals(target))) {
                ObjectNode copy = n.deepCopy();
                copy.remove("for");
                list.add(copy);
            }
        }
        r.send(200, list);
    }

    // ---------------------------------------------------------------------------------------
    // gamification

    /**
     * Adds the points configured for the action (convention configuration "ranking") when
     * ranking is on. True when these were the person's first points: the answer then tells the
     * app to fetch the notification added for it.
     */
    private boolean award(Person p, Content.Conv c, String action) {
        ObjectNode config = mContent.conventionConfig(c, null);
        if (p == null || !config.path("features").path("ranking").asBoolean()) {
            return false;
        }
        ObjectNode cp = convProfile(p, c);
        int before = cp.path("score").asInt();
        cp.put("score", before + config.path("ranking").path(action).asInt(1)).put("person_unix_ts", now());
        c.vPersons++;
        if (before == 0) {
            long id = ++mNextId;
            mNotifications.computeIfAbsent(c.id, k -> new ArrayList<>()).add(StubServer.o("notification_id", id,
                    "reference_id", null, "title", "Gamification", "message", "You earned your first points!",
                    "link", null, "type", "PUSH", "unix_ts", now(), "json", null, "for", p.id));
        }
        return before == 0;
    }

    private ObjectNode rankingProfile(Person p, Content.Conv c, boolean first) {
        if (p == null) {
            return StubServer.o();
        }
        return StubServer.o("person_id", p.id, "convention_id", c.id, "profile", StubServer.o("person_score", score(p, c),
                "person_rank", rank(p, c), "gamification_notification", first));
    }

    private static int score(Person p, Content.Conv c) {
        ObjectNode cp = p.conv.get(c.id);
        return cp == null ? 0 : cp.path("score").asInt();
    }

    /**
     * 1 + number of persons with more points; 0 without points.
     */
    private int rank(Person p, Content.Conv c) {
        int mine = score(p, c);
        if (mine == 0) {
            return 0;
        }
        int rank = 1;
        for (Person o : mPersons.values()) {
            rank += score(o, c) > mine ? 1 : 0;
        }
        return rank;
    }

    // ---------------------------------------------------------------------------------------
    // files and outbox

    /**
     * A shipped file of data/files, or an uploaded image ("up/…").
     */
    byte[] file(String name) {
        if (name.startsWith("up/")) {
            return mUploads.get(name);
        }
        return name.contains("..") ? null : StubServer.read(new File(new File(mContent.dir(), "files"), name));
    }

    JsonNode outbox() {
        return StubServer.o("mails", mMails, "pushes", mPushes);
    }

    // ---------------------------------------------------------------------------------------
    // helpers

    private Content.Conv conv(String id) {
        if (!isNumber(id)) {
            throw new StubServer.Http(400, "convention id expected");
        }
        Content.Conv c = mContent.convs.get(Long.valueOf(id));
        if (c == null) {
            throw new StubServer.Http(403, "convention not available");
        }
        return c;
    }

    /**
     * The logged-in person of a {sid}: 401 when unknown, 423 while the password is expired.
     */
    private Person session(String sid) {
        Person p = mSessions.get(sid);
        if (p == null) {
            throw new StubServer.Http(401, "session unknown");
        }
        if (p.expired) {
            throw new StubServer.Http(423, "password expired");
        }
        return p;
    }

    private Person optSession(List<String> a, int index) {
        return a.size() > index ? session(a.get(index)) : null;
    }

    /**
     * The person behind an {auth} segment, or null for a guest's device UUID.
     */
    private Person person(String auth) {
        return auth.matches(UUID_RE) ? null : session(auth);
    }

    /**
     * Key of whoever called with an {auth} segment: the person id, or the guest's device UUID.
     */
    private String who(String auth) {
        Person p = person(auth);
        return p == null ? "device:" + auth : p.id;
    }

    private Person byEmail(String mail) {
        for (Person p : mPersons.values()) {
            if (!mail.isEmpty() && p.email().equalsIgnoreCase(mail.trim())) {
                return p;
            }
        }
        return null;
    }

    private static String arg(List<String> a, int i) {
        if (a.size() <= i) {
            throw new StubServer.Http(404, "path too short");
        }
        return a.get(i);
    }

    private static boolean isNumber(String s) {
        return s.matches("\\d+");
    }

    private static ArrayNode numbers(JsonNode list) {
        ArrayNode out = StubServer.M.createArrayNode();
        list.forEach(t -> out.add(isNumber(t.asText()) ? StubServer.M.valueToTree(t.asLong()) : t));
        return out;
    }

    private static ArrayNode strings(JsonNode list) {
        ArrayNode out = StubServer.M.createArrayNode();
        list.forEach(t -> out.add(t.asText()));
        return out;
    }

    /**
     * A numeric id, or -1 for a missing or null value.
     */
    private static long id(JsonNode n) {
        return n != null && n.isNumber() ? n.asLong() : -1;
    }

    private static String textOrNull(JsonNode n) {
        return n == null || n.isNull() ? null : n.asText();
    }

    static long now() {
        return Instant.now().getEpochSecond();
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte x : bytes) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /**
     * "pbkdf2$iterations$saltHex$hashHex" (PBKDF2WithHmacSHA256, 256 bit).
     */
    private static String hash(String password) throws Exception {
        String salt = hex(16);
        return "pbkdf2$10000$" + salt + "$" + pbkdf2(password, salt, 10000);
    }

    private static boolean verify(String password, String stored) throws Exception {
        String[] p = stored.split("\\$");
        return MessageDigest.isEqual(pbkdf2(password, p[2], Integer.parseInt(p[1])).getBytes(StandardCharsets.US_ASCII),
                p[3].getBytes(StandardCharsets.US_ASCII));
    }

    private static String pbkdf2(String password, String saltHex, int iterations) throws Exception {
        byte[] salt = new byte[saltHex.length() / 2];
        for (int i = 0; i < salt.length; i++) {
            salt[i] = (byte) Integer.parseInt(saltHex.substring(2 * i, 2 * i + 2), 16);
        }
        return hex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, 256)).getEncoded());
    }
}
