/*
 * Drives the main roster screen of a Yahoo messenger client. The constructor signs in through a
 * YahooConnection, clears or restores the record stores, rebuilds the saved conversations and lays
 * out the list. Session callbacks such as receiveMessage, receiveContactRequest, receiveFileInvite
 * and receiveAuthorization change conversationGroup, requestGroup or session.contacts, then
 * repaint and play a sound or vibrate. rebuildList flattens requestGroup and the expanded contact
 * groups into items, and keyPressed picks one of three menus by the focused row. commandAction
 * routes the menu commands to forms or worker threads, while the public static instance, Command
 * objects and transferMap are reachable from other classes.
 */
package unnamed;

import app.messenger.Midlet;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * The main screen of the application, showing the contact groups, the
 * conversations and incoming contact requests in a scrollable list. Users can
 * open chats, manage contacts and groups, and reach the other features from
 * the context menu.
 */
public final class ChatScreen extends ItemCanvas implements ClientCallback, CommandListener {

    // Active Yahoo! connection session
    public YahooConnection session;
    // Header item showing the signed-in user
    MessageItem rosterView;
    // Singleton instance of the chat screen
    public static ChatScreen instance;
    // Currently open chat screen
    UpdateEvent currentChat;

    // Context menu commands
    public static Command cmdCollapseAll;
    /**
     * Takes slot 1 of listMenu or slot 2 of chatMenu when every group is collapsed; cmdCollapseAll
     * takes that slot otherwise.
     */
    public static Command cmdExpandAll;
    /**
     * Opens the add-contact form with an empty, editable ID field and the yahoo network
     * preselected; in a chat it is offered only for a contact that is neither offline nor at
     * presence -999.
     */
    public static Command cmdAddContact;
    /**
     * cmdCollapse and cmdExpand share slot 1 of chatMenu, chosen by whether the focused
     * group is expanded.
     */
    public static Command cmdCollapse;
    public static Command cmdExpand;
    /**
     * Added to a chat's commands only for a non-SMS contact that is neither offline nor at
     * presence -999.
     */
    public static Command cmdSendFile;
    /**
     * In a chat it takes the place of cmdAddContact and cmdSendFile when the contact is offline or
     * at presence -999; commandAction acts only on the focused row of this screen's items.
     */
    public static Command cmdContactDetail;
    public static Command cmdDeleteContact;
    public static Command cmdMoveContact;
    public static Command cmdMyDetail;
    public static Command cmdSettings;
    public static Command cmdSignOut;
    /**
     * Set as this screen's leftCommand in the constructor; commandAction routes it to
     * toggleContactForm.
     */
    public static Command cmdToggleForm;
    /**
     * Offered only on the own-profile form built by showContactDetail.
     */
    public static Command cmdRemovePicture;
    public static Command cmdFindContact;
    /**
     * Opens a form asking for a recipient ID and a message, read by SendMessageListener.
     */
    public static Command cmdSendMessage;
    public static Command cmdHelp;
    public static Command cmdExit;
    public static Command cmdOpenConversation;
    public static Command cmdEndConversation;
    public static Command cmdDeleteAllConversations;
    public static Command cmdAddSmiley;
    public static Command cmdBuzz;
    public static Command cmdRenameGroup;
    public static Command cmdSendSms;
    /**
     * Added to the conversation list screen and to every chat screen that showConversation builds.
     */
    public static Command cmdBack;
    public static Command cmdIgnoreUser;
    /**
     * cmdAppearOffline and cmdAppearOnline are never both listed: one shared menu node holds whichever
     * applies.
     */
    public static Command cmdAppearOffline;
    public static Command cmdAppearOnline;
    public static Command cmdIgnoreList;
    /**
     * okCommand and cancelCommand are the confirm and dismiss pair on the forms and confirmations
     * built in this class.
     */
    public static Command okCommand;
    public static Command cancelCommand;
    /**
     * Ignored when the session has no groups; otherwise ContactsRefresher runs on workerThread.
     */
    public static Command cmdRefresh;
    public static Command cmdWebSearch;
    /**
     * yesCommand and noCommand answer the exit and sign-out prompts.
     */
    public static Command yesCommand;
    public static Command noCommand;
    /**
     * retryCommand and giveUpCommand are offered by handleTimeout while timeoutCount is below 3.
     */
    public static Command retryCommand;
    public static Command giveUpCommand;
    /**
     * Rebuilt in showContactDetail each time a contact's presence message holds a link, replacing
     * the previous object.
     */
    public static Command cmdOpenLink;

    // Flag indicating whether the app should exit when chat screen closes
    public static boolean exitPending;
    // Form the exit or sign-out prompt was shown from
    private ItemCanvas returnForm;
    // Node of the contact menu holding the stealth toggle command
    private ListNode cmdStateCommand;

    // Thread for background operations
    Thread workerThread = null;
    // Set when the ignore list is requested
    boolean ignoreListLoaded;
    boolean isLoading = false;

    // Which view is open: 1 = conversation list, 2 = a chat
    public byte pendingMenuState = 0;
    // Number of conversations flagged as unread
    public static byte unreadCount = 0;

    // Menu for when a contact is focused
    private LinkedObjectList contactMenu;
    // Menu for when a group is focused
    private LinkedObjectList chatMenu;
    // Menu for when nothing is focused
    private LinkedObjectList listMenu;
    // Media player for notification sounds
    private Player player = null;
    // Previous media player instance
    private Player previousPlayer = null;
    // Audio stream for the current notification sound
    private InputStream audioStream = null;
    /**
     * Guards the single retry in playNotification: it is 1 only while the recursive call runs, so
     * a second start failure does not recurse again.
     */
    private int playRetryFlag = 0;

    // Count of connection timeout occurrences
    public static int timeoutCount = 0;
    // Last status message found to contain a link
    public static String lastUrl = "";
    /**
     * Starts at -1, which matches none of the sound types 0 to 3, so the first playNotification
     * call always takes the change branch.
     */
    private byte lastSoundType = -1;
    // Thread loading the own avatar on the detail screen
    Thread statusThread = null;
    // Pending file transfers by transfer key
    public static Hashtable transferMap = new Hashtable();

    /**
     * Plays a notification sound.
     *
     * @param soundType the type of sound to play (0=message, 1=buzz/nudge,
     * 2=login, 3=logout)
     */
    public final void playNotification(byte soundType) {
        // A sound type different from the last call means the loaded player holds another clip, so
        // the stream and player are closed and cleared to force a fresh load below; the same type
        // reuses the prepared player.
        if (soundType != lastSoundType) {
            if (this.audioStream != null) {
                try {
                    this.audioStream.close();
                } catch (Exception e) {
                }
            }
            if (this.player != null) {
                try {
                    this.player.close();
                } catch (Exception e) {
                }
            }
            this.player = null;
            this.audioStream = null;
        }
        // Recorded before loading, so the next call can tell whether this clip can be reused.
        this.lastSoundType = soundType;
        try {
            // A live player that is already playing makes the call return without restarting the
            // clip; a live player that is stopped skips loading and goes straight to volume and
            // start.
            if (this.player != null && this.player.getState() != Player.CLOSED) {
                if (this.player.getState() == Player.STARTED) {
                    return;
                }
            } else {
                // Closes any leftover stream before a new one is opened; on the first call the
                // stream is null and the exception is swallowed.
                try {
                    this.audioStream.close();
                } catch (Exception ex) {
                    // Stream may already be closed
                }
                try {
                    this.player = null;
                    String resourcePath = "";
                    String mimeType = "audio/amr";
                    // Maps 0 to the message clip, 1 to buzz, 2 to login and 3 to logout, all
                    // played as AMR audio from the application's resources.
                    switch (soundType) {
                        case 0:
                            resourcePath = "/message.amr";
                            break;
                        case 1:
                            resourcePath = "/buzz.amr";
                            break;
                        case 2:
                            resourcePath = "/login.amr";
                            break;
                        case 3:
                            resourcePath = "/logout.amr";
                            break;
                    }
                    this.audioStream = this.getClass().getResourceAsStream(resourcePath);
                    this.player = Manager.createPlayer(this.audioStream, mimeType);
                    // realize and prefetch prepare the player before start, and the prepared
                    // player is kept for later calls with the same sound type.
                    this.player.realize();
                    this.player.prefetch();
                } catch (Exception e) {
                }
            }
            ((VolumeControl) this.player.getControl("VolumeControl")).setLevel(Midlet.KVolume * 10);
            ((VolumeControl) this.player.getControl("VolumeControl")).setMute(false);
        } catch (Exception e) {
        }
        // Playback runs only if a player exists; a failed start is retried once, after the players
        // are closed and cleared.
        if (this.player != null) {
            try {
                this.player.start();
            } catch (Exception e) {
                // For the retry, playRetryFlag is raised, the garbage collector is asked to run
                // and the method calls itself; with player null and the type unchanged, the nested
                // call reloads the clip.
                if (this.playRetryFlag == 0) {
                    try {
                        this.player.close();
                    } catch (Exception ex) {
                    }
                    this.player = null;
                    try {
                        previousPlayer.close();
                    } catch (Exception ex) {
                    }
                    previousPlayer = null;
                    this.playRetryFlag = 1;
                    System.gc();
                    // In this nested call a second start failure finds playRetryFlag at 1 and
                    // gives up, so the recursion is at most one level deep.
                    this.playNotification(soundType);
                    // Reset afterwards so the next notification can retry once again.
                    this.playRetryFlag = 0;
                }
            }
        }
    }

    /**
     * Updates the unread count by counting the conversations flagged as
     * unread.
     */
    public final void updateUnreadCount() {
        // Counts from zero on every call instead of adjusting the old value, so the total stays
        // right after conversations are removed and re-added; with no conversation group it stays
        // 0.
        unreadCount = 0;
        if (this.conversationGroup != null && this.conversationGroup.children != null) {
            ListNode node = this.conversationGroup.children.head;
            while (node != null) {
                ConversationItem conv = (ConversationItem) node.value;
                node = node.next;
                if (conv.unread) {
                    unreadCount++;
                }
            }
        }
        // Repaints whichever canvas is displayed, which may be a screen other than this one.
        repaintCurrent();
    }
    // Group item containing the conversations
    ExpandableItem conversationGroup;
    // Group item containing contact requests
    ExpandableItem requestGroup;

    /**
     * Creates the chat screen and signs in.
     *
     * @param loginInfo login data passed to the session
     * @param hidden sign-in flag passed to the session; when set, the saved
     * status is not restored
     */
    public ChatScreen(WrappedTextItem loginInfo, boolean hidden) {
        // Set first because static helpers such as getListSize read the request group through
        // ChatScreen.instance.
        ChatScreen.instance = this;
        this.scrollIndicators = true;
        // rebuildList never appends conversationGroup to items; it holds the ConversationItem list
        // that toggleContactForm copies onto the conversation list screen.
        this.conversationGroup = new ExpandableItem();
        this.conversationGroup.label = "Conversation";
        this.conversationGroup.children = new RequestHeaders();
        this.conversationGroup.hideCount = true;
        this.requestGroup = new ExpandableItem();
        this.requestGroup.label = Localization.getText("request_group");
        this.requestGroup.children = new RequestHeaders();
        this.requestGroup.hideCount = true;
        this.requestGroup.activate();
        this.requestGroup.setScreen(this);
        // rosterView below reads session.ownBuddy and the store checks compare session.loginId, so
        // the session is created and signed in first.
        this.session = new YahooConnection(this);
        this.session.signIn(loginInfo, hidden);
        this.rosterView = new MessageItem();
        this.rosterView.setScreen(this);
        // rosterView becomes the root item here; toggleContactForm later gives the same item to
        // the conversation list screen.
        super.setRootItem(this.rosterView, true);
        this.rosterView.setData(true, this.session.ownBuddy);
        this.addCommand(ChatScreen.cmdFindContact);
        this.addCommand(ChatScreen.cmdCollapseAll);
        this.contactMenu = new LinkedObjectList();
        this.chatMenu = new LinkedObjectList();
        this.listMenu = new LinkedObjectList();
        new LinkedObjectList();
        // contactMenu, chatMenu and listMenu are shown by keyPressed for a focused contact, a
        // focused group and no focus. keyPressed and showConversation rewrite slots by index or by
        // a saved node, so the order of these add calls matters.
        this.contactMenu.add(ChatScreen.cmdFindContact);
        this.contactMenu.add(ChatScreen.cmdCollapseAll);
        this.contactMenu.add(ChatScreen.cmdAddContact);
        this.contactMenu.add(ChatScreen.cmdSendMessage);
        this.contactMenu.add(ChatScreen.cmdContactDetail);
        this.contactMenu.add(ChatScreen.cmdDeleteContact);
        this.contactMenu.add(ChatScreen.cmdMoveContact);
        this.contactMenu.add(ChatScreen.cmdAppearOffline);
        // Captures the node just added, so keyPressed and showConversation can swap its command
        // between cmdAppearOffline and cmdAppearOnline in place. Any add placed before this line would
        // capture the wrong node.
        this.cmdStateCommand = this.contactMenu.tail;
        this.contactMenu.add(ChatScreen.cmdMyDetail);
        this.contactMenu.add(ChatScreen.cmdRefresh);
        this.contactMenu.add(ChatScreen.cmdIgnoreList);
        this.contactMenu.add(ChatScreen.cmdSettings);
        this.contactMenu.add(ChatScreen.cmdWebSearch);
        this.contactMenu.add(ChatScreen.cmdHelp);
        this.contactMenu.add(ChatScreen.cmdSignOut);
        this.contactMenu.add(ChatScreen.cmdExit);
        // Slot 1 (cmdCollapse) and slot 2 (cmdCollapseAll) are only initial entries; keyPressed
        // replaces both each time this menu opens.
        this.chatMenu.add(ChatScreen.cmdFindContact);
        this.chatMenu.add(ChatScreen.cmdCollapse);
        this.chatMenu.add(ChatScreen.cmdCollapseAll);
        this.chatMenu.add(ChatScreen.cmdAddContact);
        this.chatMenu.add(ChatScreen.cmdSendMessage);
        this.chatMenu.add(ChatScreen.cmdRenameGroup);
        this.chatMenu.add(ChatScreen.cmdMyDetail);
        this.chatMenu.add(ChatScreen.cmdRefresh);
        this.chatMenu.add(ChatScreen.cmdIgnoreList);
        this.chatMenu.add(ChatScreen.cmdSettings);
        this.chatMenu.add(ChatScreen.cmdWebSearch);
        this.chatMenu.add(ChatScreen.cmdHelp);
        this.chatMenu.add(ChatScreen.cmdSignOut);
        this.chatMenu.add(ChatScreen.cmdExit);
        // Slot 1 (cmdCollapseAll) is replaced by keyPressed with cmdCollapseAll or cmdExpandAll
        // whenever there are groups.
        this.listMenu.add(ChatScreen.cmdFindContact);
        this.listMenu.add(ChatScreen.cmdCollapseAll);
        this.listMenu.add(ChatScreen.cmdAddContact);
        this.listMenu.add(ChatScreen.cmdSendMessage);
        this.listMenu.add(ChatScreen.cmdMyDetail);
        this.listMenu.add(ChatScreen.cmdRefresh);
        this.listMenu.add(ChatScreen.cmdIgnoreList);
        this.listMenu.add(ChatScreen.cmdSettings);
        this.listMenu.add(ChatScreen.cmdWebSearch);
        this.listMenu.add(ChatScreen.cmdHelp);
        this.listMenu.add(ChatScreen.cmdSignOut);
        this.listMenu.add(ChatScreen.cmdExit);
        // commandAction routes this command to toggleContactForm, so it opens the conversation
        // list.
        this.leftCommand = ChatScreen.cmdToggleForm;
        this.setCommandListener(this);
        String lastUserId = null;
        // _last holds the ID of the last signed-in user as one UTF string; if the store is missing
        // or unreadable, lastUserId stays null and the user is treated as new.
        if (RecordStoreQueue.exists("_last")) {
            ChunkedInputStream chunkedInputStream = null;
            try {
                chunkedInputStream = RecordStoreQueue.readFirst("_last");
                final ImageDataInputStream dis = new ImageDataInputStream(chunkedInputStream);
                lastUserId = dis.readUTF();
            } catch (Exception ex) {
            } finally {
                try {
                    // chunkedInputStream is null when readFirst threw; the resulting exception is
                    // swallowed.
                    chunkedInputStream.close();
                } catch (Exception ex) {
                }
            }
        }
        boolean isSameUser = false;
        // IDs are compared exactly, case included, with compareTo.
        if (lastUserId != null && lastUserId.compareTo(this.session.loginId) == 0) {
            isSameUser = true;
        }
        if (!isSameUser) {
            // Another user signed in: drop the previous user's stores
            if (RecordStoreQueue.exists("list")) {
                RecordStoreQueue.deleteStore("list");
            }
            // _last is rewritten with the new ID so the next sign-in by the same user keeps the
            // stores.
            RecordStoreQueue.deleteStore("_last");
            RecordDataOutputStream dos = null;
            try {
                dos = RecordStoreQueue.createWriter("_last");
                dos.writeUTF(this.session.loginId);
            } catch (Exception ex) {
            } finally {
                try {
                    dos.close();
                } catch (Exception ex) {
                }
            }
            // Every other store whose name contains none of _data, _last or _tos_ is deleted,
            // which removes the previous user's conv_ stores along with _status and _group.
            final String[] storeNames = RecordStore.listRecordStores();
            for (int n = storeNames.length, i = 0; i < n; ++i) {
                if (storeNames[i].indexOf("_data") == -1) {
                    if (storeNames[i].indexOf("_last") == -1) {
                        if (storeNames[i].indexOf("_tos_") == -1) {
                            try {
                                RecordStore.deleteRecordStore(storeNames[i]);
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }
        } else if (!hidden) {
            // For the same user signing in without the hidden flag, the saved presence state and
            // status message are reapplied from _status only when YahooAuth.freshLogin is set.
            if (YahooAuth.freshLogin) {
                if (RecordStoreQueue.exists("_status")) {
                    ChunkedInputStream chunkedInputStream = null;
                    try {
                        chunkedInputStream = RecordStoreQueue.readFirst("_status");
                        final ImageDataInputStream dis = new ImageDataInputStream(chunkedInputStream);
                        final int presenceState = dis.readInt();
                        final String statusMessage = dis.readUTF();
                        this.session.setPresence(presenceState, statusMessage);
                    } catch (Exception ex) {
                    } finally {
                        try {
                            chunkedInputStream.close();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }
        // Listing again after the deletions means only stores that survived, those of the current
        // user, are loaded.
        final String[] remainingStores = RecordStore.listRecordStores();
        RecordStoreQueue recordStoreQueue = null;
        for (int storeCount = remainingStores.length, j = 0; j < storeCount; ++j) {
            // Conversation stores are named conv_ plus an ID and end in .0; e.g. conv_abc.0 is
            // trimmed to conv_abc, and the part after conv_, here abc, is passed to findKeyByIndex
            // to get the contact's login ID.
            if (remainingStores[j].indexOf("conv_") == 0) {
                if (remainingStores[j].indexOf(".0") == remainingStores[j].length() - 2) {
                    remainingStores[j] = remainingStores[j].substring(0, remainingStores[j].length() - 2);
                    final String convId = remainingStores[j].substring(5);
                    final String loginId = ConversationItem.findKeyByIndex(convId);
                    YahooContactItem contact = this.session.findBuddy(loginId);
                    // A conversation partner missing from the roster is added to session.contacts,
                    // on the sms network when its ID starts with a digit and on yahoo otherwise.
                    if (contact == null) {
                        final char c = loginId.charAt(0);
                        if (c >= '0' && c <= '9') {
                            contact = new YahooContactItem(loginId, "sms");
                        } else {
                            contact = new YahooContactItem(loginId, "yahoo");
                        }
                        this.session.contacts.add(contact);
                    }
                    final ConversationItem convItem = new ConversationItem(contact);
                    contact.conversation = convItem;
                    convItem.setScreen(this);
                    try {
                        // Only the last record is kept, since the preview shows the newest
                        // message; the loop also stops at the first null record.
                        recordStoreQueue = RecordStoreQueue.open(remainingStores[j], false);
                        ImageDataInputStream lastStream = null;
                        while (recordStoreQueue.hasNext()) {
                            final ImageDataInputStream nextStream = recordStoreQueue.nextRecord();
                            if (nextStream == null) {
                                break;
                            }
                            lastStream = nextStream;
                        }
                        if (lastStream != null) {
                            final ImageDataInputStream msgStream = lastStream;
                            // Each record starts with an event type byte and the text. Types 0 and
                            // 1 are incoming and own messages and carry a timestamp in seconds;
                            // other types set no preview.
                            final byte eventType = msgStream.readByte();
                            final String messageText = msgStream.readUTF();
                            if (eventType == 0 || eventType == 1) {
                                long timestamp = 0L;
                                try {
                                    // Multiplying by the long 1000L makes the product a long, so
                                    // it cannot overflow int, e.g. 120 becomes 120000 ms; a record
                                    // without a timestamp falls back to the current time.
                                    timestamp = msgStream.readInt() * 1000L;
                                } catch (Exception ex) {
                                    timestamp = System.currentTimeMillis();
                                }
                                // A text of <ding> in any case is a buzz and previews as the
                                // localized buzz label; own messages (type 1) get the localized me
                                // label and a colon in front.
                                final boolean isBuzz = messageText.toLowerCase().compareTo("<ding>") == 0;
                                if (isBuzz) {
                                    convItem.lastMessage = Localization.getText("buzz");
                                } else if (eventType == 0) {
                                    convItem.lastMessage = messageText;
                                } else {
                                    convItem.lastMessage = String.valueOf(String.valueOf(new StringBuffer().append(Localization.getText("me")).append(":").append(messageText)));
                                }
                                convItem.lastMessageTime = timestamp;
                            }
                            try {
                                msgStream.close();
                            } catch (Exception ex) {
                            }
                        }
                    } catch (Throwable t) {
                    } finally {
                        if (recordStoreQueue != null) {
                            try {
                                recordStoreQueue.close();
                            } catch (Exception ex) {
                            }
                        }
                    }
                    this.conversationGroup.addChild(convItem);
                }
            }
        }
        // The list is laid out before the collapsed groups saved in _group are restored.
        this.rebuildList();
        if (this.session != null) {
            if (this.session.groups != null) {
                if (RecordStoreQueue.exists("_group")) {
                    // _group holds the labels written by saveGroups, which are the groups that
                    // were collapsed; activate is called on each one found, and the loop ends when
                    // readUTF throws at the end of the stream.
                    ChunkedInputStream groupStream = RecordStoreQueue.readFirst("_group");
                    try {
                        final ImageDataInputStream groupDis = new ImageDataInputStream(groupStream);
                        // Reads saved group names until the stream ends
                        while (true) {
                            final String groupName = groupDis.readUTF();
                            final ExpandableItem group = (ExpandableItem) this.session.groups.find(groupName);
                            if (group != null) {
                                group.activate();
                            }
                        }
                    } catch (Exception ex) {
                    } finally {
                        try {
                            groupStream.close();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }
        // Focuses the first row when the list has any rows.
        if (this.items != null && this.items.size > 0) {
            this.setFocusIndex(0);
        }
        // saveLogin runs and the login sound (type 2) plays only after the roster is set up.
        Midlet.iMidlet.iFormLogin.saveLogin();
        this.playNotification((byte) 2);
        // Settings are written to _setting in a fixed order, three booleans followed by the
        // volume, language and keyboard ints, so any reader must use the same order. The store is
        // deleted first so each sign-in leaves one fresh record set.
        RecordStoreQueue.deleteStore("_setting");
        RecordDataOutputStream settingsDos = null;
        try {
            settingsDos = RecordStoreQueue.createWriter("_setting");
            settingsDos.writeBoolean(Midlet.KIsShowOffline);
            settingsDos.writeBoolean(Midlet.KIsShowImage);
            settingsDos.writeBoolean(Midlet.KIsVibrate);
            settingsDos.writeInt(Midlet.KVolume);
            settingsDos.writeInt(Midlet.KLanguage);
            settingsDos.writeInt(Midlet.KKeyboard);
        } catch (Exception ex) {
        } finally {
            try {
                settingsDos.close();
            } catch (Exception ex) {
            }
        }
        // _locale stores the entry of Midlet.id at index KLanguage.
        RecordStoreQueue.deleteStore("_locale");
        RecordDataOutputStream localeDos = null;
        try {
            localeDos = RecordStoreQueue.createWriter("_locale");
            localeDos.writeUTF(Midlet.id[Midlet.KLanguage]);
        } catch (Exception ex) {
        } finally {
            try {
                localeDos.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Handles key press events. A printable character opens the search form
     * with that character typed; the left soft key (-6) shows the context menu
     * for the current state.
     *
     * @param keyCode the key code of the pressed key
     */
    protected final void keyPressed(final int keyCode) {
        // Key codes of 32 and above are characters: with groups present, a SearchForm opens with
        // the key already passed to its input; without groups the key is ignored.
        if (keyCode >= 32) {
            if (this.session.groups.size != 0) {
                if (this.session.groups != null) {
                    final SearchForm searchForm = new SearchForm(this.session, this.session.contacts, this);
                    searchForm.inputField.keyPressed(keyCode);
                    Midlet.iDisplay.setCurrent(searchForm);
                    return;
                }
            }
            return;
        }
        // Codes other than -6, such as negative navigation codes, fall through to ItemCanvas
        // handling.
        if (keyCode == -6) {
            int returnIndex = 0;
            BaseItem returnItem = null;
            LinkedObjectList list = null;
            // With no focus, listMenu is used; its slot 1 shows cmdExpandAll only if every group
            // is collapsed, e.g. group A collapsed and group B expanded gives cmdCollapseAll.
            if (this.focusIndex == -1) {
                if (this.session.groups.size > 0) {
                    boolean allCollapsed = true;
                    for (ListNode node = this.session.groups.head; node != null; node = node.next) {
                        final ExpandableItem group = (ExpandableItem) node.value;
                        if (group.expanded) {
                            allCollapsed = false;
                        }
                    }
                    // The slot is removed and inserted again on each open because the same list
                    // object is reused between openings.
                    this.listMenu.removeAt(1);
                    if (allCollapsed) {
                        this.listMenu.insert(1, ChatScreen.cmdExpandAll);
                    } else {
                        this.listMenu.insert(1, ChatScreen.cmdCollapseAll);
                    }
                }
                list = this.listMenu;
            } else {
                final BaseItem currentItem = this.getCurrentItem();
                if (currentItem instanceof YahooContactItem) {
                    list = this.contactMenu;
                    // The shared node in contactMenu is switched so the menu offers the state that
                    // applies to the focused contact.
                    if (((YahooContactItem) currentItem).appearOffline) {
                        this.cmdStateCommand.value = ChatScreen.cmdAppearOnline;
                    } else {
                        this.cmdStateCommand.value = ChatScreen.cmdAppearOffline;
                    }
                } else if (currentItem instanceof ExpandableItem) {
                    final ExpandableItem focusedGroup = (ExpandableItem) currentItem;
                    // chatMenu slot 1 follows the focused group and slot 2 follows all groups;
                    // slot 1 is replaced first, so index 2 still points at the collapse-all slot.
                    this.chatMenu.removeAt(1);
                    if (focusedGroup.expanded) {
                        this.chatMenu.insert(1, ChatScreen.cmdCollapse);
                    } else {
                        this.chatMenu.insert(1, ChatScreen.cmdExpand);
                    }
                    boolean allCollapsed = true;
                    for (ListNode node = this.session.groups.head; node != null; node = node.next) {
                        final ExpandableItem group = (ExpandableItem) node.value;
                        if (group.expanded) {
                            allCollapsed = false;
                        }
                    }
                    this.chatMenu.removeAt(2);
                    if (allCollapsed) {
                        this.chatMenu.insert(2, ChatScreen.cmdExpandAll);
                    } else {
                        this.chatMenu.insert(2, ChatScreen.cmdCollapseAll);
                    }
                    list = this.chatMenu;
                } else {
                    // Any other row, such as a request or conversation, supplies its own command
                    // list through getModel; the menu also gets that row and the list's size.
                    returnItem = currentItem;
                    list = returnItem.getModel();
                    returnIndex = list.size;
                }
            }
            final CommandMenuCanvas menuCanvas = new CommandMenuCanvas(this, list, this);
            menuCanvas.returnIndex = returnIndex;
            menuCanvas.returnItem = returnItem;
            Midlet.iDisplay.setCurrent(menuCanvas);
        } else {
            super.keyPressed(keyCode);
        }
    }

    /**
     * Rebuilds the visible item list based on expanded/collapsed group state.
     * Recalculates item positions for rendering and scrolling. Preserves focus
     * on the previously selected item.
     */
    public final void rebuildList() {
        try {
            // The previous focus is taken before items is replaced, so focus can return to the
            // same item even when expanding or collapsing moves its index.
            final int prevFocusIdx = this.getFocusIndex();
            final BaseItem prevFocusItem = this.getCurrentItem();
            this.items = new LinkedObjectList();
            this.conversationGroup.setScreen(this);
            // Row positions are stored relative to the conversation group's position. For example,
            // an appendItem result of 5 with conversationGroup.state 2 gives 5 - 3 = 2.
            final int lastDisplayedIdx = this.conversationGroup.state;
            // The request group takes a row only while it holds requests, and its requests are
            // listed only while it is expanded.
            if (this.requestGroup.children.size > 0) {
                final ExpandableItem requestGroup = this.requestGroup;
                requestGroup.setScreen(this);
                requestGroup.state = this.appendItem(requestGroup) - (lastDisplayedIdx + 1);
                if (requestGroup.children != null) {
                    if (requestGroup.expanded) {
                        for (ListNode node = requestGroup.children.head; node != null; node = node.next) {
                            final RequestItem item = (RequestItem) node.value;
                            item.setScreen(this);
                            try {
                                item.state = this.appendItem(item) - (lastDisplayedIdx + 1);
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }
            // Each group row is appended, then its contacts when the group is expanded; with
            // KIsShowOffline off, an offline contact gets no row and its state is set to -1.
            for (ListNode node2 = this.session.groups.head; node2 != null; node2 = node2.next) {
                final ExpandableItem group = (ExpandableItem) node2.value;
                group.setScreen(this);
                group.state = this.appendItem(group) - (lastDisplayedIdx + 1);
                if (group.children != null) {
                    if (group.expanded) {
                        for (ListNode node = group.children.head; node != null; node = node.next) {
                            YahooContactItem childItem = (YahooContactItem) node.value;
                            childItem.setScreen(this);
                            if (!Midlet.KIsShowOffline && !childItem.online) {
                                childItem.state = -1;
                            } else {
                                try {
                                    childItem.state = this.appendItem(childItem) - (lastDisplayedIdx + 1);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                }
            }
            // -1 means no row was focused, so focus stays cleared instead of moving to the first
            // row.
            if (prevFocusIdx == -1) {
                this.setFocusIndex(-1);
            } else {
                this.focusItem(prevFocusItem);
            }
        } catch (Exception ex) {
        }
    }
    // Conversation list screen, created on first use
    public ItemCanvas contactForm;

    /**
     * Shows the conversation list screen, creating it on first use and
     * refilling it afterwards.
     */
    public final void toggleContactForm() {
        // On reuse, the focused conversation is remembered, the rows are rebuilt from
        // conversationGroup so new and reordered conversations show, and focus returns to that
        // item, or to the old index when nothing was focused.
        if (this.contactForm != null) {
            final ItemCanvas contactForm = this.contactForm;
            int focusIdx = contactForm.getFocusIndex();
            BaseItem focusItem = null;
            if (focusIdx != -1) {
                focusItem = contactForm.getCurrentItem();
            }
            contactForm.clearItems();
            for (ListNode node = ((this.conversationGroup != null && this.conversationGroup.children != null) ? this.conversationGroup.children.head : null); node != null; node = node.next) {
                contactForm.appendItem((BaseItem) node.value);
            }
            if (focusItem != null) {
                contactForm.focusItem(focusItem);
            } else {
                contactForm.setFocusIndex(focusIdx);
            }
            contactForm.scheduleRedraw();
            Midlet.iDisplay.setCurrent(contactForm);
        } else {
            // Set only when the screen is first built; while it is 1, receiveMessage and
            // receiveFileInvite call this method again to refill the list.
            this.pendingMenuState = 1;
            final ItemCanvas newContactForm = new ConversationListScreen(this);
            this.contactForm = newContactForm;
            for (ListNode node = ((this.conversationGroup != null && this.conversationGroup.children != null) ? this.conversationGroup.children.head : null); node != null; node = node.next) {
                newContactForm.appendItem((BaseItem) node.value);
            }
            // The same rosterView item is given to the new screen, and its screen reference is
            // switched to that screen.
            newContactForm.setRootItem(this.rootItem, true);
            this.rootItem.setScreen(newContactForm);
            newContactForm.addCommand(ChatScreen.cmdBack);
            newContactForm.addCommand(ChatScreen.cmdFindContact);
            newContactForm.addCommand(ChatScreen.cmdSettings);
            newContactForm.addCommand(ChatScreen.cmdWebSearch);
            newContactForm.addCommand(ChatScreen.cmdHelp);
            newContactForm.addCommand(ChatScreen.cmdSignOut);
            // BackCommandListener receives this screen twice and the new screen, and handles the
            // commands added above, including cmdBack.
            newContactForm.setCommandListener(new BackCommandListener(this, this, newContactForm));
            if (newContactForm.items != null) {
                if (newContactForm.items.size > 0) {
                    newContactForm.setFocusIndex(0);
                }
            }
            newContactForm.scheduleRedraw();
            Midlet.iDisplay.setCurrent(newContactForm);
        }
    }

    /**
     * Main command dispatcher for all chat screen menu actions.
     *
     * @param cmd the command that was triggered
     * @param disp the displayable from which the command was triggered
     */
    public final void commandAction(final Command cmd, final Displayable disp) {
        // Commands are matched by identity against the static Command objects; most branches
        // return after showing a form or starting work.
        if (cmd == ChatScreen.cmdRenameGroup) {
            final BaseItem item = this.getCurrentItem();
            if (item instanceof ExpandableItem) {
                final ExpandableItem group = (ExpandableItem) item;
                // The rename form holds one field pre-filled with the group's label, up to 128
                // characters; RenameGroupListener gets the field, the group, the form and disp.
                final ItemCanvas activeForm = new ItemCanvas(Localization.getText("rename_group"));
                final MultiTapTextItem groupName = new MultiTapTextItem(Localization.getText("new_name"), group.label, 128, (byte) 1);
                activeForm.addCommand(ChatScreen.okCommand);
                activeForm.addCommand(ChatScreen.cancelCommand);
                activeForm.appendItem(groupName);
                activeForm.setCommandListener(new RenameGroupListener(this, groupName, group, activeForm, disp));
                Midlet.SetDisplay(activeForm);
            }
            return;
        }
        if (cmd == ChatScreen.cmdToggleForm) {
            this.toggleContactForm();
            return;
        }
        if (cmd == ChatScreen.cmdHelp) {
            final HelpScreen iHelpScreen = new HelpScreen(disp);
            Midlet.SetDisplay(iHelpScreen);
            return;
        }
        if (cmd == ChatScreen.cmdExit) {
            // exitPending true makes finishLogout and handleTimeout end the application instead of
            // going back to the main screen; returnForm keeps disp so handleTimeout can build its
            // prompt on the same form.
            ChatScreen.exitPending = true;
            this.returnForm = (ItemCanvas) disp;
            final ItemCanvas activeForm = (ItemCanvas) disp;
            final MessageView mv = activeForm.createMessage(Localization.getText("ask_exit"));
            mv.addCommand(ChatScreen.yesCommand);
            mv.addCommand(ChatScreen.noCommand);
            Midlet.SetDisplay(mv);
            mv.setCommandListener(new ExitCommandListener(this, disp));
            return;
        }
        // A null command signs the session off directly; errors from logOff are ignored.
        if (cmd == null) {
            try {
                this.session.logOff();
            } catch (Exception ex) {
            }
            return;
        }
        if (cmd == ChatScreen.cmdFindContact) {
            final SearchForm searchForm = new SearchForm(this.session, this.session.contacts, this);
            Midlet.iDisplay.setCurrent(searchForm);
            return;
        }
        // With no groups nothing happens; otherwise focus and scroll go back to the top and
        // activate is called only on groups that are expanded.
        if (cmd == ChatScreen.cmdCollapseAll) {
            if (this.session.groups.size == 0) {
                return;
            }
            this.focusIndex = 0;
            this.scrollOffset = 0;
            for (ListNode node = this.session.groups.head; node != null; node = node.next) {
                final ExpandableItem group = (ExpandableItem) node.value;
                if (group.expanded) {
                    group.activate();
                }
            }
            this.repaint();
            return;
        }
        // There is no empty-group check here; focus and scroll reset and activate is called only
        // on groups that are not expanded.
        if (cmd == ChatScreen.cmdExpandAll) {
            this.focusIndex = 0;
            this.scrollOffset = 0;
            for (ListNode node = this.session.groups.head; node != null; node = node.next) {
                final ExpandableItem group = (ExpandableItem) node.value;
                if (!group.expanded) {
                    group.activate();
                }
            }
            this.repaint();
            return;
        }
        // Both commands call activate on the focused group; keyPressed already chose which one to
        // offer from the group's expanded state.
        if (cmd == ChatScreen.cmdCollapse || cmd == ChatScreen.cmdExpand) {
            final ExpandableItem focusedGroup = (ExpandableItem) this.getCurrentItem();
            focusedGroup.activate();
            this.repaint();
            return;
        }
        if (cmd == ChatScreen.cmdContactDetail) {
            // Reads the focused row directly from items by focusIndex; nothing happens unless it
            // is a contact.
            final Object contactItem = this.items.get(this.focusIndex);
            if (contactItem instanceof YahooContactItem) {
                this.showContactDetail((YahooContactItem) contactItem, disp);
            }
            return;
        }
        if (cmd == ChatScreen.cmdDeleteContact) {
            final BaseItem item = this.getCurrentItem();
            // The confirmation is built on disp, so it appears only when disp is an ItemCanvas and
            // a contact is focused; CancelLoadListener receives that contact to act on the answer.
            if (disp instanceof ItemCanvas) {
                if (item instanceof YahooContactItem) {
                    YahooContactItem contact = (YahooContactItem) item;
                    ItemCanvas contactForm = (ItemCanvas) disp;
                    MessageView mv = contactForm.createMessage(Localization.format("delete_contact_confirm", new Object[]{contact.displayName}));
                    mv.addCommand(ChatScreen.okCommand);
                    mv.addCommand(ChatScreen.cancelCommand);
                    mv.setCommandListener(new CancelLoadListener(this, disp, contactForm, contact));
                    Midlet.SetDisplay(mv);
                    return;
                }
                return;
            }
            return;
        }
        if (cmd == ChatScreen.cmdMoveContact) {
            // With one group or none there is no other group to move to, so only a message is
            // shown.
            if (this.session.groups.size <= 1) {
                ItemCanvas moveForm = (ItemCanvas) disp;
                moveForm.showMessage(Localization.getText("one_group"));
                return;
            }
            final Object item = this.items.get(this.focusIndex);
            if (item instanceof YahooContactItem) {
                YahooContactItem movedContact = (YahooContactItem) item;
                ItemCanvas moveForm = new ItemCanvas(Localization.getText("move_contact"));
                // Lists every group except the contact's first group, each as a WrappedTextItem
                // with the group label; RetryCommandListener gets the form and the contact.
                for (ListNode node = this.session.groups.head; node != null; node = node.next) {
                    final ExpandableItem groupChoice = (ExpandableItem) node.value;
                    if (groupChoice != movedContact.groups.head.value) {
                        WrappedTextItem groupItem = new WrappedTextItem(groupChoice.label, true);
                        moveForm.appendItem(groupItem);
                    }
                }
                moveForm.addCommand(ChatScreen.okCommand);
                moveForm.addCommand(ChatScreen.cancelCommand);
                moveForm.setCommandListener(new RetryCommandListener(this, this, moveForm, movedContact));
                Midlet.iDisplay.setCurrent(moveForm);
                return;
            }
            return;
        }
        if (cmd == ChatScreen.cmdMyDetail) {
            this.showContactDetail(this.session.ownBuddy, disp);
            return;
        }
        // ignoreListLoaded is set before the worker starts; the progress view's cancel command
        // goes to CancelAndResetListener.
        if (cmd == ChatScreen.cmdIgnoreList) {
            final ItemCanvas ignoreForm = this;
            this.ignoreListLoaded = true;
            final MessageView progressView = ignoreForm.showProgress(Localization.getText("get_ignore_list"));
            progressView.addCommand(ChatScreen.cancelCommand);
            progressView.setCommandListener(new CancelAndResetListener(this, ignoreForm));
            final ScreenOpener loader = new ScreenOpener(this);
            this.workerThread = new Thread(loader);
            this.workerThread.start();
            return;
        }
        // Refreshing needs at least one group; ContactsRefresher runs on workerThread with the
        // form the command came from.
        if (cmd == ChatScreen.cmdRefresh) {
            if (this.session.groups.size == 0) {
                return;
            }
            final ItemCanvas refreshForm = (ItemCanvas) disp;
            final ContactsRefresher cr = new ContactsRefresher(this, refreshForm);
            this.workerThread = new Thread(cr);
            this.workerThread.start();
            return;
        }
        if (cmd == ChatScreen.cmdSettings) {
            Midlet.ShowSetting(disp);
            return;
        }
        if (cmd == ChatScreen.cmdWebSearch) {
            final SearchScreen searchScr = new SearchScreen(this);
            Midlet.SetDisplay(searchScr);
            return;
        }
        if (cmd == ChatScreen.cmdAddContact) {
            this.showAddContact(null, this, "yahoo");
            return;
        }
        // Stealth changes apply only when the command comes from this screen with a contact
        // focused; from any other displayable item stays null and nothing happens. ConnectTask
        // receives the chosen command, so one task serves both directions.
        if (cmd == ChatScreen.cmdAppearOffline || cmd == ChatScreen.cmdAppearOnline) {
            BaseItem item = null;
            if (disp == this) {
                item = (BaseItem) this.items.get(this.focusIndex);
            }
            if (item instanceof YahooContactItem) {
                final ItemCanvas stealthForm = (ItemCanvas) disp;
                final MessageView progressView = this.showProgress(Localization.getText("please_wait"));
                final YahooContactItem contact = (YahooContactItem) item;
                progressView.addCommand(ChatScreen.cancelCommand);
                progressView.setCommandListener(new WorkerCancelListener(this, stealthForm));
                final ConnectTask mt = new ConnectTask(this, contact, cmd, disp, stealthForm);
                this.workerThread = new Thread(mt);
                this.workerThread.start();
            }
            return;
        }
        // The ID field takes up to 50 characters and the message up to 128; SendMessageListener
        // reads both.
        if (cmd == ChatScreen.cmdSendMessage) {
            final TitledScreen sendForm = new TitledScreen(Localization.getText("send_msg_to"));
            MultiTapTextItem userId = new MultiTapTextItem(Localization.getText("id"), "", 50, (byte) 1);
            MultiTapTextItem messageText = new MultiTapTextItem(Localization.getText("message"), "", 128, (byte) 6);
            sendForm.appendItem(userId);
            sendForm.appendItem(messageText);
            sendForm.addCommand(ChatScreen.okCommand);
            sendForm.addCommand(ChatScreen.cancelCommand);
            sendForm.setCommandListener(new SendMessageListener(this, userId, disp, messageText, sendForm));
            Midlet.SetDisplay(sendForm);
            return;
        }
        // Works like cmdExit but clears exitPending, so a later finishLogout or a third timeout
        // returns to the main screen instead of ending the application.
        if (cmd == ChatScreen.cmdSignOut) {
            ChatScreen.exitPending = false;
            this.returnForm = (ItemCanvas) disp;
            final ItemCanvas activeForm = (ItemCanvas) disp;
            final MessageView mv = activeForm.createMessage(Localization.getText("ask_signout"));
            mv.addCommand(ChatScreen.yesCommand);
            mv.addCommand(ChatScreen.noCommand);
            Midlet.SetDisplay(mv);
            mv.setCommandListener(new SignOutConfirmListener(this, disp));
        }
    }

    /**
     * Runs a {@link SendTask} for the given contact on a new thread.
     *
     * @param nickName the session
     * @param buddy the recipient contact
     * @param callback the conversation
     * @param messageText the input item
     * @param state the text passed to the task
     */
    public static final void startSession(final YahooConnection nickName, final YahooContactItem buddy, final ConversationItem callback, final TextItem messageText, final String state) {
        // The arguments reach SendTask in the order contact, session, text, input item,
        // conversation; the thread is started and not kept.
        final SendTask st = new SendTask(buddy, nickName, state, messageText, callback);
        new Thread(st).start();
    }

    /**
     * Returns the number of rows taken by the top entry and the request
     * group.
     *
     * @return 1, plus the request group row when it has requests, plus its
     * requests when it is expanded
     */
    public static int getListSize() {
        // Counts the top row, the request group row when requests exist, and each request when
        // expanded; e.g. 3 expanded requests give 2 + 3 = 5, collapsed they give 2, and none or no
        // instance gives 1.
        int size = 1;
        if (instance != null && ((ChatScreen.instance.requestGroup != null) && (ChatScreen.instance.requestGroup.children != null)) && ChatScreen.instance.requestGroup.children.size > 0) {
            ++size;
            if (ChatScreen.instance.requestGroup.expanded) {
                size = 2 + ChatScreen.instance.requestGroup.children.size;
            }
        }
        return size;
    }

    /**
     * Adds an incoming contact request to the request group, unless one from
     * the same ID is already there.
     *
     * @param sender the requesting contact ID
     * @param network the requester's network
     * @param message the request message
     * @param firstName the requester's first name
     * @param lastName the requester's last name
     */
    public final void receiveContactRequest(final String sender, final String network, final String message, final String firstName, final String lastName) {
        this.session.findBuddy(sender);
        // A new contact item is built for the request even when the sender is in the roster, and
        // updateDisplayName is called after the names are set.
        YahooContactItem buddy = new YahooContactItem(sender, network);
        buddy.firstName = firstName;
        buddy.lastName = lastName;
        buddy.updateDisplayName();
        boolean isFound = false;
        // Duplicates are found by a case-insensitive ID match, and the loop scans every request
        // without breaking early.
        for (ListNode current = this.requestGroup.children.head; current != null; ) {
            final RequestItem item = (RequestItem) current.value;
            final YahooContactItem itemBuddy = item.request;
            if (itemBuddy.yahooId.equalsIgnoreCase(sender)) {
                isFound = true;
            }
            current = current.next;
        }
        if (!isFound) {
            final RequestItem request = new RequestItem((byte) 0, buddy, message);
            request.setScreen(this);
            // For the first request the group is reset to state 0, expanded, and inserted at index
            // 0 of items so it shows at the top.
            if (this.requestGroup.children.size == 0) {
                this.requestGroup.state = 0;
                this.requestGroup.expanded = true;
                this.requestGroup.hideCount = true;
                this.insertItem(0, this.requestGroup);
            }
            // When the group is expanded, addChild sits between two activate calls; a collapsed
            // group only takes the child.
            final boolean wasExpanded = this.requestGroup.expanded;
            if (wasExpanded) {
                this.requestGroup.activate();
            }
            this.requestGroup.addChild(request);
            if (wasExpanded) {
                this.requestGroup.activate();
            }
            // A new request repaints, vibrates if enabled and plays the message sound; a duplicate
            // does none of this.
            this.repaint();
            vibrate();
            playNotification((byte) 0);
        }
    }

    /**
     * Handles connection timeout: offers retry/give up while fewer than three
     * timeouts have occurred, otherwise leaves to the main screen or exits.
     */
    public final void handleTimeout() {
        final ItemCanvas activeForm;
        // returnForm was set by the cmdExit or cmdSignOut branch, and the timeout message is built
        // on it.
        activeForm = this.returnForm;
        // timeoutCount is read but not changed here; e.g. with a count of 2 the retry prompt
        // appears, while with 3 the screen is left or the application ends, depending on
        // exitPending.
        if (ChatScreen.timeoutCount < 3) {
            final MessageView mv = activeForm.createMessage(Localization.getText("timeout"));
            mv.addCommand(ChatScreen.retryCommand);
            mv.addCommand(ChatScreen.giveUpCommand);
            Midlet.SetDisplay(mv);
            mv.setCommandListener(new SignOutListener(this));
        } else if (!ChatScreen.exitPending) {
            Midlet.BackToMain();
        } else {
            Midlet.ExitApp();
        }
    }

    /**
     * Removes a contact from the roster and shows an error message.
     *
     * @param yahooId the contact ID to remove
     */
    public final void removeContact(final String yahooId) {
        int idx = 0;
        // Only the stored ID is lowercased before comparing, so the argument matches only if it is
        // already lower case; idx tracks the position for removeAt.
        for (ListNode node = this.session.contacts.head; node != null; ) {
            final YahooContactItem buddy = (YahooContactItem) node.value;
            final String lastId = buddy.yahooId;
            if (lastId.toLowerCase().compareTo(yahooId) == 0) {
                // The contact's first group is read before its group link is removed, because
                // removeChild needs that group afterwards.
                final ExpandableItem g = (ExpandableItem) buddy.groups.head.value;
                this.session.contacts.removeAt(idx);
                buddy.offline = false;
                // -999 is the presence value that showConversation treats like offline, offering
                // cmdContactDetail instead of cmdAddContact and cmdSendFile.
                buddy.presenceState = -999;
                buddy.online = false;
                buddy.groups.removeAt(0);
                g.removeChild(buddy);
                break;
            }
            ++idx;
            node = node.next;
        }
        // Runs whether or not a contact matched: this screen is shown with the localized error
        // text.
        Midlet.SetDisplay(this);
        this.showMessage(Localization.getText("yahoo_error_-1001"));
    }

    /**
     * Performs cleanup and returns to login screen, or ends the application
     * when exiting.
     */
    public final void finishLogout() {
        // Unless the remember box is checked, the saved ID and password fields are emptied.
        if (!Midlet.iMidlet.iFormLogin.rememberCheckBox.checked) {
            Midlet.iMidlet.iFormLogin.passwordField.setText("");
            Midlet.iMidlet.iFormLogin.yahooIdField.setText("");
        }
        // Clearing running and cancelling the timeout timer stop the session work before the
        // screen is left.
        YahooConnection.running = false;
        this.session.timeoutTask.cancelTimer();
        // With exitPending set by cmdExit the MIDlet is destroyed; otherwise instance is cleared,
        // so the next sign-in builds a new ChatScreen.
        if (ChatScreen.exitPending) {
            Midlet.iMidlet.notifyDestroyed();
        } else {
            ChatScreen.instance = null;
            Midlet.BackToMain();
        }
    }

    /**
     * Adds an incoming message to the sender's conversation and moves that
     * conversation to the end of the list.
     *
     * @param sender the sender ID
     * @param network the sender's network, used when the sender is unknown
     * @param message the message text
     * @param timeStamp the message time in seconds
     */
    public final void receiveMessage(final String sender, final String network, final String message, final int timeStamp) {
        YahooContactItem buddy = this.session.findBuddy(sender);
        int remoteIndex = -1;
        ConversationItem activeConv = null;
        if (buddy != null) {
            // isIncoming is true when the sender also has a pending contact request.
            boolean isIncoming = false;
            for (ListNode node = this.requestGroup.children.head; node != null; node = node.next) {
                final RequestItem item = (RequestItem) node.value;
                if (item.request.yahooId.equals(sender)) {
                    isIncoming = true;
                }
            }
            int convIndex = 0;
            // A sender ID that parses as a number, e.g. 5551234, counts as SMS; any parse failure
            // means a normal ID.
            boolean isSMS = true;
            try {
                Double.parseDouble(sender);
            } catch (Exception ex) {
                isSMS = false;
            }
            for (ListNode current = this.conversationGroup.children.head; current != null; ) {
                final ConversationItem convItem = (ConversationItem) current.value;
                if (convItem.contact == buddy) {
                    // A known sender with a pending request, not offline and not SMS, gets
                    // presence -999 so the chat offers details instead of add and send-file.
                    if (!convItem.contact.offline && !isSMS && isIncoming) {
                        convItem.contact.presenceState = -999;
                    }
                    // remoteIndex keeps the conversation's position so it can be removed and added
                    // again at the end.
                    remoteIndex = convIndex;
                    activeConv = convItem;
                    break;
                }
                ++convIndex;
                current = current.next;
            }
        } else {
            // An unknown sender is added to session.contacts on the given network, and its
            // conversation is created below.
            buddy = new YahooContactItem(sender, network);
            this.session.contacts.add(buddy);
            boolean isSMS = true;
            try {
                Double.parseDouble(sender);
            } catch (Exception ex) {
                isSMS = false;
            }
            boolean isIncoming = false;
            for (ListNode node = this.requestGroup.children.head; node != null; node = node.next) {
                final RequestItem item = (RequestItem) node.value;
                if (item.request.yahooId.equals(sender)) {
                    isIncoming = true;
                }
            }
            if (!buddy.offline && !isSMS && isIncoming) {
                buddy.presenceState = -999;
                buddy.online = false;
            }
        }
        // A new conversation uses the conversation group's screen.
        if (activeConv == null) {
            activeConv = new ConversationItem(buddy);
            activeConv.setScreen(this.conversationGroup.screen);
        }
        // Removing by index and then calling addChild below moves an existing conversation to the
        // end; e.g. index 0 of three conversations ends up at index 2.
        if (activeConv != null && remoteIndex != -1) {
            this.conversationGroup.children.removeAt(remoteIndex);
        }
        if (activeConv != null) {
            // Event type 0 is the incoming type that the constructor previews without a prefix;
            // currentChat is passed whichever chat it holds.
            activeConv.addMessage(this.currentChat, (byte) 0, message, timeStamp);
        }
        this.conversationGroup.addChild(activeConv);
        this.updateUnreadCount();
        // A buzz (<ding> in any case) vibrates and plays sound 1; other messages play sound 0
        // without vibrating.
        final boolean isBuzz = message.toLowerCase().compareTo("<ding>") == 0;
        if (isBuzz) {
            vibrate();
            this.playNotification((byte) 1);
        } else {
            this.playNotification((byte) 0);
        }
        // While the conversation list is open, it is refilled and shown again.
        if (this.pendingMenuState == 1) {
            this.toggleContactForm();
        }
        repaintCurrent();
    }

    /**
     * Triggers repaint on the current displayable if it is a Canvas.
     */
    public static final void repaintCurrent() {
        // Only Canvas displayables are repainted; any other displayable is skipped and errors are
        // ignored.
        try {
            final Displayable disp = Midlet.iDisplay.getCurrent();
            if (disp instanceof Canvas) {
                Canvas c = (Canvas) disp;
                c.repaint();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Activates device vibration for notification.
     */
    private static void vibrate() {
        // Vibrates for 200 ms only when KIsVibrate is set; errors are ignored.
        if (Midlet.KIsVibrate) {
            try {
                Midlet.iDisplay.vibrate(200);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Shows the contact detail/profile screen for a Yahoo contact.
     *
     * @param buddy the contact to display
     * @param backDisp screen to return to
     */
    public final void showContactDetail(final YahooContactItem buddy, final Displayable backDisp) {
        final ItemCanvas mainForm;
        // Own profile gets an editable form with an avatar picker, status choice and status
        // message; any other contact gets name and mobile fields with a read-only status.
        if (buddy == this.session.ownBuddy) {
            // Choice index 0 is available, 1 busy and 2 invisible.
            final ChoiceItem sMode = new ChoiceItem(Localization.getText("status"), new String[]{Localization.getText("available"), Localization.getText("busy"), Localization.getText("invisible")});
            final MultiTapTextItem mStatus = new MultiTapTextItem(Localization.getText("message"), "", 48, (byte) 1);
            mainForm = new ItemCanvas(Localization.getText("my_detail"));
            final ImageSelectAction imgSel = new ImageSelectAction(this, buddy.avatar, 1, mainForm, buddy);
            // SendRunnable is started on statusThread with the picker, the own contact and the
            // form, before the form is shown.
            final SendRunnable st = new SendRunnable(this, imgSel, buddy, mainForm);
            (this.statusThread = new Thread(st)).start();
            mainForm.appendItem(imgSel);
            mainForm.appendItem(sMode);
            mainForm.appendItem(mStatus);
            mainForm.appendItem(new MultiTapTextItem(Localization.getText("id"), buddy.yahooId, buddy.yahooId.length() + 2, (byte) 5));
            // Online presence 2, or 99 with dndStatus 1, selects busy; other online states keep
            // the default selection, and an offline own contact selects invisible.
            if (buddy.online) {
                switch (buddy.presenceState) {
                    case 99: {
                        if (buddy.dndStatus == 1) {
                            sMode.selectedIndex = 1;
                        }
                        break;
                    }
                    case 2: {
                        sMode.selectedIndex = 1;
                        break;
                    }
                }
            } else {
                sMode.selectedIndex = 2;
            }
            if (buddy.presenceMessage != null) {
                mStatus.setText(buddy.presenceMessage);
            }
            // ConnectListener receives the status choice, message field, picker and the screen to
            // go back to.
            mainForm.addCommand(ChatScreen.okCommand);
            mainForm.addCommand(ChatScreen.cancelCommand);
            mainForm.addCommand(ChatScreen.cmdRemovePicture);
            mainForm.setCommandListener(new ConnectListener(this, mainForm, sMode, mStatus, backDisp, imgSel));
            Midlet.iDisplay.setCurrent(mainForm);
        } else {
            final MultiTapTextItem fName = new MultiTapTextItem(Localization.getText("firstname"), buddy.firstName, 50, (byte) 1);
            final MultiTapTextItem lName = new MultiTapTextItem(Localization.getText("lastname"), buddy.lastName, 50, (byte) 1);
            final MultiTapTextItem mNick = new MultiTapTextItem(Localization.getText("nickname"), buddy.nickname, 50, (byte) 1);
            final MultiTapTextItem mMobile = new MultiTapTextItem(Localization.getText("mobile"), buddy.mobileNumber, 50, (byte) 1);
            final MultiTapTextItem sStatus = new MultiTapTextItem(Localization.getText("status"), "", 50, (byte) 5);
            mainForm = new ItemCanvas(Localization.format("contact_detail_label", new Object[]{buddy.yahooId}));
            // Presence 2 shows busy; 99 shows busy with dndStatus 1 and available otherwise; any
            // other online state shows available; an offline contact shows offline.
            if (buddy.online) {
                switch (buddy.presenceState) {
                    case 99:
                    case 2: {
                        if (buddy.presenceState != 2) {
                            if (buddy.dndStatus != 1) {
                                sStatus.setText(Localization.getText("available"));
                                break;
                            }
                        }
                        sStatus.setText(Localization.getText("busy"));
                        break;
                    }
                    default: {
                        sStatus.setText(Localization.getText("available"));
                        break;
                    }
                }
            } else {
                sStatus.setText(Localization.getText("offline"));
            }
            // The presence message is shown read-only, and only when present.
            String tmp;
            if (buddy.presenceMessage != null) {
                tmp = buddy.presenceMessage;
            } else {
                tmp = "";
            }
            // The field's size is the message length plus 5, e.g. a 20-character message gives 25.
            final MultiTapTextItem mCustom = new MultiTapTextItem(Localization.getText("message"), tmp, tmp.length() + 5, (byte) 5);
            final ImageItem imgItem = new ImageItem(buddy.avatar, 1);
            mainForm.appendItem(imgItem);
            final SendThread sp = new SendThread(this, imgItem, buddy, mainForm);
            sp.start();
            mainForm.appendItem(fName);
            mainForm.appendItem(lName);
            mainForm.appendItem(mNick);
            mainForm.appendItem(mMobile);
            mainForm.appendItem(sStatus);
            if (tmp.length() > 0) {
                mainForm.appendItem(mCustom);
            }
            mainForm.appendItem(new MultiTapTextItem(Localization.getText("id"), buddy.yahooId, buddy.yahooId.length() + 2, (byte) 5));
            mainForm.addCommand(ChatScreen.okCommand);
            mainForm.addCommand(ChatScreen.cancelCommand);
            try {
                String key = tmp;
                final int n = findUrlIndex(key);
                if (n >= 0) {
                    // lastUrl receives the presence message from the link onward.
                    ChatScreen.cmdOpenLink = new Command(Localization.getText("open_link"), Command.SCREEN, 1);
                    mainForm.addCommand(ChatScreen.cmdOpenLink);
                    ChatScreen.lastUrl = tmp.substring(n);
                }
            } catch (Exception ex) {
            }
            mainForm.setCommandListener(new BusyCommandListener(this, sp, backDisp, mainForm, buddy, mNick, fName, lName, mMobile));
            Midlet.iDisplay.setCurrent(mainForm);
        }
    }

    /**
     * Searches for a URL in the given text.
     *
     * @param str2 the text to search
     * @return start index of URL or -1 if not found
     */
    public static int findUrlIndex(final String str) {
        final String lower = str.toLowerCase();
        if (lower.indexOf("www.") >= 0) {
            if (lower.substring(lower.indexOf("www.") + 4).indexOf(".") > 0) {
                return lower.indexOf("www.");
            }
        } else if (lower.indexOf("http://") >= 0) {
            if (lower.substring(lower.indexOf("http://") + 7).indexOf(".") > 0) {
                return lower.indexOf("http://");
            }
        }
        return -1;
    }

    /**
     * Opens a chat conversation with the specified contact, creating the
     * conversation if there is none.
     *
     * @param buddy the contact
     * @param callback the screen to return to
     * @return the conversation shown
     */
    public final ConversationItem openChat(final YahooContactItem buddy, final Displayable callback) {
        // pendingMenuState 2 records that a chat is open, so receiveMessage and receiveFileInvite
        // stop refilling the conversation list.
        this.pendingMenuState = 2;
        boolean isIncoming = false;
        ConversationItem buddyConv = null;
        // Requests are compared with equals on the contact item here, not by ID.
        for (ListNode node = this.requestGroup.children.head; node != null; node = node.next) {
            final RequestItem request = (RequestItem) node.value;
            if (request.request.equals(buddy)) {
                isIncoming = true;
            }
        }
        for (ListNode convNode = this.conversationGroup.children.head; convNode != null; ) {
            final ConversationItem convData = (ConversationItem) convNode.value;
            if (convData.contact == buddy) {
                boolean isSMS = true;
                try {
                    // Here the SMS test uses the display name, where receiveMessage uses the ID.
                    Double.parseDouble(convData.contact.displayName);
                } catch (Exception ex) {
                    isSMS = false;
                }
                if (!convData.contact.offline && !isSMS && isIncoming) {
                    convData.contact.presenceState = -999;
                }
                buddyConv = convData;
                break;
            }
            convNode = convNode.next;
        }
        // A missing conversation is created, set on this screen and appended, so the chat always
        // has a conversation item.
        if (buddyConv == null) {
            buddyConv = new ConversationItem(buddy);
            buddyConv.setScreen(this);
            this.conversationGroup.addChild(buddyConv);
        }
        this.showConversation(buddyConv, callback);
        return buddyConv;
    }

    /**
     * Shows the chat screen for a conversation.
     *
     * @param conv the conversation to display
     * @param callback the previous screen
     */
    public final void showConversation(final ConversationItem conv, final Displayable callback) {
        final YahooContactItem buddy = conv.contact;
        // The contact is linked to the conversation, and a new UpdateEvent becomes currentChat,
        // replacing any earlier chat; receiveMessage later passes it to addMessage.
        buddy.conversation = conv;
        this.currentChat = new UpdateEvent();
        boolean isSMS = true;
        try {
            Double.parseDouble(buddy.displayName);
        } catch (Exception ex) {
            isSMS = false;
        }
        // SMS conversations get no reply, history, info, ignore, send or stealth commands.
        if (!isSMS) {
            this.currentChat.addCommand(ChatScreen.cmdAddSmiley);
            this.currentChat.addCommand(ChatScreen.cmdBuzz);
            this.currentChat.addCommand(ChatScreen.cmdSendSms);
            this.currentChat.addCommand(ChatScreen.cmdIgnoreUser);
            // A contact that is offline or at presence -999 gets cmdContactDetail; otherwise it
            // gets cmdAddContact and cmdSendFile.
            if (buddy.offline || buddy.presenceState == -999) {
                this.currentChat.addCommand(ChatScreen.cmdContactDetail);
            } else {
                this.currentChat.addCommand(ChatScreen.cmdAddContact);
                this.currentChat.addCommand(ChatScreen.cmdSendFile);
            }
            // For an offline contact not on msn, the shared cmdStateCommand node is set to the
            // stealth command that applies and that command is added, which also changes the same
            // slot of contactMenu.
            if (!buddy.protocol.equals("msn")) {
                if (buddy.offline) {
                    if (buddy.appearOffline) {
                        this.cmdStateCommand.value = ChatScreen.cmdAppearOnline;
                    } else {
                        this.cmdStateCommand.value = ChatScreen.cmdAppearOffline;
                    }
                    this.currentChat.addCommand((Command) this.cmdStateCommand.value);
                }
            }
        }
        this.currentChat.addCommand(ChatScreen.cmdEndConversation);
        this.currentChat.addCommand(ChatScreen.cmdSettings);
        this.currentChat.addCommand(ChatScreen.cmdWebSearch);
        this.currentChat.addCommand(ChatScreen.cmdHelp);
        this.currentChat.addCommand(ChatScreen.cmdSignOut);
        this.currentChat.addCommand(ChatScreen.cmdBack);
        // Messages are loaded into currentChat before the input is appended, so the input is the
        // last item.
        conv.loadMessages(this.currentChat);
        final ConversationItem threadContext = conv;
        final String prefixLabel = Localization.getText("press_r");
        // HintItem is the reply input of up to 200 characters, given the localized press_r text as
        // its last argument and drawn in the small plain font.
        final MultiTapTextItem chatInput = new HintItem(this, null, "", 200, (byte) 1, prefixLabel);
        chatInput.font = TextLayout.smallPlain;
        chatInput.labelAbove = false;
        chatInput.setScreen(this.currentChat);
        // The send command is added to the input and also set as its default command;
        // SaveCommandListener handles it with the conversation and contact.
        final Command sendCmd = new Command(Localization.getText("send"), Command.ITEM, 2);
        chatInput.addCommand(sendCmd);
        chatInput.setDefaultCommand(sendCmd);
        chatInput.setItemCommandListener(new SaveCommandListener(this, sendCmd, chatInput, threadContext, buddy, conv));
        this.currentChat.appendItem(chatInput);
        this.currentChat.setCommandListener(new ChatCommandListener(this, threadContext, this, callback, buddy, chatInput, conv));
        // With messages present the panel is traversed and left once, inside a try so a failure
        // there does not stop the chat from showing.
        if (conv.itemList.size > 0) {
            try {
                conv.panel.traverse(1, 0, 0, null);
                conv.panel.traverseOut();
            } catch (Exception ex) {
            }
        }
        // The unread count is recounted after the messages are loaded.
        this.updateUnreadCount();
        this.currentChat.focusItem(chatInput);
        Midlet.iDisplay.setCurrent(this.currentChat);
    }

    /**
     * Starts a background task and waits up to 60 seconds while the session
     * is still running, interrupting the task and clearing the flag if it is.
     * Then shows the login form.
     */
    public final void waitForLogin() {
        // Blocks the caller while BusyFlagRunnable runs on its own thread, checking
        // YahooConnection.running once a second; e.g. if running clears after 3 seconds the loop
        // ends then, otherwise after 60 checks the thread is interrupted and running forced false.
        Thread t = new Thread(new BusyFlagRunnable(this));
        t.start();
        int seconds = 0;
        while (YahooConnection.running && seconds < 60) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ie) {

            }
            seconds++;
        }
        if (YahooConnection.running) {
            try {
                t.interrupt();
            } catch (Exception e) {

            }
            YahooConnection.running = false;
        }
        Midlet.SetDisplay(Midlet.iMidlet.iFormLogin);
    }

    /**
     * Shows an SMS compose dialog to send a text message to a mobile number.
     *
     * @param buddy for sending to this contact
     * @param mobile or to this mobile number
     * @param callback the screen to return to after sending
     */
    public final void composeMessage(final YahooContactItem buddy, final String mobile, final Displayable callback) {
        // With a contact, the title is its display name and the number its mobileNumber; otherwise
        // both come from the mobile argument.
        String smsService = buddy != null ? buddy.displayName : mobile;
        boolean somethingDraw = false;
        String name = buddy != null ? buddy.mobileNumber : mobile;
        // A non-empty number is shown in the field with mode 5; an empty one gives an empty field
        // with mode 1.
        if (name.length() != 0) {
            somethingDraw = true;
        }
        final TitledScreen smsForm = new TitledScreen(smsService);
        final MultiTapTextItem mobNO = new MultiTapTextItem(Localization.getText("mobile"), somethingDraw ? name : "", 50, somethingDraw ? (byte) 5 : (byte) 1);
        // The message field takes up to 147 characters.
        final MultiTapTextItem currentServer = new MultiTapTextItem(Localization.getText("message"), "", 147, (byte) 6);
        smsForm.appendItem(mobNO);
        smsForm.appendItem(currentServer);
        smsForm.addCommand(ChatScreen.okCommand);
        smsForm.addCommand(ChatScreen.cancelCommand);
        smsForm.setCommandListener(new SmsCommandListener(this, mobNO, currentServer, smsForm, somethingDraw, buddy, callback));
        Midlet.SetDisplay(smsForm);
        // Once the form is shown, an empty number field brings up the help_send message on it.
        if (mobNO.text.length() == 0) {
            smsForm.showMessage(Localization.getText("help_send"));
        }
    }

    /**
     * Displays the "add contact" form.
     *
     * @param name pre-filled contact ID, or null for an editable field
     * @param callback the previous screen
     * @param protocol the network to preselect
     */
    public final void showAddContact(final String name, final Displayable callback, final String protocol) {
        // A given name is pre-filled with mode 5; null gives an empty field with mode 1.
        final MultiTapTextItem nameInput = new MultiTapTextItem(Localization.getText("id"), (name != null) ? name : "", 50, (name != null) ? (byte) 5 : (byte) 1);
        final ChoiceItem mProtocol = new ChoiceItem(Localization.getText("network"), new String[]{Localization.getText("yahoo"), Localization.getText("msn")});
        final MultiTapTextItem postscriptInput = new MultiTapTextItem(Localization.getText("message"), Localization.getText("please_add"), 128, (byte) 1);
        try {
            // msn selects index 1 of the network choice; a null protocol throws, which is ignored,
            // leaving the default.
            if (protocol.equalsIgnoreCase("msn")) {
                mProtocol.selectedIndex = 1;
            }
        } catch (Exception ex) {
        }
        ListNode current = this.session.groups.head;
        // Group labels are copied in list order into an array of groups.size; with no groups a
        // single localized friends entry is used.
        String groupNamesArray[] = new String[this.session.groups.size];
        int gaIndex = 0;
        while (current != null) {
            final ExpandableItem group = (ExpandableItem) current.value;
            groupNamesArray[gaIndex++] = group.label;
            current = current.next;
        }
        if (gaIndex == 0) {
            groupNamesArray = new String[1];
            groupNamesArray[gaIndex] = Localization.getText("friends");
        }
        final ItemCanvas addContactForm = new ItemCanvas(Localization.getText("add_contact"));
        final MultiTapTextItem groupMTI = new MultiTapTextItem(Localization.getText("group_name"), "", 128, (byte) 1);
        // ListRefresher is appended as the group row and also holds groupMTI and the other inputs;
        // AccountAddListener receives the same items.
        final ListRefresher refresher = new ListRefresher(this, Localization.getText("group"), groupNamesArray, addContactForm, groupMTI, nameInput, mProtocol, postscriptInput);
        addContactForm.appendItem(refresher);
        addContactForm.appendItem(nameInput);
        addContactForm.appendItem(mProtocol);
        addContactForm.appendItem(postscriptInput);
        addContactForm.addCommand(ChatScreen.okCommand);
        addContactForm.addCommand(ChatScreen.cancelCommand);
        addContactForm.setCommandListener(new AccountAddListener(this, nameInput, addContactForm, mProtocol, refresher, groupMTI, postscriptInput, callback));
        Midlet.iDisplay.setCurrent(addContactForm);
    }

    /**
     * Returns to the main screen and shows the sign-out reason over the login
     * form, then clears the instance.
     *
     * @param message the reason to show, or null
     */
    public final void endSession(String message) {
        // The alert shows only when there is a message and an instance; LCDUI's setCurrent with an
        // alert and a next displayable brings up the login form once the alert is dismissed.
        if (message != null) {
            if (ChatScreen.instance != null) {
                final Alert alert = new Alert(Localization.getText("signout"), message, null, AlertType.WARNING);
                Midlet.iDisplay.setCurrent(alert, Midlet.iMidlet.iFormLogin);
            }
        }
        // instance is cleared in every case, message or not.
        ChatScreen.instance = null;
    }

    /**
     * Saves the names of the collapsed contact groups to RMS.
     */
    public final void saveGroups() {
        if (this.session != null) {
            if (this.session.groups != null) {
                // Only collapsed groups are written, as UTF labels in group order, which the
                // constructor reads back to restore them. If none is collapsed the new store is
                // deleted again, so no _group means every group was expanded.
                boolean collapsed = false;
                final ListNode node = this.session.groups.head;
                RecordStoreQueue.deleteStore("_group");
                RecordDataOutputStream dos = null;
                try {
                    dos = RecordStoreQueue.createWriter("_group");
                    for (ListNode next = node; next != null; next = next.next) {
                        final ExpandableItem group = (ExpandableItem) next.value;
                        if (!group.expanded) {
                            collapsed = true;
                            dos.writeUTF(group.label);
                        }
                    }
                } catch (Exception ex) {
                } finally {
                    try {
                        dos.close();
                    } catch (Exception ex) {
                    }
                }
                if (!collapsed) {
                    RecordStoreQueue.deleteStore("_group");
                }
            }
        }
    }

    /**
     * Starts a new mail notification thread when the count is positive.
     */
    public final void notifyNewMail(final int count) {
        // A count of zero or below is ignored; NewMailNotifier gets the count on its own thread.
        if (count > 0) {
            final NewMailNotifier iThread = new NewMailNotifier(this, count);
            new Thread(iThread).start();
        }
    }

    /**
     * Displays a new mail notice.
     */
    public final void showMailNotice(final String senderName, final String senderAddress) {
        // Requires the displayed screen to be an ItemCanvas; the notice is formatted from
        // new_mail_2 with the name and address.
        final ItemCanvas current = (ItemCanvas) Midlet.iDisplay.getCurrent();
        current.showMessage(Localization.format("new_mail_2", new Object[]{senderName, senderAddress}));
    }

    /**
     * Adds a file transfer invitation received from a Yahoo contact to its
     * conversation.
     *
     * @param sender the sender's Yahoo ID
     * @param transferKey the transfer key
     * @param fileCount the number of files
     * @param fileInfo the transfer data
     */
    public final void receiveFileInvite(final String sender, final String transferKey, final int fileCount, final JSONArray fileInfo) {
        // Follows receiveMessage: find or create the contact and conversation, move the
        // conversation to the end, add the event, then refresh and notify.
        YahooContactItem buddy = this.session.findBuddy(sender);
        int remoteIndex = -1;
        ConversationItem activeConv = null;
        if (buddy != null) {
            int convIndex = 0;
            for (ListNode node = this.conversationGroup.children.head; node != null; ) {
                final ConversationItem convItem = (ConversationItem) node.value;
                if (convItem.contact == buddy) {
                    remoteIndex = convIndex;
                    activeConv = convItem;
                    break;
                }
                ++convIndex;
                node = node.next;
            }
        } else {
            // An unknown sender is added to session.contacts on the yahoo network.
            buddy = new YahooContactItem(sender, "yahoo");
            this.session.contacts.add(buddy);
        }
        if (activeConv == null) {
            activeConv = new ConversationItem(buddy);
            activeConv.setScreen(this.conversationGroup.screen);
        }
        if (activeConv != null && remoteIndex != -1) {
            this.conversationGroup.children.removeAt(remoteIndex);
        }
        if (activeConv != null) {
            final FileTransferItem sendPanel = new FileTransferItem();
            // The transfer is registered under its key before its fields are set, so updateFileTransfer can
            // find it by that key.
            ChatScreen.transferMap.put(transferKey, sendPanel);
            try {
                // transferState starts at 0; updateFileTransfer later sets 1 for action 2, 2 for
                // action 4, and 10 when starting a send fails.
                sendPanel.transferState = 0;
                sendPanel.peer = buddy;
                sendPanel.transferKey = transferKey;
                sendPanel.fileCount = fileCount;
                sendPanel.transfer = fileInfo;
                // fileCount holds the file count. Several files get a count message. A single
                // file also reads that file's size and name from the first entry.
                if (sendPanel.fileCount > 1) {
                    sendPanel.message = Localization.format("transfer_invite_files", new Object[]{String.valueOf(sendPanel.fileCount) + ""});
                } else {
                    // A count of 1 or less reads fileSize and fileName from entry 0 of fileInfo.
                    final JSONObject item = fileInfo.get(0);
                    sendPanel.fileSize = item.getInt("fileSize");
                    sendPanel.fileName = item.getString("fileName");
                    sendPanel.message = Localization.getText("transfer_invite_file");
                }
            } catch (JSONException ex) {
            }
            // The invite is added even when reading the transfer data throws JSONException; any
            // fields set before the failure are kept.
            activeConv.addFileEvent(this.currentChat, (byte) 2, sendPanel);
        }
        // The list is refilled before the unread count is recounted, and this path always vibrates
        // if enabled.
        this.conversationGroup.addChild(activeConv);
        if (this.pendingMenuState == 1) {
            this.toggleContactForm();
        }
        this.updateUnreadCount();
        vibrate();
        this.playNotification((byte) 0);
        this.repaint();
        repaintCurrent();
    }

    /**
     * Updates the state of a file transfer.
     *
     * @param sender the contact ID
     * @param transferKey the transfer key
     * @param action the transfer event
     */
    public final void updateFileTransfer(final String sender, final String transferKey, final int action) {
        // Action 4 sets state 2 and action 2 sets state 1; an unknown key or an entry that is not
        // a FileTransferItem is ignored.
        if (action == 4) {
            final Object sendingThread = ChatScreen.transferMap.get(transferKey);
            if (sendingThread != null && sendingThread instanceof FileTransferItem) {
                final FileTransferItem transfer = (FileTransferItem) sendingThread;
                transfer.transferState = 2;
            }
            return;
        }
        if (action == 2) {
            final Object sendingThread = ChatScreen.transferMap.get(transferKey);
            if (sendingThread != null && sendingThread instanceof FileTransferItem) {
                final FileTransferItem transfer = (FileTransferItem) sendingThread;
                transfer.transferState = 1;
            }
            return;
        }
        // Action 3 starts sending only when the transfer is at state 5; a failure sets state 10.
        // Other actions and states change nothing.
        if (action == 3) {
            final Object sendingThread = ChatScreen.transferMap.get(transferKey);
            if (sendingThread != null && sendingThread instanceof FileTransferItem) {
                final FileTransferItem transfer = (FileTransferItem) sendingThread;
                if (transfer.transferState == 5) {
                    try {
                        final YahooContactItem account = this.session.findBuddy(sender);
                        try {
                            this.session.startFileSend(account, transferKey, transfer);
                        } catch (Exception ex) {
                            transfer.transferState = 10;
                        }
                        return;
                    } catch (Exception e) {
                        transfer.transferState = 10;
                    }
                }
            }
        }
    }

    /**
     * Applies the answer to a contact authorization. If accepted and the
     * display name is still the ID, the contact is refreshed; if denied, the
     * contact is removed.
     *
     * @param sender the contact ID
     * @param authState 1 if accepted, otherwise denied
     */
    public final void receiveAuthorization(final String sender, final int authState) {
        // Senders not found in the roster are ignored.
        final Object buddyObj = this.session.findBuddy(sender);
        if (buddyObj == null) {
            return;
        }
        if (!(buddyObj instanceof YahooContactItem)) {
            return;
        }
        final YahooContactItem buddy = (YahooContactItem) buddyObj;
        if (authState == 1) {
            buddy.confirmed = true;
            // When the display name still equals the ID, refreshContact is called for the contact;
            // errors are ignored.
            if (buddy.yahooId.compareTo(buddy.displayName) == 0) {
                try {
                    this.session.refreshContact(buddy);
                } catch (Exception ex) {
                }
            }
        } else {
            // A denial removes the contact from its first group and from session.contacts, and the
            // alert then uses the deny text with its name.
            final ExpandableItem group = (ExpandableItem) buddy.groups.head.value;
            group.removeChild(buddy);
            buddy.offline = false;
            buddy.confirmed = false;
            this.session.contacts.remove(buddy);
        }
        Midlet.ShowAlert(Localization.format(authState == 1 ? "contact_authorized_accept" : "contact_authorized_deny", new Object[]{buddy.displayName}));
        this.scheduleRedraw();
    }

}
