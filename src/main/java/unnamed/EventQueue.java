/*
 * Bounded request queue shared by callers of add and a worker thread calling next, with every
 * access synchronized on the lock array. add silently drops items once 20 are queued; next blocks
 * while the queue is empty and the worker runs.
 */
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

	/**
	 * 取队列的工作线程
	 */
	Worker worker;

	public EventQueue(MboxClient host)
	{
		running = false;
		lock = new int[0];

		capacity = 20;
		items = new Vector(capacity);

		this.host = host;
	}

	/**
	 * 加入一个请求; 队列满时丢弃
	 */
	public final void add(Object item)
	{
		synchronized (lock)
		{
			if (items.size() < capacity)
			{
				items.addElement(item);
			}
			lock.notifyAll();
		}
	}

	/**
	 * 取下一个请求, 队列空时等待; 工作线程停止后返回 null
	 */
	public final Object next()
	{
		synchronized (lock)
		{
			while (items.size() == 0 && worker.running)
			{
				try
				{
					lock.wait();
				}
				catch (InterruptedException e)
				{
				}
			}
			// Checked after waking, so a stopped worker gets null even with items still queued.
			if (!worker.running)
			{
				return null;
			}
			Object item = items.elementAt(0);
			items.removeElementAt(0);
			return item;
		}
	}

	public final void clear()
	{
		synchronized (lock)
		{
			items.removeAllElements();
			lock.notifyAll();
		}
		Worker w = worker;

		w.running = true;
	}

}
