/*
 * Drives the game's two purchase dialogs inside the emulator: one unlocks a level from the level
 * list, the other revives a dead player. secondLevel writes a save record and walks the menus to
 * the second row of the level list. dialog then presses a key and polls the display until a new
 * DialogScreen is current and still unanswered. Each test answers the dialog either by a soft key
 * or by writing DialogScreen.result directly, and answered waits for the canvas to come back
 * before running a frame. clearSaves resets the shared statics and both record stores after every
 * test.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import cat.platform.j2me.MainLet;

/** The two purchases: the SMS stand-in always answers unpaid. */
public class DialogTest
{
	/**
	 * Key codes for the left and right soft keys, as they are passed to keyPressed on both the
	 * canvas and the dialog.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/**
	 * Shared helper that supplies menu, press, playLevel, its own Graphics g and rgb for reading
	 * the pixels drawn into g.
	 */
	ScreensTest s = new ScreensTest();

	@After
	public void clearSaves() throws Exception
	{
		// These statics outlive a test, and both the revive test and the purchase test set them.
		GameCanvas2.checkFirst = false;
		GameCanvas2.invincible = false;
		Constants.lives = 0;
		String[] stores = {"drjS", "sanguo_40"};
		for (int i = 0; i < stores.length; i++)
		{
			// Passing true creates the store if it is missing; record 1 is overwritten only when
			// it exists, because setRecord on an empty store has no record 1 to replace.
			RecordStore rs = RecordStore.openRecordStore(stores[i], true);
			if (rs.getNumRecords() > 0)
			{
				rs.setRecord(1, new byte[8], 0, 8);
			}
			rs.closeRecordStore();
		}
	}

	static void waitFor(Displayable d) throws InterruptedException
	{
		// Polls every 10 ms for at most 500 rounds (about 5 s), so a slow UI thread fails the
		// assert instead of hanging the test.
		for (int i = 0; i < 500 && MainLet.display.getCurrent() != d; i++)
		{
			Thread.sleep(10);
		}
		assertSame(d, MainLet.display.getCurrent());
	}

	/** Presses a key and returns the dialog it opens, once that is on screen. */
	DialogScreen dialog(GameCanvas c, int key) throws InterruptedException
	{
		// Keeping the current displayable makes the loop wait for a change; a DialogScreen already
		// on screen from an earlier call would otherwise pass at once.
		Displayable before = MainLet.display.getCurrent();
		s.press(c, key);
		for (int i = 0; i < 500 && (MainLet.display.getCurrent() == before || !(MainLet.display.getCurrent() instanceof DialogScreen)); i++)
		{
			Thread.sleep(10);
		}
		assertTrue(MainLet.display.getCurrent() instanceof DialogScreen);
		// -1 is the unanswered value; any other value means an earlier answer was never consumed.
		assertEquals(-1, DialogScreen.result);
		return (DialogScreen) MainLet.display.getCurrent();
	}

	/** Back on the game canvas: showing the dialog may have paused the game (state 13). */
	void answered(GameCanvas c) throws InterruptedException
	{
		waitFor(c);
		// Pressing '5' is what leaves state 13, so the frame after it runs the game again.
		if (Emulator.state(c) == 13)
		{
			s.press(c, '5');
		}
		Emulator.frame(c, s.g);
	}

	/** Level 1 finished and saved, then "continue" and the level list, on level 2. */
	GameCanvas secondLevel() throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore("sanguo_40", true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The record is two ints; after loading it, the level list reports Constants.lives as 1,
		// which is checked below.
		out.writeInt(1);
		out.writeInt(1);
		if (rs.getNumRecords() > 0)
		{
			// setRecord needs an existing record 1, so a fresh store gets addRecord instead, which
			// creates record 1.
			rs.setRecord(1, bytes.toByteArray(), 0, bytes.size());
		}
		else
		{
			rs.addRecord(bytes.toByteArray(), 0, bytes.size());
		}
		rs.closeRecordStore();
		GameCanvas c = s.menu(RIGHT_SOFT);
		s.press(c, ScreensTest.RIGHT, LEFT_SOFT);
		Emulator.frame(c, s.g);
		// State 9 is the level list.
		assertEquals(9, Emulator.state(c));
		assertEquals(1, Constants.lives);
		// Moves to the second row; its left soft key opens the unlock dialog in the tests below.
		s.press(c, ScreensTest.DOWN);
		return c;
	}

	@Test
	public void unlockDialogOkTriesTheSmsAndFailsUnpaidBackDoesNotTry() throws Exception
	{
		GameCanvas c = secondLevel();
		DialogScreen d = dialog(c, LEFT_SOFT);
		String text = String.join("", (String[]) Emulator.field(d, "contentLines"));
		assertTrue(text.contains("信息费4元"));
		// OK on the dialog gives result 1, and the level does not load: there is still no player
		// and checkFirst stays false.
		d.keyPressed(LEFT_SOFT);
		answered(c);
		assertEquals(1, DialogScreen.result);
		assertEquals(9, Emulator.state(c));
		assertNull(ScreensTest.get(c, "player"));
		assertFalse(GameCanvas2.checkFirst);

		d = dialog(c, LEFT_SOFT);
		// Back sets result 0 at once, before the canvas is shown again.
		d.keyPressed(RIGHT_SOFT);
		assertEquals(0, DialogScreen.result);
		answered(c);
		assertEquals(9, Emulator.state(c));
		assertNull(ScreensTest.get(c, "player"));
	}

	/** Whether any pixel of the area is not black (the text is anti-aliased). */
	boolean lit(int x0, int y0, int x1, int y1)
	{
		// Scans the half-open box [x0, x1) by [y0, y1) and returns at the first pixel that is not
		// 0.
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if (s.rgb(x, y) != 0) return true;
		return false;
	}

	/** At 128x160 down brings the end of the message, the price, into view above the soft keys; up goes back. */
	@Test
	public void dialogTextScrollsAboveTheSoftKeys() throws Exception
	{
		GameCanvas c = secondLevel();
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		Rectangle size = display.getDisplayRectangle();
		// The dialog lays itself out at the size in force when it opens, so the screen shrinks
		// only for that call; finally restores the device size even if dialog fails.
		display.setDisplayRectangle(new Rectangle(0, 0, 128, 160));
		DialogScreen d;
		try
		{
			d = dialog(c, LEFT_SOFT);
		}
		finally
		{
			display.setDisplayRectangle(size);
		}
		TextArea text = (TextArea) Emulator.field(d, "text");
		// With a font height of 12, for example, a line takes 13 pixels and the soft key labels
		// start at row 159 - 12 = 147.
		int lineHeight = Constants.smallFont.getHeight() + 1;
		int labelTop = 159 - Constants.smallFont.getHeight();
		assertTrue(text.contentHeight > text.viewHeight);
		// Ten presses of '8' are more than enough, because scrolling stops at contentHeight -
		// viewHeight.
		for (int i = 0; i < 10; i++)
		{
			d.keyPressed('8');
		}
		assertEquals(text.contentHeight - text.viewHeight, text.scrollY);
		d.paint(s.g);
		// the last line, "返回则不扣费。", ends the view; nothing runs between 确定 and 返回
		assertTrue(lit(5, 4 + text.viewHeight - lineHeight, 64, 4 + text.viewHeight));
		// The text view starts at y = 4, so its bottom must stay above the label row.
		assertTrue(4 + text.viewHeight <= labelTop);
		assertFalse(lit(40, labelTop, 88, 160));
		for (int i = 0; i < 10; i++)
		{
			// Key -1 scrolls up and stops at 0; key -2 scrolls down by exactly one line, and '2'
			// scrolls back up.
			d.keyPressed(-1);
		}
		assertEquals(0, text.scrollY);
		d.keyPressed(-2);
		assertEquals(lineHeight, text.scrollY);
		d.keyPressed('2');
		assertEquals(0, text.scrollY);
		d.keyPressed(RIGHT_SOFT);
		assertEquals(0, DialogScreen.result);
		answered(c);
	}

	@Test
	public void boughtUnlockStoresCheckFirstAndOpensTheLevelList() throws Exception
	{
		GameCanvas c = secondLevel();
		dialog(c, LEFT_SOFT);
		// Writing 2 straight into the result stands for a paid answer; the next frame of the
		// canvas consumes it.
		DialogScreen.result = 2;
		Emulator.frame(c, s.g);
		assertTrue(GameCanvas2.checkFirst);
		RecordStore rs = RecordStore.openRecordStore("drjS", false);
		// The first byte of record 1 in "drjS" holds the bought flag.
		assertEquals(1, rs.getRecord(1)[0]);
		rs.closeRecordStore();
		// Gives the engine frames to finish its setup and redraw the level list.
		for (int i = 0; i < 12; i++)
		{
			Emulator.frame(c, s.g);
		}
		assertEquals(9, Emulator.state(c));
		assertFalse(Constants.setupPending);
		assertEquals(0x5C1803, s.rgb(1, 1));
	}

	/** A new game with `checkFirst` set as a bought unlock sets it; dying opens the revive dialog. */
	DialogScreen die(GameCanvas c) throws InterruptedException
	{
		s.playLevel(c);
		// Setting checkFirst here is what makes dying open the revive dialog instead of the defeat
		// screen.
		GameCanvas2.checkFirst = true;
		((PlayerSprite) ScreensTest.get(c, "player")).dead = true;
		// Key 0 sends no real key; it only drives the frame in which the engine notices the dead
		// player.
		return dialog(c, 0);
	}

	@Test
	public void reviveDialogBackFreesTheLevelBoughtRevives() throws Exception
	{
		GameCanvas c = s.menu(RIGHT_SOFT);
		DialogScreen d = die(c);
		assertEquals("即刻获得重生", ((String[]) Emulator.field(d, "captionLines"))[0]);
		d.keyPressed(RIGHT_SOFT);
		answered(c);
		// Back frees the level: the engine returns to the main menu (state 2) and drops the
		// player, scene and enemies.
		assertEquals(2, Emulator.state(c));
		assertNull(ScreensTest.get(c, "player"));
		assertNull(ScreensTest.get(c, "scene"));
		assertNull(ScreensTest.get(c, "enemies"));

		c = s.menu(RIGHT_SOFT);
		die(c);
		// Health is emptied so the test can see it refilled to the first row's maximum.
		LevelTable.health = 0;
		DialogScreen.result = 2;
		// Calling the engine's keyPressed directly makes it consume result 2 at once, without
		// waiting for the canvas to return.
		Emulator.engine(c).keyPressed(0);
		assertEquals(11, Emulator.state(c));
		assertFalse(((PlayerSprite) ScreensTest.get(c, "player")).dead);
		assertEquals(LevelTable.playerStats[0][3], LevelTable.health);
		assertEquals(100, LevelTable.power);
		assertTrue(GameCanvas2.invincible);
	}
}
