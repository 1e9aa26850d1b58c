package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws and measures the text lines of the canvas screens with the device's small font; each line
 * takes a 9-pixel slot whose top is y.
 */
public class LineMeasurer
{
	public Image image;
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public LineMeasurer(String resourceName)
	{
		image = Platform.loadImage(resourceName);
	}

	public void drawText(String text, int x, int y, Graphics g)
	{
		g.setFont(font);
		g.setColor(0x000000);
		// The baseline at y + 8 keeps the small font inside the 9-pixel slot whose top is y.
		g.drawString(text, x, y + 8, Graphics.BASELINE | Graphics.LEFT);
	}

	public int stringWidth(String text)
	{
		return font.stringWidth(text);
	}
}
