package unnamed;

import javax.microedition.lcdui.Graphics;

import dramero.DrameRoMidlet;

/**
 * A value between minValue and maxValue moved by step, drawn as a bar whose thumb shows where
 * the value lies. The bar's frames: 0 start, 1 track, 2 end, 3 thumb.
 */
public class Scrollbar
{
	public boolean horizontal;
	public int tileWidth = 6;
	public int minValue;
	public int maxValue;
	public int value;
	public int step = 1;

	public Scrollbar(boolean horizontal)
	{
		this.horizontal = horizontal;
	}

	/**
	 * Sets the end of the range; the value is kept inside it.
	 */
	public void setMaxValue(int max)
	{
		maxValue = max;
		clamp();
	}

	public void previous()
	{
		value -= step;
		clamp();
	}

	public void next()
	{
		value += step;
		clamp();
	}

	private void clamp()
	{
		// max is applied before min, so when maxValue < minValue the value ends at minValue.
		if (value > maxValue)
			value = maxValue;
		if (value < minValue)
			value = minValue;
	}

	/**
	 * Draws the bar from (x, y) along length pixels; an overlay bar draws its thumb only.
	 */
	public void draw(Graphics g, int x, int y, int length, boolean overlay)
	{
		// An empty range draws nothing. This also keeps the thumb division below from dividing by
		// zero.
		if (maxValue <= minValue)
			return;
		SpriteSheet sheet = horizontal ? DrameRoMidlet.scrollHIcon : DrameRoMidlet.scrollVIcon;
		int size = horizontal ? sheet.frameWidth : sheet.frameHeight;
		if (!overlay)
		{
			// Track tiles fill the space between the caps. The end cap is drawn afterwards, so a
			// tile that runs over it is covered.
			for (int p = size; p < length - size; p += size)
				drawFrame(sheet, 1, x, y, p, g);
			drawFrame(sheet, 0, x, y, 0, g);
			drawFrame(sheet, 2, x, y, length - size, g);
		}
		// The thumb's offset runs from 0 to length - size. For example, min 0, max 10, value 5,
		// length 100 and size 6 give 5 * 94 / 10 = 47.
		drawFrame(sheet, 3, x, y, (value - minValue) * (length - size) / (maxValue - minValue), g);
	}

	private void drawFrame(SpriteSheet sheet, int frame, int x, int y, int p, Graphics g)
	{
		if (horizontal)
			sheet.drawFrame(frame, x + p, y, g);
		else
			sheet.drawFrame(frame, x, y + p, g);
	}
}
