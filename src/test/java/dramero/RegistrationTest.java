/*
 * Drives the MIDlet from its first start, with no stored profile, through registration: the form's
 * own password check, two refusals from the server, then a paid sign-up that succeeds. The tests
 * run in name order on one MIDlet started once. job01 sees the untouched first start, job02a must
 * leave no account or stored profile behind, and job02b then registers for real. refusal closes
 * each alert and waits for the form to return, so the next register call has a form to fill.
 */
package dramero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ListScreen;
import unnamed.MainMenu;
import unnamed.ProfileForm;
import unnamed.ProfileRecord;

/** Jobs 1 and 2: the first start opens registration; registering makes the account or says why not. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegistrationTest extends MidletTestBase {
    @BeforeClass
    public static void startUp() throws Exception {
        start(true);
    }

    /** Waits for the alert showing part, then picks OK, which returns to the registration form. */
    static String refusal(String part) throws Exception {
        // Returns the alert's text with line breaks turned into spaces, so a caller's check is not
        // split by wrapping.
        ListScreen alert = waitForText(ListScreen.class, part);
        press(DrameRoMidlet.ok, alert);
        waitFor("registration form again", () -> DrameRoMidlet.currentScreen instanceof ProfileForm);
        return text(alert).replace('\n', ' ');
    }

    @Test
    public void job01FirstStartShowsRegistrationForm() throws Exception {
        assertNull("no stored profile", midlet.readProfile());
        ProfileForm form = waitForScreen(ProfileForm.class);
        assertTrue(form.registering);
        assertTrue(text(form).startsWith("Регистрация"));
        assertTrue(text(form).contains("Ещё раз пароль*"));
    }

    @Test
    public void job02aRegisterRefused() throws Exception {
        // The passwords differ only in the case of one letter, so the form compares them
        // case-sensitively and refuses.
        register("nina", "secret", "secreT");
        assertTrue(refusal("Пароли не совпадают").startsWith("Внимание"));
        assertNull("nothing stored after the form's own refusal", midlet.readProfile());

        // The passwords now match, but nina has not been marked paid on the server, so the server
        // refuses.
        register("nina", "secret", "secret");
        assertTrue(refusal("Пробная подписка не поддерживается").contains("Ошибка регистрации"));

        // taken is made paid and registered by a peer first, so the MIDlet's attempt meets an
        // existing nickname.
        server.markPaid("taken");
        Peer.enter(8, "taken", "other").close();
        register("taken", "secret", "secret");
        assertTrue(refusal("Выбранный псевдоним уже существует").contains("Ошибка регистрации"));
        assertNull("no account state", midlet.controller.state);
    }

    @Test
    public void job02bRegisterPaid() throws Exception {
        server.markPaid("nina");
        // a password longer than 15 characters is confirmed too
        register("nina", "secret-of-twenty-ch", "secret-of-twenty-ch");
        ListScreen welcome = waitForText(ListScreen.class, "Вы успешно зарегистрировались");
        assertTrue(text(welcome).startsWith("Поздравляем"));
        ProfileRecord stored = midlet.readProfile();
        assertEquals("nina", stored.nickname);
        assertEquals("secret-of-twenty-ch", stored.password);
        assertEquals("nina", midlet.controller.state.nickname);
        assertTrue(midlet.controller.state.id > 0);

        // The welcome alert's previous screen is the same form, no longer in registering mode, so
        // OK leads to the profile editor.
        ProfileForm editor = (ProfileForm) welcome.previousScreen;
        assertFalse(editor.registering);
        press(DrameRoMidlet.ok, welcome);
        waitFor("profile editor", () -> DrameRoMidlet.currentScreen == editor);
        assertTrue(describe(editor), text(editor).startsWith("Личные данные\nФИО"));

        waitFor("the OK command handled", () -> !midlet.commandBusy);
        press(DrameRoMidlet.toStart, editor);
        assertTrue(text(waitForScreen(MainMenu.class)).contains("Здравствуйте, nina!"));
    }
}
