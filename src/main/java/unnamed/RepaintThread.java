/*
 * Asks the given canvas to repaint, from its own thread when started.
 */
package unnamed;

final class RepaintThread extends Thread
{
    private final ItemCanvas canvas;

    RepaintThread(ItemCanvas iCanvas)
    {
        this.canvas = iCanvas;
    }

    public final void run()
    {
            this.canvas.repaint();
    }
}
