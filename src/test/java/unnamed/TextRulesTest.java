/*
 * Checks line breaking in TextWrapper.wrapText and value clamping in Scrollbar, using a measurer
 * that counts one unit per character, so every width here equals a character count.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** TextWrapper and Scrollbar rules; the measurer counts one pixel a character (Font needs a device). */
public class TextRulesTest {
    private static final LineMeasurer ONE_PER_CHAR = new LineMeasurer("/basic.png") {
        // Overriding stringWidth means no font is consulted, so the expected line breaks can be
        // counted by hand.
        public int stringWidth(String s) {
            return s.length();
        }
    };

    private static Vector wrap(String text, int width) {
        return TextWrapper.wrapText(text, ONE_PER_CHAR, width, true);
    }

    @Test
    public void textWrapBreaksAtNewlineSpaceAndSplitsLongWords() {
        // "ab cd" is exactly 5 wide and fits; "ef" ends at the newline.
        assertEquals(Arrays.asList("ab cd", "ef", "xyz"), wrap("ab cd ef\nxyz", 5));
        assertEquals(Arrays.asList("ab", "cdefg"), wrap("ab cdefg", 5));
        // A word wider than the limit is cut into pieces of 3: "abc", "def", "gh".
        assertEquals(Arrays.asList("abc", "def", "gh"), wrap("abcdefgh", 3));
        assertEquals(Arrays.asList("a", "", "b"), wrap("a\n\nb", 10));
        assertTrue(wrap(null, 5).isEmpty());
    }

    @Test
    public void scrollbarStaysInsideItsRange() {
        Scrollbar bar = new Scrollbar(false);
        bar.setMaxValue(3);
        for (int i = 0; i < 5; i++)
            bar.next();
        assertEquals(3, bar.value);
        bar.previous();
        assertEquals(2, bar.value);
        // Lowering the maximum below the current value 2 pulls the value down to 1.
        bar.setMaxValue(1);
        assertEquals(1, bar.value);
        for (int i = 0; i < 5; i++)
            bar.previous();
        assertEquals(0, bar.value);
    }
}
