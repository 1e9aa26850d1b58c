package unnamed;

import java.util.Vector;

/**
 * One letter of the mailbox. Fields are read in a fixed order: id, sender fields, text, opened,
 * count. A gift letter "Present: <g>#<g> - text" also gives giftId, the text before the first '#'.
 */
public class MailEntry
{
    public int id;
    public StoredMessage sender;
    public String text;
    public boolean opened;
    public int count;
    public String giftId;

    public static MailEntry readFrom( Vector data )
    {
        MailEntry entry = new MailEntry();
        int i = 0;
        // The index only moves forward, so the fields must come in exactly this order.
        entry.id = ( (Integer) data.elementAt( i++ ) ).intValue();
        entry.sender = new StoredMessage();
        entry.sender.readFields( (Vector) data.elementAt( i++ ) );
        entry.text = (String) data.elementAt( i++ );
        entry.opened = ( (Boolean) data.elementAt( i++ ) ).booleanValue();
        entry.count = ( (Integer) data.elementAt( i++ ) ).intValue();
        if ( entry.text.startsWith( "Present: " ) )
        {
            int end = entry.text.indexOf( '#' );
            if ( end != -1 )
                entry.giftId = entry.text.substring( 9, end );
        }
        return entry;
    }
}
