/*
 * Checks how the client copes with a missing server, a dropped link and the Выход command. The
 * tests share one MIDlet, started without a server, and run in name order. That order matters:
 * job04 starts the server and registers max, and job28 and job30 then rely on both.
 */
package dramero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.ListScreen;
import unnamed.MainMenu;

/** Jobs 4, 28 and 30: no server, a dropped link, and Выход. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConnectionTest extends MidletTestBase {
    @BeforeClass
    public static void startUp() throws Exception {
        // No server is running yet, so the registration that job04 sends fails and brings up the
        // error screen.
        start(false);
    }

    /** Waits for the "Ошибка" screen showing part, with its commands set up: retry, exit, no OK. */
    static ListScreen errorScreen(String part) throws Exception {
        // The check on the listener waits until the screen's commands are wired to the midlet, so
        // that a later press reaches it.
        ListScreen s = waitFor("the error screen", () -> DrameRoMidlet.currentScreen instanceof ListScreen
                && text(DrameRoMidlet.currentScreen).replace('\n', ' ').contains(part)
                && ((ListScreen) DrameRoMidlet.currentScreen).commandListener == midlet ? (ListScreen) DrameRoMidlet.currentScreen : null);
        assertTrue(text(s).startsWith("Ошибка\n"));
        assertTrue(s.menuCommands.contains(DrameRoMidlet.retry));
        assertTrue(s.menuCommands.contains(DrameRoMidlet.exit));
        assertFalse(s.menuCommands.contains(DrameRoMidlet.ok));
        // run calls the midlet directly without this wait, so returning only when the midlet is
        // idle keeps a following run from overlapping a command that is still finishing.
        waitFor("no command running", () -> !midlet.commandBusy);
        return s;
    }

    @Test
    public void job04NoServerThenRetry() throws Exception {
        register("max", "pw", "pw");
        ListScreen error = errorScreen("Не можете войти");
        assertTrue(error.menuCommands.contains(DrameRoMidlet.megafon));
        assertTrue(error.menuCommands.contains(DrameRoMidlet.beeline));
        assertTrue(error.menuCommands.contains(DrameRoMidlet.mts));
        run(DrameRoMidlet.mts);
        ListScreen settings = waitForText(ListScreen.class, "internet.mts.ru");
        // The operator settings screen remembers the error screen, which stays the target of the
        // retry below.
        assertEquals(error, settings.previousScreen);

        startServer();
        // The retry goes through once the server is up and max is marked paid. It ends on the
        // congratulation screen, with max stored as the profile.
        server.markPaid("max");
        press(DrameRoMidlet.retry, error);
        waitForText(ListScreen.class, "Поздравляем");
        assertEquals("max", midlet.readProfile().nickname);
    }

    @Test
    public void job28LinkDroppedThenRetry() throws Exception {
        // Logging max in from a second connection is what makes the midlet's own link drop in this
        // test.
        Peer other = Peer.enter(6, "max", "pw");
        ListScreen error = errorScreen("Обрыв связи. Попробовать соединиться ещё раз?");
        assertFalse(error.menuCommands.contains(DrameRoMidlet.megafon));
        press(DrameRoMidlet.retry, error);
        assertTrue(text(waitForScreen(MainMenu.class)).contains("Здравствуйте, max!"));
        other.await(26);
    }

    @Test
    public void job30Exit() throws Exception {
        server.markPaid("watcher");
        Peer watcher = Peer.enter(8, "watcher", "w");
        press(DrameRoMidlet.exit, waitForScreen(MainMenu.class));
        assertEquals(Long.valueOf(midlet.controller.state.id), watcher.await(29).value);
        waitFor("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
