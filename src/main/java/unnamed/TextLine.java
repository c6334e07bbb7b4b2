/*
 * A link line widget: paints its text at its position plus offsetY, underlined, with a highlight
 * fill and dark text when its index is the selected one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 一行链接文字
 */
public final class TextLine extends Widget
{
	public String text;

	public TextLine(int row, int index, int position)
	{
		super((byte) 2, row, true, index);
	}

	public final void paint(Graphics g)
	{
		drawX = x;
		drawY = y + offsetY;
		g.setFont(BaseScreen.smallFont);
		if (index == PageScreen.selectedIndex)
		{
			g.setColor(colorHighlight);
			// The fill reaches one pixel past each side of the text.
			g.fillRect(drawX - 1, drawY, width + 2, height);
			g.setColor(colorDark);
		}
		else
		{
			g.setColor(colorLink);
		}
		g.drawString(text, drawX, drawY, 20);
		g.drawLine(drawX, drawY + height - 1, drawX + width - 1, drawY + height - 1);
	}
}
