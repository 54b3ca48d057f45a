/*
 * A node of a doubly linked list, holding one value and links to the previous and next nodes.
 */
package unnamed;

public final class ListNode {
	public Object value;
	public ListNode previous;
	public ListNode next;
}
