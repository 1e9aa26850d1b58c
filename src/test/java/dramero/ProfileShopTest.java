/*
 * Exercises personal data, the forum and diary, photo upload and viewing, and the refusals met
 * with an empty wallet, for a paid user registered at start. A second paid user, Получатель, on
 * its own connection reads the server's copy of the profile and feeds the forum. Helpers reach
 * screens through the main menu and the midlet's command methods, wait for each result, and pick
 * files from a temporary file system holding two files. The tests run in name order on one MIDlet,
 * so state such as uploaded photos carries from one test to the next.
 */
package dramero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.AvatarChooser;
import unnamed.ChatMessage;
import unnamed.ChatScreen;
import unnamed.ForumThreadScreen;
import unnamed.GiftForm;
import unnamed.GiftListScreen;
import unnamed.ImageViewer;
import unnamed.ListScreen;
import unnamed.MainMenu;
import unnamed.PeopleList;
import unnamed.PlayerScreen;
import unnamed.ProfileForm;
import unnamed.ProfileRecord;
import unnamed.RoomScreen;
import unnamed.SearchBox;
import unnamed.TopicEditor;
import unnamed.TopicList;

/** Personal data, forum and diary, photos, and the wallet checks of a user whose balance is 0. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileShopTest extends MidletTestBase {
    static final String NICK = "Покупатель";
    static Peer peer;

    @BeforeClass
    public static void startUp() throws Exception {
        start(true);
        server.markPaid(NICK);
        server.markPaid("Получатель");
        register(NICK, "secret", "secret");
        waitForText(ListScreen.class, "Поздравляем");
        peer = Peer.enter(8, "Получатель", "peerpw");
        // A 16 by 12 PNG with one red pixel, which the server accepts; job24 checks its 16-pixel
        // width when viewing it.
        BufferedImage img = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 3, 0xFF0000);
        ImageIO.write(img, "png", new File(workDir, "fs/c/photo.png"));
        // notes.png holds plain text under an image name; this is the upload that job28 expects to
        // fail.
        Files.write(new File(workDir, "fs/c/notes.png").toPath(), "not a picture".getBytes("UTF-8"));
    }

    /**
     * Waits for the menu to be showing, so the commands run next act on it.
     */
    static void toMenu() throws Exception {
        midlet.toMainMenu();
        waitForScreen(MainMenu.class);
    }

    /** The user's profile as the server holds it, once it meets the check (asked again until then). */
    static ProfileRecord serverProfile(java.util.function.Predicate<ProfileRecord> check) throws Exception {
        // Each poll sends the user's id as a type 34 request and reads the reply into a
        // ProfileRecord. Asking again until the check passes lets the test wait out a save that is
        // still in progress.
        return waitFor("the server's profile", () -> {
            peer.send(34, Long.valueOf(midlet.controller.state.id));
            ProfileRecord r = new ProfileRecord();
            r.readFields((Vector) peer.await(34).value);
            return check.test(r) ? r : null;
        });
    }

    /**
     * Reflection reaches methods the test cannot call directly, such as the avatar chooser's key
     * handler and Displayable's command list.
     */
    static Object call(Object target, Class<?> owner, String method, Class<?>[] types, Object... args) throws Exception {
        Method m = owner.getDeclaredMethod(method, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    static boolean offers(Displayable d, Command c) throws Exception {
        return ((Vector) call(d, Displayable.class, "getCommands", new Class<?>[0])).contains(c);
    }

    /** Picks the row of the file picker's list that reads name. */
    static void choose(String name) throws Exception {
        // The row is selected inside the wait itself, so the list that is returned already has the
        // name chosen.
        List list = waitFor("file list with " + name, () -> {
            Displayable d = DrameRoMidlet.currentScreen;
            if (d instanceof List)
                for (int i = 0; i < ((List) d).size(); i++)
                    if (((List) d).getString(i).equals(name)) {
                        ((List) d).setSelectedIndex(i, true);
                        return (List) d;
                    }
            return null;
        });
        // SELECT_COMMAND goes to the list's own listener, the way a phone reports picking a row.
        press(List.SELECT_COMMAND, list);
    }

    /** Selects the first row of the list that starts with prefix. */
    static void selectRow(ChatScreen list, String prefix) {
        // The rows are the ChatMessage texts in the screen's messages, so prefix is matched
        // against the start of each row as shown.
        for (int i = 0; i < list.messages.size(); i++)
            if (((ChatMessage) list.messages.elementAt(i)).text.startsWith(prefix)) {
                list.setSelectedIndex(i, true);
                return;
            }
        throw new AssertionError("no row " + prefix + " in " + describe(list));
    }

    static ProfileForm personalData() throws Exception {
        toMenu();
        run(DrameRoMidlet.personalData);
        return waitForScreen(ProfileForm.class);
    }

    /**
     * The photo command must be offered on the personal data form. The picker then opens the c/
     * folder made under the file system root at start, and after it the file.
     */
    static void upload(String file) throws Exception {
        ProfileForm form = personalData();
        assertTrue(offers(form, DrameRoMidlet.loadPhoto));
        run(DrameRoMidlet.loadPhoto);
        choose("c/");
        choose(file);
    }

    @Test
    public void job20PersonalDataAvatarAndInterestsSaved() throws Exception {
        ProfileForm form = personalData();
        fill(form, "ФИО", "Иван Петров");
        press(DrameRoMidlet.avatar, form);
        AvatarChooser chooser = waitForScreen(AvatarChooser.class);
        // One RIGHT key press moves the choice; the saved profile later reports avatar 5.
        call(chooser, AvatarChooser.class, "keyPressed", new Class<?>[] {int.class}, chooser.getKeyCode(Canvas.RIGHT));
        press(DrameRoMidlet.select, chooser);
        waitForScreen(ProfileForm.class);
        press(DrameRoMidlet.interestsCommand, form);
        Form interests = waitFor("interests", () -> DrameRoMidlet.currentScreen instanceof Form
                && "Интересы".equals(((Form) DrameRoMidlet.currentScreen).getTitle()) ? (Form) DrameRoMidlet.currentScreen : null);
        fill(interests, "Род занятий", "инженер");
        // Saving the interests form stores the name filled in above as well, as the server's copy
        // shows below.
        press(DrameRoMidlet.saveCommand, interests);
        waitForText(ListScreen.class, "Личные данные сохранены");
        // Waits until the server's copy has a non-empty name; then the name, occupation and avatar
        // must all match.
        ProfileRecord saved = serverProfile(r -> r.fullName.length() > 0);
        assertEquals("Иван Петров", saved.fullName);
        assertEquals("инженер", saved.occupation);
        assertEquals(5, saved.avatar);
    }

    @Test
    public void job20BackAsksToSaveOnlyChangedData() throws Exception {
        ProfileForm form = personalData();
        // With no changes, back goes straight to the menu without a question.
        press(DrameRoMidlet.backAlt, form);
        waitForScreen(MainMenu.class);
        form = personalData();
        fill(form, "Электропочта", "ivan@example.ru");
        // Now the e-mail differs, so back first asks whether to save.
        press(DrameRoMidlet.backAlt, form);
        ListScreen question = waitForText(ListScreen.class, "Личные данные изменены");
        press(DrameRoMidlet.yes, question);
        waitForText(ListScreen.class, "Личные данные сохранены");
        assertEquals("ivan@example.ru", serverProfile(r -> r.email.length() > 0).email);
    }

    static TopicList openForum(int place, int level, Command c) throws Exception {
        toMenu();
        // The room is loaded directly at the given level, and the command runs only once the room
        // screen for that place is up.
        midlet.loadMap(place, DrameRoMidlet.currentScreen, level, false);
        waitFor("room screen of " + place, () -> DrameRoMidlet.currentScreen instanceof RoomScreen
                && ((RoomScreen) DrameRoMidlet.currentScreen).room.id == place);
        run(c);
        // The topicList field is read right after the command runs, so callers wait for the screen
        // before trusting its text.
        return midlet.topicList;
    }

    @Test
    public void job23ForumNewTopicReplyAndSearch() throws Exception {
        openForum(1, 1, DrameRoMidlet.forum);
        ListScreen question = waitForText(ListScreen.class, "В форуме нет сообщений");
        // An empty forum offers to start a topic, and yes opens the topic editor.
        press(DrameRoMidlet.yes, question);
        TopicEditor editor = waitForScreen(TopicEditor.class);
        fill(editor, "Тема", "Где поесть");
        fill(editor, "Сообщение", "Посоветуйте кафе");
        press(DrameRoMidlet.sendTopic, editor);
        waitForText(TopicList.class, "Где поесть");
        run(DrameRoMidlet.select);
        ForumThreadScreen thread = waitForText(ForumThreadScreen.class, "Посоветуйте кафе");
        run(DrameRoMidlet.replyTopic);
        TextBox reply = waitForScreen(TextBox.class);
        reply.setString("Кафе у фонтана");
        press(DrameRoMidlet.send, reply);
        waitForText(ForumThreadScreen.class, "Кафе у фонтана");
        run(DrameRoMidlet.backAlt);
        waitForScreen(TopicList.class);
        run(DrameRoMidlet.select);
        // Opening the topic again must give a new screen holding the reply, so the reply was read
        // back from the server and not from the earlier screen.
        waitFor("the reply read back", () -> DrameRoMidlet.currentScreen != thread
                && text(DrameRoMidlet.currentScreen).contains("Кафе у фонтана"));
        run(DrameRoMidlet.backAlt);
        waitForScreen(TopicList.class);
        run(DrameRoMidlet.search);
        SearchBox box = waitForScreen(SearchBox.class);
        box.setString("фонтан");
        press(DrameRoMidlet.search, box);
        // Search results come as a thread screen whose title has "| Сообщения", and it holds only
        // the message with the searched word.
        ForumThreadScreen found = waitForText(ForumThreadScreen.class, "| Сообщения");
        assertTrue(text(found).contains("Кафе у фонтана"));
        assertFalse(text(found).contains("Посоветуйте"));
    }

    @Test
    public void job23ForumPagesAndDiary() throws Exception {
        // Twenty-one topics are sent to place 2 through the peer. All 21 echoes are awaited so the
        // topics are stored before the forum is opened.
        for (int i = 1; i <= 21; i++)
            peer.send(62, new Vector(java.util.Arrays.asList(Long.valueOf(2), "Тема " + i, "текст " + i)));
        for (int i = 1; i <= 21; i++)
            peer.await(62);
        TopicList topics = openForum(2, 1, DrameRoMidlet.forum);
        waitForScreen(TopicList.class);
        // Page titles read first-last and then the total: rows 0 to 20 of 21, then 20 to 21 for
        // the single remaining topic, which is Тема 1, the first one sent.
        assertTrue(text(topics).contains("Форум(0-20)21"));
        run(DrameRoMidlet.nextPage20);
        waitForText(TopicList.class, "Форум(20-21)21");
        assertTrue(text(topics).contains("Тема 1 |"));
        run(DrameRoMidlet.prevPage20);
        waitForText(TopicList.class, "Форум(0-20)21");
        topics = openForum(1112, 3, DrameRoMidlet.diary);
        waitForText(ListScreen.class, "В форуме нет сообщений");
        // The diary of place 1112 at level 3 starts empty, titled Комната 102 | Дневник(0-0)0.
        assertTrue(text(topics).contains("Комната 102 | Дневник(0-0)0"));
    }

    @Test
    public void job24PhotoUploadedAndViewed() throws Exception {
        upload("photo.png");
        waitForText(ListScreen.class, "Картинка загружена на сервер");
        // A second upload gives the user two photos.
        upload("photo.png");
        waitForText(ListScreen.class, "Картинка загружена на сервер");
        ProfileForm form = personalData();
        assertTrue(offers(form, DrameRoMidlet.myPhoto));
        press(DrameRoMidlet.myPhoto, form);
        // The user's own photos open on the second of two, and its width matches the 16-pixel
        // image.
        assertEquals(16, waitForText(ImageViewer.class, NICK + " (2 из 2)").image.getWidth());
        run(DrameRoMidlet.prevPhoto);
        waitForText(ImageViewer.class, NICK + " (1 из 2)");
        toMenu();
        run(DrameRoMidlet.whoOnline);
        selectRow(waitForText(PeopleList.class, NICK + " (это я)"), NICK);
        run(DrameRoMidlet.profile);
        waitForText(PlayerScreen.class, NICK);
        run(DrameRoMidlet.photoGallery);
        // From the user's own profile the gallery opens on 1 of 2, while viewPhoto shows 2 of 2.
        waitForText(ImageViewer.class, NICK + " (1 из 2)");
        run(DrameRoMidlet.nextPhoto);
        waitForText(ImageViewer.class, NICK + " (2 из 2)");
        run(DrameRoMidlet.backAlt);
        waitForScreen(PlayerScreen.class);
        run(DrameRoMidlet.viewPhoto);
        waitForText(ImageViewer.class, NICK + " (2 из 2)");
    }

    @Test
    public void job28PictureTheServerCannotRead() throws Exception {
        upload("notes.png");
        ListScreen alert = waitForText(ListScreen.class, "Ошибка загрузки картинки");
        // The error screen records the personal data form as the one before it.
        assertTrue(alert.previousScreen instanceof ProfileForm);
    }

    @Test
    public void zeroBalanceRefusesBetGiftAndLeadership() throws Exception {
        toMenu();
        run(DrameRoMidlet.wallet);
        waitForText(ListScreen.class, "У Вас в кошельке 0 R!");
        toMenu();
        run(DrameRoMidlet.leaders);
        waitForText(ListScreen.class, "Сейчас в городе нет лидеров");
        run(DrameRoMidlet.toLeaders);
        ListScreen race = waitForText(ListScreen.class, "Вы не учавствуете в Гонке");
        run(DrameRoMidlet.bet);
        // With 0 in the wallet, a bet is refused for lack of reals.
        waitForText(ListScreen.class, "недостаточно реалов");
        assertTrue(race.menuCommands.contains(DrameRoMidlet.becomeLeaderAlt));
        // Becoming leader is still offered and confirmed at 5, and the race screen follows. Even
        // so, the leaders list stays empty.
        midlet.handleCommand(DrameRoMidlet.becomeLeaderAlt, race);
        press(DrameRoMidlet.yes, waitForText(ListScreen.class, "Стать лидером стоит 5"));
        waitForText(ListScreen.class, "Я Лидер");
        toMenu();
        run(DrameRoMidlet.leaders);
        waitForText(ListScreen.class, "Сейчас в городе нет лидеров");

        toMenu();
        run(DrameRoMidlet.whoOnline);
        selectRow(waitForText(PeopleList.class, "Получатель"), "Получатель");
        run(DrameRoMidlet.profile);
        waitForText(PlayerScreen.class, "Получатель");
        run(DrameRoMidlet.giftList);
        selectRow(waitForText(GiftListScreen.class, "Роза"), "Роза");
        run(DrameRoMidlet.viewGift);
        GiftForm gift = waitForText(GiftForm.class, "стоит 10R");
        fill(gift, "Комментарии", "С праздником");
        press(DrameRoMidlet.send, gift);
        // The 10 R gift is refused as well, and the balance stays at 0.
        waitForText(ListScreen.class, "недостаточно реалов");
        assertEquals(0, midlet.controller.state.balance);
    }
}
