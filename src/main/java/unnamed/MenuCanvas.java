package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// SKELETON: to be written
public final class MenuCanvas
{
	public String[] titles;
	public Image[] images;
	public int index;
	public boolean blink;
	public boolean exitOnBack;
	public int frameCounter;
	public int textY;
	public MenuCanvas textBox;
	public int scrollY;
	public int contentHeight;
	public int viewHeight;

	public MenuCanvas(GameCanvas2 engine)
	{
	}

	public final void loadResources()
	{
	}

	public final void onKey(int keys)
	{
	}

	public final void draw(Graphics g, int x, int y, int color, int anchor)
	{
	}

	public static void drawSoftKeys(Graphics g, String left, String right)
	{
	}
}
