/*
 * Shared drawing helpers for menus: outlined text and item frames, with a static counter that
 * makes the selected frame's border blink.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 菜单绘制工具。
 */
public final class MenuTools
{
	/**
	 * 选中框的动画帧，每画一次选中框加一。
	 */
	private static int frame;

	/**
	 * 黑边黄字，字体由调用者设好。
	 */
	public static void drawText(Graphics g, String text, int x, int y, int anchor)
	{
		GameCanvas2.drawOutlinedText(g, text, x, y, 0, 0xFFDE00, anchor);
	}

	/**
	 * 菜单项的底框；选中时边框在黄白之间闪动。
	 */
	public static void drawFrame(Graphics g, int x, int y, int w, int h, boolean selected)
	{
		if (selected)
		{
			g.setColor(0xA03000);
			g.fillRect(x, y, w, h);
			// Colour changes every 3 selected draws: counts 0 to 2 yellow, 3 to 5 white, and so
			// on.
			g.setColor(frame / 3 % 2 == 0 ? 0xFFDE00 : 0xFFFFFF);
			++frame;
		}
		else
		{
			g.setColor(0x3A0E02);
			g.fillRect(x, y, w, h);
			g.setColor(0x8C4A1E);
		}
		g.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * 换了选项，闪动从头开始。
	 */
	public static void resetState()
	{
		frame = 0;
	}
}
