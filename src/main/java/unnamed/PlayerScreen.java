/*
 * Fills a MessageView with another player's profile: the avatar frame, an online line, the
 * nickname, and label/value rows. show adds the commands that always apply, plus the ones the
 * profile allows (photo, gallery, location, own room). It then builds two parallel Vectors of
 * labels and values and passes them with the avatar image to setContent.
 */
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

        // MIDP ignores addCommand for a command already on the screen, so calling show again does
        // not duplicate these.
        addCommand(DrameRoMidlet.backAlt);
        addCommand(DrameRoMidlet.letter);
        addCommand(DrameRoMidlet.makeFriend);
        addCommand(DrameRoMidlet.makeEnemy);
        addCommand(DrameRoMidlet.invite);
        addCommand(DrameRoMidlet.giftList);
        if (profile.hasPhoto)
            addCommand(DrameRoMidlet.viewPhoto);
        if (profile.photoCount > 0)
            addCommand(DrameRoMidlet.photoGallery);
        if (profile.location != null)
            addCommand(DrameRoMidlet.toPlayer);
        if (profile.ownRoom != null) {
            addCommand(DrameRoMidlet.roomCmd);
            addCommand(DrameRoMidlet.diary);
        }
        addCommand(DrameRoMidlet.help);
        RoomListScreen.addScreenCommands(this);

        String onlineStatus = "Не в сети";
        if (profile.online)
            onlineStatus = profile.location != null ? "В сети: " + profile.location.prefix + profile.location.title : "В сети";

        // labels and values are kept in step: each addElement on one is paired with one on the
        // other, so their indexes match.
        Vector labels = new Vector();
        Vector values = new Vector();
        labels.addElement("ФИО");
        values.addElement(profile.fullName);
        labels.addElement("Пол");
        values.addElement(profile.gender == 0 ? "Мужской" : "Женский");
        // A birthDate of 0 means no age row. The age is the elapsed milliseconds divided by
        // 31557600000, the milliseconds in 365.25 days, truncated, so 30.9 years elapsed shows 30.
        if (profile.birthDate != 0) {
            labels.addElement("Возраст");
            values.addElement(String.valueOf((System.currentTimeMillis() - profile.birthDate) / 31557600000L));
        }
        labels.addElement("Прописка");
        values.addElement(profile.city == null ? "Странник" : profile.city);
        labels.addElement("Род занятий");
        values.addElement(profile.occupation);
        labels.addElement("Интересы");
        values.addElement(profile.interests);
        labels.addElement("Ищу");
        values.addElement(profile.seeking);
        labels.addElement("Хочу");
        values.addElement(profile.wants);
        if (profile.ownRoom != null) {
            labels.addElement("Комната");
            values.addElement(profile.ownRoom.prefix + profile.ownRoom.title);
        }

        setContent(DrameRoMidlet.userIcon.createFrameImage(profile.avatar, false), onlineStatus, profile.nickname, labels, values, profile.nickname, returnTo);
    }
}
