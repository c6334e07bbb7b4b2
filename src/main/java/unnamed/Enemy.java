/*
 * An enemy that walks toward the player, punches when close enough with a pause between punches,
 * and when knocked down lies for a few frames before re-entering with full health while reserves
 * remain. update drives movement and attacks, hurt is called from PlayerSprite.strike, and draw
 * renders the sprite and a health bar shifted by the scroll offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 敌人：走向主角，够得着就出拳，每拳之间停一会儿；被打倒后下一个同类上场，
 * 全部倒下即 defeated。攻防等数值取 Constants.enemyStats[关卡][小节]。
 */
public final class Enemy
{
	/** 出拳打得到的横向距离；两拳之间停顿的帧数。 */
	static final int reach = 18;
	static final int pause = 12;

	private static final int speed = 2;

	/** 倒地躺着的帧数。 */
	private static final int downTicks = 6;

	/** 这个倒下后还有几个同类接着上场（Constants.stageEnemies 中的第二个数）。 */
	public int reserves;

	/** 已被打败：自己和后来的同类都倒下了。 */
	public boolean defeated;

	int posX;
	int posY;
	int health;
	int defence;
	private int maxHealth;
	private int attack;
	private int chance;

	/** 下一拳前还要等的帧数；倒下后是还要躺的帧数。 */
	private int timer;

	private int hurtTimer;

	private PlayerSprite player;

	private SpriteAnimator animation;

	/**
	 * @param type 敌人种类 0..2，选用 /enemy0.bin 到 /enemy2.bin 中的一个
	 */
	public Enemy(PlayerSprite player, int type)
	{
		this.player = player;
		animation = new SpriteAnimator(new StringBuffer().append("/enemy").append(type).append(".bin").toString(), true);
		int[] stats = Constants.enemyStats[Constants.level][Constants.stage - Constants.level];
		attack = stats[0];
		defence = stats[1];
		chance = stats[2];
		maxHealth = stats[3];
		enter();
	}

	/**
	 * 满血出现在主角前方 80 点处，前方没地方就在身后。
	 */
	private void enter()
	{
		health = maxHealth;
		// Example: a player at 20 puts the enemy at 100 if 100 is within doubleScreenWidth - 8;
		// otherwise it appears 80 behind the player.
		posX = player.posX + 80 <= Layout.doubleScreenWidth - 8 ? player.posX + 80 : player.posX - 80;
		posY = PlayerSprite.groundTop + GraphicsUtil.random.nextInt(PlayerSprite.groundBottom - PlayerSprite.groundTop + 1);
		timer = pause;
		animation.play(0);
	}

	public final void update()
	{
		if (defeated)
			return;
		if (timer > 0)
			--timer;
		if (hurtTimer > 0)
			--hurtTimer;
		// Knocked down: hurt set timer to downTicks and it is counted down above, so the enemy
		// lies for 6 updates before the next reserve enters or it is marked defeated.
		if (health <= 0)
		{
			if (timer > 0)
				return;
			if (reserves > 0)
			{
				--reserves;
				enter();
			}
			else
				defeated = true;
			return;
		}
		if (player.dead)
		{
			animation.play(0);
			return;
		}
		int dx = player.posX - posX;
		int dy = player.posY - posY;
		animation.mirror = dx < 0;
		// In range means within reach (18) horizontally and within PlayerSprite.depth in depth.
		if (Math.abs(dx) <= reach && Math.abs(dy) <= PlayerSprite.depth)
		{
			if (timer == 0)
			{
				timer = pause;
				player.hurt(LevelTable.damage(attack, LevelTable.playerStats[Constants.level][1], chance));
			}
			// The hurt pose wins; otherwise the punch pose shows for the 3 frames after a punch
			// (timer 12 to 10), then idle.
			animation.play(hurtTimer > 0 ? 3 : timer > pause - 3 ? 2 : 0);
			return;
		}
		// 走到主角身前（离主角 reach - 4 处），同时对齐纵深
		int tx = dx < 0 ? player.posX + reach - 4 : player.posX - reach + 4;
		// Moves at most speed (2) per frame toward tx: a gap of 7 moves 2, a gap of -1 moves -1;
		// tx is 14 from the player, inside reach, so the enemy arrives able to punch.
		posX += Math.max(-speed, Math.min(speed, tx - posX));
		posY += dy > 0 ? 1 : dy < 0 ? -1 : 0;
		animation.play(hurtTimer > 0 ? 3 : 1);
	}

	/**
	 * 挨主角一拳，头上飘出伤害数字。
	 */
	final void hurt(int damage)
	{
		health -= damage;
		NumberFont number = new NumberFont(String.valueOf(damage), damage, posX - 8, posY - 50, false);
		number.numeric = true;
		LevelTable.floatingNumbers.addElement(number);
		hurtTimer = 2;
		animation.play(3);
		if (health <= 0)
		{
			health = 0;
			// This delays the reserve swap in update.
			timer = downTicks;
			animation.play(4);
		}
	}

	/**
	 * 在地面带上的纵深，用于排序和前后遮挡。
	 */
	public final int position()
	{
		return posY;
	}

	public final void draw(Graphics g, int scrollOffset)
	{
		if (defeated)
			return;
		animation.draw(g, posX + scrollOffset, posY);
		LevelTable.drawProgressBar(g, posX + scrollOffset - 10, posY - 40, health, maxHealth);
	}

	public final void release()
	{
		animation = null;
		player = null;
	}
}
