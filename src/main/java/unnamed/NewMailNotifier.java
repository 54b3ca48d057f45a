/*
 * Polls every 100 ms until owner.isLoading becomes true, then shows a new-mail message with the
 * count on the owner screen.
 */
package unnamed;

final class NewMailNotifier implements Runnable {

	private final int count;
	private final ChatScreen owner;
	NewMailNotifier(ChatScreen owner, int count)
	{
		this.owner= owner;
		this.count= count;		
	}
	
	public final void run() 
	{         
		while (!owner.isLoading) 
			try { Thread.sleep(100); } 
			catch (Exception ex) {};
		// A count above 1 uses the plural key; 1 or less uses the singular key.
		if (count > 1) {
			owner.showMessage(Localization.format("new_mails_1", new Object[] { count + "" }));
		} else {
			owner.showMessage(Localization.format("new_mail_1", new Object[] { count + "" }));
		}
	}
}
