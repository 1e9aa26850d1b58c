package unnamed;

import java.util.Vector;

/**
 * Splits text into lines no wider than a given width: at each '\n', then at spaces, and inside a
 * word only when the word alone is too wide.
 */
public class TextWrapper
{
	public static Vector wrapText(String text, LineMeasurer font, int width, boolean unused)
	{
		Vector lines = new Vector();
		if (text == null)
			return lines;
		int start = 0;
		// The <= gives a last empty line after a trailing '\n', and one empty line for empty text:
		// "a\n" gives "a" and "".
		while (start <= text.length())
		{
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			wrapLine(text.substring(start, end), font, width, lines);
			start = end + 1;
		}
		return lines;
	}

	private static void wrapLine(String line, LineMeasurer font, int width, Vector lines)
	{
		if (font.stringWidth(line) <= width)
		{
			lines.addElement(line);
			return;
		}
		int start = 0;
		while (start < line.length())
		{
			int end = start;
			int lastSpace = -1;
			while (end < line.length() && font.stringWidth(line.substring(start, end + 1)) <= width)
			{
				if (line.charAt(end) == ' ')
					lastSpace = end;
				end++;
			}
			if (end == line.length())
			{
				lines.addElement(line.substring(start));
				return;
			}
			// The space at the break belongs to neither line.
			if (line.charAt(end) == ' ')
			{
				lines.addElement(line.substring(start, end));
				start = end + 1;
			}
			else if (lastSpace > start)
			{
				lines.addElement(line.substring(start, lastSpace));
				start = lastSpace + 1;
			}
			else
			{
				// A single character wider than width still gets its own line, so start always
				// moves on and the loop ends.
				if (end == start)
					end++;
				lines.addElement(line.substring(start, end));
				start = end;
			}
		}
	}
}
