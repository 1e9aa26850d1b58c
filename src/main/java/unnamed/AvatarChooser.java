/*
 * Lets the user pick an avatar from a grid of sprite-sheet frames. show must run first, since it
 * sets the sheet, count, starting index and column count that paint and the key handling read.
 * paint lays the frames out row by row and outlines the current index. keyPressed and
 * commandAction then move that index or report it to the Callback.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import dramero.DrameRoMidlet;

/**
 * A grid of avatar icons. The arrow keys move the frame; FIRE or "Выбрать" reports the chosen
 * index to the target, "Назад" just closes. The target shows itself again in both cases.
 */
public class AvatarChooser extends Canvas implements CommandListener {
    private DrameRoMidlet midlet;
    private SpriteSheet icons;
    private int count;
    private int selected;
    private int columns;
    private Callback target;

    public AvatarChooser(DrameRoMidlet m) {
        midlet = m;
        setTitle("Аватар");
        addCommand(DrameRoMidlet.select);
        addCommand(DrameRoMidlet.backAlt);
        setCommandListener(this);
    }

    public void show(SpriteSheet icons, int count, int selected, Callback target, Displayable returnScreen, Display display) {
        this.icons = icons;
        this.count = count;
        // An index outside 0..count-1 falls back to the first avatar; for example, 7 with a count
        // of 5 gives 0.
        this.selected = selected >= 0 && selected < count ? selected : 0;
        this.target = target;
        // Each cell is the frame plus a 4-pixel margin, so a 176-pixel screen with 32-pixel frames
        // gives 176 / 36 = 4 columns.
        columns = getWidth() / (icons.frameWidth + 4);
        midlet.showScreen(this);
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        int cellWidth = icons.frameWidth + 4;
        int cellHeight = icons.frameHeight + 4;
        for (int i = 0; i < count; i++) {
            int x = (i % columns) * cellWidth + 2;
            int y = (i / columns) * cellHeight + 2;
            icons.drawFrame(i, x, y, g);
            if (i == selected) {
                g.setColor(0xFF0000);
                // The outline starts at the cell corner, and drawRect covers width+1 pixels, hence
                // the -1.
                g.drawRect(x - 2, y - 2, cellWidth - 1, cellHeight - 1);
            }
        }
    }

    protected void keyPressed(int key) {
        switch (getGameAction(key)) {
            case LEFT:
                selected--;
                break;
            case RIGHT:
                selected++;
                break;
            case UP:
                selected -= columns;
                break;
            case DOWN:
                selected += columns;
                break;
            case FIRE:
                // FIRE returns here, before the clamp and the repaint.
                target.onAvatarChosen(selected);
                return;
        }
        // The index moves linearly, so LEFT at a row start lands on the previous row's last cell.
        // DOWN from 7 with 4 columns and 10 avatars gives 11, which is clamped to 9.
        if (selected < 0)
            selected = 0;
        if (selected >= count)
            selected = count - 1;
        repaint();
    }

    public void commandAction(Command c, Displayable d) {
        if (c == DrameRoMidlet.select)
            target.onAvatarChosen(selected);
        else if (c == DrameRoMidlet.backAlt)
            target.onDone();
    }
}
