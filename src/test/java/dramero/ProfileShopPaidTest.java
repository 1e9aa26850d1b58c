/*
 * Checks spending by a user whose wallet holds 100 before it registers, with a second paid user,
 * Друг, holding 50 on a separate connection. job26 reads the wallet, bets twice and buys
 * leadership, watching the count beside the name in the leaders list. job27 sends Друг a gift and
 * then reads a gift letter that Друг sends back.
 */
package dramero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.ImageItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GiftForm;
import unnamed.GiftListScreen;
import unnamed.ImageViewer;
import unnamed.ListScreen;
import unnamed.MailboxScreen;
import unnamed.PeopleList;
import unnamed.PlayerScreen;

/** The wallet, the leaders race and gifts of a user whose wallet the test filled before registering. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileShopPaidTest extends MidletTestBase {
    static final String NICK = "Богач";
    static Peer peer;

    @BeforeClass
    public static void startUp() throws Exception {
        start(true);
        server.markPaid(NICK);
        server.markPaid("Друг");
        // Balances are set before registering, and the wallet then shows the new account starting
        // with 100.
        server.setBalance(NICK, 100);
        server.setBalance("Друг", 50);
        register(NICK, "secret", "secret");
        waitForText(ListScreen.class, "Поздравляем");
        peer = Peer.enter(8, "Друг", "friendpw");
    }

    static void leaders() throws Exception {
        ProfileShopTest.toMenu();
        run(DrameRoMidlet.leaders);
    }

    @Test
    public void job26WalletBetsAndLeaders() throws Exception {
        ProfileShopTest.toMenu();
        run(DrameRoMidlet.wallet);
        waitForText(ListScreen.class, "У Вас в кошельке 100 R!");
        leaders();
        waitForText(ListScreen.class, "Сейчас в городе нет лидеров");
        run(DrameRoMidlet.toLeaders);
        waitForText(ListScreen.class, "Вы не учавствуете в Гонке");
        run(DrameRoMidlet.bet);
        press(DrameRoMidlet.yes, waitForText(ListScreen.class, "Ставка на жителя " + NICK));
        waitForText(ListScreen.class, "сделано 1 ставок");
        // One bet takes 5 off the 100.
        assertEquals(95, midlet.controller.state.balance);
        leaders();
        PeopleList list = waitForText(PeopleList.class, NICK + " (1) (это я)");
        run(DrameRoMidlet.bet);
        press(DrameRoMidlet.yes, waitForText(ListScreen.class, "Ставка на жителя " + NICK));
        // A screen other than the list captured before is required, so the check waits for the
        // list shown after the second bet.
        waitFor("a second bid", () -> DrameRoMidlet.currentScreen != list
                && text(DrameRoMidlet.currentScreen).contains(NICK + " (2) (это я)"));
        run(DrameRoMidlet.toLeaders);
        ListScreen race = waitForText(ListScreen.class, "Я Лидер");
        // The command is handed straight to the midlet, with the race screen as its source.
        midlet.handleCommand(DrameRoMidlet.becomeLeaderAlt, race);
        press(DrameRoMidlet.yes, waitForText(ListScreen.class, "Стать лидером стоит 5"));
        waitFor("the race again", () -> DrameRoMidlet.currentScreen != race
                && text(DrameRoMidlet.currentScreen).startsWith("Я Лидер"));
        leaders();
        // Two bets and the leadership purchase bring the count beside the name to 3.
        waitForText(PeopleList.class, NICK + " (3) (это я)");
    }

    @Test
    public void job27GiftSentAndGiftReceived() throws Exception {
        ProfileShopTest.toMenu();
        run(DrameRoMidlet.whoOnline);
        ProfileShopTest.selectRow(waitForText(PeopleList.class, "Друг"), "Друг");
        run(DrameRoMidlet.profile);
        PlayerScreen player = waitForText(PlayerScreen.class, "Друг");
        // The balance is read before the gift, so the drop can be checked as exactly the 25 R
        // price.
        int balance = midlet.controller.state.balance;
        run(DrameRoMidlet.giftList);
        ProfileShopTest.selectRow(waitForText(GiftListScreen.class, "Мишка"), "Мишка");
        run(DrameRoMidlet.viewGift);
        GiftForm gift = waitForText(GiftForm.class, "Подарок: Мишка");
        assertTrue(text(gift).contains("Этот подарок стоит 25R"));
        assertTrue(gift.get(3) instanceof ImageItem);
        fill(gift, "Комментарии", "С днём рождения");
        press(DrameRoMidlet.send, gift);
        // The confirmation leads back to the player's profile screen.
        assertEquals(player, waitForText(ListScreen.class, "Подарок отправлен").previousScreen);
        waitFor("the wallet less 25", () -> midlet.controller.state.balance == balance - 25);
        // Element 1 of the type 14 packet the peer receives is the letter. Its element 2 gives the
        // gift name twice and then the comment, as "Present: name#name - comment".
        Vector letter = (Vector) ((Vector) peer.await(14).value).elementAt(1);
        assertEquals("Present: Мишка#Мишка - С днём рождения", letter.elementAt(2));

        // The peer sends a letter of the same form back, addressed by this user's id. Reading it
        // from the mailbox opens an image viewer titled with the gift, not a text view.
        peer.send(14, new Vector(java.util.Arrays.asList(Long.valueOf(midlet.controller.state.id), "Present: Роза#Роза - тебе")));
        waitFor("the gift letter", () -> midlet.controller.state.letters.size() > 0);
        ProfileShopTest.toMenu();
        run(DrameRoMidlet.letters);
        MailboxScreen mailbox = waitForScreen(MailboxScreen.class);
        mailbox.setSelectedIndex(0, true);
        press(DrameRoMidlet.read, mailbox);
        waitForText(ImageViewer.class, "Подарок: Роза");
    }
}
