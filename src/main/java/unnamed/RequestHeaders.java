package unnamed;

/**
 * A LinkedObjectList kept in ascending order of Scorer.score: add puts each value after the values
 * that score at or below it.
 */
public class RequestHeaders extends LinkedObjectList {

    public void add(Object value) {
        ListNode next = this.head;
        int index = 0;
        while (next != null && ((Scorer) value).score(next.value) >= 0) {
            next = next.next;
            index++;
        }
        this.insert(index, value);
    }

    /** The first value whose score against key is 0, or null. */
    public Object find(Object key) {
        for (ListNode node = this.head; node != null; node = node.next) {
            if (((Scorer) node.value).score(key) == 0) {
                return node.value;
            }
        }
        return null;
    }
}
