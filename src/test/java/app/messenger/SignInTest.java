package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SignInTest {

    @BeforeClass
    public static void startServerAndPhone() throws Exception {
        Phone.startServer();
        Phone.start();
        Phone.waitFor("TermsScreen");
        Phone.menu("Accept");
        Phone.waitFor("MessageView");
        Phone.key(Phone.SELECT);
        Phone.waitFor("SignInForm");
    }

    @Test
    public void signsInToTheContactList() throws Exception {
        Phone.type("amy");
        Phone.key(Phone.DOWN);
        Phone.type("pw");
        Phone.menu("Sign in");
        Object list = Phone.waitFor("ChatScreen");
        System.out.println("LIST: " + Phone.text(list));
    }
}
