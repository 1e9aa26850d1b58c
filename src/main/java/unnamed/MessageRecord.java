/*
 * Holds one record and converts it to and from a Vector row of 13 boxed values in a fixed order.
 * readFrom reads them by position and returns how many it read, and toVector writes them back in
 * the same order. The owner is nested as its own Vector through StoredMessage.
 */
package unnamed;

import java.util.Vector;

public class MessageRecord
{
	public short mapX;
	public short level;
	public String title;
	public String prefix;
	public byte frame;
	public StoredMessage owner;
	public int timestamp;
	public int parentId;
	public int id;
	public int peopleCount;

	public int mapY;
	public boolean hidden;
	public byte colorCode;

	/**
	 * Returns 0 for a null row and 13 otherwise. A shorter row, or an element of another wrapper
	 * type, throws instead.
	 */
	public int readFrom(Vector row)
	{
		if(row == null)
			return 0;

		int i = 0;
		// Each element is cast to the wrapper its field needs, so this order must match toVector
		// element for element.
		id = ((Integer)row.elementAt(i ++)).intValue();
		parentId = ((Integer)row.elementAt(i ++)).intValue();
		title = ((String)row.elementAt(i ++));
		prefix = ((String)row.elementAt(i ++));
		mapX = ((Short)row.elementAt(i ++)).shortValue();
		level = ((Short)row.elementAt(i ++)).shortValue();
		frame = ((Byte)row.elementAt(i ++)).byteValue();
		owner = new StoredMessage();
		owner.readFields((Vector)row.elementAt(i ++));
		timestamp = ((Integer)row.elementAt(i ++)).intValue();
		peopleCount = ((Integer)row.elementAt(i ++)).intValue();
		hidden = ((Boolean)row.elementAt(i ++)).booleanValue();
		mapY = ((Integer)row.elementAt(i ++)).intValue();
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
		row.addElement(title);
		row.addElement(prefix);
		row.addElement(new Short(mapX));
		row.addElement(new Short(level));
		row.addElement(new Byte(frame));
		// A null owner is stored as null, but readFrom passes that element straight to
		// readFields.
		if(owner == null)
			row.addElement(null);
		else
			row.addElement(owner.packFields(false));
		row.addElement(new Integer(timestamp));
		row.addElement(new Integer(peopleCount));
		row.addElement(new Boolean(hidden));
		row.addElement(new Integer(mapY));
		row.addElement(new Byte(colorCode));

		return row;
	}
}
