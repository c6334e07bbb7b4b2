/*
 * Checks the fight rules directly on a PlayerSprite and a single Enemy, without going through the
 * canvas. setUp pins level and stage to 0, so stat row 0 applies, and sets the double-blow chances
 * to zero. blow stands for one attack made by holding 5. The last test plays level 3 through
 * LevelTest's helpers to check the goal, the edge of the stage and the first sub-stage after a
 * restart.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The fight rules: damage, reach, death and the goal. */
public class FightTest
{
	/** The '5' key's bit in GameCanvas's key mask. */
	static final int FIVE = 0x800;

	PlayerSprite player;
	Enemy enemy;
	Enemy[] enemies;
	/**
	 * The real chances are kept here so tearDown can restore the shared tables that setUp changes.
	 */
	int playerChance = LevelTable.playerStats[0][2];
	int enemyChance = Constants.enemyStats[0][0][2];

	@Before
	public void setUp()
	{
		Emulator.start();
		Constants.level = Constants.stage = 0;
		GameCanvas2.invincible = false;
		Constants.shaking = false;
		// Clearing the list lets the later checks of lastElement and size see only numbers from
		// this test.
		LevelTable.floatingNumbers.removeAllElements();
		// no double blows unless a test asks for them
		LevelTable.playerStats[0][2] = Constants.enemyStats[0][0][2] = 0;
		player = new PlayerSprite(0);
		// The enemy is placed 10 pixels in front of the player on the same row, inside reach and
		// depth.
		LevelTable.health = 350;
		enemy = new Enemy(player, 0);
		enemies = new Enemy[]{enemy};
		enemy.posX = player.posX + 10;
		enemy.posY = player.posY;
	}

	@After
	public void tearDown()
	{
		LevelTable.playerStats[0][2] = playerChance;
		Constants.enemyStats[0][0][2] = enemyChance;
	}

	/** Three ticks make one blow while 5 is held. */
	void blow()
	{
		// The attack takes three ticks; fewer ticks land no blow.
		for (int i = 0; i < 3; i++)
			player.update(FIVE, enemies);
	}

	@Test
	public void blowIsAttackMinusDefenceAtLeastOneAndDoubledByChance()
	{
		blow();
		// Enemy health 250, player attack 30, enemy defence 10: 250 - 20 = 230.
		assertEquals(250 - (30 - 10), enemy.health);
		NumberFont n = (NumberFont) LevelTable.floatingNumbers.lastElement();
		assertTrue(n.numeric);
		assertEquals("20", n.text);
		enemy.defence = 1000;
		blow();
		// Attack minus defence is negative here, so the blow is raised to 1: 230 - 1 = 229. With
		// the chance at 100 that blow doubles to 2: 229 - 2 = 227.
		assertEquals(229, enemy.health);
		LevelTable.playerStats[0][2] = 100;
		blow();
		assertEquals(227, enemy.health);
	}

	@Test
	public void blowsLandOnlyInFrontWithinReachAndDepth()
	{
		// Behind the player, one pixel past reach, and one pixel past depth; each case must leave
		// health at 250.
		int[][] misses = {{-10, 0}, {PlayerSprite.reach + 1, 0}, {10, PlayerSprite.depth + 1}};
		for (int i = 0; i < misses.length; i++)
		{
			enemy.posX = player.posX + misses[i][0];
			enemy.posY = player.posY + misses[i][1];
			blow();
			assertEquals(250, enemy.health);
		}
		// Exactly at reach and at depth still counts as a hit.
		enemy.posX = player.posX + PlayerSprite.reach;
		enemy.posY = player.posY - PlayerSprite.depth;
		blow();
		assertEquals(230, enemy.health);
	}

	@Test
	public void enemyWalksUpThenHitsWithAPauseBetweenBlows()
	{
		// One tick moves the enemy 2 pixels toward the player.
		enemy.posX = player.posX + 60;
		enemy.update();
		assertEquals(player.posX + 58, enemy.posX);
		// At most 40 ticks of walking, stopping once the enemy is within its reach.
		for (int i = 0; i < 40 && enemy.posX - player.posX > Enemy.reach; i++)
			enemy.update();
		assertEquals(350, LevelTable.health);
		int ticks = 0;
		while (LevelTable.health == 350 && ticks < 100)
		{
			enemy.update();
			ticks++;
		}
		assertTrue(ticks <= Enemy.pause);
		// Enemy attack 30 minus player defence 20 takes 10 from 350.
		assertEquals(350 - (30 - 20), LevelTable.health);
		// No blow for the next pause - 1 ticks, then a second blow on the tick after; blows are
		// pause ticks apart.
		for (int i = 1; i < Enemy.pause; i++)
			enemy.update();
		assertEquals(340, LevelTable.health);
		enemy.update();
		assertEquals(330, LevelTable.health);
	}

	@Test
	public void lastHealthKillsThePlayerButNotWhileInvincible()
	{
		LevelTable.health = 5;
		GameCanvas2.invincible = true;
		// While invincible, a whole pause of ticks takes no health and does not shake the screen.
		for (int i = 0; i < Enemy.pause; i++)
			enemy.update();
		assertEquals(5, LevelTable.health);
		assertFalse(Constants.shaking);
		GameCanvas2.invincible = false;
		for (int i = 0; i < Enemy.pause; i++)
			enemy.update();
		// A 10-point blow on 5 health stops at 0, not -5.
		assertEquals(0, LevelTable.health);
		assertTrue(player.dead);
		assertEquals(3, player.status);
		assertTrue(Constants.shaking);
		NumberFont n = (NumberFont) LevelTable.floatingNumbers.lastElement();
		assertFalse(n.numeric);
		assertEquals("-10", n.text);
		int x = player.posX;
		// A dead player neither moves with bit 8 held nor hits with 5 held.
		player.update(FIVE | 8, enemies);
		assertEquals(x, player.posX);
		assertEquals(250, enemy.health);
	}

	@Test
	public void beatenEnemyLiesThenTheNextOfItsKindComesThenItHasArrived()
	{
		// One reserve, and 20 health that a single 20-point blow removes.
		enemy.reserves = 1;
		enemy.health = 20;
		blow();
		assertEquals(0, enemy.health);
		blow();
		// A blow on the fallen enemy would add a second floating number.
		assertEquals("no blows on a fallen enemy", 1, LevelTable.floatingNumbers.size());
		// After lying for a while the enemy comes back as the next of its kind, at full health
		// with one fewer reserve.
		for (int i = 0; i < 10; i++)
			enemy.update();
		assertEquals(250, enemy.health);
		assertEquals(0, enemy.reserves);
		assertFalse(enemy.defeated);
		// With no reserves left, falling again marks it defeated.
		enemy.health = 0;
		for (int i = 0; i < 10; i++)
			enemy.update();
		assertTrue(enemy.defeated);
	}

	@Test
	public void goalNeedsAllBeatenThenTheRightEdgeEndsTheSubStageKeepingHealth()
	{
		// level 3, with a visit to the pause menu, which moves the engine's cursor
		GameCanvas c = LevelTest.play(2, 2);
		Emulator.press(c, LevelTest.SOFT_RIGHT, LevelTest.g);
		Emulator.press(c, LevelTest.DOWN, LevelTest.g);
		Emulator.press(c, LevelTest.SOFT_RIGHT, LevelTest.g);
		assertFalse(Constants.paused);
		PlayerSprite p = LevelTest.player(c);
		// Near the right edge of the double-width stage, but the goal needs every enemy beaten
		// first.
		p.posX = Layout.doubleScreenWidth - 8;
		for (int i = 0; i < 20; i++)
			Emulator.frame(c, LevelTest.g);
		assertFalse(((Boolean) LevelTest.engineField(c, "goalReached")).booleanValue());
		assertFalse(Constants.setupPending);
		// Scrolling stops where the stage's right edge meets the screen's; the offset is negative.
		assertEquals(Constants.screenWidth - Layout.doubleScreenWidth, Layout.scrollOffset);

		// The only enemy is set to fall to one blow with nothing left in reserve.
		p.posX = 20;
		Enemy e = LevelTest.enemies(c)[0];
		e.reserves = 0;
		e.health = 1;
		e.posX = 30;
		e.posY = p.posY;
		LevelTest.hold(c, LevelTest.FIVE, "goalReached", 20);
		// An odd value, so the check after the move shows health carried over and not reset.
		LevelTable.health = 123;
		LevelTest.walkOut(c);
		LevelTest.until(c, 11, 40);
		// The stage counter moves on by one within the level, and the new enemy's reserves come
		// from the table row for level 3, sub-stage 2.
		assertEquals(1, Constants.stage - Constants.level);
		assertEquals(Constants.stageEnemies[2][1][1], LevelTest.enemies(c)[0].reserves);
		assertEquals(123, LevelTable.health);
		assertEquals(0, Layout.scrollOffset);

		// quit and start again: the level starts from its first sub-stage
		Emulator.press(c, LevelTest.SOFT_RIGHT, LevelTest.g);
		// In the pause menu, up and select quit, and the second select confirms, which leads back
		// to the main menu.
		Emulator.press(c, LevelTest.UP, LevelTest.g);
		Emulator.press(c, LevelTest.SELECT, LevelTest.g);
		Emulator.press(c, LevelTest.SELECT, LevelTest.g);
		LevelTest.until(c, 2, 20);
		for (int i = 0; i < 3; i++)
			Emulator.press(c, -3, LevelTest.g);
		Emulator.press(c, LevelTest.SELECT, LevelTest.g);
		LevelTest.until(c, 9, 5);
		Emulator.press(c, LevelTest.SELECT, LevelTest.g);
		LevelTest.until(c, 11, 40);
		assertEquals(0, ((Integer) LevelTest.engineField(c, "subStage")).intValue());
	}
}
