/*
 * Wraps one int; the four-argument constructor keeps only h as the value.
 */
package unnamed;

/**
 * 整型数值容器
 */
public final class ValueHolder
{
	public ValueHolder()
	{

	}

	public ValueHolder(int x, int y, int w, int h)
	{
		value = h;
	}

	public int value;

}
