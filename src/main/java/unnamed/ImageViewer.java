/*
 * Shows one image centred on a green canvas and lets the user page through a set of images.
 * showPage stores the image and the return screen. It offers previous and next commands only where
 * another page exists, and shows the title with a page count.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import dramero.DrameRoMidlet;

public class ImageViewer extends CanvasScreen
{
	public Image image;

	public ImageViewer(DrameRoMidlet m)
	{
		super(m);

		addCommand(DrameRoMidlet.backAlt);
	}

	public void paintList(Graphics g)
	{
		int scrW = width;
		int scrH = height;

		g.setColor(0x259A1B);
		g.setClip(0, 0, scrW, scrH);
		g.fillRect(0, 0, scrW, scrH);

		g.drawImage(image, scrW/2, scrH/2, Graphics.HCENTER | Graphics.VCENTER);
	}

	public void showPage(Image image, String title, int page, int pageCount, Displayable back)
	{
		returnScreen = back;
		this.image = image;

		// Paging commands are removed first, so a reused viewer offers only those of this page.
		removeCommand(DrameRoMidlet.prevPhoto);
		removeCommand(DrameRoMidlet.nextPhoto);
		if(page > 0)
			addCommand(DrameRoMidlet.prevPhoto);

		if(page < pageCount - 1)
			addCommand(DrameRoMidlet.nextPhoto);

		// For page 0 of 3 the suffix reads " (1 из 3)"; a single page adds no suffix.
		String pageInfo = pageCount > 1 ? (" ("+ (page + 1) +
				" из "+ pageCount+")") : "";
		showMessage(title + pageInfo);
	}
}
