package unnamed;

import java.util.Vector;

import dramero.DrameRoMidlet;

public class InfoForm extends ChatScreen implements Describable {
    public Place place;
    public int index;
    public SpriteSheet settings;
    public boolean showHelp;
    public boolean autoScroll2;
    
    public String getDescription() {
        return "Окно чата. Вы можете просмотреть список пользователей, в данный момент находящихся в этом чате.\nВыберите \"Сказать\", чтобы написать и оставить своё сообщение.";
    }
    
    public InfoForm(final DrameRoMidlet midlet) {
        super(midlet, "", 0);
    }
    
    /**
     * Only the first wrapped line carries i; continuation lines get -1. Wrap width is the screen
     * width less 12 and one cursor tile.
     */
    public void addWrappedText(final int i, final String text) {
        final Vector wrappedText = TextWrapper.wrapText(text, this.midlet2.basicIcons, this.screenWidth - 12 - listCursor.tileWidth, false);
        for (int j = wrappedText.size() - 1; j >= 0; --j) {
            // Caps the list at 100 by dropping the last element before each insert.
            if (super.messages.size() == 100) {
                super.messages.removeElementAt(super.messages.size() - 1);
            }
            super.insertMessage((String)wrappedText.elementAt(j), (j == 0) ? i : -1, true);
            // Moves the cursor up by one per inserted line unless it is 0.
            if (super.cursor != 0) {
                ++super.cursor;
            }
        }
        super.redrawBackground = true;
    }
    
    /**
     * n is kept as index. The join notice is added only when messages already exist.
     */
    public void open(final Place peer, final int n) {
        RoomListScreen.addScreenCommands(this);
        super.addCommand(DrameRoMidlet.backAlt);
        super.addCommand(DrameRoMidlet.say);
        super.addCommand(DrameRoMidlet.whoHere);
        // In the current chat owner's own room, settings replaces myRoom. Elsewhere, myRoom
        // appears only if the chat has an owner, and settings from an earlier room goes.
        super.removeCommand(DrameRoMidlet.settings);
        if (peer == this.midlet2.controller.state.owner) {
            super.addCommand(DrameRoMidlet.settings);
            super.removeCommand(DrameRoMidlet.myRoom);
        }
        else if (this.midlet2.controller.state.owner != null) {
            super.addCommand(DrameRoMidlet.myRoom);
        }
        super.renderer2 = this.midlet2.basicIcons;
        this.index = n;
        super.autoScroll = false;
        this.settings = (super.iconSet2 = DrameRoMidlet.userIconSmall);
        this.autoScroll2 = false;
        this.showHelp = false;
        this.place = peer;
        this.setTitle(new StringBuffer().append("Чат | ").append(peer.text).append(peer.author).toString());
        super.open();
        super.pendingIcon = 0;
        if (super.messages.size() != 0) {
            this.addWrappedText(this.midlet2.controller.state.flags, "Вы зашли в чат");
        }
    }
}
