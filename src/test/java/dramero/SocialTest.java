/*
 * Exercises the MIDlet's social features against the test server: room chat and kicking, friends
 * and enemies, letters, favourite rooms, people search, invitations, vibration, the limits of 20
 * and the ban on acting on oneself. startUp registers the MIDlet user once and logs in a second
 * account through Peer. Every test then uses that peer to push messages at the MIDlet and to read
 * what the MIDlet sent. The tests share one MIDlet and one server in name order, so later tests
 * rely on earlier ones. Server state is read over the peer's socket with onServer, or by
 * reflection with mailOnServer.
 */
package dramero;

import static dramero.DrameRoMidlet.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.siemens.mp.game.Vibrator;

import unnamed.*;

/** Jobs 9, 10, 13, 14, 15, 16, 22, 29 and their rules; the tests run in order on one MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialTest extends MidletTestBase {
    /**
     * Shared by all tests: the MIDlet user's nickname, the logged-in second account and the MIDlet
     * user's id from registration.
     */
    static final String ME = "Тестер";
    static Peer peer;
    static long myId;

    @BeforeClass
    public static void startUp() throws Exception {
        start(true);
        server.markPaid(ME);
        register(ME, "пароль", "пароль");
        waitForText(ListScreen.class, "Поздравляем");
        // Read from the controller once registration is done; the peer addresses the MIDlet user
        // by this id.
        myId = midlet.controller.state.id;
        server.markPaid("Собеседник");
        peer = Peer.enter(8, "Собеседник", "секрет");
    }

    static MainMenu menu() throws Exception {
        midlet.toMainMenu();
        return waitForScreen(MainMenu.class);
    }

    static void run(Command c, Displayable d) {
        // Calls the MIDlet's command handler directly, unlike press, which goes through a screen's
        // own listener.
        midlet.handleCommand(c, d);
    }

    /** Searches rooms by name in all cities and opens the first found room's screen. */
    static RoomScreen openRoom(String name) throws Exception {
        run(searchRooms);
        OptionsForm form = waitForScreen(OptionsForm.class);
        fill(form, "Название", name);
        press(searchCommand, form);
        // select here is the MIDlet's selection command, not the helper of that name below.
        run(select, waitForText(RoomListScreen.class, name));
        return waitForText(RoomScreen.class, name);
    }

    /** Searches people by nickname; the row of exactly that nickname, if any, is selected. */
    static PeopleList findPeople(String nick) throws Exception {
        run(searchPeople, menu());
        ProfileForm form = waitForScreen(ProfileForm.class);
        fill(form, "Псевдоним*", nick);
        press(searchCommand, form);
        return select(waitForText(PeopleList.class, nick), nick);
    }

    static PeopleList select(PeopleList list, String nick) {
        // Every row is scanned and each match is selected in turn, so with duplicates the last
        // match stays selected; with no match the selection is left as it was.
        for (int i = 0; i < list.people.size(); i++)
            if (((StoredMessage) list.people.elementAt(i)).nickname.equals(nick))
                at(list, i);
        return list;
    }

    /** The letters the stand-in keeps for the account, read from its state. */
    static List<?> mailOnServer(long id) throws Exception {
        // Walks the server's private world.accounts list by reflection and returns that account's
        // mail list itself, so callers polling it see later changes; an unknown id fails the test.
        for (Object a : (List<?>) field(field(server, "world"), "accounts"))
            if (((Long) field(a, "id")).longValue() == id)
                return (List<?>) field(a, "mail");
        throw new AssertionError("no account " + id);
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Waits until the MIDlet user's profile on the server (asked by the Peer, 34) passes the check. */
    static void onServer(String what, Predicate<ProfileRecord> check) throws Exception {
        waitFor(what + " on the server", () -> {
            // Each attempt clears what the peer received, so await(34) takes the reply to this
            // request rather than an older one. waitFor repeats the attempt until the check
            // passes, because the server's state may trail the MIDlet's command.
            peer.received.clear();
            peer.send(34, new Long(myId));
            ProfileRecord r = new ProfileRecord();
            r.readFields((Vector) peer.await(34).value);
            return check.test(r);
        });
    }

    static MessageEditor write(Command c, Displayable d, String text) throws Exception {
        run(c, d);
        MessageEditor editor = waitForScreen(MessageEditor.class);
        editor.setString(editor.getString() + text);
        return editor;
    }

    @Test
    public void job09RoomChat() throws Exception {
        menu();
        RoomScreen room = openRoom("Танцпол");
        // The peer enters the same room by its id and waits for its type 56 message, so it is in
        // the room before the MIDlet opens the chat.
        peer.send(10, vector(new Integer(room.room.id), Boolean.TRUE));
        peer.await(56);
        run(roomChat);
        InfoForm chat = waitForText(InfoForm.class, "Танцпол");
        peer.await(10);
        run(send, write(say, chat, "Привет всем"));
        assertEquals("Тестер: Привет всем", ((Vector) peer.await(9).value).lastElement());
        peer.send(9, vector(new Integer(room.room.id), "Собеседник: Здравствуй"));
        waitForText(InfoForm.class, "Собеседник: Здравствуй");
        run(whoHere);
        PeopleList people = waitForText(PeopleList.class, "Собеседник");
        // The list of who is here leaves out the user, and offers no kick in a room the user does
        // not own.
        assertFalse(text(people).contains(ME));
        assertFalse(people.menuCommands.contains(kick));
        run(backAlt);
        waitForScreen(InfoForm.class);
        run(backAlt);
        waitForText(RoomScreen.class, "Танцпол");
        assertEquals(myId, ((Vector) ((Vector) peer.await(11).value).lastElement()).elementAt(0));
    }

    @Test
    public void job10KickFromChat() throws Exception {
        menu();
        openRoom("Комната 201");
        // Renting Комната 201 makes it the user's own room, which myRoom then opens and where kick
        // is offered.
        run(rentRoom);
        waitForScreen(OptionsForm.class);
        run(myRoom);
        RoomScreen room = waitForText(RoomScreen.class, "Комната 201");
        run(roomChat);
        waitForScreen(InfoForm.class);
        peer.send(10, vector(new Integer(room.room.id), Boolean.TRUE));
        peer.await(56);
        waitFor("the peer in the chat", () -> midlet.chatScreen.place.people.size() == 2);
        run(whoHere);
        PeopleList people = waitForText(PeopleList.class, "Собеседник");
        assertTrue(people.menuCommands.contains(kick));
        peer.received.clear();
        run(kick, select(people, "Собеседник"));
        assertNull(peer.await(78).value);
        // The peer takes room 1122 as its own, as anna takes 1121 in WorldTest, so it can remove
        // the user from that room's chat next.
        peer.send(18, new Integer(1122));
        peer.await(18);
        openRoom("Комната 202");
        peer.received.clear();
        run(roomChat);
        waitForText(InfoForm.class, "Комната 202");
        peer.await(10);
        // The type 78 message carries the room id and the user's id, and the MIDlet answers with
        // the owner's kick alert.
        peer.send(78, vector(new Long(1122), new Long(myId)));
        waitForText(ListScreen.class, "Владелец выкинул Вас из чата.");
    }

    @Test
    public void job13FriendsAndEnemies() throws Exception {
        // being made a friend by another user is queued as a notice
        peer.send(31, new Long(myId));
        // The notice is checked in the controller's queue, not on screen; the first queued one
        // must have kind 3.
        waitFor("the notice of push 31", () -> !midlet.controller.pendingNotices.isEmpty()
                && ((Slot) midlet.controller.pendingNotices.elementAt(0)).kind == 3);
        peer.send(36, new Long(myId));
        PeopleList found = findPeople("Собеседник");
        peer.received.clear();
        run(makeFriend, found);
        waitForText(ListScreen.class, "добавлен в список друзей");
        assertEquals(myId, ((Vector) peer.await(31).value).elementAt(0));
        run(friends, menu());
        PeopleList list = waitForText(PeopleList.class, "Друзья (1) Собеседник");
        onServer("one friend", r -> r.friends.size() == 1);
        // makeEnemy on the friends list moves the friend over, so the server then shows no friends
        // and one enemy.
        run(makeEnemy, list);
        waitForText(ListScreen.class, "добавлен в список врагов");
        peer.await(32);
        onServer("the friend made an enemy", r -> r.friends.isEmpty() && r.enemies.size() == 1);
        run(enemies, menu());
        run(delete, waitForText(PeopleList.class, "Враги (1)"));
        waitForScreen(MainMenu.class);
        onServer("no enemies", r -> r.enemies.isEmpty());
        run(makeFriend, findPeople("Собеседник"));
        run(makeFriend, findPeople("Петя"));
        onServer("two friends", r -> r.friends.size() == 2);
        run(friends, menu());
        run(deleteAll, waitForText(PeopleList.class, "Друзья (2)"));
        waitForScreen(MainMenu.class);
        assertTrue(midlet.controller.state.friends.isEmpty());
        onServer("no friends", r -> r.friends.isEmpty());
    }

    @Test
    public void job14Letters() throws Exception {
        peer.received.clear();
        run(send, write(letter, findPeople("Собеседник"), "Письмо другу"));
        waitForText(PeopleList.class, "Собеседник");
        // The letter's text is element 2 of the last element of the type 14 message the peer
        // receives.
        assertEquals("Письмо другу", ((Vector) ((Vector) peer.await(14).value).lastElement()).elementAt(2));
        run(send, write(letterToAdmin, menu(), "Вопрос админу"));
        waitForScreen(MainMenu.class);
        // Letters to the admin end up in the mail of account 1 on the server.
        List<?> toAdmin = mailOnServer(1);
        waitFor("the admin's letter", () -> toAdmin.size() == 1 && "Вопрос админу".equals(field(toAdmin.get(0), "text")));
        run(letters);
        waitForText(ListScreen.class, "Вам нет личных сообщений");
        peer.send(14, vector(new Long(myId), "Первое"));
        waitFor("the first letter", () -> midlet.controller.state.letters.size() == 1);
        run(letters, menu());
        // The star marks a letter not yet read: after reading, the same row shows no star.
        MailboxScreen box = waitForText(MailboxScreen.class, "*Собеседник [1]");
        // The second letter is over 1000 characters long, to test how a long letter is quoted.
        String second = "Второе " + new String(new char[1000]).replace('\0', 'я');
        peer.send(14, vector(new Long(myId), second));
        waitForText(MailboxScreen.class, "*Собеседник [2]");
        // The newest letter is listed first, so row 1 holds the first letter.
        box.setSelectedIndex(1, true);
        press(read, box);
        ListScreen view = waitForText(ListScreen.class, "Первое");
        assertTrue(text(box).contains("\nСобеседник [1]"));
        peer.received.clear();
        view.commandListener.commandAction(answer, view);
        MessageEditor answer = waitForScreen(MessageEditor.class);
        answer.setString("Ответ");
        run(send, answer);
        assertEquals("Ответ", ((Vector) ((Vector) peer.await(14).value).lastElement()).elementAt(2));
        waitForScreen(MailboxScreen.class);
        press(withQuote, box);
        // A quote is > and the sender's name, the letter, then > and the user's name, each ending
        // in a newline.
        assertEquals(">Собеседник\nПервое\n>" + ME + "\n", waitForScreen(MessageEditor.class).getString());
        run(backAlt);
        // a long letter is quoted by its last 974 characters
        box.setSelectedIndex(0, true);
        press(withQuote, box);
        String quote = ">Собеседник\n" + second + "\n>" + ME + "\n";
        // Only the tail is kept, so the sender line and the start of the letter are cut off.
        assertEquals(quote.substring(quote.length() - 974), waitForScreen(MessageEditor.class).getString());
        run(backAlt);
        // deleting the letter in the last row
        box.setSelectedIndex(1, true);
        press(delete, box);
        // Deleting row 1 removes that letter both from the box and from the server's mail.
        waitFor("one letter left", () -> box.messageCount() == 1 && mailOnServer(myId).size() == 1);
        press(deleteAll, box);
        waitForScreen(MainMenu.class);
        waitFor("no letters on the server", () -> mailOnServer(myId).isEmpty());
    }

    @Test
    public void job15Favourites() throws Exception {
        run(favorites, menu());
        waitForText(ListScreen.class, "У Вас нет \"Избранных\" комнат");
        run(searchRooms, menu());
        OptionsForm form = waitForScreen(OptionsForm.class);
        fill(form, "Название", "Бар");
        press(searchCommand, form);
        press(addFavorite, waitForText(RoomListScreen.class, "Бар"));
        waitForText(ListScreen.class, "Комната добавлена в избранное");
        onServer("a favourite", r -> r.favorites.size() == 1);
        run(favorites, menu());
        press(removeFavorite, waitForText(RoomListScreen.class, "Бар"));
        waitForScreen(MainMenu.class);
        assertTrue(midlet.controller.state.favorites.isEmpty());
        onServer("no favourites", r -> r.favorites.isEmpty());
    }

    @Test
    public void job16SearchPeople() throws Exception {
        assertTrue(text(findPeople("Собес")).contains("Собеседник"));
        run(searchPeople, menu());
        ProfileForm form = waitForScreen(ProfileForm.class);
        assertTrue(text(form).contains("Псевдоним* Собес"));
        fill(form, "Псевдоним*", "Никтотакой");
        press(searchCommand, form);
        waitForText(ListScreen.class, "Никого не найдено");
    }

    @Test
    public void job22Invite() throws Exception {
        run(whoOnline, menu());
        PeopleList online = waitForText(PeopleList.class, "Собеседник");
        peer.received.clear();
        run(invite, select(online, "Собеседник"));
        // The invitation reaches the peer as type 27; the first element of its first element is
        // the user's id.
        assertEquals(myId, ((Vector) ((Vector) peer.await(27).value).elementAt(0)).elementAt(0));
        run(invite, findPeople("Петя"));
        // Inviting someone who is not online gives an alert instead of a message.
        waitForText(ListScreen.class, "неактивен");
    }

    @Test
    public void job29Vibration() throws Exception {
        int before = Vibrator.count;
        peer.send(14, vector(new Long(myId), "Дзынь"));
        waitFor("a vibration for the letter", () -> Vibrator.count == before + 1);
        // A letter vibrates for 500 ms and an invitation for 2000 ms; Vibrator counts calls and
        // keeps the last duration.
        assertEquals(500, Vibrator.lastDuration);
        peer.send(27, new Long(myId)); // the Peer has its room since job10
        waitFor("a vibration for the invitation", () -> Vibrator.count == before + 2);
        assertEquals(2000, Vibrator.lastDuration);
    }

    @Test
    public void rulesLimitsOf20() throws Exception {
        for (int i = 1; i <= 21; i++) {
            // Zero padding gives Лим01 to Лим21, so a search for Лим lists them in that order, 20
            // to a page.
            String nick = "Лим" + (i < 10 ? "0" : "") + i;
            server.markPaid(nick);
            Peer.enter(8, nick, "п").close();
        }
        PeopleList page = findPeople("Лим");
        for (int i = 0; i < 20; i++)
            run(makeFriend, at(page, i));
        run(nextPage20, page);
        waitForText(PeopleList.class, "Лим21");
        run(makeFriend, at(page, 0));
        waitForText(ListScreen.class, "У Вас не может быть больше 20 друзей.");
        onServer("20 friends", r -> r.friends.size() == 20);
        // Лим21, still selected on the second page, becomes an enemy.
        run(makeEnemy, page);
        run(prevPage20, page);
        waitForText(PeopleList.class, "Лим01");
        for (int i = 0; i < 20; i++)
            run(makeEnemy, at(page, i));
        waitForText(ListScreen.class, "У Вас не может быть больше 20 врагов.");
        assertEquals(1, midlet.controller.state.friends.size());
        onServer("20 enemies", r -> r.enemies.size() == 20 && r.friends.size() == 1);

        run(topChats, menu());
        RoomListScreen top = waitForText(RoomListScreen.class, "TOP комнат");
        for (int i = 1; i <= 20; i++) {
            press(addFavorite, at(top, i - 1));
            int n = i;
            // Each add waits until the command has finished and the count has reached i, so the
            // presses do not overlap.
            waitFor(n + " favourites", () -> !midlet.commandBusy && midlet.controller.state.favorites.size() == n);
        }
        press(addFavorite, top);
        waitForText(ListScreen.class, "Нельзя иметь больше 20 избранных комнат.");
        onServer("20 favourites", r -> r.favorites.size() == 20);
    }

    @Test
    public void rulesNoSelf() throws Exception {
        // The user's own row is marked as the user; each action on it is refused with its own
        // alert, and the user's id never enters friends or enemies.
        PeopleList me = findPeople(ME);
        assertTrue(text(me).contains(ME + " (это я)"));
        run(makeFriend, me);
        waitForText(ListScreen.class, "Нельзя сделать себя другом.");
        run(makeEnemy, me);
        waitForText(ListScreen.class, "Нельзя сделать себя врагом.");
        run(letter, me);
        waitForText(ListScreen.class, "Нельзя отправить письмо самому себе.");
        run(invite, me);
        waitForText(ListScreen.class, "Нельзя пригласить себя.");
        assertFalse(midlet.controller.state.friends.containsKey(new Long(myId)));
        assertFalse(midlet.controller.state.enemies.containsKey(new Long(myId)));
    }

    static <T extends ChatScreen> T at(T list, int index) {
        // Selects the row and returns the same list, with its type kept, so a command can be run
        // on it in one call.
        list.setSelectedIndex(index, true);
        return list;
    }

    static Vector vector(Object... values) {
        Vector v = new Vector();
        for (Object o : values)
            v.addElement(o);
        return v;
    }
}
