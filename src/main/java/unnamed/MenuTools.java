package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON: to be written
public final class MenuTools
{
	public static void drawText(Graphics g, String text, int x, int y, int anchor)
	{
	}

	public static void drawFrame(Graphics g, int x, int y, int w, int h, boolean selected)
	{
	}

	public static void resetState()
	{
	}
}
