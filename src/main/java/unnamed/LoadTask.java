package unnamed;

import app.messenger.Midlet;

/**
 * Removes the selected entry from the ignore list. Used by IgnoreListForm.
 */
final class LoadTask implements Runnable
{
	/**
	 * Parent IgnoreListForm.
	 */
	private final IgnoreListForm task;
	
	/**
	 * Constructor.
	 *
	 * @param task parent IgnoreListForm.
	 */
	LoadTask(IgnoreListForm task) 
	{ 
		this.task = task; 
	}

	public final void run()
	{
		// Acts on whichever item has focus when the thread runs. That item must be a WrappedTextItem.
		WrappedTextItem mi = (WrappedTextItem) task.getCurrentItem();
		
		try
		{
			// If this throws, nothing below runs: the count, list and display stay unchanged.
			ChatScreen.instance.session.setIgnored(mi.text, false);
			task.ignoreCount--;
			if (task.ignoreCount == 0)
			{
				task.showEmptyMessage();
			}
			task.removeItem(task.getFocusIndex());
			task.self.repaint();
			Midlet.SetDisplay(task.self);
		}
		catch (Exception e) { }
	}
}
