/*
 * Part of the stand-in for the game's server (see GameServer), which cannot be had: not the real
 * server, only its in-memory state for the client's own protocol.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The stand-in server's state: the places read from world.txt, the accounts, letters and forums,
 * and the record layouts the client reads.
 */
class World {
    static final long ADMIN = 1;

    static class Account {
        long id;
        String nick;
        String hash;
        byte avatar;
        /** Profile slots P0..P20: 3 S, B gender, 13 S (P7 = city), L birth date, 3 Z. */
        Vector fields = new Vector();
        int balance;
        int bids;
        List<Long> friends = new ArrayList<>();
        List<Long> enemies = new ArrayList<>();
        List<Integer> favourites = new ArrayList<>();
        List<Letter> mail = new ArrayList<>();
        List<byte[]> photos = new ArrayList<>();
        Place ownRoom;
        Place chat;
        String platform;
        GameServer.Conn conn;

        Account(long id, String nick) {
            this.id = id;
            this.nick = nick;
            for (int i = 0; i < 21; i++)
                fields.addElement(i == 3 ? (Object) Byte.valueOf((byte) 0)
                        : i == 17 ? (Object) Long.valueOf(0) : i > 17 ? (Object) Boolean.FALSE : "");
        }

        String field(int p) {
            return (String) fields.elementAt(p);
        }

        byte gender() {
            return ((Byte) fields.elementAt(3)).byteValue();
        }

        String city() {
            return field(7);
        }
    }

    static class Place {
        int id;
        int parent;
        short level;
        String name;
        short x;
        int y;
        byte sprite;
        Account owner;
        boolean forum;
        boolean hidden;
        int capacity;
        String about;
        List<Place> children = new ArrayList<>();
        List<Account> people = new ArrayList<>();
        List<Account> visitors = new ArrayList<>();
        List<Topic> topics = new ArrayList<>();
        int visits;
        int lines;
    }

    static class Topic {
        long id;
        Place place;
        Account author;
        String subject;
        String date;
        List<Post> posts = new ArrayList<>();
    }

    static class Post {
        long id;
        Account author;
        String text;
        String date;
    }

    static class Letter {
        int id;
        Account from;
        String text;
        boolean opened;
        int count;
    }

    static class Gift {
        String name;
        int price;
        byte[] picture;
    }

    final Map<Integer, Place> places = new LinkedHashMap<>();
    final List<Place> cities = new ArrayList<>();
    final List<Account> accounts = new ArrayList<>();
    final List<Gift> gifts = new ArrayList<>();
    final Map<Long, Topic> topics = new LinkedHashMap<>();
    String news;
    int betPrice;
    long nextAccount = ADMIN;
    int nextLetter = 1;
    long nextPost = 1;

    World(File dir) throws IOException {
        Account admin = newAccount("Администрация");
        news = new String(Files.readAllBytes(new File(dir, "news.txt").toPath()), StandardCharsets.UTF_8).trim();
        betPrice = Integer.parseInt(lines(dir, "bet.txt").get(0)[0]);
        for (String[] f : lines(dir, "gifts.txt")) {
            Gift g = new Gift();
            g.name = f[0];
            g.price = Integer.parseInt(f[1]);
            g.picture = Files.readAllBytes(new File(dir, f[2]).toPath());
            gifts.add(g);
        }
        for (String[] f : lines(dir, "world.txt")) {
            Place p = new Place();
            p.id = Integer.parseInt(f[0]);
            p.parent = Integer.parseInt(f[1]);
            p.level = (short) ("city".equals(f[2]) ? 1 : "building".equals(f[2]) ? 2 : "floor".equals(f[2]) ? 4 : 3);
            p.name = f[3];
            p.x = Short.parseShort(f[4]);
            p.y = Integer.parseInt(f[5]);
            p.sprite = Byte.parseByte(f[6]);
            p.forum = "yes".equals(f[8]);
            p.capacity = Integer.parseInt(f[9]);
            p.about = f.length > 10 ? f[10] : "";
            places.put(p.id, p);
            if (p.parent == 0)
                cities.add(p);
            else
                places.get(p.parent).children.add(p);
            if ("admin".equals(f[7]))
                p.owner = admin;
            else if (!"-".equals(f[7])) {
                Account resident = find(f[7]);
                if (resident == null) {
                    resident = newAccount(f[7]);
                    resident.fields.setElementAt(city(p).name, 7);
                }
                p.owner = resident;
                resident.ownRoom = p;
            }
        }
    }

    /** The non-empty, non-comment lines of a data file, split at '|' and trimmed. */
    static List<String[]> lines(File dir, String name) throws IOException {
        List<String[]> result = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|");
            for (int i = 0; i < f.length; i++)
                f[i] = f[i].trim();
            result.add(f);
        }
        return result;
    }

    Account newAccount(String nick) {
        Account a = new Account(nextAccount++, nick);
        accounts.add(a);
        return a;
    }

    Account find(String nick) {
        for (Account a : accounts)
            if (a.nick.equalsIgnoreCase(nick))
                return a;
        return null;
    }

    Account find(long id) {
        for (Account a : accounts)
            if (a.id == id)
                return a;
        return null;
    }

    Place city(Place p) {
        while (p.parent != 0)
            p = places.get(p.parent);
        return p;
    }

    boolean within(Place p, Place root) {
        for (; p != null; p = places.get(p.parent))
            if (p == root)
                return true;
        return false;
    }

    int peopleIn(Place p) {
        int n = p.people.size();
        for (Place child : p.children)
            n += peopleIn(child);
        return n;
    }

    static String now() {
        return new SimpleDateFormat("dd.MM.yy HH:mm").format(new Date());
    }

    // Records as the client reads them.

    /** Person: L id, S nickname, Z online, B avatar, Z has a photo, I photo count. */
    static Vector person(Account a) {
        if (a == null)
            return vector(Long.valueOf(0), "", Boolean.FALSE, Byte.valueOf((byte) 0), Boolean.FALSE, Integer.valueOf(0));
        return vector(Long.valueOf(a.id), a.nick, Boolean.valueOf(a.conn != null), Byte.valueOf(a.avatar),
                Boolean.valueOf(!a.photos.isEmpty()), Integer.valueOf(a.photos.size()));
    }

    /** Room: the 13 MessageRecord slots; mapX and mapY are the map x and y. */
    Vector room(Place p) {
        String prefix = p.level == 1 ? "г. " : p.level == 3 && places.get(p.parent).level == 4
                ? places.get(p.parent).name + ": " : "";
        return vector(Integer.valueOf(p.id), Integer.valueOf(p.parent), p.name, prefix, Short.valueOf(p.x),
                Short.valueOf(p.level), Byte.valueOf(p.sprite), person(p.owner), Integer.valueOf(0),
                Integer.valueOf(peopleIn(p)), Boolean.valueOf(p.hidden), Integer.valueOf(p.y),
                Byte.valueOf((byte) 0));
    }

    /** Place: the room slots, then price, stamp, name, owner name, address, description, forum, hidden, people, level2, capacity. */
    Vector place(Place p) {
        Vector v = room(p);
        String address = p.name;
        for (Place q = places.get(p.parent); q != null; q = places.get(q.parent))
            address = q.name + ", " + address;
        add(v, Integer.valueOf(0), Long.valueOf(0), p.name, p.owner == null ? "" : p.owner.nick, address,
                p.about, Boolean.valueOf(p.forum), Boolean.valueOf(p.hidden), Integer.valueOf(p.people.size()));
        for (Account a : p.people)
            v.addElement(person(a));
        add(v, Integer.valueOf(p.level), Integer.valueOf(p.capacity));
        return v;
    }

    /**
     * Profile: the person slots, P0..P20, balance (own profile only), 0, unread letters, 0L, version
     * (bids, or the score of a top list), token, friends, enemies, own room, where the person chats
     * now, favourite rooms.
     */
    Vector profile(Account a, boolean own, int version) {
        Vector v = person(a);
        v.addAll(a.fields);
        if (a.city().length() == 0)
            v.setElementAt(null, 6 + 7);
        int unread = 0;
        for (Letter l : a.mail)
            if (!l.opened)
                unread++;
        add(v, Integer.valueOf(own ? a.balance : 0), Integer.valueOf(0), Integer.valueOf(own ? unread : 0),
                Long.valueOf(0), Integer.valueOf(version), "");
        for (List<Long> ids : java.util.Arrays.asList(a.friends, a.enemies)) {
            v.addElement(Integer.valueOf(ids.size()));
            for (Long id : ids)
                v.addElement(person(find(id.longValue())));
        }
        v.addElement(a.ownRoom == null ? null : place(a.ownRoom));
        v.addElement(a.chat == null ? null : room(a.chat));
        v.addElement(Integer.valueOf(a.favourites.size()));
        for (Integer id : a.favourites)
            v.addElement(room(places.get(id)));
        return v;
    }

    /** Mail entry: I id, person sender, S text, Z opened, I count. */
    static Vector letter(Letter l) {
        return vector(Integer.valueOf(l.id), person(l.from), l.text, Boolean.valueOf(l.opened),
                Integer.valueOf(l.count));
    }

    /** Forum post: L id, person author, I status, S subject or text, S date. */
    static Vector post(long id, Account author, int status, String text, String date) {
        return vector(Long.valueOf(id), person(author), Integer.valueOf(status), text, date);
    }

    static Vector topic(Topic t) {
        return post(t.id, t.author, t.posts.size(), t.subject, t.date);
    }

    static Vector vector(Object... values) {
        Vector v = new Vector();
        add(v, values);
        return v;
    }

    static void add(Vector v, Object... values) {
        for (Object o : values)
            v.addElement(o);
    }
}
