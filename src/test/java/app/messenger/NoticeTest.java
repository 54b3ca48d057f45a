package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.json.JSONObject;
import org.junit.Test;

public class NoticeTest {

    @Test
    public void newMailIsShownAndASecondSignInElsewhereSignsOut() throws Exception {
        Phone.startServer();
        Phone.startToSignIn();
        Phone.signIn("amy", "pw");
        Phone.server.queue("amy", "emailAlert", new JSONObject().put("numEmails", 2));
        Phone.awaitMessage("You have 2 new mails.");
        Phone.key(Phone.SELECT);
        Phone.waitFor("ChatScreen");
        Phone.server.queue("amy", "emailAlert", new JSONObject().put("numEmails", 1).put("senderName", "Bob")
                .put("senderEmailAddr", "bob@mail.example").put("emailSubject", "Hello"));
        Phone.awaitMessage("New mail from Bob: bob@mail.example");
        Phone.key(Phone.SELECT);
        Phone.waitFor("ChatScreen");

        // The session opened here for the same id is what triggers the phone's signed-in-elsewhere
        // alert.
        Peer.signIn("amy", 0);
        Alert alert = (Alert) Phone.waitFor("Alert");
        assertEquals("You signed in from another place.", alert.getString());
        Phone.display().commandAction(Alert.DISMISS_COMMAND, alert);
        Phone.waitFor("SignInForm");
    }
}
