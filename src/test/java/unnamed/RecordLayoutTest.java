/*
 * Builds Vectors the way the server sends them and checks that ProfileRecord, MessageRecord,
 * Place, ForumPost and MailEntry read each slot into the right field. It also checks how many
 * slots each reader consumes. The last two tests pack records on the client side and read them
 * back, so packing and reading must keep the same layout. The helpers nest: a person has 6 slots,
 * a room has 13 slots including an owner person, and a place is a room plus 13 more slots and an
 * optional tail.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** The record layouts as the server sends them, read by the client classes. */
public class RecordLayoutTest {
    /**
     * Autoboxing makes 42L a Long, 4 an Integer and (byte) 4 a Byte, so each slot has the class
     * the readers cast to.
     */
    private static Vector v(Object... items) {
        Vector v = new Vector();
        for (Object o : items)
            v.addElement(o);
        return v;
    }

    private static Vector person(long id, String nick) {
        // The six person slots are id, nickname, two flags, the avatar byte and the photo count; a
        // bare person is read as exactly 6 slots.
        return v(id, nick, true, (byte) 4, true, 9);
    }

    private static Vector room(int id, String name) {
        // There are 13 slots. mapX is 10 from slot 4, level is 3 from slot 5, the owner person is
        // at slot 7 and mapY is 20 from slot 11, as job07 asserts.
        return v(id, 1, name, "ул.", (short) 10, (short) 3, (byte) 2, person(1L, "admin"), 100, 5, false, 20, (byte) 1);
    }

    private static Vector place(int id, Object... tail) {
        Vector p = room(id, "Клуб");
        // The 13 place slots are price, timestamp, names and texts, two flags, a people count of 2
        // followed by two persons, then level2 3 and capacity 12.
        p.addAll(v(50, 123L, "Клуб", "Вася", "Невский 1", "метка", true, false, 2, person(7L, "Петя"),
                person(8L, "Маша"), 3, 12));
        // The tail goes after the 26 fixed slots; one byte[] there is read as imageData, which
        // makes 27 slots.
        p.addAll(v(tail));
        return p;
    }

    @Test
    public void job12ProfileLayoutIsReadWithTablesKeyedById() {
        Vector pr = person(42L, "Вася");
        // The friends count is 2, but both entries have id 7. The tables are keyed by id, so the
        // second entry replaces the first: size 1, nickname "Петя2".
        pr.addAll(v("t2", "own", "url", (byte) 1, "e@x", "123", "addr", "Москва", "RU", "101", "www", "st",
                "desc", "ru", "note", "last", "tz", 99L, true, false, true, 150, 2, 3, 77L, 6, "tok",
                2, person(7L, "Петя"), person(7L, "Петя2"), 1, person(8L, "Маша"),
                place(300), null, 1, room(15, "Бар"), v("x")));
        ProfileRecord r = new ProfileRecord();
        // This old letter is there to show that readFields empties the mailbox.
        r.letters.addElement("old mail");
        // readFields returns the number of slots it consumed; matching the size means no slot was
        // left unread.
        assertEquals(pr.size(), r.readFields(pr));
        assertEquals(42L, r.id);
        assertEquals("Вася", r.getLogin());
        assertTrue(r.online && r.hasPhoto);
        assertEquals(4, r.avatar);
        assertEquals(9, r.photoCount);
        assertEquals(1, r.gender);
        assertEquals("Москва", r.city);
        assertEquals(99L, r.birthDate);
        assertTrue(r.hideInfo && !r.showAdvice && r.showNews);
        assertEquals(150, r.balance);
        assertEquals(6, r.bidCount);
        assertEquals("tok", r.token);
        assertEquals(1, r.friends.size());
        assertEquals("Петя2", ((StoredMessage) r.friends.get(new Long(7))).nickname);
        assertEquals("Маша", ((StoredMessage) r.enemies.get(new Long(8))).nickname);
        assertEquals(300, r.ownRoom.id);
        assertNull(r.location);
        assertEquals("Бар", ((MessageRecord) r.favorites.get(new Long(15))).title);
        assertEquals(v("x"), r.extras);
        assertTrue(r.letters.isEmpty());

        ProfileRecord top = new ProfileRecord();
        // A bare person stops the reader after 6 slots. favorites then stays null while friends is
        // an empty table.
        assertEquals(6, top.readFields(person(5L, "top")));
        assertNull(top.favorites);
        assertTrue(top.friends.isEmpty());
    }

    @Test
    public void job07RoomAndPlaceLayoutsAreRead() {
        MessageRecord m = new MessageRecord();
        assertEquals(13, m.readFrom(room(15, "Бар")));
        assertEquals(15, m.id);
        assertEquals(10, m.mapX);
        assertEquals(20, m.mapY);
        assertEquals(3, m.level);
        assertEquals("admin", m.owner.nickname);

        Place p = new Place();
        assertEquals(26, p.readFrom(place(300)));
        assertEquals(50, p.price);
        assertEquals(123L, p.timestamp2);
        assertEquals("Невский 1", p.address);
        assertTrue(p.isOpen && !p.isHidden);
        assertEquals("Маша", ((StoredMessage) p.people.get(new Long(8))).nickname);
        assertEquals(3, p.level2);
        assertEquals(12, p.capacity);
        assertNull(p.imageData);
        // The same Place is read again, this time with a trailing byte[], which sets imageData and
        // brings the count to 27.
        assertEquals(27, p.readFrom(place(300, new byte[] { 1 })));
        assertEquals(1, p.imageData.length);
        // only the room part: the place fields are kept
        assertEquals(13, p.readFrom(room(301, "Дом")));
        assertEquals(301, p.id);
        assertEquals(50, p.price);
    }

    @Test
    public void job14MailboxRowsAndGiftIdAreRead() {
        ProfileRecord r = new ProfileRecord();
        // Each row has id, sender person, text, opened flag and count. A gift id is the text
        // between "Present: " and '#', so "5"; a text without that prefix gets null even if it
        // contains '#'.
        r.readLetters(v(2, v(1, person(7L, "Петя"), "Present: 5#5 - с днём", false, 0),
                v(2, person(8L, "Маша"), "Привет # 1", true, 3)));
        MailEntry gift = (MailEntry) r.letters.elementAt(0);
        MailEntry plain = (MailEntry) r.letters.elementAt(1);
        assertEquals(1, gift.id);
        assertEquals("Петя", gift.sender.nickname);
        assertEquals(7L, gift.sender.id);
        assertEquals("5", gift.giftId);
        assertFalse(gift.opened);
        assertNull(plain.giftId);
        assertTrue(plain.opened);
        assertEquals(3, plain.count);
    }

    @Test
    public void job23ForumPostLayoutIsRead() {
        ForumPost post = new ForumPost();
        // A forum post has five slots: id, author person, status, text and date.
        post.readFrom(v(11L, person(7L, "Петя"), 2, "Тема", "12:30"));
        assertEquals(11L, post.id);
        assertEquals("Петя", post.author.nickname);
        assertEquals(2, post.status);
        assertEquals("Тема", post.text);
        assertEquals("12:30", post.date);
    }

    @Test
    public void job03LoginPackAndPasswordHash() {
        ProfileRecord r = new ProfileRecord();
        r.id = 42L;
        r.nickname = "Вася";
        r.hasPhoto = true;
        r.friends.put(new Long(7), new StoredMessage());
        r.ownRoom = new Place();
        r.ownRoom.people.put(new Long(8), new StoredMessage());
        r.setPassword("ABC");
        assertEquals("ABC", r.password);
        // pairs of bytes; the odd last byte is paired with 123
        assertEquals("55717B2938", r.encodeHex("AB"));
        // The hash is compared with a fixed string, so any change to encodeHex or to the input
        // getHash hashes breaks this line.
        assertEquals("55717B29382F3A3E3F6A", r.getHash());
        assertEquals("", r.encodeHex(""));

        r.balance = 150;
        r.bidCount = 6;
        r.token = "tok";
        r.favorites = new Hashtable();
        MessageRecord fav = new MessageRecord();
        fav.id = 15;
        fav.mapY = 20;
        r.favorites.put(new Long(15), fav);

        // the client's pack reads back whole
        Vector out = r.packFields(true);
        ProfileRecord back = new ProfileRecord();
        assertEquals(out.size(), back.readFields(out));
        assertEquals("Вася", back.getLogin());
        assertTrue(back.hasPhoto);
        assertEquals(150, back.balance);
        assertEquals(6, back.bidCount);
        assertEquals("tok", back.token);
        assertEquals(1, back.friends.size());
        assertTrue(back.ownRoom.people.isEmpty());
        assertEquals(20, ((MessageRecord) back.favorites.get(new Long(15))).mapY);
        // packFields(false) gives only the six person slots.
        assertEquals(6, r.packFields(false).size());
    }

    @Test
    public void job21ClientPacksReadBackWhole() {
        Place p = new Place();
        p.id = 300;
        p.title = "Клуб";
        p.mapX = 10;
        p.mapY = 20;
        p.price = 50;
        p.timestamp2 = 123L;
        p.name = "Клуб";
        p.description = "метка";
        p.isOpen = true;
        p.isHidden = true;
        p.capacity = 12;
        StoredMessage s = new StoredMessage();
        s.id = 8L;
        s.nickname = "Маша";
        s.hasPhoto = true;
        s.photoCount = 3;
        p.people.put(new Long(8), s);
        Vector out = p.toVector(true);
        Place back = new Place();
        assertEquals(out.size(), back.readFrom(out));
        assertEquals(300, back.id);
        assertEquals(20, back.mapY);
        assertEquals(123L, back.timestamp2);
        assertEquals("Клуб", back.name);
        assertEquals("метка", back.description);
        assertTrue(back.isOpen && back.isHidden);
        assertEquals(12, back.capacity);
        StoredMessage person = (StoredMessage) back.people.get(new Long(8));
        assertEquals("Маша", person.nickname);
        assertTrue(person.hasPhoto);
        assertEquals(3, person.photoCount);
        // toVector(false) gives only the 13 room slots.
        assertEquals(13, p.toVector(false).size());
    }
}
