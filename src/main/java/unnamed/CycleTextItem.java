package unnamed;

/**
 * Item whose value cycles through a list of strings on activation.
 */
public final class CycleTextItem extends InfoItem
{
	private String[] values;
	
	private int index = 0;
	
	/**
	 * Out-of-range selections fall back to the first value. The list must hold at least one value.
	 */
	private boolean active = false; 
	
	public final int getIndex()
	{
		return index;
	}
	
	
	
	/**
	 * Constructor.
	 *
	 * @param s the label of the item
	 * @param list values to cycle through
	 * @param selected index of the initial value
	 */
	public CycleTextItem(String s, String[] list, int selected)
	{
		super(s);

		try
		{
			detail = list[selected];
			values = list;
			index = selected;
		}
		catch (Exception e)
		{
			detail = list[0];
			values = list;
			index = 0;
		}
	}
	
	/**
	 * Advance to the next value, wrapping around.
	 */
	public final void activate()
	{
		// Wraps around, e.g. with 3 values index 2 goes to 0.
		index++;
		
		if (index >= values.length)
		{
			index = 0;
		}

		detail = values[index];
		repaint();
	}
}
