package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import dramero.DrameRoMidlet;

/**
 * Another player's profile card, with the commands that act on that player.
 */
public class PlayerScreen extends MessageView implements Describable {
    public ProfileRecord player;

    public String getDescription() {
        return "Анкета игрока. Здесь Вы можете написать игроку письмо, сделать его другом или врагом, пригласить в свою комнату, сделать подарок, посмотреть его фото и комнату.";
    }

    public PlayerScreen(DrameRoMidlet m) {
        super(m);
    }

    public void show(ProfileRecord profile, Displayable returnTo) {
        this.player = profile;
        this.returnScreen = returnTo;

        addCommand(DrameRoMidlet.backAlt);
        addCommand(DrameRoMidlet.letter);
        addCommand(DrameRoMidlet.makeFriend);
        addCommand(DrameRoMidlet.makeEnemy);
        addCommand(DrameRoMidlet.invite);
        addCommand(DrameRoMidlet.giftAlt);
        if (profile.starred)
            addCommand(DrameRoMidlet.photoAlbum);
        if (profile.count > 0)
            addCommand(DrameRoMidlet.photoAlbumCmd);
        if (profile.profile != null)
            addCommand(DrameRoMidlet.toPlayer);
        if (profile.owner != null) {
            addCommand(DrameRoMidlet.roomCmd);
            addCommand(DrameRoMidlet.diary);
        }
        addCommand(DrameRoMidlet.help);
        RoomListScreen.addScreenCommands(this);

        String onlineStatus = "Не в сети";
        if (profile.unread)
            onlineStatus = profile.profile != null ? "В сети: " + profile.profile.text + profile.profile.author : "В сети";

        Vector labels = new Vector();
        Vector values = new Vector();
        labels.addElement("ФИО");
        values.addElement(profile.title2);
        labels.addElement("Пол");
        values.addElement(profile.colorIndex == 0 ? "Мужской" : "Женский");
        if (profile.createdAt != 0) {
            labels.addElement("Возраст");
            values.addElement(String.valueOf((System.currentTimeMillis() - profile.createdAt) / 31557600000L));
        }
        labels.addElement("Прописка");
        values.addElement(profile.city == null ? "Странник" : profile.city);
        labels.addElement("Род занятий");
        values.addElement(profile.ownerId);
        labels.addElement("Интересы");
        values.addElement(profile.language);
        labels.addElement("Ищу");
        values.addElement(profile.lastLogin);
        labels.addElement("Хочу");
        values.addElement(profile.note);
        if (profile.owner != null) {
            labels.addElement("Комната");
            values.addElement(profile.owner.text + profile.owner.author);
        }

        setContent(DrameRoMidlet.userIcon.createFrameImage(profile.flags, false), onlineStatus, profile.title, labels, values, profile.title, returnTo);
    }
}
