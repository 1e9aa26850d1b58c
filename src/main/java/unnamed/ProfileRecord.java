/*
 * Holds a user's profile on top of StoredMessage's base fields and converts it to and from a flat
 * Vector of boxed values. readFields lets the superclass consume its slots, then loadProfile reads
 * the profile section when slots remain. packFields(true) writes that same section in the same
 * order, so the two must change together. Friends, enemies and favorites are id-keyed Hashtables
 * of nested records, each stored as a count slot followed by that many nested vectors. setPassword
 * keeps the raw password and puts the hex string from encodeHex in hash.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ProfileRecord extends StoredMessage {
    public String fullName;
    /**
     * Either derived by encodeHex in setPassword or set unchanged by setStoredHash.
     */
    private String hash;
    public String occupation;
    public String selfPortrait;
    public long birthDate;
    public String email;
    public String phone;
    public String financialStatus;
    public String city;
    public String height;
    public String weight;
    public String badHabits;
    public String hairColor;
    public String interests;
    public String wants;
    public String status;
    public int balance;
    public int linkCount;
    public int unreadCount;
    public long updatedAt;
    public int bidCount;
    public String token;
    public boolean showNews;
    public boolean showAdvice;
    /**
     * Read only from an optional trailing slot, and packFields does not write it.
     */
    public Vector extras;
    public byte gender;
    public boolean hideInfo;
    public String seeking;
    public String timezone;
    public Hashtable friends;
    public Hashtable enemies;
    public Hashtable favorites;
    /**
     * Emptied by each profile load and filled by readLetters.
     */
    public Vector letters;
    public Place ownRoom;
    public MessageRecord location;
    
    /**
     * favorites and extras stay null until a profile section is loaded, and a record built here
     * starts with an empty nickname and hash.
     */
    public ProfileRecord() {
        // Starting friends and enemies empty lets packFields(true) size and enumerate them before
        // any load.
        this.friends = new Hashtable();
        this.enemies = new Hashtable();
        this.letters = new Vector();
        this.nickname = "";
        this.hash = "";
    }
    
    public String getHash() {
        return this.hash;
    }
    
    public String getLogin() {
        return this.nickname;
    }
    
    /**
     * Stores an already derived hash as is. password is not touched and nothing is recomputed.
     */
    public void setStoredHash(String hash) {
        this.hash = hash;
    }
    
    /**
     * Keeps the raw source in password and only the derived hex string in hash.
     */
    public void setPassword(String source) {
        this.password = source;
        this.hash = this.encodeHex(source);
    }
    
    // Derives a hex string from the source bytes, taken in pairs.
    public String encodeHex(final String source) {
        try {
            // getBytes uses the platform default charset, so non-ASCII input may give different
            // bytes on different devices. A null source throws inside the try and returns null,
            // and an empty one returns an empty string.
            final byte[] bytes = source.getBytes();
            String hex = "";
            for (int i = 0; i < bytes.length; i += 2) {
                byte secondByte;
                if (i + 1 < bytes.length) {
                    secondByte = bytes[i + 1];
                } else {
                    // An odd last byte is paired with the fixed value 123.
                    secondByte = 123;
                }
                // Example for "ab" (97, 98): 104 * 100 = 10400, then 41605, 13871 and 901617, and
                // j = 901617 / 31 = 29084. The loop below then appends 5E, 1F, 35, 67 and 77 as j
                // falls through 9694, 3231, 1077, 359 and 119, giving "5E1F356777".
                int result = (bytes[i] + 7) * (secondByte + 2);
                int result2 = result * 12 / 3 + 5;
                int result3 = result2 / 3 + 3;
                int result4 = result3 * 65 + 2;
                int j = result4 / 31;
                // Each pass divides j by 3 before appending. A pair therefore adds as many
                // two-digit chunks as the divisions it takes to reach 125 or less, and none if j
                // starts there.
                while (j > 125) {
                    j /= 3;
                    byte x = (byte) j;
                    // The cast keeps the low 8 bits, and adding 128 to a negative value moves it
                    // into 0..127, e.g. 9694 has low byte 222, which casts to -34 and becomes 94.
                    if (x < 0) {
                        x += 128;
                    }
                    // Padding keeps every chunk at two hex digits.
                    if (x < 16) {
                        hex = new StringBuffer().append(hex).append("0").toString();
                    }
                    hex = new StringBuffer().append(hex).append(Integer.toHexString((int) x)).toString();
                }
            }
            return hex.toUpperCase();
        } catch (Exception e) {
            return null;
        }
    }
    
    public int readFields(Vector vector) {
        // super.readFields returns the index past the base slots. A vector that ends there, as
        // packFields(false) writes it, leaves the profile fields as they were.
        int index = super.readFields(vector);
        if (vector.size() > index) {
            index = loadProfile(vector, index);
        }
        return index;
    }
    /**
     * Slots are read in the exact order packFields writes them, and the index past the last
     * consumed slot is returned. A missing slot, or one of the wrong boxed type, throws to the
     * caller after the fields before it have already been overwritten.
     */
    private int loadProfile(Vector record, int index) {
        this.fullName = (String) record.elementAt(index++);
        this.occupation = (String) record.elementAt(index++);
        this.selfPortrait = (String) record.elementAt(index++);
        this.gender = ((Byte) record.elementAt(index++)).byteValue();
        this.email = (String) record.elementAt(index++);
        this.phone = (String) record.elementAt(index++);
        this.financialStatus = (String) record.elementAt(index++);
        this.city = (String) record.elementAt(index++);
        this.height = (String) record.elementAt(index++);
        this.weight = (String) record.elementAt(index++);
        this.badHabits = (String) record.elementAt(index++);
        this.status = (String) record.elementAt(index++);
        this.hairColor = (String) record.elementAt(index++);
        this.interests = (String) record.elementAt(index++);
        this.wants = (String) record.elementAt(index++);
        this.seeking = (String) record.elementAt(index++);
        this.timezone = (String) record.elementAt(index++);
        this.birthDate = ((Long) record.elementAt(index++)).longValue();
        this.hideInfo = ((Boolean) record.elementAt(index++)).booleanValue();
        this.showAdvice = ((Boolean) record.elementAt(index++)).booleanValue();
        this.showNews = ((Boolean) record.elementAt(index++)).booleanValue();
        this.balance = ((Integer) record.elementAt(index++)).intValue();
        this.linkCount = ((Integer) record.elementAt(index++)).intValue();
        this.unreadCount = ((Integer) record.elementAt(index++)).intValue();
        this.updatedAt = ((Long) record.elementAt(index++)).longValue();
        this.bidCount = ((Integer) record.elementAt(index++)).intValue();
        this.token = (String) record.elementAt(index++);
        // A count slot is followed by that many nested vectors. Entries are keyed by id, so
        // a later entry with the same id replaces an earlier one.
        int friendCount = ((Integer) record.elementAt(index++)).intValue();
        Hashtable friendsById = new Hashtable();
        for (int j = 0; j < friendCount; ++j) {
            StoredMessage friend = new StoredMessage();
            friend.readFields((Vector) record.elementAt(index++));
            friendsById.put(new Long(friend.id), friend);
        }
        // The new table replaces the old one, so friends from an earlier load do not remain.
        this.friends = friendsById;
        int enemyCount = ((Integer) record.elementAt(index++)).intValue();
        Hashtable enemiesById = new Hashtable();
        for (int k = 0; k < enemyCount; ++k) {
            StoredMessage enemy = new StoredMessage();
            enemy.readFields((Vector) record.elementAt(index++));
            enemiesById.put(new Long(enemy.id), enemy);
        }
        this.enemies = enemiesById;
        this.letters = new Vector();
        // ownRoom and location each take one slot, which holds either null or a nested vector.
        Vector nested = (Vector) record.elementAt(index++);
        if (nested != null) {
            (this.ownRoom = new Place()).readFrom(nested);
        } else {
            this.ownRoom = null;
        }
        nested = (Vector) record.elementAt(index++);
        if (nested != null) {
            (this.location = new MessageRecord()).readFrom(nested);
        } else {
            this.location = null;
        }
        // Favorites are keyed by id, and duplicates keep the last one read.
        this.favorites = new Hashtable();
        int favoriteCount = ((Integer) record.elementAt(index++)).intValue();
        int l = 0;
        while (l < favoriteCount) {
            MessageRecord favorite = new MessageRecord();
            favorite.readFrom((Vector) record.elementAt(index++));
            this.favorites.put(new Long(favorite.id), favorite);
            ++l;
        }
        // When no trailing slot exists, extras keeps its previous value.
        if (index < record.size()) {
            this.extras = (Vector) record.elementAt(index++);
        }
        return index;
    }
    
    public void readLetters(Vector vector) {
        int i = 0;
        // The vector holds a count and then that many nested vectors, each read as a MailEntry in
        // order. Earlier letters are discarded.
        int count = ((Integer)vector.elementAt(i++)).intValue();
        this.letters = new Vector();
        for (int j = 0; j < count; ++j) {
            MailEntry entry = MailEntry.readFrom((Vector)vector.elementAt(i++));
            this.letters.addElement(entry);
        }
    }
    
    /**
     * With withProfile false only the base fields are written. Nested records are always packed
     * with false, so they carry no profile section.
     */
    public Vector packFields(boolean withProfile) {
        // Base fields come first, matching the order in which readFields consumes them.
        Vector fields = super.packFields(withProfile);
        if (withProfile) {
            fields.addElement(this.fullName);
            fields.addElement(this.occupation);
            fields.addElement(this.selfPortrait);
            fields.addElement(new Byte(this.gender));
            fields.addElement(this.email);
            fields.addElement(this.phone);
            fields.addElement(this.financialStatus);
            fields.addElement(this.city);
            fields.addElement(this.height);
            fields.addElement(this.weight);
            fields.addElement(this.badHabits);
            fields.addElement(this.status);
            fields.addElement(this.hairColor);
            fields.addElement(this.interests);
            fields.addElement(this.wants);
            fields.addElement(this.seeking);
            fields.addElement(this.timezone);
            fields.addElement(new Long(this.birthDate));
            fields.addElement(new Boolean(this.hideInfo));
            fields.addElement(new Boolean(this.showAdvice));
            fields.addElement(new Boolean(this.showNews));
            fields.addElement(new Integer(this.balance));
            fields.addElement(new Integer(this.linkCount));
            fields.addElement(new Integer(this.unreadCount));
            fields.addElement(new Long(this.updatedAt));
            fields.addElement(new Integer(this.bidCount));
            fields.addElement(this.token);
            // Each count is written before its records so loadProfile knows how many nested
            // vectors follow. Hashtable enumeration order is not fixed, but re-keying by id on
            // load restores the same map.
            fields.addElement(new Integer(this.friends.size()));
            Enumeration friendList = this.friends.elements();
            while (friendList.hasMoreElements()) {
                fields.addElement(((StoredMessage) friendList.nextElement()).packFields(false));
            }
            fields.addElement(new Integer(this.enemies.size()));
            Enumeration enemyList = this.enemies.elements();
            while (enemyList.hasMoreElements()) {
                fields.addElement(((StoredMessage) enemyList.nextElement()).packFields(false));
            }
            if (this.ownRoom == null) {
                // loadProfile reads a null slot back as a null ownRoom.
                fields.addElement(null);
            }
            else {
                fields.addElement(this.ownRoom.toVector(false));
            }
            if (this.location == null) {
                fields.addElement(null);
            }
            else {
                fields.addElement(this.location.toVector(false));
            }
            if (this.favorites == null) {
                // A missing favorites table is written as count 0, which loads back as an empty
                // table.
                fields.addElement(new Integer(0));
            }
            else {
                fields.addElement(new Integer(this.favorites.size()));
                Enumeration favoriteList = this.favorites.elements();
                while (favoriteList.hasMoreElements()) {
                    fields.addElement(((MessageRecord) favoriteList.nextElement()).toVector(false));
                }
            }
        }
        return fields;
    }
}
