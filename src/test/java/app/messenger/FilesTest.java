/*
 * Tests the user's own status and picture, contacts' pictures, file transfers in both directions
 * and the logging of transfer errors. Setup starts the phone from the beginning and writes files
 * into the emulated c root before passing the terms screen, then signs in and shares the list with
 * ContactsTest so its focus helpers work. A file transfer lives as the newest item of a
 * conversation: transferIn reads it and waitForState polls its transferState, while Peer calls to
 * the local server and relay play the other side. Tests run in name order, and each continues from
 * the screen the previous one left.
 */
package app.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FilesTest {

    static Object list;
    static Peer bob;
    /**
     * Fixed picture bytes, written as pic.png and uploaded as bob's picture, then compared byte
     * for byte with what the server returns.
     */
    static final byte[] PICTURE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mM4cOAAAASEAkHfcHyLAAAAAElFTkSuQmCC");

    @BeforeClass
    public static void signIn() throws Exception {
        Phone.startServer();
        bob = Peer.friends("amy", "bob", "Friends");
        // Unlike startToSignIn, this starts at the terms screen, which is accepted below.
        Phone.start();
        // Four files and a folder go into the c root: pic.png and the 60000-byte big.png test the
        // picture filter, notes.doc and hello.txt fill the file list, and inbox is the folder a
        // received file is saved in.
        Files.write(Phone.file("c", "pic.png").toPath(), PICTURE);
        Files.write(Phone.file("c", "big.png").toPath(), new byte[60000]);
        Files.write(Phone.file("c", "notes.doc").toPath(), "notes".getBytes());
        Files.write(Phone.file("c", "hello.txt").toPath(), "hello bob".getBytes());
        Phone.file("c", "inbox").mkdirs();
        Phone.waitFor("TermsScreen");
        Phone.menu("Accept");
        Phone.waitFor("MessageView");
        Phone.key(Phone.SELECT);
        Phone.waitFor("SignInForm");
        ContactsTest.list = list = Phone.signIn("amy", "pw");
        Phone.expectText("Friends \nbob \n", list);
    }

    @Test
    public void aMyStatusReachesContactsAndIsRestored() throws Exception {
        // Consumes the status bob gets at sign-in, so the later waits see the status set below.
        bob.await("buddyStatus");
        Phone.menu("My details");
        Phone.waitFor("ItemCanvas");
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);                      // the status choice
        Phone.waitFor("List");
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);                      // busy
        Phone.waitFor("ItemCanvas");
        // DOWN moves to the status message field.
        Phone.key(Phone.DOWN);
        Phone.type("away");
        Phone.menu("OK");
        Phone.waitFor("ChatScreen");
        // Waits for a status whose presenceState is 2, then checks its message.
        JSONObject status = bob.awaitWhere("buddyStatus", "presenceState", 2);
        assertEquals("away", status.getString("presenceMessage"));

        Phone.menu("Sign out");
        Phone.waitFor("MessageView");
        Phone.key(Phone.MENU);
        Phone.waitFor("SignInForm");
        // bob must see amy log off before she signs in again, so the next status comes from the
        // new session.
        bob.await("logOff");
        Phone.clearSignInForm();
        ContactsTest.list = list = Phone.signIn("amy", "pw");
        // After signing in anew, the saved status is sent again without being set.
        status = bob.awaitWhere("buddyStatus", "presenceState", 2);
        assertEquals("away", status.getString("presenceMessage"));
    }

    @Test
    public void bMyPictureIsChosenFromTheFilesUploadedAndRemoved() throws Exception {
        Phone.menu("My details");
        Phone.waitFor("ItemCanvas");
        // Four UP presses move from the current field to the picture row.
        for (int i = 0; i < 4; i++) {
            Phone.key(Phone.UP);
        }
        Phone.key(Phone.SELECT);                      // the picture
        Object browser = Phone.waitFor("FileBrowser");
        Phone.expectText("c \ne: \n", browser);
        Phone.key(Phone.SELECT);                      // c:
        Phone.expectText("inbox \npic.png \n", browser);   // too large or not a picture: not offered
        Phone.focusRow(browser, "pic.png");
        Phone.key(Phone.SELECT);
        Phone.waitFor("ItemCanvas");
        // The upload announces a checksum to bob, and the server hands back exactly the bytes
        // written as pic.png.
        String checksum = bob.await("displayImage").getString("checksum");
        assertArrayEquals(PICTURE, bob.raw("GET", "/v1/displayImage/custom/yahoo/amy", "", null));
        Object own = Phone.field(Phone.field(list, "session"), "ownBuddy");
        // The own avatar is compared by identity: an uploaded picture is a different object from
        // the shared defaultAvatar, and removing it puts that same object back.
        assertTrue(Phone.field(own, "avatar") != Phone.global("unnamed.YahooConnection", "defaultAvatar"));
        assertEquals(checksum, Phone.field(own, "avatarChecksum"));
        Phone.menu("Remove picture");
        assertTrue(Phone.field(own, "avatar") == Phone.global("unnamed.YahooConnection", "defaultAvatar"));
        Phone.key(Phone.BACK);
        Phone.waitFor("ChatScreen");
    }

    @Test
    public void cAContactsPictureIsFetchedAndKept() throws Exception {
        Object contact = Phone.contact(list, "bob");
        Object blank = Phone.field(contact, "avatar");
        bob.raw("POST", "/v1/displayImage/custom/yahoo/bob", "&setImage=1", PICTURE);
        // Polls up to 10 seconds until the contact's checksum is no longer empty, the sign that
        // the picture was fetched.
        for (int i = 0; i < 100 && "".equals(Phone.field(contact, "avatarChecksum")); i++) {
            Thread.sleep(100);
        }
        assertTrue(!"".equals(Phone.field(contact, "avatarChecksum")));
        assertTrue(Phone.field(contact, "avatar") != blank);
        // The fetched picture is kept in a record store named img_1.0.
        assertTrue(java.util.Arrays.asList(Phone.stores()).contains("img_1.0"));
    }

    static Object conversationOf(Object chat) throws Exception {
        // Reaches the conversation through the chat's root item and its entry.
        return Phone.field(Phone.field(Phone.field(chat, "rootItem"), "entry"), "conversation");
    }

    static Object transferIn(Object chat) throws Exception {
        // Reads the newest item, so it must be called right after the transfer appears and before
        // another message is added.
        return Phone.field(Phone.field(Phone.field(conversationOf(chat), "itemList"), "tail"), "value");
    }

    /** Puts the focus of a chat on its newest message. */
    static void focusNewest(Object chat) throws Exception {
        // UP puts the focus on the message panel; DOWN is then pressed, at most 20 times, until
        // iSelectedIndex reaches size minus 1, so a panel of 3 items stops at index 2.
        Phone.key(Phone.UP);
        Object panel = Phone.field(Phone.field(Phone.field(chat, "items"), "head"), "value");
        int last = ((Number) Phone.field(Phone.field(panel, "iItems"), "size")).intValue() - 1;
        for (int i = 0; i < 20 && ((Number) Phone.field(panel, "iSelectedIndex")).intValue() < last; i++) {
            Phone.key(Phone.DOWN);
        }
    }

    static void waitForState(Object transfer, int state) throws Exception {
        // Polls up to 100 times, about 10 seconds, then asserts the state.
        for (int i = 0; i < 100 && ((Number) Phone.field(transfer, "transferState")).intValue() != state; i++) {
            Thread.sleep(100);
        }
        assertEquals(state, ((Number) Phone.field(transfer, "transferState")).intValue());
    }

    @Test
    public void dAFileIsSentThroughTheRelayOrDeclined() throws Exception {
        // The chat offers Send file to someone not on the list (a list contact's chat offers
        // the contact's details in its place).
        Peer dan = Peer.signIn("dan", 0);
        // dan is not on the list, so his chat is opened by sending him a message first.
        Phone.menu("Send message to...");
        Phone.waitFor("TitledScreen");
        Phone.type("dan");
        Phone.key(Phone.DOWN);
        Phone.type("a file");
        Phone.menu("OK");
        Object chat = Phone.waitFor("UpdateEvent");
        dan.await("message");
        Phone.menu("Send file");
        Object browser = Phone.waitFor("FileBrowser");
        Phone.expectText("c \ne: \n", browser);
        Phone.key(Phone.SELECT);
        // Waits up to 5 seconds until the c root lists at least five entries: the folder and the
        // four files.
        for (int i = 0; i < 50 && ((Number) Phone.field(Phone.field(browser, "items"), "size")).intValue() < 5; i++) {
            Thread.sleep(100);
        }
        Phone.focusRow(browser, "hello.txt");         // every file is offered here
        Phone.key(Phone.SELECT);
        // Selecting the file invites dan; his accept makes the phone upload to the relay, and
        // dan's token then fetches the exact content.
        JSONObject invite = dan.await("fileTransferInvite");
        assertEquals("hello.txt", invite.getJSONArray("fileInfo").getJSONObject(0).getString("fileName"));
        dan.transfer("accept", invite.getString("sessionId"), "amy", "");
        JSONObject ready = dan.await("fileTransferSend");
        assertEquals("hello bob", new String(dan.raw("GET", "/relay", "&token=" + ready.getString("token"), null)));
        // State 9 is the state the test waits for once dan has the file.
        waitForState(transferIn(chat), 9);
        // reopened, the chat reads its two records back: the message and the file, which has no stamp
        Phone.key(Phone.BACK);
        Phone.waitFor("ChatScreen");
        Phone.key(Phone.BACK);
        Phone.waitFor("ConversationListScreen");
        // Reopening through the chats list reads the conversation back from storage, and its first
        // record is still the message.
        Phone.menu("Open chat");
        chat = Phone.waitFor("UpdateEvent");
        assertEquals("a file", Phone.field(Phone.field(Phone.field(Phone.field(conversationOf(chat), "itemList"), "head"), "value"), "valueText"));

        Phone.menu("Send file");
        browser = Phone.waitFor("FileBrowser");
        Phone.key(Phone.SELECT);
        for (int i = 0; i < 50 && ((Number) Phone.field(Phone.field(browser, "items"), "size")).intValue() < 5; i++) {
            Thread.sleep(100);
        }
        Phone.focusRow(browser, "big.png");
        Phone.key(Phone.SELECT);
        invite = dan.await("fileTransferInvite");
        // Declining moves the transfer to state 2 and paints the decline text.
        dan.transfer("decline", invite.getString("sessionId"), "amy", "");
        waitForState(transferIn(chat), 2);
        assertEquals("The file was declined.", Phone.painted(transferIn(chat)));
    }

    @Test
    public void eAFileIsReceivedIntoTheChosenFolderOrDeclined() throws Exception {
        // Two BACK presses leave the reopened chat and return to the contact list.
        Phone.key(Phone.BACK);
        Phone.waitFor("ConversationListScreen");
        Phone.key(Phone.BACK);
        Phone.waitFor("ChatScreen");
        ContactsTest.focusOn("bob");
        Phone.key(Phone.SELECT);
        Object chat = Phone.waitFor("UpdateEvent");
        // bob invites with session S1 and one five-byte file; the pause lets the invite arrive
        // before the item is read.
        bob.transfer("invite", "S1", "amy", ",\"files\":[{\"fileName\":\"note.txt\",\"fileSize\":5}]");
        Thread.sleep(1000);
        Object transfer = transferIn(chat);
        waitForState(transfer, 0);
        focusNewest(chat);
        Phone.key(Phone.SELECT);
        Phone.choose("Accept");
        Object browser = Phone.waitFor("FileBrowser");
        Phone.expectText("c \ne: \n", browser);
        Phone.key(Phone.SELECT);                      // c:
        // For saving, only the folder is offered, and inside it a row to save there.
        Phone.expectText("inbox \n", browser);
        Phone.key(Phone.SELECT);                      // inbox
        Phone.expectText("Save in inbox \n", browser);
        Phone.key(Phone.SELECT);
        // Choosing the folder answers bob's invite with action 3.
        assertEquals(3, bob.awaitWhere("fileTransferInvite", "sessionId", "S1").getInt("action"));
        bob.transfer("send", "S1", "amy", ",\"fileName\":\"note.txt\",\"relayIP\":\"relay.example\"");
        JSONObject upload = bob.await("fileTransferReceive");
        // bob uploads the content through the relay, using the token from the phone's receive
        // request; state 4 and the saved file confirm the transfer.
        bob.raw("POST", "/relay", "&token=" + upload.getString("token") + "&sender=bob&receiver=amy", "notes".getBytes());
        waitForState(transfer, 4);
        assertEquals("notes", new String(Files.readAllBytes(Phone.file("c", "inbox/note.txt").toPath())));

        bob.transfer("invite", "S2", "amy", ",\"files\":[{\"fileName\":\"other.txt\",\"fileSize\":5}]");
        Thread.sleep(1000);
        waitForState(transferIn(chat), 0);
        focusNewest(chat);
        Phone.key(Phone.SELECT);
        Phone.choose("Deny");
        // Denying answers with action 4 and paints the denial text.
        assertEquals(4, bob.awaitWhere("fileTransferInvite", "sessionId", "S2").getInt("action"));
        assertEquals("You declined the file.", Phone.painted(transferIn(chat)));
    }

    @Test
    public void fATransferErrorIsLoggedToTheERoot() throws Exception {
        // The server queues an error for session S9, which no invite set up; the phone writes it
        // to a log file in the e: root.
        Phone.server.queue("amy", "fileTransferSend", new JSONObject().put("sessionId", "S9").put("errorCode", 7));
        File[] logs = null;
        // Polls up to 5 seconds until the e: root holds a file.
        for (int i = 0; i < 50 && (logs = Phone.file("e:", "").listFiles()).length == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("y_messenger"));
        assertEquals("error receive : 7", new String(Files.readAllBytes(logs[0].toPath())));
    }
}
