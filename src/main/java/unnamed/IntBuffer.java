/*
 * Holds ints with a count; reset empties it by zeroing count and allocating a fresh 30-slot array.
 */
package unnamed;

/**
 * 整型数据缓冲区
 */
public final class IntBuffer
{
	int[] values;

	int count;

	protected final void reset()
	{
		count = 0;
		values = new int[30];
	}

}
