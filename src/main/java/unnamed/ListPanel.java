package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable panel that paints a vertical list of items.
 */

public class ListPanel extends BaseItem {

	// text shown when the list is empty
	public java.lang.String optText;
	/**
	 * Holds BaseItem children, in display order.
	 */
	private LinkedObjectList iItems = null;
	/**
	 * -1 means nothing is selected. Adding an item selects it.
	 */
	private int iSelectedIndex = -1;
	/**
	 * Index of the first item painted at the top of the panel.
	 */
	private int iScroll = 0;


	public ListPanel() {
		super();
		iItems = new LinkedObjectList();
	}


	/**
	 * Returns the selected item's commands only while the panel is focused and the index is valid;
	 * otherwise null.
	 */
	public final LinkedObjectList getModel() {
		return this.focused && iSelectedIndex != -1 && iSelectedIndex < iItems.size ? ((BaseItem) iItems.get(iSelectedIndex)).getModel() : null;
	}


	public final void addItem(BaseItem aBI) {
		iItems.add(aBI);
		iSelectedIndex = iItems.size - 1;
		repaint();
	}


	public void paint(Graphics gc, int paintWidth, int paintHeight) {

		gc.setColor(0xF0F0F0);
		gc.fillRect(0, 0, paintWidth, paintHeight);
		gc.setColor(0x000000);
		int size = iItems != null ? iItems.size : 0;
		// an empty list only shows its placeholder text
		if (size == 0) {
			int itemHeight = TextLayout.smallPlain.getHeight() + 4;
			if (this.focused == true) {
				gc.setColor(0xCCCCCC);
				gc.fillRect(0, 0, paintWidth, itemHeight);
			}
			gc.setColor(0x545454);
			TextLayout.smallPlain.drawText(gc, optText, 2, 2, Graphics.TOP | Graphics.LEFT);
			return;
		}

		int nextScroll = 1;

		int yPos = nextScroll;
		int itemsHeight = paintHeight;
		ListNode eNode = iItems != null ? iItems.head : null;
		// If the selection sits above the top, the panel scrolls up to it. A scroll past the end
		// is clamped to size, which paints no items.
		if (iSelectedIndex != -1 && iSelectedIndex < iScroll) {
			iScroll = iSelectedIndex;
		}
		if (iScroll >= size) {
			iScroll = size;
		}
		int tickCount = 0;
		tickCount = iScroll;
		while (tickCount > 0) {
			eNode = eNode.next;
			tickCount--;
		}
		tickCount = iScroll;
		
		// limit us to the last item
		boolean didEndList = false;
		while (eNode != null && itemsHeight > 0) {
			BaseItem aBItem = (BaseItem) eNode.value;
			
			// have we reached our max size
			if (aBItem.getMinimumHeight() > itemsHeight) {
				break;
			}
			
			// if the item is higher than the remaining space.
			int itemHeight = aBItem.getPrefContentHeight(paintWidth);
			// An item taller than the remaining space is clipped to it. If that item is the
			// selection and is not the top item, the panel is repainted into the clipped area and
			// iScroll advances by one for the next paint.
			if (itemHeight > itemsHeight) {
				if (this.focused && iSelectedIndex == tickCount) {
					// ok, so this item is the last item in our batch, and is
					// selected
					if (iScroll != tickCount) {
						// we need to scroll down one more
						gc.setClip(0, 0, paintWidth, itemsHeight);
						// so we'll set the clip
						paint(gc, paintWidth, itemsHeight);
						iScroll++;
						return;
					}
				}
				// When the last item is the one cut off, the scroll advances and the down arrow is
				// shown.
				if (eNode.next == null) {
					didEndList = true;
					iScroll++;
				}
				itemHeight = itemsHeight;
			}
			
			int itemWidth = aBItem.getPrefContentWidth(paintHeight);
			gc.setClip(1, yPos, itemWidth - 2, itemHeight);
			gc.translate(1, yPos);
			aBItem.focused = (this.focused && this.iSelectedIndex == tickCount);
			aBItem.paint(gc, itemWidth - 2, itemHeight);
			gc.translate(-1, -yPos);
			yPos += itemHeight;
			itemsHeight -= itemHeight;
			eNode = eNode.next;
			tickCount++;
		}
		// the selected item was not painted, scroll on and redraw
		int compare = tickCount - 1;
		if (compare < iSelectedIndex) {
			iScroll++;
			screen.scheduleRedraw();
			return;
		}
		
		// if the panel is truncated - show the scroll arrows
		if (focused) {
			int newPlace = paintWidth - 10;
			if (iScroll > 0) {
				gc.setClip(newPlace - 12, 4, 12, 12);
				gc.drawImage(ItemCanvas.scrollUpImage, newPlace, 4, Graphics.RIGHT | Graphics.TOP);
			}
			if (eNode != null || didEndList) {
				gc.setClip(newPlace - 12, paintHeight - 12, 12, 12);
				gc.drawImage(ItemCanvas.scrollDownImage, newPlace, paintHeight, Graphics.RIGHT | Graphics.BOTTOM);
			}
		}
	}


	public final void activate() {
		if (iItems != null && iItems.size > 0) {
			try {
				((BaseItem) iItems.get(iSelectedIndex)).activate();
			} catch (Exception e) {
			}
		}
	}


	protected int getMinContentWidth() {
		return screen != null ? screen.getWidth() : Midlet.iDisplay.getCurrent().getWidth();
	}


	public int getPrefContentWidth(int hint) {
		return screen != null ? screen.getWidth() : Midlet.iDisplay.getCurrent().getWidth();
	}


	public int getMinContentHeight() {
		return 30;
	}


	public int getPrefContentHeight(int width) {
		int itemHeight = screen != null ? screen.getHeight() : Midlet.iDisplay.getCurrent().getHeight();
		// The preferred height leaves 80 px of the screen for other content.
		itemHeight -= 80;
		return itemHeight;
	}


	/**
	 * Moves the selection up or down through the items; returns whether the
	 * panel was focused and still keeps the focus.
	 */
	public boolean traverse(int direction, int panelWidth, int panelHeight, int[] range) {

		// Entering the panel returns false even though focus is gained. Afterwards the result is
		// whether focus was kept.
		boolean initial = this.focused;
		if (direction == CustomItem.NONE) {
			// nothing to traverse
		} else if (iItems.size > 0) {

			try {
				switch (direction) {
					case Canvas.DOWN: {
						// if we're already in, we trigger the item
						if (this.focused) {
							// The selected child handles the key first, and only if it declines
							// does the selection move. Moving past the last item gives up focus.
							boolean hasAction = ((BaseItem) iItems.get(iSelectedIndex)).traverse(
								direction,
									panelWidth,
									panelHeight,
									range);
							if (!hasAction) {
								((BaseItem) iItems.get(iSelectedIndex)).traverseOut();
								if (iSelectedIndex < (iItems.size - 1)) {
									iSelectedIndex++;
									((BaseItem) iItems.get(iSelectedIndex)).traverse(
											direction,
											panelWidth,
											panelHeight,
											range);
								} else {
									this.focused = false;
								}
							}
						} else {
							// always traverse to the top.
							iScroll = 0;
							iSelectedIndex = 0;
							this.focused = true;
							((BaseItem) iItems.head.value).traverse(
								direction,
									panelWidth,
									panelHeight,
									range);
						}

						break;
					}
					case Canvas.UP: {
						if (this.focused) {
							boolean hasAction = ((BaseItem) iItems.get(iSelectedIndex)).traverse(
								direction,
									panelWidth,
									panelHeight,
									range);
							if (!hasAction) {
								((BaseItem) iItems.get(iSelectedIndex)).traverseOut();
								if (iSelectedIndex > 0) {
									iSelectedIndex--;
									((BaseItem) iItems.get(iSelectedIndex)).traverse(
											direction,
											panelWidth,
											panelHeight,
											range);
								} else {
									this.focused = false;
								}
							}
						} else {
							// we need to get the nth last item, that will fit inside our panel height
							ListNode eNode = iItems.tail;
							int itemsHeight = screen.getWidth();
							int spaceRemaining = screen.getHeight()
									+ (-7
											- screen.rootItem.getPrefContentHeight(itemsHeight)
											- screen.getItem(1).getPrefContentHeight(itemsHeight)
											- TextLayout.mediumPlain.getHeight());
							
							int tickCount = iItems.size;
							while (eNode != null) {
								
								BaseItem aBItem = (BaseItem) eNode.value;
								
								spaceRemaining -= aBItem.getPrefContentHeight(itemsHeight);
								if (spaceRemaining < 0) {
									break;
								}
								eNode = eNode.previous;
								
								// we traversed without running out of room.
								tickCount--;
							}
							
							// The clamp keeps at least the last item visible even when none fits.
							if (tickCount >= iItems.size) {
								tickCount = iItems.size - 1;
							}
							iScroll = tickCount;
							iSelectedIndex = iItems.size - 1;
							this.focused = true;
							if (iItems.tail != null) {
								((BaseItem) iItems.tail.value).traverse(
									direction,
										panelWidth,
										panelHeight,
										range);
							}
						}

						break;
					}
				}
			} catch (Exception anyException) {
			}
		} else {
			// An empty list leaves traversal to BaseItem.
			return super.traverse(direction, panelWidth, panelHeight, range);
		}
		if (!initial) {
			return false;
		}
		return this.focused;
	}
}
