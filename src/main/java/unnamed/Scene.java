/*
 * Loads the background tile image and counts the tiles that cover the two-screen-wide scene;
 * scroll clamps the shared Layout.scrollOffset so the view stays inside the scene.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 关卡背景：一张图横向平铺满两屏宽的场景。
 */
public final class Scene
{
	public Image image;
	public int tileCount;
	public int tileWidth;

	/**
	 * 新场景从最左边看起。
	 */
	public Scene()
	{
		image = GraphicsUtil.loadImage("/scene.png");
		tileWidth = image.getWidth();
		// Rounds up: a 480-wide scene with 100-wide tiles needs 5.
		tileCount = (Layout.doubleScreenWidth + tileWidth - 1) / tileWidth;
		Layout.scrollOffset = 0;
	}

	/**
	 * 设置卷动偏移，限制在 [-(场景宽 - 屏幕宽), 0]，画面不会移出场景。
	 */
	public static void scroll(int offset)
	{
		// Example: screen 240 and scene 480 give the range -240 to 0.
		int min = Constants.screenWidth - Layout.doubleScreenWidth;
		if (offset < min)
			offset = min;
		else if (offset > 0)
			offset = 0;
		Layout.scrollOffset = offset;
	}
}
