package unnamed;

final class RepaintThread extends Thread
{
    private final ItemCanvas canvas;

    RepaintThread(ItemCanvas iCanvas2)
    {
        this.canvas = iCanvas2;
    }

    public final void run()
    {
            this.canvas.repaint();
    }
}
