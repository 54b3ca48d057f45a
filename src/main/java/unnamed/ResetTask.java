/*
 * A timer task that clears the pending multi-tap key to -1, reports the text change and restarts
 * the cursor blink on the target field.
 */
package unnamed;

import java.util.TimerTask;

final class ResetTask extends TimerTask {
    private final MultiTapTextItem target;

    ResetTask(MultiTapTextItem target) { this.target= target; }

    public final void run()
    {
        target.multiTapKey= -1;
        target.onTextChanged();
        target.startCursorBlink();
    }

}
