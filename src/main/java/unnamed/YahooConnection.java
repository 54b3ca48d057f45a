package unnamed;

import app.messenger.Midlet;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class YahooConnection implements Runnable {
    String crumb;
    private String notifyServer;
    String loginId;
    private String server;
    String sessionId;
    RequestHeaders groups;
    RequestHeaders contacts;
    ClientCallback listener;
    YahooContactItem ownBuddy;
    private String cookie;
    private boolean manualPool = false;
    private String relayHost = "";
    public TimeoutTask timeoutTask;
    public boolean connected = false;
    public static String pushPayload;
    public static RequestHeaders pushRequest;
    public static HttpClient pushConnection;
    public static HttpClient lastConnection;
    public int pendingRequests = 0;
    public Command primaryCommand;
    public Command secondaryCommand;
    public static Image defaultAvatar = null;
    private Timer keepAliveTimer;
    private TimerTask keepAliveTask;
    private int sequence = 0;
    private Thread pushThread;
    public static boolean running = false;
    public Thread workerThread = null;
    boolean flushScheduled = false;
    LinkedObjectList updateQueue = null;

    public YahooConnection(ClientCallback listener) {
        this.listener = listener;
        try {
            String pool;
            if ((pool = Midlet.iMidlet.getAppProperty("pool")) != null && pool.compareTo("manual") == 0) {
                this.manualPool = true;
            }
        } catch (Exception e) {
        }
    }

    public final void updateCrumb(LinkedObjectList params) throws JSONException {
        HttpClient request = YahooAuth.buildOAuthRequest("http://mobile.rest-core.msg.yahoo.com/v1/session", "GET", new RequestHeaders());
        RequestHeaders headers;
        (headers = new RequestHeaders()).add(new SortableName("Accept", "application/json"));
        headers.add(new SortableName("Content-Type", "application/json;charset=utf-8"));
        String response = new String(request.sendRequest(headers, null, new Flag(false), null));
        JSONObject json;
        (json = new JSONObject(response)).getInt("loggedIn");
        this.crumb = json.getString("crumb");
        ListNode node = params != null ? params.head : null;
        while (node != null) {
            SortableName param = (SortableName) node.value;
            node = node.next;
            if (param.name.compareTo("c") == 0) {
                param.key = this.crumb;
                return;
            }
        }
    }

    public final void signIn(WrappedTextItem statusItem, boolean invisible) {
        try {
            running = true;
            ChatScreen.timeoutCount = 0;
            ChunkedInputStream imageIn = null;
            try {
                defaultAvatar = Image.createImage(imageIn = RecordStoreQueue.readFirst("default_image"));
            } catch (Exception e) {
            } finally {
                try {
                    imageIn.close();
                } catch (Exception e) {
                }
            }
            HttpClient sessionRequest = YahooAuth.buildOAuthRequest("http://mobile.rest-core.msg.yahoo.com/v1/session", "GET", new RequestHeaders());
            RequestHeaders headers;
            (headers = new RequestHeaders()).add(new SortableName("Accept", "application/json"));
            headers.add(new SortableName("Content-Type", "application/json;charset=utf-8"));
            String response = new String(sessionRequest.sendRequest(headers, null, new Flag(false), null));
            JSONObject sessionJson;
            (sessionJson = new JSONObject(response)).getInt("loggedIn");
            this.crumb = sessionJson.getString("crumb");
            RequestHeaders params;
            (params = new RequestHeaders()).add(new SortableName("c", this.crumb));
            params.add(new SortableName("fieldsBuddyList", "-uri"));
            params.add(new SortableName("fieldsBuddyList", "+groups"));
            params.add(new SortableName("fieldsBuddyList", "+addressbook"));
            params.add(new SortableName("notifyServerToken", "1"));
            HttpClient loginRequest = YahooAuth.buildOAuthRequest("http://mobile.rest-core.msg.yahoo.com/v1/session", "POST", params);
            RequestHeaders loginHeaders;
            (loginHeaders = new RequestHeaders()).add(new SortableName("Accept", "application/json"));
            loginHeaders.add(new SortableName("Content-Type", "application/json;charset=utf-8"));
            int presenceState = 0;
            String presenceMessage = "";
            StringBuffer body;
            (body = new StringBuffer()).append('{');
            if (!invisible && !YahooAuth.freshLogin && RecordStoreQueue.exists("_status")) {
                ChunkedInputStream statusIn = null;
                try {
                    statusIn = RecordStoreQueue.readFirst("_status");
                    ImageDataInputStream data;
                    int savedState = (data = new ImageDataInputStream(statusIn)).readInt();
                    String savedMessage = data.readUTF();
                    body.append("\"presenceState\":").append(savedState).append(',');
                    body.append("\"presenceMessage\":\"").append(escapeJson(savedMessage)).append("\",");
                    presenceState = savedState;
                    presenceMessage = savedMessage;
                } catch (Exception e) {
                } finally {
                    try {
                        statusIn.close();
                    } catch (Exception e) {
                    }
                }
            } else if (invisible) {
                presenceState = -1;
                body.append("\"presenceState\":-1,");
            }
            body.append("\"clientCapabilities\":[{\"clientCapability\":\"interop\"},{\"clientCapability\":\"smiley\"},{\"clientCapability\":\"buzz\"},{\"clientCapability\":\"mailAlerts\"},{\"clientCapability\":\"sms\"}]");
            body.append('}');
            byte[] bytes = body.toString().getBytes("UTF-8");
            RequestHeaders responseHeaders = new RequestHeaders();
            String loginResponse = new String(loginRequest.sendRequest(loginHeaders, bytes, new Flag(false), responseHeaders));
            try {
                for (ListNode node = responseHeaders.head; node != null; node = node.next) {
                    SortableName header;
                    if ((header = (SortableName) node.value).name.toLowerCase().compareTo("set-cookie") == 0) {
                        this.cookie = header.key;
                        this.cookie = this.cookie.substring(0, this.cookie.indexOf(';'));
                        break;
                    }
                }
            } catch (Exception e) {
            }
            JSONObject loginJson = new JSONObject(loginResponse);
            this.notifyServer = loginJson.getString("notifyServer");
            this.loginId = loginJson.getString("primaryLoginId");
            this.server = loginJson.getString("server");
            this.sessionId = loginJson.getString("sessionId");
            if (this.sessionId.indexOf('\n') != -1) {
                this.sessionId = this.sessionId.substring(0, this.sessionId.indexOf('\n'));
            }
            JSONObject displayInfo = loginJson.getObject("displayInfo");
            if (!SignInForm.cancelToken.isFlag()) {
                statusItem.text = Localization.getText("signin_getcontact");
                JSONArray contactList;
                // A login answer without contacts leaves the lists empty, not missing.
                this.groups = new RequestHeaders();
                this.contacts = new RequestHeaders();
                if ((contactList = loginJson.optArray("contacts")) != null) {
                    contactList.size();
                    this.parseContacts(contactList);
                }
                if (defaultAvatar == null) {
                    try {
                        int variant = new Random().nextInt(5);
                        byte[] imageData = HttpFetcher.fetchBytes("http://l.yimg.com/a/i/identity/profile_" + avatarSize() + (char) (variant + 97) + ".png");
                        RecordStoreQueue.deleteStore("default_image");
                        RecordDataOutputStream writer = null;
                        try {
                            (writer = RecordStoreQueue.createWriter("default_image")).write(imageData);
                        } catch (Exception e) {
                        } finally {
                            try {
                                writer.close();
                            } catch (Exception e) {
                            }
                        }
                        defaultAvatar = Image.createImage(new ByteArrayInputStream(imageData));
                    } catch (Exception e) {
                    }
                }
                this.ownBuddy = findBuddy(this.loginId);
                if (this.ownBuddy == null) {
                    this.ownBuddy = new YahooContactItem(this.loginId, "yahoo");
                    this.ownBuddy.presenceState = 0;
                    this.ownBuddy.offline = true;
                    this.ownBuddy.online = true;
                }
                if (displayInfo != null) {
                    try {
                        String preference;
                        if ((preference = displayInfo.getString("avatarPreference")).compareTo("0") == 0) {
                            this.ownBuddy.avatar = defaultAvatar;
                        } else {
                            try {
                                this.queueAvatarUpdate(this.ownBuddy, preference, displayInfo.getString(preference.compareTo("1") == 0 ? "avatarHash" : "checksum"));
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                if (presenceState >= 0) {
                    if (presenceMessage.length() > 0) {
                        this.ownBuddy.presenceState = 99;
                        if (presenceState == 2) {
                            this.ownBuddy.dndStatus = 1;
                        } else if (presenceState == 999) {
                            this.ownBuddy.dndStatus = 2;
                        } else {
                            this.ownBuddy.dndStatus = 0;
                        }
                        this.ownBuddy.presenceMessage = presenceMessage;
                    } else {
                        this.ownBuddy.presenceState = presenceState;
                        this.ownBuddy.presenceMessage = presenceMessage;
                    }
                    this.ownBuddy.online = true;
                } else {
                    this.ownBuddy.online = false;
                }
                LinkedObjectList invisibleTo;
                ListNode stealthNode = (invisibleTo = this.getStealthList(true)) != null ? invisibleTo.head : null;
                while (stealthNode != null) {
                    String id = (String) stealthNode.value;
                    stealthNode = stealthNode.next;
                    YahooContactItem buddy;
                    if ((buddy = this.findBuddy(id)) != null) {
                        buddy.appearOffline = true;
                    }
                }
                (new Thread(this)).start();
                this.keepAliveTask = new PollTask(this);
                this.keepAliveTimer = new Timer();
                this.keepAliveTimer.schedule(this.keepAliveTask, 10000L, 3540000L);
                for (ListNode node = this.contacts.head; node != null; node = node.next) {
                    YahooContactItem buddy;
                    if ((buddy = (YahooContactItem) node.value).avatar == null) {
                        buddy.avatar = defaultAvatar;
                    }
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void fetchContacts() throws JSONException {
        String url = "http://" + this.server + "/v1/contacts";
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("sid", this.sessionId));
        params.add(new SortableName("c", this.crumb));
        params.add(new SortableName("fields", "-uri"));
        params.add(new SortableName("fields", "+groups"));
        params.add(new SortableName("fields", "+addressbook"));
        params.add(new SortableName("fields", "+presence"));
        HttpClient request;
        lastConnection = request = YahooAuth.buildOAuthRequest(url, "GET", params);
        RequestHeaders headers;
        (headers = new RequestHeaders()).add(new SortableName("Content-Type", "application/json;charset=utf-8"));
        JSONObject json;
        if ((json = new JSONObject(new String(request.sendRequest(headers, null, new Flag(false), null)))).has("contacts")) {
            this.parseContacts(json.getArray("contacts"));
        }
    }

    private void parseContacts(JSONArray contactList) throws JSONException {
        int count = contactList.size();
        for (int i = 0; i < count; i++) {
            JSONObject contact = contactList.get(i).getObject("contact");
            String id = contact.getString("id");
            YahooContactItem buddy;
            if ((buddy = this.findBuddy(id)) == null) {
                buddy = new YahooContactItem(id, contact.optString("network"));
            }
            buddy.offline = true;
            if (contact.has("authorized") && contact.getInt("authorized") == 0) {
                buddy.confirmed = false;
            }
            if (contact.has("addressbook")) {
                try {
                    JSONObject addressBook;
                    if ((addressBook = contact.getObject("addressbook")).size() > 0) {
                        buddy.addressBookId = Integer.parseInt(addressBook.getString("id"));
                        if (addressBook.has("nickname")) {
                            buddy.nickname = addressBook.getString("nickname");
                        }
                        if (addressBook.has("firstname")) {
                            buddy.firstName = addressBook.getString("firstname");
                        }
                        if (addressBook.has("lastname")) {
                            buddy.lastName = addressBook.getString("lastname");
                        }
                        if (addressBook.has("mobileno")) {
                            buddy.mobileNumber = addressBook.getString("mobileno");
                        }
                        buddy.updateDisplayName();
                    }
                } catch (Exception e) {
                }
            }
            if (contact.has("presence")) {
                JSONObject presence;
                int state = (presence = contact.getObject("presence")).getInt("presenceState");
                String message = "";
                if (presence.has("presenceMessage")) {
                    message = presence.getString("presenceMessage");
                }
                if (state >= 0) {
                    if (message.length() > 0) {
                        buddy.presenceState = state;
                        if (state == 2) {
                            buddy.dndStatus = 1;
                        } else if (state == 999) {
                            buddy.dndStatus = 2;
                        } else {
                            buddy.dndStatus = 0;
                        }
                        buddy.presenceMessage = message;
                    } else {
                        buddy.presenceState = state;
                        buddy.presenceMessage = message;
                    }
                    buddy.online = true;
                } else {
                    buddy.online = false;
                }
            }
            this.contacts.add(buddy);
            JSONArray groupList = contact.getArray("groups");
            int groupCount = groupList.size();
            for (int j = 0; j < groupCount; j++) {
                JSONObject groupJson;
                String name = (groupJson = groupList.get(j)).getString("name");
                ExpandableItem group;
                if ((group = (ExpandableItem) this.groups.find(name)) == null) {
                    (group = new ExpandableItem()).label = name;
                    groupJson.getString("uri");
                    group.summary = groupJson.getString("group");
                    this.groups.add(group);
                }
                if (j == 0) {
                    buddy.addListener(group);
                }
            }
        }
    }

    public final void run() {
        while (running) {
            boolean refreshList = false;
            new Random();
            String url;
            if (this.manualPool) {
                url = "http://" + this.server + "/v1/notifications";
            } else {
                url = "http://" + this.notifyServer + "/v1/pushchannel/" + this.loginId;
            }
            try {
                (pushRequest = new RequestHeaders()).add(new SortableName("c", this.crumb));
                pushRequest.add(new SortableName("sid", this.sessionId));
                pushRequest.add(new SortableName("seq", "" + this.sequence));
                pushRequest.add(new SortableName("format", "json"));
                pushRequest.add(new SortableName("idle", "60"));
                pushConnection = YahooAuth.buildOAuthRequest(url, "GET", pushRequest);
                (pushRequest = new RequestHeaders()).add(new SortableName("Content-Type", "application/json;charset=utf-8"));
                pushRequest.add(new SortableName("User-Agent", System.getProperty("microedition.platform")));
                pushRequest.add(new SortableName("Accept", "text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2"));
                pushRequest.add(new SortableName("Cookie", this.cookie));
                pushPayload = null;
                // The poll thread stores the server's answer in pushPayload.
                this.pushThread = new RetryThread(this);
                this.pushThread.start();
                int waited = 0;
                while (pushPayload == null && waited < 900) {
                    waited++;
                    Thread.sleep(100L);
                }
                if (pushPayload == null && !this.pushThread.isAlive()) {
                    this.pendingRequests--;
                }
                String payload;
                if ((payload = pushPayload) != null && payload.length() > 0 && running) {
                    this.pendingRequests--;
                    try {
                        JSONArray responses = new JSONObject(payload).getArray("responses");
                        int count = responses.size();
                        for (int i = 0; i < count; i++) {
                            JSONObject response;
                            Enumeration keys;
                            if ((keys = (response = responses.get(i)).keys()).hasMoreElements()) {
                                String type = (String) keys.nextElement();
                                JSONObject event = response.getObject(type);
                                this.sequence = event.optInt("sequence", this.sequence);
                                if (type.compareTo("buddyInfo") == 0) {
                                    JSONArray contactList;
                                    if ((contactList = event.optArray("contact")) != null) {
                                        int contactCount = contactList.size();
                                        for (int j = 0; j < contactCount; j++) {
                                            JSONObject contact;
                                            String sender;
                                            YahooContactItem buddy;
                                            if ((sender = (contact = contactList.get(j)).optString("sender")) != null
                                                    && (buddy = this.findBuddy(sender)) != null) {
                                                buddy.applyPresence(this, contact);
                                                if (!Midlet.KIsShowOffline) {
                                                    refreshList = true;
                                                }
                                            }
                                        }
                                    }
                                } else if (type.compareTo("buddyStatus") == 0) {
                                    String sender;
                                    YahooContactItem buddy;
                                    if ((sender = event.optString("sender")) != null && (buddy = this.findBuddy(sender)) != null) {
                                        buddy.applyPresence(this, event);
                                        if (!Midlet.KIsShowOffline) {
                                            refreshList = true;
                                        }
                                    }
                                } else if (type.compareTo("logOff") == 0) {
                                    String buddyId;
                                    YahooContactItem buddy;
                                    if ((buddyId = event.optString("buddy")) != null && (buddy = this.findBuddy(buddyId)) != null) {
                                        buddy.online = false;
                                        if (!Midlet.KIsShowOffline) {
                                            refreshList = true;
                                        }
                                        try {
                                            for (ListNode node = buddy.groups.head; node != null; node = node.next) {
                                                ((ExpandableItem) node.value).updateOnlineCount();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                } else if (type.compareTo("message") == 0) {
                                    String network;
                                    if ((network = event.optString("network")) == null || network.length() == 0) {
                                        network = "yahoo";
                                    }
                                    String sender = event.getString("sender");
                                    event.getString("receiver");
                                    String text = event.getString("msg");
                                    event.getString("hash");
                                    this.listener.receiveMessage(sender, network, text, (int) (System.currentTimeMillis() / 1000L));
                                } else if (type.compareTo("offlineMessage") == 0) {
                                    JSONArray messages = event.getArray("messages");
                                    int messageCount = messages.size();
                                    for (int j = 0; j < messageCount; j++) {
                                        JSONObject message;
                                        String network;
                                        if ((network = (message = messages.get(j).getObject("message")).optString("network")) == null
                                                || network.length() == 0) {
                                            network = "yahoo";
                                        }
                                        String sender = message.getString("sender");
                                        message.getString("receiver");
                                        String text = message.getString("msg");
                                        message.getString("hash");
                                        this.listener.receiveMessage(sender, network, text, message.getInt("timeStamp"));
                                    }
                                } else if (type.compareTo("sysMsg") == 0) {
                                    String network;
                                    if ((network = event.optString("network")) == null || network.length() == 0) {
                                        network = "yahoo";
                                    }
                                    String sender = event.getString("sender");
                                    event.getString("receiver");
                                    this.listener.receiveMessage(sender, network, event.getString("msg"), event.getInt("timeStamp"));
                                } else if (type.compareTo("buddyAuthorize") == 0) {
                                    String network;
                                    if ((network = event.optString("network")) == null || network.length() == 0) {
                                        network = "yahoo";
                                    }
                                    if (event.has("authState")) {
                                        int authState = event.getInt("authState");
                                        this.listener.receiveAuthorization(event.getString("sender"), authState);
                                    } else {
                                        String sender = event.getString("sender");
                                        event.getString("receiver");
                                        this.listener.receiveContactRequest(sender, network, event.optString("msg"), event.optString("fname"), event.optString("lname"));
                                    }
                                } else if (type.compareTo("disconnect") == 0) {
                                    int reason = event.getInt("reason");
                                    String notice = null;
                                    if (!SignInForm.cancelToken.isFlag()) {
                                        if (reason == 1) {
                                            notice = Localization.getText("logoff_1");
                                        } else if (reason == 2) {
                                            notice = Localization.getText("logoff_2");
                                        } else if (reason == 3) {
                                            notice = Localization.getText("logoff_3");
                                        } else if (reason == 4) {
                                            notice = null;
                                        } else {
                                            notice = "Code=" + reason;
                                        }
                                    }
                                    this.listener.endSession(notice);
                                    running = false;
                                    return;
                                } else if (type.compareTo("displayImage") == 0) {
                                    YahooContactItem buddy;
                                    if ((buddy = this.findBuddy(event.getString("sender"))) != null) {
                                        this.queueAvatarUpdate(buddy, "2", event.getString("checksum"));
                                    }
                                } else if (type.compareTo("avatarImage") == 0) {
                                    YahooContactItem buddy;
                                    if ((buddy = this.findBuddy(event.getString("sender"))) != null) {
                                        this.queueAvatarUpdate(buddy, "1", event.getString("avatarHash"));
                                    }
                                } else if (type.compareTo("displayImagePrefs") == 0) {
                                    String sender = event.getString("sender");
                                    String preference = event.getString("avatarPreference");
                                    YahooContactItem buddy;
                                    if ((buddy = this.findBuddy(sender)) != null) {
                                        try {
                                            this.queueAvatarUpdate(buddy, preference, event.getString(preference.compareTo("1") == 0 ? "avatarHash" : "checksum"));
                                        } catch (Exception e) {
                                        }
                                    }
                                } else if (type.compareTo("emailAlert") == 0) {
                                    int emailCount = event.getInt("numEmails");
                                    if (event.has("senderName")) {
                                        String senderName = event.getString("senderName");
                                        String senderAddress = event.getString("senderEmailAddr");
                                        event.getString("emailSubject");
                                        this.listener.showMailNotice(senderName, senderAddress);
                                    } else if (emailCount > 0) {
                                        this.listener.notifyNewMail(emailCount);
                                    }
                                } else if (type.compareTo("fileTransferInvite") == 0) {
                                    String sender = event.getString("sender");
                                    String network;
                                    if ((network = event.optString("network")) != null) {
                                        network.length();
                                    }
                                    String transferSession = event.getString("sessionId");
                                    int action;
                                    if ((action = event.getInt("action")) == 1) {
                                        this.listener.receiveFileInvite(sender, transferSession, event.getInt("fileCount"), event.getArray("fileInfo"));
                                    } else {
                                        this.listener.updateFileTransfer(sender, transferSession, action);
                                    }
                                } else if (type.compareTo("fileTransferSend") == 0) {
                                    if (event.has("errorCode")) {
                                        int errorCode = event.getInt("errorCode");
                                        Midlet.LogFile("error receive : " + errorCode);
                                        try {
                                            Object entry;
                                            if ((entry = ChatScreen.transferMap.get(event.getString("sessionId"))) != null && entry instanceof FileTransferItem) {
                                                ((FileTransferItem) entry).transferState = 11;
                                            }
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        try {
                                            Object entry;
                                            if ((entry = ChatScreen.transferMap.get(event.getString("sessionId"))) != null && entry instanceof FileTransferItem) {
                                                FileTransferItem transfer = (FileTransferItem) entry;
                                                new FileAcceptThread(this, event, transfer).start();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                } else if (type.compareTo("fileTransferReceive") == 0) {
                                    if (event.has("errorCode")) {
                                        int errorCode = event.getInt("errorCode");
                                        Midlet.LogFile("error send : " + errorCode);
                                        try {
                                            Object entry;
                                            if ((entry = ChatScreen.transferMap.get(event.getString("sessionId"))) != null && entry instanceof FileTransferItem) {
                                                ((FileTransferItem) entry).transferState = 10;
                                            }
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        try {
                                            Object entry;
                                            if ((entry = ChatScreen.transferMap.get(event.getString("sessionId"))) != null && entry instanceof FileTransferItem) {
                                                FileTransferItem transfer = (FileTransferItem) entry;
                                                new FileSendThread(this, event, transfer).start();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                } else if (type.compareTo("sms") == 0) {
                                    String sender = event.getString("sender");
                                    event.getString("receiver");
                                    int timeStamp = (int) (System.currentTimeMillis() / 1000L);
                                    if (event.has("timeStamp")) {
                                        timeStamp = event.getInt("timeStamp");
                                    }
                                    if (event.has("errorCode")) {
                                        int errorCode = event.getInt("errorCode");
                                        String text = event.getString("msg");
                                        if (errorCode == 22) {
                                            text = Localization.getText("unable_to_send");
                                        }
                                        this.listener.receiveMessage(sender, "sms", text, timeStamp);
                                    } else {
                                        String text = "";
                                        if (event.has("msg")) {
                                            text = event.getString("msg");
                                        }
                                        this.listener.receiveMessage(sender, "sms", text, timeStamp);
                                    }
                                } else if (type.compareTo("addResponse") == 0 && event.getInt("errorCode") == 40) {
                                    this.listener.removeContact(event.getString("buddy"));
                                }
                                this.sequence++;
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                } else if (payload != null && payload.length() == 0 && running) {
                    this.pendingRequests--;
                }
            } catch (Exception e) {
                System.gc();
            }
            if (refreshList) {
                try {
                    ChatScreen.instance.rebuildList();
                } catch (Exception e) {
                }
            }
            ChatScreen.repaintCurrent();
            if (this.manualPool) {
                try {
                    Thread.sleep(5000L);
                } catch (Exception e) {
                }
            }
        }
    }

    private static String escapeJson(String text) {
        try {
            StringBuffer escaped = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                char c;
                if ((c = text.charAt(i)) == '\\') {
                    escaped.append("\\\\");
                } else if (c == '"') {
                    escaped.append("\\\"");
                } else if (c == '/') {
                    escaped.append("\\/");
                } else if (c == '\n') {
                    escaped.append("\\n");
                } else {
                    escaped.append(c);
                }
            }
            return escaped.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public final void sendMessage(YahooContactItem buddy, String text) throws UnsupportedEncodingException, YahooException {
        String escaped = escapeJson(text);
        StringBuffer body;
        (body = new StringBuffer("{\"message\":\"")).append(escaped).append("\"}");
        String url = "http://" + this.server + "/v1/message/" + buddy.protocol + "/" + buddy.yahooId;
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("c", this.crumb));
        params.add(new SortableName("sid", this.sessionId));
        HttpClient request = YahooAuth.buildOAuthRequest(url, "POST", params);
        RequestHeaders headers;
        (headers = new RequestHeaders()).add(new SortableName("Content-Type", "application/json;charset=utf-8"));
        new String(request.sendRequest(headers, body.toString().getBytes("UTF-8"), new Flag(false), null));
    }

    public final void sendSms(String number, String text) throws UnsupportedEncodingException, YahooException {
        StringBuffer body;
        (body = new StringBuffer("{\"message\":\"")).append(escapeJson(text)).append("\"}");
        String url = "http://" + this.server + "/v1/message/sms/" + number;
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("c", this.crumb));
        params.add(new SortableName("sid", this.sessionId));
        HttpClient request;
        lastConnection = request = YahooAuth.buildOAuthRequest(url, "POST", params);
        RequestHeaders headers;
        (headers = new RequestHeaders()).add(new SortableName("Content-Type", "application/json;charset=utf-8"));
        new String(request.sendRequest(headers, body.toString().getBytes("UTF-8"), new Flag(false), null));
    }

    public final void keepAlive() {
        String url = "http://" + this.server + "/v1/session/keepalive";
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("_method", "put"));
        params.add(new SortableName("notifyServerToken", "1"));
        params.add(new SortableName("sid", this.sessionId));
        params.add(new SortableName("c", this.crumb));
        HttpClient request = YahooAuth.buildOAuthRequest(url, "POST", params);
        RequestHeaders headers;
        (headers = new RequestHeaders()).add(new SortableName("Content-Length", "0"));
        RequestHeaders responseHeaders = new RequestHeaders();
        new String(request.sendRequest(headers, null, new Flag(false), responseHeaders));
        try {
            for (ListNode node = responseHeaders.head; node != null; node = node.next) {
                SortableName header;
                if ((header = (SortableName) node.value).name.toLowerCase().compareTo("set-cookie") == 0) {
                    this.cookie = header.key;
                    this.cookie = this.cookie.substring(0, this.cookie.indexOf(';'));
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    public final void startLogout() {
        this.workerThread = new LogoutThread(this);
        // The timeout is set up before the logout runs, which cancels it when done.
        (new TimerStarter(this)).run();
        this.workerThread.start();
    }

    public final void logOff() {
        if (ChatScreen.instance != null) {
            ChatScreen.instance.saveGroups();
            ChatScreen.instance.playNotification((byte) 3);
        }
        ChatScreen.instance = null;
        String url = "http://mobile.rest-core.msg.yahoo.com/v1/session";
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("_method", "delete"));
        params.add(new SortableName("sid", this.sessionId));
        params.add(new SortableName("c", this.crumb));
        HttpClient request = YahooAuth.buildOAuthRequest(url, "POST", params);
        RequestHeaders headers;
        (headers = new RequestHeaders()).add(new SortableName("Content-Length", "0"));
        request.sendRequest(headers, null, new Flag(false), null);
    }

    public final void removeBuddy(YahooContactItem buddy) {
        String url = "http://" + this.server + "/v1/buddyrequest/" + buddy.protocol + "/" + buddy.yahooId;
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("_method", "delete"));
        params.add(new SortableName("sid", this.sessionId));
        params.add(new SortableName("c", this.crumb));
        HttpClient request = YahooAuth.buildOAuthRequest(url, "POST", params);
        RequestHeaders headers;
        (headers = new RequestHeaders()).add(new SortableName("Content-Type", "application/json;charset=utf-8"));
        new String(request.sendRequest(headers, new byte[]{'{', '}'}, new Flag(false), null));
    }

    public final void authorizeBuddy(YahooContactItem buddy) {
        String url = "http://" + this.server + "/v1/buddyrequest/" + buddy.protocol + "/" + buddy.yahooId;
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("sid", this.sessionId));
        params.add(new SortableName("c", this.crumb));
        HttpClient request = YahooAuth.buildOAuthRequest(url, "POST", params);
        RequestHeaders headers;
        (headers = new RequestHeaders()).add(new SortableName("Content-Type", "application/json;charset=utf-8"));
        new String(request.sendRequest(headers, new byte[]{'{', '}'}, new Flag(false), null));
    }

    public final void addBuddy(String id, String network, String groupName, String message) throws UnsupportedEncodingException {
        String url = "http://" + this.server + "/v1/group/" + urlEncode(groupName) + "/contact/" + network + "/" + urlEncode(id);
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("_method", "put"));
        params.add(new SortableName("sid", this.sessionId));
        params.add(new SortableName("c", this.crumb));
        HttpClient request;
        lastConnection = request = YahooAuth.buildOAuthRequest(url, "POST", params);
        StringBuffer body;
        (body = new StringBuffer("{\"addAs\":\"")).append(this.loginId).append("\"")
                .append(message != null && message.length() > 0 ? ",\"message\":\"" + escapeJson(message) + "\"" : "").append("}");
        RequestHeaders headers;
        (headers = new RequestHeaders()).add(new SortableName("Content-Type", "application/json;charset=utf-8"));
        new String(request.sendRequest(headers, body.toString().getBytes("UTF-8"), new Flag(false), null));
        YahooContactItem buddy;
        if ((buddy = this.findBuddy(id)) == null) {
            buddy = new YahooContactItem(id, network);
        } else {
            buddy.protocol = network;
        }
        buddy.setScreen(ChatScreen.instance);
        buddy.confirmed = false;
        buddy.offline = true;
        ExpandableItem group = (ExpandableItem) this.groups.find(groupName);
        boolean created = false;
        if (group == null) {
            (group = new ExpandableItem()).setScreen(ChatScreen.instance);
            group.label = groupName;
            this.groups.add(group);
            created = true;
        }
        buddy.addListener(group);
        group.updateOnlineCount();
        this.contacts.add(buddy);
        if (created) {
            ChatScreen.instance.rebuildList();
        }
        ChatScreen.repaintCurrent();
    }

    public final void removeBuddyFromGroup(String id, String network, String groupName) {
        String url = "http://" + this.server + "/v1/group/" + urlEncode(groupName) + "/contact/" + network + "/" + id;
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("_method", "delete"));
        params.add(new SortableName("sid", this.sessionId));
        params.add(new SortableName("c", this.crumb));
        HttpClient request;
        lastConnection = request = YahooAuth.buildOAuthRequest(url, "POST", params);
        RequestHeaders headers;
        (headers = new RequestHeaders()).add(new SortableName("Content-Length", "0"));
        new String(request.sendRequest(headers, null, new Flag(false), null));
        String wanted = id.toLowerCase();
        ListNode node = this.contacts.head;
        int index = 0;
        for (; node != null; node = node.next) {
            YahooContactItem buddy;
            if ((buddy = (YahooContactItem) node.value).yahooId.toLowerCase().compareTo(wanted) == 0) {
                this.contacts.removeAt(index);
                return;
            }
            index++;
        }
    }

    public final void queueAvatarUpdate(YahooContactItem buddy, String preference, String checksum) {
        if (buddy.avatarPreference.compareTo(preference) != 0 || buddy.avatarChecksum.compareTo(checksum) != 0) {
            if (this.updateQueue == null) {
                this.updateQueue = new LinkedObjectList();
            }
            this.updateQueue.add(new Object[]{buddy, preference, checksum});
            if (!this.flushScheduled) {
                (new Timer()).schedule(new QueueDrainTask(this), 1000L);
            }
        }
    }

    private static int avatarSize() {
        int available = (TextLayout.mediumPlain.getHeight() << 1) - 2;
        if (available <= 24) {
            return 16;
        } else if (available <= 32) {
            return 24;
        } else if (available <= 48) {
            return 32;
        } else if (available <= 64) {
            return 48;
        } else {
            return available <= 96 ? 64 : 96;
        }
    }

    public final void loadDisplayImage(YahooContactItem buddy, String preference, String checksum) {
        try {
            String url = "http://rest-img.msg.yahoo.com/v1/displayImage/" + (preference.compareTo("2") == 0 ? "custom" : "avatar") + "/" + buddy.protocol + "/" + buddy.yahooId;
            RequestHeaders params = new RequestHeaders();
            int size = avatarSize();
            params.add(new SortableName("width", "" + size));
            params.add(new SortableName("height", "" + size));
            params.add(new SortableName("c", this.crumb));
            HttpClient request = YahooAuth.buildOAuthRequest(url, "GET", params);
            byte[] imageData = request.sendRequest(null, null, new Flag(false), null);
            RecordStoreQueue.deleteStore("img_" + ConversationItem.lookupOrAddIndex(buddy.yahooId));
            RecordStoreQueue store = null;
            try {
                RecordDataOutputStream writer;
                (writer = (store = RecordStoreQueue.open("img_" + ConversationItem.lookupOrAddIndex(buddy.yahooId), true)).newWriter()).writeUTF(preference);
                writer.writeUTF(checksum);
                if (imageData == null) {
                    writer.writeInt(0);
                } else {
                    writer.writeInt(imageData.length);
                    writer.write(imageData);
                }
                writer.close();
            } catch (Exception e) {
            } finally {
                try {
                    store.close();
                } catch (Exception e) {
                }
            }
            if (Midlet.KIsShowImage) {
                buddy.avatar = Image.createImage(new ByteArrayInputStream(imageData));
            }
            buddy.avatarPreference = preference;
            buddy.avatarChecksum = checksum;
        } catch (Exception e) {
        }
    }

    public final Image fetchAvatar(YahooContactItem buddy, int size) {
        Image image = null;
        try {
            String url = "http://rest-img.msg.yahoo.com/v1/displayImage/" + (buddy.avatarPreference.compareTo("2") == 0 ? "custom" : "avatar") + "/" + buddy.protocol + "/" + buddy.yahooId;
            RequestHeaders params;
            (params = new RequestHeaders()).add(new SortableName("width", "" + 96));
            params.add(new SortableName("height", "" + 96));
            params.add(new SortableName("c", this.crumb));
            HttpClient request = YahooAuth.buildOAuthRequest(url, "GET", params);
            byte[] imageData = request.sendRequest(null, null, new Flag(false), null);
            image = Image.createImage(new ByteArrayInputStream(imageData));
        } catch (Exception e) {
        }
        return image;
    }

    public final String uploadDisplayImage(FileItem image, String text) {
        try {
            String path;
            int dot = (path = image.path).lastIndexOf('.');
            String contentType = "image/" + path.substring(dot + 1);
            String url = "http://rest-img.msg.yahoo.com/v1/displayImage/custom/yahoo/" + this.loginId;
            RequestHeaders params;
            (params = new RequestHeaders()).add(new SortableName("c", this.crumb));
            params.add(new SortableName("setImage", "1"));
            HttpClient request = YahooAuth.buildOAuthRequest(url, "POST", params);
            HttpConnection connection = null;
            OutputStream out = null;
            FileConnection file = null;
            InputStream in = null;
            byte[] buffer = new byte[1024];
            Exception failure = null;
            RequestHeaders headers;
            (headers = new RequestHeaders()).add(new SortableName("Content-Type", contentType));
            headers.add(new SortableName("Content-Length", "" + image.fileSize));
            String checksum = null;
            try {
                new Flag(false);
                out = (connection = request.createConnection(headers)).openOutputStream();
                in = (file = (FileConnection) Connector.open(image.path, 1)).openInputStream();
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.close();
                RequestHeaders responseHeaders = new RequestHeaders();
                new Flag(false);
                request.readResponse(connection, responseHeaders);
                SortableName header;
                if ((header = (SortableName) responseHeaders.find("x-yahoo-msgr-ichecksum")) != null) {
                    checksum = header.key;
                }
            } catch (Exception e) {
                failure = e;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
                if (file != null) {
                    try {
                        file.close();
                    } catch (Exception e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (Exception e) {
                    }
                }
            }
            if (failure != null) {
                throw failure;
            }
            return checksum;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void setPresence(int state, String message) throws UnsupportedEncodingException {
        String original = message;
        String escaped = escapeJson(message);
        String url = "http://" + this.server + "/v1/presence";
        StringBuffer body;
        (body = new StringBuffer()).append("{\"presenceState\":").append(state);
        if (escaped != null && escaped.length() > 0) {
            body.append(",\"presenceMessage\":\"").append(escaped).append('"');
        } else {
            escaped = "";
        }
        body.append('}');
        if (state == 2 && escaped.length() > 0) {
            this.ownBuddy.presenceState = 99;
            this.ownBuddy.dndStatus = 1;
        }
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("_method", "put"));
        params.add(new SortableName("sid", this.sessionId));
        params.add(new SortableName("c", this.crumb));
        HttpClient request;
        lastConnection = request = YahooAuth.buildOAuthRequest(url, "POST", params);
        RequestHeaders headers;
        (headers = new RequestHeaders()).add(new SortableName("Content-Type", "application/json;charset=utf-8"));
        new String(request.sendRequest(headers, body.toString().getBytes("UTF-8"), new Flag(false), null));
        String saved = original;
        if (original == null) {
            saved = "";
        }
        if (state >= 0) {
            if (saved.length() > 0) {
                this.ownBuddy.presenceState = 99;
                if (this.ownBuddy.presenceState == 99 && state == 2) {
                    this.ownBuddy.dndStatus = 1;
                } else if (state == 999) {
                    this.ownBuddy.dndStatus = 2;
                } else {
                    this.ownBuddy.dndStatus = 0;
                }
                this.ownBuddy.presenceMessage = saved;
            } else {
                this.ownBuddy.presenceState = state;
                this.ownBuddy.presenceMessage = saved;
            }
            this.ownBuddy.online = true;
        } else {
            this.ownBuddy.online = false;
        }
        if (RecordStoreQueue.exists("_status")) {
            RecordStoreQueue.deleteStore("_status");
        }
        RecordDataOutputStream writer = null;
        try {
            (writer = RecordStoreQueue.createWriter("_status")).writeInt(state);
            writer.writeUTF(saved);
        } catch (Exception e) {
        } finally {
            try {
                writer.close();
            } catch (Exception e) {
            }
        }
    }

    public final LinkedObjectList getIgnoreList() throws JSONException {
        LinkedObjectList ignored = null;
        String url = "http://" + this.server + "/v1/ignorelist";
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("sid", this.sessionId));
        params.add(new SortableName("c", this.crumb));
        HttpClient request = YahooAuth.buildOAuthRequest(url, "GET", params);
        RequestHeaders headers = new RequestHeaders();
        String response;
        if ((response = new String(request.sendRequest(headers, null, new Flag(false), null))).length() > 0) {
            JSONArray users = new JSONObject(response).getArray("ignoredUsers");
            ignored = new LinkedObjectList();
            int count = users.size();
            for (int i = 0; i < count; i++) {
                ignored.add(users.get(i).getObject("ignoredUser").getString("id"));
            }
        }
        return ignored;
    }

    public final void setIgnored(String id, boolean ignore) throws UnsupportedEncodingException {
        String url = "http://" + this.server + "/v1/ignorelist";
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("sid", this.sessionId));
        params.add(new SortableName("_method", "delete"));
        params.add(new SortableName("c", this.crumb));
        HttpClient request = YahooAuth.buildOAuthRequest(url, "POST", params);
        RequestHeaders headers;
        (headers = new RequestHeaders()).add(new SortableName("Content-Type", "application/json;charset=utf-8"));
        StringBuffer body;
        (body = new StringBuffer()).append("{\"members\":[{\"id\":\"");
        body.append(id);
        body.append("\",\"network\":\"yahoo\"}]}");
        new String(request.sendRequest(headers, body.toString().getBytes("UTF-8"), new Flag(false), null));
    }

    public final LinkedObjectList setStealth(boolean visible, YahooContactItem buddy, boolean remove) throws UnsupportedEncodingException {
        String url = "http://" + this.server + "/v1/stealth/invisiblelist";
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("sid", this.sessionId));
        params.add(new SortableName("_method", !remove ? "put" : "delete"));
        params.add(new SortableName("c", this.crumb));
        HttpClient request;
        lastConnection = request = YahooAuth.buildOAuthRequest(url, "POST", params);
        RequestHeaders headers;
        (headers = new RequestHeaders()).add(new SortableName("Content-Type", "application/json;charset=utf-8"));
        StringBuffer body;
        (body = new StringBuffer()).append("{\"members\":[{\"id\":\"");
        body.append(buddy.yahooId);
        body.append("\",\"network\":\"");
        body.append(buddy.protocol);
        body.append("\"}]}");
        new String(request.sendRequest(headers, body.toString().getBytes("UTF-8"), new Flag(false), null));
        buddy.appearOffline = !remove;
        return null;
    }

    private LinkedObjectList getStealthList(boolean visible) throws JSONException {
        LinkedObjectList users = null;
        String url = "http://" + this.server + "/v1/stealth/invisiblelist";
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("sid", this.sessionId));
        params.add(new SortableName("c", this.crumb));
        HttpClient request = YahooAuth.buildOAuthRequest(url, "GET", params);
        RequestHeaders headers = new RequestHeaders();
        String response;
        if ((response = new String(request.sendRequest(headers, null, new Flag(false), null))).length() > 0) {
            JSONArray userList = new JSONObject(response).getArray("users");
            users = new LinkedObjectList();
            int count = userList.size();
            for (int i = 0; i < count; i++) {
                users.add(userList.get(i).getObject("user").getString("id"));
            }
        }
        return users;
    }

    public final void addToIgnoreList(YahooContactItem buddy) throws UnsupportedEncodingException {
        String url = "http://" + this.server + "/v1/ignorelist";
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("_method", "put"));
        params.add(new SortableName("sid", this.sessionId));
        params.add(new SortableName("c", this.crumb));
        HttpClient request = YahooAuth.buildOAuthRequest(url, "POST", params);
        StringBuffer body;
        (body = new StringBuffer("{\"members\":[{\"id\":\"")).append(buddy.yahooId).append("\",\"network\":\"").append(buddy.protocol).append("\"}]}");
        RequestHeaders headers;
        (headers = new RequestHeaders()).add(new SortableName("Content-Type", "application/json;charset=utf-8"));
        new String(request.sendRequest(headers, body.toString().getBytes("UTF-8"), new Flag(false), null));
    }

    public final void moveBuddy(YahooContactItem buddy, String groupName) {
        try {
            String url = "http://" + this.server + "/v1/contacts";
            RequestHeaders params;
            (params = new RequestHeaders()).add(new SortableName("sid", this.sessionId));
            params.add(new SortableName("c", this.crumb));
            params.add(new SortableName("action", "move"));
            HttpClient request;
            lastConnection = request = YahooAuth.buildOAuthRequest(url, "POST", params);
            StringBuffer body;
            (body = new StringBuffer("{\"moves\":[{\"buddyId\":\"")).append(buddy.yahooId).append("\",\"network\":\"");
            body.append(buddy.protocol).append("\",\"fromGroup\":\"");
            body.append(((ExpandableItem) buddy.groups.head.value).label).append("\",\"toGroup\":\"");
            body.append(groupName).append("\"}]}");
            RequestHeaders headers;
            (headers = new RequestHeaders()).add(new SortableName("Content-Type", "application/json;charset=utf-8"));
            String response = new String(request.sendRequest(headers, body.toString().getBytes("UTF-8"), new Flag(false), null));
            int result;
            if ((result = new JSONObject(response).getArray("moves").get(0).getInt("result")) != 0) {
                String error;
                switch (result) {
                    case -1009:
                        error = "Capability Check Error";
                        break;
                    case -1006:
                        error = "Underage Error";
                        break;
                    case -1005:
                        error = Localization.getText("wrong_number");
                        break;
                    case -1004:
                        error = "Unsupported User Agent ID Error";
                        break;
                    case -1003:
                        error = "Unsupported Content Type Error";
                        break;
                    case -1002:
                        error = "Invalid Crumb Error";
                        break;
                    case -1001:
                        error = "Invalid Target Error";
                        break;
                    case -1000:
                        error = "Invalid Sender Error";
                        break;
                    case 0:
                        error = "OK";
                        break;
                    case 1:
                        error = "Internal Server Error";
                        break;
                    case 2:
                        error = "User Exists Error";
                        break;
                    case 3:
                        error = "User Does Not Exist Error";
                        break;
                    case 4:
                        error = "Invalid Credentials Error";
                        break;
                    case 6:
                        error = "Max Buddies Error";
                        break;
                    case 7:
                        error = "Max Groups Error";
                        break;
                    case 8:
                        error = "Group Exists Error";
                        break;
                    case 10:
                        error = "Max Ignored Users Error";
                        break;
                    case 12:
                        error = "User Is Buddy Error";
                        break;
                    case 22:
                        error = "Yahoo Parents Control Error";
                        break;
                    case 28:
                        error = "Session Expired Error";
                        break;
                    case 30:
                        error = "Ban Error";
                        break;
                    case 32:
                        error = "Invalid Group ID Error";
                        break;
                    case 33:
                        error = "User In Ignore List Error";
                        break;
                    case 42:
                        error = "Max Pending Buddy Authorizations Error";
                        break;
                    default:
                        error = "Internal Server Error";
                        break;
                }
                throw new Exception("Error from server: " + error);
            }
            ExpandableItem oldGroup;
            (oldGroup = (ExpandableItem) buddy.groups.head.value).removeChild(buddy);
            buddy.groups.remove(oldGroup);
            ExpandableItem newGroup = (ExpandableItem) this.groups.find(groupName);
            boolean created = false;
            if (newGroup == null) {
                (newGroup = new ExpandableItem()).label = groupName;
                newGroup.summary = groupName;
                this.groups.add(newGroup);
                created = true;
            }
            boolean wasExpanded;
            if (wasExpanded = newGroup.expanded) {
                newGroup.activate();
            }
            buddy.addListener(newGroup);
            newGroup.updateOnlineCount();
            if (wasExpanded) {
                newGroup.activate();
            }
            if (created) {
                ChatScreen.instance.rebuildList();
            }
            ChatScreen.repaintCurrent();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void renameGroup(ExpandableItem group, String name, Flag flag) throws UnsupportedEncodingException {
        if (group.children.size == 0) {
            return;
        }
        String url = "http://" + this.server + "/v1/group/" + urlEncode(group.label);
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("sid", this.sessionId));
        params.add(new SortableName("c", this.crumb));
        HttpClient request;
        lastConnection = request = YahooAuth.buildOAuthRequest(url, "POST", params);
        StringBuffer body;
        (body = new StringBuffer("{\"groupName\":\"")).append(escapeJson(name)).append("\"}");
        RequestHeaders headers;
        (headers = new RequestHeaders()).add(new SortableName("Content-Type", "application/json;charset=utf-8"));
        new String(request.sendRequest(headers, body.toString().getBytes("UTF-8"), flag, null));
        group.label = name;
        group.summary = name;
        this.groups.remove(group);
        this.groups.add(group);
    }

    public final void updateContact(YahooContactItem buddy, String nickname, String firstName, String lastName, String mobile) throws UnsupportedEncodingException, JSONException {
        String url = "http://" + this.server + "/v1/contact/" + buddy.protocol + "/" + buddy.yahooId;
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("_method", "put"));
        params.add(new SortableName("sid", this.sessionId));
        params.add(new SortableName("c", this.crumb));
        HttpClient request;
        lastConnection = request = YahooAuth.buildOAuthRequest(url, "POST", params);
        StringBuffer body;
        (body = new StringBuffer("{\"addressbook\":{\"id\":\"")).append(buddy.addressBookId).append("\"");
        if (buddy.nickname.length() > 0 || nickname.length() > 0) {
            body.append(",\"nickname\":\"").append(escapeJson(nickname)).append("\"");
        }
        if (buddy.firstName.length() <= 0 && firstName.length() <= 0) {
            body.append(",\"firstname\":null");
        } else {
            body.append(",\"firstname\":\"").append(escapeJson(firstName)).append("\"");
        }
        if (buddy.lastName.length() <= 0 && lastName.length() <= 0) {
            body.append(",\"lastname\":null");
        } else {
            body.append(",\"lastname\":\"").append(escapeJson(lastName)).append("\"");
        }
        if (mobile.length() > 0) {
            body.append(",\"mobileno\":\"").append(escapeJson(mobile)).append("\"");
        } else {
            body.append(",\"mobileno\":null");
        }
        body.append("}}");
        RequestHeaders headers;
        (headers = new RequestHeaders()).add(new SortableName("Content-Type", "application/json;charset=utf-8"));
        new String(request.sendRequest(headers, body.toString().getBytes("UTF-8"), new Flag(false), null));
        if (buddy.addressBookId == -1) {
            this.refreshContact(buddy);
            return;
        }
        buddy.nickname = nickname;
        buddy.firstName = firstName;
        buddy.lastName = lastName;
        buddy.mobileNumber = mobile;
        buddy.updateDisplayName();
    }

    public final void refreshContact(YahooContactItem buddy) throws JSONException {
        String url = "http://" + this.server + "/v1/contact/" + buddy.protocol + "/" + buddy.yahooId;
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("sid", this.sessionId));
        params.add(new SortableName("c", this.crumb));
        params.add(new SortableName("fields", "-uri"));
        params.add(new SortableName("fields", "+addressbook"));
        HttpClient request = YahooAuth.buildOAuthRequest(url, "GET", params);
        String response = new String(request.sendRequest(null, null, new Flag(false), null));
        JSONObject contact;
        if ((contact = new JSONObject(response).getObject("contact")).has("addressbook")) {
            try {
                JSONObject addressBook;
                if ((addressBook = contact.getObject("addressbook")).size() > 0) {
                    buddy.addressBookId = Integer.parseInt(addressBook.getString("id"));
                    if (addressBook.has("nickname")) {
                        buddy.nickname = addressBook.getString("nickname");
                    }
                    if (addressBook.has("firstname")) {
                        buddy.firstName = addressBook.getString("firstname");
                    }
                    if (addressBook.has("lastname")) {
                        buddy.lastName = addressBook.getString("lastname");
                    }
                    if (addressBook.has("mobileno")) {
                        buddy.mobileNumber = addressBook.getString("mobileno");
                    }
                    buddy.updateDisplayName();
                }
            } catch (Exception e) {
            }
        }
    }

    public final void respondFileTransfer(YahooContactItem buddy, String ftSessionId, boolean accept) throws UnsupportedEncodingException {
        String url = "http://" + this.server + "/v1/filetransfer/relay";
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("sid", this.sessionId));
        params.add(new SortableName("c", this.crumb));
        StringBuffer body;
        (body = new StringBuffer("{\"sendAs\":\"")).append(this.loginId).append("\",\"action\":\"");
        body.append(accept ? "accept" : "decline").append("\",\"ftSessionId\":\"");
        body.append(ftSessionId).append("\",\"target\":\"");
        body.append(buddy.yahooId).append("\"}");
        HttpClient request = YahooAuth.buildOAuthRequest(url, "POST", params);
        RequestHeaders headers;
        (headers = new RequestHeaders()).add(new SortableName("Content-Type", "application/json;charset=utf-8"));
        new String(request.sendRequest(headers, body.toString().getBytes("UTF-8"), new Flag(false), null));
    }

    public final String inviteFileTransfer(YahooContactItem buddy, String fileName, int fileSize) throws UnsupportedEncodingException {
        String url = "http://" + this.server + "/v1/filetransfer/relay";
        RequestHeaders params;
        (params = new RequestHeaders()).add(new SortableName("sid", this.sessionId));
        params.add(new SortableName("c", this.crumb));
        StringBuffer body;
        (body = new StringBuffer("{\"sendAs\":\"")).append(this.loginId).append("\",\"action\":\"invite\",\"ftSessionId\":\"");
        StringBuffer transferId = new StringBuffer();
        Random random = new Random();
        for (int i = 0; i < 18; i++) {
            switch (random.nextInt(3)) {
                case 0:
                    transferId.append((char) (97 + random.nextInt(26)));
                    break;
                case 1:
                    transferId.append((char) (65 + random.nextInt(26)));
                    break;
                default:
                    transferId.append((char) (48 + random.nextInt(10)));
                    break;
            }
        }
        body.append(transferId.toString()).append("\",\"target\":\"");
        body.append(buddy.yahooId).append("\",\"files\":[{\"fileName\":\"").append(escapeJson(fileName)).append("\",\"fileSize\":").append(fileSize).append("}]}");
        HttpClient request = YahooAuth.buildOAuthRequest(url, "POST", params);
        RequestHeaders headers;
        (headers = new RequestHeaders()).add(new SortableName("Content-Type", "application/json;charset=utf-8"));
        new String(request.sendRequest(headers, body.toString().getBytes("UTF-8"), new Flag(false), null));
        return transferId.toString();
    }

    public final void sendFile(JSONObject event, FileTransferItem transfer) {
        try {
            transfer.transferState = 8;
            String url = "http://" + this.relayHost + "/relay";
            RequestHeaders params;
            (params = new RequestHeaders()).add(new SortableName("token", event.getString("token")));
            if (event.has("sender")) {
                params.add(new SortableName("sender", event.getString("sender")));
            }
            params.add(new SortableName("receiver", event.getString("receiver")));
            HttpClient request = YahooAuth.buildOAuthRequest(url, "POST", params);
            RequestHeaders headers = new RequestHeaders();
            String fileName;
            int dot = (fileName = event.getString("fileName")).lastIndexOf('.');
            String extension = null;
            String contentType = "text/txt";
            if (dot != -1) {
                extension = fileName.substring(dot + 1).toLowerCase();
            }
            try {
                if (extension != null && (extension.compareTo("jpg") == 0 || extension.compareTo("bmp") == 0) || extension.compareTo("jpeg") == 0
                        || extension.compareTo("gif") == 0) {
                    contentType = "image/" + extension;
                }
            } catch (Exception e) {
            }
            headers.add(new SortableName("Content-type", contentType));
            headers.add(new SortableName("Cache-Control", "no-cache"));
            HttpConnection connection = null;
            OutputStream out = null;
            FileConnection file = null;
            InputStream in = null;
            byte[] buffer = new byte[1024];
            Exception failure = null;
            transfer.progress = 0;
            try {
                new Flag(false);
                out = (connection = request.createConnection(headers)).openOutputStream();
                in = (file = (FileConnection) Connector.open(transfer.outgoingFile.path, 1)).openInputStream();
                ItemCanvas current = (ItemCanvas) Midlet.iDisplay.getCurrent();
                try {
                    int read;
                    while (transfer.transferState == 8 && (read = in.read(buffer, 0, 1024)) != -1) {
                        transfer.progress += read;
                        out.write(buffer, 0, read);
                        current.scheduleRedraw();
                    }
                } catch (Exception e) {
                }
                try {
                    out.close();
                    new Flag(false);
                    request.readResponse(connection, null);
                } catch (Exception e) {
                    e.getMessage();
                }
            } catch (Exception e) {
                failure = e;
                if ("Malformed Status-Line".equals(e.getMessage())) {
                    failure = null;
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
                if (file != null) {
                    try {
                        file.close();
                    } catch (Exception e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (Exception e) {
                    }
                }
            }
            if (transfer.transferState == 8) {
                if (failure != null) {
                    transfer.transferState = 10;
                    transfer.notifyStateChanged();
                    throw failure;
                }
                transfer.transferState = 9;
                transfer.notifyStateChanged();
            }
            ItemCanvas current;
            (current = (ItemCanvas) Midlet.iDisplay.getCurrent()).scheduleRedraw();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void startFileSend(YahooContactItem buddy, String ftSessionId, FileTransferItem transfer) {
        try {
            transfer.transferState = 8;
            String url = "http://" + this.server + "/v1/filetransfer/relay";
            RequestHeaders params;
            (params = new RequestHeaders()).add(new SortableName("sid", this.sessionId));
            params.add(new SortableName("c", this.crumb));
            HttpConnection connection;
            (connection = (HttpConnection) Connector.open("http://relay-lookup.example/yahoo/getip.jsp")).getResponseCode();
            InputStream in = connection.openInputStream();
            int length;
            byte[] data = new byte[(length = (int) connection.getLength()) > 0 ? length : 0];
            if (length > 0) {
                // Reads until the whole body is in or the stream ends.
                int offset = 0;
                for (int read = 0; offset != length && read != -1; read = in.read(data, offset, length - offset), offset += read) {
                }
            } else {
                // Without a Content-Length the body is read to its end.
                java.io.ByteArrayOutputStream rest = new java.io.ByteArrayOutputStream();
                for (int read; (read = in.read()) != -1; rest.write(read)) {
                }
                data = rest.toByteArray();
            }
            in.close();
            connection.close();
            this.relayHost = new String(data);
            this.relayHost = this.relayHost.trim();
            StringBuffer body;
            (body = new StringBuffer("{\"sendAs\":\"")).append(this.loginId).append("\",\"action\":\"send\",\"ftSessionId\":\"");
            body.append(ftSessionId).append("\",\"target\":\"");
            body.append(buddy.yahooId).append("\",\"fileName\":\"").append(escapeJson(transfer.outgoingFile.fileName)).append("\",\"relayIP\":\"")
                    .append(this.relayHost).append("\"}");
            HttpClient request = YahooAuth.buildOAuthRequest(url, "POST", params);
            RequestHeaders headers;
            (headers = new RequestHeaders()).add(new SortableName("Content-Type", "application/json;charset=utf-8"));
            new String(request.sendRequest(headers, body.toString().getBytes("UTF-8"), new Flag(false), null));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void receiveFile(JSONObject event, FileTransferItem transfer) {
        try {
            transfer.transferState = 3;
            String url = "http://" + this.server + "/v1/filetransfer/relay";
            RequestHeaders params;
            (params = new RequestHeaders()).add(new SortableName("sid", this.sessionId));
            params.add(new SortableName("c", this.crumb));
            StringBuffer body;
            (body = new StringBuffer("{\"sendAs\":\"")).append(this.loginId).append("\",\"action\":\"");
            body.append("receive").append("\",\"ftSessionId\":\"");
            body.append(event.getString("sessionId")).append("\",\"target\":\"");
            body.append(event.getString("sender")).append("\"");
            String token;
            if ((token = event.getString("token")).indexOf(2) != -1) {
                int index = token.indexOf(2);
                token = token.substring(0, index) + "\\u0002" + token.substring(index + 1);
            }
            String fileName = event.getString("fileName");
            body.append(",\"token\":\"").append(token).append("\"");
            body.append(",\"fileName\":\"").append(escapeJson(fileName)).append("\"");
            body.append(",\"relayIP\":\"").append(event.getString("transferTag")).append("\"");
            body.append("}");
            HttpClient request = YahooAuth.buildOAuthRequest(url, "POST", params);
            RequestHeaders headers;
            (headers = new RequestHeaders()).add(new SortableName("Content-Type", "application/json;charset=utf-8"));
            new String(request.sendRequest(headers, body.toString().getBytes("UTF-8"), new Flag(false), null));
            String relayUrl = "http://" + event.getString("transferTag") + "/relay";
            RequestHeaders relayParams;
            (relayParams = new RequestHeaders()).add(new SortableName("token", event.getString("token")));
            relayParams.add(new SortableName("sender", event.getString("sender")));
            relayParams.add(new SortableName("receiver", event.getString("receiver")));
            HttpClient relayRequest = YahooAuth.buildOAuthRequest(relayUrl, "GET", relayParams);
            new RequestHeaders();
            HttpConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            byte[] buffer = new byte[10240];
            transfer.progress = 0;
            Exception failure = null;
            FileConnection file;
            if ((file = (FileConnection) Connector.open(transfer.currentFile.path + localFileName(fileName), 3)).exists()) {
                file.delete();
            }
            file.create();
            try {
                out = file.openOutputStream();
            } catch (Exception e) {
                Midlet.iDisplay.getCurrent();
            }
            try {
                in = (connection = relayRequest.openConnection(null, null, new Flag(false), null)).openInputStream();
                transfer.progress = 0;
                ItemCanvas current = (ItemCanvas) Midlet.iDisplay.getCurrent();
                int read;
                while (transfer.transferState == 3 && (read = in.read(buffer, 0, 10240)) != -1 && transfer.progress < transfer.fileSize) {
                    out.write(buffer, 0, read);
                    transfer.progress += read;
                    current.scheduleRedraw();
                }
                out.flush();
            } catch (Exception e) {
                failure = e;
                if ("Malformed Status-Line".equals(e.getMessage())) {
                    failure = null;
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (Exception e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }
                if (file != null) {
                    try {
                        file.close();
                    } catch (Exception e) {
                    }
                }
            }
            if (transfer.transferState == 3) {
                if (failure != null) {
                    transfer.transferState = 11;
                    transfer.notifyStateChanged();
                    throw failure;
                }
                transfer.transferState = 4;
                transfer.notifyStateChanged();
            }
            ItemCanvas current;
            (current = (ItemCanvas) Midlet.iDisplay.getCurrent()).scheduleRedraw();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static String localFileName(String name) {
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(cut + 1);
        if (base.length() == 0 || base.equals(".") || base.equals("..")) {
            throw new IllegalArgumentException(name);
        }
        return base;
    }

    private static String urlEncode(String text) {
        StringBuffer encoded = new StringBuffer(text);
        for (int i = text.length() - 1; i >= 0; i--) {
            char c;
            if (((c = text.charAt(i)) < 'A' || c > 'Z') && (c < 'a' || c > 'z')
                    && (c < '0' || c > '9') && c != '-' && c != '.' && c != '_'
                    && c != '~') {
                encoded.deleteCharAt(i);
                encoded.insert(i, HttpClient.urlEncode(String.valueOf(c)));
            }
        }
        return encoded.toString();
    }

    public static final String replaceAll(String text, String target, String replacement) {
        StringBuffer buffer;
        replaceInBuffer(buffer = new StringBuffer(text), target, replacement);
        return buffer.toString();
    }

    private static void replaceInBuffer(StringBuffer buffer, String target, String replacement) {
        for (int index = buffer.toString().indexOf(target); index != -1; index = buffer.toString()
                .indexOf(target, index + replacement.length())) {
            buffer.delete(index, index + target.length());
            buffer.insert(index, replacement);
        }
    }

    public final YahooContactItem findBuddy(String id) {
        String wanted = id.toLowerCase();
        for (ListNode node = this.contacts.head; node != null; node = node.next) {
            YahooContactItem buddy;
            if ((buddy = (YahooContactItem) node.value).yahooId.toLowerCase().compareTo(wanted) == 0) {
                return buddy;
            }
        }
        return null;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
