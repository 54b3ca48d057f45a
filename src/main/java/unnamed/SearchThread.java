/*
 * Background thread that walks the owner form's contact list and appends each contact whose
 * offline flag is set and whose ID, display name, first or last name matches the lowercased query,
 * repainting after every entry. Setting stopped ends the walk between entries and suppresses the
 * fallback row. When no exact match was seen, it appends a fallback: a plain not-found row if the
 * query holds a space, otherwise a selectable action to message the query, marked as a phone
 * number when it starts with a digit.
 */
package unnamed;


final class SearchThread extends Thread {
	
	boolean stopped;
	String query;
	private final SearchForm owner;
	
	public SearchThread(SearchForm owner, String query) {
		this.owner = owner;
		this.stopped = false;
		this.query = "";

		this.query = query.toLowerCase();
    }
	
	public void run() {
		try {
			ListNode node = owner.owner.head;
			
			boolean found = false;
			YahooContactItem buddy;
			
			while (node != null && !stopped) {
				buddy = (YahooContactItem) node.value;
				node = node.next;
				
				if (buddy.offline && (SearchForm.containsIgnoreCase(query, buddy.yahooId) || SearchForm.containsIgnoreCase(query, buddy.displayName) || SearchForm.containsIgnoreCase(query, buddy.firstName) || SearchForm.containsIgnoreCase(query, buddy.lastName))) {
					owner.appendItem(buddy);
					// only an exact match, in any case, counts as found, and it stays found
					if (query.equalsIgnoreCase(buddy.yahooId) || query.equalsIgnoreCase(buddy.displayName) || query.equalsIgnoreCase(buddy.firstName) || query.equalsIgnoreCase(buddy.lastName))
						found = true;
				}
				owner.repaint();
			}
			
			if (!found && !stopped) {
				// An empty query throws here; the outer catch swallows it, so no fallback row is
				// appended.
				boolean isPhoneNumber = Character.isDigit(query.charAt(0));
				String msg;
				
				if (query.indexOf(' ') != -1) {
					msg = Localization.format("find_not_found", new Object[] {query});
					StringBuffer buffer = new StringBuffer(msg);
					
					WrappedTextItem action = new WrappedTextItem(buffer.toString());
					action.selectable = false;
					
					owner.appendItem(action);
					
				} else {
					msg = Localization.format("find_send_msg", new Object[] {query});
					StringBuffer buffer = new StringBuffer(msg);
					
					ContactAction action = new ContactAction(this, buffer.toString(), isPhoneNumber);
					action.selectable = true;
					
					owner.appendItem(action);
				}
			}
		} catch (Exception e) {
	    }
    }

	/**
	 * Returns the form this thread appends its results to.
	 */
	static SearchForm getOwner(SearchThread thread) {
		return thread.owner;
    }
}
