package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInTest {

    static Peer bob;

    @BeforeClass
    public static void startServerAndPhone() throws Exception {
        Phone.startServer();
        // cat accepts amy and then signs out, so cat shows offline. bob stays signed in, so he
        // shows online.
        Peer amy = Peer.signIn("amy", 0);
        amy.add("bob", "Friends");
        amy.add("cat", "Work");
        bob = Peer.signIn("bob", 0);
        bob.accept("amy");
        bob.add("amy", "Friends");
        amy.accept("bob");
        Peer cat = Peer.signIn("cat", 0);
        cat.accept("amy");
        cat.signOut();
        amy.signOut();
        Phone.startToSignIn();
    }

    @Test
    public void aHttpsSignInThatFailsIsNotRetriedOverHttp() throws Exception {
        // The MIDlet's classes come from the emulator's class loader, reached through the current
        // screen's class, so the flag is set through reflection.
        java.lang.reflect.Field https = Phone.current().getClass().getClassLoader().loadClass("unnamed.YahooAuth").getField("useHttps");
        https.setBoolean(null, true);                 // as a descriptor with "https: true" sets it
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + Phone.server.port());   // no tunnel there: HTTPS fails
        Phone.submitSignIn("amy", "pw");
        Phone.dismiss("The phone refused the connection.");
        Phone.waitFor("SignInForm");
        // After the failed HTTPS attempt the flag is still true, so the phone did not fall back to
        // HTTP.
        assertEquals(Boolean.TRUE, https.get(null));
        https.setBoolean(null, false);
        System.clearProperty("https.proxyHost");
        Phone.clearSignInForm();
    }

    @Test
    public void aRefusedSignInShowsTheCodesError() throws Exception {
        Phone.submitSignIn("a b", "pw");
        Phone.awaitMessage("The server gave an answer that could not be read.");
        Phone.key(Phone.SELECT);
        Phone.waitFor("SignInForm");
        // Empties both fields so the next test starts on a blank form.
        Phone.clearSignInForm();
    }

    @Test
    public void bCancelWhileConnectingReturnsToTheForm() throws Exception {
        // A listening socket that never answers keeps the sign-in on its connecting screen until
        // BACK.
        ServerSocket silent = new ServerSocket(0);
        System.setProperty("http.proxyPort", "" + silent.getLocalPort());
        Phone.submitSignIn("amy", "pw");
        Phone.waitFor("MessageView");
        Phone.key(Phone.BACK);
        Phone.waitFor("SignInForm");
        // The flag of cancelToken is set, which shows the BACK reached the pending sign-in.
        assertEquals(Boolean.TRUE, Phone.field(Phone.global("unnamed.SignInForm", "cancelToken"), "flag"));
        // The proxy port is pointed back at the server before the silent socket closes. The pause
        // lets the abandoned attempt end, and the form must still be shown afterwards.
        System.setProperty("http.proxyPort", "" + Phone.server.port());
        silent.close();
        Thread.sleep(1000);
        Phone.waitFor("SignInForm");
        Phone.clearSignInForm();
    }

    @Test
    public void cSignInRemembersAndShowsGroupsContactsAndPresence() throws Exception {
        Phone.type("amy");
        Phone.key(Phone.DOWN);
        Phone.type("pw");
        // The two rows below the password are the remember-me and invisible choices, each switched
        // on with SELECT.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);          // remember me
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);          // sign in invisible
        Phone.menu("Sign in");
        Object list = Phone.waitFor("ChatScreen");
        // Each group row is followed by its contacts.
        assertEquals("Friends \nbob \nWork \ncat \n", Phone.text(list));
        // The pause gives presence time to arrive. The second item is bob (online) and the last is
        // cat (offline).
        Thread.sleep(1500);
        Object items = Phone.field(list, "items");
        assertEquals(Boolean.TRUE, Phone.field(Phone.field(Phone.field(Phone.field(items, "head"), "next"), "value"), "online"));
        assertEquals(Boolean.FALSE, Phone.field(Phone.field(Phone.field(items, "tail"), "value"), "online"));
        assertTrue(Arrays.asList(Phone.stores()).contains("_login.0"));
        // invisible: bob sees amy offline
        JSONObject amy = new JSONObject(bob.call("GET", "/v1/contacts", "", null)).getJSONArray("contacts").getJSONObject(0).getJSONObject("contact");
        assertEquals(-1, amy.getJSONObject("presence").getInt("presenceState"));
    }
}
