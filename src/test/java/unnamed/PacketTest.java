/*
 * Checks that Packet.write and Packet.read undo each other for the value kinds listed here: null,
 * Boolean, Byte, Short, Integer, Long, String, byte[] and nested Vectors, inside a Vector, bare,
 * or absent. It also checks that both methods throw IOException on something they do not know.
 * Every round trip goes through memory with roundTrip, so no socket is involved.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

public class PacketTest {
    /**
     * Writes the packet into a byte array and reads a new Packet back from those same bytes, so
     * the test compares fields of a separately decoded object.
     */
    private static Packet roundTrip(Packet p) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Packet.write(p, new DataOutputStream(bytes));
        return Packet.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    @Test
    public void wireEveryValueKindRoundTrips() throws IOException {
        // The nested Vector holds a negative Long and a null, so sign and null must both survive
        // one level down.
        Vector inner = new Vector();
        inner.addElement(new Long(-5L));
        inner.addElement(null);
        Vector v = new Vector();
        v.addElement(null);
        v.addElement(Boolean.TRUE);
        v.addElement(new Byte((byte) -3));
        v.addElement(new Short((short) 300));
        v.addElement(new Integer(70000));
        v.addElement(new Long(1L << 40));
        // Cyrillic text checks that characters outside ASCII come back unchanged.
        v.addElement("Привет, мир");
        // (byte) 255 is -1 as a Java byte; assertArrayEquals checks that it returns as the same
        // signed value.
        v.addElement(new byte[] { 1, 2, (byte) 255 });
        v.addElement(inner);
        Packet back = roundTrip(new Packet((byte) 38, v));
        assertEquals(38, back.type);
        Vector r = (Vector) back.value;
        assertEquals(9, r.size());
        assertNull(r.elementAt(0));
        assertEquals(Boolean.TRUE, r.elementAt(1));
        assertEquals(new Byte((byte) -3), r.elementAt(2));
        assertEquals(new Short((short) 300), r.elementAt(3));
        assertEquals(new Integer(70000), r.elementAt(4));
        assertEquals(new Long(1L << 40), r.elementAt(5));
        assertEquals("Привет, мир", r.elementAt(6));
        assertArrayEquals(new byte[] { 1, 2, (byte) 255 }, (byte[]) r.elementAt(7));
        // Vector.equals compares elements in order, so the inner Vector must return with both
        // elements, the null included, in place.
        assertEquals(inner, r.elementAt(8));
        // a bare scalar and an empty packet travel too
        assertEquals(new Integer(7), roundTrip(new Packet((byte) 83, new Integer(7))).value);
        Packet empty = roundTrip(new Packet((byte) 74));
        assertEquals(74, empty.type);
        assertNull(empty.value);
    }

    @Test
    public void wireRefusesUnknownClassAndBadTag() {
        Vector v = new Vector();
        // Character is not among the kinds written above, so write must fail with IOException
        // instead of sending something.
        v.addElement(new Character('x'));
        try {
            Packet.write(new Packet((byte) 9, v), new DataOutputStream(new ByteArrayOutputStream()));
            fail("a Character was written");
        } catch (IOException expected) {
        }
        try {
            // Byte 42 sits where the value's tag is expected, and read must throw rather than
            // return a packet.
            Packet.read(new DataInputStream(new ByteArrayInputStream(new byte[] { 9, 42 })));
            fail("tag 42 was read");
        } catch (IOException expected) {
        }
    }
}
