/*
 * Plays whole levels through the canvas, one frame per Emulator.frame call. menu brings up a new
 * game on the main menu, play opens one row of the level list with Constants.lives set to unlock
 * it, and until, hold and walkOut advance frames with bounds until a state or flag is reached. The
 * static g is set by menu and shared by FightTest, so frames must not run before menu. Throughout,
 * state 2 is the main menu, 9 the level list and 11 play, and the tests also check the record
 * store "sanguo_40" and the shared statics in Constants and LevelTable.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Playing levels: finishing, locked rows, saves, defeat and the pause menu. */
public class LevelTest
{
	/**
	 * FIVE is the character code of '5', not the key-mask bit that FightTest uses.
	 */
	static final int UP = -1, DOWN = -2, RIGHT = -4, SELECT = -5, SOFT_RIGHT = -7, FIVE = '5';

	static Graphics g = null;

	/** Frames until the engine shows `state` with no setup pending; fails after `max` frames. */
	static void until(GameCanvas c, int state, int max)
	{
		// The state is checked before each frame, so no frame runs when it has already been
		// reached.
		for (int i = 0; i < max; i++)
		{
			if (Emulator.state(c) == state && !Constants.setupPending)
				return;
			Emulator.frame(c, g);
		}
		fail("state " + state + " not reached, at " + Emulator.state(c));
	}

	static Object engineField(GameCanvas c, String name)
	{
		// Reads a private field of the engine behind the canvas.
		return Emulator.field(Emulator.engine(c), name);
	}

	/** A new game on the main menu, sound off. */
	static GameCanvas menu()
	{
		GameCanvas c = Emulator.newGame();
		g = Emulator.screen().getGraphics();
		// State 1 comes first; the right soft key there leads to the main menu (state 2).
		until(c, 1, 60);
		Emulator.press(c, SOFT_RIGHT, g);
		until(c, 2, 5);
		return c;
	}

	/** Start game, then level `index` of the list (unlocked as `lives` says), loaded and playing. */
	static GameCanvas play(int index, int lives)
	{
		GameCanvas c = menu();
		Emulator.press(c, SELECT, g);
		until(c, 9, 5);
		// Lives are set only once the list is shown and before any row is chosen. checkFirst is
		// cleared so that no earlier bought unlock carries over.
		Constants.lives = lives;
		GameCanvas2.checkFirst = false;
		for (int i = 0; i < index; i++)
			Emulator.press(c, DOWN, g);
		Emulator.press(c, SELECT, g);
		until(c, 11, 40);
		return c;
	}

	static PlayerSprite player(GameCanvas c)
	{
		return (PlayerSprite) engineField(c, "player");
	}

	static Enemy[] enemies(GameCanvas c)
	{
		return (Enemy[]) engineField(c, "enemies");
	}

	static void hold(GameCanvas c, int key, String flag, int max)
	{
		// The key stays down across frames until the flag turns true or max frames pass. It is
		// released before the assert, so a failure does not leave it held.
		c.keyPressed(key);
		for (int i = 0; i < max && !((Boolean) engineField(c, flag)).booleanValue(); i++)
			Emulator.frame(c, g);
		c.keyReleased(key);
		assertTrue(flag, ((Boolean) engineField(c, flag)).booleanValue());
	}

	/** Holds right until the sub-stage ends (the engine starts loading). */
	static void walkOut(GameCanvas c)
	{
		c.keyPressed(RIGHT);
		// At most 80 frames; setupPending turns true when the engine starts loading the next part.
		for (int i = 0; i < 80 && !Constants.setupPending; i++)
			Emulator.frame(c, g);
		c.keyReleased(RIGHT);
		assertTrue("sub-stage not left", Constants.setupPending);
	}

	@Test
	public void levelOnePlaysToStorySavesAndUnlocksTheNext() throws Exception
	{
		GameCanvas c = play(0, 0);
		// The full health from stat row 0, used to check that each sub-stage keeps the health the
		// last one left.
		int full = LevelTable.playerStats[0][3];
		LevelTable.health = full;
		for (int sub = 0; sub < 4; sub++)
		{
			until(c, 11, 40);
			// stage - level is the index of the sub-stage within the level.
			assertEquals(sub, Constants.stage - Constants.level);
			assertEquals("health is kept between sub-stages", full, LevelTable.health);
			Enemy e = enemies(c)[0];
			assertEquals(Constants.stageEnemies[0][sub][1], e.reserves);
			// the player stands and hits with 5 held; the enemies walk up, fight back and fall
			hold(c, FIVE, "goalReached", 600);
			assertTrue("the enemies hit back", LevelTable.health < full);
			full = LevelTable.health;
			walkOut(c);
		}
		// State 17 follows the fourth sub-stage of level 1; the level just beaten raises lives to
		// 1.
		until(c, 17, 20);
		assertEquals(1, Constants.lives);
		RecordStore rs = RecordStore.openRecordStore("sanguo_40", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		// The record holds two ints, both 1 after level 1.
		assertEquals(1, in.readInt());
		assertEquals(1, in.readInt());
		Emulator.press(c, SELECT, g);
		until(c, 9, 5);
		// Back on the list, the cursor rests on the row just unlocked.
		assertEquals(1, ((Integer) engineField(c, "cursor")).intValue());
	}

	@Test
	public void lastLevelEndsOnTheLastStoryThenTheMenu()
	{
		// Row 20 of the stats belongs to the last level. The array is shared, so its values are
		// restored in finally even if the test fails.
		int[] last = LevelTable.playerStats[20];
		int attack = last[0], defence = last[1];
		// one blow beats each enemy of the last level, and theirs hardly hurt
		last[0] = last[1] = 1000000;
		try
		{
			GameCanvas c = play(20, 20);
			for (int sub = 0; sub < 4; sub++)
			{
				until(c, 11, 40);
				hold(c, FIVE, "goalReached", 2000);
				walkOut(c);
			}
			// Only the last level ends on state 15, and lives reach 21.
			until(c, 15, 20);
			assertEquals(21, Constants.lives);
			Emulator.press(c, SELECT, g);
			until(c, 2, 5);
		}
		finally
		{
			last[0] = attack;
			last[1] = defence;
		}
	}

	@Test
	public void lockedLevelShowsPopupAndDoesNotLoad()
	{
		GameCanvas c = menu();
		Emulator.press(c, SELECT, g);
		until(c, 9, 5);
		// back from a row past the main menu's entries, the menu still opens its first entry
		for (int i = 0; i < 7; i++)
			Emulator.press(c, DOWN, g);
		Emulator.press(c, SOFT_RIGHT, g);
		until(c, 2, 5);
		Emulator.press(c, SELECT, g);
		until(c, 9, 5);
		Emulator.press(c, DOWN, g);
		Emulator.press(c, SELECT, g);
		// The popup opens and the next frame leaves the engine on the list with nothing loaded.
		assertTrue(((Boolean) engineField(c, "popupVisible")).booleanValue());
		Emulator.frame(c, g);
		assertEquals(9, Emulator.state(c));
		assertFalse(Constants.setupPending);
		assertNull(player(c));
	}

	@Test
	public void continueWithoutSaveThenWithSave() throws Exception
	{
		// other tests leave the store open; it must be closed before it can be deleted
		try
		{
			RecordStore open = RecordStore.openRecordStore("sanguo_40", false);
			// Each close is tried until it throws; exceptions are ignored because the store may
			// not exist.
			for (int i = 0; i < 1000; i++)
				open.closeRecordStore();
		}
		catch (Exception e)
		{
		}
		try
		{
			RecordStore.deleteRecordStore("sanguo_40");
		}
		catch (Exception e)
		{
		}
		GameCanvas c = menu();
		Emulator.press(c, RIGHT, g);
		// With no save, continue shows state 16 in mode 2, and select goes back to the menu.
		Emulator.press(c, SELECT, g);
		assertEquals(16, Emulator.state(c));
		assertEquals(2, ((Integer) engineField(c, "mode")).intValue());
		Emulator.press(c, SELECT, g);
		assertEquals(2, Emulator.state(c));

		// a save with three levels open
		RecordStore rs = RecordStore.openRecordStore("sanguo_40", true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(2);
		// Ints 2 and 1: after loading, lives is 2, so rows 0 to 2 are open.
		out.writeInt(1);
		rs.setRecord(1, bytes.toByteArray(), 0, 8);
		c = menu();
		Emulator.press(c, RIGHT, g);
		Emulator.press(c, SELECT, g);
		until(c, 9, 5);
		assertEquals(2, Constants.lives);
		Emulator.press(c, DOWN, g);
		Emulator.press(c, DOWN, g);
		// The third row, index 2, loads with no popup.
		Emulator.press(c, SELECT, g);
		assertFalse(((Boolean) engineField(c, "popupVisible")).booleanValue());
		assertEquals(11, Emulator.state(c));
		assertEquals(2, Constants.level);
	}

	@Test
	public void deathShowsDefeatThenMenu()
	{
		// a level past the main menu's entries
		GameCanvas c = play(7, 7);
		// One health point, so the first blow that lands ends the level.
		LevelTable.health = 1;
		for (int i = 0; i < 200 && Emulator.state(c) == 11; i++)
			Emulator.frame(c, g);
		// State 12 is the defeat screen; losing also sets lives to 0 and drops the player.
		assertEquals(12, Emulator.state(c));
		assertNull(player(c));
		assertEquals(0, Constants.lives);
		Emulator.press(c, SELECT, g);
		until(c, 2, 5);
		// the next level starts with full health
		Emulator.press(c, SELECT, g);
		until(c, 9, 5);
		Emulator.press(c, SELECT, g);
		until(c, 11, 40);
		// A new level starts with the full health of stat row 0, not the 0 left by the defeat.
		assertEquals(LevelTable.playerStats[0][3], LevelTable.health);
	}

	@Test
	public void pauseMenuContinueMusicHelpAndQuit()
	{
		GameCanvas c = play(0, 0);
		// The right soft key pauses, and select on the first pause entry resumes.
		Emulator.press(c, SOFT_RIGHT, g);
		assertTrue(Constants.paused);
		Emulator.press(c, SELECT, g);
		assertFalse(Constants.paused);

		Emulator.press(c, SOFT_RIGHT, g);
		Emulator.press(c, DOWN, g);
		// The second entry toggles soundOn.
		boolean sound = ((Boolean) engineField(c, "soundOn")).booleanValue();
		Emulator.press(c, SELECT, g);
		assertEquals(!sound, ((Boolean) engineField(c, "soundOn")).booleanValue());
		Emulator.press(c, SELECT, g);
		Emulator.press(c, DOWN, g);
		Emulator.press(c, SELECT, g);
		// State 4 is help; the right soft key returns to the paused level with the player kept.
		until(c, 4, 5);
		Emulator.press(c, SOFT_RIGHT, g);
		assertEquals(11, Emulator.state(c));
		assertTrue(Constants.paused);
		assertNotNull(player(c));

		Emulator.press(c, DOWN, g);
		// Quit asks first (state 16); the right soft key cancels back to play, and select on the
		// same entry asks again.
		Emulator.press(c, SELECT, g);
		assertEquals(16, Emulator.state(c));
		Emulator.press(c, SOFT_RIGHT, g);
		assertEquals(11, Emulator.state(c));
		Emulator.press(c, SELECT, g);
		assertEquals(16, Emulator.state(c));
		Emulator.press(c, SELECT, g);
		// A confirmed quit drops the player and enemies before the main menu appears.
		assertNull(player(c));
		assertNull(enemies(c));
		until(c, 2, 20);
	}
}
