package dramero;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.AutoRefresher;
import unnamed.AvatarChooser;
import unnamed.InfoForm;
import unnamed.CommandTask;
import unnamed.CommandMenu;
import unnamed.ConnectTask;
import unnamed.ServerConnection;
import unnamed.CanvasScreen;
import unnamed.ForumPost;
import unnamed.ForumThreadScreen;
import unnamed.GiftForm;
import unnamed.GiftListScreen;
import unnamed.Describable;
import unnamed.ImageViewer;
import unnamed.ItemCallback;
import unnamed.AppConfig;
import unnamed.LineMeasurer;
import unnamed.ListScreen;
import unnamed.MailEntry;
import unnamed.MailboxScreen;
import unnamed.MainMenu;
import unnamed.MapScreen;
import unnamed.MapView;
import unnamed.MeetingsScreen;
import unnamed.MessageEditor;
import unnamed.OptionsForm;
import unnamed.Packet;
import unnamed.PeopleList;
import unnamed.StoredMessage;
import unnamed.Place;
import unnamed.Platform;
import unnamed.PlayerScreen;
import unnamed.ProfileForm;
import unnamed.ProfileRecord;
import unnamed.MessageRecord;
import unnamed.RoomListScreen;
import unnamed.RoomScreen;
import unnamed.SearchBox;
import unnamed.Selection;
import unnamed.SpriteSheet;
import unnamed.TopicEditor;
import unnamed.TopicList;
import unnamed.WaitDialog;

/**
 * Главный класс мидлета.
 */
public class DrameRoMidlet
    extends MIDlet
    implements CommandListener
{
    /**
     * Holds the screen on which "Ставка" was chosen. The bet dialog's callback reads it later to
     * pick the bet target (the selected person of a PeopleList, otherwise the user) and the screen
     * to go back to.
     */
    public Object betSource;

    /**
     * Every command is one shared instance, and handleCommand matches it by identity (==), so two
     * commands with the same label are still different commands. The third argument is the LCDUI
     * priority that orders commands within their type in menus.
     */
    public static final Command assignLeader = new Command("Назначить", Command.SCREEN, 5);
    public static final Command whoEntered = new Command("Кто входил?", Command.SCREEN, 2);
    public static final Command nextPhoto = new Command("след.", Command.SCREEN, 1);
    public static final Command prevPhoto = new Command("пред.", Command.SCREEN, 2);
    public static final Command menu = new Command("Меню", Command.SCREEN, 0);
    /**
     * The 40-item paging commands are turned into their 20-item versions at the top of
     * handleCommand, so both step through lists 20 entries at a time.
     */
    public static final Command nextPage20 = new Command("след. 20", Command.SCREEN, 1);
    public static final Command prevPage20 = new Command("пред. 20", Command.SCREEN, 2);
    public static final Command nextPage40 = new Command("след. 40", Command.SCREEN, 9);
    public static final Command prevPage40 = new Command("пред. 40", Command.SCREEN, 10);
    public static final Command toPlayer = new Command("К Игроку", Command.SCREEN, 1);
    public static final Command moreCriteriaCommand = new Command("Ещё", Command.SCREEN, 3);
    public static final Command toStart = new Command("В начало", Command.BACK, 26);
    /**
     * Handled by calling destroyApp(false), which closes the server link, and then
     * notifyDestroyed.
     */
    public static final Command exit = new Command("Выход", Command.EXIT, 29);
    public static final Command registerCommand = new Command("Регистрация", Command.SCREEN, 2);
    public static final Command nextCommand = new Command("Далее", Command.SCREEN, 1);
    public static final Command login = new Command("Вход", Command.SCREEN, 1);
    public static final Command loginAlt = new Command("Вход", Command.SCREEN, 3);
    public static final Command help = new Command("Помощь", Command.SCREEN, 17);
    public static final Command select = new Command("Выбрать", Command.SCREEN, 2);
    public static final Command search = new Command("Искать", Command.SCREEN, 11);
    public static final Command subscribe = new Command("Прописаться", Command.SCREEN, 2);
    public static final Command becomeStranger = new Command("Стать Странником", Command.SCREEN, 3);
    public static final Command retry = new Command("Ещё раз", Command.SCREEN, 5);
    /**
     * backAlt is of type BACK and back is of type SCREEN. Only backAlt is one of the return
     * commands that share the back branch of handleCommand.
     */
    public static final Command backAlt = new Command("Назад", Command.BACK, 25);
    public static final Command back = new Command("Назад", Command.SCREEN, 25);
    public static final Command toCities = new Command("К городам", Command.SCREEN, 1);
    public static final Command toCitiesAlt = new Command("К городам", Command.BACK, 18);
    public static final Command toRooms = new Command("К комнатам", Command.BACK, 18);
    public static final Command toCity = new Command("В город", Command.BACK, 18);
    public static final Command whoHere = new Command("Кто здесь?", Command.SCREEN, 2);
    public static final Command say = new Command("Сказать", Command.SCREEN, 1);
    public static final Command send = new Command("Отправить", Command.SCREEN, 10);
    public static final Command profile = new Command("Анкета", Command.SCREEN, 3);
    public static final Command personalData = new Command("Личные данные", Command.SCREEN, 12);
    public static final Command enemies = new Command("Враги", Command.SCREEN, 15);
    public static final Command friends = new Command("Друзья", Command.SCREEN, 14);
    public static final Command myRoom = new Command("Моя комната", Command.SCREEN, 13);
    public static final Command loadPhoto = new Command("Загрузить фото", Command.SCREEN, 2);
    public static final Command myPhoto = new Command("Моё фото", Command.SCREEN, 2);
    public static final Command saveCommand = new Command("Сохранить", Command.SCREEN, 3);
    public static final Command delete = new Command("Удалить", Command.SCREEN, 5);
    public static final Command kick = new Command("Выкинуть", Command.SCREEN, 1);
    public static final Command makeEnemy = new Command("Сделать врагом", Command.SCREEN, 7);
    public static final Command makeFriend = new Command("Сделать другом", Command.SCREEN, 6);
    public static final Command letter = new Command("Письмо", Command.SCREEN, 5);
    public static final Command letterToAdmin = new Command("Письмо админу", Command.SCREEN, 17);
    public static final Command letters = new Command("Письма", Command.SCREEN, 4);
    public static final Command deleteAll = new Command("Удалить всё", Command.SCREEN, 4);
    public static final Command yes = new Command("Да", Command.SCREEN, 1);
    /**
     * OK is of type BACK. handleCommand only acts on it for ListScreen, returning to that screen's
     * previousScreen.
     */
    public static final Command ok = new Command("OK", Command.BACK, 1);
    public static final Command no = new Command("Нет", Command.SCREEN, 2);
    public static final Command read = new Command("Читать", Command.SCREEN, 2);
    public static final Command rentRoom = new Command("Снять комнату", Command.SCREEN, 11);
    public static final Command rooms = new Command("Комнаты", Command.SCREEN, 12);
    public static final Command roomsAlt = new Command("Комнаты", Command.SCREEN, 2);
    public static final Command buildingChat = new Command("Чат здания", Command.SCREEN, 1);
    public static final Command commonChat = new Command("Обший чат", Command.SCREEN, 1);
    public static final Command roomChat = new Command("Чат комнаты", Command.SCREEN, 1);
    public static final Command searchPeople = new Command("Искать людей", Command.SCREEN, 9);
    public static final Command whoOnlineAlt = new Command("Кто онлайн?", Command.SCREEN, 3);
    public static final Command whoOnline = new Command("Кто онлайн?", Command.SCREEN, 3);
    public static final Command meetings = new Command("Встречи", Command.SCREEN, 5);
    public static final Command searchRooms = new Command("Искать комнаты", Command.SCREEN, 10);
    public static final Command searchCommand = new Command("Искать", Command.SCREEN, 2);
    public static final Command avatar = new Command("Аватар", Command.SCREEN, 1);
    public static final Command avatarAlt = new Command("Аватар", Command.SCREEN, 2);
    public static final Command toRoomsList = new Command("Список", Command.SCREEN, 16);
    public static final Command map = new Command("Карта", Command.SCREEN, 16);
    public static final Command invite = new Command("Пригласить", Command.SCREEN, 8);
    public static final Command viewPhoto = new Command("Смотреть фото", Command.SCREEN, 3);
    public static final Command photoGallery = new Command("Фотогалерея", Command.SCREEN, 2);
    public static final Command photoAlbumAlt = new Command("Фотогалерея", Command.SCREEN, 2);
    public static final Command nextItem = new Command("Следующая", Command.SCREEN, 22);
    public static final Command prevItem = new Command("Предыдущая", Command.SCREEN, 22);
    public static final Command roomCmd = new Command("Комната", Command.SCREEN, 2);
    public static final Command settings = new Command("Настройки", Command.SCREEN, 8);
    public static final Command owner = new Command("Владелец", Command.SCREEN, 3);
    public static final Command answer = new Command("Ответить", Command.SCREEN, 5);
    public static final Command withQuote = new Command("С цитатой", Command.SCREEN, 6);
    public static final Command building = new Command("Здание", Command.SCREEN, 17);
    public static final Command interestsCommand = new Command("Интересы", Command.SCREEN, 2);
    public static final Command photoAlbumSmall = new Command("Фотогалерея", Command.SCREEN, 3);
    public static final Command editInterestsCommand = new Command("Интересы", Command.SCREEN, 2);
    public static final Command favorites = new Command("Избранное", Command.SCREEN, 5);
    public static final Command addFavorite = new Command("В избранное", Command.SCREEN, 6);
    public static final Command removeFavorite = new Command("Удалить", Command.SCREEN, 2);
    public static final Command topPlayers = new Command("TOP-30 игроков", Command.SCREEN, 3);
    public static final Command topBoys = new Command("TOP мальчиков", Command.SCREEN, 6);
    public static final Command topGirls = new Command("TOP девочек", Command.SCREEN, 5);
    public static final Command topRooms = new Command("TOP комнат", Command.SCREEN, 7);
    public static final Command topChats = new Command("TOP чатов", Command.SCREEN, 8);
    public static final Command forum = new Command("Форум", Command.SCREEN, 4);
    public static final Command diary = new Command("Дневник", Command.SCREEN, 4);
    public static final Command newTopic = new Command("Новая тема", Command.SCREEN, 1);
    public static final Command sendTopic = new Command("Отправить", Command.SCREEN, 1);
    public static final Command replyTopic = new Command("Ответить", Command.SCREEN, 1);
    public static final Command residents = new Command("Жители", Command.SCREEN, 8);
    public static final Command residentsOnline = new Command("Жители онлайн", Command.SCREEN, 7);
    public static final Command news = new Command("Новости", Command.SCREEN, 12);
    /**
     * These three commands open fixed connection-setup texts for mobile operators.
     * onConnectionError adds them to its error screen only when no connection has ever succeeded.
     */
    public static final Command megafon = new Command("МЕГАФОН", Command.SCREEN, 0);
    public static final Command beeline = new Command("БИЛАЙН", Command.SCREEN, 0);
    public static final Command mts = new Command("МТС", Command.SCREEN, 0);
    public static final Command wallet = new Command("Кошелек", Command.SCREEN, 0);
    public static final Command toLeaders = new Command("В Лидеры", Command.SCREEN, 0);
    /**
     * A bet costs AppConfig.betPrice and is taken from controller.state.balance on the client once
     * the user confirms.
     */
    public static final Command bet = new Command("Ставка", Command.SCREEN, 0);
    public static final Command leaders = new Command("Лидеры", Command.SCREEN, 0);
    public static final Command gift = new Command("Подарок", Command.SCREEN, 0);
    public static final Command giftList = new Command("Подарок", Command.SCREEN, 0);
    public static final Command viewGift = new Command("Подарок", Command.SCREEN, 0);
    public static final Command becomeLeader = new Command("Стать лидером", Command.SCREEN, 0);
    public static final Command becomeLeaderAlt = new Command("Стать лидером", Command.SCREEN, 0);
    /**
     * The status commands are declared here, but this class has no branch for them. Any handling
     * must come from the screens that add them.
     */
    public static final Command refresh = new Command("Обновить", Command.SCREEN, 2);
    public static final Command statusCommand = new Command("Статус", Command.SCREEN, 3);
    public static final Command statusRequestCommand = new Command("Запросить статус", Command.SCREEN, 3);
    public static final Command statusChangeCommand = new Command("Сменить статус", Command.SCREEN, 3);

    /** Форма ожидания ответа от сервера */
    public WaitDialog waitDialog;
    /** Основной экран чата */
    public InfoForm chatScreen;
    /**
     * Set to the last PlayerScreen that showPlayer built. The gift branch of send uses its player
     * as the gift's recipient and returns to it.
     */
    public PlayerScreen playerScreen;
    public Displayable resultsPage;
    /**
     * Created in startApp and replaced whenever a topic is picked from a TopicList. Back from a
     * thread or a SearchBox returns here.
     */
    public TopicList topicList;

    /** Дисплей текущего экземпляра мидлета */
    public static Display display;

    /** Текущий экран */
    public static Displayable currentScreen;

    /** Кэш двух последних списков комнат, по пять элементов на список */
    public Vector responseCache;
    /** Контроллер - посылает запросы на сервер */
    public ServerConnection controller;
    /**
     * When true, startApp connects at once with the stored profile and does not show the login
     * form. readProfile resets it to false on every call.
     */
    public boolean autoLoginFailed;
    /** Экран, на который надо вернуться после ожидания */
    public Displayable previousScreen;

    /**
     * The sprite sheets and splash image are loaded once by loadImages and held statically so that
     * any screen can draw them. The avatar chooser falls back to userIconSmall when userIcon is
     * null.
     */
    public static SpriteSheet userIcon;
    public static SpriteSheet userIconSmall;
    public static SpriteSheet dialogIcon;
    public static SpriteSheet scrollHIcon;
    public static SpriteSheet scrollVIcon;
    /** картинка заставки */
    public static Image startImage;
    /**
     * Built in startApp from the "/basic.png" resource.
     */
    public LineMeasurer lineMeasurer;
    /**
     * Created and started in startApp before anything else is set up. It is passed this midlet.
     */
    public AutoRefresher refresher;

    /**
     * Copied from the submitted profile in submitProfile. onRegistered puts it back into the
     * registration reply's profile so that the saved record holds the password the user typed.
     */
    public String password;
    public String loginName;

    /**
     * Set by commandAction and cleared at the end of handleCommand. While it is true, any further
     * commandAction call is dropped.
     */
    public boolean commandBusy;
    /**
     * Holds the last flag passed to loadMap. This class only stores it and never reads it.
     */
    public boolean backwards;
    /**
     * Set by pauseApp. When startApp sees it on resume, it clears it and returns at once, so the
     * app's state is not built a second time.
     */
    public boolean paused = false;

    /**
     * Set by onRegistered and cleared by onLoggedIn after the welcome screens are shown.
     * cancelRegistration also clears it.
     */
    public boolean registering;
    /** Строка с IP сервера */
    public static String serverAddress;

    /**
     * When false, showRooms draws room levels 2 and below as a map. showRoomList leaves it
     * unchanged for mode 3.
     */
    public boolean listMode;

    public Displayable alertReturn;

    /**
     * Set in startApp. The wallet text and other code reach the midlet through this static
     * reference.
     */
    public static DrameRoMidlet instance;

    public static String emptyString = "";

    /**
     * Moves to disp and forces a full redraw when disp is a ListScreen. Showing the screen that is
     * already current does not call setCurrent again; it only marks the screen for redraw and
     * repaints it. The garbage collection at the end runs after every switch.
     */
    public void showScreen(Displayable disp) {
        Displayable prev = currentScreen;

        // Clearing currentScreen during the swap means code that reads it never sees the old
        // screen as current once the switch has started.
        if (prev != disp)
            currentScreen = null;

        // A ListScreen that is being left is stopped, so it no longer runs or paints in the
        // background.
        if (prev != disp && prev != null && prev instanceof ListScreen) {
            ((ListScreen) prev).stop();
        }

        if (prev != disp) {
            // Both redraw flags are set before show() so that the first paint after setCurrent
            // draws the text and the background in full.
            if (disp instanceof ListScreen) {
                ((ListScreen) disp).redrawText = true;
                ((ListScreen) disp).redrawBackground = true;
                ((ListScreen) disp).show();
            }

            display.setCurrent(disp);
            currentScreen = disp;
        }

        // The flags are set again and repaint is requested both for a fresh switch and for showing
        // the current screen again, so a ListScreen is always repainted here.
        if (disp instanceof ListScreen) {
            if (prev == disp) {
                ((ListScreen) disp).redrawText = true;
                ((ListScreen) disp).redrawBackground = true;
            } else
                ((ListScreen) disp).show();
            ((ListScreen) disp).redrawText = true;
            ((ListScreen) disp).redrawBackground = true;
            ((ListScreen) disp).repaint();
        }

        // Called after every screen switch, so memory held by the screen just left can be
        // reclaimed before the next request.
        Platform.collectGarbage();
    }

    /**
     * Показать экран ожидания ответа от сервера.
     * @param title заголовок
     * @param prompt текст
     * @param returnTo куда вернуться
     */
    public void showProgress(String title, String prompt, Displayable returnTo) {
        // returnTo may be null. Callbacks that get null back from hideProgress then fall back to
        // currentScreen or open a default screen.
        previousScreen = returnTo;
        waitDialog = new WaitDialog(this);
        waitDialog.showWaiting(title, prompt, null);
    }

    /**
     * Закрыть экран ожидания и вернуть экран, на который надо вернуться.
     */
    public Displayable hideProgress() {
        // Safe to call when no dialog is open. It returns the saved screen once and clears it, so
        // callbacks that call it twice get null the second time.
        if (waitDialog != null) {
            waitDialog.stop();
            waitDialog = null;
        }

        Displayable disp = previousScreen;
        previousScreen = null;

        return disp;
    }

    /**
     * Loads the five sprite sheets and the splash image from JAR resources into the static fields.
     */
    private void loadImages() {
        userIcon = new SpriteSheet("/user.png", 26, 26, 12);
        startImage = Platform.loadImage("/start.png");
        userIconSmall = new SpriteSheet("/usersmall.png", 12, 12, 12);
        dialogIcon = new SpriteSheet("/dlg.png", 45, 10, 4);
        scrollVIcon = new SpriteSheet("/scrollv.png", 6, 8, 4);
        scrollHIcon = new SpriteSheet("/scrollh.png", 8, 6, 4);
    }

    /**
     * Start creates the form that initially appears on the display.
     */
    public void startApp() {
        // On resume after pauseApp, the existing connection and screens are kept. Only the paused
        // flag is reset.
        if (paused) {
            paused = false;
            return;
        }
        // instance is set first so that code reached through the objects built below can already
        // use DrameRoMidlet.instance.
        instance = this;
        refresher = new AutoRefresher(this);
        refresher.start();

        display = Display.getDisplay(this);

        // The assignment inside the condition stores the property, and a null result is replaced
        // by the built-in address.
        if ((serverAddress = getAppProperty("addr")) == null) {
            serverAddress = "203.0.113.10";
        }

        loadImages();

        lineMeasurer = new LineMeasurer("/basic.png");
        controller = new ServerConnection(this);
        chatScreen = new InfoForm(this);
        topicList = new TopicList(this);
        // Capacity 10 matches the two five-value cache entries that showRooms keeps.
        responseCache = new Vector(10);
        commandBusy = false;

        // If the JAD supplies a login, it overrides the record store. A profile is built from
        // "login" and "pwd" and saved with the password remembered.
        String loginProperty = getAppProperty("login");
        // The room view starts at level 1, the top-level list that the back and error paths also
        // return to.
        RoomListScreen.viewMode = 1;
        ProfileRecord profile;

        if (loginProperty != null) {
            // recover from properties
            profile = new ProfileRecord();
            profile.nickname = loginProperty;
            profile.setPassword(getAppProperty("pwd"));
            saveProfile(profile, true);
            autoLoginFailed = false;
        } else {
            profile = readProfile();
        }

        // A stored or property profile opens the login form. With no profile (readProfile returned
        // null), the registration form opens instead.
        if (!autoLoginFailed) {
            System.out.println(profile);

            openProfile(profile != null ? ProfileForm.MODE_LOGIN : ProfileForm.MODE_REGISTER);
        } else
            connect(new ProfileForm(this, ProfileForm.MODE_LOGIN), profile);
    }

    /**
     * Each call creates a new ConnectTask. The retry command later reuses ConnectTask.lastScreen
     * and lastProfile.
     */
    public void connect(Displayable screen, ProfileRecord profile) {
        new ConnectTask(this).connect(screen, profile);
    }

    /**
     * Keeps the plain password so that onRegistered can store it with the profile the server
     * returns.
     */
    public void submitProfile(ProfileForm form, ProfileRecord profile) {
        password = profile.password;
        connect(form, profile);
    }

    /**
     * Registration opens its form through ProfileForm.open. Login mode is simply shown with
     * showScreen.
     */
    private void openProfile(int mode) {
        ProfileForm f = new ProfileForm(this, mode);

        if (mode == ProfileForm.MODE_REGISTER)
            // регистрация пользователя
            f.open(true, null, true);
        else {
            showScreen(f);
        }
    }

    public void toMainMenu() {
        new MainMenu(this).open();
    }

    public void commandAction(Command c, Displayable disp) {
        // Commands that arrive while one is still being handled are dropped, not queued.
        if (commandBusy)
            // prevent multiple simultaneous commands
            return;

        commandBusy = true;
        new CommandTask(this, c, disp).start();
    }

    /**
     * Dispatches on the command's identity and, inside each branch, on the type of disp. Most
     * branches either switch screens at once or call showProgress and send a request whose reply
     * arrives later. Any Exception is printed and swallowed, and commandBusy is cleared after the
     * try in every such case. Some branches call handleCommand again directly, which does not go
     * through the commandBusy check.
     */
    public void handleCommand(Command c, Displayable disp) {
        if (c == prevPage40)
            c = prevPage20;
        else if (c == nextPage40)
            c = nextPage20;

        try {
            // The menu test stands apart from the else-if chain below. menu matches none of the
            // later tests, so only the menu is shown.
            if (c == menu) {
                new CommandMenu(this, ((ListScreen) disp).menuCommands).show(disp);
            }

            if (c == exit) {
                destroyApp(false);
                notifyDestroyed();
            } else if (c == help)
                showHelp(disp);
            else if (c == photoAlbumSmall) {
                showAlertText("Ваш телефон не поддерживает загрузку фото. Вы можете загрузить фотогалерею с Интернет-сайта www.chat.example", disp, true);
            } else if (c == whoEntered) {
                // Typical request pattern: the wait dialog records disp, the controller sends the
                // request, and the reply callback uses hideProgress to return to disp.
                showProgress("Пожалуйста, ждите", "Загружаю список игроков", disp);
                controller.loadVisitors();
            } else if (c == news) {
                showProgress("Пожалуйста, ждите", "Загружаю новости", disp);
                controller.loadNews();
            } else if (c == photoGallery) {
                // On a PlayerScreen the player's album is loaded. On a RoomScreen, a room with
                // capacity above zero loads its own album; otherwise the album of the room's owner
                // is loaded.
                showProgress("Пожалуйста, ждите", "Загружаю фото, пожалуйста подождите", disp);
                if (disp instanceof PlayerScreen)
                    controller.loadPhotoAlbum(((PlayerScreen) disp).player.id);
                else {
                    RoomScreen screen = (RoomScreen) disp;
                    if (screen.room.capacity > 0)
                        controller.loadRoomPhotoAlbum(screen.room.id);
                    else
                        controller.loadPhotoAlbum(screen.room.owner.id);
                }
            } else if (c == nextPhoto || c == prevPhoto) {
                // The wait dialog returns to the viewer's own returnScreen, not to the viewer.
                // onPhoto passes that screen to the new ImageViewer, so paging does not stack
                // viewers.
                showProgress("Пожалуйста, ждите", "Загружаю фото, пожалуйста подождите", ((ImageViewer) disp).returnScreen);
                Platform.collectGarbage();
                controller.loadNextPhoto(c == nextPhoto);
            } else if (c == topPlayers || c == topBoys || c == topGirls) {
                showProgress("Пожалуйста, ждите", "Загружаю список игроков", null);
                // Kind 2 is sent for the overall top list, 0 for topBoys and 1 for topGirls.
                int kind = 2;
                if (c == topBoys)
                    kind = 0;
                else if (c == topGirls)
                    kind = 1;
                controller.loadTopPlayers((byte) kind);
            } else if (c == topRooms || c == topChats) {
                showProgress("Пожалуйста, ждите", "Загружается карта", null);
                controller.loadTopRooms(c == topChats);
            } else if (c == nextPage20 || c == prevPage20) {
                // Room lists page by moving startIndex 20 entries either way. For example,
                // startIndex 40 gives 60 for next and 20 for previous. The other list types ask
                // the controller for the next or previous page with a code for each screen type.
                if (disp instanceof RoomListScreen) {
                    RoomListScreen list = (RoomListScreen) disp;
                    showRoomList(c == nextPage20 ? list.startIndex + 20 : list.startIndex - 20, RoomListScreen.parentId, RoomListScreen.viewMode, true, false);
                } else if (disp instanceof TopicList) {
                    showProgress("Пожалуйста, ждите", "Загружаю список тем", disp);
                    controller.loadPage((byte) 4, c == nextPage20);
                } else if (disp instanceof ForumThreadScreen) {
                    showProgress("Пожалуйста, ждите", "Загружаю сообщения", disp);
                    controller.loadPage((byte) 5, c == nextPage20);
                } else if (disp instanceof PeopleList) {
                    showProgress("Пожалуйста, ждите", "Загружаю список игроков", disp);
                    controller.loadPage((byte) 1, c == nextPage20);
                }
            } else if (c == viewPhoto) {
                PlayerScreen screen = (PlayerScreen) disp;

                showProgress("Пожалуйста, ждите", "Загружаю фото, пожалуйста подождите", disp);
                controller.loadPhoto(screen.player.id);
            } else if (c == myPhoto) {
                showProgress("Пожалуйста, ждите", "Загружаю фото, пожалуйста подождите", disp);
                // The user's own id comes from controller.state.
                controller.loadPhoto(controller.state.id);
            } else if (c == toStart) {
                toMainMenu();
            } else if (c == login || c == loginAlt) {
                // In login mode, the entered profile is saved first (its password only if
                // "remember" is checked) and then the connection starts. From a form in any other
                // mode, a fresh login form is shown.
                if (((ProfileForm) disp).mode == ProfileForm.MODE_LOGIN) {
                    ProfileForm form = (ProfileForm) disp;

                    saveProfile(form.getProfile(), form.isRememberPasswordChecked());
                    connect(form, form.getProfile());
                } else {
                    showScreen(new ProfileForm(this, ProfileForm.MODE_LOGIN));
                }
            } else if (c == retry) {
                // Reconnects with the screen and profile of the last connection attempt that
                // ConnectTask recorded.
                connect(ConnectTask.lastScreen, ConnectTask.lastProfile);
            } else if (c == saveCommand) {
                // Nothing is sent if validation fails. On success the main menu opens and the
                // confirmation alert returns to it.
                if (((ProfileForm) disp).validate()) {
                    controller.updateProfile(((ProfileForm) disp).getProfile());

                    MainMenu mainMenu = new MainMenu(this);
                    mainMenu.open();

                    showAlertText("Личные данные сохранены.\nВыберите \"ОК\" для продолжения.", mainMenu, false);
                }
            } else if (c == addFavorite) {
                // Favorites are keyed by the room id as a Long, with at most 20. A room that is
                // already a favorite is skipped with no message. Only a selected room
                // (RoomListScreen.selectedRoom) can be added.
                RoomListScreen list = (RoomListScreen) disp;
                MessageRecord room = RoomListScreen.selectedRoom;

                if (room == null) {
                    showAlertText("В избранное можно добавить только комнату", disp, true);
                } else if (controller.state.favorites.size() >= 20) {
                    showAlertText("Нельзя иметь больше 20 избранных комнат.", disp, true);
                } else if (!controller.state.favorites.containsKey(new Long(room.id))) {
                    controller.state.favorites.put(new Long(room.id), room);

                    controller.saveFavorite(room.id);

                    showAlertText("Комната добавлена в избранное", disp, false);
                }
            } else if (c == becomeStranger) {
                // Becoming a stranger clears the city and uploads the whole state. The subscribe
                // branch below does the reverse and puts becomeStranger back on the screen.
                disp.removeCommand(becomeStranger);
                controller.state.city = null;
                controller.updateProfile(controller.state);
                new ListScreen(this).open("Поздравляем", "Вы свободный человек!\nТеперь Вы - Странник!", 2, null, disp);
            } else if (c == subscribe) {
                disp.addCommand(becomeStranger);

                // The city name is the title of the room selected in the room list.
                controller.state.city = RoomListScreen.selectedRoom.title;
                controller.updateProfile(controller.state);
                new ListScreen(this).open("Поздравляем", "Вы прописались в городе " + RoomListScreen.selectedRoom.title, 2, null, disp);
            } else if (c == removeFavorite) {
                // The favorite is removed on the client and on the server. With none left the main
                // menu opens. Otherwise the list is rebuilt from the Hashtable, in its enumeration
                // order, and shown with mode -2.
                RoomListScreen list = (RoomListScreen) disp;
                MessageRecord room = RoomListScreen.selectedRoom;

                controller.state.favorites.remove(new Long(room.id));

                controller.removeFavorite(room.id);

                if (controller.state.favorites.size() == 0)
                    toMainMenu();
                else {
                    Vector rooms = new Vector();

                    Enumeration en = controller.state.favorites.elements();

                    while (en.hasMoreElements()) {
                        rooms.addElement(en.nextElement());
                    }

                    list.showRooms(0, rooms.size(), rooms, 0, -2, null);
                }
            } else if (c == favorites) {
                // Builds the list from the same Hashtable as removeFavorite and returns to disp.
                // With no favorites, an information screen is shown instead.
                if (controller.state.favorites.size() != 0) {
                    RoomListScreen list = new RoomListScreen(this);

                    Vector rooms = new Vector();

                    Enumeration en = controller.state.favorites.elements();

                    while (en.hasMoreElements()) {
                        rooms.addElement(en.nextElement());
                    }

                    list.showRooms(0, rooms.size(), rooms, 0, -2, disp);
                } else
                    new ListScreen(this).open("Информация", "У Вас нет \"Избранных\" комнат. Выберите комнату и нажмите \"В избранное\".", 2, null, disp);
            } else if (c == List.SELECT_COMMAND || c == select) {
                // Selecting a topic stores its list in topicList so that back from the thread
                // returns to it, then loads the first page of messages (offset 0).
                if (disp instanceof PeopleList) {
                    openPlayer(((PeopleList) disp).getSelectedItem(), disp);
                } else if (disp instanceof TopicList) {
                    topicList = (TopicList) disp;

                    showProgress("Пожалуйста, ждите", "Загружаю сообщения", null);
                    controller.loadMessages(topicList.getSelectedTopic(), 0);
                } else if (disp instanceof MapView) {
                    // The path depends on viewMode. Modes 2 and 4 load the selected room's map
                    // with backwards set. Mode 1 opens the next level as a list; for example,
                    // selected room 7 gives showRoomList(0, 7, 2, listMode, false). Mode 3 or 0
                    // and below loads the selected room's map, or, with nothing selected, goes up
                    // one level through the building command.
                    if (RoomListScreen.viewMode != 2 && RoomListScreen.viewMode != 4) {
                        if (RoomListScreen.viewMode > 0 && RoomListScreen.viewMode != 3)
                            showRoomList(0, RoomListScreen.selectedRoom.id, RoomListScreen.viewMode + 1, listMode, false);
                        else if (RoomListScreen.selectedRoom == null)
                            handleCommand(building, disp);
                        else
                            loadMap(RoomListScreen.selectedRoom.id, disp, RoomListScreen.viewMode, false);
                    } else
                        loadMap(RoomListScreen.selectedRoom.id, disp, RoomListScreen.viewMode, true);
                }
            } else if (c == meetings) {
                // Meetings are only opened from the main menu. From any other screen the command
                // does nothing.
                if (disp instanceof MainMenu)
                    new MeetingsScreen(this, 1).show(disp);
            } else if (c == search) {
                // On a TopicList this opens the search box. From the box, it searches the box's
                // forum for the entered text starting at offset 0.
                if (disp instanceof TopicList) {
                    new SearchBox(this).openSearch((TopicList) disp);
                } else {
                    SearchBox box = (SearchBox) disp;
                    TopicList topics = box.topicList;
                    showProgress("Пожалуйста, ждите", "Загружаю сообщения", disp);
                    controller.searchMessages(topics.forum.id, box.getString(), 0L);
                }
            } else if (c == building) {
                // Goes up one level. For example, viewMode 3 loads the map of parentId at level 2.
                loadMap(RoomListScreen.parentId, disp, RoomListScreen.viewMode - 1, false);
            } else if (c == backAlt || c == toRooms || c == toCity || c == toCitiesAlt || c == toCities) {
                if (disp instanceof RoomListScreen && ((RoomListScreen) disp).returnScreen != null) {
                    // viewMode -1 is the mode onRoomsFound uses for room search results, and back
                    // from those opens the top-level list.
                    if (RoomListScreen.viewMode == -1)
                        showRoomList(0, 0, 1, listMode, false);
                    else
                        showScreen(((RoomListScreen) disp).returnScreen);
                } else if (disp instanceof WaitDialog) {
                    showScreen(hideProgress());
                } else if (disp instanceof ForumThreadScreen || disp instanceof SearchBox) {
                    showScreen(topicList);
                } else if (disp instanceof TopicList) {
                    TopicList list = (TopicList) disp;
                    // Back from a forum loads the map of the forum's own place at the forum's
                    // level.
                    loadMap(list.forum.id, null, list.forum.level, false);
                } else if (disp instanceof MapView) {
                    // From a map, a negative (search or top) mode goes to the top list. Otherwise
                    // the parent's list one level up is reloaded, which also focuses the room
                    // whose level is being left.
                    if (RoomListScreen.viewMode < 0)
                        showRoomList(0, 0, 1, listMode, false);
                    else
                        showRoomList(0, RoomListScreen.parentId, RoomListScreen.viewMode - 1, listMode, true);
                } else if (disp instanceof RoomScreen) {
                    // Focus goes to this room and its parent's list is shown at the current mode.
                    RoomListScreen.focusRoomId = ((RoomScreen) disp).room.id;
                    showRoomList(0, ((RoomScreen) disp).room.parentId, RoomListScreen.viewMode, listMode, false);
                } else if (disp instanceof MessageEditor) {
                    showScreen(((MessageEditor) disp).returnScreen);
                } else if (disp instanceof TopicEditor) {
                    showScreen(((TopicEditor) disp).returnScreen);
                } else if (disp instanceof PeopleList) {
                    if (((PeopleList) disp).returnScreen == null) {
                        new MainMenu(this).open();
                    } else
                        showScreen(((PeopleList) disp).returnScreen);
                } else if (disp instanceof PlayerScreen) {
                    showScreen(((PlayerScreen) disp).returnScreen);
                } else if (disp instanceof ProfileForm) {
                    ProfileForm form = (ProfileForm) disp;

                    // An edited form with unsaved changes asks first. The form itself is passed as
                    // the question dialog's callback.
                    if (form.mode == ProfileForm.MODE_EDIT && form.hasChanges())
                        new ListScreen(this).open("Вопрос", "Личные данные изменены. \nСохранить?", 4, form, null);
                    else
                        new MainMenu(this).open();
                } else if (disp instanceof InfoForm) {
                    // Leaving a chat reopens the chat's place and tells the server the user has
                    // left.
                    InfoForm chat = (InfoForm) disp;

                    openPlace(chat.place);
                    controller.leaveChat(chat.place.id);
                } else if (disp instanceof OptionsForm) {
                    showScreen(((OptionsForm) disp).returnScreen);
                } else if (c != toCities && c != toCitiesAlt) {
                    if (disp instanceof TopicList) {
                        showScreen(((TopicList) disp).returnScreen);
                    } else if (disp instanceof GiftListScreen) {
                        // The gift list goes back to the screen it was opened from, the gift form to
                        // the gift list.
                        showScreen(((GiftListScreen) disp).previousScreen);
                    } else if (disp instanceof GiftForm) {
                        showScreen(((GiftForm) disp).returnScreen);
                    } else if (disp instanceof CanvasScreen) {
                        showScreen(((CanvasScreen) disp).returnScreen);
                    } else if (disp instanceof ListScreen) {
                        showScreen(((ListScreen) disp).previousScreen);
                    }
                } else
                    showRoomList(0, 0, 1, listMode, false);
            } else if (c == newTopic || c == letter || c == letterToAdmin || c == say || c == replyTopic) {
                // letterToAdmin first calls onAdminLetter, then opens a MessageEditor flagged for
                // the administrator.
                if (c == letterToAdmin)
                    onAdminLetter();

                // A letter is refused when the selected person, or the shown player, has the
                // user's own id.
                if (c == letter && (disp instanceof PeopleList && ((PeopleList) disp).getSelectedItem().id == controller.state.id
                        || disp instanceof PlayerScreen && ((PlayerScreen) disp).player.id == controller.state.id)) {
                    showAlertText("Нельзя отправить письмо самому себе.", disp, true);
                } else if (disp instanceof TopicList) {
                    new TopicEditor(this).open(disp);
                } else {
                    new MessageEditor(this, c == letterToAdmin).openWith(disp, "");
                }
            } else if (c == sendTopic) {
                TopicEditor editor = (TopicEditor) disp;

                // Both subject and text must be non-empty. Otherwise an alert returns to the
                // editor.
                if (editor.getText().length() != 0 && editor.getSubject().length() != 0) {
                    TopicList topics = (TopicList) editor.returnScreen;
                    showProgress("Пожалуйста, ждите", "Создается новая тема", topics);
                    controller.createTopic(topics.forum.id, editor.getSubject(), editor.getText());
                } else {
                    showAlertText("Укажите тему и текст сообщения", disp, false);
                }
            } else if (c == send) {
                // How a message is sent depends on the editor's returnScreen. Chat and forum
                // replies are echoed on the client at once; everything else is sent as a letter.
                if (disp instanceof MessageEditor) {
                    MessageEditor editor = (MessageEditor) disp;

                    if (editor.getString().length() == 0) {
                        showAlertText("Укажите текст сообщения", disp, false);
                    } else if (editor.returnScreen instanceof InfoForm && !editor.toAdmin) {
                        // The chat is shown before sending, and the user's own line is added on
                        // the client as "nickname: text" with the user's avatar.
                        InfoForm chat = (InfoForm) editor.returnScreen;
                        showScreen(chat);
                        controller.say(chat.place.id, editor.getString());
                        chat.addWrappedText(controller.state.avatar, controller.state.nickname + ": " + editor.getString());
                    } else if (editor.returnScreen instanceof ForumThreadScreen) {
                        ForumThreadScreen thread = (ForumThreadScreen) editor.returnScreen;
                        thread.appendMessage(controller.state, editor.getString());
                        controller.replyToTopic(thread.currentPost.id, editor.getString());
                        showScreen(thread);
                    } else {
                        long recipient;
                        // Letters to the administrator go to recipient id 1. A mailbox reply goes
                        // to its replyTarget; otherwise the selected person or the shown player
                        // receives it.
                        if (editor.toAdmin) {
                            recipient = 1L;
                        } else if (editor.returnScreen instanceof MailboxScreen) {
                            recipient = ((MailboxScreen) editor.returnScreen).replyTarget.id;
                        } else {
                            recipient = (editor.returnScreen instanceof PeopleList ? ((PeopleList) editor.returnScreen).getSelectedItem()
                                    : ((PlayerScreen) editor.returnScreen).player).id;
                        }
                        controller.sendLetter(recipient, editor.getString());
                        showScreen(editor.returnScreen);
                    }
                } else if (disp instanceof GiftForm) {
                    // The gift's recipient is the last player screen opened, not disp. A price
                    // equal to the balance is allowed: with balance 50 and price 50, the gift is
                    // sent and the balance becomes 0.
                    PlayerScreen target = this.playerScreen;
                    GiftForm form = (GiftForm) disp;

                    if (form.giftPrice > controller.state.balance) {
                        showAlertText("В Вашем кошельке недостаточно реалов...", target, true);
                    } else {
                        // The gift is sent as a letter whose text is "Present: " + name + "#" +
                        // name + " - " + comment.
                        controller.sendLetter(target.player.id, "Present: " + form.giftName + "#" + form.giftName
                                + " - " + form.commentField.getString());
                        showAlertText("Подарок отправлен", target, false);
                        controller.state.balance -= form.giftPrice;
                    }
                }
            } else if (c == whoHere) {
                // Lists the people of the current chat place, with disp as the return screen.
                new PeopleList(this).showPeople(((InfoForm) disp).place.people.elements(), disp, "Люди", true);
            } else if (c == ok) {
                if (disp instanceof ListScreen) {
                    showScreen(((ListScreen) disp).previousScreen);
                }
            } else if (c == profile) {
                // The player to open depends on the screen: a selected person, a topic's author,
                // or Selection.player for other list screens.
                if (disp instanceof PeopleList) {
                    openPlayer(((PeopleList) disp).getSelectedItem(), disp);
                } else if (disp instanceof TopicList) {
                    TopicList list = (TopicList) disp;
                    openPlayer(list.getSelectedTopic().author, list);
                } else if (disp instanceof ListScreen) {
                    openPlayer(Selection.player, ((ListScreen) disp).previousScreen);
                }
            } else if (c == owner) {
                // The room comes from the room-list selection or from the open RoomScreen, and its
                // owner's profile is loaded.
                MessageRecord room = null;
                if (disp instanceof RoomListScreen) {
                    room = RoomListScreen.selectedRoom;
                } else if (disp instanceof RoomScreen) {
                    room = ((RoomScreen) disp).room;
                }
                openPlayer(room.owner, disp);
            } else if (c == residents || c == residentsOnline) {
                RoomScreen screen = (RoomScreen) disp;
                showProgress("Пожалуйста, ждите", "Загружаю список игроков", disp);
                // Loads the first residents page (offset 0). The flag limits it to residents who
                // are online.
                controller.loadResidents(screen.room.id, 0, c == residentsOnline);
            } else if (c == kick) {
                StoredMessage person = ((PeopleList) disp).getSelectedItem();
                // The kick applies to the place of the chat screen, not to the list being shown.
                controller.kick(chatScreen.place.id, person.id);
            } else if (c == makeEnemy) {
                // The person is added to enemies and removed from friends, on the client and on
                // the server, with at most 20 enemies. Someone who is already an enemy is left as
                // is. The alert opens over currentScreen because refreshRelations may have just
                // redrawn the list.
                StoredMessage person = null;
                if (disp instanceof PeopleList) {
                    person = ((PeopleList) disp).getSelectedItem();
                } else if (disp instanceof PlayerScreen) {
                    person = ((PlayerScreen) disp).player;
                }

                if (person.id == controller.state.id) {
                    showAlertText("Нельзя сделать себя врагом.", disp, true);
                } else if (!controller.state.enemies.containsKey(new Long(person.id)) && controller.state.id != person.id) {
                    if (controller.state.enemies.size() >= 20) {
                        showAlertText("У Вас не может быть больше 20 врагов.", disp, true);
                    } else {
                        controller.state.enemies.put(new Long(person.id), person);
                        controller.state.friends.remove(new Long(person.id));
                        controller.addEnemy(person.id);
                        refreshRelations(disp);
                        showAlertText("Человек добавлен в список врагов.\nТеперь он не сможет отправлять Вам сообщения и приглашения.", currentScreen, false);
                    }
                }
            } else if (c == makeFriend) {
                // Same steps as for enemies in the other direction. The person joins friends, is
                // removed from enemies, and the friends limit is also 20.
                StoredMessage person = null;
                if (disp instanceof PeopleList) {
                    person = ((PeopleList) disp).getSelectedItem();
                } else if (disp instanceof PlayerScreen) {
                    person = ((PlayerScreen) disp).player;
                }

                if (person.id == controller.state.id) {
                    showAlertText("Нельзя сделать себя другом.", disp, true);
                } else if (!controller.state.friends.containsKey(new Long(person.id)) && controller.state.id != person.id) {
                    if (controller.state.friends.size() >= 20) {
                        showAlertText("У Вас не может быть больше 20 друзей.", disp, true);
                    } else {
                        controller.state.friends.put(new Long(person.id), person);
                        controller.state.enemies.remove(new Long(person.id));
                        controller.addFriend(person.id);
                        refreshRelations(disp);
                        showAlertText("Человек добавлен в список друзей.\nЕму отправлено уведомление.", currentScreen, false);
                    }
                }
            } else if (c == delete) {
                // listType 1 is the friends list and any other type is enemies. The list is
                // redrawn while entries remain; otherwise the screen returns. The server call is
                // chosen by type 1 or 2.
                if (disp instanceof PeopleList) {
                    PeopleList list = (PeopleList) disp;
                    // 1 - друзья, 2 - враги
                    Hashtable relations = list.listType == 1 ? controller.state.friends : controller.state.enemies;
                    StoredMessage person = list.getSelectedItem();
                    relations.remove(new Long(person.id));
                    if (relations.size() != 0) {
                        list.showRelations(relations, list.returnScreen, list.listType == 1);
                    } else {
                        showScreen(list.returnScreen);
                    }
                    if (list.listType == 1) {
                        controller.removeFriend(person.id);
                    } else if (list.listType == 2) {
                        controller.removeEnemy(person.id);
                    }
                }
            } else if (c == deleteAll) {
                // Clearing a whole list uploads the full state with updateProfile, not one removal
                // per person.
                if (disp instanceof PeopleList) {
                    if (((PeopleList) disp).listType == 1) {
                        controller.state.friends.clear();
                    } else {
                        controller.state.enemies.clear();
                    }
                    showScreen(((PeopleList) disp).returnScreen);
                    controller.updateProfile(controller.state);
                }
            } else if (c == invite) {
                // Inviting needs the user's own room. Only people marked online can be invited,
                // and the user cannot invite themselves.
                if (controller.state.ownRoom == null) {
                    showAlertText("\nВы не можете приглашать людей. \nУ Вас нет своей комнаты. \nЗаймите комнату в каком-либо здании.", disp, true);
                } else {
                    StoredMessage person = null;
                    if (disp instanceof PeopleList) {
                        person = ((PeopleList) disp).getSelectedItem();
                    } else if (disp instanceof PlayerScreen) {
                        person = ((PlayerScreen) disp).player;
                    }
                    if (person.id == controller.state.id) {
                        showAlertText("Нельзя пригласить себя.", disp, true);
                    } else if (person.online) {
                        controller.invite(person.id);
                    } else {
                        showAlertText("Невозможно пригласить человека, потому что он неактивен", disp, true);
                    }
                }
            } else if (c == personalData) {
                new ProfileForm(this, ProfileForm.MODE_EDIT).open(false, controller.state, true);
            } else if (c == enemies) {
                new PeopleList(this).showRelations(controller.state.enemies, disp, false);
            } else if (c == friends) {
                new PeopleList(this).showRelations(controller.state.friends, disp, true);
            } else if (c == settings) {
                new OptionsForm(this, false).show(controller.state, disp);
            } else if (c == myRoom) {
                if (controller.state.ownRoom == null)
                    showAlertText("У Вас нет своей комнаты.\nЧтобы занять комнату, войдите в Жилой квартал и займите её (комнату). (Выберите \"Снять комнату\" в меню).", disp, false);
                else {
                    // Opens the user's own room at level 3 with backwards set.
                    loadMap(controller.state.ownRoom.id, disp, 3, true);
                }
            } else if (c == letters) {
                new MailboxScreen(this).show(controller.state.letters, disp, true);
            } else if (c == whoOnlineAlt || c == whoOnline) {
                showProgress("Пожалуйста, ждите", "Ищем людей", disp);
                // Asks for the first page (offset 0) of people who are online.
                controller.findOnline(0);
            } else if (c == searchPeople) {
                // Opened from the main menu, the search form gets no return screen.
                new ProfileForm(this, ProfileForm.MODE_SEARCH).openFrom(disp instanceof MainMenu ? null : disp);
            } else if (c == searchRooms) {
                new OptionsForm(this, true).show(null, disp);
            } else if (c == toRoomsList) {
                // toRoomsList and map both focus the selected room and show the parent level again
                // in the same mode. listMode true gives a plain list and false gives the map (for
                // levels up to 2).
                RoomListScreen.focusRoomId = RoomListScreen.selectedRoom.id;
                showRoomList(0, RoomListScreen.parentId, RoomListScreen.viewMode, true, false);
            } else if (c == map) {
                RoomListScreen.focusRoomId = RoomListScreen.selectedRoom.id;
                showRoomList(0, RoomListScreen.parentId, RoomListScreen.viewMode, false, false);
            } else if (c == avatar || c == avatarAlt) {
                ProfileForm form = (ProfileForm) disp;
                AvatarChooser chooser = new AvatarChooser(this);
                SpriteSheet icons = DrameRoMidlet.userIcon;
                if (icons == null) {
                    icons = userIconSmall;
                }
                // Prefers the large avatar sheet and falls back to the small one when the large
                // sheet is null.
                chooser.show(icons, 12, form.avatar, form, form, display);
            } else if (c == toPlayer) {
                if (disp instanceof PlayerScreen) {
                    PlayerScreen screen = (PlayerScreen) disp;

                    // Shows the player's current location, and the roomCmd branch below shows the
                    // player's own room. Both load at level 3 with the player screen as the return
                    // screen.
                    loadMap(screen.player.location.id, screen, 3, false);
                }
            } else if (c == roomCmd) {
                if (disp instanceof PlayerScreen) {
                    PlayerScreen screen = (PlayerScreen) disp;

                    loadMap(screen.player.ownRoom.id, screen, 3, false);
                }
            } else if (c == buildingChat || c == roomChat || c == commonChat) {
                // A RoomScreen enters the chat of its room in the screen's mode. A map instead
                // loads the selected room's map with backwards set.
                if (disp instanceof RoomScreen) {
                    enterChat(((RoomScreen) disp).room, ((RoomScreen) disp).mode);
                } else if (disp instanceof MapView) {
                    loadMap(RoomListScreen.selectedRoom.id, disp, RoomListScreen.viewMode, true);
                }
            } else if (c == rentRoom) {
                showProgress("Пожалуйста, ждите", "Подождите, пожалуйста.", disp);
                if (disp instanceof RoomScreen) {
                    // Rents the room shown, or, from other screens, the parent of the room list.
                    controller.rentRoom(((RoomScreen) disp).room.id);
                } else {
                    controller.rentRoom(RoomListScreen.parentId);
                }
            } else if (c == rooms || c == roomsAlt) {
                if (disp instanceof RoomScreen) {
                    // Opens the level-3 list of the room's children, from a room screen or for the
                    // room selected on the map.
                    showRoomList(0, ((RoomScreen) disp).room.id, 3, listMode, false);
                } else if (disp instanceof MapView) {
                    showRoomList(0, RoomListScreen.selectedRoom.id, 3, listMode, false);
                }
            } else if (c == loadPhoto) {
                Platform.pickImage(this, disp);
            } else if (c == forum || c == diary) {
                // Forum and diary follow the same path. On a player screen it is the player's own
                // room's forum.
                if (disp instanceof RoomScreen)
                    openForum(((RoomScreen) disp).room, disp);
                else if (disp instanceof PlayerScreen)
                    openForum(((PlayerScreen) disp).player.ownRoom, disp);
            } else if (c == becomeLeaderAlt) {
                // The wait dialog returns to currentScreen, not disp.
                showProgress("Пожалуйста, ждите", "!!!", currentScreen);

                // Leader requests are raw packets sent directly through Platform.serverLink rather
                // than through controller; 91 is the leader packet sent with the user's id.
                Platform.serverLink.send(new Packet((byte) 91, new Long(controller.state.id)));
            } else if (c == megafon) {
                new ListScreen(this).open("МЕГАФОН",
                    "Вариант 1:\n" + "___\n" + "Пункт настройки: Мегафон\n" + "Описание: Megafon GPRS Internet\n" + "Соединяет с: The Internet\n"
                        + "Точка доступа: internet.msk\n" + "Имя пользователя: gdata\n" + "Пароль: gdata\n" + "Первичный DNS: 10.22.10.20\n"
                        + "Вторичный DNS: 10.22.10.21\n" + "Адрес IP: Остается пустым\n" + "___\n" + "Вариант 2:\n" + "___\n"
                        + "Создаем новую точку доступа:\n" + "Название: Любое\n" + "Канал данных: GPRS\n"
                        + "Имя точки доступа: internet.msk\n" + "Имя пользователя: gdata\n" + "Запрос пароля: нет\n" + "Пароль: gdata\n"
                        + "Аутентификация: Обычная\n" + "IP адрес шлюза: 0.0.0.0\n" + "Далее в \"Функциях\" открываем \"Доп.параметры\"\n"
                        + "Ip адрес  телефона: Динамический\n" + "Первичный DNS: 10.22.10.20\n" + "Вторичный DNS: 10.22.10.21",
                    2, null, currentScreen);
            } else if (c == beeline) {
                new ListScreen(this).open("БИЛАЙН",
                    "Вариант 1:\n" + "___\n" + "Пункт настройки: Билайн\n" + "Описание: Beeline GPRS Internet\n"
                        + "Соединяет с: The Internet\n" + "Точка доступа: internet.beeline.ru\n" + "Имя пользователя: beeline\n"
                        + "Пароль: beeline\n" + "Первичный DNS: 217.118.66.243\n" + "Вторичный DNS: 217.118.66.244\n"
                        + "Адрес IP: Остается пустым\n" + "___\n" + "Вариант 2:\n" + "___\n" + "Создаем новую точку доступа:\n"
                        + "Название: Любое\n" + "Канал данных: GPRS\n" + "Имя точки доступа: internet.beeline.ru\n"
                        + "Имя пользователя: Beeline\n" + "Запрос пароля: нет\n" + "Пароль: Beeline\n"
                        + "Аутентификация: Обычная\n" + "IP адрес шлюза: 0.0.0.0\n" + "Далее в \"Функциях\" открываем \"Доп.параметры\"\n"
                        + "Ip адрес  телефона: Динамический\n" + "Первичный DNS: 217.118.66.243\n" + "Вторичный DNS: 217.118.66.244",
                    2, null, currentScreen);
            } else if (c == mts) {
                new ListScreen(this).open("МТС",
                    "Вариант 1:\n" + "___\n" + "Пункт настройки: МТС\n" + "Описание: MTS GPRS Internet\n"
                        + "Соединяет с: The Internet\n" + "Точка доступа: internet.mts.ru\n" + "Имя пользователя: mts\n"
                        + "Пароль: mts\n" + "Первичный DNS: 213.87.0.1\n" + "Вторичный DNS: 213.87.1.1\n"
                        + "Адрес IP: Остается пустым\n" + "___\n" + "Вариант 2:\n" + "___\n" + "Создаем новую точку доступа:\n"
                        + "Название: Любое\n" + "Канал данных: GPRS\n" + "Имя точки доступа: internet.mts.ru\n"
                        + "Имя пользователя: mts\n" + "Запрос пароля: нет\n" + "Пароль: mts\n"
                        + "Аутентификация: Обычная\n" + "IP адрес шлюза: 0.0.0.0\n" + "Далее в \"Функциях\" открываем \"Доп.параметры\"\n"
                        + "Ip адрес  телефона: Динамический\n" + "Первичный DNS: 213.87.0.1\n" + "Вторичный DNS: 213.87.1.1",
                    2, null, currentScreen);
            } else if (c == wallet) {
                // Shows the balance with an "R" suffix. For example, balance 120 gives "У Вас в
                // кошельке 120 R!".
                new ListScreen(this).open("Кошелек",
                    "У Вас в кошельке " + instance.controller.state.balance + ' ' + "R" + '!', 2, null, currentScreen);
            } else if (c == toLeaders) {
                // When reached from a ListScreen that has a previous screen, that screen becomes
                // the return target, so these information screens do not stack on each other.
                if (disp instanceof ListScreen && ((ListScreen) disp).previousScreen != null)
                    disp = ((ListScreen) disp).previousScreen;

                ListScreen screen = new ListScreen(this);
                screen.addCommand(backAlt);
                screen.addCommand(bet);
                screen.addCommand(becomeLeaderAlt);
                screen.open("Я Лидер", controller.state.bidCount == 0
                        ? "Вы не учавствуете в Гонке лидеров. Чтобы сделать ставку на свою анкету - выберите 'Ставка'. Стоимость ставки - "
                            + AppConfig.betPrice + ' ' + "R"
                        : "На Вашу анкету в Гонке Лидеров сделано " + controller.state.bidCount
                            + " ставок. Чтобы добавить ставку - выберите 'Ставка'. Стоимость ставки - "
                            + AppConfig.betPrice + ' ' + "R",
                        2, null, disp);
                // The listener is set after open so that the added commands come back to this
                // midlet.
                screen.setCommandListener(this);
            } else if (c == bet) {
                // A balance below the bet price is refused. For example, with balance 10 and price
                // 15 an alert is shown. Otherwise the user is asked to confirm, naming the person
                // the bet is for.
                ListScreen dialog = new ListScreen(this);

                if (controller.state.balance < AppConfig.betPrice)
                    showAlertText("В Вашем кошельке недостаточно реалов...", disp, true);
                else {
                    betSource = disp;
                    String user = betSource instanceof PeopleList ? ((PeopleList) betSource).getSelectedItem().nickname : controller.state.nickname;

                    dialog.setResultCallback(new ItemCallback() {
                        private final DrameRoMidlet midlet = DrameRoMidlet.this;

                        public void onYes() {
                            // onYes takes the price from the balance on the client, then sends
                            // packet 83 with the target's id. A bet on a listed person reloads the
                            // leaders; an own bet increments bidCount and reopens the leader page
                            // from betSource.
                            midlet.controller.state.balance -= AppConfig.betPrice;
                            if (midlet.betSource instanceof PeopleList) {
                                Platform.serverLink.send(new Packet((byte) 83, new Long(((PeopleList) midlet.betSource).getSelectedItem().id)));
                                midlet.handleCommand(DrameRoMidlet.leaders, (PeopleList) midlet.betSource);
                            } else {
                                Platform.serverLink.send(new Packet((byte) 83, new Long(midlet.controller.state.id)));
                                midlet.controller.state.bidCount++;
                                midlet.handleCommand(DrameRoMidlet.toLeaders, (Displayable) midlet.betSource);
                            }
                        }

                        public void onNo() {
                            midlet.showScreen((Displayable) midlet.betSource);
                        }
                    });

                    dialog.open(user + " - Ставка", "Ставка на жителя " + user + ".\nСтоимость одной ставки - " + AppConfig.betPrice + " реалов.\nВы согласны?",
                        4, dialog.resultCallback, currentScreen);
                }
            } else if (c == leaders) {
                showProgress("Пожалуйста, ждите", "Загружаю список игроков", currentScreen);

                Platform.serverLink.send(new Packet((byte) 82));
            } else if (c == giftList) {
                showProgress("Пожалуйста, ждите", "Загружается список подарков", currentScreen);

                Platform.serverLink.send(new Packet((byte) 85));
            } else if (c == viewGift) {
                // The gift id comes from the selected mailbox entry or the selected gift in the
                // gift list.
                String id = "";

                if (disp instanceof MailboxScreen)
                    id = ((MailboxScreen) disp).getSelectedEntry().giftId;
                else if (disp instanceof GiftListScreen)
                    id = ((GiftListScreen) disp).getSelectedGift().giftId;

                showProgress("Пожалуйста, ждите", "Загружается подарок", currentScreen);

                Platform.serverLink.send(new Packet((byte) 87, id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after normal completion and after any caught Exception, so the next command is
        // accepted again.
        commandBusy = false;
    }

    public void openForum(MessageRecord room, Displayable disp) {
        showProgress("Пожалуйста, ждите", "Загружаю список тем", disp);
        // Loads the first page (offset 0) of the room's topic list, returning to disp.
        controller.loadTopics(room, 0);
    }

    public void loadMap(int id, Displayable disp, int mode, boolean backwards) {
        this.backwards = backwards;
        // Modes -2 and -3 (favorites and top-room lists) are loaded as level 3.
        if (mode == -2 || mode == -3) {
            mode = 3;
        }
        showProgress("Пожалуйста, ждите", "Загружается карта", disp);
        // viewMode is set before the request, so the map reply reads the new level.
        RoomListScreen.viewMode = mode;
        controller.loadMap(id);
    }

    public void setChatPlace(Place place) {
        chatScreen.place = place;
    }

    public void onKicked() {
        MainMenu mainMenu = new MainMenu(this);
        mainMenu.open();
        showAlertText("Владелец выкинул Вас из чата.", mainMenu, false);
    }

    public void openPlace(Place place) {
        // The saved return screen is discarded. The room screen opens at the place's own level.
        hideProgress();
        RoomScreen screen = new RoomScreen(this);
        RoomListScreen.viewMode = place.level;
        screen.show(place, RoomListScreen.viewMode);
    }

    public void openPlayer(StoredMessage person, Displayable disp) {
        showProgress("Пожалуйста, ждите", "Загружаю личные данные игрока", disp);
        // Only the person's id is sent. showPlayer later gets disp back from hideProgress as the
        // player screen's return target.
        controller.loadProfile(person.id);
    }

    public void showPlayer(ProfileRecord profile) {
        Displayable disp = hideProgress();
        playerScreen = new PlayerScreen(this);
        // Memory is collected before the player screen is filled, since it may load an image.
        System.gc();
        playerScreen.show(profile, disp);
    }

    public void showAlertText(String text, Displayable disp, boolean error) {
        // Type 3 marks errors and 2 information. The question dialogs in this class use type 4.
        new ListScreen(this).open("Внимание", text, error ? 3 : 2, null, disp);
    }

    public void destroyApp(boolean unconditional) {
        try {
            // Closing the link on exit swallows every Exception, so destroyApp itself never fails.
            Platform.serverLink.close(true);
        } catch (Exception e) {}
    }

    public void pauseApp() {
        paused = true;
    }

    public void enterChat(Place place, int mode) {
        RoomListScreen.viewMode = mode;
        boolean changed = false;
        // Messages are cleared only when switching to another place. Re-entering the same place id
        // keeps them, and the flag tells the server whether the place changed.
        if (chatScreen.place == null || chatScreen.place.id != place.id) {
            chatScreen.clearMessages();
            changed = true;
        }
        chatScreen.open(place, mode);
        controller.enterChat(place.id, changed);
    }

    public void refreshMailbox() {
        Displayable current = DrameRoMidlet.currentScreen;
        // Only a mailbox that is on screen is refreshed. After refilling, the selection moves one
        // entry down, for example from 2 to 3.
        if (current instanceof MailboxScreen) {
            MailboxScreen mailbox = (MailboxScreen) current;
            mailbox.fillList(true);
            mailbox.setSelectedIndex(mailbox.getSelectedIndex() + 1, true);
        }
    }

    public void cancelRegistration(StoredMessage person) {
        registering = false;
    }

    public void onLoginFailed() {
        // The link is closed and the wait dialog dropped. The error screen returns to a fresh
        // login form.
        Platform.serverLink.close(true);
        hideProgress();
        new ListScreen(this).open("Ошибка авторизации",
            "Псевдоним или пароль указаны неверно.\nПожалуйста, исправьте.\nЕсли вы ещё не зарегистрированы, выберите \"Регистрация\", \n"
                + "Подробная информация на http://wap.chat.example/, http://www.chat.example/.\n(раздел Java-игры).",
            3, null, new ProfileForm(this, ProfileForm.MODE_LOGIN));
    }

    /**
     * Reply layout: a place Vector, then total and first index as Longs, then one Vector for each
     * topic.
     */
    public void onTopics(Vector vector) {
        Vector topics = new Vector();
        Enumeration en = vector.elements();
        Place place = new Place();
        place.readFrom((Vector) en.nextElement());
        long total = ((Long) en.nextElement()).longValue();
        long firstIndex = ((Long) en.nextElement()).longValue();
        while (en.hasMoreElements()) {
            ForumPost post = new ForumPost();
            post.readFrom((Vector) en.nextElement());
            topics.addElement(post);
        }
        Displayable disp = hideProgress();
        // The second value is passed first; showMessages takes them in that order.
        topicList.showMessages(firstIndex, total, topics, disp, place);
    }

    /**
     * Reply layout: element 0 is not used, elements 1-3 are offset, total and count, and the
     * people start at index 4. For example, count 3 reads indexes 4, 5 and 6.
     */
    public void onResidents(Vector vector) {
        Vector people = new Vector();
        ((Long) vector.elementAt(0)).longValue();
        int offset = ((Integer) vector.elementAt(1)).intValue();
        int total = ((Integer) vector.elementAt(2)).intValue();
        int count = ((Integer) vector.elementAt(3)).intValue();
        for (int i = 0; i < count; i++) {
            StoredMessage person = new StoredMessage();
            person.readFields((Vector) vector.elementAt(i + 4));
            people.addElement(person);
        }
        Displayable disp = hideProgress();
        // When paging from a PeopleList, the same list is reused and keeps its own return screen.
        PeopleList list = disp instanceof PeopleList ? (PeopleList) disp : new PeopleList(this);
        list.showPage(people, offset, total, disp == list ? list.returnScreen : disp);
    }

    public void onRegistered(ProfileRecord profile) {
        // Marks the login that follows as coming from registration. The profile is saved with the
        // remembered password.
        registering = true;
        profile.setPassword(password);
        saveProfile(profile, true);
        RoomListScreen.viewMode = 1;
    }

    public void onRegisterError(int code) {
        // The server code chooses the message, and any code not listed becomes the database error
        // text.
        Platform.serverLink.close(true);
        Displayable disp = hideProgress();
        String message;
        switch (code) {
            case 26:
                message = "Выбранный псевдоним уже существует.\nУкажите другое имя.";
                break;
            case 27:
                message = "E-mail already exist. Please choose another.";
                break;
            case 32:
                message = "Нельзя использовать для псевдонима русские и английские символы одновременно.";
                break;
            case 44:
                message = "Версия клиента устарела. \nСкачайте новую версию (выберите \"Переустановить\" в меню Вашего телефона) с http://wap.chat.example/.\n(раздел Java-игры)";
                break;
            case 45:
                message = "Период действия услуги истёк.\nПополните Ваш баланс.\nПодробная информация на http://wap.chat.example/, http://www.chat.example/.\n(раздел Java-игры)";
                break;
            case 46:
                message = "Пробная подписка не поддерживается.\nПодробная информация на http://wap.chat.example/, http://www.chat.example/.\n(раздел Java-игры)";
                break;
            default:
                message = "Ошибка базы данных.";
                break;
        }
        showAlertText("Ошибка регистрации\n" + message, disp, true);
    }

    /**
     * Reads the "DrameRoMidlet 1.0" record as nickname and password (UTF). Any failure, including
     * a missing record, returns null, and startApp then opens registration.
     */
    public ProfileRecord readProfile() {
        autoLoginFailed = false;
        try {
            ProfileRecord profile = new ProfileRecord();
            byte[] data = Platform.readRecord("DrameRoMidlet 1.0");
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(stream);
            profile.nickname = in.readUTF();
            profile.password = in.readUTF();
            profile.setPassword(profile.password);
            autoLoginFailed = false;
            in.close();
            return profile;
        } catch (Exception e) {
            return null;
        }
    }

    public void saveProfile(ProfileRecord profile, boolean remember) {
        // The store is deleted before writing. Write errors are ignored, so a failed save leaves
        // no stored profile.
        Platform.deleteStore("DrameRoMidlet 1.0");
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeUTF(profile.nickname);
            // Without remember an empty password is stored, so the next start asks for it again.
            out.writeUTF(remember ? profile.password : "");
            // The remember flag is written after the two strings, but readProfile does not read it
            // back.
            out.writeBoolean(remember);
            Platform.writeRecord("DrameRoMidlet 1.0", stream.toByteArray());
        } catch (Exception e) {}
    }

    /**
     * Tries three sources in turn: the controller's cache for each parent (not for mode 3 or a
     * reload, and always shown from offset 0), then the two entries in responseCache (modes 2 and
     * 3 only), then a server request.
     */
    public void showRoomList(int offset, int parentId, int mode, boolean listMode, boolean reload) {
        hideProgress();
        if (mode != 3) {
            this.listMode = listMode;
        }
        RoomListScreen.viewMode = mode;
        Vector cached;
        if (mode != 3 && !reload && (cached = (Vector) controller.roomCache.get(new Integer(parentId))) != null) {
            showRooms(0, cached.size(), cached, parentId, mode);
        } else {
            // On a responseCache hit, the wait dialog opened here is closed again by hideProgress
            // inside showRooms.
            showProgress("Пожалуйста, ждите", "Загружается карта", null);
            if (reload) {
                // A reload focuses the parent room itself once the list arrives.
                RoomListScreen.focusRoomId = parentId;
            }
            // запись кэша: смещение, родитель, количество, комнаты, режим
            if ((mode == 2 || mode == 3) && responseCache.size() != 0) {
                // Entry 0 matches when offset, parent and mode are all equal.
                if (((Integer) responseCache.elementAt(0)).intValue() == offset && ((Integer) responseCache.elementAt(1)).intValue() == parentId
                        && ((Integer) responseCache.elementAt(4)).intValue() == mode) {
                    showRooms(((Integer) responseCache.elementAt(0)).intValue(), ((Integer) responseCache.elementAt(2)).intValue(),
                            (Vector) responseCache.elementAt(3), ((Integer) responseCache.elementAt(1)).intValue(), mode);
                    return;
                }
                // Entry 1 is checked only when the cache holds more than five elements.
                if (responseCache.size() > 5 && ((Integer) responseCache.elementAt(5)).intValue() == offset
                        && ((Integer) responseCache.elementAt(6)).intValue() == parentId
                        && ((Integer) responseCache.elementAt(9)).intValue() == mode) {
                    showRooms(((Integer) responseCache.elementAt(5)).intValue(), ((Integer) responseCache.elementAt(7)).intValue(),
                            (Vector) responseCache.elementAt(8), ((Integer) responseCache.elementAt(6)).intValue(), mode);
                    return;
                }
            }
            controller.loadRooms(parentId, offset, reload, mode);
        }
    }

    public void onTopicCreated(Vector vector) {
        ForumPost post = new ForumPost();
        post.readFrom(vector);
        // The saved return screen must be the TopicList that sendTopic passed to showProgress,
        // since it is cast without a check.
        Displayable disp = hideProgress();
        ((TopicList) disp).addMessage(post, true, true);
        showScreen(disp);
    }

    public void onChatMessage(long id, int avatar, int placeId, String text) {
        // A chat message is only shown when it belongs to the place currently open in the chat
        // screen.
        if (chatScreen.place != null && chatScreen.place.id == placeId) {
            chatScreen.addWrappedText(avatar, text);
        }
    }

    public void showRooms(int offset, int count, Vector rooms, int parentId, int mode) {
        hideProgress();
        RoomListScreen.viewMode = mode;
        // Only lists with a non-zero parent are cached. Top-level lists are never cached.
        if (parentId != 0) {
            // While there are fewer than 9 elements, entries are appended: the first goes to slot
            // 0 and the second to slot 5. After that, a page matching neither entry's offset and
            // parent is inserted at the front.
            if (responseCache.size() < 9) {
                responseCache.addElement(new Integer(offset));
                responseCache.addElement(new Integer(parentId));
                responseCache.addElement(new Integer(count));
                responseCache.addElement(rooms);
                responseCache.addElement(new Integer(RoomListScreen.viewMode));
            } else if ((((Integer) responseCache.elementAt(0)).intValue() != offset || ((Integer) responseCache.elementAt(1)).intValue() != parentId)
                    && (((Integer) responseCache.elementAt(5)).intValue() != offset || ((Integer) responseCache.elementAt(6)).intValue() != parentId)) {
                responseCache.insertElementAt(new Integer(offset), 0);
                responseCache.insertElementAt(new Integer(parentId), 1);
                responseCache.insertElementAt(new Integer(count), 2);
                responseCache.insertElementAt(rooms, 3);
                responseCache.insertElementAt(new Integer(RoomListScreen.viewMode), 4);
            }
        }
        // For example, with 10 elements, a third page inserted at the front makes 15, and
        // truncating to 10 drops the oldest entry.
        if (responseCache.size() > 10) {
            responseCache.setSize(10);
        }
        // With listMode cleared and a view mode of 2 or less the rooms are drawn as a map;
        // otherwise, including mode 3 and the negative search modes, they are shown as a plain list.
        if (!listMode && RoomListScreen.viewMode <= 2) {
            Platform.showMap(this, rooms, parentId, RoomListScreen.viewMode);
        } else {
            new RoomListScreen(this).showRooms(offset, count, rooms, parentId, RoomListScreen.viewMode, null);
        }
    }

    public void showNews(String text) {
        Displayable disp = hideProgress();
        // With no saved return screen, news returns to the screen that was current.
        if (disp == null) {
            disp = currentScreen;
        }
        new ListScreen(this).open("Новости", text, 2, null, disp);
    }

    public void onConnectionError() {
        // The room view is reset to the top level so that a reconnect starts from the top list.
        RoomListScreen.viewMode = 1;
        hideProgress();
        ListScreen screen = new ListScreen(this);
        // The text depends on whether a connection ever succeeded: a short reconnect question, or
        // setup advice.
        screen.open("Ошибка",
                controller.wasConnected
                ? "Обрыв связи. Попробовать соединиться ещё раз?"
                : "Не можете войти в «CiTY»?\n___\nУбедитесь, что Ваш телефон подключен к услуге GPRS-Internet, для этого позвоните в абонентскую службу Вашего оператора:\n___\n"
                    + "Megafon:\n500 - с мобильного телефона,\n502-5500 и 507-7777 \u2013 с городского телефона.\n___\n"
                    + "Beeline:\n0611 - с мобильного телефона,\n974-8888 - с городского телефона.\n___\n"
                    + "МТС:\n0890 - с мобильного телефона,\n766-0166 - с городского телефона.\n___\n"
                    + "Если услуга подключена, а «CiTY» не запускается, проверьте настройки соединения GPRS-Internet.\n___\n"
                    + "Вы можете сделать это самостоятельно или воспользоваться помощью оператора абонентской службы, который пришлет Вам автоматические настройки.\n___\n"
                    + "Чтобы увидеть параметры для самостоятельной настройки, выберите соответствующего оператора в меню.",
                3, null, null);
        // The default answer commands are removed so that the screen offers only retry, exit and,
        // before any connection, the operator setup commands.
        screen.removeCommand(yes);
        screen.removeCommand(ok);
        screen.removeCommand(no);
        if (!controller.wasConnected) {
            screen.addCommand(megafon);
            screen.addCommand(beeline);
            screen.addCommand(mts);
        }
        screen.addCommand(retry);
        screen.addCommand(exit);
        screen.setCommandListener(this);
    }

    public void onPersonUpdated(StoredMessage person) {
        if (person.id == controller.state.id) {}
    }

    public void onProfileUploadError() {
        hideProgress();
        // Uses a standard LCDUI error Alert, which returns to currentScreen when dismissed.
        display.setCurrent(new Alert("Ошибка",
                "Ошибка загрузки профиля на сервер...\nПожалуйста, попробуйте снова.",
                null, AlertType.ERROR), currentScreen);
    }

    /**
     * Reply layout: a place, then a topic (omitted for search results), a Long total, then an
     * Integer offset or, for a search, the query string, and then the posts.
     */
    public void onMessages(Vector vector, boolean isSearch) {
        Place place = new Place();
        ForumPost topic = new ForumPost();
        Vector posts = new Vector();
        int offset = 0;
        Enumeration en = vector.elements();
        place.readFrom((Vector) en.nextElement());
        if (!isSearch) {
            topic.readFrom((Vector) en.nextElement());
        }
        String query = null;
        long total = ((Long) en.nextElement()).longValue();
        if (!isSearch) {
            offset = ((Integer) en.nextElement()).intValue();
        } else {
            query = (String) en.nextElement();
        }
        Displayable disp = hideProgress();
        // No posts means nothing was found. Paging from a thread reuses that thread screen, and
        // the total is narrowed to int.
        if (en.hasMoreElements()) {
            while (en.hasMoreElements()) {
                ForumPost post = new ForumPost();
                post.readFrom((Vector) en.nextElement());
                posts.addElement(post);
            }
            (disp instanceof ForumThreadScreen ? (ForumThreadScreen) disp : new ForumThreadScreen(this))
                    .showThread(disp, topic, posts, place, query, offset, (int) total);
        } else {
            new ListScreen(this).open("Информация", "Ничего не найдено", 2, null, disp);
        }
    }

    public void onRoomChanged(int roomId, MessageRecord room) {
        // Only a change to the user's own room closes the wait dialog and returns to the saved
        // screen.
        if (controller.state.ownRoom.id == roomId) {
            showScreen(hideProgress());
        }
    }

    public void showSettings() {
        OptionsForm form = new OptionsForm(this, false);
        // The options form is given the user's state and returns to the screen saved before the
        // request.
        Displayable disp = hideProgress();
        form.show(controller.state, disp);
    }

    public void onVisitors(Vector vector) {
        Displayable disp = hideProgress();
        // Element 1 is the count and people start at index 2. For example, count 2 reads indexes 2
        // and 3; element 0 is not read.
        int count = ((Integer) vector.elementAt(1)).intValue();
        if (count == 0) {
            new ListScreen(this).open("Внимание", "Никто не заходил в Вашу комнату.", 2, null, disp);
        } else {
            Vector people = new Vector();
            for (int i = 0; i < count; i++) {
                StoredMessage person = new StoredMessage();
                person.readFields((Vector) vector.elementAt(i + 2));
                people.addElement(person);
            }
            new PeopleList(this).showPeople(people.elements(), disp, "Кто входил?", false);
        }
    }

    public void onLeaders(Vector vector, boolean allowBet) {
        Displayable disp = hideProgress();
        PeopleList list = new PeopleList(this);
        // An empty reply gives an information screen with the "В Лидеры" command. Otherwise the
        // top list is shown, and bet commands are added only when allowBet is true.
        if (vector.isEmpty()) {
            System.out.println(currentScreen);
            ListScreen screen = new ListScreen(this);
            screen.previousScreen = currentScreen;
            screen.open("Лидеры",
                    "Сейчас в городе нет лидеров.\nЧтобы принять участие в гонке лидеров - выберите 'В лидеры'.",
                    2, null, disp);
            screen.addCommand(toLeaders);
        } else {
            list.showTopList(vector, disp, allowBet);
            if (allowBet) {
                list.addCommand(toLeaders);
                list.addCommand(bet);
            }
        }
    }

    public void onPeople(Vector vector) {
        Displayable disp = hideProgress();
        // Reply layout: offset, total, then one Vector for each person. Paging reuses the current
        // PeopleList.
        PeopleList list = disp instanceof PeopleList ? (PeopleList) disp : new PeopleList(this);
        Enumeration en = vector.elements();
        int offset = ((Integer) en.nextElement()).intValue();
        int total = ((Integer) en.nextElement()).intValue();
        Vector people = new Vector();
        while (en.hasMoreElements()) {
            StoredMessage person = new StoredMessage();
            person.readFields((Vector) en.nextElement());
            people.addElement(person);
        }
        list.showPage(people, offset, total, disp == list ? list.returnScreen : disp);
    }

    public void onTopRooms(Vector vector) {
        Displayable disp = hideProgress();
        // Top rooms are shown with mode -3, which loadMap later treats as 3.
        new RoomListScreen(this).showRooms(0, vector.size(), vector, 0, -3, disp);
    }

    public void onRoomsFound(Vector vector) {
        Displayable disp = hideProgress();
        // An empty result gives an alert. Otherwise the list is shown with mode -1, which the back
        // command treats as search results.
        if (vector.size() == 0) {
            showAlertText("Ничего не найдено", disp, false);
        } else {
            new RoomListScreen(this).showRooms(0, vector.size(), vector, 0, -1, disp);
        }
    }

    public void onLoggedIn() {
        hideProgress();
        // Reports the device's microedition.platform property to the server after login.
        controller.setPlatform(System.getProperty("microedition.platform"));
        new MainMenu(this).open();
        // After registration, the profile edit form opens under the welcome screen, and the
        // welcome screen returns to it.
        if (registering) {
            ProfileForm form = new ProfileForm(this, ProfileForm.MODE_EDIT);
            form.open(false, controller.state, false);
            new ListScreen(this).open("Поздравляем",
                    "Вы успешно зарегистрировались. Теперь Вы можете бродить по зданиям и комнатам, чатиться, завести себе друзей.\n \n"
                        + "Вы можете создать личную комнату в здании и пригласить туда людей. \n"
                        + "Вы также можете обмениваться с игроками письмами - личными сообщениями. Письмо будет доставлено адресату, как только он появится в сети.\n"
                        + "Вы можете прописаться в любом городе.\n"
                        + "Выберите \"ОК\" для продолжения.",
                    2, null, form);
            registering = false;
        }
    }

    public void showHelp(Displayable disp) {
        String text = "Справка временно недоступна, извините за неудобства.";
        // Screens that implement Describable supply their own help text. Others get the fixed
        // fallback text.
        if (disp instanceof Describable) {
            text = ((Describable) disp).getDescription();
        }
        new ListScreen(this).open("Помощь", text, 2, null, disp);
    }

    public void refreshRelations(Displayable disp) {
        if (disp instanceof PeopleList) {
            PeopleList list = (PeopleList) disp;
            // Only lists of type 1 (friends) or 2 (enemies) are redrawn from the current state.
            if (list.listType == 2) {
                list.showRelations(controller.state.enemies, list.returnScreen, false);
            } else if (list.listType == 1) {
                list.showRelations(controller.state.friends, list.returnScreen, true);
            }
        }
    }

    public void onPhotoUploaded() {
        Displayable disp = hideProgress();
        // Once a photo exists, the profile form gets the command to view it.
        if (disp instanceof ProfileForm) {
            ((ProfileForm) disp).addCommand(myPhoto);
        }
        showAlertText("Картинка загружена на сервер.\nНе забудьте сообщить об этом друзьям и знакомым ;).", disp, false);
    }

    public void showMessage(String text) {
        showAlertText(text, hideProgress(), false);
    }

    /**
     * Reply layout: image bytes, title, index, count. A decoding failure leaves image null and
     * shows a format error. Each branch calls hideProgress once.
     */
    public void onPhoto(Vector vector) {
        byte[] data = (byte[]) vector.elementAt(0);
        String title = (String) vector.elementAt(1);
        int index = ((Integer) vector.elementAt(2)).intValue();
        int count = ((Integer) vector.elementAt(3)).intValue();
        Platform.collectGarbage();
        Image image = null;
        try {
            image = Image.createImage(data, 0, data.length);
        } catch (Exception e) {}
        if (image == null) {
            showAlertText("Ошибка загрузки картинки.\nНеверный формат файла.", hideProgress(), true);
        } else {
            new ImageViewer(this).showPage(image, title, index, count, hideProgress());
        }
    }

    public void onAdminLetter() {}
}
