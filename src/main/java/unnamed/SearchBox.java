package unnamed;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import dramero.DrameRoMidlet;

public class SearchBox extends TextBox {
    public DrameRoMidlet midlet;

    public boolean active = false;

    public TopicList topicList;

    public SearchBox(DrameRoMidlet midlet) {
        // Input is limited to 250 characters of any text.
        super("Строка поиска", "", 250, TextField.ANY);
        this.addCommand(DrameRoMidlet.backAlt);
        this.addCommand(DrameRoMidlet.search);
        this.setCommandListener(midlet);
        this.midlet = midlet;
    }

    public void openSearch(TopicList topicList) {
        // The topic list is remembered for the search command, and the text is cleared on every
        // open.
        this.topicList = topicList;
        this.setString("");
        midlet.showScreen(this);
    }
}
