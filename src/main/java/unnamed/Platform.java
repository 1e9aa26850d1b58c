package unnamed;

import com.siemens.mp.game.Vibrator;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import dramero.DrameRoMidlet;

public class Platform extends Canvas implements Runnable
{
	public static ServerLink screen;

	public static void deleteStore(String id)
	{
		try
		{
			RecordStore.deleteRecordStore(id);
		}
		catch (Exception e)
		{
		}
	}


	/**
	 * Returns the first record of the store, creating the store if absent; any failure yields
	 * null.
	 */
	public static byte[] readRecord(String name)
	{
		RecordStore recordStore = null;

		try
		{
			byte[] result = null;
			recordStore = RecordStore.openRecordStore(name, true);

			// The enumeration order is unspecified, so with several records the returned one is
			// not fixed.
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			result = enumeration.nextRecord();
			enumeration.destroy();

			recordStore.closeRecordStore();

			return result;
		}
		catch (Exception e)
		{
			try
			{
				// recordStore may still be null if opening failed; the resulting exception is
				// swallowed.
				recordStore.closeRecordStore();
			} catch (Exception ex)
			{
			}
			return null;
		}
	}

	/**
	 * Appends a new record each call rather than replacing an existing one; errors are ignored.
	 */
	public static void writeRecord(String recordName, byte[] data)
	{
		RecordStore recordStore = null;

		try
		{
			recordStore = RecordStore.openRecordStore(recordName, true);
			recordStore.addRecord(data, 0, data.length);
			recordStore.closeRecordStore();
		}
		catch (Exception e)
		{
			try
			{
				recordStore.closeRecordStore();
			} catch (Exception ex2)
			{
			}
		}
	}


	public void run()
	{
	}


	public static void collectGarbage()
	{
		System.gc();
	}


	public static void showList(DrameRoMidlet instance, Vector mappings,
	                            int deltaX, int deltaY)
	{
		new MapScreen(instance).showMap(mappings, deltaX, deltaY);
	}



	public static Image loadImage(String filename)
	{
		try
		{
			Image result = null;

			if (result == null)
			{
				result = Image.createImage(filename);
			}

			return result;
		}
		catch (Exception e)
		{
			System.out.println("cannot load " + filename);
		}

		return null;
	}


	public static ServerLink createView(ResultListener resultListener)
	{
		return new ServerLink(resultListener);
	}

	public void paint(Graphics g)
	{
	}


	public static void reset(int myId)
	{
	}


	public static void showScreen(DrameRoMidlet instance, Displayable screen)
	{
		new ScreenNavigator(instance).show(screen);
	}


	/**
	 * Only delay is used as the vibration length; times is ignored.
	 */
	public static void vibrate(int times, int delay)
	{
		Vibrator.triggerVibrator(delay);
	}
}
