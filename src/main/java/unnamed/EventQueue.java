package unnamed;

import java.util.Vector;

/**
 * 事件队列
 */
public final class EventQueue
{
	final int capacity;

	int[] lock;

	Vector items;

	MboxClient host;

	volatile boolean running;

	public EventQueue(MboxClient host)
	{
		running = false;
		lock = new int[0];

		capacity = 20;
		items = new Vector(20);

		this.host = host;
	}

	public final void clear()
	{
		synchronized (lock)
		{
			items.removeAllElements();
			lock.notifyAll();
		}
		Worker w = null;

		w.running = true;
	}

}
