package unnamed;

import javax.microedition.lcdui.Image;

// SKELETON: to be written
public final class Scene
{
	public Image image;
	public int tileCount;
	public int tileWidth;

	public static void scroll(int offset)
	{
	}
}
