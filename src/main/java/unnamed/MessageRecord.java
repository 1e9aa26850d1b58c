package unnamed;

import java.util.Vector;

public class MessageRecord
{
	public short kind;
	public short level;
	public String author;
	public String text;
	public byte status;
	public StoredMessage attachment;
	public int timestamp;
	public int parentId;
	public int id;
	public int size;

	public int position;
	public boolean hidden;
	public byte colorCode;

	/**
	 * Reads fields in a fixed order and returns how many elements were used, 13 for a full row;
	 * element types must match exactly or a cast fails.
	 */
	public int readFrom(Vector row)
	{
		if(row == null)
			return 0;

		int i = 0;
		id = ((Integer)row.elementAt(i ++)).intValue();
		parentId = ((Integer)row.elementAt(i ++)).intValue();
		author = ((String)row.elementAt(i ++));
		text = ((String)row.elementAt(i ++));
		kind = ((Short)row.elementAt(i ++)).shortValue();
		level = ((Short)row.elementAt(i ++)).shortValue();
		status = ((Byte)row.elementAt(i ++)).byteValue();
		attachment = new StoredMessage();
		attachment.readFields((Vector)row.elementAt(i ++));
		timestamp = ((Integer)row.elementAt(i ++)).intValue();
		size = ((Integer)row.elementAt(i ++)).intValue();
		hidden = ((Boolean)row.elementAt(i ++)).booleanValue();
		position = ((Integer)row.elementAt(i ++)).intValue();
		colorCode = ((Byte)row.elementAt(i ++)).byteValue();
		return i;
	}

	/**
	 * Writes the fields in the order and number that readFrom expects.
	 */
	public Vector toVector(boolean withDetails)
	{
		Vector row = new Vector();
		row.addElement(new Integer(id));
		row.addElement(new Integer(parentId));
		row.addElement(author);
		row.addElement(text);
		row.addElement(new Short(kind));
		row.addElement(new Short(level));
		row.addElement(new Byte(status));
		// A null attachment is stored as null, but readFrom passes that element straight to
		// readFields.
		if(attachment == null)
			row.addElement(null);
		else
			row.addElement(attachment.packFields(false));
		row.addElement(new Integer(timestamp));
		row.addElement(new Integer(size));
		row.addElement(new Boolean(hidden));
		row.addElement(new Integer(position));
		row.addElement(new Byte(colorCode));

		return row;
	}
}
