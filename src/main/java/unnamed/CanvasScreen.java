package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import dramero.DrameRoMidlet;

/**
 * Base of the canvas list screens: the rows fill the screen above a title strip at the bottom,
 * the game keys reach onGameActionPressed, and FIRE or '5' acts as the select command.
 */
public class CanvasScreen extends ListScreen
{
	public Displayable returnScreen;
	public int width;
	public int height;
	public int backgroundColor;
	public int footerFrame;

	public CanvasScreen(DrameRoMidlet m)
	{
		super(m);
		width = screenWidth;
		// The rows leave room for the footer strip. scrollY puts the top of the strip just below
		// the last row.
		height = screenHeight - footerHeight;
		panelWidth = screenWidth;
		scrollY = height;
		addCommand(DrameRoMidlet.menu);
		// Help is offered only by screens that can describe themselves.
		if (this instanceof Describable)
			addCommand(DrameRoMidlet.help);
	}

	/**
	 * Shows this screen with text in the strip; the command listener is left as it is.
	 */
	public void showMessage(String text)
	{
		titleMarquee.init(text, 2, scrollY, screenWidth - 2, midlet.lineMeasurer);
		redrawText = true;
		redrawBackground = true;
		midlet.showScreen(this);
	}

	public void paintScrollArea(Graphics g)
	{
		// The clip keeps the tiles and the marquee inside the strip.
		g.setClip(scrollX, scrollY, screenWidth, footerHeight);
		// Tiles are laid from the right edge leftwards, down to a negative x. This covers the left
		// edge even when the width is not a multiple of the tile width.
		for (int x = screenWidth - footerTileWidth; x >= (-footerTileWidth); x -= footerTileWidth)
			footerSprites.drawFrame(footerFrame, x, scrollY, g);
		footerSprites.drawFrame(footerFrame, -9, scrollY, g);
		titleMarquee.paint(g);
	}

	public void keyPressed(int key)
	{
		super.keyPressed(key);
		int action = getGameAction(key);
		onGameActionPressed(action);
		// super and onGameActionPressed see the key first. After that, FIRE or '5' fires the
		// select command.
		if (action == FIRE || key == KEY_NUM5)
			commandListener.commandAction(DrameRoMidlet.select, this);
	}

	public void onGameActionPressed(int action)
	{
	}
}
