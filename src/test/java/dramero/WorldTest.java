/*
 * Walks the MIDlet through the world and its people lists, against a server built from copied data
 * with extra rows. It covers menus, help, cities, buildings, floors and paged rooms, city
 * registration, online and resident lists, profiles, tops, search, news, renting one's own room
 * and meetings. startUp registers the MIDlet user and then other accounts over sockets, so lists
 * hold known people and counts. observer asks the server what it holds through ask. Each test
 * starts from the main menu; screens and rows are found by what they show, and next waits for a
 * screen that is a new one of its class.
 */
package dramero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.GameServer;
import unnamed.*;

/** Jobs 5-8, 11, 12, 17-19, 21 and 25: menus, help, the world, people, tops, news, own room, meetings. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest extends MidletTestBase {
    /**
     * Accounts logged in over sockets by peer; observer is used only by ask, and me is the MIDlet
     * user's id.
     */
    static Peer anna, boris, observer;
    static long me;

    @BeforeClass
    public static void startUp() throws Exception {
        // The MIDlet starts here, while the server is built below from a copy of the data with
        // extra rows.
        start(false);
        // The stand-in's data plus a third floor of 25 rooms, so a room list has two pages, and a city
        // with no buildings yet.
        Path src = Paths.get("stubs/data"), data = workDir.toPath().resolve("data");
        // Files.walk lists each directory before what it holds, starting with src itself, so the
        // first copy creates data and every subdirectory exists before its files. data must not
        // exist yet, or that first copy fails.
        for (Path f : (Iterable<Path>) Files.walk(src)::iterator)
            Files.copy(f, data.resolve(src.relativize(f).toString()));
        // Fields are separated by |, and the second field holds the parent's id, as the rooms
        // under 113 show. The leading newline keeps the first added row off the file's last line.
        StringBuilder floor = new StringBuilder("\n113 | 11 | floor | 3 этаж | 0 | 0 | 0 | admin | no | 50 |\n"
                + "4 | 0 | city | Тверь | 160 | 160 | 3 | admin | yes | 100 | Пока пусто.\n");
        // Room ids are 11300 plus i and names are Номер 300 plus i: i = 5 gives 11305, Номер 305,
        // the room job07 opens and checks.
        for (int i = 1; i <= 25; i++)
            floor.append(11300 + i).append(" | 113 | room | Номер ").append(300 + i).append(" | 0 | 0 | 0 | - | yes | 5 | x\n");
        Files.write(data.resolve("world.txt"), floor.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        server = new GameServer(data.toFile());
        server.start();
        server.markPaid("worlder");
        register("worlder", "pw1", "pw1");
        waitForText(ListScreen.class, "Поздравляем");
        me = midlet.controller.state.id;
        // anna: a girl of Москва with Комната 201, chatting on the Танцпол; boris makes her a friend.
        anna = peer("anna", "Москва", (byte) 1);
        // anna takes room 1121 and then enters room 1211, waiting for the reply to each, so job12
        // finds her in both.
        anna.send(18, Integer.valueOf(1121));
        anna.await(18);
        anna.send(10, vector(Integer.valueOf(1211)));
        anna.await(56);
        boris = peer("boris", null, (byte) 0);
        boris.send(31, Long.valueOf(anna.profile.id));
        observer = peer("observer", null, (byte) 0);
        // Twenty more accounts, p10 to p29. With worlder, anna, boris and observer that makes 24
        // online, so the online list has pages 0-20 and 20-24.
        for (int i = 10; i < 30; i++)
            peer("p" + i, null, (byte) 0);
    }

    @Before
    public void toMainMenu() throws Exception {
        // Each test starts from the main menu, whatever screen the previous test left.
        midlet.toMainMenu();
        waitForScreen(MainMenu.class);
    }

    /** Registers another user over a bare socket, with a city and a sex. */
    static Peer peer(String nick, String city, byte sex) throws Exception {
        server.markPaid(nick);
        Peer p = new Peer();
        ProfileRecord r = new ProfileRecord();
        r.nickname = nick;
        r.setPassword("pw");
        r.city = city;
        r.gender = sex;
        Vector v = r.packFields(true);
        v.addElement(Integer.valueOf(13));
        v.addElement(r.getHash());
        p.send(8, v);
        p.profile = new ProfileRecord();
        // The reply's first element is the stored profile, read back so the test knows the new
        // account's id.
        p.profile.readFields((Vector) ((Vector) p.await(8).value).elementAt(0));
        return p;
    }

    static Vector vector(Object o) {
        Vector v = new Vector();
        v.addElement(o);
        return v;
    }

    /** What the server holds, asked by the observer: a place (33, Integer id) or a profile (34, Long id). */
    static Vector ask(int type, Object id) throws Exception {
        observer.send(type, id);
        return (Vector) observer.await(type).value;
    }

    /** Text without the line wrapping. */
    static String flat(String s) {
        // All whitespace goes, spaces included, so both sides of a comparison must be flattened.
        return s.replaceAll("\\s+", "");
    }

    static String row(ChatScreen list, int i) {
        return ((ChatMessage) list.messages.elementAt(i)).text;
    }

    /** Selects the row containing part and gives cmd to the screen's own listener. */
    static void pick(ChatScreen list, String part, Command cmd) throws Exception {
        // The first row containing part is chosen; a missing row fails the test with a description
        // of the screen.
        for (int i = 0; i < list.messageCount(); i++)
            if (row(list, i).contains(part)) {
                list.setSelectedIndex(i, true);
                press(cmd, list);
                return;
            }
        throw new AssertionError("no row " + part + " in " + describe(list));
    }

    static <T extends Displayable> T next(Class<T> cls, Displayable old) throws Exception {
        // The lambda gives the current screen only once it is of the class and differs from old,
        // and null before that. This matters when the old screen has the same class.
        return waitFor("a new " + cls.getSimpleName(), () -> cls.isInstance(DrameRoMidlet.currentScreen)
                && DrameRoMidlet.currentScreen != old ? cls.cast(DrameRoMidlet.currentScreen) : null);
    }

    static void back(Displayable d) throws Exception {
        // Shows d directly instead of using a back command, then waits until it is current.
        midlet.showScreen(d);
        waitFor("screen back", () -> DrameRoMidlet.currentScreen == d);
    }

    /** К городам, then Список or Карта. */
    static Displayable cities(boolean list) throws Exception {
        // The cities command first shows a MapView, from which the list and map commands switch.
        run(DrameRoMidlet.toCities);
        waitFor("cities", () -> DrameRoMidlet.currentScreen instanceof MapView);
        run(list ? DrameRoMidlet.toRoomsList : DrameRoMidlet.map);
        return list ? waitForText(RoomListScreen.class, "Города") : waitForScreen(MapScreen.class);
    }

    static PlayerScreen profileOf(String nick) throws Exception {
        midlet.toMainMenu();
        run(DrameRoMidlet.whoOnline);
        // Only the first page of the online list is searched, so the nick must be among its first
        // 20 rows.
        pick(waitForText(PeopleList.class, "Люди(0-20)"), nick, DrameRoMidlet.profile);
        return waitForScreen(PlayerScreen.class);
    }

    @Test
    public void job05MainMenuAndCommandMenu() throws Exception {
        MainMenu menu = waitForScreen(MainMenu.class);
        assertTrue(text(menu).contains("Здравствуйте, worlder!"));
        assertTrue(menu.menuCommands.contains(DrameRoMidlet.toCities) && menu.menuCommands.contains(DrameRoMidlet.meetings));
        run(DrameRoMidlet.menu);
        CommandMenu commands = waitForScreen(CommandMenu.class);
        assertTrue(text(commands).contains("TOP девочек"));
        // holding a key down speeds the repeat up, but its period never reaches 0
        commands.keyPressed(commands.getKeyCode(Canvas.DOWN));
        waitFor("the fastest repeat", () -> commands.repeatTimer.period <= 20);
        Thread.sleep(2500);
        assertTrue(commands.repeatTimer.period > 0);
        commands.keyReleased(commands.getKeyCode(Canvas.DOWN));
        pick(commands, "Новости", DrameRoMidlet.select);
        // News opened from the command menu goes back to the main menu, not to the command menu.
        assertEquals(menu, waitForText(ListScreen.class, "CiTY").previousScreen);
    }

    @Test
    public void job06Help() throws Exception {
        MainMenu menu = waitForScreen(MainMenu.class);
        run(DrameRoMidlet.help);
        // The help text holds the description of the screen it was asked from: first the main
        // menu, then the city list.
        assertTrue(flat(text(waitForText(ListScreen.class, "Помощь"))).contains(flat(menu.getDescription())));
        RoomListScreen list = (RoomListScreen) cities(true);
        run(DrameRoMidlet.help);
        assertTrue(flat(text(next(ListScreen.class, list))).contains(flat(list.getDescription())));
    }

    @Test
    public void job07WalkTheWorld() throws Exception {
        assertTrue(text(cities(false)).contains("г. Москва"));
        run(DrameRoMidlet.toRoomsList);
        RoomListScreen list = waitForText(RoomListScreen.class, "Города");
        assertTrue(text(list).contains("г. Санкт-Петербург") && text(list).contains("г. Сочи"));
        pick(list, "Москва", DrameRoMidlet.select);
        pick(waitForText(RoomListScreen.class, "Клуб «Полночь»"), "Жилой квартал", DrameRoMidlet.select);
        press(DrameRoMidlet.rooms, waitForText(RoomScreen.class, "Москва, Жилой квартал"));
        pick(waitForText(RoomListScreen.class, "Этажи"), "3 этаж", DrameRoMidlet.select);
        press(DrameRoMidlet.rooms, waitForText(RoomScreen.class, "3 этаж"));
        // (0-20)(25) marks the first 20 of the floor's 25 rooms.
        list = waitForText(RoomListScreen.class, "(0-20)(25)");
        // the hall row opens the floor itself
        pick(list, "Холл здания", DrameRoMidlet.select);
        press(DrameRoMidlet.rooms, next(RoomScreen.class, list));
        list = waitForText(RoomListScreen.class, "(0-20)(25)");
        // Rooms 301 to 320 fill the first page, and 321 onwards appear only after nextPage20.
        assertTrue(text(list).contains("Номер 320") && !text(list).contains("Номер 321"));
        press(DrameRoMidlet.nextPage20, list);
        press(DrameRoMidlet.prevPage20, waitForText(RoomListScreen.class, "Номер 325"));
        pick(waitForText(RoomListScreen.class, "(0-20)(25)"), "Номер 305", DrameRoMidlet.select);
        RoomScreen room = waitForText(RoomScreen.class, "Номер 305");
        assertEquals(11305, room.room.id);
        press(DrameRoMidlet.toRooms, room);
        // toRooms and then toCity step back up from the room to the floors, and then to the
        // buildings.
        press(DrameRoMidlet.toCity, next(RoomListScreen.class, room));
        press(DrameRoMidlet.toCity, waitForText(RoomListScreen.class, "Этажи"));
        waitForText(RoomListScreen.class, "Здания");

        // a city with no buildings shows an empty list that still goes back
        list = (RoomListScreen) cities(true);
        pick(list, "Тверь", DrameRoMidlet.select);
        RoomListScreen empty = next(RoomListScreen.class, list);
        // Тверь, added in startUp, has no buildings, so its list has no rows.
        assertEquals(0, empty.messageCount());
        press(DrameRoMidlet.toCitiesAlt, empty);
        next(RoomListScreen.class, empty);
    }

    @Test
    public void job08CityRegistration() throws Exception {
        RoomListScreen list = (RoomListScreen) cities(true);
        pick(list, "Санкт-Петербург", DrameRoMidlet.subscribe);
        ListScreen done = waitForText(ListScreen.class, "Поздравляем");
        assertTrue(flat(text(done)).contains(flat("Вы прописались в городе Санкт-Петербург")));
        // Element 13 of the profile vector from ask(34) holds the city; it is null once the user
        // is a stranger again.
        waitFor("the city on the server", () -> "Санкт-Петербург".equals(ask(34, Long.valueOf(me)).elementAt(13)));
        // Registering in a city adds becomeStranger to the city list's menu.
        assertTrue(list.menuCommands.contains(DrameRoMidlet.becomeStranger));
        press(DrameRoMidlet.ok, done);
        press(DrameRoMidlet.becomeStranger, waitForScreen(RoomListScreen.class));
        waitForText(ListScreen.class, "Странник");
        waitFor("no city on the server", () -> ask(34, Long.valueOf(me)).elementAt(13) == null);
        assertNull(midlet.controller.state.city);
    }

    @Test
    public void job11PeopleLists() throws Exception {
        run(DrameRoMidlet.whoOnline);
        // The 24 online are counted in startUp; the first page has no previous-page command.
        PeopleList online = waitForText(PeopleList.class, "Люди(0-20)24");
        assertTrue(text(online).contains("anna") && !online.menuCommands.contains(DrameRoMidlet.prevPage20));
        run(DrameRoMidlet.nextPage20);
        online = waitForText(PeopleList.class, "Люди(20-24)24");
        // The second page holds the last four rows, worlder among them, and not anna.
        assertTrue(text(online).contains("worlder") && !text(online).contains("anna"));
        run(DrameRoMidlet.prevPage20);
        waitForText(PeopleList.class, "Люди(0-20)24");

        midlet.toMainMenu();
        Displayable map = cities(false);
        press(DrameRoMidlet.select, map);
        MapScreen city = next(MapScreen.class, map);
        assertTrue(text(city).contains("Жилой квартал"));
        press(DrameRoMidlet.buildingChat, city);
        RoomScreen building = waitForText(RoomScreen.class, "Жилой квартал");
        run(DrameRoMidlet.residents);
        // The building has two residents, anna and Петя, and only anna is online.
        PeopleList residents = waitForText(PeopleList.class, "Люди(0-2)2");
        assertTrue(text(residents).contains("anna") && text(residents).contains("Петя"));
        back(building);
        run(DrameRoMidlet.residentsOnline);
        residents = waitForText(PeopleList.class, "Люди(0-1)1");
        assertTrue(text(residents).contains("anna") && !text(residents).contains("Петя"));
    }

    @Test
    public void job12PlayerProfile() throws Exception {
        PlayerScreen player = profileOf("anna");
        String t = text(player);
        // anna's profile shows the sex and city set in peer and the room she took in startUp.
        assertTrue(t, t.contains("anna") && t.contains("Женский") && t.contains("Прописка: Москва") && t.contains("Комната 201"));
        run(DrameRoMidlet.toPlayer);
        // toPlayer opens the room she is in, 1211, and roomCmd below opens her own room, 1121.
        assertEquals(1211, waitForText(RoomScreen.class, "Танцпол").room.id);
        profileOf("anna");
        run(DrameRoMidlet.roomCmd);
        assertEquals(1121, waitForText(RoomScreen.class, "Комната 201").room.id);
    }

    @Test
    public void job17SearchRooms() throws Exception {
        run(DrameRoMidlet.searchRooms);
        OptionsForm form = waitForScreen(OptionsForm.class);
        fill(form, "Название", "бар");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(0, true);
        press(DrameRoMidlet.searchCommand, form);
        // The lowercase query still finds Бар, so the name search ignores case.
        assertTrue(text(waitForScreen(RoomListScreen.class)).endsWith("Бар"));
        back(form);
        fill(form, "Название", "нет такой");
        press(DrameRoMidlet.searchCommand, form);
        waitForText(ListScreen.class, "Ничего не найдено");
    }

    @Test
    public void job18TopLists() throws Exception {
        run(DrameRoMidlet.topGirls);
        // The girls' and boys' tops each hold only their own sex, as set in peer. The top of all
        // players starts with anna (1), ahead of boris (0).
        PeopleList girls = waitForText(PeopleList.class, "anna (1)");
        assertTrue(text(girls).startsWith("TOP девочек") && !text(girls).contains("boris"));
        run(DrameRoMidlet.topBoys);
        PeopleList boys = next(PeopleList.class, girls);
        assertTrue(text(boys).contains("boris (0)") && !text(boys).contains("anna"));
        run(DrameRoMidlet.topPlayers);
        PeopleList all = next(PeopleList.class, boys);
        assertTrue(row(all, 0).startsWith("anna (1)") && text(all).contains("boris (0)"));
        run(DrameRoMidlet.topChats);
        RoomListScreen chats = waitForText(RoomListScreen.class, "TOP комнат");
        assertTrue(row(chats, 0), row(chats, 0).startsWith("1.") && row(chats, 0).endsWith("Танцпол"));
        run(DrameRoMidlet.topRooms);
        RoomListScreen rooms = next(RoomListScreen.class, chats);
        // The chat top starts with the Танцпол, where anna is chatting, and the room top lists
        // rooms without their city.
        assertTrue(text(rooms).startsWith("TOP комнат") && text(rooms).contains("Танцпол") && !text(rooms).contains("Москва"));
    }

    @Test
    public void job19News() throws Exception {
        run(DrameRoMidlet.news);
        ListScreen news = waitForText(ListScreen.class, "Новости");
        // The news screen must hold the whole news file from the source data, compared without
        // whitespace.
        String file = new String(Files.readAllBytes(Paths.get("stubs/data/news.txt")), StandardCharsets.UTF_8);
        assertTrue(flat(text(news)).contains(flat(file)));
    }

    @Test
    public void job21OwnRoom() throws Exception {
        run(DrameRoMidlet.myRoom);
        waitForText(ListScreen.class, "У Вас нет своей комнаты");
        midlet.toMainMenu();
        run(DrameRoMidlet.searchRooms);
        OptionsForm search = waitForScreen(OptionsForm.class);
        fill(search, "Название", "Комната 101");
        ((ChoiceGroup) search.get(1)).setSelectedIndex(0, true);
        press(DrameRoMidlet.searchCommand, search);
        pick(waitForScreen(RoomListScreen.class), "Комната 101", DrameRoMidlet.select);
        RoomScreen free = waitForText(RoomScreen.class, "Комната 101");
        run(DrameRoMidlet.rentRoom);
        OptionsForm settings = waitForText(OptionsForm.class, "Настройки");
        // Renting makes the user the owner: element 16 of place 1111 is the user's nickname. After
        // saving, elements 15 and 18 hold the new name and description.
        assertEquals("worlder", ask(33, Integer.valueOf(1111)).elementAt(16));
        fill(settings, "Название", "Берлога");
        fill(settings, "Описание", "Тихо и уютно");
        press(DrameRoMidlet.saveCommand, settings);
        waitFor("return from the settings", () -> DrameRoMidlet.currentScreen == free);
        Vector place = ask(33, Integer.valueOf(1111));
        assertEquals("Берлога", place.elementAt(15));
        assertEquals("Тихо и уютно", place.elementAt(18));

        midlet.toMainMenu();
        run(DrameRoMidlet.myRoom);
        RoomScreen own = waitForText(RoomScreen.class, "Берлога");
        assertTrue(own.menuCommands.contains(DrameRoMidlet.settings) && own.menuCommands.contains(DrameRoMidlet.whoEntered));
        run(DrameRoMidlet.whoEntered);
        waitForText(ListScreen.class, "Никто не заходил");
        back(own);
        // Only when boris enters the room does the who-entered list stop being empty.
        boris.send(10, vector(Integer.valueOf(1111)));
        boris.await(56);
        run(DrameRoMidlet.whoEntered);
        assertTrue(text(waitForText(PeopleList.class, "Кто входил?")).contains("boris"));
    }

    @Test
    public void job25Meetings() throws Exception {
        run(DrameRoMidlet.meetings);
        waitForText(MeetingsScreen.class, "У Вас нет встреч.");
        anna.send(27, Long.valueOf(me));
        // The invitation is awaited in the controller, then the meetings screen is opened again to
        // show it.
        waitFor("the invitation", () -> midlet.controller.invitations.size() > 0);
        midlet.toMainMenu();
        run(DrameRoMidlet.meetings);
        waitForText(MeetingsScreen.class, "anna приглашает Вас");
    }
}
