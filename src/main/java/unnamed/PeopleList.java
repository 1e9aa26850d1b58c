/*
 * Shows chat users in one of several modes: a paged search result, friends, enemies, a top list,
 * or a given set of people. Each show method first sets listType, the title and the commands. Most
 * then pass an enumeration to fillItems, which rebuilds people and the visible rows and opens the
 * screen; showTopList fills both itself. Row painting and selection look rows up by index in
 * people, so people must stay in step with the displayed rows.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import dramero.DrameRoMidlet;

public class PeopleList extends ChatScreen implements Describable {
    /**
     * The mode of the last show call: 1 friends, 2 enemies, 3 search page, 4 showPeople, 5 top
     * list; fillItems reads it to decide whether the current user is kept.
     */
    public int listType;
    /**
     * Replaced by every show call and read by index in onItemPaint and getSelectedItem.
     */
    public Vector people;

    public String getDescription() {
        return "Список людей. Вы можете посмотреть информацию о человеке, сделать его другом или врагом, отправить письмо.";
    }

    public PeopleList(DrameRoMidlet midlet) {
        super(midlet, "Люди", 3);
        icons = DrameRoMidlet.userIconSmall;
        addCommand(DrameRoMidlet.profile);
        addCommand(DrameRoMidlet.letter);
        addCommand(DrameRoMidlet.letterToAdmin);
    }


    /**
     * idx indexes people; online rows show their avatar, others icon 0xc.
     */
    public void onItemPaint(int idx, ChatMessage item) {
        StoredMessage person = (StoredMessage) people.elementAt(idx);
        item.icon1 = person.online ? person.avatar : 0xc;
    }


    // Показывает список людей чата
    public void showPage(Vector page, int offset, int total, Displayable screen) {
        listType = 3;
        // An empty page only opens a notice and returns, so the rows, title and commands of the
        // earlier list stay as they were.
        if (page.size() == 0) {
            new ListScreen(midlet).open("Внимание", "Никого не найдено. Попробуйте расширить критерии поиска.", 2, null, screen);
            return;
        }
        clearNavCommands();

        // Example: offset 20, 20 rows, total 55 gives "Люди(20-40)55", with both previous and
        // next shown.
        setTitle("Люди" + "(" + offset + "-" + (offset + page.size()) + ")" + total);
        // Both paging commands are removed and then re-added only as needed: with offset 0, 20
        // rows and total 20, neither is shown.
        removeCommand(DrameRoMidlet.nextPage20);
        removeCommand(DrameRoMidlet.prevPage20);
        if (offset > 0)
            addCommand(DrameRoMidlet.prevPage20);
        if (offset + page.size() < total)
            addCommand(DrameRoMidlet.nextPage20);
        addCommand(DrameRoMidlet.backAlt);
        addCommand(DrameRoMidlet.letter);
        addCommand(DrameRoMidlet.makeEnemy);
        addCommand(DrameRoMidlet.makeFriend);
        addCommand(DrameRoMidlet.profile);
        fillItems(page.elements(), screen);
    }

    public void showRelations(Hashtable relations, Displayable screen, boolean friends) {
        // Friends and enemies get different background colours; the other modes leave the colour
        // unchanged.
        backgroundColor = friends ? 10485132 : 16634252;
        listType = friends ? 1 : 2;
        // An empty table opens a mode-specific hint instead of the list and returns before any
        // state is changed.
        if (relations.size() == 0) {
            new ListScreen(midlet).open("Внимание", (friends ? "У Вас нет друзей.\nНайдите себе друга в чате. Выберите в меню списка людей \"Сделать другом\"" :
                    "У Вас нет врагов.\nСделайте врагом того, кто не нравится Вам. Враг не сможет прислать Вам сообщение.\nВыберите в меню списка людей \"Сделать врагом\""), 2, null, screen);
            return;
        }
        clearNavCommands();

        setTitle(friends ? "Друзья" : "Враги");
        addCommand(DrameRoMidlet.backAlt);
        addCommand(DrameRoMidlet.delete);
        addCommand(DrameRoMidlet.deleteAll);
        // Each relation list offers a move to the opposite relation, not to the one already held.
        addCommand(friends ? DrameRoMidlet.makeEnemy : DrameRoMidlet.makeFriend);
        fillItems(relations.elements(), screen);
    }

    public void showTopList(Vector profiles, Displayable screen, boolean leaders) {
        listType = 5;
        setTitle(leaders ? "Лидеры" : (midlet.controller.topGirlsShown ? "TOP девочек" : "TOP мальчиков"));
        addCommand(DrameRoMidlet.backAlt);
        addCommand(DrameRoMidlet.makeEnemy);
        addCommand(DrameRoMidlet.makeFriend);

        // This mode fills people directly, so the current user is kept and marked with "(это я)".
        clearMessages();
        people = profiles;
        Enumeration e = people.elements();
        if (midlet.controller.state.ownRoom != null)
            addCommand(DrameRoMidlet.invite);
        else
            removeCommand(DrameRoMidlet.invite);
        while (e.hasMoreElements()) {
            ProfileRecord profile = (ProfileRecord) e.nextElement();
            // The bid count follows the nickname, so nickname "Ann" with 7 bids gives "Ann (7)".
            String title = profile.nickname + " (" + profile.bidCount + ")";
            if (profile.id == midlet.controller.state.id)
                title += " (это я)";
            // A photo icon is chosen by priority: 13 when photoCount is above zero, otherwise 0xe
            // when hasPhoto is set, otherwise -1. The avatar is shown only for online users, with
            // 0xc in its place otherwise.
            int avatarIcon = 0xc, icon = -1;
            if (profile.photoCount > 0)
                icon = 13;
            else if (profile.hasPhoto)
                icon = 0xe;
            if (profile.online)
                avatarIcon = profile.avatar;
            addMessageWithIcons(title, avatarIcon, icon, -1);
        }
        super.open();
    }

    public void showPeople(Enumeration e, Displayable screen, String title, boolean canExit) {
        listType = 4;
        clearNavCommands();
        setTitle(title);
        addCommand(DrameRoMidlet.backAlt);
        addCommand(DrameRoMidlet.makeEnemy);
        addCommand(DrameRoMidlet.makeFriend);
        // Kick is offered only when canExit is set and the current place's owner has the current
        // user's id.
        if (canExit && midlet.chatScreen.place != null && midlet.chatScreen.place.owner.id == midlet.controller.state.id)
            addCommand(DrameRoMidlet.kick);
        fillItems(e, screen);
    }

    private void clearNavCommands() {
        removeCommand(DrameRoMidlet.backAlt);
        removeCommand(DrameRoMidlet.makeEnemy);
        removeCommand(DrameRoMidlet.makeFriend);
        removeCommand(DrameRoMidlet.delete);
        removeCommand(DrameRoMidlet.deleteAll);
        removeCommand(DrameRoMidlet.nextPage20);
        removeCommand(DrameRoMidlet.prevPage20);
        removeCommand(DrameRoMidlet.kick);
    }

    /**
     * people holds exactly the rows shown, in order, so list indexes map straight onto it.
     */
    private void fillItems(Enumeration e, Displayable prevScreen) {
        // Remembered as the screen to return to from this list.
        returnScreen = prevScreen;
        people = new Vector();
        // Outside the search results the current user is left out of the list
        while (e.hasMoreElements()) {
            StoredMessage person = (StoredMessage) e.nextElement();
            // Only the search page (listType 3) keeps the current user; every other mode drops
            // entries whose id matches the user's id.
            if (listType == 3 || person.id != midlet.controller.state.id)
                people.addElement(person);
        }

        clearMessages();
        Enumeration rows = people.elements();
        // Invite is offered only while the user has an own room, and is removed otherwise so it
        // does not linger from an earlier state.
        if (midlet.controller.state.ownRoom != null)
            addCommand(DrameRoMidlet.invite);
        else
            removeCommand(DrameRoMidlet.invite);
        while (rows.hasMoreElements()) {
            StoredMessage person = (StoredMessage) rows.nextElement();
            String title = person.nickname;
            if (person.id == midlet.controller.state.id)
                title += " (это я)";
            // Here the avatar is set regardless of online status.
            int avatarIcon = person.avatar, icon = -1;
            if (person.photoCount > 0)
                icon = 13;
            else if (person.hasPhoto)
                icon = 0xe;
            addMessageWithIcons(title, avatarIcon, icon, -1);
        }
        // The row count is appended to the title set by the caller, so the friends list with 4
        // rows reads "Друзья (4)".
        setTitle(getTitle() + " (" + people.size() + ")");
        super.open();
    }

    public StoredMessage getSelectedItem() {
        // Valid only after a show method has filled people and while a row is selected.
        return (StoredMessage) people.elementAt(getSelectedIndex());
    }
}
