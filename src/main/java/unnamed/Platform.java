/*
 * Gathers device services behind static helpers: single-record storage in the record store, image
 * loading, vibration, screen switching and opening a map. It also holds a file picker that browses
 * the phone's file system and uploads a chosen file as a packet through the shared serverLink.
 * Storage failures are ignored, a failed image load returns null, and a failed file read shows an
 * alert.
 */
package unnamed;

import com.siemens.mp.game.Vibrator;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import dramero.DrameRoMidlet;

public class Platform extends Canvas implements Runnable
{
	/**
	 * Shared link used by the file picker to send uploads; it must be set before any upload.
	 */
	public static ServerLink serverLink;

	/**
	 * Any failure, including a store that does not exist, is ignored.
	 */
	public static void deleteStore(String name)
	{
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch (Exception e)
		{
		}
	}


	/**
	 * Opens or creates the named store and returns the first record its enumeration yields. The
	 * enumeration has no comparator, so with several records any one of them may come back. An
	 * empty store makes nextRecord throw, and null is returned.
	 */
	public static byte[] readRecord(String name)
	{
		RecordStore recordStore = null;

		try
		{
			recordStore = RecordStore.openRecordStore(name, true);

			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			byte[] result = enumeration.nextRecord();
			enumeration.destroy();

			recordStore.closeRecordStore();

			return result;
		}
		catch (Exception e)
		{
			try
			{
				// recordStore is still null if opening failed; the exception this close then
				// raises is caught as well.
				recordStore.closeRecordStore();
			} catch (Exception ex)
			{
			}
			return null;
		}
	}

	/**
	 * Adds data as a new record rather than replacing earlier ones; any error is ignored.
	 */
	public static void writeRecord(String name, byte[] data)
	{
		RecordStore recordStore = null;

		try
		{
			recordStore = RecordStore.openRecordStore(name, true);
			recordStore.addRecord(data, 0, data.length);
			recordStore.closeRecordStore();
		}
		catch (Exception e)
		{
			try
			{
				recordStore.closeRecordStore();
			} catch (Exception ex)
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


	public static void showMap(DrameRoMidlet instance, Vector rooms,
	                            int parentId, int mode)
	{
		// A new MapScreen is built for each call.
		new MapScreen(instance).showMap(rooms, parentId, mode);
	}



	/**
	 * Prints the name and returns null when the resource cannot be loaded.
	 */
	public static Image loadImage(String filename)
	{
		try
		{
			return Image.createImage(filename);
		}
		catch (Exception e)
		{
			System.out.println("cannot load " + filename);
		}

		return null;
	}


	public static ServerLink createServerLink(ResultListener resultListener)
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
		instance.showScreen(screen);
	}


	public static void setDelay(int delay)
	{
	}


	/**
	 * Lets the user pick a picture among the phone's files and uploads it as packet 42; the
	 * server answers 43 when it is stored and 40 when it is not a picture.
	 */
	public static void pickImage(DrameRoMidlet m, Displayable back)
	{
		// Starts at the list of file system roots.
		new FilePicker(m, back).open("");
	}


	/**
	 * A list of the file system roots, then of a folder's files and folders; choosing a folder
	 * opens it and choosing a file uploads it.
	 */
	static class FilePicker implements CommandListener
	{
		public DrameRoMidlet midlet;
		public Displayable back;
		public List list = new List("Загрузить фото", List.IMPLICIT);
		// "" for the list of roots, otherwise a folder path ending with '/'
		public String path;

		public FilePicker(DrameRoMidlet m, Displayable back)
		{
			midlet = m;
			this.back = back;
			list.addCommand(DrameRoMidlet.backAlt);
			list.setCommandListener(this);
		}

		/**
		 * Lists the roots when folder is empty, otherwise the folder's entries. path and the list
		 * change only after listing succeeds, so a failed open keeps the previous folder and shows
		 * an alert that returns to back.
		 */
		public void open(String folder)
		{
			try
			{
				Enumeration e;
				if (folder.length() == 0)
					e = FileSystemRegistry.listRoots();
				else
				{
					FileConnection fc = (FileConnection) Connector.open("file:///" + folder, Connector.READ);
					e = fc.list();
					fc.close();
				}
				path = folder;
				list.deleteAll();
				// Inside a folder the first row is "..", so entries start at row 1 there.
				if (folder.length() > 0)
					list.append("..", null);
				while (e.hasMoreElements())
					list.append((String) e.nextElement(), null);
				midlet.showScreen(list);
			}
			catch (Exception ex)
			{
				midlet.showAlertText("Не удалось прочитать файл.", back, true);
			}
		}

		public void commandAction(Command c, Displayable d)
		{
			if (c == DrameRoMidlet.backAlt)
			{
				midlet.showScreen(back);
				return;
			}
			String name = list.getString(list.getSelectedIndex());
			// ".." cuts path after its second-last '/': "a/b/" gives "a/", and a root "e:/" gives
			// "" (lastIndexOf returns -1), which lists the roots again. Names ending in '/' are
			// folders and are opened; anything else is uploaded.
			if (name.equals(".."))
				open(path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1));
			else if (name.endsWith("/"))
				open(path + name);
			else
				upload(path + name);
		}

		/**
		 * Reads the whole file into an array of its reported size. It loops because read may
		 * return fewer bytes than asked. It then shows a progress screen and sends the bytes as
		 * packet 42 through serverLink.
		 */
		public void upload(String file)
		{
			try
			{
				FileConnection fc = (FileConnection) Connector.open("file:///" + file, Connector.READ);
				byte[] data = new byte[(int) fc.fileSize()];
				InputStream in = fc.openInputStream();
				int total = 0;
				int count;
				while (total < data.length && (count = in.read(data, total, data.length - total)) > 0)
					total += count;
				in.close();
				fc.close();
				midlet.showProgress("Пожалуйста, ждите", "Загружаю фото, пожалуйста подождите", back);
				serverLink.send(new Packet((byte) 42, data));
			}
			catch (Exception ex)
			{
				midlet.showAlertText("Не удалось прочитать файл.", back, true);
			}
		}
	}


	public static void vibrate(int times, int delay)
	{
		Vibrator.triggerVibrator(delay);
	}
}
