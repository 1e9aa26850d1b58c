package dramero;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ProfileForm;

public class FirstStartTest extends MidletTestBase {
    @BeforeClass
    public static void startUp() throws Exception {
        start(true);
    }

    @Test
    public void firstStartShowsRegistrationForm() throws Exception {
        ProfileForm form = waitForScreen(ProfileForm.class);
        assertTrue(form.registering);
        assertTrue(text(form).startsWith("Регистрация"));
    }
}
