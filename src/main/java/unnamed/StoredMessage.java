package unnamed;

import java.util.Vector;

/**
 * A person record that is read from and packed into a Vector of field values.
 */
public class StoredMessage {
    public String nickname;
    public int photoCount;
    public boolean online;
    public String password;
    public byte avatar;
    public long id;
    public boolean hasPhoto;
    /**
     * Reads fields in the order id, nickname, online, avatar, hasPhoto, photoCount, and returns how
     * many it consumed (6). A null vector gives 0. A wrong element type throws ClassCastException.
     */
    public int readFields(Vector v) {
        if (v==null) return 0;
        int i=0;
        id         = ((Long)v.elementAt(i++)).longValue();
        nickname   = (String)v.elementAt(i++);
        online     = ((Boolean)v.elementAt(i++)).booleanValue();
        avatar     = ((Byte)v.elementAt(i++)).byteValue();
        hasPhoto   = ((Boolean)v.elementAt(i++)).booleanValue();
        photoCount = ((Integer)v.elementAt(i++)).intValue();
        return i;
    }
    /**
     * Fields are written in the order and number that readFields expects.
     */
    public Vector packFields(boolean withProfile) {
        Vector v = new Vector();
        v.addElement(new Long(id));
        v.addElement(nickname);
        v.addElement(new Boolean(online));
        v.addElement(new Byte(avatar));
        v.addElement(new Boolean(hasPhoto));
        v.addElement(new Integer(photoCount));
        return v;
    }
}
