/*
 * Starts with the server up and the JAD carrying login: lena and pwd: secret, so the first screen
 * is the login form already filled from them. The tests share that MIDlet and run in name order.
 * job03a logs lena in, job03b walks one login form through each refusal, and job03c checks what is
 * stored for the next start.
 */
package dramero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ListScreen;
import unnamed.MainMenu;
import unnamed.ProfileForm;
import unnamed.ProfileRecord;

/** Job 3: a later start logs in from the stored (here JAD) login, or says why not. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest extends MidletTestBase {
    @BeforeClass
    public static void startUp() throws Exception {
        start(true, "login: lena", "pwd: secret");
    }

    /** Fills the login form showing now and picks Вход. */
    static void login(String nickname, String password) throws Exception {
        // Matches only a ProfileForm in login mode, so a registration form on screen is not filled
        // by mistake.
        ProfileForm form = waitFor("login form", () -> DrameRoMidlet.currentScreen instanceof ProfileForm
                && ((ProfileForm) DrameRoMidlet.currentScreen).mode == ProfileForm.MODE_LOGIN ? (ProfileForm) DrameRoMidlet.currentScreen : null);
        fill(form, "Псевдоним*", nickname);
        fill(form, "Пароль*", password);
        press(DrameRoMidlet.login, form);
    }

    /** Waits for the text screen showing part (wrapped lines joined), returns its text and picks OK. */
    static String refusal(String part) throws Exception {
        ListScreen alert = waitForText(ListScreen.class, part);
        press(DrameRoMidlet.ok, alert);
        // The text is read from the alert after OK is pressed. Wrapped lines are joined by spaces
        // so that callers can match a phrase split across lines.
        return text(alert).replace('\n', ' ');
    }

    @Test
    public void job03aLogin() throws Exception {
        server.markPaid("lena");
        // Registering lena from a second connection gives the server the account that the stored
        // login names; that connection is closed again at once.
        Peer.enter(8, "lena", "secret").close();
        ProfileForm form = waitForScreen(ProfileForm.class);
        assertEquals(ProfileForm.MODE_LOGIN, form.mode);
        assertTrue(describe(form), text(form).startsWith("Вход\nПсевдоним* lena\nПароль* secret"));
        press(DrameRoMidlet.login, form);
        assertTrue(text(waitForScreen(MainMenu.class)).contains("Здравствуйте, lena!"));
        assertEquals("lena", midlet.controller.state.nickname);
        assertEquals("secret", midlet.readProfile().password);
    }

    @Test
    public void job03bLoginRefused() throws Exception {
        // After job03a the midlet is on the main menu, so a login form is shown by hand.
        midlet.showScreen(new ProfileForm(midlet, ProfileForm.MODE_LOGIN));
        login("olga", "secret");
        assertTrue(refusal("Период действия услуги истёк").startsWith("Внимание Ошибка регистрации"));

        login("lena", "wrong");
        assertTrue(refusal("Псевдоним или пароль указаны неверно").startsWith("Ошибка авторизации"));

        // With clientVersion at 14 the server refuses the login as an outdated client. Set back to
        // 13, the login goes through again, which job03c needs.
        server.clientVersion = 14;
        login("lena", "secret");
        assertTrue(refusal("Версия клиента устарела").contains("Ошибка регистрации"));
        server.clientVersion = 13;
        login("lena", "secret");
        waitForScreen(MainMenu.class);
    }

    @Test
    public void job03cStoredLogin() throws Exception {
        // without "запомнить пароль" the password is not kept for the next start
        ProfileForm form = new ProfileForm(midlet, ProfileForm.MODE_LOGIN);
        midlet.showScreen(form);
        // Only the first entry of each choice group is cleared. The result shows in the stored
        // profile, which keeps the nickname but an empty password.
        for (int i = 0; i < form.size(); i++)
            if (form.get(i) instanceof ChoiceGroup)
                ((ChoiceGroup) form.get(i)).setSelectedIndex(0, false);
        login("lena", "secret");
        waitForScreen(MainMenu.class);
        assertEquals("lena", midlet.readProfile().nickname);
        assertEquals("", midlet.readProfile().password);

        // a stored login longer than the 25-character field is cut to it
        ProfileRecord stored = new ProfileRecord();
        stored.nickname = "abcdefghijklmnopqrstuvwxyz0123";
        stored.password = "";
        midlet.saveProfile(stored, true);
        // The 30-character nickname is cut after its 25th character, y, and the trailing newline
        // proves the line ends right there.
        assertTrue(text(new ProfileForm(midlet, ProfileForm.MODE_LOGIN)).contains("Псевдоним* abcdefghijklmnopqrstuvwxy\n"));
    }
}
