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
	public int readFrom(Vector row1)
	{
		if(row1 == null)
			return 0;

		int row = 0;
		id = ((Integer)row1.elementAt(row ++)).intValue();
		parentId = ((Integer)row1.elementAt(row ++)).intValue();
		author = ((String)row1.elementAt(row ++));
		text = ((String)row1.elementAt(row ++));
		kind = ((Short)row1.elementAt(row ++)).shortValue();
		level = ((Short)row1.elementAt(row ++)).shortValue();
		status = ((Byte)row1.elementAt(row ++)).byteValue();
		attachment = new StoredMessage();
		attachment.readFields((Vector)row1.elementAt(row ++));
		timestamp = ((Integer)row1.elementAt(row ++)).intValue();
		size = ((Integer)row1.elementAt(row ++)).intValue();
		hidden = ((Boolean)row1.elementAt(row ++)).booleanValue();
		position = ((Integer)row1.elementAt(row ++)).intValue();
		colorCode = ((Byte)row1.elementAt(row ++)).byteValue();
		return row;
	}

	/**
	 * Writes the fields in the order and number that readFrom expects.
	 */
	public Vector toVector(boolean withDate)
	{
		Vector row1 = new Vector();
		row1.addElement(new Integer(id));
		row1.addElement(new Integer(parentId));
		row1.addElement(author);
		row1.addElement(text);
		row1.addElement(new Short(kind));
		row1.addElement(new Short(level));
		row1.addElement(new Byte(status));
		// A null attachment is stored as null, but readFrom passes that element straight to
		// readFields.
		if(attachment == null)
			row1.addElement(null);
		else
			row1.addElement(attachment.packFields(false));
		row1.addElement(new Integer(timestamp));
		row1.addElement(new Integer(size));
		row1.addElement(new Boolean(hidden));
		row1.addElement(new Integer(position));
		row1.addElement(new Byte(colorCode));

		return row1;
	}
}
