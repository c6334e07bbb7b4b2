package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON: to be written
public final class TextLine extends Widget
{
	public String text;

	public TextLine(int size, int index, int position)
	{
		super((byte) 2, size, true, index);
	}

	public final void paint(Graphics g)
	{
	}
}
