/*
 * Stand-in for the gone servers the messenger client talks to: a small working messaging server,
 * in memory, and a plain sign-in stand-in that lets any id with a non-empty password in. It is not
 * the real service: it was written from the client's own requests, and the client reaches it
 * through the JVM's HTTP proxy setting, so it routes on the path alone.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class MessengerServer {

    /** Seconds a push-channel poll waits for an event when the client names no idle time. */
    static final int DEFAULT_IDLE = 60;

    /** What the stand-in takes for a user id. */
    static final String ID = "[A-Za-z0-9._-]+";

    final HttpServer http;
    final String self;
    final Map<String, User> users = new HashMap<String, User>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final Map<String, byte[]> relay = new HashMap<String, byte[]>();
    final Map<String, String[]> transfers = new HashMap<String, String[]>();
    private int counter = 0;

    /** The published update descriptor: stubs/update.xml as read at start; null answers 404. */
    public volatile String update;

    /** One account: its contact list, ignore and stealth lists, presence and picture. */
    static final class User {
        final String id;
        final Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
        final Set<String> ignored = new LinkedHashSet<String>();
        final Set<String> invisibleTo = new LinkedHashSet<String>();
        final List<JSONObject> waiting = new ArrayList<JSONObject>();
        int state = 0;
        String message = "";
        byte[] picture;
        String checksum;
        Session session;

        User(String id) {
            this.id = id;
        }
    }

    /** An entry of a contact list. */
    static final class Contact {
        final String id;
        String network = "yahoo";
        String group;
        boolean authorized;
        JSONObject addressbook;

        Contact(String id, String group) {
            this.id = id;
            this.group = group;
        }
    }

    /** A signed-in client: its push-channel queue with the sequence numbers the client counts. */
    static final class Session {
        final User user;
        final String sid;
        final String crumb;
        String cookie;
        final List<JSONObject> events = new ArrayList<JSONObject>();
        int sequence = 0;
        boolean ended;

        Session(User user, String sid, String crumb) {
            this.user = user;
            this.sid = sid;
            this.crumb = crumb;
        }
    }

    public MessengerServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        self = "127.0.0.1:" + http.getAddress().getPort();
        try {
            update = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/update.xml")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.out.println("no stubs/update.xml: the update check gets 404");
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Starts the server: the port is the first argument, else the property stubs.port, else 8080. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubs.port", 8080);
        System.out.println("messenger stand-in server on 127.0.0.1:" + new MessengerServer(port).port());
    }

    synchronized User user(String id) {
        String key = id.toLowerCase();
        User user = users.get(key);
        if (user == null) {
            users.put(key, user = new User(key));
        }
        return user;
    }

    /** Queues an event for a user: on the push channel when signed in, else for the next sign-in. */
    public synchronized void queue(String userId, String type, JSONObject event) {
        User user = user(userId);
        if (user.session == null) {
            user.waiting.add(new JSONObject().put(type, event));
            return;
        }
        Session session = user.session;
        event.put("sequence", session.sequence++);
        session.events.add(new JSONObject().put(type, event));
        notifyAll();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = read(exchange.getRequestBody());
            Answer answer = route(exchange, path, query, body);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] out = answer.bytes;
                exchange.getResponseHeaders().set("Content-Type", answer.type);
                exchange.sendResponseHeaders(answer.status, out.length == 0 ? -1 : out.length);
                if (out.length > 0) {
                    OutputStream stream = exchange.getResponseBody();
                    stream.write(out);
                    stream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    static final class Answer {
        final int status;
        final String type;
        final byte[] bytes;

        Answer(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    static Answer text(String text) {
        return new Answer(200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    static Answer json(JSONObject json) {
        return new Answer(200, "application/json;charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Answer refuse(int status) {
        return new Answer(status, "text/plain", new byte[0]);
    }

    private Answer route(HttpExchange exchange, String path, Map<String, List<String>> q, byte[] body) throws Exception {
        String[] part = path.substring(1).split("/");
        String method = first(q, "_method", exchange.getRequestMethod()).toUpperCase();
        // the sign-in stand-in
        if (path.equals("/ws/get_login_server")) {
            // the client trusts only a Yahoo host: the one it asked, which reaches this server too
            return text(exchange.getRequestHeaders().getFirst("Host"));
        }
        if (path.equals("/ws/get_challenge")) {
            return text("0\r\n" + next("challenge"));
        }
        if (path.equals("/config/pwtoken_get")) {
            return passwordToken(first(q, "login", ""), first(q, "passwd", ""), first(q, "challenge", ""));
        }
        if (path.equals("/config/pwtoken_login")) {
            String id = tokens.get(first(q, "token", ""));
            if (id == null) {
                return refuse(403);
            }
            return text("crumb=" + next("crumb") + "\r\nY=v=1&n=" + id + "\r\nT=z=" + first(q, "token", "") + "\r\n");
        }
        // pictures that need no session
        if (path.startsWith("/a/i/identity/")) {
            return new Answer(200, "image/png", BLANK_PNG);
        }
        if (path.equals("/yahoo/update.xml")) {
            return update == null ? null : text(update);
        }
        if (path.endsWith("/getip.jsp")) {
            return text(self);
        }
        if (path.equals("/relay")) {
            return relay(method, first(q, "token", ""), first(q, "receiver", ""), body);
        }
        if (part[0].equals("v1") && part.length > 1 && part[1].equals("displayImage")) {
            if (method.equals("POST")) {
                // an upload names no session: the sign-in cookie tells whose picture it is
                User user = cookieUser(exchange);
                return user == null ? refuse(401) : picture(exchange, user, body);
            }
            User owner = part.length > 4 ? users.get(part[4].toLowerCase()) : null;
            byte[] picture = owner != null && part[2].equals("custom") && owner.picture != null ? owner.picture : BLANK_PNG;
            return new Answer(200, "image/png", picture);
        }
        if (!part[0].equals("v1")) {
            return null;
        }
        if (part[1].equals("session") && part.length == 2) {
            if (method.equals("DELETE")) {
                Session session = session(q);
                if (session != null) {
                    signOut(session);
                }
                return json(new JSONObject());
            }
            User user = cookieUser(exchange);
            if (user == null) {
                return refuse(401);
            }
            if (method.equals("GET")) {
                return json(new JSONObject().put("loggedIn", 1).put("crumb", next("crumb")));
            }
            return signIn(exchange, user, body.length > 0 ? new JSONObject(utf8(body)) : new JSONObject());
        }
        Session session = session(q);
        if (session == null) {
            return refuse(401);
        }
        User me = session.user;
        JSONObject in = body.length > 0 && body[0] == '{' ? new JSONObject(utf8(body)) : new JSONObject();
        synchronized (this) {
            switch (part[1]) {
                case "session":
                    String cookie = "IM=" + next("im");
                    session.cookie = cookie;
                    exchange.getResponseHeaders().add("Set-Cookie", cookie + "; path=/");
                    return json(new JSONObject());
                case "pushchannel":
                case "notifications":
                    return poll(session, Integer.parseInt(first(q, "seq", "0")), Integer.parseInt(first(q, "idle", "" + DEFAULT_IDLE)));
                case "message":
                    return message(me, part[2], part[3], in.getString("message"));
                case "presence":
                    me.state = in.getInt("presenceState");
                    me.message = in.optString("presenceMessage", "");
                    announce(me);
                    return json(new JSONObject());
                case "contacts":
                    if (first(q, "action", "").equals("move")) {
                        return move(me, in.getJSONArray("moves"));
                    }
                    return json(new JSONObject().put("contacts", contactList(me)));
                case "group":
                    if (part.length == 3) {
                        return renameGroup(me, decode(part[2]), in.getString("groupName"));
                    }
                    return method.equals("DELETE") ? deleteContact(me, part[5])
                            : addContact(me, decode(part[2]), part[4], decode(part[5]), in.optString("message", ""));
                case "buddyrequest":
                    return answerRequest(me, part[3], !method.equals("DELETE"));
                case "contact":
                    return addressbook(me, part[3], method, in);
                case "ignorelist":
                    return ignoreList(me, method, in);
                case "stealth":
                    return stealth(me, method, in);
                case "filetransfer":
                    return fileTransfer(me, in);
                default:
                    return null;
            }
        }
    }

    // ---------------------------------------------------------------- sign-in stand-in

    private final Map<String, String> tokens = new HashMap<String, String>();

    /**
     * Any id of letters, digits, '.', '_' and '-' with a non-empty password gets a token; other ids
     * and the empty password's hash are refused.
     */
    private synchronized Answer passwordToken(String login, String passwd, String challenge) throws Exception {
        if (!login.matches(ID) || passwd.equals(md5(md5("") + challenge))) {
            return text("1212");
        }
        String token = next("token");
        tokens.put(token, login.toLowerCase());
        return text("0\r\n" + token + "\r\n");
    }

    private synchronized User cookieUser(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        int at = cookie == null ? -1 : cookie.indexOf("Y=v=1&n=");
        if (at == -1) {
            return null;
        }
        int end = cookie.indexOf(';', at);
        return user(cookie.substring(at + 8, end == -1 ? cookie.length() : end).trim());
    }

    // ---------------------------------------------------------------- sessions and presence

    private Answer signIn(HttpExchange exchange, User user, JSONObject in) {
        synchronized (this) {
            if (user.session != null) {
                queue(user.id, "disconnect", new JSONObject().put("reason", 1));
                user.session.ended = true;
                user.session = null;
            }
            Session session = new Session(user, next("sid"), next("crumb"));
            session.cookie = "IM=" + next("im");
            sessions.put(session.sid, session);
            user.session = session;
            user.state = in.optInt("presenceState", 0);
            user.message = in.optString("presenceMessage", "");
            exchange.getResponseHeaders().add("Set-Cookie", session.cookie + "; path=/");
            JSONObject display = new JSONObject().put("avatarPreference", user.picture == null ? "0" : "2");
            if (user.picture != null) {
                display.put("checksum", user.checksum);
            }
            JSONObject answer = new JSONObject().put("notifyServer", self).put("server", self)
                    .put("primaryLoginId", user.id).put("sessionId", session.sid)
                    .put("displayInfo", display).put("contacts", contactList(user));
            // what waited for this user: offline messages, requests and other events
            JSONArray offline = new JSONArray();
            for (JSONObject event : new ArrayList<JSONObject>(user.waiting)) {
                if (event.has("offlineMessage")) {
                    offline.put(new JSONObject().put("message", event.getJSONObject("offlineMessage")));
                } else {
                    String type = event.keys().next();
                    queue(user.id, type, event.getJSONObject(type));
                }
            }
            user.waiting.clear();
            if (offline.length() > 0) {
                queue(user.id, "offlineMessage", new JSONObject().put("messages", offline));
            }
            JSONArray seen = new JSONArray();
            for (Contact contact : user.contacts.values()) {
                User other = users.get(contact.id);
                if (other != null && contact.authorized && visible(other, user)) {
                    seen.put(status(other));
                }
            }
            if (seen.length() > 0) {
                queue(user.id, "buddyInfo", new JSONObject().put("contact", seen));
            }
            announce(user);
            return json(answer);
        }
    }

    private synchronized void signOut(Session session) {
        User user = session.user;
        session.ended = true;
        sessions.remove(session.sid);
        if (user.session == session) {
            user.session = null;
            for (User watcher : watchers(user)) {
                queue(watcher.id, "logOff", new JSONObject().put("buddy", user.id));
            }
        }
        notifyAll();
    }

    private synchronized Session session(Map<String, List<String>> q) {
        Session session = sessions.get(first(q, "sid", ""));
        return session == null || session.ended ? null : session;
    }

    /** Whether viewer may see the target's presence: signed in, not invisible, not hidden from the viewer. */
    boolean visible(User target, User viewer) {
        return target.session != null && target.state >= 0 && !target.invisibleTo.contains(viewer.id);
    }

    JSONObject status(User user) {
        JSONObject status = new JSONObject().put("sender", user.id).put("presenceState", user.state);
        if (!user.message.isEmpty()) {
            status.put("presenceMessage", user.message);
        }
        if (user.state == 2) {
            status.put("customDNDStatus", "1");
        } else if (user.state == 999) {
            status.put("customDNDStatus", "2");
        }
        status.put("avatarPreference", user.picture == null ? "0" : "2");
        if (user.picture != null) {
            status.put("checksum", user.checksum);
        }
        return status;
    }

    /** The signed-in users whose list holds this user as an authorized contact. */
    List<User> watchers(User user) {
        List<User> watchers = new ArrayList<User>();
        for (User other : users.values()) {
            Contact contact = other.contacts.get(user.id);
            if (other.session != null && contact != null && contact.authorized) {
                watchers.add(other);
            }
        }
        return watchers;
    }

    /** Tells each watcher the user's presence as that watcher may see it. */
    void announce(User user) {
        for (User watcher : watchers(user)) {
            announce(user, watcher);
        }
    }

    void announce(User user, User watcher) {
        if (visible(user, watcher)) {
            queue(watcher.id, "buddyStatus", status(user));
        } else {
            queue(watcher.id, "logOff", new JSONObject().put("buddy", user.id));
        }
    }

    private Answer poll(Session session, int seq, int idle) throws InterruptedException {
        long until = System.currentTimeMillis() + idle * 1000L;
        while (true) {
            for (Iterator<JSONObject> it = session.events.iterator(); it.hasNext();) {
                JSONObject event = it.next();
                if (event.getJSONObject(event.keys().next()).getInt("sequence") < seq) {
                    it.remove();
                }
            }
            long left = until - System.currentTimeMillis();
            if (!session.events.isEmpty() || session.ended || left <= 0) {
                return json(new JSONObject().put("responses", new JSONArray(session.events)));
            }
            wait(left);
        }
    }

    // ---------------------------------------------------------------- messages

    private Answer message(User me, String network, String to, String text) {
        if (network.equals("sms")) {
            return json(new JSONObject());
        }
        if (!to.matches(ID)) {
            return refuse(404);
        }
        User other = user(to);
        if (!other.ignored.contains(me.id)) {
            JSONObject message = new JSONObject().put("sender", me.id).put("receiver", other.id).put("msg", text)
                    .put("hash", next("hash"));
            if (other.session != null) {
                queue(other.id, "message", message);
            } else {
                queue(other.id, "offlineMessage", message.put("timeStamp", System.currentTimeMillis() / 1000));
            }
        }
        return json(new JSONObject());
    }

    // ---------------------------------------------------------------- contacts

    JSONArray contactList(User user) {
        JSONArray list = new JSONArray();
        for (Contact contact : user.contacts.values()) {
            list.put(new JSONObject().put("contact", contactJson(user, contact)));
        }
        return list;
    }

    JSONObject contactJson(User owner, Contact contact) {
        JSONObject json = new JSONObject().put("id", contact.id).put("network", contact.network)
                .put("authorized", contact.authorized ? 1 : 0)
                .put("groups", new JSONArray().put(new JSONObject().put("name", contact.group)
                        .put("uri", "/v1/group/" + contact.group).put("group", contact.group)));
        if (contact.addressbook != null) {
            json.put("addressbook", contact.addressbook);
        }
        User other = users.get(contact.id);
        boolean online = other != null && contact.authorized && visible(other, owner);
        JSONObject presence = new JSONObject().put("presenceState", online ? other.state : -1);
        if (online && !other.message.isEmpty()) {
            presence.put("presenceMessage", other.message);
        }
        return json.put("presence", presence);
    }

    private Answer addContact(User me, String group, String network, String id, String message) {
        User other = user(id);
        Contact contact = me.contacts.get(other.id);
        if (contact == null) {
            me.contacts.put(other.id, contact = new Contact(other.id, group));
        }
        contact.network = network;
        contact.group = group;
        if (!other.ignored.contains(me.id)) {
            queue(other.id, "buddyAuthorize", new JSONObject().put("sender", me.id).put("receiver", other.id)
                    .put("msg", message).put("fname", "").put("lname", "").put("network", "yahoo"));
        }
        return json(new JSONObject());
    }

    private Answer answerRequest(User me, String requester, boolean accept) {
        User other = user(requester);
        Contact entry = other.contacts.get(me.id);
        if (entry != null) {
            if (accept) {
                entry.authorized = true;
            } else {
                other.contacts.remove(me.id);
            }
            queue(other.id, "buddyAuthorize", new JSONObject().put("sender", me.id).put("authState", accept ? 1 : 2));
            if (accept && other.session != null) {
                announce(me, other);
            }
        }
        return json(new JSONObject());
    }

    private Answer deleteContact(User me, String id) {
        me.contacts.remove(decode(id).toLowerCase());
        return json(new JSONObject());
    }

    private Answer move(User me, JSONArray moves) {
        JSONArray results = new JSONArray();
        for (int i = 0; i < moves.length(); i++) {
            Contact contact = me.contacts.get(moves.getJSONObject(i).getString("buddyId").toLowerCase());
            if (contact != null) {
                contact.group = moves.getJSONObject(i).getString("toGroup");
            }
            results.put(new JSONObject().put("result", contact == null ? -1001 : 0));
        }
        return json(new JSONObject().put("moves", results));
    }

    private Answer renameGroup(User me, String from, String to) {
        for (Contact contact : me.contacts.values()) {
            if (contact.group.equals(from)) {
                contact.group = to;
            }
        }
        return json(new JSONObject());
    }

    private Answer addressbook(User me, String id, String method, JSONObject in) {
        Contact contact = me.contacts.get(id.toLowerCase());
        if (contact == null) {
            return refuse(404);
        }
        if (method.equals("PUT")) {
            JSONObject book = in.getJSONObject("addressbook");
            if (book.optString("id", "-1").equals("-1")) {
                book.put("id", "" + (++counter));
            }
            contact.addressbook = book;
            return json(new JSONObject());
        }
        JSONObject answer = new JSONObject();
        if (contact.addressbook != null) {
            answer.put("addressbook", contact.addressbook);
        }
        return json(new JSONObject().put("contact", answer));
    }

    private Answer ignoreList(User me, String method, JSONObject in) {
        if (method.equals("GET")) {
            JSONArray list = new JSONArray();
            for (String id : me.ignored) {
                list.put(new JSONObject().put("ignoredUser", new JSONObject().put("id", id)));
            }
            return json(new JSONObject().put("ignoredUsers", list));
        }
        JSONArray members = in.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            String id = members.getJSONObject(i).getString("id").toLowerCase();
            if (method.equals("DELETE")) {
                me.ignored.remove(id);
            } else {
                me.ignored.add(id);
            }
        }
        return json(new JSONObject());
    }

    private Answer stealth(User me, String method, JSONObject in) {
        if (method.equals("GET")) {
            JSONArray list = new JSONArray();
            for (String id : me.invisibleTo) {
                list.put(new JSONObject().put("user", new JSONObject().put("id", id)));
            }
            return json(new JSONObject().put("users", list));
        }
        JSONArray members = in.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            User other = user(members.getJSONObject(i).getString("id"));
            if (method.equals("DELETE")) {
                me.invisibleTo.remove(other.id);
            } else {
                me.invisibleTo.add(other.id);
            }
            Contact contact = other.contacts.get(me.id);
            if (other.session != null && contact != null && contact.authorized && me.session != null && me.state >= 0) {
                announce(me, other);
            }
        }
        return json(new JSONObject());
    }

    // ---------------------------------------------------------------- pictures and files

    private synchronized Answer picture(HttpExchange exchange, User me, byte[] body) throws Exception {
        me.picture = body;
        me.checksum = md5(new String(body, StandardCharsets.ISO_8859_1)).substring(0, 16);
        exchange.getResponseHeaders().add("x-yahoo-msgr-ichecksum", me.checksum);
        for (User watcher : watchers(me)) {
            queue(watcher.id, "displayImage", new JSONObject().put("sender", me.id).put("checksum", me.checksum));
        }
        return json(new JSONObject());
    }

    private Answer fileTransfer(User me, JSONObject in) {
        String action = in.getString("action");
        String session = in.getString("ftSessionId");
        String target = in.getString("target").toLowerCase();
        JSONObject event = new JSONObject().put("sender", me.id).put("sessionId", session);
        if (action.equals("invite")) {
            JSONArray files = in.getJSONArray("files");
            queue(target, "fileTransferInvite", event.put("action", 1).put("fileCount", files.length()).put("fileInfo", files));
        } else if (action.equals("accept") || action.equals("decline")) {
            queue(target, "fileTransferInvite", event.put("action", action.equals("accept") ? 3 : 4));
        } else if (action.equals("send")) {
            String token = next("token");
            transfers.put(token, new String[] {session, me.id, target, in.getString("fileName"), in.getString("relayIP")});
            queue(me.id, "fileTransferReceive", new JSONObject().put("sessionId", session).put("token", token)
                    .put("receiver", target).put("sender", me.id).put("fileName", in.getString("fileName")));
        }
        return json(new JSONObject());
    }

    /** The relay keeps an upload until its receiver downloads it; the upload's end tells the receiver. */
    private synchronized Answer relay(String method, String token, String receiver, byte[] body) {
        String[] transfer = transfers.get(token);
        if (transfer == null) {
            return refuse(404);
        }
        if (method.equals("POST")) {
            relay.put(token, body);
            queue(transfer[2], "fileTransferSend", new JSONObject().put("sessionId", transfer[0]).put("sender", transfer[1])
                    .put("receiver", transfer[2]).put("token", token).put("fileName", transfer[3]).put("transferTag", transfer[4]));
            return json(new JSONObject());
        }
        byte[] file = relay.remove(token);
        transfers.remove(token);
        return file == null ? refuse(404) : new Answer(200, "application/octet-stream", file);
    }

    // ---------------------------------------------------------------- helpers

    synchronized String next(String prefix) {
        return prefix + (++counter) + Long.toHexString(System.nanoTime() & 0xffffff);
    }

    static String first(Map<String, List<String>> q, String name, String otherwise) {
        List<String> values = q.get(name);
        return values == null || values.isEmpty() ? otherwise : values.get(0);
    }

    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> query = new HashMap<String, List<String>>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq == -1 ? pair : pair.substring(0, eq));
                query.computeIfAbsent(name, k -> new ArrayList<String>()).add(eq == -1 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    static String utf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A 1x1 blank PNG: the default avatar and every picture nobody set. */
    static final byte[] BLANK_PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mM4cOAAAASEAkHfcHyLAAAAAElFTkSuQmCC");
}
