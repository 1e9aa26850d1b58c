/*
 * A text box of up to 1024 characters for writing a letter. openWith remembers where to return,
 * shows the box and prefills it with the given text.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import dramero.DrameRoMidlet;

public class MessageEditor extends TextBox
{
	public boolean toAdmin;
	public DrameRoMidlet midlet;
	public Displayable returnScreen;

	public MessageEditor(DrameRoMidlet m, boolean toAdmin)
	{
		super("Письмо", "", 1024, TextField.ANY);
		this.toAdmin = toAdmin;
		addCommand(DrameRoMidlet.backAlt);
		addCommand(DrameRoMidlet.send);
		setCommandListener(m);

		midlet = m;
	}

	public void openWith(Displayable backScreen, String text)
	{
		returnScreen = backScreen;
		setString("");
		midlet.showScreen(this);
		// Only the last 974 characters of text are kept, so at least 50 of the box's 1024 remain
		// free for typing.
		final int MAX_SIZE  = 974;
		if(text.length() > MAX_SIZE)
			text = text.substring(text.length() - MAX_SIZE);
		insert(text, 0);
	}
}
