/*
 * Plays one action of a SpriteSheet: play selects the action, and each draw renders the current
 * frame's part, mirrored when set, then steps to the next frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 按精灵表里的动作逐帧绘制，每画一次换下一帧。
 */
public final class SpriteAnimator
{
	public SpriteSheet sheet;

	/** 左右镜像（面朝左）。 */
	public boolean mirror;

	private boolean loop;

	private int action;

	private int frame;

	/**
	 * @param loop 动作播完后从头再来；否则停在最后一帧。
	 */
	public SpriteAnimator(String binFile, boolean loop)
	{
		sheet = new SpriteSheet(binFile);
		this.loop = loop;
	}

	/**
	 * 换动作时从第一帧开始，同一动作继续播。
	 */
	public final void play(int action)
	{
		if (this.action == action)
			return;
		this.action = action;
		frame = 0;
	}

	public final void draw(Graphics g, int x, int y)
	{
		int[] frames = sheet.actions[action];
		sheet.parts[frames[frame]].draw(g, x, y, mirror);
		// A 3-frame looping action draws frames 0, 1, 2, 0 and on; a non-looping one stays on
		// frame 2.
		if (++frame >= frames.length)
			frame = loop ? 0 : frames.length - 1;
	}
}
