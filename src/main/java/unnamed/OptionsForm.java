/*
 * Builds one of two forms from a flag: a name field with an all-cities checkbox and a search
 * command, or name and description fields with a save command. show fills the settings fields from
 * the profile's own room and displays the form. commandAction then starts a room search, or saves
 * the edited room, or passes any other command to the midlet.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import dramero.DrameRoMidlet;

/**
 * Either the room search form, or the settings of the user's own room. Search and save are
 * handled here; back and help go to the midlet.
 */
public class OptionsForm extends Form implements CommandListener, Describable {
    public Displayable returnScreen;
    private DrameRoMidlet midlet;
    /**
     * Fixed at construction and decides which fields exist, so everywhere is null on the settings
     * form and description is null on the search form.
     */
    private boolean search;
    /**
     * Set only by show when it gets a profile; the save branch writes into this object.
     */
    private Place room;
    private TextField name;
    private TextField description;
    private ChoiceGroup everywhere;

    public String getDescription() {
        if (search)
            return "Поиск комнат. Укажите название комнаты и выберите \"Искать\".";
        return "Настройки Вашей комнаты. Укажите её название и описание и выберите \"Сохранить\".";
    }

    public OptionsForm(DrameRoMidlet midlet, boolean search) {
        super(search ? "Искать комнаты" : "Настройки");
        this.midlet = midlet;
        this.search = search;
        name = new TextField("Название", "", 50, TextField.ANY);
        append(name);
        if (search) {
            everywhere = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] { "во всех городах" }, null);
            append(everywhere);
            addCommand(DrameRoMidlet.searchCommand);
        } else {
            description = new TextField("Описание", "", 255, TextField.ANY);
            append(description);
            addCommand(DrameRoMidlet.saveCommand);
        }
        addCommand(DrameRoMidlet.backAlt);
        addCommand(DrameRoMidlet.help);
        setCommandListener(this);
    }

    /**
     * profile is null for the search form; the settings form edits profile.ownRoom, the own room.
     */
    public void show(ProfileRecord profile, Displayable returnTo) {
        returnScreen = returnTo;
        if (profile != null) {
            room = profile.ownRoom;
            name.setString(room.title);
            // TextField.setString throws IllegalArgumentException when the text is longer than the
            // field's maximum size, which is 50 for the name and 255 for the description.
            description.setString(room.description);
        }
        midlet.showScreen(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == DrameRoMidlet.searchCommand) {
            // The progress screen returns to this form, so the user lands back on the search after
            // waiting.
            midlet.showProgress("Пожалуйста, ждите", "Ищем комнаты", this);
            midlet.controller.searchRooms(name.getString(), everywhere.isSelected(0));
        } else if (c == DrameRoMidlet.saveCommand) {
            // The room object itself is changed before the save request, so the profile shows the
            // new text at once, and the progress screen returns to returnScreen.
            room.title = name.getString();
            room.description = description.getString();
            midlet.showProgress("Пожалуйста, ждите", "Сохраняю настройки", returnScreen);
            midlet.controller.saveRoomSettings(room);
        } else {
            midlet.commandAction(c, d);
        }
    }
}
