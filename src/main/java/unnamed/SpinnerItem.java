/*
 * Draws a busy animation item that keeps itself going from paint. With several frames it shows one
 * centred frame per paint; with a single frame it draws a growing row of copies, up to eleven, in
 * a 12-slot strip. Each paint advances frameIndex and, while the screen is shown, replaces any
 * pending timer with a single 100 ms task. When the screen is hidden it stops the timer and
 * restarts at zero.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpinnerItem extends BaseItem
{
    private Image[] frames;
    private int frameWidth;
    private int frameHeight;
    private int frameIndex = 0;
    private int frameStep = 1;
    private int frameCount;
    private Timer timer;
    private TimerTask timerTask;
    
    public SpinnerItem(final Image[] frames)
    {
        this.frames = frames;
        // The frames array must hold at least one image, and the first frame's size is used for
        // all layout.
        final Image image = frames[0];
        this.frameWidth = image.getWidth();
        this.frameHeight = image.getHeight();
        frameCount = frames.length;
        if (frameCount == 1)
        {
            frameCount = 12;
        }
    }
    
    public final void activate()
    {
    }
    
    public final void paint(final Graphics graphics, final int width, final int height)
    {
        if (frames.length == 1)
        {
            for (int i = 0; i < frameIndex; ++i)
            {
                // Centres a strip of frameCount images and fills it from the left: with width 240
                // and 10-pixel frames the strip starts at (240-120+10)/2 = 65, plus 10 per copy.
                graphics.drawImage(frames[0], (width - frameCount * frameWidth + frameWidth) / 2 + i * frameWidth, (height - frameHeight) / 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        else
        {
            // Anchor 3 is HCENTER|VCENTER at (width/2, height/2).
            graphics.drawImage(frames[frameIndex], width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        frameIndex += frameStep;
        if (frameIndex >= frameCount)
        {
            frameIndex = 0;
        }
        if (screen.isShown())
        {
            // Cancelling first keeps at most one pending task per item, however often paint runs.
            this.cancelTimers();
            this.timer = new Timer();
            this.timerTask = new RepaintTask(this);
            this.timer.schedule(this.timerTask, 100L);
        }
        else
        {
            this.cancelTimers();
            frameIndex = 0;
        }
    }
    
    private void cancelTimers()
    {
        if (timerTask != null)
        {
            try
            {
                timerTask.cancel();
            }
            catch (Exception ex)
            {
            }
        }
        if (timer != null)
        {
            try
            {
                timer.cancel();
            }
            catch (Exception ex)
            {
            }
        }
        timer = null;
        timerTask = null;
    }
    
    /**
     * Four pixels of padding over the frame height; the width always takes the full screen.
     */
    public final int getPrefContentHeight(final int width)
    {
        return frameHeight + 4;
    }
    
    public final int getPrefContentWidth(final int height)
    {
        return screen.getWidth();
    }
    
    protected final int getMinContentWidth()
    {
        return screen.getWidth();
    }
    
    protected final int getMinContentHeight()
    {
        return frameHeight + 4;
    }
}
