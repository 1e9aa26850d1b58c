package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import dramero.DrameRoMidlet;

/**
 * Shown for server packet 80: the String parts of the request, joined. The results (packet 81)
 * return to this page.
 */
public class ResultsPage extends ListScreen {

    public ResultsPage(DrameRoMidlet m, Displayable returnScreen, Vector request) {
        super(m);
        StringBuffer text = new StringBuffer();
        for (Enumeration e = request.elements(); e.hasMoreElements(); ) {
            Object part = e.nextElement();
            // Parts that are not Strings are skipped. The Strings are joined with no separator.
            if (part instanceof String)
                text.append(part.toString());
        }
        open("Поиск", text.toString(), 2, null, returnScreen);
    }
}
