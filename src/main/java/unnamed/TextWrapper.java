package unnamed;

import java.util.Vector;

/**
 * Splits text into lines no wider than a given width: at each '\n', then at spaces, and inside a
 * word only when the word alone is too wide.
 */
public class TextWrapper
{
	public static Vector wrapText(String text, LineMeasurer f, int width, boolean flag)
	{
		Vector lines = new Vector();
		if (text == null)
			return lines;
		int start = 0;
		while (start <= text.length())
		{
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			wrapLine(text.substring(start, end), f, width, lines);
			start = end + 1;
		}
		return lines;
	}

	private static void wrapLine(String s, LineMeasurer f, int width, Vector lines)
	{
		if (f.stringWidth(s) <= width)
		{
			lines.addElement(s);
			return;
		}
		int start = 0;
		while (start < s.length())
		{
			int end = start;
			int lastSpace = -1;
			while (end < s.length() && f.stringWidth(s.substring(start, end + 1)) <= width)
			{
				if (s.charAt(end) == ' ')
					lastSpace = end;
				end++;
			}
			if (end == s.length())
			{
				lines.addElement(s.substring(start));
				return;
			}
			if (s.charAt(end) == ' ')
			{
				lines.addElement(s.substring(start, end));
				start = end + 1;
			}
			else if (lastSpace > start)
			{
				lines.addElement(s.substring(start, lastSpace));
				start = lastSpace + 1;
			}
			else
			{
				if (end == start)
					end++;
				lines.addElement(s.substring(start, end));
				start = end;
			}
		}
	}
}
