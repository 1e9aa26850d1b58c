package unnamed;

import java.util.Vector;

import dramero.DrameRoMidlet;

public class InfoForm extends ChatScreen implements Describable {
    public Place place;
    public int viewMode;
    public boolean showHelp;
    public boolean autoScroll2;
    
    public String getDescription() {
        return "Окно чата. Вы можете просмотреть список пользователей, в данный момент находящихся в этом чате.\nВыберите \"Сказать\", чтобы написать и оставить своё сообщение.";
    }
    
    public InfoForm(final DrameRoMidlet midlet) {
        super(midlet, "", 0);
    }
    
    /**
     * Only the first wrapped line carries icon; continuation lines get -1. Wrap width is the screen
     * width less 12 and one cursor tile.
     */
    public void addWrappedText(final int icon, final String text) {
        final Vector lines = TextWrapper.wrapText(text, this.midlet.lineMeasurer, this.screenWidth - 12 - scrollbar.tileWidth, false);
        for (int line = lines.size() - 1; line >= 0; --line) {
            // Caps the list at 100 by dropping the last element before each insert.
            if (this.messages.size() == 100) {
                this.messages.removeElementAt(this.messages.size() - 1);
            }
            this.insertMessage((String)lines.elementAt(line), (line == 0) ? icon : -1, true);
            // Moves the cursor up by one per inserted line unless it is 0.
            if (this.cursor != 0) {
                ++this.cursor;
            }
        }
        this.redrawBackground = true;
    }
    
    /**
     * mode is kept as viewMode. The join notice is added only when messages already exist.
     */
    public void open(final Place place, final int mode) {
        RoomListScreen.addScreenCommands(this);
        this.addCommand(DrameRoMidlet.backAlt);
        this.addCommand(DrameRoMidlet.say);
        this.addCommand(DrameRoMidlet.whoHere);
        // In the current chat owner's own room, settings replaces myRoom. Elsewhere, myRoom
        // appears only if the chat has an owner, and settings from an earlier room goes.
        this.removeCommand(DrameRoMidlet.settings);
        if (place == this.midlet.controller.state.ownRoom) {
            this.addCommand(DrameRoMidlet.settings);
            this.removeCommand(DrameRoMidlet.myRoom);
        }
        else if (this.midlet.controller.state.ownRoom != null) {
            this.addCommand(DrameRoMidlet.myRoom);
        }
        this.viewMode = mode;
        this.autoScroll = false;
        this.icons = DrameRoMidlet.userIconSmall;
        this.autoScroll2 = false;
        this.showHelp = false;
        this.place = place;
        this.setTitle("Чат | " + place.prefix + place.title);
        super.open();
        this.footerFrame = 0;
        if (this.messages.size() != 0) {
            this.addWrappedText(this.midlet.controller.state.avatar, "Вы зашли в чат");
        }
    }
}
