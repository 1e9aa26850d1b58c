package unnamed;

import javax.microedition.lcdui.TextBox;

import dramero.DrameRoMidlet;

public class SearchBox extends TextBox {
    public DrameRoMidlet midlet;

    public boolean active = false;

    public TopicList listener;

    public SearchBox(DrameRoMidlet hummerMidlet) {
        // Input is limited to 250 characters, and constraint 0 allows any text.
        super("Строка поиска", "", 250, 0);
        active = active;
        this.addCommand(DrameRoMidlet.backAlt);
        this.addCommand(DrameRoMidlet.search);
        this.setCommandListener(hummerMidlet);
        this.midlet = hummerMidlet;
    }

    public void openSearch(TopicList listener1) {
        // The listener is remembered for the search command, and the text is cleared on every
        // open.
        listener = listener1;
        this.setString("");
        midlet.showScreen(this);
    }
}
