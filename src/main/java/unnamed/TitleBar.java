/*
 * Header item made of a gradient band that carries a shared head image. When text is set, a
 * separator line follows, with a coloured strip below it holding the text truncated to the width.
 * Minimum and preferred heights use the same formula, and both widths match the screen or, with
 * none attached, the current displayable.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//This class represents a title bar.
public final class TitleBar extends BaseItem {

	private String text;
	private int align = 0;
	/**
	 * Loaded once from /head.png by the first constructor and shared by every title bar.
	 */
	private static Image headImage = null;
	private byte padTop = 2;
	private byte padBottom = 2;
	private byte padLeft = 2;
	private byte padRight = 2;

	//Constructor
	public TitleBar(String text, int flags) {
		if (headImage == null)
			try {
				headImage = Image.createImage("/head.png");
			} catch (Exception e) {
			}
		this.text = text;
		// The constructor sets align to 1, so paint centres the text.
		align = 1;
	}

	//Sets the text.
	public final void setText(String text) {
		this.text = text;
	}
	//Paints the item.
	public final void paint(Graphics g, int width, int height) {

		int i = height;
		// With text, the gradient ends just under the image: padTop 2 and a 16-pixel image give
		// 21. Without text, it fills the whole height.
		if ((this.text != null) && (this.text.length() > 0))
			i = padTop + this.headImage.getHeight() + 3;

		RecordStoreQueue.fillGradient(g, 0, 0, width, i,
				new int[] { 8061081, 4260176 },
				new short[] { 0, (short) i });
		g.setColor(16777215);
		g.drawImage(this.headImage, padLeft, padTop, Graphics.TOP | Graphics.LEFT);
		if ((this.text != null) && (this.text.length() > 0)) {
			g.drawLine(0, i, width, i);
			i += 1;
			g.setColor(7864726);
			g.fillRect(0, i, width, height - i);
			g.setColor(16777215);
			// Truncated to one line that fits the full width, measured with the small plain font.
			String str = TextLayout.nextLineTruncated(
					new StringBuffer(this.text), width, TextLayout.smallPlain);
			if (this.align == 1) {
				// The text top sits two pixels below the separator, at 2 + 16 + 5 = 23 for a
				// 16-pixel image.
				TextLayout.smallBold.drawText(g, str, width >> 1,
						padTop + this.headImage.getHeight() + 5, Graphics.TOP | Graphics.HCENTER);
				return;
			}
			if (this.align == 2) {
				TextLayout.smallBold.drawText(g, str,
						width - padRight,
						padTop + this.headImage.getHeight() + 5, Graphics.TOP | Graphics.RIGHT);
				return;
			}
			TextLayout.smallBold.drawText(g, str, padLeft, padTop
					+ this.headImage.getHeight() + 5, Graphics.TOP | Graphics.LEFT);
		}
	}

	//Minimum height of the item.
	protected final int getMinContentHeight() {
		// Image plus padding, e.g. 2 + 16 + 2 = 20. With text, a 12-pixel bold font adds 18 for a
		// total of 38; without text, the height is at least 14.
		int i = this.padTop + this.headImage.getHeight() + this.padBottom;
		if ((this.text == null) || (this.text.length() == 0)) {
			int j = TextLayout.smallBold.getHeight() + 2;
			if (i < j)
				i = j;
		}
		else {
			i += TextLayout.smallBold.getHeight() + 6;
		}

		return i;
	}

	//Minimum width of the item.
	protected final int getMinContentWidth() {
		if (this.screen == null)
			return Midlet.iDisplay.getCurrent().getWidth();

		return this.screen.getWidth();
	}

	//Preferred width of the item.
	public final int getPrefContentWidth(int height) {
		if (this.screen == null)
			return Midlet.iDisplay.getCurrent().getWidth();

		return this.screen.getWidth();
	}

	//Preferred height of the item.
	public final int getPrefContentHeight(int width) {
		int i = this.padTop + this.headImage.getHeight() + this.padBottom;
		if ((this.text == null) || (this.text.length() == 0)) {
			int j = TextLayout.smallBold.getHeight() + 2;
			if (i < j)
				i = j;
		}
		else {
			i += TextLayout.smallBold.getHeight() + 6;
		}

		return i;
	}

	public final void activate() {
	}
}
