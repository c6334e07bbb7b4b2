/*
 * Drives the recommended-games page: loadResources loads one image per title once and lays out the
 * current game's intro, onKey moves between games or scrolls the intro, and GameCanvas2 paints the
 * page from these public fields. Each handled key calls GameCanvas.resetKeys so one press acts
 * once.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精品推荐页（状态 30，由 GameCanvas2 画）：左右换游戏，上下滚动介绍，左软键去下载。
 */
public final class MenuCanvas
{
	private GameCanvas2 engine;
	public String[] titles;
	public Image[] images;
	public int index;
	/**
	 * 每帧翻转一次，左右箭头随之闪动。
	 */
	public boolean blink;
	/**
	 * 从“退出游戏”进来时为 true，右软键退出程序而不是回主菜单。
	 */
	public boolean exitOnBack;
	public int frameCounter;
	public int textY;
	public TextArea textBox;

	/**
	 * 推荐的游戏就是 GameCanvas2 的 titles 和 introTexts。
	 */
	public MenuCanvas(GameCanvas2 engine)
	{
		this.engine = engine;
		this.titles = engine.titles;
	}

	/**
	 * 进入本页前调用：图片只载一次，介绍从头显示。
	 */
	public final void loadResources()
	{
		if (this.images == null)
		{
			this.images = new Image[this.titles.length];
			for (int i = 0; i < this.images.length; ++i)
			{
				this.images[i] = GraphicsUtil.loadImage(new StringBuffer().append("/more").append(i).append(".png").toString());
			}
		}
		this.showGame();
	}

	/**
	 * 介绍放在标题和图片下面，底下留出软键一行。
	 */
	private void showGame()
	{
		// Text starts below a 5-pixel margin, one title line, the image and two 3-pixel gaps; the
		// box ends 14 pixels above the screen bottom.
		this.textY = 5 + Constants.smallFont.getHeight() + 3 + this.images[this.index].getHeight() + 3;
		this.textBox = new TextArea(this.engine.introTexts[this.index], Constants.smallFont, Constants.screenWidth - 20, Constants.screenHeight - 14 - this.textY);
	}

	public final void onKey(int keys)
	{
		// Flips on every call, whether or not a key is handled.
		this.blink = !this.blink;
		if (Constants.hasFireKey(keys))
		{
			GameCanvas.resetKeys();
			// 同 QQ游戏中心：先请平台打开下载地址，再退出
			try
			{
				// If the request or the quit throws, the stack trace is printed and the page stays
				// open.
				MainLet.instance.platformRequest(MainLet.instance.getAppProperty("GameCenterUrl"));
				MainLet.quitApp();
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
			return;
		}
		if (Constants.hasBackKey(keys))
		{
			GameCanvas.resetKeys();
			if (this.exitOnBack)
			{
				MainLet.quitApp();
				return;
			}
			this.engine.setState(2);
			return;
		}
		if (Constants.hasLeftKey(keys))
		{
			GameCanvas.resetKeys();
			// Wraps around: with 3 titles, index 0 goes to 2.
			this.index = (this.index - 1 + this.titles.length) % this.titles.length;
			this.showGame();
			return;
		}
		if (Constants.hasRightKey(keys))
		{
			GameCanvas.resetKeys();
			this.index = (this.index + 1) % this.titles.length;
			this.showGame();
			return;
		}
		if (Constants.hasUpKey(keys))
		{
			GameCanvas.resetKeys();
			this.textBox.scroll(-1);
			return;
		}
		if (Constants.hasDownKey(keys))
		{
			GameCanvas.resetKeys();
			this.textBox.scroll(1);
		}
	}

	/**
	 * 左右软键的文字，贴着屏幕底边。
	 */
	public static void drawSoftKeys(Graphics g, String left, String right)
	{
		g.setFont(Constants.smallFont);
		g.setColor(0xFFFFFF);
		// Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT.
		g.drawString(left, 2, Constants.screenHeight - 1, 36);
		g.drawString(right, Constants.screenWidth - 2, Constants.screenHeight - 1, 40);
	}
}
