package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON: to be written
public final class SpriteAnimator
{
	public SpriteAnimator sheet;
	public SpriteAnimator[] parts;

	public SpriteAnimator(String binFile, boolean loop)
	{
	}

	public final void draw(Graphics g, int x, int y)
	{
	}
}
