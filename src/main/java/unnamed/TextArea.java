/*
 * Splits the text at line breaks, wraps each non-empty piece to the width and keeps the lines;
 * scroll moves scrollY by whole lines within the content, and draw clips to viewHeight and shifts
 * every line up by scrollY.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 可上下滚动的文本区：按宽度折行，只画 viewHeight 高的一段。
 */
public final class TextArea
{
	private String[] lines;
	private Font font;
	public int scrollY;
	public int contentHeight;
	public int viewHeight;

	/**
	 * 文本中的 '\n' 另起一行，空行不要。
	 */
	public TextArea(String text, Font font, int width, int viewHeight)
	{
		Vector vector = new Vector(1, 1);
		int start = 0;
		while (start < text.length())
		{
			int end = text.indexOf('\n', start);
			if (end < 0)
			{
				end = text.length();
			}
			// Empty pieces are dropped, so two line breaks in a row add no blank line.
			if (end > start)
			{
				String[] part = TextUtil.wrapText(text.substring(start, end), font, width);
				for (int i = 0; i < part.length; ++i)
				{
					vector.addElement(part[i]);
				}
			}
			start = end + 1;
		}
		this.lines = new String[vector.size()];
		vector.copyInto(this.lines);
		this.font = font;
		this.contentHeight = this.lines.length * (font.getHeight() + 1);
		this.viewHeight = viewHeight;
	}

	/**
	 * 上下滚动一行，不越出文本。
	 */
	public final void scroll(int rows)
	{
		this.scrollY += rows * (this.font.getHeight() + 1);
		// The upper bound is applied first, so text shorter than the view ends at 0. Example:
		// content 100, view 60, line step 12: scrollY goes 0, 12, 24, 36, then stops at 40.
		if (this.scrollY > this.contentHeight - this.viewHeight)
		{
			this.scrollY = this.contentHeight - this.viewHeight;
		}
		if (this.scrollY < 0)
		{
			this.scrollY = 0;
		}
	}

	/**
	 * y 是文本区的上沿，各行按 anchor 画在 x 上。
	 */
	public final void draw(Graphics g, int x, int y, int color, int anchor)
	{
		g.setFont(this.font);
		g.setColor(color);
		g.setClip(0, y, Constants.screenWidth, this.viewHeight);
		for (int i = 0; i < this.lines.length; ++i)
		{
			g.drawString(this.lines[i], x, y + i * (this.font.getHeight() + 1) - this.scrollY, anchor);
		}
		// Restores the full-screen clip for later drawing.
		g.setClip(0, 0, Constants.screenWidth, Constants.screenHeight);
	}
}
