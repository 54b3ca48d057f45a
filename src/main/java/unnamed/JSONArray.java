package unnamed;

import java.util.Vector;

/**
 * A JSON array, read by JSONObject; its elements are objects as the server's answers hold them.
 */
public final class JSONArray {
    final Vector items = new Vector();

    public final int size() {
        return this.items.size();
    }

    public final JSONObject get(int index) {
        return (JSONObject) this.items.elementAt(index);
    }
}
