/*
 * Gathers a new forum topic: a subject of up to 100 characters and a first message of up to 1024,
 * with the send and back commands handled by the midlet as this form's listener. open empties both
 * fields, records the screen to go back to and shows the form; the midlet then reads the two texts
 * through the getters.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import dramero.DrameRoMidlet;

/**
 * Form for a new forum topic: a subject and the first message. The midlet sends it.
 */
public class TopicEditor extends Form {
    public DrameRoMidlet midlet;
    public Displayable returnScreen;
    private TextField subject;
    private TextField text;

    public TopicEditor(DrameRoMidlet m) {
        super("Новая тема");
        midlet = m;
        subject = new TextField("Тема", "", 100, TextField.ANY);
        text = new TextField("Сообщение", "", 1024, TextField.ANY);
        append(subject);
        append(text);
        addCommand(DrameRoMidlet.sendTopic);
        addCommand(DrameRoMidlet.backAlt);
        setCommandListener(m);
    }

    public void open(Displayable returnTo) {
        returnScreen = returnTo;
        subject.setString("");
        text.setString("");
        midlet.showScreen(this);
    }

    public String getSubject() {
        return subject.getString();
    }

    public String getText() {
        return text.getString();
    }
}
