/*
 * Shows a scrollable detail page: an optional icon centred at the top, optional content (an Image
 * or an Entry frame) with wrapped text beside it, then title rows and label/value rows. setContent
 * stores the content and calls layoutLines, which fills wrappedText, labelLines and lineOffsets
 * and computes contentHeight, firstLineY and panelX. paintList then draws only from those fields,
 * so layout changes belong in layoutLines. setImage only sets the icon, so it has to be called
 * before setContent for the icon height to count in the scroll range.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import dramero.DrameRoMidlet;

public class MessageView extends CanvasScreen {

    /**
     * Pixels scrolled from the top. setContent resets it to 0, and paintList takes it from the
     * scrollbar only when the content overflows the panel.
     */
    public int scrollOffset;
    /**
     * Full scrollable height: the taller of the text rows and the content, plus 9 per label row,
     * plus the icon height.
     */
    public int contentHeight;
    public String[] labelLines;
    /**
     * Parallel to labelLines: each row's x offset, which is added to panelX when the row is drawn.
     */
    public int[] lineOffsets;
    public Displayable owner;
    private String[] wrappedText;
    private String title;
    private String footer;
    private Object content;
    private Image image;
    private Image icon;
    private Entry bubble;
    /**
     * Shift that centres a single text row beside taller content, and 0 otherwise.
     */
    public int textOffsetY;
    /**
     * Y at which the title and label rows start, just below the text/content block.
     */
    public int firstLineY;
    public int contentWidth;
    public int minHeight;

    public void setImage(byte[] bytes) {
        try {
            this.icon = Image.createImage(bytes, 0, bytes.length);
        }
        catch (Exception ex) {
        }
    }

    // Lines are laid out with a fixed height of 9 pixels.
    public void layoutLines(String text, Vector labels, Vector values) {
        LineMeasurer lineMeasurer = this.midlet.lineMeasurer;
        // The text width leaves room for one and a half scroll bar tiles, e.g. a panel of 176 with
        // a tile of 8 gives 164.
        int textWidth = this.panelWidth - this.scrollbar.tileWidth * 3 / 2;
        // With no content both sizes are 0, so the text wraps in the full width.
        this.minHeight = ((this.content == null) ? 0 : ((this.content instanceof Image) ? this.image.getHeight() : this.bubble.sheet.frameHeight));
        this.contentWidth = ((this.content == null) ? 0 : ((this.content instanceof Image) ? this.image.getWidth() : this.bubble.sheet.frameWidth));
        if (text == null) {
            this.wrappedText = null;
        }
        else {
            Vector wrapped = TextWrapper.wrapText(text, this.midlet.lineMeasurer, textWidth - this.contentWidth, true);
            this.wrappedText = new String[wrapped.size()];
            for (int i = 0; i < wrapped.size(); ++i) {
                this.wrappedText[i] = (String)wrapped.elementAt(i);
            }
        }
        Vector lineList = new Vector();
        Vector offsets = new Vector();
        // Title rows come first, left-aligned with offset 0 and wrapped to the full width.
        Vector titleLines = TextWrapper.wrapText(this.title, this.midlet.lineMeasurer, textWidth, true);
        for (int i = 0; i < titleLines.size(); ++i) {
            lineList.addElement(titleLines.elementAt(i));
            offsets.addElement(new Integer(0));
        }
        for (int j = 0; j < labels.size(); ++j) {
            String label = (String)labels.elementAt(j);
            // values must hold at least as many elements as labels. Values that are not Strings
            // add neither a line nor an offset.
            if (values != null) {
                String labelText = new StringBuffer().append(label).append(": ").toString();
                Object element = values.elementAt(j);
                if (element instanceof String) {
                    String value;
                    if (((String)element).length() == 0) {
                        value = "-";
                    }
                    else {
                        value = (String)element;
                    }
                    int labelOwnLine = 0;
                    // A label wider than half the width takes its own row. A shorter one is
                    // right-aligned to the midpoint, e.g. width 164 and a label of 50 give offset
                    // 82 - 50 = 32.
                    if (lineMeasurer.stringWidth(labelText) > textWidth / 2) {
                        lineList.addElement(labelText);
                        offsets.addElement(new Integer(0));
                        labelOwnLine = 1;
                    }
                    else {
                        offsets.addElement(new Integer(textWidth / 2 - lineMeasurer.stringWidth(labelText)));
                    }
                    // A wide value goes under its label. It is right-aligned if it fits the full
                    // width and wrapped into left-aligned rows if it does not.
                    if (lineMeasurer.stringWidth(value) > textWidth / 2) {
                        if (labelOwnLine == 0) {
                            // No offset is added for this row. It uses the one already stored for
                            // the label, which keeps the offsets in step with the lines.
                            lineList.addElement(labelText);
                        }
                        if (lineMeasurer.stringWidth(value) > textWidth) {
                            Vector valueLines = TextWrapper.wrapText(value, lineMeasurer, textWidth, false);
                            for (int k = 0; k < valueLines.size(); ++k) {
                                lineList.addElement((String)valueLines.elementAt(k));
                                offsets.addElement(new Integer(0));
                            }
                        }
                        else {
                            lineList.addElement(value);
                            offsets.addElement(new Integer(textWidth - lineMeasurer.stringWidth(value)));
                        }
                    }
                    else if (labelOwnLine != 0) {
                        // After a label on its own row, a short value starts at the midpoint.
                        lineList.addElement(value);
                        offsets.addElement(new Integer(textWidth / 2));
                    }
                    else {
                        // This row uses the label's offset, so the label ends and the value begins
                        // at the midpoint.
                        lineList.addElement(new StringBuffer().append(labelText).append(value).toString());
                    }
                }
            }
            else {
                // With no values, each label is a centred heading row.
                lineList.addElement(label);
                offsets.addElement(new Integer(textWidth / 2 - lineMeasurer.stringWidth(label) / 2));
            }
        }
        this.labelLines = new String[lineList.size()];
        this.lineOffsets = new int[offsets.size()];
        if (text != null) {
            this.contentHeight = this.wrappedText.length * 9;
        }
        else {
            this.contentHeight = 0;
        }
        this.textOffsetY = 0;
        if (this.contentHeight < this.minHeight) {
            this.contentHeight = this.minHeight;
            // Only a single text row is centred, e.g. minHeight 32 gives 32/2 - 9/2 = 16 - 4 = 12.
            if (this.wrappedText != null && this.wrappedText.length == 1) {
                if (this.minHeight == 0) {
                    this.textOffsetY = 0;
                }
                else {
                    this.textOffsetY = this.minHeight / 2 - 9 / 2;
                }
            }
        }
        this.firstLineY = this.contentHeight;
        for (int l = 0; l < lineList.size(); ++l) {
            this.labelLines[l] = (String)lineList.elementAt(l);
            this.lineOffsets[l] = ((Integer)offsets.elementAt(l)).intValue();
            this.contentHeight += 9;
        }
        // The icon drawn above everything counts in the height to scroll.
        if (this.icon != null) {
            this.contentHeight += this.icon.getHeight();
        }
        // Overflowing content moves the text right by one and a half tiles, which leaves room for
        // the scroll bar drawn in paintList.
        if (this.contentHeight > this.panelHeight) {
            this.panelX = this.scrollbar.tileWidth * 3 / 2;
        }
        else {
            this.panelX = this.scrollbar.tileWidth / 2;
        }
    }

    public void paintList(Graphics graphics) {
        graphics.setClip(0, 0, this.panelWidth, this.panelHeight);
        graphics.setColor(super.backgroundColor);
        graphics.fillRect(0, 0, this.panelWidth, this.panelHeight);
        LineMeasurer lineMeasurer = this.midlet.lineMeasurer;
        // The scroll range is contentHeight minus panelHeight, e.g. 300 - 200 gives 0..100. When
        // everything fits, no bar is drawn and scrollOffset keeps its value, which is 0 after
        // setContent.
        if (this.contentHeight > this.panelHeight) {
            this.scrollbar.minValue = 0;
            this.scrollbar.maxValue = this.contentHeight - this.panelHeight;
            this.scrollOffset = this.scrollbar.value;
            this.scrollbar.draw(graphics, 0, 0, this.panelHeight, false);
        }
        int top = 0;
        if (this.icon != null) {
            graphics.drawImage(this.icon, (this.panelWidth - this.icon.getWidth()) / 2, -this.scrollOffset, 0);
            // The icon scrolls with the page, and top pushes everything below it down.
            top = this.icon.getHeight();
        }
        if (this.content != null) {
            if (this.content instanceof Image) {
                // With no text the content is centred on the screen width. With text it sits at
                // panelX, and the text starts 2 pixels to its right.
                graphics.drawImage(this.image, (this.wrappedText == null) ? ((this.screenWidth - this.image.getWidth()) / 2) : this.panelX, -this.scrollOffset + top, 0);
            }
            else {
                this.bubble.sheet.drawFrame(this.bubble.frame, (this.wrappedText == null) ? ((this.screenWidth - this.contentWidth) / 2) : this.panelX, -this.scrollOffset + top, graphics);
            }
        }
        int textX;
        if (this.content == null) {
            textX = this.panelX;
        }
        else {
            textX = this.contentWidth + this.panelX + 2;
        }
        int textY = this.textOffsetY + top;
        if (this.wrappedText != null) {
            for (int i = 0; i < this.wrappedText.length; ++i) {
                // Rows outside the visible band are skipped, but each still advances y by 9 so
                // that later rows stay in place.
                if (textY + 9 > this.scrollOffset && textY < this.scrollOffset + this.panelHeight) {
                    lineMeasurer.drawText(this.wrappedText[i], textX, textY - this.scrollOffset, graphics);
                }
                textY += 9;
            }
        }
        int lineY = this.firstLineY + top;
        for (int j = 0; j < this.labelLines.length; ++j) {
            if (lineY + 9 > this.scrollOffset && lineY < this.scrollOffset + this.panelHeight) {
                lineMeasurer.drawText(this.labelLines[j], this.lineOffsets[j] + this.panelX, lineY - this.scrollOffset, graphics);
            }
            lineY += 9;
        }
    }

    public MessageView(DrameRoMidlet drameRoMidlet) {
        super(drameRoMidlet);
        // One scroll step is one text row.
        this.scrollbar.step = 9;
        // Used as the background fill colour in paintList.
        super.backgroundColor = 12632256;
    }

    /**
     * Resets scrolling and lays out the label lines before the footer is shown.
     */
    public void setContent(Object content, String text, String title, Vector labels, Vector values, String footer, Displayable owner) {
        this.content = content;
        if (content != null) {
            // The type of content picks the field that paintList draws from. The other field keeps
            // any earlier value.
            if (content instanceof Image) {
                this.image = (Image)content;
            }
            else {
                this.bubble = (Entry)content;
            }
        }
        this.labelLines = null;
        this.scrollOffset = 0;
        this.owner = owner;
        this.title = title;
        this.footer = footer;
        this.layoutLines(text, labels, values);
        super.showMessage(footer);
    }
}
