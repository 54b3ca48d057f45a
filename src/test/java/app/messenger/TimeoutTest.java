package app.messenger;

import java.net.ServerSocket;

import org.junit.Test;

public class TimeoutTest {

    /** Signs out while the server does not answer, and waits for the timeout's question. */
    private static void signOutUnanswered(ServerSocket silent) throws Exception {
        System.setProperty("http.proxyPort", "" + silent.getLocalPort());
        Phone.menu("Sign out");
        Phone.waitFor("MessageView");
        Phone.key(Phone.MENU);                        // yes
        for (int i = 0; i < 80 && Phone.text(Phone.current()).indexOf("The connection timed out.") == -1; i++) {
            Thread.sleep(1000);
        }
        Phone.expectText("The connection timed out. \n", Phone.waitFor("MessageView"));
        System.setProperty("http.proxyPort", "" + Phone.server.port());
    }

    @Test
    public void aSessionTimeoutOffersRetryAndExit() throws Exception {
        // The host JVM would otherwise send the unanswered sign-out again by itself.
        System.setProperty("sun.net.http.retryPost", "false");
        Phone.startServer();
        ServerSocket silent = new ServerSocket(0);
        Phone.startToSignIn();
        Phone.signIn("amy", "pw");
        signOutUnanswered(silent);
        Phone.key(Phone.MENU);                        // retry
        Phone.waitFor("SignInForm");

        Phone.clearSignInForm();
        Phone.signIn("amy", "pw");
        signOutUnanswered(silent);
        Phone.key(Phone.BACK);                        // exit
        Phone.waitFor("List");
        silent.close();
    }
}
