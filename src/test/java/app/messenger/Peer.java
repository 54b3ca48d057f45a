package app.messenger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test helper: another user of the stand-in server, signed in over its HTTP API as a second
 * client would be, so the phone under test has someone to talk to.
 */
public final class Peer {
    final String id;
    String sid;
    private int sequence = 0;
    private final JSONArray events = new JSONArray();

    private Peer(String id) {
        this.id = id;
    }

    /** Signs the user in with the given presence state. */
    public static Peer signIn(String id, int state) throws Exception {
        Peer peer = new Peer(id);
        JSONObject session = new JSONObject(peer.call("POST", "/v1/session", "", "{\"presenceState\":" + state + "}"));
        peer.sid = session.getString("sessionId");
        return peer;
    }

    /**
     * Makes the two users each other's contacts in the group, both authorized; the first is left
     * signed out and the second, signed in, is returned.
     */
    public static Peer friends(String first, String second, String group) throws Exception {
        Peer one = signIn(first, 0);
        one.add(second, group);
        Peer two = signIn(second, 0);
        two.accept(first);
        two.add(first, group);
        one.accept(second);
        one.signOut();
        return two;
    }

    String call(String method, String path, String query, String body) throws Exception {
        return new String(raw(method, path, query, body == null ? null : body.getBytes("UTF-8")), "UTF-8");
    }

    /** A request with a raw body; the answer's bytes. */
    byte[] raw(String method, String path, String query, byte[] body) throws Exception {
        URL url = new URL("http://127.0.0.1:" + Phone.server.port() + path + "?sid=" + sid + query);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Cookie", "Y=v=1&n=" + id + "; T=z=1;");
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int n; (n = in.read()) != -1;) {
            bytes.write(n);
        }
        return bytes.toByteArray();
    }

    public void add(String other, String group) throws Exception {
        call("POST", "/v1/group/" + group + "/contact/yahoo/" + other, "&_method=put", "{\"addAs\":\"" + id + "\"}");
    }

    public void accept(String requester) throws Exception {
        call("POST", "/v1/buddyrequest/yahoo/" + requester, "", "{}");
    }

    public void presence(int state, String message) throws Exception {
        call("POST", "/v1/presence", "&_method=put", new JSONObject().put("presenceState", state).put("presenceMessage", message).toString());
    }

    public void send(String to, String text) throws Exception {
        call("POST", "/v1/message/yahoo/" + to, "", new JSONObject().put("message", text).toString());
    }

    /** Sends a file-transfer action with the given fields to the relay service. */
    public void transfer(String action, String session, String target, String more) throws Exception {
        call("POST", "/v1/filetransfer/relay", "", "{\"sendAs\":\"" + id + "\",\"action\":\"" + action + "\",\"ftSessionId\":\""
                + session + "\",\"target\":\"" + target + "\"" + more + "}");
    }

    public void signOut() throws Exception {
        call("POST", "/v1/session", "&_method=delete", null);
    }

    /** Waits up to ten seconds for an event of the type and returns it. */
    public JSONObject await(String type) throws Exception {
        long until = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < until) {
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                if (event.has(type)) {
                    events.remove(i);
                    return event.getJSONObject(type);
                }
            }
            JSONArray got = new JSONObject(call("GET", "/v1/pushchannel/" + id, "&seq=" + sequence + "&idle=1", null)).getJSONArray("responses");
            for (int i = 0; i < got.length(); i++) {
                JSONObject event = got.getJSONObject(i);
                sequence = event.getJSONObject(event.keys().next()).getInt("sequence") + 1;
                events.put(event);
            }
        }
        throw new AssertionError(id + " got no " + type + " event");
    }

    /** Waits for an event of the type whose field has the value, passing over earlier ones. */
    public JSONObject awaitWhere(String type, String field, Object value) throws Exception {
        while (true) {
            JSONObject event = await(type);
            if (String.valueOf(value).equals(String.valueOf(event.opt(field)))) {
                return event;
            }
        }
    }

}
