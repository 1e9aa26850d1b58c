/*
 * Turns elapsed wall-clock time into whole periods. consumeTicks returns the periods passed since
 * its last call and carries leftover milliseconds forward. reset should come first.
 */
package unnamed;

public class Stopwatch
{
	private long lastTime;
	private long remainder;
	public int period;

	public Stopwatch(int period)
	{
		this.period = period;
	}

	public void reset()
	{
		lastTime = System.currentTimeMillis();
		remainder = 0;
	}

	public int consumeTicks()
	{
		long currentTime = System.currentTimeMillis();
		if(currentTime <= lastTime)
			return 0; // если время стояло или вернулось

		if(currentTime + remainder > lastTime)
		{
			long delta =
					currentTime + remainder - lastTime;

			lastTime = currentTime;
			remainder = delta % period;
			// With period 100, remainder 30 and 250 ms elapsed, delta is 280, so this returns 2
			// and keeps 80.
			return (int)(delta / period);
		}
		else
		{
			remainder += currentTime - lastTime;
			return 0;
		}
	}
}
