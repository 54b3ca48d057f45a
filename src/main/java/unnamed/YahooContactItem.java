/*
 * A contact-list row for one buddy: it holds the buddy's names, presence and avatar, paints them
 * as a two-line entry, and offers chat and delete commands. The constructor loads a cached avatar
 * from a record store named from the id's index and falls back to the shared default avatar.
 * applyPresence copies presence fields from a JSON body, refreshes each group's online count and
 * may hand an avatar update to the connection. addListener links the contact into group items, and
 * score orders contacts by display name or matches them to an id string.
 */
package unnamed;

import app.messenger.Midlet;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class YahooContactItem extends BaseItem implements Scorer,
		ItemCommandListener {
	private static Command chatCommand;
	private static Command deleteCommand;
	public static Image onlineIcon;
	public static Image offlineIcon;
	public static Image busyIcon;
	public static Image idleIcon;
	private static Image newMessageIcon;
	public boolean appearOffline = false;
	public boolean offline = false;
	public boolean confirmed = true;
	public ConversationItem conversation = null;
	public String yahooId;
	public RequestHeaders groups;
	public String protocol;
	public String firstName = "";
	public String lastName = "";
	public String nickname = "";
	public String displayName = "";
	public String mobileNumber = "";
	public int addressBookId = -1;
	public boolean online = false;
	public Image avatar;
	/**
	 * Presence code: -1 from applyPresence marks the contact offline, -999 shows as pending, 99
	 * shows presenceMessage and 999 shows idle.
	 */
	public int presenceState = 0;
	public String presenceMessage = "";
	/**
	 * Together with custom state 99, a value of 1 makes the contact busy; a value of 2 makes an
	 * online contact idle whatever its state.
	 */
	public int dndStatus = 0;
	public String avatarChecksum = "";
	/**
	 * "0" selects the default avatar; applyPresence takes any other value as a request for an
	 * update.
	 */
	public String avatarPreference = "0";

	static {
		try {
			onlineIcon = Image.createImage("/online.png");
			offlineIcon = Image.createImage("/offline.png");
			busyIcon = Image.createImage("/busy.png");
			idleIcon = Image.createImage("/idle.png");
			Image.createImage("/conv.png");
			newMessageIcon = Image.createImage("/conv_new.png");
		} catch (Exception e) {
		}
	}

	public final void activate() {
		// The chat opens only when the row has focus, so a chat command from an unfocused row does
		// nothing.
		if (this.focused)
			ChatScreen.instance.openChat(this, ChatScreen.instance);
	}

	/**
	 * Delete removes the buddy only from the group that is first in groups.
	 */
	public final void commandAction(Command command, Item item) {
		// Failures, including a contact with no groups, are swallowed, so a failed delete gives no
		// feedback.
		if (item == this)
			if (command == chatCommand)
				activate();
			else if (command == deleteCommand)
				try {
					((ChatScreen) this.screen).session.removeBuddyFromGroup(
							this.yahooId, this.protocol,
							((ExpandableItem) this.groups.head.value).summary);
				} catch (Exception ex) {
				}
	}

	public final void paint(Graphics g, int w, int h) {
		if (this.focused) {
			g.setColor(13421772); // paint whole bar light grey
			g.fillRect(0, 0, w, h); // if focused
		}
		g.setColor(0);
		try {
			// With row height h, the avatar is centred in an h-by-h square. For h = 40 it sits at
			// (20, 20) and the text starts at x = 43.
			int x = 0;
			if ((!Midlet.KIsShowImage) || (this.avatar == null)) {
				g
						.drawImage(YahooConnection.defaultAvatar, h >> 1, h >> 1,
								Graphics.HCENTER | Graphics.VCENTER); // paint default icon
			} else {
				g.drawImage(this.avatar, h >> 1, h >> 1, Graphics.HCENTER
						| Graphics.VCENTER); // otherwise use given one
			}
			x += h + 3;
			Image stat = offlineIcon;
			if (this.online) {
				if (isBusy()) {
					stat = busyIcon;
				} else if (isIdle()) {
					stat = idleIcon;
				} else {
					stat = onlineIcon;
				}
			}
			int iMsg = 0;
			FontWrapper bf = TextLayout.mediumPlain;
			// Italic for an unconfirmed buddy overrides bold for appear-offline.
			if (this.appearOffline)
				bf = TextLayout.mediumBold;
			if (!this.confirmed)
				bf = TextLayout.mediumItalic;
			if ((this.conversation != null) && (this.conversation.unread)) {
				Image ni = YahooContactItem.newMessageIcon;
				g.drawImage(newMessageIcon, w - 2, 1, Graphics.RIGHT
						| Graphics.TOP);
				// The new-message icon's width plus 4 is reserved so the name does not run under
				// the icon.
				iMsg += ni.getWidth() + 4;
			}
			StringBuffer sb = new StringBuffer(this.displayName);
			String disp = TextLayout.nextLine(sb, w - iMsg - x - 5, bf);
			bf.drawText(g, disp, x, 1, Graphics.TOP | Graphics.LEFT);
			FontWrapper f = TextLayout.smallItalic;
			if ((this.confirmed) && (this.online))
				f = TextLayout.smallPlain;
			g.drawImage(stat, x, h - 1 - (f.getHeight() >> 1), Graphics.LEFT
					| Graphics.VCENTER);
			x += stat.getWidth() + 5;
			g.setColor(5526612);
			if (!this.confirmed) {
				f.drawText(g, Localization.getText("status_pending"), x, h - 1,
						Graphics.LEFT | Graphics.BOTTOM);
			} else {
				sb = new StringBuffer(getStatusText());
				String _text = sb.toString();
				disp = TextLayout.nextLine(sb, w - x - 5, f);
				// A shown line that differs from the full text means the text was cut, so its last
				// four characters give way to "...".
				if (!_text.equalsIgnoreCase(disp)) {
					disp = disp.substring(0, disp.length() - 4);
					disp = disp + "...";
				}
				// When the status holds a link, only the words around it are shown. For "see LINK
				// now", pre is "see" (the space before the link is dropped) and the words after
				// the link are added to give "see now". The link itself shows only if nothing else
				// is left.
				int p = ChatScreen.findUrlIndex(_text);
				if (p >= 0) {
					String pre = null;
					try {
						// When the link starts the text, p - 1 is -1 and substring throws, so pre
						// falls back to the empty prefix.
						pre = _text.substring(0, p - 1);
					} catch (Exception e) {
						pre = _text.substring(0, p);
					}
					String url = _text.substring(p);
					if (url.indexOf(" ") >= 0) {
						// the words after the link follow the words before it
						pre = (pre + url.substring(url.indexOf(" "))).trim();
						url = url.substring(0, url.indexOf(" "));
					}
					if (pre.trim().length() == 0)
						pre = url;
					_text = pre;
					sb = new StringBuffer(pre);
					disp = TextLayout.nextLine(sb, w - x - 5, f);
					if (!_text.equalsIgnoreCase(disp)) {
						disp = disp.substring(0, disp.length() - 4);
						disp = disp + "...";
					}
					f.drawSmallText(g, disp, x, h - 1, Graphics.LEFT
							| Graphics.BOTTOM);
					return;
				}
				// Status text without a link is drawn through drawRichText.
				f.drawRichText(disp, x, h - 1 - f.getHeight(), g);
			}
		} catch (Exception ex) {
		}
	}

	protected final int getMinContentWidth() {
		return this.screen.getWidth();
	}

	protected final int getMinContentHeight() {
		// Two medium-font lines plus 2 pixels, one line each for the name and the status painted
		// above.
		return (TextLayout.mediumPlain.getHeight() << 1) + 2;
	}

	public final int getPrefContentWidth(int height) {
		return this.screen.getWidth();
	}

	public final int getPrefContentHeight(int width) {
		return (TextLayout.mediumPlain.getHeight() << 1) + 2;
	}

	public final void updateDisplayName() {
		// Priority: nickname, then first and last name joined by a space, then whichever of the
		// two is set, and the id when all are empty.
		this.displayName = this.yahooId;
		if (this.nickname.length() > 0) {
			this.displayName = this.nickname;
		} else if ((this.firstName.length() > 0)
				|| (this.lastName.length() > 0)) {
			if ((this.firstName.length() > 0) && (this.lastName.length() > 0)) {
				this.displayName = (this.firstName + " " + this.lastName);
			} else if (this.firstName.length() > 0)
				this.displayName = this.firstName;
			else
				this.displayName = this.lastName;
		}
	}

	public final String getStatusText() {
		// Offline contacts show pending for state -999 or an unconfirmed add, show the offline
		// text only when offline is set, and show nothing otherwise.
		if (!this.online) {
			if (this.presenceState == -999) {
				return Localization.getText("add_pending");
			}
			if (!this.confirmed)
				return Localization.getText("add_pending");
			else if (!this.offline)
				return "";
			else
				return Localization.getText("offline");
		}
		// Online states 0 and 2 and idle 999 are localized, 1 and 3 to 10 use fixed English
		// labels, 99 shows the custom message, and any other code shows Unknown.
		switch (this.presenceState) {
		case 0:
			return Localization.getText("available");
		case 2:
			return Localization.getText("busy");
		case 1:
			return "Be Right Back";
		case 3:
			return "Not At Home";
		case 4:
			return "Not At My Desk";
		case 5:
			return "Not In The Office";
		case 6:
			return "On The Phone";
		case 7:
			return "On Vacation";
		case 8:
			return "Out To Lunch";
		case 9:
			return "Stepped Out";
		case 10:
			return "Away";
		case 999:
			return Localization.getText("idle");
		case 99: // Custom
			return this.presenceMessage;
		}
		return "Unknown";
	}

	public final boolean isBusy() {
		// Busy means state 2, or custom state 99 flagged with dndStatus 1; both cases need the
		// contact online.
		if ((this.online)
				&& ((this.presenceState == 2) || ((this.presenceState == 99) && (this.dndStatus == 1))))
			return true;
		return false;
	}

	public final boolean isIdle() {
		if ((this.online) && (this.dndStatus == 2))
			return true;
		return false;
	}

	public YahooContactItem(String id, String protocolName) {
		// The two commands are shared by all rows and get their localized labels on the first
		// construction.
		if (chatCommand == null) {
			chatCommand = new Command(Localization.getText("chat"), Command.ITEM, 1);
			deleteCommand = new Command(Localization.getText("delete"), Command.ITEM, 1);
		}
		addCommand(chatCommand);
		addCommand(deleteCommand);
		setDefaultCommand(chatCommand);
		setItemCommandListener(this);

		if (Midlet.KIsShowImage) {
			RecordStoreQueue store = null;
			try {
				// The cached record holds the avatar preference, the checksum and the image bytes,
				// read in that order.
				store = RecordStoreQueue
						.open("img_"
								+ ConversationItem.lookupOrAddIndex(id),
								false);
				ImageDataInputStream in = store
						.nextRecord();
				this.avatarPreference = in.readUTF();
				this.avatarChecksum = in.readUTF();
				byte[] data = in.readByteArray();
				this.avatar = Image.createImage(new ByteArrayInputStream(
						data));
				in.close();
			} catch (Throwable t) {
				this.avatar = null;
			} finally {
				// store is still null when open failed; the exception that causes is caught here.
				try {
					store.close();
				} catch (Exception e) {
				}
			}
		}
		System.gc();
		if (this.avatar == null)
			this.avatar = YahooConnection.defaultAvatar;
		this.yahooId = id;
		this.displayName = this.yahooId;
		// A null or empty protocol defaults to yahoo.
		if ((protocolName == null) || (protocolName.length() <= 0))
			this.protocol = "yahoo";
		else
			this.protocol = protocolName;
	}

	public final void addListener(ExpandableItem group) {
		// The first group creates the list without a check. A later group is skipped when one
		// scoring 0 against it is already present. The head and tail tests, and the walk that
		// stops at the first node not below the group, assume the list is in ascending score
		// order.
		if (this.groups == null) {
			this.groups = new RequestHeaders();
		} else {
			// sorted lookup: check both ends first, then walk the list
			Object found = null;
			if (this.groups.size > 0) {
				int cmp = group.score(this.groups.head.value);
				if (cmp <= 0) {
					if (cmp == 0)
						found = this.groups.head.value;
				} else if ((cmp = group.score(this.groups.tail.value)) >= 0) {
					if (cmp == 0)
						found = this.groups.tail.value;
				} else {
					ListNode node;
					for (node = this.groups.head.next; node != null
							&& (cmp = ((Scorer) node.value).score(group)) < 0; node = node.next) {
					}
					if (node != null && cmp == 0)
						found = node.value;
				}
			}
			if (found != null)
				return;
		}
		// Both sides are linked: the group joins this contact's list, and this contact becomes one
		// of the group's children.
		this.groups.add(group);
		group.addChild(this);
	}

	public final String toString() {
		return "YahooContact:" + this.yahooId;
	}

	public final int score(Object other) {
		int i = -1;
		// Contacts compare by display name ignoring case, a String is taken as an id to match, and
		// any other type scores -1.
		if ((other instanceof YahooContactItem))
			i = this.displayName.toLowerCase().compareTo(
					((YahooContactItem) other).displayName.toLowerCase());
		else if ((other instanceof String))
			i = this.yahooId.toLowerCase().compareTo(
					((String) other).toLowerCase());
		return i;
	}

	public final void applyPresence(YahooConnection connection,
			JSONObject body) {
		// The contact is taken as online unless presenceState is -1. Fields missing from the body
		// keep their previous values, except dndStatus, which resets to 0 first.
		this.online = true;
		try {
			this.presenceState = body.getInt("presenceState");
		} catch (Exception e) {
		}
		if (this.presenceState == -1)
			this.online = false;
		try {
			this.presenceMessage = body.getString("presenceMessage");
		} catch (Exception e) {
		}
		this.dndStatus = 0;
		try {
			this.dndStatus = Integer.parseInt(body
					.getString("customDNDStatus"));
		} catch (Exception e) {
		}
		try {
			body.getString("clientType");
		} catch (Exception e) {
		}
		try {
			body.getInt("clientCapabilities");
		} catch (Exception e) {
		}
		// Each group recounts its online members because this contact's state may have changed.
		if (this.groups != null)
			for (ListNode node = this.groups.head; node != null; node = node.next) {
				((ExpandableItem) node.value).updateOnlineCount();
			}
		if (this.screen != null)
			this.screen.repaint();
		String preference;
		String checksum;
		// A missing or empty avatarPreference leaves the avatar unchanged. Preference "1" takes
		// its checksum from avatarHash and any other non-zero preference from checksum; both are
		// passed to the connection's queueAvatarUpdate.
		if (((preference = body
				.optString("avatarPreference")) != null)
				&& (preference.length() > 0))
			if (preference.compareTo("0") == 0) {
				this.avatarPreference = "0";
				this.avatar = YahooConnection.defaultAvatar;
			} else {
				try {
					checksum = (preference.compareTo("1") == 0) ? body
							.getString("avatarHash")
							: body.getString("checksum");
					connection.queueAvatarUpdate(this,
							preference, checksum);
					ChatScreen.instance.repaint();
				} catch (Exception e) {
				}
			}
	}

	public final boolean equals(Object other) {
		if ((other instanceof YahooContactItem)) {
			YahooContactItem contact = (YahooContactItem) other;
			// Equality uses the exact, case-sensitive id, whereas score matches ids ignoring case.
			if (this.yahooId.compareTo(contact.yahooId) == 0)
				return true;
			return false;
		}
		return false;
	}
}
