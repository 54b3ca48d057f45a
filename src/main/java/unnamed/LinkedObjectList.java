package unnamed;

/**
 * Doubly linked list of values over ListNode. head, tail and size are public: some callers walk
 * and unlink the nodes themselves.
 */
public class LinkedObjectList {
    public ListNode head;
    public ListNode tail;
    public int size;

    /** Appends the value at the tail. */
    public void add(Object value) {
        this.append(value);
    }

    final void append(Object value) {
        ListNode node = new ListNode();
        node.value = value;
        node.previous = this.tail;
        if (this.tail == null) {
            this.head = node;
        } else {
            this.tail.next = node;
        }
        this.tail = node;
        this.size++;
    }

    /** Puts the value before the node at index; an index at or past the end appends. */
    public void insert(int index, Object value) {
        ListNode next = this.nodeAt(index);
        if (next == null) {
            this.append(value);
            return;
        }
        ListNode node = new ListNode();
        node.value = value;
        node.next = next;
        node.previous = next.previous;
        if (next.previous == null) {
            this.head = node;
        } else {
            next.previous.next = node;
        }
        next.previous = node;
        this.size++;
    }

    public Object get(int index) {
        ListNode node = this.nodeAt(index);
        return node == null ? null : node.value;
    }

    /** Removes the first value equal to the given one; false when there is none. */
    public boolean remove(Object value) {
        for (ListNode node = this.head; node != null; node = node.next) {
            if (node.value.equals(value)) {
                this.unlink(node);
                return true;
            }
        }
        return false;
    }

    public Object removeAt(int index) {
        ListNode node = this.nodeAt(index);
        if (node == null) {
            return null;
        }
        this.unlink(node);
        return node.value;
    }

    /** A new list holding the same values in the same order. */
    public LinkedObjectList copy() {
        LinkedObjectList list = new LinkedObjectList();
        for (ListNode node = this.head; node != null; node = node.next) {
            list.add(node.value);
        }
        return list;
    }

    final ListNode nodeAt(int index) {
        ListNode node = this.head;
        for (int i = 0; node != null && i < index; i++) {
            node = node.next;
        }
        return index < 0 ? null : node;
    }

    final void unlink(ListNode node) {
        if (node.previous == null) {
            this.head = node.next;
        } else {
            node.previous.next = node.next;
        }
        if (node.next == null) {
            this.tail = node.previous;
        } else {
            node.next.previous = node.previous;
        }
        this.size--;
    }
}
