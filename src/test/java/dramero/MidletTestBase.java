package dramero;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import standin.GameServer;
import unnamed.ChatMessage;
import unnamed.ChatScreen;
import unnamed.ListScreen;
import unnamed.MessageView;
import unnamed.ProfileForm;

/**
 * Starts the stand-in server and the real MIDlet in this JVM, under MicroEmulator's Headless, as
 * the README's test command does for every test class (surefire forks one JVM per class).
 */
public abstract class MidletTestBase {
    /**
     * Bounds every wait here and in Peer.await: 15 seconds.
     */
    static final long TIMEOUT_MS = 15000;
    /**
     * Synchronized because the emulator's message listener may add entries from its own threads.
     */
    static final List<String> emulatorErrors = Collections.synchronizedList(new ArrayList<String>());
    static GameServer server;
    static DrameRoMidlet midlet;
    static File workDir;

    /** Starts the server (when serverUp) and then the MIDlet from the project's JAD plus extra lines. */
    static void start(boolean serverUp, String... jadLines) throws Exception {
        // A fresh directory for each test class holds the file system root and the JAD.
        workDir = Files.createTempDirectory("dramero").toFile();
        if (serverUp)
            startServer();
        // Registered before the MIDlet starts, so errors during startup are caught by the check
        // below.
        Message.addListener((level, title, text, t) -> {
            if (level == Message.ERROR)
                emulatorErrors.add(title + ": " + text + (t != null ? " / " + t : ""));
        });
        // The directory "c" is the root "c/" that the file picker lists; ProfileShopTest writes
        // its pictures there.
        File fsRoot = new File(workDir, "fs");
        new File(fsRoot, "c").mkdirs();
        Map<String, String> fs = new HashMap<>();
        fs.put("fsRoot", fsRoot.getPath() + "/");
        new org.microemu.cldc.file.FileSystem().registerImplementation(fs);
        // The path is relative to the working directory, so tests run from the project root.
        List<String> jad = new ArrayList<>(Files.readAllLines(new File("src/main/jad/dramero.jad").toPath(), StandardCharsets.UTF_8));
        // Extra lines such as "login: lena" go after the project's own lines.
        Collections.addAll(jad, jadLines);
        File jadFile = new File(workDir, "test.jad");
        Files.write(jadFile.toPath(), jad, StandardCharsets.UTF_8);
        // With the system class loader, the MIDlet's static fields, such as
        // DrameRoMidlet.currentScreen, are the ones the tests read; "--rms memory" keeps record
        // stores off disk.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad",
                jadFile.getAbsolutePath(), "dramero.DrameRoMidlet"});
        // The MIDlet is used only once the emulator reports it as current.
        midlet = waitFor("startApp", () -> MIDletBridge.getCurrentMIDlet() instanceof DrameRoMidlet
                ? (DrameRoMidlet) MIDletBridge.getCurrentMIDlet() : null);
        assertTrue("emulator errors: " + emulatorErrors, emulatorErrors.isEmpty());
    }

    static void startServer() throws IOException {
        server = new GameServer(new File("stubs/data"));
        server.start();
    }

    /** Polls until the call gives non-null and not FALSE. */
    static <T> T waitFor(String what, Callable<T> c) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            T v = c.call();
            // FALSE counts as not yet, so a boolean condition can be waited on too.
            if (v != null && !Boolean.FALSE.equals(v))
                return v;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what + "; now showing " + describe(DrameRoMidlet.currentScreen)
                        + "; emulator errors " + emulatorErrors);
            // Polls every 20 ms.
            Thread.sleep(20);
        }
    }

    /** Waits until the midlet's current screen is a cls. */
    static <T extends Displayable> T waitForScreen(Class<T> cls) throws Exception {
        return waitFor("screen " + cls.getSimpleName(),
                () -> cls.isInstance(DrameRoMidlet.currentScreen) ? cls.cast(DrameRoMidlet.currentScreen) : null);
    }

    /** Waits until the current screen is a cls whose text, its wrapped lines joined by spaces, contains part. */
    static <T extends Displayable> T waitForText(Class<T> cls, String part) throws Exception {
        return waitFor("a " + cls.getSimpleName() + " showing \"" + part + "\"", () -> {
            Displayable d = DrameRoMidlet.currentScreen;
            return cls.isInstance(d) && text(d).replace('\n', ' ').contains(part) ? cls.cast(d) : null;
        });
    }

    /** Runs a command on the current screen as the midlet's command thread does. */
    static void run(Command c) {
        // Unlike press, this does not wait for commandBusy first.
        midlet.handleCommand(c, DrameRoMidlet.currentScreen);
    }

    /**
     * Gives a command to the listener the screen has, as the phone does when the user picks it, once
     * the midlet's command thread is free (the midlet drops a command that comes while one runs).
     */
    static void press(Command c, Displayable screen) throws Exception {
        waitFor("the command thread", () -> !midlet.commandBusy);
        // Displayable has no public getter for its listener, so the emulator's declared method is
        // reached by reflection.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        ((CommandListener) listener.invoke(screen)).commandAction(c, screen);
    }

    /** What a screen shows as text: title, lines, rows or form items, one per line. */
    static String text(Displayable d) {
        StringBuilder s = new StringBuilder();
        // A screen class that extends another class listed here must be tested before it.
        if (d instanceof ChatScreen) {
            s.append(((ChatScreen) d).getTitle());
            for (Object m : ((ChatScreen) d).messages)
                s.append('\n').append(((ChatMessage) m).text);
        } else if (d instanceof MessageView) {
            s.append(((MessageView) d).titleMarquee.text);
            if (((MessageView) d).labelLines != null)
                for (String line : ((MessageView) d).labelLines)
                    s.append('\n').append(line);
        } else if (d instanceof ListScreen) {
            s.append(((ListScreen) d).titleMarquee.text);
            if (((ListScreen) d).lines != null)
                for (String line : ((ListScreen) d).lines)
                    s.append('\n').append(line);
        } else if (d instanceof Form) {
            Form f = (Form) d;
            s.append(f.getTitle());
            for (int i = 0; i < f.size(); i++) {
                Item item = f.get(i);
                // An item without a label adds "null", as StringBuilder does for a null String.
                s.append('\n').append(item.getLabel());
                if (item instanceof StringItem)
                    s.append(' ').append(((StringItem) item).getText());
                if (item instanceof TextField)
                    s.append(' ').append(((TextField) item).getString());
            }
        } else if (d instanceof Alert) {
            s.append(((Alert) d).getTitle()).append('\n').append(((Alert) d).getString());
        }
        return s.toString();
    }

    static String describe(Displayable d) {
        // Newlines become '|' so a screen fits on one line of a failure message.
        return d == null ? "nothing" : d.getClass().getSimpleName() + " [" + text(d).replace('\n', '|') + "]";
    }

    /** Types value into the form's text field with the given label. */
    static void fill(Form form, String label, String value) {
        // The first TextField with that exact label gets the value; any later one with the same
        // label is left alone.
        for (int i = 0; i < form.size(); i++)
            if (label.equals(form.get(i).getLabel()) && form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(value);
                return;
            }
        fail("no field " + label + " on " + describe(form));
    }

    /** Fills the registration form shown at first start and picks Далее. */
    static void register(String nickname, String password, String repeat) throws Exception {
        // Waits for a registering form, not the login form that ProfileForm also shows.
        ProfileForm form = waitFor("registration form", () -> DrameRoMidlet.currentScreen instanceof ProfileForm
                && ((ProfileForm) DrameRoMidlet.currentScreen).registering ? (ProfileForm) DrameRoMidlet.currentScreen : null);
        fill(form, "Псевдоним*", nickname);
        fill(form, "Пароль*", password);
        fill(form, "Ещё раз пароль*", repeat);
        press(DrameRoMidlet.nextCommand, form);
    }
}
