/*
 * A find-contact screen holding one text field. startSearch cuts the list back to that field and
 * runs a SearchThread on the typed text. dispatchCommand sends the chosen command back to the
 * previous screen, to a fresh search, or to the matching contact on ChatScreen. searchThread is
 * the only handle to the running search; each replacement or exit sets its stopped flag and
 * interrupts it. commandSet is the menu offered when a contact row is focused.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class SearchForm extends ItemCanvas {
	MultiTapTextItem inputField;
	LinkedObjectList owner;
	private LinkedObjectList commandSet;
	private Displayable previousDisplayable;
	YahooConnection controller;
	SearchThread searchThread = null;
	private boolean searching = false;

	public SearchForm(YahooConnection controller, LinkedObjectList owner, Displayable previousDisplayable) {
		super(Localization.getText("find_form"));
		this.controller = controller;
		this.owner = owner;
		this.previousDisplayable = previousDisplayable;
		leftCommand = ChatScreen.cmdBack;
		commands.add(ChatScreen.cmdFindContact);
		commands.add(ChatScreen.cmdExit);

		// Commands offered for a found contact
		commandSet = new LinkedObjectList();
		commandSet.add(ChatScreen.cmdContactDetail);
		commandSet.add(ChatScreen.cmdMoveContact);
		commandSet.add(ChatScreen.cmdAddContact);
		commandSet.add(ChatScreen.cmdDeleteContact);
		commandSet.add(ChatScreen.cmdBack);
		commandSet.add(ChatScreen.cmdFindContact);
		commandSet.add(ChatScreen.cmdExit);


		inputField = new ConfirmItem(this, "", "", 30, (byte) 1);
		inputField.labelAbove = false;
		appendItem(inputField);
	}

	public final void startSearch() {
		String query;
		query = inputField.text.toString();
		// Any running search is flagged stopped and interrupted before a new one begins.
		if (searchThread != null) {
			searchThread.stopped = true;

			try {
				searchThread.interrupt();
			} catch (Exception e) {
			}

			searchThread = null;
		}

		System.gc();
		// A non-empty query starts a search; an empty one after a search has run leaves the form
		// and clears its fields, and before any search it does nothing.
		if (query != null && query.length() > 0) {
			this.searching = true;
			focusIndex = 0;
			// Keep only the input field in the list
			items.head.next = null;
			items.size = 1;
			items.tail = items.head;
			(searchThread = new SearchThread(this, query)).start();
			repaint();
		} else if (searching) {
			Midlet.SetDisplay(previousDisplayable);
			searchThread = null;
			inputField = null;
			items = null;
			controller = null;
			owner = null;
			previousDisplayable = null;
			leftCommand = null;
			System.gc();
		}
	}

	protected final void keyPressed(int keyCode) {
		// For key code -6, a focused row strictly between first and last gets the contact menu.
		// With exactly two items the contact menu shows only if the focused row is a contact;
		// anything else gets the default menu. With two items and focus on row 1, the first test
		// fails and the second applies.
		if (keyCode == -6) {
			if (focusIndex != 0 && focusIndex != items.size - 1) {
				CommandMenuCanvas menu = new CommandMenuCanvas(this, commandSet);

				Midlet.iDisplay.setCurrent(menu);
			} else if (items.size == 2) {
				if (getCurrentItem() instanceof YahooContactItem) {
					CommandMenuCanvas menu = new CommandMenuCanvas(this, commandSet);

					Midlet.iDisplay.setCurrent(menu);
				}
			} else {
				CommandMenuCanvas menu = new CommandMenuCanvas(this);

				Midlet.iDisplay.setCurrent(menu);
			}
		} else {
			super.keyPressed(keyCode);
		}
	}

	public final void dispatchCommand(Command command) {
		if (command == ChatScreen.cmdBack) {
			if (searchThread != null) {
				searchThread.stopped = true;

				try {
					searchThread.interrupt();
				} catch (Exception e) {
				}

				searchThread = null;
			}

			System.gc();
			Midlet.SetDisplay(previousDisplayable);

		} else if (command == ChatScreen.cmdExit) {
			ChatScreen.instance.dispatchCommand(command);

		} else if (command == ChatScreen.cmdFindContact && !(getCurrentItem() instanceof YahooContactItem)) {
			// Search from the default menu searches again for the typed text.
			startSearch();

		} else {
			
			// Follows focusIndex links from the head to the focused row, which is cast to a
			// contact.
			ListNode node = items.head;

			for (int j = 0; j < focusIndex; j++) {
				node = node.next;
			}

			YahooContactItem selected;

			selected = (YahooContactItem) node.value;

			// Focus the same contact on the main screen and let it handle the command
			ChatScreen.instance.focusIndex = 0;
			// focusIndex stops on the first contact with the same yahooId; with no match it ends
			// at items.size.
			while (ChatScreen.instance.focusIndex < ChatScreen.instance.items.size) {
				BaseItem current;
				current = ChatScreen.instance.getCurrentItem();
				if (!(current instanceof YahooContactItem)) {
					ChatScreen.instance.focusIndex++;
					continue;
				}

				YahooContactItem contact;
				contact = (YahooContactItem) current;
				if (!contact.yahooId.equals(selected.yahooId)) {
					ChatScreen.instance.focusIndex++;
					continue;
				}

				break;
			}

			ChatScreen.instance.repaint();
			ChatScreen.instance.dispatchCommand(command);
		}
	}

	/**
	 * Only text is lowered, so needle must already be lower case: "bob" matches "Bobby", "Bob"
	 * does not.
	 */
	public static boolean containsIgnoreCase(String needle, String text) {
		String lower = text.toLowerCase();

		if (lower.indexOf(needle) != -1) {
			return true;
		} else {
			return false;
		}
	}
}
