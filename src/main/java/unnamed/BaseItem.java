package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ItemCommandListener;

//This class is the skeletal implementation of the custom GUI elements.
public abstract class BaseItem extends CustomItem {

	public ItemCanvas screen;
	public boolean focused;
	public int state;
	public Command defaultCommand;
	ItemCommandListener itemListener = null;

	/**
	 * Item offers no getters for these, so copies are kept for subclasses to read.
	 */
	@Override
	public void setDefaultCommand(Command c){
		this.defaultCommand=c;
		super.setDefaultCommand(c);
	}
	
	@Override
	public void setItemCommandListener(ItemCommandListener l){
		this.itemListener = l;
		super.setItemCommandListener(l);
	}

	//Constructor
	public BaseItem() {
		// Custom items are created without a label.
		super(null);
	}

	//This need to be overriden for the item to be paintable.
	public abstract void paint(Graphics g, int width, int height);

	//Activates the item on select or enter, otherwise default handling.
	protected void keyPressed(int keyCode) {
		// 10 is the line feed character code.
		if ((keyCode == -5) || (keyCode == 10))
			activate();
		else
			super.keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
	}

	protected void keyRepeated(int keyCode) {
		super.keyRepeated(keyCode);
	}
	//Move around the item and mark it as focused.
	protected boolean traverse(int dir, int viewportWidth, int viewportHeight,
			int[] visRect) {
		// Focus is marked after default traversal on every call, including repeated traversals
		// within the item. The super result is returned unchanged.
		boolean r = super.traverse(dir, viewportWidth, viewportHeight,
				visRect);
		this.focused = true;
		refresh();
		return r;
	}

	//Invalidates and repaints the item.
	public final void refresh() {
		// invalidate makes the form query the sizes again, and repaint redraws with the current
		// state.
		invalidate();
		repaint();
	}

	//Clears the focus.
	public void traverseOut() {
		// Focus is cleared before the default handling, and the repaint then shows the unfocused
		// look.
		this.focused = false;
		super.traverseOut();
		refresh();
	}

	//Attaches the item to its screen.
	public final void setScreen(ItemCanvas screen) {
		this.screen = screen;
		refresh();
	}

	//Activate when pointer interacts with the item.
	protected void pointerPressed(int x, int y) {
		// A tap on an unfocused item gets default handling. Only a tap on an already focused item
		// activates it.
		if (this.focused)
			activate();
		else
			super.pointerPressed(x, y);
	}

	//Invoked when the item is activated.
	public abstract void activate();

	//Preferred height of the item.
	public int getPrefContentHeight(int width) {
		return TextLayout.mediumPlain.getHeight() + 4;
	}

	//Preferred width of the item.
	public int getPrefContentWidth(int height) {
		// An item not yet attached uses the width of the current displayable, so one must be
		// showing.
		if (this.screen != null)
			return this.screen.getWidth();

		return Midlet.iDisplay.getCurrent().getWidth();
	}

	//Minimum width of the item.
	protected int getMinContentWidth() {
		if (this.screen != null)
			return this.screen.getWidth();

		return Midlet.iDisplay.getCurrent().getWidth();
	}

	//Minimum height of the item.
	protected int getMinContentHeight() {
		return TextLayout.mediumPlain.getHeight() + 4;
	}

	//Gets the model for the item.
	public LinkedObjectList getModel() {
		return null;
	}

	//Returns whether the item is selectable or not.
	public boolean isSelectable() {
		return false;
	}
}
