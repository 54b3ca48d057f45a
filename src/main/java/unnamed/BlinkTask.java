/*
 * Timer tick for a multi-tap text item: it flips the item's cursor visibility, advances the shared
 * hint counter, then asks the owning screen to redraw.
 */
package unnamed;

import java.util.TimerTask;

final class BlinkTask extends TimerTask
{
    private final MultiTapTextItem owner;
    
    BlinkTask(final MultiTapTextItem owner)
    {
        this.owner = owner;
    }
    
    public final void run()
    {
        owner.cursorActive = !owner.cursorActive;
        if (MultiTapTextItem.hashPressed)
        {
            MultiTapTextItem.hashPressed = false;
            // Jumping past the threshold stops the count below; otherwise the count climbs one per
            // tick, so threshold 3 runs 0, 1, 2, 3, 4 and then stays there.
            MultiTapTextItem.hintCounter = MultiTapTextItem.hintThreshold + 1;
        }
        if (MultiTapTextItem.hintCounter <= MultiTapTextItem.hintThreshold)
        {
            ++MultiTapTextItem.hintCounter;
        }
        owner.screen.scheduleRedraw();
    }
}
