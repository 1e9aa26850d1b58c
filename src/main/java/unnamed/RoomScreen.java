/*
 * Fills a MessageView with a place's card and the commands that fit it. show picks the command set
 * from mode and ownership: mode 3 gets room commands, other modes get chat, residents and forum,
 * and the user's own place adds settings and visitors. It then builds parallel label/value
 * Vectors, sets the place's image and passes the text to setContent.
 */
package unnamed;

import java.util.Vector;

import dramero.DrameRoMidlet;

/**
 * The card of a place (city, building, floor or room): its picture, description and numbers, with
 * the commands that lead into it.
 */
public class RoomScreen extends MessageView implements Describable {
    public Place room;
    public int mode;

    public String getDescription() {
        if (mode == 3)
            return "Комната. Здесь Вы можете войти в чат комнаты, узнать её владельца, посмотреть фотогалерею, форум или дневник. Свободную комнату можно снять.";
        return "Здесь Вы можете войти в общий чат, посмотреть список комнат, жителей, фотогалерею и форум.";
    }

    public RoomScreen(DrameRoMidlet m) {
        super(m);
    }

    public void show(Place place, int mode) {
        this.room = place;
        this.mode = mode;
        // A place counts as owned only when it has an owner whose id is not 0.
        boolean owned = place.owner != null && place.owner.id != 0;

        addCommand(mode == 3 ? DrameRoMidlet.toRooms : DrameRoMidlet.backAlt);
        if (owned)
            addCommand(DrameRoMidlet.owner);
        // The gallery needs either a positive capacity or an owner.
        if (place.capacity > 0 || owned)
            addCommand(DrameRoMidlet.photoGallery);
        // An owned room offers the forum when the owner's id is 1 and the diary for any other
        // owner; a free room offers renting instead.
        if (mode == 3) {
            addCommand(DrameRoMidlet.roomChat);
            addCommand(DrameRoMidlet.building);
            if (!owned)
                addCommand(DrameRoMidlet.rentRoom);
            else
                addCommand(place.owner.id == 1 ? DrameRoMidlet.forum : DrameRoMidlet.diary);
        } else {
            // Mode 1 gets the common chat and every other mode but 3 the building chat; only modes
            // 2 and 4 also get the room list.
            addCommand(mode == 1 ? DrameRoMidlet.commonChat : DrameRoMidlet.buildingChat);
            addCommand(DrameRoMidlet.residents);
            addCommand(DrameRoMidlet.residentsOnline);
            addCommand(DrameRoMidlet.forum);
            if (mode == 2 || mode == 4)
                addCommand(DrameRoMidlet.rooms);
        }
        ProfileRecord state = midlet.controller.state;
        // Compared by id, so a separate Place object for the user's own room still matches.
        if (state.ownRoom != null && state.ownRoom.id == place.id) {
            addCommand(DrameRoMidlet.settings);
            addCommand(DrameRoMidlet.whoEntered);
        }
        addCommand(DrameRoMidlet.toStart);
        addCommand(DrameRoMidlet.help);
        RoomListScreen.addScreenCommands(this);

        Vector labels = new Vector();
        Vector values = new Vector();
        labels.addElement("Владелец");
        values.addElement(place.ownerName);
        labels.addElement("Адрес");
        values.addElement(place.address);
        labels.addElement("Людей");
        values.addElement(String.valueOf(place.people.size()));
        labels.addElement("Вместимость");
        values.addElement(String.valueOf(place.capacity));
        // The price row appears only for a positive price; for example, 150 shows "150 R".
        if (place.price > 0) {
            labels.addElement("Цена");
            values.addElement(place.price + " R");
        }

        String name = place.prefix + place.title;
        setImage(place.imageData);
        setContent(null, place.description, name, labels, values, name, null);
    }
}
