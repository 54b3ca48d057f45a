/*
 * Checks the settings screen reached from the sign-in form. Changes are stored on OK and dropped
 * on Cancel, and after a restart of the MIDlet in the same host they are read back. Values are
 * read from static fields of the Midlet class through Phone.global, since the MIDlet's classes
 * live in the emulator's class loader.
 */
package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SettingsTest {

    private static Object setting(String name) throws Exception {
        return Phone.global("app.messenger.Midlet", name);
    }

    @Test
    public void okStoresCancelKeepsAndARestartReadsThemBack() throws Exception {
        Phone.start();
        Phone.waitFor("TermsScreen");
        Phone.menu("Accept");
        Phone.waitFor("MessageView");
        Phone.key(Phone.SELECT);
        Phone.waitFor("SignInForm");

        Phone.menu("Settings");
        Object settings = Phone.waitFor("ItemCanvas");
        // SELECT steps the value of the focused row. The focus starts on Offline contacts, so four
        // DOWNs reach Language.
        assertEquals("Offline contacts Show \nShow pictures Yes \nVibrate Yes \nVolume 4 \nLanguage English \nKeyboard Keypad \n",
                Phone.text(settings));
        Phone.key(Phone.SELECT);          // offline contacts: hide
        for (int i = 0; i < 4; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.SELECT);          // language: Español
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);          // keyboard: qwerty
        Phone.key(Phone.MENU);            // OK
        Phone.awaitMessage("The new language is used from the next start.");
        Phone.key(Phone.SELECT);
        Phone.waitFor("SignInForm");
        // The stored values for hidden offline contacts, Español and qwerty are false, 2 and 1.
        assertEquals(Boolean.FALSE, setting("KIsShowOffline"));
        assertEquals(Integer.valueOf(2), setting("KLanguage"));
        assertEquals(Integer.valueOf(1), setting("KKeyboard"));
        // OK has written both the settings and the locale record stores.
        assertTrue(Arrays.asList(Phone.stores()).containsAll(Arrays.asList("_setting.0", "_locale.0")));

        Phone.keys("a1");                 // qwerty: keys give their own characters
        assertEquals("a1", Phone.field(Phone.field(Phone.current(), "yahooIdField"), "text").toString());

        Phone.menu("Settings");
        Phone.waitFor("ItemCanvas");
        // SELECT switches offline contacts back to show, but BACK cancels, so the stored false
        // must remain.
        Phone.key(Phone.SELECT);
        Phone.key(Phone.BACK);            // cancel
        Phone.waitFor("SignInForm");
        assertEquals(Boolean.FALSE, setting("KIsShowOffline"));

        Phone.key(Phone.BACK);            // exit
        // The pause lets the exit finish before restart starts the MIDlet again. The record stores
        // survive the restart, so the values come back from them.
        Thread.sleep(500);
        Phone.restart();
        Phone.waitFor("SignInForm");
        assertEquals(Boolean.FALSE, setting("KIsShowOffline"));
        assertEquals(Integer.valueOf(2), setting("KLanguage"));
        assertEquals("es_es", setting("KLocale"));
    }
}
