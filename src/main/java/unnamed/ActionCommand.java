package unnamed;

/**
 * Item that forwards its activation to the associated FileBrowser.
 */
final class ActionCommand extends WrappedTextItem
{
	/**
	 * Associated form.
	 */
	private final FileBrowser target;
	
	/**
	 * Constructor.
	 *
	 * @param target associated form
	 * @param content text of the item
	 */
	ActionCommand(FileBrowser target, String content)
	{
		super(content);

		this.target = target;
	}
	
	/**
	 * @see BaseItem#activate
	 */
	public final void activate()
	{
		// Activation only forwards to the browser's onSelect.
		target.onSelect();
	}
}
