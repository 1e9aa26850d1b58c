/*
 * Shows a scrolling list of chat rows, each with up to three icons and a line of text, on a canvas
 * with the inherited scrollbar. insertMessage and its wrappers add rows, adjust the scrollbar
 * range and request a repaint. paintList then draws a window of rows chosen from scrollbar.value.
 * open must run before painting, because it sets rowHeight and pageSize. In auto-scroll mode the
 * selected row's text runs through rowMarquee and gets an outline.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import dramero.DrameRoMidlet;

public class ChatScreen extends CanvasScreen {
    public int lastAddedIndex;
    public int pageSize;
    public int rowHeight;
    public boolean autoScroll = true;
    public long lastActivityTime;
    public int cursor;
    public String title;
    public Vector messages;
    public Marquee rowMarquee;
    public SpriteSheet icons;

    /**
     * Refreshes lastActivityTime when a redraw was already pending or after 5 seconds of quiet,
     * and always leaves redrawBackground set.
     */
    public void onUpdate() {
        if (redrawBackground) {
            lastActivityTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastActivityTime > 5000L) {
            redrawBackground = true;
            lastActivityTime = System.currentTimeMillis();
        }
        redrawBackground = true;
    }

    /**
     * Called for each visible row before it is drawn; it does nothing here, but a subclass can
     * override it.
     */
    public void onItemPaint(int index, ChatMessage chatMessage) {
    }

    public void paintList(Graphics graphics) {
        scrollbar.setMaxValue(messages.size() - 1);
        // In paged mode the range is cut by pageSize so the top row can't pass the last full page:
        // 20 messages with pageSize 5 gives 19 - 5 = 14.
        if (!autoScroll) {
            scrollbar.maxValue -= pageSize;
            if (scrollbar.maxValue < 0) {
                scrollbar.maxValue = 0;
            }
        }
        graphics.setClip(0, 0, width, height);
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, width, height);
        int tileWidth = scrollbar.tileWidth;
        int rowY = 0;
        cursor = scrollbar.value;
        int index = cursor;
        // Auto-scroll keeps the selected row near the bottom: with cursor 12 and pageSize 5 the
        // first row is 12 - 5 + 1 = 8, so rows 8 to 13 are drawn.
        if (autoScroll) {
            if (cursor < pageSize) {
                index = 0;
            } else {
                index = cursor - pageSize + 1;
            }
        }
        // At most pageSize + 1 rows are drawn, and the loop stops early at the end of messages.
        for (int i = 0; i < pageSize + 1 && index < messages.size(); ++index, ++i) {
            ChatMessage chatMessage = (ChatMessage) messages.elementAt(index);
            this.onItemPaint(index, chatMessage);
            int iconsWidth = 0;
            // An icon value of -1 means no icon. Each icon that is present shifts the text right
            // by the frame width of icons.
            if (chatMessage.icon1 != -1) {
                icons.drawFrame(chatMessage.icon1, tileWidth, rowY, graphics);
                iconsWidth += icons.frameWidth;
            }
            if (chatMessage.icon2 != -1) {
                icons.drawFrame(chatMessage.icon2, tileWidth + iconsWidth, rowY, graphics);
                iconsWidth += icons.frameWidth;
            }
            if (chatMessage.icon3 != -1) {
                icons.drawFrame(chatMessage.icon3, tileWidth + iconsWidth, rowY, graphics);
                iconsWidth += icons.frameWidth;
            }
            // Leaves a one-pixel gap between the scrollbar or icons and the text.
            int textX = tileWidth + 1 + iconsWidth;
            // Only the selected row in auto-scroll mode goes through rowMarquee. Every other row
            // is drawn as plain text.
            if (!(autoScroll && index == scrollbar.value)) {
                midlet.lineMeasurer.drawText(chatMessage.text, textX, rowY, graphics);
            } else {
                ++textX;
                // This compares references, so the marquee restarts only when a different String
                // object becomes selected; the same object keeps scrolling through step.
                if (chatMessage.text != rowMarquee.text) {
                    rowMarquee.init(chatMessage.text, textX, rowY, width - textX, this.midlet.lineMeasurer);
                } else {
                    rowMarquee.step();
                }
                rowMarquee.paint(graphics);
                graphics.setClip(0, 0, width, height);
                graphics.setColor(0);
                // This undoes the two extra pixels, so the 9-pixel-high outline starts right after
                // the icons and reaches width - 1.
                textX -= 2;
                int outlineWidth = width - textX - 1;
                graphics.drawRect(textX, rowY, outlineWidth, 9);
            }
            rowY += this.rowHeight;
        }
        // The range is set again after drawing, so the scrollbar below is drawn with these bounds.
        scrollbar.minValue = 0;
        if (autoScroll) {
            scrollbar.maxValue = messages.size() - 1;
        } else {
            scrollbar.maxValue = messages.size() - pageSize;
            if (scrollbar.maxValue < 0) {
                scrollbar.maxValue = 0;
            }
        }
        scrollbar.draw(graphics, 0, 0, height, false);
    }

    public int messageCount() {
        return messages.size();
    }

    public void clearMessages() {
        messages = new Vector();
        redrawBackground = true;
    }

    public String getTitle() {
        return title;
    }

    public ChatScreen(DrameRoMidlet drameroMidlet, String title, int unused) {
        super(drameroMidlet);
        backgroundColor = 14737632;
        icons = null;
        setTitle(title);
        messages = new Vector();
        rowMarquee = new Marquee();
    }

    public void setSelectedIndex(int value, boolean selected) {
        scrollbar.value = value;
        redrawBackground = true;
    }

    public int getSelectedIndex() {
        return scrollbar.value;
    }

    /**
     * Vector.elementAt throws when the list is empty or the index is out of range.
     */
    public ChatMessage getSelectedMessage() {
        return (ChatMessage) messages.elementAt(this.getSelectedIndex());
    }

    /**
     * Inserting at the start shifts every existing index up by one. lastAddedIndex records where
     * the new row landed.
     */
    public void insertMessage(String text, int icon1, boolean atStart) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.text = text;
        chatMessage.icon1 = icon1;
        if (atStart) {
            messages.insertElementAt(chatMessage, 0);
            lastAddedIndex = 0;
        } else {
            messages.addElement(chatMessage);
            lastAddedIndex = messages.size() - 1;
        }
        scrollbar.maxValue = messages.size() - 1;
        redrawBackground = true;
        repaint();
    }

    public void addMessage(String text, int icon1) {
        insertMessage(text, icon1, false);
    }

    /**
     * This depends on insertMessage having just set lastAddedIndex to the new row.
     */
    public void addMessageWithIcons(String text, int icon1, int icon2, int icon3) {
        insertMessage(text, icon1, false);
        ((ChatMessage) messages.elementAt(lastAddedIndex)).icon2 = icon2;
        ((ChatMessage) messages.elementAt(lastAddedIndex)).icon3 = icon3;
    }

    public void open() {
        cursor = 0;
        if (icons != null) {
            rowHeight = icons.frameHeight;
        } else {
            rowHeight = 9;
        }
        // With no icons and a height of 90, rowHeight is 9, so pageSize is 10.
        pageSize = height / rowHeight;
        footerFrame = 2;
        scrollbar.maxValue = messages.size() - 1;
        super.showMessage(title);
        // Clearing the marquee text makes the next paint call init for the selected row, unless
        // that row's text is this same string.
        rowMarquee.text = "";
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
