/*
 * A stand-in for the game's server, which cannot be had. It is not the real server: a small plain
 * program that listens on 127.0.0.1 at ServerLink's port, speaks the client's wire protocol through
 * the project's own Packet class, keeps all its state in memory and answers
 * from it. The world, the news, the gift catalogue and the bet price are plain files in stubs/data.
 * Billing stays in force: every wallet starts at 0 and only a test's own call on this object
 * (markPaid, setBalance) marks a service paid or sets a balance.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import standin.World.Account;
import standin.World.Gift;
import standin.World.Letter;
import standin.World.Place;
import standin.World.Post;
import standin.World.Topic;
import unnamed.Packet;
import unnamed.ServerLink;

public class GameServer {
    /** The client version this server accepts; a test may set another to see the client refused. */
    public int clientVersion = 13;
    static final int PAGE = 20;
    static final int TOP = 30;

    /** One client connection, served by its own thread. */
    class Conn implements Runnable {
        final Socket socket;
        final DataOutputStream out;
        Account account;
        List<byte[]> album = new ArrayList<>();
        String albumTitle = "";
        int albumIndex;
        boolean giftList;
        /** The last list of each pageable kind (1 people, 4 topics, 5 posts): type, argument, offset. */
        Map<Integer, Object[]> last = new HashMap<>();

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    Packet p = Packet.read(in);
                    synchronized (GameServer.this) {
                        try {
                            handle(this, p.type, p.value);
                        } catch (RuntimeException e) {
                            System.err.println("standin: bad packet " + p.type + ": " + e);
                        }
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                synchronized (GameServer.this) {
                    drop(this);
                }
            }
        }
    }

    private final World world;
    private final Set<String> paid = new HashSet<>();
    private final Map<String, Integer> balances = new HashMap<>();
    private final List<Conn> conns = new ArrayList<>();
    private ServerSocket listener;
    private Thread pinger;
    private int sessions;

    public GameServer(File dataDir) {
        try {
            world = new World(dataDir);
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("cannot read the data in " + dataDir + ": " + e, e);
        }
    }

    /** Binds 127.0.0.1 at ServerLink's port and returns once it listens. */
    public void start() throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), ServerLink.PORT));
        listener = server;
        daemon(() -> {
            try {
                while (true) {
                    Conn c = new Conn(server.accept());
                    synchronized (this) {
                        conns.add(c);
                    }
                    daemon(c);
                }
            } catch (IOException e) {
                // closed by stop
            }
        });
        pinger = daemon(() -> {
            try {
                while (true) {
                    Thread.sleep(30000);
                    synchronized (this) {
                        for (Conn c : new ArrayList<>(conns))
                            if (c.account != null)
                                send(c, 4, null);
                    }
                }
            } catch (InterruptedException e) {
                // stopped
            }
        });
    }

    /** Tells every client the link is closing (26), closes everything and frees the port. */
    public synchronized void stop() {
        try {
            if (listener != null)
                listener.close();
        } catch (IOException e) {
            // already closed
        }
        if (pinger != null)
            pinger.interrupt();
        for (Conn c : new ArrayList<>(conns)) {
            send(c, 26, null);
            drop(c);
        }
    }

    /** A test's own call: the nickname's service is paid, so it may register or log in. */
    public synchronized void markPaid(String nickname) {
        paid.add(nickname.toLowerCase());
    }

    /** A test's own call: sets the wallet of the nickname, now or when it registers. */
    public synchronized void setBalance(String nickname, int balance) {
        Account a = world.find(nickname);
        if (a != null)
            a.balance = balance;
        else
            balances.put(nickname.toLowerCase(), Integer.valueOf(balance));
    }

    public static void main(String[] args) throws Exception {
        GameServer server = new GameServer(new File(args.length > 0 ? args[0] : "stubs/data"));
        server.start();
        System.out.println("Stand-in game server listening on 127.0.0.1:" + ServerLink.PORT);
        Thread.currentThread().join();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void send(Conn c, int type, Object value) {
        try {
            synchronized (c.out) {
                Packet.write(new Packet((byte) type, value), c.out);
                c.out.flush();
            }
        } catch (IOException e) {
            close(c);
        }
    }

    private void push(Account a, int type, Object value) {
        if (a != null && a.conn != null)
            send(a.conn, type, value);
    }

    private static void close(Conn c) {
        try {
            c.socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void drop(Conn c) {
        conns.remove(c);
        close(c);
        logout(c);
    }

    private void logout(Conn c) {
        Account a = c.account;
        c.account = null;
        if (a != null && a.conn == c) {
            leaveChat(a);
            a.conn = null;
            for (Conn other : conns)
                if (other.account != null)
                    send(other, 29, Long.valueOf(a.id));
        }
    }

    private void handle(Conn c, int type, Object value) {
        if (type != 87 && type != 4)
            c.giftList = false;
        if (type == 6 || type == 8) {
            login(c, (Vector) value, type == 8);
            return;
        }
        Account a = c.account;
        if (a == null)
            return;
        Vector v = value instanceof Vector ? (Vector) value : null;
        switch (type) {
            case 4: case 47: case 74:
                if (type == 47)
                    a.platform = (String) value;
                return;
            case 9: say(a, intAt(v, 0), (String) v.elementAt(1)); return;
            case 10: enterChat(a, intAt(v, 0)); return;
            case 11: leaveChat(a); return;
            case 12: case 35: rooms(c, intAt(v, 0), intAt(v, 1), type == 35); return;
            case 13: updateProfile(c, v); return;
            case 14: letter(a, longAt(v, 0), (String) v.elementAt(1)); return;
            case 15: case 16:
                for (Letter l : new ArrayList<>(a.mail))
                    if (l.id == ((Integer) value).intValue()) {
                        if (type == 15)
                            l.opened = true;
                        else
                            a.mail.remove(l);
                    }
                return;
            case 17: return;
            case 18: rent(c, ((Integer) value).intValue()); return;
            case 19: roomSettings(c, v); return;
            case 20:
                if (v.size() == 1)
                    page(c, 1, 20, null, intAt(v, 0));
                else
                    page(c, 1, 20, v, intAt(v, 0));
                return;
            case 21: searchRooms(c, (String) v.elementAt(0), ((Boolean) v.elementAt(1)).booleanValue()); return;
            case 27: case 31: case 32: case 36: case 37: relation(a, type, world.find(((Long) value).longValue())); return;
            case 33: send(c, 33, world.place(place(((Integer) value).intValue()))); return;
            case 34:
                Account player = account(((Long) value).longValue());
                send(c, 34, world.profile(player, player == a, player.bids));
                return;
            case 42: upload(c, value); return;
            case 49: case 72: album(c, account(((Long) value).longValue()), type == 49); return;
            case 73: roomAlbum(c, place((int) ((Long) value).longValue())); return;
            case 70: case 71:
                c.albumIndex = Math.max(0, Math.min(c.album.size() - 1, c.albumIndex + (type == 70 ? 1 : -1)));
                sendPhoto(c);
                return;
            case 50: topRooms(c, ((Boolean) value).booleanValue()); return;
            case 51: topPlayers(c, ((Byte) value).byteValue()); return;
            case 52:
                if (!a.favourites.contains(Integer.valueOf((int) ((Long) value).longValue())) && a.favourites.size() < 20)
                    a.favourites.add(Integer.valueOf(place((int) ((Long) value).longValue()).id));
                return;
            case 53: a.favourites.remove(Integer.valueOf((int) ((Long) value).longValue())); return;
            case 60: page(c, 4, 60, Integer.valueOf((int) longAt(v, 0)), (int) longAt(v, 1)); return;
            case 61: page(c, 5, 61, v.elementAt(0), (int) longAt(v, 1)); return;
            case 62: newTopic(c, (int) longAt(v, 0), (String) v.elementAt(1), (String) v.elementAt(2)); return;
            case 63: reply(a, longAt(v, 0), (String) v.elementAt(1)); return;
            case 64: case 65: page(c, 1, type, Integer.valueOf((int) longAt(v, 0)), intAt(v, 1)); return;
            case 66: page(c, 5, 66, v, (int) longAt(v, 1)); return;
            case 67: case 68:
                Object[] l = c.last.get(Integer.valueOf(((Byte) value).byteValue()));
                if (l != null)
                    page(c, ((Byte) value).byteValue(), ((Integer) l[0]).intValue(), l[1],
                            Math.max(0, ((Integer) l[2]).intValue() + (type == 67 ? PAGE : -PAGE)));
                return;
            case 75: visitors(c); return;
            case 78: kick(a, place((int) longAt(v, 0)), world.find(longAt(v, 1))); return;
            case 79: send(c, 79, world.news); return;
            case 82: leaders(c); return;
            case 83: bet(a, account(((Long) value).longValue())); return;
            case 85:
                Vector names = new Vector();
                for (Gift g : world.gifts)
                    names.addElement(g.name);
                c.giftList = true;
                send(c, 86, names);
                return;
            case 87: gift(c, (String) value); return;
            case 90: case 91: leader(c, type == 90); return;
            default:
                System.err.println("standin: packet " + type + " is not answered");
        }
    }

    private static int intAt(Vector v, int i) {
        return ((Integer) v.elementAt(i)).intValue();
    }

    private static long longAt(Vector v, int i) {
        return ((Long) v.elementAt(i)).longValue();
    }

    private Place place(int id) {
        Place p = world.places.get(Integer.valueOf(id));
        if (p == null)
            throw new IllegalArgumentException("no place " + id);
        return p;
    }

    private Account account(long id) {
        Account a = world.find(id);
        if (a == null)
            throw new IllegalArgumentException("no person " + id);
        return a;
    }

    // Login, registration, profile.

    private void login(Conn c, Vector v, boolean register) {
        String nick = ((String) v.elementAt(1)).trim();
        String hash = (String) v.lastElement();
        if (!Integer.valueOf(clientVersion).equals(v.elementAt(v.size() - 2))) {
            send(c, 44, null);
            return;
        }
        if (!paid.contains(nick.toLowerCase())) {
            send(c, register ? 46 : 45, null);
            return;
        }
        Account a = world.find(nick);
        if (register) {
            Integer refusal = a != null ? Integer.valueOf(26)
                    : nick.matches(".*[A-Za-z].*") && nick.matches(".*[\\u0400-\\u04FF].*") ? Integer.valueOf(32)
                    : emailTaken((String) v.elementAt(10), null) ? Integer.valueOf(27)
                    : hash == null || hash.length() == 0 ? Integer.valueOf(0) : null;
            if (refusal != null) {
                send(c, 8, refusal);
                return;
            }
            a = new Account(world.nextAccount, nick);
            readProfile(a, v);
            a.hash = hash;
            Integer balance = balances.remove(nick.toLowerCase());
            if (balance != null)
                a.balance = balance.intValue();
            world.nextAccount++;
            world.accounts.add(a);
        } else if (a == null || a.hash == null || !a.hash.equals(hash)) {
            send(c, 6, null);
            return;
        }
        if (a.conn != null && a.conn != c) {
            send(a.conn, 26, null);
            drop(a.conn);
        }
        if (c.account != a)
            logout(c);
        boolean fresh = a.conn != c;
        c.account = a;
        a.conn = c;
        Vector mailbox = World.vector(Integer.valueOf(Math.min(20, a.mail.size())));
        for (int i = a.mail.size() - 1; i >= 0 && i >= a.mail.size() - 20; i--)
            mailbox.addElement(World.letter(a.mail.get(i)));
        send(c, register ? 8 : 6, World.vector(world.profile(a, true, a.bids), mailbox));
        Vector session = World.vector(Integer.valueOf(++sessions), Integer.valueOf(online().size()),
                a.ownRoom == null ? null : world.place(a.ownRoom), Integer.valueOf(world.cities.size()));
        for (Place city : world.cities)
            World.add(session, world.room(city), Integer.valueOf(world.peopleIn(city)), null);
        World.add(session, "", null, Integer.valueOf(world.betPrice));
        send(c, 38, session);
        for (Account other : online())
            if (other != a && fresh)
                push(other, 28, Long.valueOf(a.id));
    }

    private boolean emailTaken(String email, Account self) {
        if (email == null || email.trim().length() == 0)
            return false;
        for (Account a : world.accounts)
            if (a != self && a.field(4).equalsIgnoreCase(email.trim()))
                return true;
        return false;
    }

    /**
     * Takes a profile as the client packs it: 6 person slots, P0..P20, then P21..P26 (the client's
     * own balance, counts, bid count and token, which are not taken), friends, enemies (persons), own
     * room, location, favourites (rooms).
     */
    private void readProfile(Account a, Vector v) {
        Vector fields = new Vector();
        for (int i = 6; i <= 26; i++) {
            Object o = v.elementAt(i);
            Class<?> type = i == 9 ? Byte.class : i == 23 ? Long.class : i > 23 ? Boolean.class : String.class;
            if (o == null && type == String.class)
                o = "";
            if (!type.isInstance(o))
                throw new IllegalArgumentException("profile slot " + i + " is not a " + type.getSimpleName());
            fields.addElement(o);
        }
        int i = 33;
        List<List<Long>> lists = new ArrayList<>();
        for (int k = 0; k < 2; k++) {
            List<Long> ids = new ArrayList<>();
            for (int n = intAt(v, i++); n > 0; n--) {
                Long id = (Long) ((Vector) v.elementAt(i++)).elementAt(0);
                if (id.longValue() != a.id && world.find(id.longValue()) != null && !ids.contains(id) && ids.size() < 20)
                    ids.add(id);
            }
            lists.add(ids);
        }
        i += 2;
        List<Integer> favourites = new ArrayList<>();
        for (int n = intAt(v, i++); n > 0; n--) {
            Integer id = (Integer) ((Vector) v.elementAt(i++)).elementAt(0);
            if (world.places.containsKey(id) && !favourites.contains(id) && favourites.size() < 20)
                favourites.add(id);
        }
        a.avatar = ((Byte) v.elementAt(3)).byteValue();
        a.fields = fields;
        a.friends = lists.get(0);
        a.enemies = lists.get(1);
        a.favourites = favourites;
    }

    private void updateProfile(Conn c, Vector v) {
        Account a = c.account;
        String nick = ((String) v.elementAt(1)).trim();
        Account other = world.find(nick);
        if (nick.length() == 0 || other != null && other != a || emailTaken((String) v.elementAt(10), a)) {
            send(c, 13, null);
            return;
        }
        readProfile(a, v);
        a.nick = nick;
        String hash = (String) v.lastElement();
        if (hash != null && hash.length() > 0)
            a.hash = hash;
        send(c, 13, World.person(a));
    }

    // Places and chat.

    private void rooms(Conn c, int id, int offset, boolean containing) {
        Place p = id == 0 ? null : place(id);
        if (containing && p != null) {
            List<Place> siblings = p.parent == 0 ? world.cities : place(p.parent).children;
            offset = siblings.indexOf(p) / PAGE * PAGE;
            p = p.parent == 0 ? null : place(p.parent);
        }
        List<Place> list = p == null ? world.cities : p.children;
        byte mode = (byte) (!list.isEmpty() ? list.get(0).level : p.level == 1 ? 2 : p.level == 2 ? 4 : 3);
        Vector rows = new Vector();
        for (int i = Math.max(0, offset); i < list.size() && i < offset + PAGE; i++)
            rows.addElement(world.room(list.get(i)));
        send(c, 12, World.vector(Integer.valueOf(p == null ? 0 : p.id), Byte.valueOf(mode),
                Integer.valueOf(Math.max(0, offset)), Integer.valueOf(list.size()), rows));
    }

    private void enterChat(Account a, int id) {
        Place p = place(id);
        if (a.chat != p) {
            leaveChat(a);
            Vector joined = World.vector(Integer.valueOf(p.id), World.person(a));
            for (Account other : p.people)
                push(other, 10, joined);
            if (p.owner != null && p.owner != a && !p.people.contains(p.owner))
                push(p.owner, 10, joined);
            p.people.add(a);
            a.chat = p;
            p.visits++;
            if (p.owner != null && p.owner.id != World.ADMIN && p.owner != a) {
                p.visitors.remove(a);
                p.visitors.add(0, a);
                if (p.visitors.size() > PAGE)
                    p.visitors.remove(PAGE);
            }
        }
        send(a.conn, 56, world.place(p));
    }

    private void leaveChat(Account a) {
        Place p = a.chat;
        if (p == null)
            return;
        p.people.remove(a);
        a.chat = null;
        Vector left = World.vector(Integer.valueOf(p.id), World.person(a));
        for (Account other : p.people)
            push(other, 11, left);
        if (p.owner != null && p.owner != a && !p.people.contains(p.owner))
            push(p.owner, 11, left);
    }

    private void say(Account a, int id, String text) {
        Place p = place(id);
        if (a.chat != p)
            return;
        p.lines++;
        Vector line = World.vector(Long.valueOf(a.id), Integer.valueOf(a.avatar), Integer.valueOf(p.id), text);
        for (Account other : p.people)
            if (other != a)
                push(other, 9, line);
    }

    private void kick(Account a, Place p, Account victim) {
        if (p.owner != a || victim == null || victim.chat != p || victim == a)
            return;
        leaveChat(victim);
        push(victim, 78, null);
    }

    private void rent(Conn c, int id) {
        Account a = c.account;
        Place p = place(id);
        if (p.level != 3 || p.owner != null) {
            send(c, 79, p.owner == a ? "Это уже Ваша комната." : "Эту комнату снять нельзя: она занята или это не комната.");
            return;
        }
        if (a.ownRoom != null)
            a.ownRoom.owner = null;
        p.owner = a;
        a.ownRoom = p;
        send(c, 18, world.profile(a, true, a.bids));
    }

    /** A room as the client packs it: 10 room slots, I price, S name, S owner, S address, S label, Z hidden, people. */
    private void roomSettings(Conn c, Vector v) {
        Place p = place(intAt(v, 0));
        if (p == c.account.ownRoom) {
            String name = (String) v.elementAt(15);
            if (name == null || name.trim().length() == 0 || name.equals(p.name))
                name = (String) v.elementAt(2);
            if (name != null && name.trim().length() > 0)
                p.name = name.trim();
            if (v.elementAt(18) != null)
                p.about = (String) v.elementAt(18);
            p.hidden = ((Boolean) v.elementAt(20)).booleanValue();
        }
        send(c, 19, world.place(p));
    }

    private void searchRooms(Conn c, String query, boolean everywhere) {
        Place home = null;
        for (Place city : world.cities)
            if (city.name.equalsIgnoreCase(c.account.city()))
                home = city;
        Vector rows = new Vector();
        for (Place p : world.places.values())
            if (p.level == 3 && !p.hidden && p.name.toLowerCase().contains(query.trim().toLowerCase())
                    && (everywhere || home == null || world.within(p, home)) && rows.size() < PAGE)
                rows.addElement(world.room(p));
        send(c, 21, rows);
    }

    private void topRooms(Conn c, boolean chats) {
        List<Place> list = new ArrayList<>();
        for (Place p : world.places.values())
            if (!p.hidden && (chats || p.level == 3))
                list.add(p);
        list.sort((p, q) -> {
            int d = chats ? q.people.size() * 1000 + q.lines - p.people.size() * 1000 - p.lines : q.visits - p.visits;
            return d != 0 ? d : p.id - q.id;
        });
        Vector rows = new Vector();
        for (int i = 0; i < list.size() && i < PAGE; i++)
            rows.addElement(world.room(list.get(i)));
        send(c, 50, rows);
    }

    // People.

    private List<Account> online() {
        List<Account> list = new ArrayList<>();
        for (Account a : world.accounts)
            if (a.conn != null)
                list.add(a);
        return list;
    }

    /** Sends one page of a pageable list and remembers it for 67/68. */
    private void page(Conn c, int kind, int type, Object arg, int offset) {
        c.last.put(Integer.valueOf(kind), new Object[] { Integer.valueOf(type), arg, Integer.valueOf(offset) });
        if (kind == 1) {
            List<Account> people = type == 20 ? (arg == null ? online() : search((Vector) arg))
                    : residents(place(((Integer) arg).intValue()), type == 65);
            people.sort(Comparator.comparing((Account a) -> a.nick.toLowerCase()));
            Vector v = type == 20 ? World.vector(Integer.valueOf(offset), Integer.valueOf(people.size()))
                    : World.vector(Long.valueOf(((Integer) arg).longValue()), Integer.valueOf(offset),
                            Integer.valueOf(people.size()), Integer.valueOf(Math.max(0, Math.min(PAGE, people.size() - offset))));
            for (int i = offset; i < people.size() && i < offset + PAGE; i++)
                v.addElement(World.person(people.get(i)));
            send(c, type, v);
        } else if (type == 60) {
            Place p = place(((Integer) arg).intValue());
            Vector v = World.vector(world.place(p), Long.valueOf(p.topics.size()), Long.valueOf(offset));
            for (int i = offset; i < p.topics.size() && i < offset + PAGE; i++)
                v.addElement(World.topic(p.topics.get(i)));
            send(c, 60, v);
        } else if (type == 61) {
            Topic t = world.topics.get(arg);
            if (t == null)
                throw new IllegalArgumentException("no topic " + arg);
            Vector v = World.vector(world.place(t.place), World.topic(t), Long.valueOf(t.posts.size()), Integer.valueOf(offset));
            for (int i = offset; i < t.posts.size() && i < offset + PAGE; i++) {
                Post post = t.posts.get(i);
                v.addElement(World.post(post.id, post.author, i + 1, post.text, post.date));
            }
            send(c, 61, v);
        } else {
            Place p = place((int) longAt((Vector) arg, 0));
            String query = (String) ((Vector) arg).elementAt(2);
            List<Vector> found = new ArrayList<>();
            for (Topic t : p.topics)
                for (int i = 0; i < t.posts.size(); i++) {
                    Post post = t.posts.get(i);
                    String q = query.trim().toLowerCase();
                    if (post.text.toLowerCase().contains(q) || t.subject.toLowerCase().contains(q))
                        found.add(World.post(post.id, post.author, i + 1, post.text, post.date));
                }
            Vector v = World.vector(world.place(p), Long.valueOf(found.size()), query);
            for (int i = offset; i < found.size() && i < offset + PAGE; i++)
                v.addElement(found.get(i));
            send(c, 66, v);
        }
    }

    /** People who own a room in the place, and for a city also those registered in it. */
    private List<Account> residents(Place p, boolean onlineOnly) {
        List<Account> list = new ArrayList<>();
        for (Account a : world.accounts)
            if (a.id != World.ADMIN && (!onlineOnly || a.conn != null)
                    && (a.ownRoom != null && world.within(a.ownRoom, p) || p.level == 1 && p.name.equalsIgnoreCase(a.city())))
                list.add(a);
        return list;
    }

    /**
     * The search form: I 0, S nick, S city, S full name, B sex (2 any), Z online, Z in a room chat,
     * Z in any chat, Z photo, Z album, I age from, I age to (-1 none), S occupation, S interests,
     * S wants, S seeking; texts match as parts, choice texts "A, B." by any chosen label.
     */
    private List<Account> search(Vector q) {
        List<Account> list = new ArrayList<>();
        for (Account a : world.accounts) {
            long birth = ((Long) a.fields.elementAt(17)).longValue();
            int age = birth == 0 ? -1 : (int) ((System.currentTimeMillis() - birth) / (365.25 * 24 * 3600 * 1000));
            byte sex = ((Byte) q.elementAt(4)).byteValue();
            int from = intAt(q, 10), to = intAt(q, 11);
            if (a.id == World.ADMIN || !part(a.nick, q, 1) || !part(a.city(), q, 2) || !part(a.field(0), q, 3)
                    || sex != 2 && sex != a.gender() || flag(q, 5) && a.conn == null
                    || flag(q, 6) && (a.chat == null || a.chat.level != 3) || flag(q, 7) && a.chat == null
                    || (flag(q, 8) || flag(q, 9)) && a.photos.isEmpty()
                    || from >= 0 && (age < 0 || age < from) || to >= 0 && (age < 0 || age > to)
                    || !part(a.field(1), q, 12) || !choice(a.field(13), q, 13) || !choice(a.field(14), q, 14)
                    || !choice(a.field(15), q, 15))
                continue;
            list.add(a);
        }
        return list;
    }

    private static boolean flag(Vector q, int i) {
        return ((Boolean) q.elementAt(i)).booleanValue();
    }

    private static boolean part(String value, Vector q, int i) {
        String wanted = q.elementAt(i) == null ? "" : ((String) q.elementAt(i)).trim().toLowerCase();
        return wanted.length() == 0 || value.toLowerCase().contains(wanted);
    }

    private static boolean choice(String value, Vector q, int i) {
        String wanted = q.elementAt(i) == null ? "" : ((String) q.elementAt(i)).trim();
        if (wanted.endsWith("."))
            wanted = wanted.substring(0, wanted.length() - 1);
        if (wanted.length() == 0)
            return true;
        for (String label : wanted.split(", "))
            if (value.contains(label.trim()))
                return true;
        return false;
    }

    private void visitors(Conn c) {
        Place own = c.account.ownRoom;
        List<Account> list = own == null ? new ArrayList<Account>() : own.visitors;
        Vector v = World.vector(Long.valueOf(own == null ? 0 : own.id), Integer.valueOf(list.size()));
        for (Account a : list)
            v.addElement(World.person(a));
        send(c, 75, v);
    }

    /** 27 invite, 31 friend, 32 enemy (each pushed to the target), 36 unfriend, 37 unenemy. */
    private void relation(Account a, int type, Account target) {
        if (target == null || target == a)
            return;
        Long id = Long.valueOf(target.id);
        boolean blocked = target.enemies.contains(Long.valueOf(a.id));
        switch (type) {
            case 27:
                if (a.ownRoom != null && !blocked)
                    push(target, 27, World.vector(World.person(a), world.place(a.ownRoom)));
                return;
            case 31: case 32:
                List<Long> to = type == 31 ? a.friends : a.enemies;
                (type == 31 ? a.enemies : a.friends).remove(id);
                if (!to.contains(id) && to.size() < 20)
                    to.add(id);
                if (type == 32 || !blocked)
                    push(target, type, World.person(a));
                return;
            default:
                (type == 36 ? a.friends : a.enemies).remove(id);
        }
    }

    /** How many accounts keep the person as a friend: the score of the top players. */
    private int popularity(Account a) {
        int n = 0;
        for (Account other : world.accounts)
            if (other.friends.contains(Long.valueOf(a.id)))
                n++;
        return n;
    }

    private void topPlayers(Conn c, byte kind) {
        Map<Account, Integer> score = new HashMap<>();
        for (Account a : world.accounts)
            if (a.id != World.ADMIN && (kind == 2 || a.gender() == kind))
                score.put(a, Integer.valueOf(popularity(a)));
        List<Account> list = new ArrayList<>(score.keySet());
        list.sort((x, y) -> {
            int d = score.get(y).intValue() - score.get(x).intValue();
            return d != 0 ? d : y.bids != x.bids ? y.bids - x.bids : x.nick.compareToIgnoreCase(y.nick);
        });
        Vector v = new Vector();
        for (int i = 0; i < list.size() && i < TOP; i++)
            v.addElement(world.profile(list.get(i), false, score.get(list.get(i)).intValue()));
        send(c, 51, v);
    }

    // Letters, photos, forums.

    private void letter(Account a, long to, String text) {
        Account target = world.find(to);
        if (target == null || target.enemies.contains(Long.valueOf(a.id)))
            return;
        if (text.startsWith("Present: ")) {
            Gift g = gift(text.substring(9, Math.max(9, text.indexOf('#'))));
            if (g == null || a.balance < g.price)
                return;
            a.balance -= g.price;
        }
        Letter l = new Letter();
        l.id = world.nextLetter++;
        l.from = a;
        l.text = text;
        l.count = target.mail.size() + 1;
        target.mail.add(l);
        if (target.mail.size() > 50)
            target.mail.remove(0);
        push(target, 14, World.vector(World.person(a), World.letter(l)));
    }

    private void upload(Conn c, Object value) {
        byte[] b = value instanceof byte[] ? (byte[]) value : new byte[0];
        boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        boolean jpeg = b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff;
        if (!png && !jpeg) {
            send(c, 40, null);
            return;
        }
        c.account.photos.add(b);
        if (c.account.photos.size() > 10)
            c.account.photos.remove(0);
        send(c, 43, null);
    }

    /** 49 opens the person's album at the newest photo, 72 at the first. */
    private void album(Conn c, Account a, boolean newest) {
        c.album = new ArrayList<>(a.photos);
        c.albumTitle = a.nick;
        c.albumIndex = newest ? c.album.size() - 1 : 0;
        sendPhoto(c);
    }

    /** A room's album: the newest photo of its owner and of each person in it now. */
    private void roomAlbum(Conn c, Place p) {
        c.album = new ArrayList<>();
        List<Account> people = new ArrayList<>(p.people);
        if (p.owner != null && !people.contains(p.owner))
            people.add(0, p.owner);
        for (Account a : people)
            if (!a.photos.isEmpty())
                c.album.add(a.photos.get(a.photos.size() - 1));
        c.albumTitle = p.name;
        c.albumIndex = 0;
        sendPhoto(c);
    }

    /** 41: byte[] picture, S title, I index, I count; an empty album sends no bytes. */
    private void sendPhoto(Conn c) {
        boolean empty = c.album.isEmpty();
        send(c, 41, World.vector(empty ? new byte[0] : c.album.get(Math.max(0, c.albumIndex)), c.albumTitle,
                Integer.valueOf(empty ? 0 : c.albumIndex), Integer.valueOf(c.album.size())));
    }

    private boolean mayWrite(Account a, Place p, boolean topic) {
        boolean open = p.owner == null || p.owner.id == World.ADMIN;
        return p.owner == a || p.forum && (open || !topic);
    }

    private void newTopic(Conn c, int placeId, String subject, String text) {
        Place p = place(placeId);
        if (!mayWrite(c.account, p, true)) {
            send(c, 79, "В этом форуме нельзя создавать темы.");
            return;
        }
        Topic t = new Topic();
        t.id = world.nextPost++;
        t.place = p;
        t.author = c.account;
        t.subject = subject;
        t.date = World.now();
        p.topics.add(0, t);
        world.topics.put(Long.valueOf(t.id), t);
        reply(c.account, t.id, text);
        send(c, 62, World.topic(t));
    }

    private void reply(Account a, long topicId, String text) {
        Topic t = world.topics.get(Long.valueOf(topicId));
        if (t == null || !mayWrite(a, t.place, false) && t.author != a)
            return;
        Post post = new Post();
        post.id = world.nextPost++;
        post.author = a;
        post.text = text;
        post.date = World.now();
        t.posts.add(post);
    }

    // Leaders, bets, gifts: paid from the wallet, which only setBalance fills.

    private void leaders(Conn c) {
        List<Account> list = new ArrayList<>();
        for (Account a : world.accounts)
            if (a.bids > 0)
                list.add(a);
        list.sort((x, y) -> y.bids != x.bids ? y.bids - x.bids : x.nick.compareToIgnoreCase(y.nick));
        Vector v = new Vector();
        for (int i = 0; i < list.size() && i < TOP; i++)
            v.addElement(world.profile(list.get(i), false, list.get(i).bids));
        send(c, 82, v);
    }

    private void bet(Account a, Account target) {
        if (a.balance < world.betPrice)
            return;
        a.balance -= world.betPrice;
        target.bids++;
    }

    /** 91 asks how many bids put the user at the top (90:I, the client shows it times the bet price); 90 buys them. */
    private void leader(Conn c, boolean buy) {
        Account a = c.account;
        int top = 0;
        for (Account other : world.accounts)
            if (other != a)
                top = Math.max(top, other.bids);
        int bids = Math.max(1, top + 1 - a.bids);
        if (!buy)
            send(c, 90, Integer.valueOf(bids));
        else if (a.balance >= bids * world.betPrice) {
            a.balance -= bids * world.betPrice;
            a.bids += bids;
        }
    }

    private Gift gift(String name) {
        for (Gift g : world.gifts)
            if (g.name.equals(name))
                return g;
        return null;
    }

    /** Right after the gift list (85) a gift comes with its price for GiftForm, otherwise as a picture to view. */
    private void gift(Conn c, String name) {
        Gift g = gift(name);
        if (g == null)
            send(c, 79, "Такого подарка нет.");
        else if (c.giftList)
            send(c, 84, World.vector(g.name, String.valueOf(g.price), g.picture));
        else
            send(c, 84, World.vector("Подарок: " + g.name, g.picture));
    }
}
