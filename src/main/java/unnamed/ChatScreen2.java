package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import dramero.DrameRoMidlet;

/**
 * Base of the canvas list screens: the rows fill the screen above a title strip at the bottom,
 * the game keys reach onGameActionPressed, and FIRE or '5' acts as the select command.
 */
public class ChatScreen2 extends ListScreen
{
	public DrameRoMidlet midlet2;
	public Scrollbar scrollbar;
	public Displayable returnScreen;
	public int width;
	public int height;
	public int rowIndex;
	public int pendingIcon;

	public ChatScreen2(DrameRoMidlet m)
	{
		super(m);
		midlet2 = midlet;
		scrollbar = listCursor;
		width = screenWidth;
		height = screenHeight - footerHeight;
		panelWidth = screenWidth;
		scrollY = height;
		addCommand(DrameRoMidlet.menu);
		if (this instanceof Describable)
			addCommand(DrameRoMidlet.help);
	}

	/**
	 * Shows this screen with text in the strip; the command listener is left as it is.
	 */
	public void showMessage(String text)
	{
		scrollState.init(text, 2, scrollY, screenWidth - 2, midlet.basicIcons);
		redrawText = true;
		redrawBackground = true;
		midlet.showScreen(this);
	}

	public void paintScrollArea(Graphics g)
	{
		g.setClip(scrollX, scrollY, screenWidth, footerHeight);
		for (int x = screenWidth - lineHeight; x >= (-lineHeight); x -= lineHeight)
			renderer.drawFrame(pendingIcon, x, scrollY, g);
		renderer.drawFrame(pendingIcon, -9, scrollY, g);
		scrollState.paint(g);
	}

	public void keyPressed(int key)
	{
		super.keyPressed(key);
		int action = getGameAction(key);
		onGameActionPressed(action);
		if (action == FIRE || key == KEY_NUM5)
			commandListener.commandAction(DrameRoMidlet.select, this);
	}

	public void onGameActionPressed(int action)
	{
	}
}
