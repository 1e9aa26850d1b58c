/*
 * Polls the midlet's current screen on a background thread. About every 200 ms, or sooner once a
 * ListScreen asks for a background redraw, it calls tick on a running, shown ListScreen. Clearing
 * running ends the thread within one 20 ms step. Exceptions are swallowed, so the loop keeps
 * going.
 */
package unnamed;

import dramero.DrameRoMidlet;

public class AutoRefresher implements Runnable
{
	public Thread refreshThread;
	public boolean running;
	public DrameRoMidlet midlet;

	public AutoRefresher(DrameRoMidlet m)
	{
		midlet = m;
	}

	public void start()
	{
		refreshThread = new Thread(this);
		running = true;
		refreshThread.start();
	}

	public void run()
	{
		while(running)
		{
			try
			{
				for(int i=0; i<10; i++)
				{
					Thread.sleep(20);
					if(!running) return;
					Object shown = midlet.currentScreen;
					if(shown instanceof ListScreen && ((ListScreen)shown).redrawBackground)
						break;
				}
				if(!running) return;
				// The screen is read once, so the one checked is the one ticked.
				Object screen = midlet.currentScreen;
				if(screen instanceof ListScreen &&
				   ((ListScreen)screen).running &&
				   ((ListScreen)screen).isShown())
					((ListScreen)screen).tick();
			}
			catch(Exception e)
			{
			}
		}
	}
}
