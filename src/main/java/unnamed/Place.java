package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Place extends MessageRecord
{
  public String name;
  public String description;
  public String address;
  public String ownerName;
  public long ownerId;
  public int price;
  public long timestamp2;
  public int level2;
  public int capacity;
  public boolean isOpen;
  public boolean isHidden;
  public Hashtable people = new Hashtable();
  public byte[] imageData;
  
  /**
   * When withDetails is true, the fields follow the parent's in the order that readFrom reads them.
   */
  public Vector toVector(boolean withDetails)
  {
    Vector v = super.toVector(withDetails);
    if (withDetails)
    {
      v.addElement(new Integer(price));
      v.addElement(new Long(timestamp2));
      v.addElement(name);
      v.addElement(ownerName);
      v.addElement(address);
      v.addElement(description);
      v.addElement(new Boolean(isOpen));
      v.addElement(new Boolean(isHidden));
      int personCount = people.size();
      v.addElement(new Integer(personCount));
      for (Enumeration e = people.elements(); e.hasMoreElements(); )
      {
        v.addElement(((StoredMessage)e.nextElement()).packFields(true));
      }
      v.addElement(new Integer(level2));
      v.addElement(new Integer(capacity));
    }
    return v;
  }
  
  /**
   * Reads fields in a fixed order after the parent's fields: price, timestamp2, name, ownerName,
   * address, description, isOpen, isHidden, people count and people, level2, capacity, and an
   * optional image. It returns the next unread index. A vector no longer than the parent part
   * leaves these fields unchanged.
   */
  public int readFrom(Vector v)
  {
    int i = super.readFrom(v);
    if (v.size() > i)
    {
      // restore item fields
      price = ((Integer)v.elementAt(i++)).intValue();
      timestamp2 = ((Long)v.elementAt(i++)).longValue();
      name = (String)v.elementAt(i++);
      ownerName = (String)v.elementAt(i++);
      address = (String)v.elementAt(i++);
      description = (String)v.elementAt(i++);
      isOpen = ((Boolean)v.elementAt(i++)).booleanValue();
      isHidden = ((Boolean)v.elementAt(i++)).booleanValue();
      // restore (optional) child objects
      people.clear();
      int personCount = ((Integer)v.elementAt(i++)).intValue();
      for (int j = 0; j < personCount; j++)
      {
        StoredMessage person = new StoredMessage();
        person.readFields((Vector)v.elementAt(i++));
        people.put(new Long(person.id), person);
      }
      level2 = ((Integer)v.elementAt(i++)).intValue();
      capacity = ((Integer)v.elementAt(i++)).intValue();
      // The image is present only when elements remain.
      if (i < v.size()) imageData = (byte[])v.elementAt(i++); // optional image
    }
    return i;
  }
  
  /**
   * Copies only identity and display fields; people, price and the image are kept.
   */
  public void copyFrom(Place source)
  {
    this.id = source.id;
    this.parentId = source.parentId;
    this.title = source.title;
    this.name = source.name;
    this.hidden = source.hidden;
    this.description = source.description;
    this.ownerName = source.ownerName;
    this.address = source.address;
    this.frame = source.frame;
    this.owner = source.owner;
    this.ownerId = source.ownerId;
  }
}
