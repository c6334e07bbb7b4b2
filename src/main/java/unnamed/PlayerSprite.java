/*
 * The player character: update reads the key bits each frame to punch or to walk within the ground
 * band, strike damages enemies in front, and enemies call hurt. Health lives in the static
 * LevelTable.health, and the static refill flag, set by reset, decides whether the next
 * constructed player starts with full health or keeps what is left.
 */
package unnamed;

/**
 * 主角。posX、posY 是脚下中点在场景中的位置，posY 在地面带内。
 * 血量放在 LevelTable.health，跨小节保留。
 */
public final class PlayerSprite
{
	/** 地面带的上下边，主角和敌人都在这里走动。 */
	public static final int groundTop = 108;
	public static final int groundBottom = 148;

	/** 出拳打得到的横向距离和纵深差。 */
	static final int reach = 24;
	static final int depth = 6;

	private static final int speed = 4;

	/** 一拳占的帧数；按住攻击键时也是两拳之间的间隔。 */
	private static final int blowTicks = 3;

	private static final int hurtTicks = 3;

	/** 下一个主角满血开始（新关卡或新游戏）；小节之间为 false，保留血量。 */
	private static boolean refill = true;

	public int posX;
	public int posY;
	public int halfWidth = 8;
	public boolean dead;

	/** 0 正常，1 出拳，2 挨打，3 倒下。 */
	public int status;

	public SpriteAnimator animation;

	private boolean facingLeft;

	/** 出拳或挨打还剩的帧数，期间不能行动。 */
	private int timer;

	public PlayerSprite(int type)
	{
		animation = new SpriteAnimator(new StringBuffer().append("/player").append(type).append(".bin").toString(), true);
		posX = 20;
		// Starts mid-band: (108 + 148) >> 1 = 128.
		posY = (groundTop + groundBottom) >> 1;
		if (refill)
		{
			LevelTable.health = LevelTable.playerStats[Constants.level][3];
			refill = false;
		}
	}

	/**
	 * 每帧一次：2/4/6/8 和方向键走动，攻击键出拳（按住连打）。
	 */
	public final void update(int keys, Enemy[] enemies)
	{
		if (dead)
			return;
		// A punch or hit with timer 3 skips the next two updates; the third counts timer to 0 and
		// acts, so holding attack punches every 3 frames.
		if (timer > 0 && --timer > 0)
			return;
		status = 0;
		// Attack takes priority over movement in the same frame.
		if (Constants.hasActionKey(keys))
		{
			status = 1;
			timer = blowTicks;
			animation.play(2);
			strike(enemies);
			return;
		}
		int dx = 0;
		int dy = 0;
		// Left wins over right, and up over down, when both are held.
		if (Constants.hasLeftKey(keys))
		{
			dx = -speed;
			facingLeft = true;
		}
		else if (Constants.hasRightKey(keys))
		{
			dx = speed;
			facingLeft = false;
		}
		if (Constants.hasUpKey(keys))
			dy = -2;
		else if (Constants.hasDownKey(keys))
			dy = 2;
		// Keeps the feet at least halfWidth from either scene edge and inside the ground band.
		posX = Math.min(Math.max(posX + dx, halfWidth), Layout.doubleScreenWidth - halfWidth);
		posY = Math.min(Math.max(posY + dy, groundTop), groundBottom);
		animation.mirror = facingLeft;
		animation.play(dx != 0 || dy != 0 ? 1 : 0);
	}

	/**
	 * 打面前够得着的每个敌人。
	 */
	private void strike(Enemy[] enemies)
	{
		int[] stats = LevelTable.playerStats[Constants.level];
		for (int i = 0; i < enemies.length; i++)
		{
			Enemy e = enemies[i];
			// Distance in the facing direction; enemies behind give a negative value and are not
			// hit.
			int ahead = facingLeft ? posX - e.posX : e.posX - posX;
			if (e.health > 0 && !e.defeated && ahead >= 0 && ahead <= reach && Math.abs(e.posY - posY) <= depth)
				e.hurt(LevelTable.damage(stats[0], e.defence, stats[2]));
		}
	}

	/**
	 * 挨一拳：掉血、震屏、飘红字；无敌时毫发无伤。
	 */
	final void hurt(int damage)
	{
		if (GameCanvas2.invincible || dead)
			return;
		LevelTable.health -= damage;
		Constants.shaking = true;
		NumberFont number = new NumberFont(new StringBuffer().append('-').append(damage).toString(), damage, posX - 8, posY - 50, true);
		number.color = 0xFF0000;
		LevelTable.floatingNumbers.addElement(number);
		if (LevelTable.health <= 0)
		{
			LevelTable.health = 0;
			// Death sets no timer; update returns early from now on.
			dead = true;
			status = 3;
			animation.play(4);
			return;
		}
		status = 2;
		timer = hurtTicks;
		animation.play(3);
	}

	/**
	 * 死亡、退出和通关时为 (true, true)，过一关为 (false, true)，小节之间为 (false, false)。
	 *
	 * @param newGame 整局结束，取消无敌
	 * @param fullHealth 下一个主角满血开始；否则带着现在的血量进下一小节
	 */
	public final void reset(boolean newGame, boolean fullHealth)
	{
		if (newGame)
			GameCanvas2.invincible = false;
		refill = fullHealth;
	}
}
