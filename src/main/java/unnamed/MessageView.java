package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import dramero.DrameRoMidlet;

public class MessageView extends ChatScreen2 {

    public int scrollY;
    public int contentHeight;
    public String[] lines;
    public int[] lineOffsets;
    public Displayable owner;
    private String[] wrappedText;
    private String title;
    private String footer;
    private Object content;
    private Image image;
    private Image icon;
    private Entry bubble;
    public int textOffsetY;
    public int firstLineY;
    public int contentWidth;
    public int minHeight;

    /**
     * A failed decode, including null bytes, leaves the previous icon in place.
     */
    public void setImage(final byte[] bytes) {
        try {
            this.icon = Image.createImage(bytes, 0, bytes.length);
        }
        catch (Exception ex2) {
        }
    }

    // Lines are laid out with a fixed height of 9 pixels.
    public void layoutLines(final String s, Vector vector, Vector result) {
        final LineMeasurer basicIcons = this.midlet2.basicIcons;
        // Usable width is the panel less one and a half cursor tiles. Example: panel 176 and tile
        // 8 give 164.
        final int n = this.panelWidth - this.listCursor.tileWidth * 3 / 2;
        // Body text wraps beside the image or bubble, so its width is subtracted from the wrap
        // width.
        this.minHeight = ((this.content == null) ? 0 : ((this.content instanceof Image) ? this.image.getHeight() : this.bubble.item.frameHeight));
        this.contentWidth = ((this.content == null) ? 0 : ((this.content instanceof Image) ? this.image.getWidth() : this.bubble.item.frameWidth));
        if (s == null) {
            this.wrappedText = null;
        }
        else {
            final Vector wrapped = TextWrapper.wrapText(s, this.midlet2.basicIcons, n - this.contentWidth, true);
            this.wrappedText = new String[wrapped.size()];
            for (int i = 0; i < wrapped.size(); ++i) {
                this.wrappedText[i] = (String)wrapped.elementAt(i);
            }
        }
        final Vector result2 = new Vector();
        final Vector offsets = new Vector();
        final Vector titleLines = TextWrapper.wrapText(this.title, this.midlet2.basicIcons, n, true);
        for (int i = 0; i < titleLines.size(); ++i) {
            result2.addElement(titleLines.elementAt(i));
            offsets.addElement(new Integer(0));
        }
        for (int j = 0; j < vector.size(); ++j) {
            final String s2 = (String)vector.elementAt(j);
            // result must hold at least as many elements as vector. Values that are not Strings
            // add neither a line nor an offset.
            if (result != null) {
                final String text = new StringBuffer().append(s2).append(": ").toString();
                final Object element = result.elementAt(j);
                if (element instanceof String) {
                    String s3;
                    // An empty value is shown as "-".
                    if (((String)element).length() == 0) {
                        s3 = "-";
                    }
                    else {
                        s3 = (String)element;
                    }
                    int x = 0;
                    // A label wider than half the width gets its own line. Otherwise it is offset
                    // so that it ends at the middle.
                    if (basicIcons.stringWidth(text) > n / 2) {
                        result2.addElement(text);
                        offsets.addElement(new Integer(0));
                        x = 1;
                    }
                    else {
                        offsets.addElement(new Integer(n / 2 - basicIcons.stringWidth(text)));
                    }
                    // A wide value that fits the full width is right-aligned. A value wider than
                    // the full width is wrapped at offset 0.
                    if (basicIcons.stringWidth(s3) > n / 2) {
                        if (x == 0) {
                            result2.addElement(text);
                        }
                        if (basicIcons.stringWidth(s3) > n) {
                            final Vector valueLines = TextWrapper.wrapText(s3, basicIcons, n, false);
                            for (int k = 0; k < valueLines.size(); ++k) {
                                result2.addElement((String)valueLines.elementAt(k));
                                offsets.addElement(new Integer(0));
                            }
                        }
                        else {
                            result2.addElement(s3);
                            offsets.addElement(new Integer(n - basicIcons.stringWidth(s3)));
                        }
                    }
                    else if (x != 0) {
                        result2.addElement(s3);
                        offsets.addElement(new Integer(n / 2));
                    }
                    else {
                        // Label and value share one line, using the offset already added for the
                        // label.
                        result2.addElement(new StringBuffer().append(text).append(s3).toString());
                    }
                }
            }
            else {
                // Without values, each entry is centred: offset is half the width minus half the
                // string width.
                result2.addElement(s2);
                offsets.addElement(new Integer(n / 2 - basicIcons.stringWidth(s2) / 2));
            }
        }
        this.lines = new String[result2.size()];
        this.lineOffsets = new int[offsets.size()];
        if (s != null) {
            this.contentHeight = this.wrappedText.length * 9;
        }
        else {
            this.contentHeight = 0;
        }
        this.textOffsetY = 0;
        // Body height is at least the image or bubble height. A single body line is centred on it.
        // Example: height 40 gives offset 20 - 4 = 16.
        if (this.contentHeight < this.minHeight) {
            this.contentHeight = this.minHeight;
            if (this.wrappedText != null && this.wrappedText.length == 1) {
                if (this.minHeight == 0) {
                    this.textOffsetY = 0;
                }
                else {
                    this.textOffsetY = this.minHeight / 2 - 9 / 2;
                }
            }
        }
        // The label lines start below the body block, at 9 pixels each.
        this.firstLineY = this.contentHeight;
        for (int l = 0; l < result2.size(); ++l) {
            this.lines[l] = (String)result2.elementAt(l);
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
            this.panelX = this.listCursor.tileWidth * 3 / 2;
        }
        else {
            this.panelX = this.listCursor.tileWidth / 2;
        }
    }

    public void paintList(final Graphics graphics) {
        graphics.setClip(0, 0, this.panelWidth, this.panelHeight);
        graphics.setColor(super.rowIndex);
        graphics.fillRect(0, 0, this.panelWidth, this.panelHeight);
        final LineMeasurer basicIcons = this.midlet2.basicIcons;
        // The scroll bar and scroll range exist only when content is taller than the panel. The
        // range runs from 0 to the overflow.
        if (this.contentHeight > this.panelHeight) {
            this.listCursor.minValue = 0;
            this.listCursor.maxValue = this.contentHeight - this.panelHeight;
            this.scrollY = this.listCursor.value;
            this.listCursor.draw(graphics, 0, 0, this.panelHeight, false);
        }
        int n = 0;
        if (this.icon != null) {
            // The icon is centred at the top and pushes everything else down by its height.
            graphics.drawImage(this.icon, (this.panelWidth - this.icon.getWidth()) / 2, -this.scrollY, 0);
            n = 0 + this.icon.getHeight();
        }
        if (this.content != null) {
            if (this.content instanceof Image) {
                // Without body text the content is centred on the screen. With text it sits at
                // panelX and the text follows it.
                graphics.drawImage(this.image, (this.wrappedText == null) ? ((this.screenWidth - this.image.getWidth()) / 2) : this.panelX, -this.scrollY + n, 0);
            }
            else {
                this.bubble.item.drawFrame(this.bubble.weight, (this.wrappedText == null) ? ((this.screenWidth - this.contentWidth) / 2) : this.panelX, -this.scrollY + n, graphics);
            }
        }
        final int n2 = this.textOffsetY + n;
        int contentWidth;
        if (this.content == null) {
            contentWidth = this.panelX;
        }
        else {
            // The text starts 2 pixels right of the content.
            contentWidth = this.contentWidth + this.panelX + 2;
        }
        int n3 = n2;
        if (this.wrappedText != null) {
            for (int i = 0; i < this.wrappedText.length; ++i) {
                // Only lines overlapping the visible band are drawn.
                if (n3 + 9 > this.scrollY && n3 < this.scrollY + this.panelHeight) {
                    basicIcons.drawText(this.wrappedText[i], contentWidth, n3 - this.scrollY, graphics);
                }
                n3 += 9;
            }
        }
        int n4 = this.firstLineY + n;
        for (int j = 0; j < this.lines.length; ++j) {
            if (n4 + 9 > this.scrollY && n4 < this.scrollY + this.panelHeight) {
                basicIcons.drawText(this.lines[j], this.lineOffsets[j] + this.panelX, n4 - this.scrollY, graphics);
            }
            n4 += 9;
        }
    }

    public MessageView(final DrameRoMidlet drameRoMidlet) {
        super(drameRoMidlet);
        // The scroll step equals the line height, so each step moves one line.
        this.listCursor.step = 9;
        // Used as the background fill colour in paintList.
        super.rowIndex = 12632256;
    }

    /**
     * Resets scrolling and lays out the lines before the footer is shown.
     */
    public void setContent(final Object content, final String s, final String title, final Vector vector, final Vector vector2, final String footer, final Displayable owner) {
        this.content = content;
        if (content != null) {
            if (content instanceof Image) {
                this.image = (Image)content;
            }
            else {
                this.bubble = (Entry)content;
            }
        }
        this.lines = null;
        this.scrollY = 0;
        this.owner = owner;
        this.title = title;
        this.content = content;
        this.footer = footer;
        this.layoutLines(s, vector, vector2);
        super.showMessage(footer);
    }
}
