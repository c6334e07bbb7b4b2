package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON: to be written
public final class ImageItem extends Widget
{
	public int imageId;
	public int align;
	public int valign;

	public ImageItem(int size, int index, boolean link, int position)
	{
		super((byte) 5, size, link, index);
	}

	public final void paint(Graphics g)
	{
	}
}
