/*
 * List row that heads a group of child items on an ItemCanvas, drawing an expand or collapse icon,
 * its label and a count, and inserting or removing its children's rows when toggled. activate does
 * the toggling: it locates its own row from a section start plus the state field, changes the rows
 * beneath it, then shifts the state of each following group header so their positions stay right.
 * addChild and removeChild collapse an expanded group before changing the child list and expand it
 * again afterwards, so the rows match the new list; conversation children skip this. Ordering and
 * equality compare labels ignoring case.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class ExpandableItem extends BaseItem implements Scorer, ItemCommandListener {
	
	/**
	 * When true, the header shows only the total count, its section starts at row 0, and following
	 * headers are not shifted on toggle.
	 */
	public boolean hideCount = false;
	public boolean expanded = true;
	/**
	 * Shared by every group; the first constructor call creates them.
	 */
	private static Image expandImage, collapseImage;
	private static Command expandCommand, collapseCommand;
	String label, summary;
	public RequestHeaders children;
	
	/**
	 * Number of online children, recomputed by updateOnlineCount; it is the visible child count
	 * when offline contacts are hidden.
	 */
	private int onlineCount = 0;
	
	public ExpandableItem() {
		if (expandCommand == null) {
			expandCommand = new Command(Localization.getText("expand"), Command.ITEM, 1);
			collapseCommand = new Command(Localization.getText("collapse"), Command.ITEM, 1);
		}
		
		// A new group starts expanded, so the command it offers is collapse.
		addCommand(collapseCommand);
		setDefaultCommand(collapseCommand);
		setItemCommandListener(this);
		
		children = new RequestHeaders();
		
		if (expandImage == null) {
			// If either image fails to load, the constructor returns early with the images left
			// null.
			try {
				expandImage = Image.createImage("/expand.png");
				collapseImage = Image.createImage("/collapse.png");
				
			} catch (Exception e) {
				return;
			}
		}
    }
	
	/**
	 * A command acts only when it matches the state, so expand does nothing on an expanded group
	 * and collapse nothing on a collapsed one.
	 */
	public void commandAction(Command command, Item item) {
		if (item == this) {
			if (command == expandCommand && !expanded)
				activate();
			
			else if (command == collapseCommand && expanded)
				activate();
		}
    }
	
	public void paint(Graphics g, int w, int h) {
		if (focused) {
			g.setColor(0xCCCCCC);
			g.fillRect(0, 0, w, h);
		}
		g.setColor(0x000000);
		int x = 0;
		int y = 0;
		
		int clipWidth = g.getClipWidth();
		// clipHeight holds half the clip height, so y is the row's vertical middle, where the
		// icon, text and divider line sit.
		int clipHeight = g.getClipHeight() >> 1;
		int clipX = g.getClipX();
		int clipY = g.getClipY() + clipHeight;
		
		y += clipHeight;
		
		g.drawImage((expanded ? expandImage : collapseImage), clipX + 5, y, Graphics.VCENTER | Graphics.LEFT);
		x += clipX + 25;
		
		StringBuffer buffer;
		// nextLine returns what fits in the clip width less 50 pixels, and buffer keeps the rest,
		// which the check below relies on.
		String text = TextLayout.nextLine(buffer = new StringBuffer(label), g.getClipWidth() - 50, TextLayout.mediumPlain);
		
		// the label did not fit on one line: shorten it
		if (buffer.length() != 0)
			text = new StringBuffer().append(text.substring(0, (text.length() - 1))).append("..").toString();
			
		// With 3 of 10 children online, a label reads "Friends (3/10)"; with hideCount it reads
		// "Friends (10)".
		if (hideCount)
			text = new StringBuffer().append(text).append(" (").append(children.size).append(")").toString();
		else
			text = new StringBuffer().append(text).append(" (").append(onlineCount).append("/").append(children.size).append(")").toString();
		
		TextLayout.mediumBold.drawText(g, text, x, y, (Graphics.VCENTER | Graphics.LEFT));
		x += TextLayout.mediumBold.stringWidth(text);
		y = clipY;
		g.setColor(0xCCCCCC);
		g.drawLine(x, y, clipWidth - 5, y);
	}
	
	public void activate() {
		ItemCanvas form = this.screen;
		if (form != null) {
			// The header's row is its section start, 0 for hideCount groups and after the chat
			// list otherwise, plus state, its offset within that section.
			int sectionIndex = hideCount ? 0 : ChatScreen.getListSize();
			int childIndex = sectionIndex + state;
			
			if (expanded) {
				// remove the shown children below this group: every conversation, as expanding
				// inserts them all, and contacts that are online unless offline ones are shown
				int expandedChildCount = (Midlet.KIsShowOffline || ChatScreen.instance.conversationGroup == this ? children.size : onlineCount);
				// Every removal targets the row just below the header, because each removal moves
				// the next child up into that slot.
				for (int i = expandedChildCount; i > 0; i--)
					form.removeItem(childIndex + 1);
				
				if (!hideCount) {
					// move the following groups up by the number of removed rows
					ExpandableItem expandableItem;
					// Each step jumps over a header and its visible children (all children when
					// offline contacts show, otherwise onlineCount, none when collapsed), so every
					// row reached must be an ExpandableItem. Example: a header at row 8 that is
					// expanded with 3 visible children puts the next header at row 12.
					for (int nextChildIndex = childIndex + 1, itemCount = form.getItemCount(); nextChildIndex < itemCount; nextChildIndex += (expandableItem.expanded ? (Midlet.KIsShowOffline ? expandableItem.children.size : expandableItem.onlineCount) : 0) + 1) {
						expandableItem = (ExpandableItem) form.getItem(nextChildIndex);
						expandableItem.state -= expandedChildCount;
					}
				}
				else if (expandedChildCount > 0 && ChatScreen.instance.conversationGroup == this) {
					// A hideCount group that is the conversation group shifts the request group
					// instead of walking headers.
					ChatScreen.instance.requestGroup.state -= expandedChildCount;
				}
			}
			else {
				// Starts at 1 so the first child lands just below the header; after the loop,
				// insertCount − 1 children have been inserted.
				int insertCount = 1;
				ListNode current = children == null ? null : children.head;
				while (current != null) {
					BaseItem item = (BaseItem) current.value;
					current = current.next;
					// Offline contacts are skipped unless offline contacts are shown; any child
					// that is not a contact is always inserted.
					if (item instanceof YahooContactItem && !Midlet.KIsShowOffline && !((YahooContactItem) item).online)
						continue;
					
					form.insertItem(childIndex + insertCount, item);
					insertCount++;
				}
				
				if (insertCount > 1 && !hideCount) {
					// move the following groups down by the number of inserted rows
					childIndex += insertCount;
					int shiftAmount = insertCount - 1;
					ExpandableItem expandableItem;
					for (int nextChildIndex = childIndex, itemCount = form.getItemCount(); nextChildIndex < itemCount; nextChildIndex += (expandableItem.expanded ? (Midlet.KIsShowOffline ? expandableItem.children.size : expandableItem.onlineCount) : 0) + 1) {
						expandableItem = (ExpandableItem) form.getItem(nextChildIndex);
						expandableItem.state += shiftAmount;
					}
				}
				else if (insertCount > 1 && ChatScreen.instance.conversationGroup == this) {
					ChatScreen.instance.requestGroup.state += insertCount - 1;
				}
			}
		}
		
		// The flag flips even when the item is on no canvas, so state stays consistent without
		// touching rows.
		expanded = !expanded;
		// The item's command is the one that undoes the new state.
		removeCommand(expanded ? expandCommand : collapseCommand);
		setDefaultCommand(expanded ? collapseCommand : expandCommand);
		
		refresh();
	}
	
	/**
	 * Compares labels ignoring case against another group or a plain string; any other object
	 * returns -1.
	 */
	public int score(Object other) {
		if (other instanceof ExpandableItem)
			return label.toLowerCase().compareTo(((ExpandableItem) other).label.toLowerCase());
		
		if (other instanceof String)
			return label.toLowerCase().compareTo(((String) other).toLowerCase());
		
		return -1;
    }
	
	public void addChild(Scorer orderedKey) {
		boolean wasExpanded = expanded;
		// Conversation children are added without collapsing and re-expanding the group.
		if (orderedKey instanceof ConversationItem) wasExpanded = false;
		if (wasExpanded) activate();
		
		children.add(orderedKey);
		updateOnlineCount();
		
		if (wasExpanded)
			activate();
	}

	/**
	 * Unlinks the first child equal to orderedKey from the doubly linked list by hand and returns
	 * its position from the head, so removing the third child returns 2; it returns -1 when the
	 * list is empty or has no match.
	 */
	public int removeChild(Scorer orderedKey) {
		if (children != null && children.size > 0) {
			boolean wasExpanded = expanded;
			if (orderedKey instanceof ConversationItem) wasExpanded = false;
			if (wasExpanded) activate();
			
			int index = 0;
			
			for (ListNode node = children.head; node != null; node = node.next) {
				if (!node.value.equals(orderedKey)) {
					index++;
				} else {
					ListNode previous = node.previous;
					// Size drops once here; the single-node branch below also sets it to 0 and
					// clears head and tail.
					children.size--;
					
					if (previous == null) {
			
						if (node.next == null) {
							children.head = children.tail = null;
							children.size = 0;
						} else {
							children.head = node.next;
							node.next.previous = null;
						}
						
					} else {
						previous.next = node.next;
						
						if (node.next == null)
							children.tail = previous;
						else
							node.next.previous = previous;
					}
					
					updateOnlineCount();
					
					if (wasExpanded)
						activate();
					
					return index;
				}
			}
		}
		
		// The online count is recomputed even when nothing was removed.
		updateOnlineCount();
		
		return -1;
	}
	
	public void updateOnlineCount() {
		onlineCount = 0;
		
		ListNode node;
		// The kind of the head node decides the count for the whole list: online contacts for
		// contact lists, conversations whose contact is online for conversation lists, and 0 for
		// an empty list or any other kind.
		if ((node = children.head) != null && node.value instanceof YahooContactItem) {
			for (; node != null; node = node.next)
				if (((YahooContactItem) node.value).online)
					onlineCount++;
			
		} else if (node != null && node.value instanceof ConversationItem) {
			for (; node != null; node = node.next)
				if (((ConversationItem) node.value).contact.online)
					onlineCount++;
		}
	}
	
	/**
	 * Two groups are equal when their labels match ignoring case, the same test score uses for a
	 * zero result.
	 */
	public boolean equals(Object other) {
		if (other instanceof ExpandableItem) {
			ExpandableItem expandableItem = (ExpandableItem)other;
			
			if (label.toLowerCase().compareTo(expandableItem.label.toLowerCase()) == 0)
				return true;
			
			return false;
		}
		
		return false;
    }
}
