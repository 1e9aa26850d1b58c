package unnamed;

import java.util.Enumeration;

import dramero.DrameRoMidlet;

/**
 * The main menu shown after login: a greeting text, and every main command in the menu.
 */
public class MainMenu extends ListScreen implements Describable {

    public String getDescription() {
        return "Главное меню. Выберите в меню, куда пойти: к городам, в свою комнату, к письмам, друзьям, поиску людей и комнат.";
    }

    public MainMenu(DrameRoMidlet m) {
        super(m);
    }

    public void open() {
        addCommand(DrameRoMidlet.menu);
        RoomListScreen.addScreenCommands(this);
        // This is the top screen, so there is nothing to go back to.
        removeCommand(DrameRoMidlet.backAlt);
        addCommand(DrameRoMidlet.toCities);
        addCommand(DrameRoMidlet.topPlayers);
        addCommand(DrameRoMidlet.wallet);
        addCommand(DrameRoMidlet.leaders);
        addCommand(DrameRoMidlet.help);

        String text = "Выберите действие в меню.";
        ProfileRecord state = midlet.controller.state;
        if (state != null) {
            // Letters whose opened flag is false count as new.
            int unread = 0;
            for (Enumeration e = state.letters.elements(); e.hasMoreElements(); ) {
                if (!((MailEntry) e.nextElement()).opened)
                    unread++;
            }
            // The greeting needs the logged-in state. Without it only the plain prompt is shown.
            text = "Здравствуйте, " + state.nickname + "!\nВ кошельке: " + state.balance + " R\nНовых писем: " + unread + "\n" + text;
        }
        // The return screen is null, which fits the top screen having no back command.
        open("Главное меню", text, 1, null, null);
    }
}
