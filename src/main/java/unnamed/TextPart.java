package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON: to be written
public final class TextPart extends Widget
{
	public String text;
	public int color;
	public int style;
	public int fontSize;

	public TextPart(String text, int size, int index, boolean link, int position)
	{
		super((byte) 0, size, link, index);
		this.text = text;
	}

	public final void paint(Graphics g)
	{
	}
}
