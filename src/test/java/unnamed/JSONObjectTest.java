package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JSONObjectTest {

    @Test
    public void readsASessionAnswerAsTheConnectionDoes() throws Exception {
        JSONObject session = new JSONObject("{\"sessionId\":\"ab\\ncd\",\"primaryLoginId\":\"al\\u00e9\",\"displayInfo\":"
                + "{\"avatarPreference\":\"1\"},\"contacts\":[{\"contact\":{\"id\":\"bob\",\"presence\":{\"presenceState\":-1},"
                + "\"addressbook\":{\"id\":\"7\"},\"groups\":[{\"name\":\"Friends \\\"A\\\"\"}]}}],\"x\":null,\"ok\":true}");
        assertEquals("ab\ncd", session.getString("sessionId"));
        assertEquals("al\u00e9", session.getString("primaryLoginId"));
        assertEquals("1", session.getObject("displayInfo").getString("avatarPreference"));
        JSONObject contact = session.optArray("contacts").get(0).getObject("contact");
        assertEquals(-1, contact.getObject("presence").getInt("presenceState"));
        assertEquals(7, contact.getObject("addressbook").getInt("id"));
        assertEquals("Friends \"A\"", contact.getArray("groups").get(0).getString("name"));
        // A member whose value is null counts as absent to has.
        assertFalse(session.has("x"));
        // getString returns the text of a non-string value. true reads as "true", just as 12 reads
        // as "12" in the next test.
        assertEquals("true", session.getString("ok"));
    }

    @Test
    public void eventTypeIsTheFirstKeyAndOptionalMembersFallBack() throws Exception {
        JSONObject response = new JSONObject("{\"message\":{\"sequence\":12,\"sender\":\"bob\"}}");
        // The response's only top-level key names the event type.
        assertEquals("message", response.keys().nextElement());
        JSONObject event = response.getObject("message");
        assertEquals(12, event.optInt("sequence", 3));
        assertEquals(3, event.optInt("missing", 3));
        assertEquals("12", event.getString("sequence"));
        // optString and optArray without a fallback return null for a missing member, while
        // getString throws.
        assertNull(event.optString("network"));
        assertNull(event.optArray("contact"));
        try {
            event.getString("msg");
            fail("a missing member must throw");
        } catch (JSONException expected) {
        }
    }

    @Test(expected = JSONException.class)
    public void brokenTextThrows() throws Exception {
        // The array and the outer object are never closed, so parsing must fail.
        new JSONObject("{\"responses\":[{\"a\":1}");
    }
}
