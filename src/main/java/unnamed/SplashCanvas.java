/*
 * Full-screen splash that paints white, centers the image loaded from the given path, and writes a
 * localized line built from the MIDlet-Version property 5 pixels below the image's bottom edge. A
 * missing version property becomes 0.0.0. If the image fails to load, only the text is drawn, just
 * below the screen's middle.
 */
package unnamed;

import app.messenger.Midlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas
{
		private Image splashImage;
		private int imageWidth;
		private int imageHeight;
		private String splashText;
		
		public SplashCanvas(String imagePath)
		{
				imageWidth = 0;
				imageHeight = 0;
				splashText = "";
				
				setFullScreenMode(true);
				
				try 
				{
						splashImage = Image.createImage(imagePath);
						
						imageWidth = splashImage.getWidth();
						imageHeight = splashImage.getHeight();
						
				} 
				catch (IOException e)
				{
						splashImage = null;
				}
				
				splashText = Midlet.iMidlet.getAppProperty("MIDlet-Version");
				
				if (splashText == null)
						splashText = "0.0.0";
				
				splashText = Localization.format("splash_text", new Object[] { splashText });
		}
		
		protected void showNotify() 
		{
				super.showNotify();
				
				// Full-screen mode is set again on every show, not just once in the constructor.
				setFullScreenMode(true);
		}
		
		protected void paint(Graphics g)
		{
				g.setColor(0xFFFFFF);
				
				int screenWidth = getWidth();
				int screenHeight = getHeight();
				
				g.fillRect(0, 0, screenWidth, screenHeight);
				
				if (splashImage != null)
						g.drawImage(splashImage, screenWidth - imageWidth >> 1, screenHeight - imageHeight >> 1, (Graphics.TOP | Graphics.LEFT));
				
				g.setColor(0);
				
				// This is the image's bottom edge: with the same numbers, (320 + 50) >> 1 gives
				// 185, so the text's top is at 190.
				int screenHalfHeight = screenHeight + imageHeight >> 1;	
				g.drawString(splashText, screenWidth >> 1, screenHalfHeight + 5, (Graphics.HCENTER | Graphics.TOP));
		}
}
