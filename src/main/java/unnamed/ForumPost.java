package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class ForumPost
{
    public long id;
    public StoredMessage profile;
    public int status;
    public String nickname;
    public String note;

    /**
     * Fields are read in a fixed order: id, profile fields, status, nickname, note. A shorter
     * vector throws from nextElement.
     */
    public void readFrom( Vector data )
    {
        profile = new StoredMessage();
        Enumeration fields = data.elements();
        this.id = ( (Long) fields.nextElement() ).longValue();
        profile.readFields( (Vector) fields.nextElement() );
        status = ( (Integer) fields.nextElement() ).intValue();
        nickname = (String) fields.nextElement();
        note = (String) fields.nextElement();
    }
}
