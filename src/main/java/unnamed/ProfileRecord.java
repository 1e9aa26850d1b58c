package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A profile layered on StoredMessage. Its extra fields travel as one positional Vector section
 * appended after the base fields.
 */
public class ProfileRecord extends StoredMessage {
    public String title2;
    private String hash;
    public String ownerId;
    public String avatarUrl;
    public long createdAt;
    public String email;
    public String phone;
    public String address;
    public String city;
    public String country;
    public String zipCode;
    public String website;
    public String description;
    public String language;
    public String note;
    public String status;
    public int balance;
    public int linkCount;
    public int unreadCount;
    public long updatedAt;
    public int version;
    public String token;
    public boolean blocked;
    public boolean muted;
    public Vector extras;
    public byte colorIndex;
    public boolean visible;
    public String lastLogin;
    public String timezone;
    public Hashtable friends;
    public Hashtable enemies;
    public Hashtable favorites;
    public Vector items;
    public Place owner;
    public MessageRecord profile;
    
    /**
     * favorites and extras stay null until a profile section is loaded, and a record built here
     * starts with an empty title and hash.
     */
    public ProfileRecord() {
        this.friends = new Hashtable<>();
        this.enemies = new Hashtable<>();
        this.items = new Vector<>();
        this.title = "";
        this.hash = "";
    }
    
    public String getHash() {
        return this.hash;
    }
    
    public String getLogin() {
        return this.title;
    }
    
    /**
     * Stores an already derived hash as is. body is not touched and nothing is recomputed.
     */
    public void setStoredHash(final String hash) {
        this.hash = hash;
    }
    
    /**
     * Keeps the raw source in body and only the derived hex string in hash.
     */
    public void setPassword(final String source) {
        this.body = source;
        this.hash = this.encodeHex(source);
    }
    
    // Derives a hex string from the source bytes, taken in pairs.
    public String encodeHex(final String source) {
        try {
            final byte[] bytes = source.getBytes();
            String str = "";
            // Bytes are consumed two at a time from the platform-default encoding. An empty source
            // yields "" and a null source yields null via the catch.
            for (int i = 0; i < bytes.length; i += 2) {
                byte b2;
                if (i + 1 < bytes.length) {
                    b2 = bytes[i + 1];
                } else {
                    // An odd trailing byte is paired with 123, so the last pair is always
                    // complete.
                    b2 = 123;
                }
                int result = (bytes[i] + 7) * (b2 + 2);
                int result2 = result * 12 / 3 + 5;
                int result3 = result2 / 3 + 3;
                int result4 = result3 * 65 + 2;
                int j = result4 / 31;
                // Emits one two-digit hex group per division by 3 while j exceeds 125, and nothing
                // if j starts at 125 or below. For bytes 65 and 66, j is 13696 and the groups are
                // 55, 71, 7B, 29, 38, stopping at 56.
                while (j > 125) {
                    j /= 3;
                    byte x = (byte) j;
                    // After this, x is in 0..127, so every group is exactly two hex digits.
                    if (x < 0) {
                        x += 128;
                    }
                    if (x < 16) {
                        str = new StringBuffer().append(str).append("0").toString();
                    }
                    str = new StringBuffer().append(str).append(Integer.toHexString((int) x)).toString();
                }
            }
            return str.toUpperCase();
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * The base class consumes the leading slots and returns the next index. The profile section is
     * read only when slots remain, so shorter records keep the constructor defaults.
     */
    public int readFields(final Vector vector) {
        int intValue = super.readFields(vector);
        vector.size();
        if (vector.size() > intValue) {
            intValue = loadProfile(vector, intValue);
        }
        return intValue;
    }
    /**
     * Slots are positional: each read takes the next element, so order and types must agree with
     * whatever wrote the vector. A wrong type throws ClassCastException. Returns the index after
     * the last slot consumed.
     */
    private int loadProfile(Vector record, int index) {
        this.title2 = (String) record.elementAt(index++);
        this.ownerId = (String) record.elementAt(index++);
        this.avatarUrl = (String) record.elementAt(index++);
        this.colorIndex = ((Byte) record.elementAt(index++)).byteValue();
        this.email = (String) record.elementAt(index++);
        this.phone = (String) record.elementAt(index++);
        this.address = (String) record.elementAt(index++);
        this.city = (String) record.elementAt(index++);
        this.country = (String) record.elementAt(index++);
        this.zipCode = (String) record.elementAt(index++);
        this.website = (String) record.elementAt(index++);
        this.status = (String) record.elementAt(index++);
        this.description = (String) record.elementAt(index++);
        this.language = (String) record.elementAt(index++);
        this.note = (String) record.elementAt(index++);
        this.lastLogin = (String) record.elementAt(index++);
        this.timezone = (String) record.elementAt(index++);
        this.createdAt = ((Long) record.elementAt(index++)).longValue();
        this.visible = ((Boolean) record.elementAt(index++)).booleanValue();
        this.muted = ((Boolean) record.elementAt(index++)).booleanValue();
        this.blocked = ((Boolean) record.elementAt(index++)).booleanValue();
        this.balance = ((Integer) record.elementAt(index++)).intValue();
        this.linkCount = ((Integer) record.elementAt(index++)).intValue();
        this.unreadCount = ((Integer) record.elementAt(index++)).intValue();
        this.updatedAt = ((Long) record.elementAt(index++)).longValue();
        this.version = ((Integer) record.elementAt(index++)).intValue();
        this.token = (String) record.elementAt(index++);
        // A count slot is followed by that many nested vectors. Entries are keyed by id, so
        // a later entry with the same id replaces an earlier one.
        final int intValue = ((Integer) record.elementAt(index++)).intValue();
        final Hashtable peersById = new Hashtable<>();
        for (int j = 0; j < intValue; ++j) {
            final StoredMessage profile = new StoredMessage();
            profile.readFields((Vector) record.elementAt(index++));
            peersById.put(new Long(profile.id), profile);
        }
        this.friends = peersById;
        final int intValue2 = ((Integer) record.elementAt(index++)).intValue();
        final Hashtable membersById = new Hashtable<>();
        for (int k = 0; k < intValue2; ++k) {
            final StoredMessage profile2 = new StoredMessage();
            profile2.readFields((Vector) record.elementAt(index++));
            membersById.put(new Long(profile2.id), profile2);
        }
        this.enemies = membersById;
        this.items = new Vector<>();
        // A null slot means no owner, and the field is cleared rather than kept.
        Vector record2 = (Vector) record.elementAt(index++);
        if (record2 != null) {
            (this.owner = new Place()).readFrom(record2);
        } else {
            this.owner = null;
        }
        record2 = (Vector) record.elementAt(index++);
        if (record2 != null) {
            (this.profile = new MessageRecord()).readFrom(record2);
        } else {
            this.profile = null;
        }
        // Favorites are keyed by id, and duplicates keep the last one read.
        this.favorites = new Hashtable<>();
        int intValue3 = ((Integer) record.elementAt(index++)).intValue();
        int l = 0;
        while (l < intValue3) {
            final MessageRecord value = new MessageRecord();
            value.readFrom((Vector) record.elementAt(index++));
            this.favorites.put(new Long(value.id), value);
            ++l;
        }
        // The extras slot is optional and trailing. When absent, extras keeps its previous value.
        if (index < record.size()) {
            this.extras = (Vector) record.elementAt(index++);
        }
        return index;
    }
    
    /**
     * Layout is a count followed by that many MailEntry vectors. The list is always replaced,
     * never appended to.
     */
    public void readItems(final Vector vector) {
        int i = 0;
        final int intValue = ((Integer)vector.elementAt(i++)).intValue();
        this.items = new Vector();
        for (int j = 0; j < intValue; ++j) {
            final MailEntry value = MailEntry.readFrom((Vector)vector.elementAt(i++));
            this.items.addElement(value);
        }
    }
    
    /**
     * With b false only the base fields are written. Nested records are always packed with false,
     * so they carry no profile section.
     */
    public Vector packFields(final boolean b) {
        final Vector packFields = super.packFields(b);
        if (b) {
            packFields.addElement(this.title2);
            packFields.addElement(this.ownerId);
            packFields.addElement(this.avatarUrl);
            packFields.addElement(new Byte(this.colorIndex));
            packFields.addElement(this.email);
            packFields.addElement(this.phone);
            packFields.addElement(this.address);
            packFields.addElement(this.city);
            packFields.addElement(this.country);
            packFields.addElement(this.zipCode);
            packFields.addElement(this.website);
            packFields.addElement(this.status);
            packFields.addElement(this.description);
            packFields.addElement(this.language);
            packFields.addElement(this.note);
            packFields.addElement(this.lastLogin);
            packFields.addElement(this.timezone);
            packFields.addElement(new Long(this.createdAt));
            packFields.addElement(new Boolean(this.visible));
            packFields.addElement(new Boolean(this.muted));
            packFields.addElement(new Boolean(this.blocked));
            packFields.addElement(new Integer(this.balance));
            packFields.addElement(new Integer(this.linkCount));
            packFields.addElement(new Integer(this.unreadCount));
            packFields.addElement(new Long(this.updatedAt));
            packFields.addElement(new Integer(this.version));
            packFields.addElement(this.token);
            // Hashtable enumeration order is unspecified, but the reader re-keys entries, so their
            // order within a block does not matter.
            packFields.addElement(new Integer(this.friends.size()));
            final Enumeration<StoredMessage> elements = this.friends.elements();
            while (elements.hasMoreElements()) {
                packFields.addElement(elements.nextElement().packFields(false));
            }
            packFields.addElement(new Integer(this.enemies.size()));
            final Enumeration<StoredMessage> elements2 = this.enemies.elements();
            while (elements2.hasMoreElements()) {
                packFields.addElement(elements2.nextElement().packFields(false));
            }
            if (this.owner == null) {
                packFields.addElement(null);
            }
            else {
                packFields.addElement(this.owner.toVector(false));
            }
            if (this.profile == null) {
                packFields.addElement(null);
            }
            else {
                packFields.addElement(this.profile.toVector(false));
            }
            // A null table is written as count 0, so the reader builds an empty table.
            if (this.favorites == null) {
                packFields.addElement(new Integer(0));
            }
            else {
                packFields.addElement(new Integer(this.favorites.size()));
                final Enumeration<MessageRecord> elements3 = this.favorites.elements();
                while (elements3.hasMoreElements()) {
                    packFields.addElement(elements3.nextElement().toVector(false));
                }
            }
        }
        return packFields;
    }
}
