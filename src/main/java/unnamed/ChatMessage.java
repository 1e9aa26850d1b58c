package unnamed;

/**
 * One row of a ChatScreen: its text and up to three icons, -1 meaning no icon.
 */
public class ChatMessage
{
	public String text;
	/**
	 * A new message shows no icons until these are set.
	 */
	public int icon1 = -1;
	public int icon2 = -1;
	public int icon3 = -1;
}
