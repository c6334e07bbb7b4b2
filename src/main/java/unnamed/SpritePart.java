/*
 * Draws one rectangle of a sheet image at a point plus its offset, either as is or mirrored about
 * that point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 精灵表中的一块：图像上的源矩形和相对绘制点的偏移。
 */
public final class SpritePart
{
	private Image image;
	private int srcX, srcY, width, height, offsetX, offsetY;

	public SpritePart(Image image, int srcX, int srcY, int width, int height, int offsetX, int offsetY)
	{
		this.image = image;
		this.srcX = srcX;
		this.srcY = srcY;
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public final void draw(Graphics g, int x, int y)
	{
		draw(g, x, y, false);
	}

	/**
	 * 镜像时偏移也左右翻转，块仍以 x 为轴。
	 */
	final void draw(Graphics g, int x, int y, boolean mirror)
	{
		// Example: offsetX 2 and width 10 cover x+2 to x+12 normally and x-12 to x-2 when
		// mirrored.
		if (mirror)
			g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_MIRROR, x - offsetX - width, y + offsetY, Graphics.TOP | Graphics.LEFT);
		else
			g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_NONE, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
	}
}
