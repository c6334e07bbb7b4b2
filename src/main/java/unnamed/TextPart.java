/*
 * A run of text in one font: paint picks the colour in the order selected highlight, explicit
 * colour, link colour, plain text colour, and underlines the text when it is selectable.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 一段同一字体、颜色的文字；链接的一部分时可选
 */
public final class TextPart extends Widget
{
	public String text;

	/**
	 * -16777216 表示未指定颜色
	 */
	public int color;

	public int style;

	public int fontSize;

	public TextPart(String text, int row, int index, boolean link, int position)
	{
		super((byte) 0, row, link, index);
		this.text = text;
	}

	public final void paint(Graphics g)
	{
		drawX = x;
		drawY = y + offsetY;
		// Face 0 is Font.FACE_SYSTEM; style and size come from the fields.
		g.setFont(Font.getFont(0, style, fontSize));
		if (selectable && index == PageScreen.selectedIndex)
		{
			g.setColor(colorHighlight);
			g.fillRect(drawX, drawY, width, height);
			g.setColor(colorDark);
		}
		else if (color != -16777216)
		{
			// Reached only by an unselected part with an explicit colour.
			g.setColor(color);
		}
		else if (selectable)
		{
			g.setColor(colorLink);
		}
		else
		{
			g.setColor(colorText);
		}
		g.drawString(text, drawX, drawY, 20);
		if (selectable)
		{
			g.drawLine(drawX, drawY + height - 1, drawX + width - 1, drawY + height - 1);
		}
	}
}
