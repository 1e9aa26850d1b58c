/*
 * Shows a waiting message whose last line cycles through one, two and three trailing dots.
 * showWaiting builds the three frames from that line, and each onUpdate moves to the next frame
 * and asks for a redraw. onUpdate relies on showWaiting having run first.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

import dramero.DrameRoMidlet;

public class WaitDialog extends ListScreen
{
	public Displayable returnScreen;
	public int dotIndex;
	public String[] dotFrames;

	public WaitDialog(DrameRoMidlet m)
	{
		super(m);
		addCommand(DrameRoMidlet.exit);
	}

	public void showWaiting(String title, String message,
							Displayable backScreen)
	{
		returnScreen = backScreen;
		int dotCount = 3;

		dotIndex = 0;
		super.open(title, message, 1, null, null);

		try
		{
			Thread.sleep(200);
		}
		catch (Exception e)
		{
		}

		dotFrames = new String[dotCount];
		for(int j=0; j<dotCount; j++)
		{
			// For a last line "Wait", the frames are "Wait.", "Wait.." and "Wait...".
			dotFrames[j] = lines[lines.length - 1];
			for(int i=0; i<=j; i++)
				dotFrames[j] += ".";
		}
		setCommandListener(midlet);
	}

	public void stop()
	{
		returnScreen = null;
		super.stop();
	}

	public void onUpdate()
	{
		System.gc();
		// The index wraps from 2 back to 0, so the dots grow to three and then restart at one.
		if(++dotIndex >= dotFrames.length)
			dotIndex = 0;
		lines[lines.length - 1] = dotFrames[dotIndex];
		redrawBackground = true;
	}
}
