/*
 * Checks RequestHeaders, a LinkedObjectList that keeps SortableName entries ordered on add. It
 * also checks the list's own edits, which must keep the next and previous links and the head, tail
 * and size in step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RequestHeadersTest {

    private static String names(LinkedObjectList list) {
        StringBuffer text = new StringBuffer();
        for (ListNode node = list.head; node != null; node = node.next) {
            text.append(((SortableName) node.value).name).append(':').append(((SortableName) node.value).key).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void keepsScoreOrderAndFindsIgnoringCase() {
        RequestHeaders list = new RequestHeaders();
        list.add(new SortableName("sid", "1"));
        list.add(new SortableName("C", "2"));
        list.add(new SortableName("fields", "b"));
        list.add(new SortableName("fields", "a"));
        // Entries are ordered by name and, for equal names, by key. That is why fields:a lands
        // before fields:b even though it was added later.
        assertEquals("C:2 fields:a fields:b sid:1", names(list));
        assertEquals(4, list.size);
        // find matches the name regardless of case, so "c" finds the entry added as "C".
        assertEquals("2", ((SortableName) list.find("c")).key);
        assertNull(list.find("d"));
        assertEquals("sid", ((SortableName) list.tail.value).name);
    }

    @Test
    public void linkedListEditsKeepBothDirections() {
        LinkedObjectList list = new LinkedObjectList();
        list.add("b");
        list.insert(0, "a");
        // Index 5 is past the end of [a, b], so d is added last. After c goes in at index 2, the
        // list is [a, b, c, d], and get(2) gives c.
        list.insert(5, "d");
        list.insert(2, "c");
        assertEquals("c", list.get(2));
        list.remove("a");
        // After removing a, the list is [b, c, d], so index 2 holds d.
        assertEquals("d", list.removeAt(2));
        assertEquals(2, list.size);
        assertEquals("b", list.head.value);
        assertEquals("c", list.tail.value);
        // With two nodes left, the tail's back link must reach the head, which shows the removals
        // kept the previous links right.
        assertEquals(list.head, list.tail.previous);
        assertEquals("[b, c]", names2(list.copy()));
    }

    private static String names2(LinkedObjectList list) {
        StringBuffer text = new StringBuffer("[");
        for (ListNode node = list.head; node != null; node = node.next) {
            text.append(node.value).append(node.next != null ? ", " : "");
        }
        return text.append(']').toString();
    }
}
