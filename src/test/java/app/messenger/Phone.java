package app.messenger;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless host, in this JVM, and drives it with
 * the phone's keys. The MIDlet's classes live in MicroEmulator's class loader, so they are read
 * through reflection here.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, MENU = -6, BACK = -7, CLEAR = -8;

    /** The URLs the MIDlet asked the platform to open. */
    public static final Vector platformRequests = new Vector();

    private static MicroEmulator host;

    /** The stand-in server, started by startServer. */
    public static stubs.MessengerServer server;

    /** Starts the stand-in server on a free port and points this JVM's HTTP proxy at it. */
    public static void startServer() throws Exception {
        server = new stubs.MessengerServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
    }

    /** The home folder of this test JVM: the phone's file system is its .microemulator/filesystem. */
    public static java.io.File home;

    /** A file of the phone's file system, e.g. file("c", "hello.txt"). */
    public static java.io.File file(String root, String name) {
        return new java.io.File(home, ".microemulator/filesystem/" + root + "/" + name);
    }

    /** Starts the MIDlet the way the phone does, with the project's descriptor and JSR-75 files. */
    public static void start() throws Exception {
        if (home == null) {
            home = java.nio.file.Files.createTempDirectory("phone").toFile();
            System.setProperty("user.home", home.getPath());
            file("c", "").mkdirs();
            file("e:", "").mkdirs();                  // Midlet.LogFile writes to file:///e:/
        }
        Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "app.messenger.Midlet", "--propertiesjad", "Messenger.jad"});
        host = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        platformRequests.addElement(args[0]);
                        return Boolean.FALSE;
                    }
                    return method.invoke(host, args);
                }));
    }

    /** First start: accepts the terms and closes the keyboard hint, ending on the sign-in form. */
    public static Displayable startToSignIn() throws Exception {
        start();
        waitFor("TermsScreen");
        menu("Accept");
        waitFor("MessageView");
        key(SELECT);
        return waitFor("SignInForm");
    }

    /** Types the id and password on the sign-in form (focus on the id) and chooses Sign in. */
    public static void submitSignIn(String id, String password) throws Exception {
        type(id);
        key(DOWN);
        type(password);
        menu("Sign in");
    }

    /** Signs in and waits for the contact list. */
    public static Displayable signIn(String id, String password) throws Exception {
        submitSignIn(id, password);
        return waitFor("ChatScreen");
    }

    /** Signs out from the contact list, answering yes, and waits for the sign-in form. */
    public static void signOut() throws Exception {
        menu("Sign out");
        awaitMessage("Sign out?");
        key(MENU);                                    // yes
        waitFor("SignInForm");
    }

    /** Empties the id and password of the sign-in form and puts the focus on the id. */
    public static void clearSignInForm() throws Exception {
        for (int i = 0; i < 5; i++) {
            key(UP);
        }
        for (int field = 0; field < 2; field++) {
            for (int i = 0; i < 6; i++) {
                key(CLEAR);
            }
            key(DOWN);
        }
        key(UP);
        key(UP);
        org.junit.Assert.assertEquals("", field(field(current(), "yahooIdField"), "text").toString());
    }

    /** Starts the MIDlet again in the same host, as after an exit; the record stores stay. */
    public static void restart() throws Exception {
        ((org.microemu.app.CommonInterface) field(host.getLauncher(), "common")).initMIDlet(true);
    }

    /** The names of the MIDlet's record stores. */
    public static String[] stores() {
        String[] names = MIDletBridge.getRecordStoreManager().listRecordStores();
        return names == null ? new String[0] : names;
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        DisplayAccess display = MIDletBridge.getMIDletAccess() == null ? null : display();
        return display == null ? null : display.getCurrent();
    }

    /** Waits up to twenty seconds for a screen of the given class to be shown. */
    public static Displayable waitFor(String simpleName) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Displayable shown = current();
            if (shown != null && shown.getClass().getSimpleName().equals(simpleName)) {
                return shown;
            }
            Thread.sleep(50);
        }
        String now = current() == null ? null : current().getClass().getName();
        try {
            now += ": " + text(current());
        } catch (Exception e) {
        }
        throw new AssertionError("no " + simpleName + " shown; now " + now);
    }

    public static void key(int code) throws InterruptedException {
        display().keyPressed(code);
        display().keyReleased(code);
        Thread.sleep(30);
    }

    /** Types digits, '#' and '*' on the keypad. */
    public static void keys(String text) throws InterruptedException {
        for (int i = 0; i < text.length(); i++) {
            key(text.charAt(i));
        }
    }

    private static final String[] TAPS = {" 0", ".,'?\"!1-()@/:_;+&%*=<>#~", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};

    /** Types lower-case letters and digits by multi-tap, waiting where a key repeats. */
    public static void type(String text) throws InterruptedException {
        int last = -1;
        for (int i = 0; i < text.length(); i++) {
            int key = 0;
            while (TAPS[key].indexOf(text.charAt(i)) == -1) {
                key++;
            }
            if (key == last) {
                Thread.sleep(1200);
            }
            for (int n = TAPS[key].indexOf(text.charAt(i)); n >= 0; n--) {
                key('0' + key);
            }
            last = key;
        }
        Thread.sleep(1200);
    }

    /** Opens the options menu and chooses the entry with the given label. */
    public static void menu(String label) throws Exception {
        key(MENU);
        choose(label);
    }

    /** Chooses the entry with the given label on the menu that is open. */
    public static void choose(String label) throws Exception {
        Object menu = waitFor("CommandMenuCanvas");
        Object node = field(field(menu, "commandList"), "head");
        for (int index = 0; node != null; index++, node = field(node, "next")) {
            if (((Command) field(node, "value")).getLabel().equals(label)) {
                for (int i = 0; i < index; i++) {
                    key(DOWN);
                }
                key(SELECT);
                Thread.sleep(200);
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** The contact of the signed-in session (of the contact list screen) with the given id. */
    public static Object contact(Object list, String id) throws Exception {
        for (Object node = field(field(field(list, "session"), "contacts"), "head"); node != null; node = field(node, "next")) {
            if (id.equals(field(field(node, "value"), "yahooId"))) {
                return field(node, "value");
            }
        }
        throw new AssertionError("no contact " + id);
    }

    /** The value of a field of the object, declared in its class or a superclass. */
    public static Object field(Object target, String name) throws Exception {
        for (Class type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A static field of one of the MIDlet's classes. */
    public static Object global(String className, String name) throws Exception {
        Field field = current().getClass().getClassLoader().loadClass(className).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Waits up to twenty seconds for a message screen that holds the text. */
    public static void awaitMessage(String text) throws Exception {
        for (int i = 0; i < 200; i++) {
            Displayable shown = current();
            if (shown != null && shown.getClass().getSimpleName().equals("MessageView") && text(shown).indexOf(text) != -1) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message \"" + text + "\"; now " + text(current()));
    }

    /** Waits for a message screen that holds the text, and closes it. */
    public static void dismiss(String text) throws Exception {
        awaitMessage(text);
        key(SELECT);
    }

    /** Moves the focus of a list screen (focus on its first row) down to the row that shows the text. */
    public static void focusRow(Object canvas, String text) throws Exception {
        String[] rows = text(canvas).split("\n");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].trim().equals(text)) {
                for (int n = 0; n < i; n++) {
                    key(DOWN);
                }
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Waits up to five seconds for the canvas to show the given texts, then compares them. */
    public static void expectText(String expected, Object canvas) throws Exception {
        for (int i = 0; i < 50 && !expected.equals(text(canvas)); i++) {
            Thread.sleep(100);
        }
        org.junit.Assert.assertEquals(expected, text(canvas));
    }

    /** The texts (or labels) of the items on an ItemCanvas, joined by new lines. */
    public static String text(Object canvas) throws Exception {
        StringBuffer text = new StringBuffer();
        for (Object node = field(field(canvas, "items"), "head"); node != null; node = field(node, "next")) {
            Object item = field(node, "value");
            String[] names = {"text", "label", "detail", "displayName", "name", "fileName"};
            for (int i = 0; i < names.length; i++) {
                try {
                    text.append(field(item, names[i])).append(' ');
                } catch (NoSuchFieldException e) {
                }
            }
            text.append('\n');
        }
        return text.toString();
    }

    /** The texts an item draws when it is painted 240 wide. */
    public static String painted(Object item) throws Exception {
        final StringBuffer drawn = new StringBuffer();
        Graphics recorder = new Graphics() {
            Font font;
            public void setFont(Font font) { this.font = font; }
            public Font getFont() { return font; }
            public void setColor(int color) { }
            public void fillRect(int x, int y, int width, int height) { }
            public void drawString(String text, int x, int y, int anchor) { drawn.append(text); }
        };
        item.getClass().getMethod("paint", Graphics.class, int.class, int.class).invoke(item, recorder, 240, 40);
        return drawn.toString();
    }
}
