package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One line of text in a box; text wider than the box scrolls left a step per tick, rests at
 * the end and starts again from the beginning.
 */
public class Marquee
{
	public String text;
	public int scrollX;
	public int prevOffset;
	public int x, y, width;
	public LineMeasurer font;
	private int pause;

	public void init(String text, int x, int y, int width, LineMeasurer font)
	{
		this.text = text;
		this.x = x;
		this.y = y;
		this.width = width;
		this.font = font;
		scrollX = 0;
		prevOffset = 0;
		// The text rests 5 ticks before it starts to move.
		pause = 5;
	}

	public void setText(String text)
	{
		init(text, x, y, width, font);
	}

	public void step()
	{
		// prevOffset keeps the offset from before this tick.
		prevOffset = scrollX;
		int overflow = font.stringWidth(text) - width;
		if (overflow <= 0)
		{
			scrollX = 0;
			return;
		}
		if (pause > 0)
		{
			pause--;
			return;
		}
		if (scrollX >= overflow)
		{
			scrollX = 0;
			pause = 5;
			return;
		}
		// The text moves 3 pixels per tick, and the last step stops exactly at the end. For text
		// 20 pixels too wide: 5 ticks at rest, then 3, 6, … 18, 20, then 5 ticks at rest, then
		// back to 0 with 5 more ticks at rest.
		scrollX += 3;
		if (scrollX >= overflow)
		{
			scrollX = overflow;
			pause = 5;
		}
	}

	/**
	 * Leaves the clip set to the box.
	 */
	public void paint(Graphics g)
	{
		// A height of 10 covers the 9-pixel line slot.
		g.setClip(x, y, width, 10);
		font.drawText(text, x - scrollX, y, g);
	}
}
