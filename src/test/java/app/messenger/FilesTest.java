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
    static final byte[] PICTURE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mM4cOAAAASEAkHfcHyLAAAAAElFTkSuQmCC");

    @BeforeClass
    public static void signIn() throws Exception {
        Phone.startServer();
        Peer amy = Peer.signIn("amy", 0);
        amy.add("bob", "Friends");
        bob = Peer.signIn("bob", 0);
        bob.accept("amy");
        bob.add("amy", "Friends");
        amy.accept("bob");
        amy.signOut();
        Phone.start();
        Files.write(Phone.file("c", "pic.png").toPath(), PICTURE);
        Files.write(Phone.file("c", "big.png").toPath(), new byte[60000]);
        Files.write(Phone.file("c", "notes.doc").toPath(), "notes".getBytes());
        Files.write(Phone.file("c", "hello.txt").toPath(), "hello bob".getBytes());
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
        bob.await("buddyStatus");
        Phone.menu("My details");
        Phone.waitFor("ItemCanvas");
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);                      // the status choice
        Phone.waitFor("List");
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);                      // busy
        Phone.waitFor("ItemCanvas");
        Phone.key(Phone.DOWN);
        Phone.type("away");
        Phone.menu("OK");
        Phone.waitFor("ChatScreen");
        JSONObject status = bob.awaitWhere("buddyStatus", "presenceState", 2);
        assertEquals("away", status.getString("presenceMessage"));

        Phone.menu("Sign out");
        Phone.waitFor("MessageView");
        Phone.key(Phone.MENU);
        Phone.waitFor("SignInForm");
        bob.await("logOff");
        Phone.clearSignInForm();
        ContactsTest.list = list = Phone.signIn("amy", "pw");
        status = bob.awaitWhere("buddyStatus", "presenceState", 2);
        assertEquals("away", status.getString("presenceMessage"));
    }

    @Test
    public void bMyPictureIsChosenFromTheFilesUploadedAndRemoved() throws Exception {
        Phone.menu("My details");
        Phone.waitFor("ItemCanvas");
        for (int i = 0; i < 4; i++) {
            Phone.key(Phone.UP);
        }
        Phone.key(Phone.SELECT);                      // the picture
        Object browser = Phone.waitFor("FileBrowser");
        Phone.expectText("c \ne \n", browser);
        Phone.key(Phone.SELECT);                      // c:
        Phone.expectText("pic.png \n", browser);     // too large or not a picture: not offered
        Phone.key(Phone.SELECT);
        Phone.waitFor("ItemCanvas");
        String checksum = bob.await("displayImage").getString("checksum");
        assertArrayEquals(PICTURE, bob.raw("GET", "/v1/displayImage/custom/yahoo/amy", "", null));
        Object own = Phone.field(Phone.field(list, "session"), "ownBuddy");
        assertTrue(Phone.field(own, "avatar") != Phone.global("unnamed.YahooConnection", "defaultAvatar"));
        assertEquals(checksum, Phone.field(own, "avatarChecksum"));
        Phone.menu("Remove picture");
        assertTrue(Phone.field(own, "avatar") == Phone.global("unnamed.YahooConnection", "defaultAvatar"));
        Phone.key(Phone.BACK);
        Phone.waitFor("ChatScreen");
    }
}
