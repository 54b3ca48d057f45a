package unnamed;

/**
 * ItemCanvas with a title and no further behavior.
 */
public final class TitledScreen extends ItemCanvas
{
	/**
	 * Constructor.
	 *
	 * @param title the title of the screen
	 */
	public TitledScreen(String title)
	{
		// Only passes the title to ItemCanvas.
		super(title);
	}	
}
