/*
 * Lists the controller's stored invitations, one line per inviting nickname, on a text page that
 * returns to the given screen.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Displayable;

import dramero.DrameRoMidlet;

/**
 * "Встречи": the invitations to other players' rooms received in this session (mode 1, incoming).
 */
public class MeetingsScreen extends ListScreen {

    public MeetingsScreen(DrameRoMidlet m, int mode) {
        super(m);
    }

    public void show(Displayable returnTo) {
        StringBuffer text = new StringBuffer();
        for (Enumeration e = midlet.controller.invitations.elements(); e.hasMoreElements(); ) {
            text.append(((StoredMessage) e.nextElement()).nickname).append(" приглашает Вас в свою комнату.\n");
        }
        // With no invitations, the page shows a fixed "no meetings" text instead of an empty one.
        open("Встречи", text.length() == 0 ? "У Вас нет встреч." : text.toString(), 2, null, returnTo);
    }
}
