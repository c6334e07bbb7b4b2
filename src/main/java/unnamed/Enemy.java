package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON: to be written
public final class Enemy
{
	public int kind;
	public boolean arrived;

	public Enemy(PlayerSprite player, int spawn)
	{
	}

	public final void update()
	{
	}

	public final int position()
	{
		return 0;
	}

	public final void draw(Graphics g, int scrollOffset)
	{
	}

	public final void release()
	{
	}
}
