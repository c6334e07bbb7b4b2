package unnamed;

// SKELETON: to be written
public final class PlayerSprite
{
	public int posX;
	public int posY;
	public int halfWidth;
	public boolean dead;
	public int status;
	public SpriteAnimator animation;

	public PlayerSprite(int type)
	{
	}

	public final void update(int keys, Enemy[] enemies)
	{
	}

	public final void reset(boolean newLevel, boolean fullHealth)
	{
	}
}
