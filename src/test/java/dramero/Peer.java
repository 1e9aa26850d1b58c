package dramero;

import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import unnamed.Packet;
import unnamed.ProfileRecord;
import unnamed.ServerLink;

/**
 * A second user for the tests: a bare connection to the stand-in server that sends the client's
 * own login and registration packets (built by ProfileRecord and Packet) and keeps what arrives.
 */
class Peer {
    final Socket socket;
    final DataOutputStream out;
    final LinkedBlockingQueue<Packet> received = new LinkedBlockingQueue<>();
    /** The user's own profile, from the login or registration reply. */
    ProfileRecord profile;

    Peer() throws IOException {
        socket = new Socket("127.0.0.1", ServerLink.PORT);
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        // Fills the queue until the socket closes; as a daemon it never keeps the JVM alive.
        Thread reader = new Thread(() -> {
            try {
                while (true)
                    received.add(Packet.read(in));
            } catch (IOException e) {
                // the link closed
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Registers (type 8) or logs in (type 6) and waits for the own profile. */
    static Peer enter(int type, String nickname, String password) throws Exception {
        Peer p = new Peer();
        ProfileRecord r = new ProfileRecord();
        r.nickname = nickname;
        r.setPassword(password);
        Vector payload = r.packFields(true);
        // 13 must equal server.clientVersion, or the server refuses the login, as LoginTest shows.
        payload.addElement(new Integer(13));
        payload.addElement(r.getHash());
        p.send(type, payload);
        // Element 0 of the reply holds the profile fields.
        Vector reply = (Vector) p.await(type).value;
        p.profile = new ProfileRecord();
        p.profile.readFields((Vector) reply.elementAt(0));
        return p;
    }

    /**
     * Synchronized so two packets never interleave on out.
     */
    synchronized void send(int type, Object value) throws IOException {
        Packet.write(new Packet((byte) type, value), out);
        out.flush();
    }

    /** Waits for the next packet of that type, dropping others. */
    Packet await(int type) throws InterruptedException {
        long end = System.currentTimeMillis() + MidletTestBase.TIMEOUT_MS;
        // Packets of other types taken here are gone, and a later await cannot see them.
        while (System.currentTimeMillis() < end) {
            Packet p = received.poll(100, TimeUnit.MILLISECONDS);
            if (p != null && p.type == type)
                return p;
        }
        // fail throws, so the return is never reached.
        fail("peer got no packet " + type);
        return null;
    }

    void close() throws IOException {
        socket.close();
    }
}
