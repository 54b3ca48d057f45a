package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SignInFormTest {

    static Object form;

    @BeforeClass
    public static void startAndAcceptTerms() throws Exception {
        Phone.start();
        Phone.waitFor("TermsScreen");
        Phone.menu("Accept");
        Phone.waitFor("MessageView");
        Phone.key(Phone.SELECT);
        form = Phone.waitFor("SignInForm");
    }

    @Before
    public void clearTheId() throws Exception {
        while (id().length() > 0) {
            Phone.key(Phone.CLEAR);
        }
    }

    private static String id() throws Exception {
        return Phone.field(Phone.field(form, "yahooIdField"), "text").toString();
    }

    private static void expectWarning(String text) throws Exception {
        assertTrue(Phone.text(Phone.waitFor("MessageView")).indexOf(text) != -1);
        Phone.key(Phone.SELECT);
        Phone.waitFor("SignInForm");
    }

    @Test
    public void emptyIdOrPasswordSignsInNoFurther() throws Exception {
        Phone.menu("Sign in");
        expectWarning("Please enter your ID.");
        Phone.keys("2");
        Phone.menu("Sign in");
        expectWarning("Please enter your password.");
        assertFalse(Arrays.asList(Phone.stores()).contains("_login.0"));
    }

    @Test
    public void keypadMultiTapModesSymbolsAndClear() throws Exception {
        Phone.keys("22");
        Thread.sleep(1200);
        Phone.keys("#3");
        Thread.sleep(1200);
        Phone.keys("#5");
        assertEquals("bD5", id());
        Phone.keys("#*");
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.SELECT);
        Phone.keys("*");
        assertEquals("bD5,", id());
        Phone.key(Phone.CLEAR);
        assertEquals("bD5", id());
    }
}
