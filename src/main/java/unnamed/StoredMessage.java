package unnamed;

import java.util.Vector;

/**
 * Message record that is read from and packed into a Vector of field values.
 */
public class StoredMessage {
    public String title;
    public int count;
    public boolean unread;
    public String body;
    public byte flags;
    public long id;
    public boolean starred;
    /**
     * Reads fields in the order id, title, unread, flags, starred, count, and returns how
     * many it consumed (6). A null vector gives 0. A wrong element type throws ClassCastException.
     */
    public int readFields(Vector v) {
        if (v==null) return 0;
        int i=0;
        id        = ((Long)v.elementAt(i++)).longValue();
        title     = (String)v.elementAt(i++);
        unread    = ((Boolean)v.elementAt(i++)).booleanValue();
        flags     = ((Byte)v.elementAt(i++)).byteValue();
        starred   = ((Boolean)v.elementAt(i++)).booleanValue();
        count     = ((Integer)v.elementAt(i++)).intValue();
        return i;
    }
    /**
     * Fields are written in the order and number that readFields expects.
     */
    public Vector packFields(boolean withProfile) {
        Vector v = new Vector();
        v.addElement(new Long(id));
        v.addElement(title);
        v.addElement(new Boolean(unread));
        v.addElement(new Byte(flags));
        v.addElement(new Boolean(starred));
        v.addElement(new Integer(count));
        return v;
    }
}
