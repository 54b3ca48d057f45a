/*
 * Parses JSON text by recursive descent, with a one-element int array as the shared cursor that
 * each helper advances past what it reads. Objects keep members in a Hashtable plus a Vector of
 * keys in first-seen order; arrays become JSONArray, bare words become Boolean, Long or Double.
 * The get methods throw JSONException for a missing member, while the opt methods return null or a
 * default.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A JSON object, read from the text of a server answer. Keys keep their order, so the first key of
 * an event names its type. Numbers are kept as Long or Double, true and false as Boolean; a null
 * value counts as absent. A missing member asked for by a get method throws JSONException.
 */
public final class JSONObject {
    private final Hashtable values = new Hashtable();
    /**
     * Holds each key once, at the position where it first appeared; a later duplicate only
     * replaces the value.
     */
    private final Vector keys = new Vector();

    public JSONObject(String text) throws JSONException {
        int[] pos = new int[1];
        if (skipSpace(text, pos) != '{') {
            throw new JSONException("JSON object expected");
        }
        // Text after the closing brace is not read.
        parseObject(text, pos, this);
    }

    private JSONObject() {
    }

    public final boolean has(String key) {
        return this.values.containsKey(key);
    }

    public final Enumeration keys() {
        return this.keys.elements();
    }

    public final int size() {
        return this.keys.size();
    }

    /**
     * A member whose value was null was never stored, so it lands here as missing too.
     */
    private Object get(String key) throws JSONException {
        Object value = this.values.get(key);
        if (value == null) {
            throw new JSONException("JSON member missing: " + key);
        }
        return value;
    }

    public final String getString(String key) throws JSONException {
        return this.get(key).toString();
    }

    public final int getInt(String key) throws JSONException {
        // Goes through the string form: a Long 42 gives 42, but a Double such as 4.5 makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(this.getString(key));
    }

    public final JSONObject getObject(String key) throws JSONException {
        // A member of another type makes the cast throw ClassCastException.
        return (JSONObject) this.get(key);
    }

    public final JSONArray getArray(String key) throws JSONException {
        return (JSONArray) this.get(key);
    }

    public final JSONArray optArray(String key) {
        Object value = this.values.get(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public final String optString(String key) {
        Object value = this.values.get(key);
        return value == null ? null : value.toString();
    }

    public final int optInt(String key, int defaultValue) {
        try {
            // A missing member gives parseInt(null), whose NumberFormatException returns the
            // default, as does a non-integer such as 7.0.
            return Integer.parseInt(this.optString(key));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private static Object parseValue(String text, int[] pos) throws JSONException {
        char c = skipSpace(text, pos);
        if (c == '{') {
            return parseObject(text, pos, new JSONObject());
        }
        if (c == '[') {
            JSONArray array = new JSONArray();
            pos[0]++;
            // Empty array: the ']' is stepped over and no element is read.
            if (skipSpace(text, pos) == ']') {
                pos[0]++;
                return array;
            }
            while (true) {
                array.items.addElement(parseValue(text, pos));
                if (next(text, pos, ']')) {
                    return array;
                }
            }
        }
        if (c == '"') {
            return parseString(text, pos);
        }
        int start = pos[0];
        // A bare word runs until a structural character or whitespace; an empty word, such as a
        // value missing before a ',', fails in parseLong below.
        while (pos[0] < text.length() && "{}[],: \t\r\n".indexOf(text.charAt(pos[0])) == -1) {
            pos[0]++;
        }
        String word = text.substring(start, pos[0]);
        if (word.equals("true") || word.equals("false")) {
            return new Boolean(word.equals("true"));
        }
        if (word.equals("null")) {
            // Returned as null, so parseObject drops the member.
            return null;
        }
        try {
            // A dot or exponent selects Double; any other word must fit a long, so 12 gives Long
            // 12 and 1e3 gives Double 1000.0.
            if (word.indexOf('.') != -1 || word.indexOf('e') != -1 || word.indexOf('E') != -1) {
                return Double.valueOf(word);
            }
            return new Long(Long.parseLong(word));
        } catch (NumberFormatException e) {
            throw new JSONException("JSON value expected at " + start);
        }
    }

    private static JSONObject parseObject(String text, int[] pos, JSONObject object) throws JSONException {
        pos[0]++;
        if (skipSpace(text, pos) == '}') {
            pos[0]++;
            return object;
        }
        while (true) {
            String key = parseString(text, pos);
            expect(text, pos, ':');
            Object value = parseValue(text, pos);
            if (value != null) {
                if (!object.values.containsKey(key)) {
                    object.keys.addElement(key);
                }
                object.values.put(key, value);
            }
            if (next(text, pos, '}')) {
                return object;
            }
        }
    }

    private static String parseString(String text, int[] pos) throws JSONException {
        if (skipSpace(text, pos) != '"') {
            throw new JSONException("JSON string expected at " + pos[0]);
        }
        StringBuffer buffer = new StringBuffer();
        try {
            for (int i = pos[0] + 1; ; i++) {
                char c = text.charAt(i);
                if (c == '"') {
                    pos[0] = i + 1;
                    return buffer.toString();
                }
                if (c == '\\') {
                    c = text.charAt(++i);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(text.substring(i + 1, i + 5), 16);
                        i += 4;
                    } else if (c == 'n') {
                        c = '\n';
                    } else if (c == 'r') {
                        c = '\r';
                    } else if (c == 't') {
                        c = '\t';
                    } else if (c == 'b') {
                        c = '\b';
                    } else if (c == 'f') {
                        c = '\f';
                    }
                }
                // Any other escaped character, such as a quote or backslash, is appended as it
                // stands.
                buffer.append(c);
            }
        } catch (RuntimeException e) {
            // Running off the end of the text also lands here.
            throw new JSONException("JSON string not closed");
        }
    }

    private static char skipSpace(String text, int[] pos) throws JSONException {
        // Every character at or below space counts as whitespace, control characters included.
        while (pos[0] < text.length() && text.charAt(pos[0]) <= ' ') {
            pos[0]++;
        }
        if (pos[0] >= text.length()) {
            throw new JSONException("JSON ends early");
        }
        return text.charAt(pos[0]);
    }

    private static void expect(String text, int[] pos, char c) throws JSONException {
        if (skipSpace(text, pos) != c) {
            throw new JSONException("JSON '" + c + "' expected at " + pos[0]);
        }
        pos[0]++;
    }

    /** Steps over a ',' (false) or the closing character (true). */
    private static boolean next(String text, int[] pos, char close) throws JSONException {
        char c = skipSpace(text, pos);
        // The cursor moves past the character even when it is wrong, so the error position
        // subtracts 1.
        pos[0]++;
        if (c == close) {
            return true;
        }
        if (c != ',') {
            throw new JSONException("JSON ',' or '" + close + "' expected at " + (pos[0] - 1));
        }
        return false;
    }
}
