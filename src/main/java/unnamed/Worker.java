/*
 * Runs queued HttpRequests one at a time on its own thread until queue.next returns null,
 * remembering the current one so cancel can reach it.
 */
package unnamed;

/**
 * 请求线程: 逐个发送队列中的请求
 */
public final class Worker implements Runnable
{
	volatile boolean running;

	private EventQueue queue;

	/**
	 * 正在发送的请求
	 */
	private volatile HttpRequest current;

	Worker(EventQueue queue)
	{
		this.queue = queue;
		queue.worker = this;
	}

	public final void run()
	{
		HttpRequest r;
		while ((r = (HttpRequest) queue.next()) != null)
		{
			current = r;
			r.run();
			current = null;
		}
	}

	/**
	 * 放弃正在发送的请求, 它的应答不再交给页面
	 */
	public final void cancel()
	{
		// Read once into a local because the worker thread clears current.
		HttpRequest r = current;
		if (r != null)
		{
			r.cancel();
		}
	}
}
