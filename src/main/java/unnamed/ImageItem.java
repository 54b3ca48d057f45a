/*
 * List row that draws one image, centered, right-aligned or left-aligned by its alignment code, 2
 * pixels in from the edges. It asks for the full width of its canvas, or of the current display
 * when it has none, and for the image height plus the top and bottom margins. A focused row gets a
 * grey background first.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageItem extends BaseItem {

	private Image image;
	private int alignment;
	private int imageHeight;
	private byte topMargin;
	private byte bottomMargin;
	private byte leftMargin;
	private byte rightMargin;
	
	public ImageItem(Image image, int alignment) {
		this.alignment = 0;
		this.topMargin = this.bottomMargin = this.leftMargin = this.rightMargin = 2;
		
		image.getWidth();
		imageHeight = image.getHeight();
		
		this.image = image;
		this.alignment = alignment;
    }
	
	public void setImage(Image image) {
		image.getWidth();
		imageHeight = image.getHeight();
		
		this.image = image;
    }
	
	public void paint(Graphics g, int w, int h) {
		if (focused) {
			g.setColor(0xCCCCCC);
			g.fillRect(0, 0, w, h);
		}
		// 1 centers the image, 2 aligns it right, anything else left
		if (alignment == 1) {
			g.drawImage(image, w >> 1, topMargin, Graphics.TOP | Graphics.HCENTER);
		} else if (alignment == 2) {
			g.drawImage(image, w - rightMargin, topMargin, Graphics.TOP | Graphics.RIGHT);
		} else {
			g.drawImage(image, leftMargin, topMargin, Graphics.TOP | Graphics.LEFT);
		}
    }
	
	protected int getMinContentWidth() {
		return screen != null ? screen.getWidth() : Midlet.iDisplay.getCurrent().getWidth();
    }
	
	protected int getMinContentHeight() {
		// A 32-pixel-high image with both margins at 2 needs 36 pixels.
		return imageHeight + topMargin + bottomMargin;
    }
	
	public int getPrefContentWidth(int height) {
		return screen != null ? screen.getWidth() : Midlet.iDisplay.getCurrent().getWidth();
    }
	
	public int getPrefContentHeight(int width) {
		return imageHeight + topMargin + bottomMargin;
    }
	
	/**
	 * Activating an image row does nothing.
	 */
	public void activate() {
    }
}
