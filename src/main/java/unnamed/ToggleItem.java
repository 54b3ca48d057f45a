/*
 * A labelled item that flips between two states when activated, showing onText or offText as its
 * detail and repainting after each flip.
 */
package unnamed;

public final class ToggleItem extends InfoItem
{
    private boolean on;
    private String offText;
    private String onText;

    public final boolean getOn()
    {
        return this.on;
    }

    public ToggleItem(final String label, final boolean on, final String offText, final String onText)
    {
        super(label);
        this.on = on;
        detail = on ? onText : offText;
        this.onText = onText;
        this.offText = offText;
    }
    
    public final void activate()
    {
        on = !on;
        detail = on ? onText : offText;
        repaint();
    }
    
}
