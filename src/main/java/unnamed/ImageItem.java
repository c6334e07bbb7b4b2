/*
 * A page widget that draws one image from BaseScreen.images at its position shifted by offsetY,
 * outlined in the highlight colour when it is selectable and selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 页面图片表 (BaseScreen.images) 中的一张图
 */
public final class ImageItem extends Widget
{
	/**
	 * 图片表中从 1 起的序号，-1 为无图
	 */
	public int imageId;

	public int align;

	public int valign;

	public ImageItem(int row, int index, boolean link, int position)
	{
		super((byte) 5, row, link, index);
	}

	public final void paint(Graphics g)
	{
		drawX = x;
		drawY = y + offsetY;
		if (imageId > 0)
		{
			// imageId 1 is element 0; 0 or -1 draws nothing.
			g.drawImage((Image) BaseScreen.images.elementAt(imageId - 1), drawX, drawY, 20);
		}
		if (selectable && index == PageScreen.selectedIndex)
		{
			g.setColor(colorHighlight);
			g.drawRect(drawX - 1, drawY - 1, width + 1, height + 1);
		}
	}
}
