/*
 * Holds a label's screen position, text, value, age and a lifetime of 20; each construction starts
 * it visible at age 0 and reloads num.png into the shared static numImage.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 数字字体
 */
public final class NumberFont
{
	public int posX;

	public int posY;

	public int lifetime = 20;

	public int age;

	public boolean visible;

	public String text;

	public int value;

	/** 用 num.png 的数字画；否则用大字体按 color 画文字。 */
	public boolean numeric;

	public int color;

	public static Image numImage;

	public NumberFont(String text, int value, int x, int y, boolean playerHurt)
	{
		posX = x;
		posY = y;
		this.text = text;
		this.value = value;
		age = 0;
		visible = true;

		numImage = GraphicsUtil.loadImage("/num.png");
	}

}
