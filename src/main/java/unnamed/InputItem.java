package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON: to be written
public final class InputItem extends Widget
{
	public String key = "";
	public String title = "";
	public String label = "";
	public int labelOffset;
	public static int arrowWidth = 6;
	public int maxSize;
	public int constraints;
	public int inputType;
	public boolean checked;
	public T9Input input;

	public InputItem(int size, int index, int position, int constraints, int maxSize, int inputType, MboxClient owner)
	{
		super((byte) 1, size, true, index);
	}

	public final void setup(int x, int y, int width, int height)
	{
	}

	public final void setValue(String value)
	{
	}

	public final boolean isLocked()
	{
		return false;
	}

	public final void paint(Graphics g)
	{
	}
}
