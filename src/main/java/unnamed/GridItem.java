package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

//This class represents a grid of icons with the selected entry's name shown above.
public final class GridItem extends BaseItem {

	private int scrollRow = 0;
	private int visibleRows = 0;
	private int columns = 0;
	private int selected = 0;
	private int count;
	private int maxIndex;
	/**
	 * The model is a shared static list, and count is read only here, so later changes to the list
	 * do not update it.
	 */
	private LinkedObjectList model = LabeledItem.listB;
	
	//Constructor
	public GridItem(ItemCanvas canvas) {
		this.count = this.model.size;
	}

	//Paints the item
	public final void paint(Graphics g, int width, int height) {

		g.setColor(15790320);
		g.fillRect(0, 0, width, height);
		int column = 0;
		int cell = 0;
		ListNode node = this.model.head;
		// Cells are 35 by 22 pixels. firstColumnX is the centre of the first column: width 176 with
		// 5 columns gives (176 - 175 + 35) / 2 = 18.
		int firstColumnX = width - this.columns * 35 + 35 >> 1;
		int headerHeight = TextLayout.mediumPlain.getHeight() + 4;
		// headerHeight cancels out, leaving (height - visibleRows * 22 + 22) / 2: height 200 with
		// 6 rows gives 45.
		int firstRowY = (headerHeight + (height - headerHeight - this.visibleRows * 22 + 22) >> 1);
		// cell is the index of the cell, row the visible row it is drawn in.
		int row = cell = this.scrollRow * this.columns;
		
		// Skips the cells in rows scrolled above the view. row then counts visible rows from 0.
		for (; (row > 0) && (node != null); node = node.next, row--);
		
		g.setColor(0);
		try {
			while (node != null) {
				LabeledItem entry = (LabeledItem) node.value;
				// The selected cell shows its localized subtitle centred in the header band. Its
				// highlight box is offset by -18 and -11 so that it centres on the icon, which is
				// drawn centred (HCENTER | VCENTER).
				if (this.selected == cell) {
					g.setColor(0);
					TextLayout.smallBold.drawText(g, Localization
							.getText(entry.subtitle), width >> 1, headerHeight >> 1,
							Graphics.HCENTER | Graphics.VCENTER);
					g.setColor(13421772);
					g.fillRect(firstColumnX + column * 35 - 18, firstRowY + row * 22 - 11, 35,
							22);
				}
				
				g.drawImage(entry.icon, firstColumnX + column * 35, firstRowY + row
						* 22, Graphics.HCENTER | Graphics.VCENTER);
				node = node.next;
				
				column++;
				if (column >= this.columns) {
					row++;
					column = 0;
					// Stops after the last visible row, leaving node on the first hidden cell. A
					// non-null node then shows the down arrow.
					if (row >= this.visibleRows)
						break;
				}
				cell++;
			}
		} catch (Exception e) {
		}

		if (this.focused) {
			int arrowX = width - 10;
			if (this.scrollRow > 0) {
				g.setClip(arrowX - 6, 4, 12, 12);
				g.drawImage(ItemCanvas.scrollUpImage, arrowX, 4, Graphics.TOP | Graphics.HCENTER);
			}
			
			if (node != null) {
				g.setClip(arrowX - 6, height - 16, 12, 12);
				g.drawImage(ItemCanvas.scrollDownImage, arrowX,
						height - 16, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	//Get the selected item.
	public final LabeledItem getSelected() {
		try {
			// An index outside the list ends in the catch, which returns null.
			return (LabeledItem) this.model.get(this.selected);
		} catch (Exception e) {
		}
		return null;
	}

	//Move around in the list
	protected final boolean traverse(int dir, int viewportWidth,
			int viewportHeight, int[] visRect) {
		if (this.focused)
			switch (dir) {
			// Up from the top row wraps into the last row, clamped to the last cell. With 12 cells
			// and 5 columns, 0 goes to 10 and 2 goes to 11.
			case Canvas.UP:
				if (this.selected >= this.columns) {
					this.selected -= this.columns;
				} else {
					if (this.maxIndex > this.count) {
						this.maxIndex -= this.columns;
					}
					
					this.selected = (this.maxIndex + this.selected);
					if (this.selected >= this.count - 1)
						this.selected = (this.count - 1);
				}
				
				clampScroll();
				refresh();
				break;
			case Canvas.DOWN:
				// Down moves one row if that cell exists. Otherwise, before maxIndex it jumps to
				// the last cell, and after it wraps to the same column in the top row. With 12
				// cells and 5 columns, 7 goes to 11 and 11 goes to 1.
				int i = this.selected + this.columns;
				if (i <= this.count - 1) {
					this.selected = i;
				} else {
					if (this.selected < this.maxIndex)
						this.selected = (this.count - 1);
					else
						this.selected = (i % this.columns);
					
				}
				
				clampScroll();
				refresh();
			}
		// Always returns true, so traversal never leaves the grid through this method.
		return true;
	}

	//Scrolls so that the selected cell's row is visible.
	private void clampScroll() {
		// i and j bound the visible cells. A selection above puts its row at the top, and one
		// below puts it at the bottom. With 5 columns and 3 rows, cell 17 gives scrollRow 1. With
		// 0 columns, the modulo throws and scrollRow is unchanged.
		int i = this.scrollRow * this.columns;
		int j = (this.scrollRow + this.visibleRows) * this.columns;
		try {
			if (this.selected < i) {
				this.scrollRow = ((this.selected - this.selected % this.columns) / this.columns);
			} else if (this.selected >= j) {
				this.scrollRow = ((this.selected - this.selected % this.columns)
						/ this.columns - this.visibleRows + 1);
			}
			
		} catch (Exception e) {
		}
	}

	//Moves through the list using key presses
	protected final void keyPressed(int keyCode) {
		switch (keyCode) {
		// -3 steps back one cell and -4 forward, each wrapping at the ends of the list.
		case -3:
			if (this.selected > 0)
				this.selected--;
			else
				this.selected = (this.count - 1);
			
			clampScroll();
			refresh();
			break;
		case -4:
			if (this.selected < this.count - 1)
				this.selected += 1;
			else
				this.selected = 0;
			
			clampScroll();
			refresh();
			break;
		default:
			super.keyPressed(keyCode);
		}
	}

	//The item is always selectable.
	public final boolean isSelectable() {
		return true;
	}

	//Dispatches the screen's first command when activated.
	public final void activate() {
		try {
			// Runs the screen's first command. An empty command list throws and is ignored.
			this.screen.dispatchCommand((Command) this.screen.commands.head.value);
		} catch (Exception e) {
		}
	}

	//Preferred width of the item.
	public final int getPrefContentWidth(int height) {
		return super.getPrefContentWidth(height);
	}

	//Preferred height of the item.
	public final int getPrefContentHeight(int width) {
		if (this.screen != null)
			try {
				if (width <= 0)
					width = this.screen.getWidth();
				
				// The grid takes the screen height minus the root item and one medium line plus 2.
				int i = this.screen.getHeight();
				if (this.screen.rootItem != null)
					i -= this.screen.rootItem.getPrefContentHeight(width);
				
				i -= TextLayout.mediumPlain.getHeight() + 2;
				// maxIndex is the first index of the last row. With width 176 there are 5 columns,
				// so 12 cells give 10 and 10 cells give 5. A width under 35 makes the modulo throw
				// and falls back to the default height.
				this.columns = (width / 35);
				this.maxIndex = (this.count - this.count % this.columns);
				if (this.maxIndex == this.count)
					this.maxIndex -= this.columns;
				
				// Two medium lines and 4 pixels are reserved, and the rest holds 22-pixel rows:
				// 200 pixels with a 16-pixel font gives 7.
				this.visibleRows = ((i - (TextLayout.mediumPlain.getHeight() << 1) - 4) / 22);
				return i;
			} catch (Exception e) {
			}
		return super.getPrefContentHeight(width);
	}
}
