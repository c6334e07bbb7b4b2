package unnamed;

// SKELETON: to be written
public final class Worker
{
	volatile boolean running;

	public final void cancel()
	{
	}
}
