package unnamed;

import dramero.DrameRoMidlet;

/**
 * The gift list (server packet 86). Each row is a gift name, which is also the id asked for in
 * packet 87.
 */
public class GiftListScreen extends ChatScreen {

    public static class Gift {
        public String giftId;
    }

    public GiftListScreen(DrameRoMidlet m) {
        super(m, "Список подарков", 0);
    }

    /**
     * Each call builds a new Gift.
     */
    public Gift getSelectedGift() {
        Gift gift = new Gift();
        // The row text is used unchanged as the gift id.
        gift.giftId = getSelectedMessage().text;
        return gift;
    }
}
