package unnamed;

/**
 * A picture shown by MessageView: a frame of a sprite sheet.
 */
public class Entry
{
	public SpriteSheet sheet;
	/**
	 * Index of the frame within sheet.
	 */
	public int frame;
}
