package unnamed;

import java.util.Vector;

/**
 * A JSON array, read by ErrorBody; its elements are objects as the server's answers hold them.
 */
public final class ItemData {
    final Vector items = new Vector();

    public final int size() {
        return this.items.size();
    }

    public final ErrorBody get(int index) {
        return (ErrorBody) this.items.elementAt(index);
    }
}
