/*
 * Shows a scrollable, word-wrapped text screen with a scrolling title, a tiled top strip and
 * commands chosen by a kind number. open() sets the kind, wraps the text into lines, sets the
 * scroll range and shows the screen. show() resets scrolling, prerenders into a static back buffer
 * shared by all instances, and sets running. Each tick() then advances key auto-repeat and the
 * title, redraws dirty parts into the buffer and requests repaints, and paint() copies the buffer.
 * Commands pass through commandAction to an ItemCallback or to the midlet.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import dramero.DrameRoMidlet;

public class ListScreen extends Platform implements CommandListener {
    /**
     * While true, tick does nothing.
     */
    public boolean paused;
    /**
     * Commands added through addCommand, minus the midlet's menu command and without duplicates.
     */
    public Vector menuCommands;
    public DrameRoMidlet midlet;
    /**
     * Screen shown again when a command arrives and no callback is set.
     */
    public Displayable previousScreen;
    public Marquee titleMarquee;
    public Scrollbar scrollbar;
    public int screenHeight;
    public int screenWidth;
    public int titleWidth;
    public int titleIndent;
    public int panelWidth;
    public int panelHeight;
    public int panelX;
    public int panelY;
    public int footerHeight;
    public int footerTileWidth;
    /**
     * Receives onYes and onNo. When null, commands go to the midlet after returning to
     * previousScreen.
     */
    private ItemCallback callback;
    public SpriteSheet footerSprites;
    /**
     * Frame index into footerSprites set by open: 0 for kinds 1 and 2, 1 for kind 3 and 2 for kind
     * 4. Any other kind keeps the previous frame.
     */
    private int footerFrame;
    /**
     * Set by open and 1 after construction. Kind 1 ignores FIRE and draws its extra strip frame at
     * x -9. Every other kind treats FIRE as yes.
     */
    private int kind;
    /**
     * Marks the text panel dirty and redrawText marks the top strip dirty. tick clears both after
     * requesting repaints.
     */
    public boolean redrawBackground;
    public boolean redrawText;
    public String[] lines;
    /**
     * Created once by the first constructor and shared by every instance. Its monitor also
     * serializes drawing into it against paint copying it.
     */
    public static Image backBuffer;
    public static Graphics backGraphics;
    /**
     * True only while tick is painting into the back buffer.
     */
    public boolean drawingToBuffer;
    public int scrollX;
    public int scrollY;
    public int linesPerPage;
    public boolean scrollingUp;
    public boolean scrollingDown;
    public CommandListener commandListener;
    public ItemCallback resultCallback;
    public boolean running;
    /**
     * Its period is the auto-repeat delay in milliseconds, which advanceScroll shortens on each
     * repeat.
     */
    public Stopwatch repeatTimer;
    /**
     * Scrollbar steps per elapsed tick. stopScrolling sets it to 1.
     */
    public int stepMultiplier;
    public int firstRepeatDelay = 1000;
    public int nextRepeatDelay = 600;
    public int minRepeatDelay = 20;

    /**
     * The midlet's menu command still reaches the superclass but is kept out of menuCommands.
     */
    public void addCommand(Command command) {
        if (command != DrameRoMidlet.menu && !this.menuCommands.contains(command)) {
            this.menuCommands.addElement(command);
        }
        super.addCommand(command);
    }

    public void removeCommand(Command command) {
        this.menuCommands.removeElement(command);
        super.removeCommand(command);
    }

    /**
     * With a back buffer, copies the whole image under its lock so a half-drawn frame from tick is
     * never shown. Otherwise draws only the parts flagged dirty.
     */
    public void paint(Graphics g) {
        if (backBuffer != null) {
            synchronized (backBuffer) {
                g.drawImage(backBuffer, 0, 0, 0);
            }
            return;
        }
        if (this.redrawBackground) {
            paintList(g);
        }
        if (this.redrawText) {
            paintScrollArea(g);
        }
    }

    public void paintList(Graphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        // 12632256 is 0xC0C0C0, a light gray panel background.
        g.setColor(12632256);
        g.fillRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        // Text starts 2 pixels in, and moves right by the scrollbar's tile width when the bar is
        // drawn.
        int textX = 2;
        // Lines that fit on one page get no scroll bar, and maxValue is reset to 0. open() can
        // leave maxValue negative when the text is shorter than a page.
        if (this.lines.length > this.linesPerPage) {
            textX = 2 + this.scrollbar.tileWidth;
            this.scrollbar.draw(g, 0, this.panelY, this.panelHeight, false);
        } else {
            this.scrollbar.maxValue = 0;
        }
        int y = this.panelY;
        // Draws from the top line to the end of the text, and the clip set above cuts off whatever
        // falls past the panel.
        for (int i = this.scrollbar.value; i < this.lines.length; i++) {
            this.midlet.lineMeasurer.drawText(this.lines[i], textX, y, g);
            // each text line is 9 pixels high
            y += 9;
        }
    }

    /**
     * Draws the strip of height footerHeight at scrollY, then the title marquee on top of its
     * tiles.
     */
    public void paintScrollArea(Graphics g) {
        g.setClip(this.scrollX, this.scrollY, this.screenWidth, this.footerHeight);
        // Tiles the footer frame every footerTileWidth pixels from right to left. With width 176
        // and footerTileWidth 36 that is x = 140, 104, 68, 32, -4.
        for (int x = this.screenWidth - this.footerTileWidth; x >= (-this.footerTileWidth); x -= this.footerTileWidth) {
            this.footerSprites.drawFrame(this.footerFrame, x, this.scrollY, g);
        }
        // Besides the tiles, one more frame is drawn at the left: kind 1 puts it at x -9, partly
        // off screen, where other kinds use scrollX. Their titles are indented 11 rather than 2.
        if (this.kind != 1) {
            this.footerSprites.drawFrame(this.footerFrame, this.scrollX, this.scrollY, g);
        } else {
            this.footerSprites.drawFrame(this.footerFrame, -9, this.scrollY, g);
        }
        this.titleMarquee.paint(g);
    }

    /**
     * Sizes come from the canvas at construction. For a height of 208: panelHeight = 208 - 10 =
     * 198, and linesPerPage = 198 / 9 = 22 by integer division.
     */
    public ListScreen(DrameRoMidlet midlet) {
        this.menuCommands = new Vector();
        this.repeatTimer = new Stopwatch(350);
        this.scrollX = 0;
        this.scrollY = 0;
        this.midlet = midlet;
        this.kind = 1;
        this.titleMarquee = new Marquee();
        this.scrollbar = new Scrollbar(false);
        this.paused = false;
        this.footerSprites = DrameRoMidlet.dialogIcon;
        this.footerHeight = 10;
        this.footerTileWidth = 36;
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.panelHeight = this.screenHeight - this.footerHeight;
        if (backBuffer == null) {
            backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
            backGraphics = backBuffer.getGraphics();
        }
        // each text line is 9 pixels high
        this.linesPerPage = (this.screenHeight - this.footerHeight) / 9;
        this.scrollbar.minValue = 0;
        this.scrollbar.maxValue = 0;
        this.scrollbar.value = 0;
        // The midlet handles commands until open switches the listener to this screen.
        setCommandListener(midlet);
    }

    public void keyReleased(int key) {
        // Releasing UP or DOWN ends the auto-repeat.
        switch (getGameAction(key)) {
            case UP:
            case DOWN:
                stopScrolling();
                break;
        }
    }

    /**
     * Called on UP or DOWN release and by show. Resets the repeat delay to 1000 ms and the step
     * count to 1.
     */
    public void stopScrolling() {
        this.repeatTimer.period = 1000;
        this.repeatTimer.reset();
        this.scrollingUp = false;
        this.scrollingDown = false;
        this.stepMultiplier = 1;
    }

    public void keyPressed(int key) {
        int event = 0;
        // The keys '#' and '*' map to event 9, and '5' maps to the FIRE game action.
        switch (key) {
            case KEY_POUND:
            case KEY_STAR:
                event = 9;
                break;
            case KEY_NUM5:
                event = FIRE;
                break;
            default:
                event = getGameAction(key);
                break;
        }
        // Only UP and DOWN scroll here. Every other event, such as 9 from '#' or '*', only reaches
        // the kind check below.
        switch (event) {
            // UP steps back at once and arms the repeat timer.
            case UP:
                this.repeatTimer.reset();
                this.scrollbar.previous();
                this.repeatTimer.period = this.firstRepeatDelay;
                this.redrawBackground = true;
                this.scrollingUp = true;
                this.scrollingDown = false;
                break;
            // Mirrors UP: one step forward at once, then auto-repeat armed.
            case DOWN:
                this.repeatTimer.reset();
                this.scrollbar.next();
                this.repeatTimer.period = this.firstRepeatDelay;
                this.scrollingUp = false;
                this.scrollingDown = true;
                this.redrawBackground = true;
                break;
        }
        // For any kind but 1, FIRE, from '5' or the fire game action, acts as the yes command with
        // this screen as source.
        switch (this.kind) {
            case 1:
                return;
            default:
                if (event == FIRE) {
                    commandAction(DrameRoMidlet.yes, this);
                    return;
                }
                return;
        }
    }

    /**
     * Also requires the midlet's current screen to be this one, so tick stops updating once
     * another screen is current.
     */
    public boolean isShown() {
        return super.isShown() && DrameRoMidlet.currentScreen == this;
    }

    /**
     * askType chooses the commands: 1 adds none, 2 and 3 add ok, 4 adds yes and no. Any other
     * value adds none.
     */
    public void open(String title, String text, int askType, ItemCallback target, Displayable previousScreen) {
        this.kind = askType;
        this.previousScreen = previousScreen;
        this.callback = target;
        this.scrollbar.value = 0;
        // Default title indent. Kind 1 overrides it to 2 below.
        this.titleIndent = 11;
        switch (askType) {
            case 1:
                this.titleIndent = 2;
                this.footerFrame = 0;
                break;
            case 2:
                addCommand(DrameRoMidlet.ok);
                this.footerFrame = 0;
                break;
            case 3:
                addCommand(DrameRoMidlet.ok);
                this.footerFrame = 1;
                break;
            case 4:
                addCommand(DrameRoMidlet.yes);
                addCommand(DrameRoMidlet.no);
                this.footerFrame = 2;
                break;
        }
        this.titleWidth = this.screenWidth - this.titleIndent;
        this.panelHeight = this.screenHeight - this.footerHeight;
        this.panelWidth = this.screenWidth;
        this.panelX = 0;
        // The panel starts below the strip of height footerHeight and runs to the bottom of the
        // screen.
        this.panelY = this.footerHeight;
        this.titleMarquee.init(title, this.titleIndent, 0, this.titleWidth, this.midlet.lineMeasurer);
        // Wraps to the panel width minus 4, which leaves the 2-pixel margin paintList uses on each
        // side.
        Vector wrapped = TextWrapper.wrapText(text, this.midlet.lineMeasurer, this.panelWidth - 4, true);
        this.lines = new String[wrapped.size()];
        for (int i = 0; i < this.lines.length; i++) {
            this.lines[i] = (String) wrapped.elementAt(i);
        }
        this.scrollbar.maxValue = this.lines.length - this.linesPerPage;
        // From here on, commands go through commandAction below instead of straight to the midlet.
        setCommandListener(this);
        this.midlet.showScreen(this);
    }

    /**
     * Keeps the listener in commandListener as well as registering it with the superclass.
     */
    public void setCommandListener(CommandListener l) {
        this.commandListener = l;
        super.setCommandListener(l);
    }

    public void setResultCallback(ItemCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Empty here. show calls it before anything else.
     */
    public void onPrepare() {
    }

    /**
     * Renders both parts into the back buffer under its lock, so the first paint copies a complete
     * image. Then flags both parts for redraw and sets running so tick acts.
     */
    public void show() {
        onPrepare();
        stopScrolling();
        if (backGraphics != null) {
            synchronized (backBuffer) {
                paintScrollArea(backGraphics);
                paintList(backGraphics);
            }
            this.redrawBackground = true;
            this.redrawText = true;
        } else {
            this.redrawBackground = true;
            this.redrawText = true;
        }
        this.running = true;
    }

    /**
     * Empty here. tick calls it after advancing the scroll and before stepping the title.
     */
    public void onUpdate() {
    }

    /**
     * Steps ticks times stepMultiplier in one call. If two periods elapsed with a multiplier of 1,
     * the list moves two lines, but the delay shrinks only once.
     */
    private void advanceScroll() {
        if (this.scrollingUp || this.scrollingDown) {
            int ticks = this.repeatTimer.consumeTicks();
            if (ticks != 0) {
                // Repeat speed: the first repeat after 1000 ms switches to 600, and each tick then
                // takes two thirds. That gives 400, 266, 177 and so on, with integer division,
                // down to minRepeatDelay, the refresher's 20 ms poll.
                if (this.repeatTimer.period == this.firstRepeatDelay) {
                    this.repeatTimer.period = this.nextRepeatDelay;
                }
                this.repeatTimer.period = Math.max((this.repeatTimer.period * 2) / 3, this.minRepeatDelay);
                for (int i = 0; i < ticks * this.stepMultiplier; i++) {
                    if (this.scrollingUp) {
                        this.scrollbar.previous();
                    } else if (this.scrollingDown) {
                        this.scrollbar.next();
                    }
                }
                this.redrawBackground = true;
            }
        }
    }

    /**
     * stop() may run during onUpdate or while drawing, so running is checked again between steps.
     * A stopped screen then issues no more drawing or repaints.
     */
    public void tick() {
        if (!this.running) {
            return;
        }
        if (this.paused) {
            return;
        }
        if (!isShown()) {
            return;
        }
        advanceScroll();
        onUpdate();
        this.titleMarquee.step();
        // The title strip is redrawn only when the marquee's offset changed in this step.
        if (this.titleMarquee.prevOffset != this.titleMarquee.scrollX) {
            this.redrawText = true;
        }
        if (!this.running) {
            return;
        }
        // Buffered path: redraw each dirty part into the buffer under its lock, then request
        // repaints.
        if (backGraphics != null) {
            if (this.redrawBackground) {
                synchronized (backBuffer) {
                    this.drawingToBuffer = true;
                    paintList(backGraphics);
                    this.drawingToBuffer = false;
                }
            }
            if (!this.running) {
                return;
            }
            if (this.redrawText) {
                synchronized (backBuffer) {
                    this.drawingToBuffer = true;
                    paintScrollArea(backGraphics);
                    this.drawingToBuffer = false;
                }
            }
            if (!this.running) {
                return;
            }
            if (this.redrawText) {
                // A change to the strip alone repaints just its rectangle.
                repaint(this.scrollX, this.scrollY, this.screenWidth, this.footerHeight);
            }
            if (!this.running) {
                return;
            }
            // A panel change or animation repaints the whole screen.
            if (this.redrawBackground || isAnimating()) {
                repaint();
            }
            if (!this.running) {
                return;
            }
            if (this.redrawText || this.redrawBackground || isAnimating()) {
                this.redrawText = false;
                this.redrawBackground = false;
            }
            return;
        }
        if (this.redrawBackground || this.redrawText) {
            repaint();
            this.redrawText = false;
            this.redrawBackground = false;
        }
    }

    /**
     * Always false here. A true value would make tick repaint the whole screen every tick.
     */
    public boolean isAnimating() {
        return false;
    }

    /**
     * tick does nothing afterwards until show sets running again.
     */
    public void stop() {
        this.running = false;
    }

    /**
     * With no callback, shows previousScreen if one is set, then forwards the command to the
     * midlet. With a callback, no calls onNo, yes calls onYes, and any other command, such as ok,
     * goes to the midlet.
     */
    public void commandAction(Command c, Displayable d) {
        if (this.callback == null) {
            if (this.previousScreen != null) {
                this.midlet.showScreen(this.previousScreen);
            }
            this.midlet.commandAction(c, d);
        } else if (c == DrameRoMidlet.no) {
            this.callback.onNo();
        } else if (c == DrameRoMidlet.yes) {
            this.callback.onYes();
        } else {
            this.midlet.commandAction(c, d);
        }
    }
}
