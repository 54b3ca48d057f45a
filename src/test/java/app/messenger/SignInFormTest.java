/*
 * Tests the sign-in form without a server: warnings for empty fields, keypad text entry, the help
 * screens, and web search. The form is shown once for the whole class and reused. Before each test
 * its id field is emptied, so the tests do not rely on one another's leftovers. Links leave
 * through platformRequest, which Phone records instead of opening.
 */
package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SignInFormTest {

    /**
     * The one SignInForm shared by every test. id() reads the text of its id field.
     */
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
        // Each CLEAR deletes one character, so the loop ends once the id is empty.
        while (id().length() > 0) {
            Phone.key(Phone.CLEAR);
        }
    }

    private static String id() throws Exception {
        return Phone.field(Phone.field(form, "yahooIdField"), "text").toString();
    }

    /**
     * Closes the warning with SELECT and waits to be back on the form before the test goes on.
     */
    private static void expectWarning(String text) throws Exception {
        Phone.awaitMessage(text);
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
        // A sign-in stopped by these warnings writes no login record store.
        assertFalse(Arrays.asList(Phone.stores()).contains("_login.0"));
    }

    @Test
    public void keypadMultiTapModesSymbolsAndClear() throws Exception {
        // "23" types "a" then "d". The keys differ, so neither waits; 16 rounds fill 32 letters.
        for (int i = 0; i < 16; i++) {
            Phone.keys("23");                         // the id's 32 letters
        }
        // Typed right after the last "d", this "3" steps it on to "e" in place instead of adding a
        // letter.
        Phone.keys("3");                              // a full field still takes the key's next letter
        assertEquals("adadadadadadadadadadadadadadadae", id());
        clearTheId();
        // "22" gives "b", and the pause commits it. By the assertion, "3" after the first "#"
        // types "D" and "5" after the second types "5".
        Phone.keys("22");
        Thread.sleep(1200);
        Phone.keys("#3");
        Thread.sleep(1200);
        Phone.keys("#5");
        assertEquals("bD5", id());
        // These keys add a comma, as the next assertion shows; one CLEAR then removes just that
        // last character.
        Phone.keys("#*");
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.SELECT);
        Phone.keys("*");
        assertEquals("bD5,", id());
        Phone.key(Phone.CLEAR);
        assertEquals("bD5", id());
    }

    @Test
    public void helpTopicsOpenAndItsLinkAsksFirst() throws Exception {
        Phone.menu("Help");
        Object help = Phone.waitFor("HelpScreen");
        // The top level lists the topics. MENU opens the focused one, first its subtopics and then
        // a subtopic's text. Two BACKs climb back to the top.
        assertEquals("Signing in \nContacts \nChatting \nSettings \nMore help online \n", Phone.text(help));
        Phone.key(Phone.MENU);
        assertEquals("The sign-in form \nTyping text \nMore help online \n", Phone.text(help));
        Phone.key(Phone.MENU);
        assertTrue(Phone.text(help).startsWith("Enter your ID and password, then choose Sign in."));
        Phone.key(Phone.BACK);
        Phone.key(Phone.BACK);
        assertTrue(Phone.text(help).startsWith("Signing in"));
        // Four DOWNs move the focus from the first row to the fifth, More help online.
        for (int i = 0; i < 4; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.MENU);
        Phone.waitFor("MessageView");
        // The first MENU only asks for confirmation. The second accepts it, which adds exactly one
        // platform request for a help URL.
        int asked = Phone.platformRequests.size();
        Phone.key(Phone.MENU);
        Phone.waitFor("HelpScreen");
        assertEquals(asked + 1, Phone.platformRequests.size());
        assertTrue(((String) Phone.platformRequests.lastElement()).startsWith("http://help."));
        Phone.key(Phone.BACK);
        Phone.waitFor("SignInForm");
    }

    @Test
    public void webSearchAsksThenOpensTheBrowser() throws Exception {
        Phone.menu("Web search");
        Phone.waitFor("SearchScreen");
        // "2" types "a", so the search URL carries p=a once the confirmation is accepted with
        // MENU.
        Phone.keys("2");
        Phone.menu("Search");
        Phone.waitFor("MessageView");
        Phone.key(Phone.MENU);
        Phone.waitFor("SearchScreen");
        assertTrue(((String) Phone.platformRequests.lastElement()).startsWith("http://m.yahoo.com/w/search?p=a&"));
        Phone.menu("Back");
        Phone.waitFor("SignInForm");
    }
}
