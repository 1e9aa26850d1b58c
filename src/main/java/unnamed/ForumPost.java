package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class ForumPost
{
    public long id;
    public StoredMessage author;
    public int status;
    public String text;
    public String date;

    /**
     * Fields are read in a fixed order: id, author fields, status, text, date. A shorter
     * vector throws from nextElement.
     */
    public void readFrom( Vector data )
    {
        author = new StoredMessage();
        Enumeration fields = data.elements();
        this.id = ( (Long) fields.nextElement() ).longValue();
        author.readFields( (Vector) fields.nextElement() );
        status = ( (Integer) fields.nextElement() ).intValue();
        text = (String) fields.nextElement();
        date = (String) fields.nextElement();
    }
}
