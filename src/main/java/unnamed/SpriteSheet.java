package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet
{ 
  public Image image;
  public int frameWidth, frameHeight;
  public int columns;
  public int delay;
  
  public SpriteSheet(String resourceName, int frameWidth, int frameHeight, int delay)
  {
    this.delay = delay;
    this.image = Platform.loadImage(resourceName); 
    this.frameWidth = frameWidth; this.frameHeight = frameHeight;
    // Frames are laid out row by row; a sheet 90 wide with 45-pixel frames has 2 columns, so frame
    // 3 is at column 1, row 1.
    columns = this.image.getWidth() / frameWidth;
  }

  public void drawFrame(int frame, int x, int y, Graphics g)
  {
    int sx = (frame % columns) * frameWidth;
    int sy = (frame / columns) * frameHeight;
    // save original clip values
    int ox = g.getClipX(); int oy = g.getClipY(); int ow = g.getClipWidth(); int oh = g.getClipHeight();
    // apply old clipping for frame coordinates
    int x1 = x; int x2 = x1+frameWidth;
    int y1 = y; int y2 = y1+frameHeight;
    // check if frame is completely out of old clip area
    if (x1 >= ox + ow || x2 < ox || y1 >= oy + oh || y2 < oy) return; // outside of visible original clip
    // actually apply old clip
    if (x1 < ox) { x1 = ox; }
    if (y1 < oy) { y1 = oy; }
    if (x2 > ox + ow) { x2 = (ox + ow); }
    if (y2 > oy + oh) { y2 = (oy + oh); }
    // Narrowing the clip to the frame means only that cell of the sheet shows when the whole image
    // is drawn shifted by the cell's position.
    g.setClip(x1, y1, x2-x1, y2-y1);
    // draw frame within old clipping
    g.drawImage(image, x-sx, y-sy, Graphics.TOP | Graphics.LEFT);
    // restore old clip
    g.setClip(ox, oy, ow, oh);
  }

  /**
   * cacheable is not used.
   */
  public Image createFrameImage(int frame, boolean cacheable)
  {
    Image img = Image.createImage(frameWidth, frameHeight);
    Graphics g = img.getGraphics();
    drawFrame(frame, 0, 0, g);
    return img;
  }
}
