/*
 * Drives the game's screens outside the level through the Emulator helpers: each test starts a new
 * game, steps frames into the screen image, presses keys, then checks the engine's state number,
 * its fields (read by name with Emulator.field) and drawn pixels. menu reaches the main menu
 * (state 2) and playLevel enters the first level (state 11). Platform swaps the emulator's
 * platform object so that address requests and quitting can be recorded. The tests share static
 * Constants flags, and those that pause the level reset paused before they end.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.app.launcher.Launcher;

import cat.platform.j2me.MainLet;

/** The screens outside the level, driven as GameCanvas drives the engine. */
public class ScreensTest
{
	/**
	 * Negative codes are what the tests send for the soft keys and arrows; digits and '#' are
	 * passed as their char codes.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static
	{
		// Runs before any instance field, so the emulator exists when screen and g are
		// initialised.
		Emulator.start();
	}

	Image screen = Emulator.screen();
	/**
	 * Frames paint into screen through g, so rgb reads what the last frame drew.
	 */
	Graphics g = screen.getGraphics();

	/** A new game through the logos and the sound question (yes: left soft, no: right soft). */
	GameCanvas menu(int soundKey)
	{
		GameCanvas c = Emulator.newGame();
		// The limit of 45 frames stops a test from looping forever if state 1 is never reached;
		// the assertion that follows then fails instead.
		for (int i = 0; i < 45 && Emulator.state(c) != 1; i++)
		{
			Emulator.frame(c, g);
		}
		Emulator.frame(c, g);
		Emulator.press(c, soundKey, g);
		assertEquals(2, Emulator.state(c));
		return c;
	}

	void press(GameCanvas c, int... keys)
	{
		for (int k : keys)
		{
			Emulator.press(c, k, g);
		}
	}

	static Object get(GameCanvas c, String name)
	{
		return Emulator.field(Emulator.engine(c), name);
	}

	static int cursor(GameCanvas c)
	{
		// The field's value arrives boxed as an Integer.
		return ((Integer) get(c, "cursor")).intValue();
	}

	static boolean soundOn(GameCanvas c)
	{
		return ((Boolean) get(c, "soundOn")).booleanValue();
	}

	static int music(GameCanvas c)
	{
		Player p = (Player) get(c, "music");
		// A missing player counts as CLOSED, so a sound-off game with no player compares equal to
		// a closed one.
		return p == null ? Player.CLOSED : p.getState();
	}

	int rgb(int x, int y)
	{
		int[] px = new int[1];
		screen.getRGB(px, 0, 1, x, y, 1, 1);
		// Masking drops alpha so results compare with 0xRRGGBB constants.
		return px[0] & 0xFFFFFF;
	}

	static int rgb(String png, int x, int y)
	{
		int[] px = new int[1];
		// Reads the source image's own pixel, for comparing against where that image should have
		// been drawn.
		GraphicsUtil.loadImage(png).getRGB(px, 0, 1, x, y, 1, 1);
		return px[0] & 0xFFFFFF;
	}

	boolean painted(int colour, int x0, int y0, int x1, int y1)
	{
		// Scans the half-open rectangle [x0,x1) by [y0,y1) and stops at the first match; an empty
		// rectangle gives false.
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if (rgb(x, y) == colour) return true;
		return false;
	}

	/** From the main menu (cursor 0) into the first level, loaded; the level is not painted. */
	void playLevel(GameCanvas c)
	{
		press(c, LEFT_SOFT);
		Emulator.frame(c, g);
		press(c, LEFT_SOFT);
		// Keeps feeding key code 0 while setupPending is set, up to 20 times.
		for (int i = 0; i < 20 && Constants.setupPending; i++)
		{
			Emulator.engine(c).keyPressed(0);
		}
		assertEquals(11, Emulator.state(c));
	}

	/** Stands in for the platform while `run` asks it to open an address and to quit. */
	static final class Platform implements MicroEmulator
	{
		/**
		 * Captured when the object is built, before run installs it, so the wrapper can delegate
		 * to it and run can put it back.
		 */
		final MicroEmulator real = MIDletBridge.getMicroEmulator();
		String url;
		boolean destroyed;

		public org.microemu.RecordStoreManager getRecordStoreManager() { return real.getRecordStoreManager(); }
		public Launcher getLauncher() { return real.getLauncher(); }
		public String getAppProperty(String key) { return real.getAppProperty(key); }
		public java.io.InputStream getResourceAsStream(String name) { return real.getResourceAsStream(name); }
		public int checkPermission(String permission) { return real.checkPermission(permission); }
		/**
		 * Records the address and answers false.
		 */
		public boolean platformRequest(String u) { url = u; return false; }
		public void notifyDestroyed(MIDletContext context) { destroyed = true; }
		public void destroyMIDletContext(MIDletContext context) { }

		static Platform run(Runnable r)
		{
			Platform p = new Platform();
			// Taken before the swap and registered again in finally, so a failing runnable still
			// restores the real platform and context.
			MIDletContext context = MIDletBridge.getMIDletContext(MainLet.instance);
			MIDletBridge.setMicroEmulator(p);
			try
			{
				r.run();
			}
			finally
			{
				MIDletBridge.setMicroEmulator(p.real);
				MIDletBridge.registerMIDletContext(context);
			}
			return p;
		}
	}

	@Test
	public void logosSoundQuestionAndMainMenu()
	{
		GameCanvas c = Emulator.newGame();
		Emulator.frame(c, g);
		// The first frame paints the opening logo, orange at the corner.
		assertEquals(0xFF9400, rgb(0, 0));
		for (int i = 0; i < 45 && Emulator.state(c) != 1; i++)
		{
			Emulator.frame(c, g);
		}
		assertEquals(1, Emulator.state(c));
		Emulator.frame(c, g);
		press(c, LEFT_SOFT);
		assertEquals(2, Emulator.state(c));
		assertTrue(soundOn(c));
		assertEquals(Player.STARTED, music(c));
		assertEquals(rgb("/cover.png", 5, 5), rgb(5, 5));
		// Pixel (29,29) of imgRec appears at (127,159), so the image sits at offset (98,130).
		assertEquals(rgb("/imgRec.png", 29, 29), rgb(127, 159));
		// one entry at a time; left from the first wraps to the last (退出游戏)
		press(c, LEFT);
		// From 0, LEFT wraps to 6, so the menu has seven entries; the two RIGHT presses then go 6,
		// 0, 1, so RIGHT wraps too.
		assertEquals(6, cursor(c));
		press(c, RIGHT, RIGHT);
		assertEquals(1, cursor(c));
		press(c, UP, DOWN);
		assertEquals(1, cursor(c));
	}

	@Test
	public void helpAndAboutPageAndReturn()
	{
		GameCanvas c = menu(RIGHT_SOFT);
		press(c, RIGHT, RIGHT, LEFT_SOFT);
		Emulator.frame(c, g);
		assertEquals(4, Emulator.state(c));
		assertEquals(0x5C1803, rgb(1, 80));
		assertEquals(0, cursor(c));
		// DOWN and '8' each move down one: 0, 1, 2.
		press(c, DOWN, '8');
		assertEquals(2, cursor(c));
		// The highest cursor is the top visible row when the list is scrolled to its end; twelve
		// DOWN presses clamp there.
		int last = ((String[]) get(c, "menuItems")).length - Layout.visibleRows;
		for (int i = 0; i < 12; i++)
		{
			press(c, DOWN);
		}
		assertEquals(last, cursor(c));
		press(c, UP, LEFT);
		assertEquals(last - 2, cursor(c));
		press(c, RIGHT);
		assertEquals(last - 1, cursor(c));
		press(c, RIGHT_SOFT);
		assertEquals(2, Emulator.state(c));
		assertEquals(2, cursor(c));
		Emulator.frame(c, g);

		press(c, RIGHT, LEFT_SOFT);
		Emulator.frame(c, g);
		assertEquals(5, Emulator.state(c));
		assertEquals(0, cursor(c));
		// '2' at 0 stays at 0, then two '8' presses give 2.
		press(c, '2', '8', '8');
		assertEquals(2, cursor(c));
		press(c, RIGHT_SOFT);
		assertEquals(2, Emulator.state(c));
		// Leaving the about page puts the cursor back on its entry (3); leaving help gave 2.
		assertEquals(3, cursor(c));
		Emulator.frame(c, g);

		// from the paused game help returns to the pause menu, level kept
		press(c, LEFT, LEFT, LEFT);
		playLevel(c);
		GameCanvas2 e = Emulator.engine(c);
		// Raw engine key codes go straight to GameCanvas2.keyPressed, bypassing the canvas key
		// mapping.
		e.keyPressed(0x40);
		e.keyPressed(0x4000);
		e.keyPressed(0x4000);
		e.keyPressed(0x20);
		Emulator.frame(c, g);
		assertEquals(4, Emulator.state(c));
		assertEquals(0, cursor(c));
		e.keyPressed(0x40);
		assertEquals(11, Emulator.state(c));
		assertTrue(Constants.paused);
		assertNotNull(get(c, "player"));
		assertFalse(Constants.setupPending);
		// paused is static, so it is cleared here or later tests would start paused.
		Constants.paused = false;
	}

	@Test
	public void musicOnMainMenuAndPauseMenu()
	{
		GameCanvas c = menu(RIGHT_SOFT);
		assertEquals(Player.CLOSED, music(c));
		// Four RIGHT presses reach entry 4, whose LEFT_SOFT turns sound and music on.
		press(c, RIGHT, RIGHT, RIGHT, RIGHT, LEFT_SOFT);
		assertTrue(soundOn(c));
		assertEquals(Player.STARTED, music(c));
		press(c, LEFT_SOFT);
		assertFalse(soundOn(c));
		assertEquals(Player.CLOSED, music(c));
		press(c, RIGHT, RIGHT, RIGHT);
		playLevel(c);
		GameCanvas2 e = Emulator.engine(c);
		e.keyPressed(0x40);
		e.keyPressed(0x02);
		e.keyPressed(0x10);
		assertTrue(soundOn(c));
		assertEquals(Player.STARTED, music(c));
		e.keyPressed(0x10);
		assertFalse(soundOn(c));
		assertEquals(Player.CLOSED, music(c));
		Constants.paused = false;
	}

	@Test
	public void gameCentreOpensTheDescriptorAddressAndQuits()
	{
		final GameCanvas c = menu(RIGHT_SOFT);
		press(c, LEFT, LEFT, LEFT_SOFT);
		Emulator.frame(c, g);
		assertEquals(20, Emulator.state(c));
		assertTrue(painted(0xFFDE00, 0, 0, 128, 100));
		press(c, RIGHT_SOFT);
		assertEquals(2, Emulator.state(c));
		// Returning from the game centre screen leaves the cursor on its entry: 0, LEFT, LEFT
		// gives 5.
		assertEquals(5, cursor(c));
		Emulator.frame(c, g);
		press(c, LEFT_SOFT);
		Emulator.frame(c, g);
		Platform p = Platform.run(new Runnable() { public void run() { press(c, LEFT_SOFT); } });
		assertEquals("http://gamecenter.example/", p.url);
		assertTrue(p.destroyed);
	}

	@Test
	public void exitGoesThroughThePromotionScreen()
	{
		final GameCanvas c = menu(RIGHT_SOFT);
		press(c, LEFT, LEFT_SOFT);
		assertEquals(6, Emulator.state(c));
		press(c, RIGHT_SOFT);
		assertEquals(2, Emulator.state(c));
		// back on the menu: the promotion screen returns to the menu
		press(c, RIGHT_SOFT);
		assertEquals(30, Emulator.state(c));
		press(c, RIGHT_SOFT);
		assertEquals(2, Emulator.state(c));
		press(c, LEFT_SOFT, LEFT_SOFT);
		assertEquals(30, Emulator.state(c));
		Platform p = Platform.run(new Runnable() { public void run() { press(c, RIGHT_SOFT); } });
		assertTrue(p.destroyed);
		assertNull(p.url);
	}

	@Test
	public void promotionScreenStepsScrollsAndDownloads()
	{
		final GameCanvas c = menu(RIGHT_SOFT);
		press(c, RIGHT_SOFT);
		MenuCanvas m = (MenuCanvas) get(c, "menuCanvas");
		// The picture's top row is 5 pixels of margin, a small-font line, 3 pixels, then 40 more.
		int imageY = 5 + Constants.smallFont.getHeight() + 3 + 40;
		assertEquals(rgb("/more0.png", 0, 0), rgb(64, imageY));
		assertSame(Emulator.engine(c).titles, m.titles);
		boolean blink = m.blink;
		press(c, RIGHT);
		assertEquals(1, m.index);
		assertEquals(rgb("/more1.png", 0, 0), rgb(64, imageY));
		// Each step toggles blink.
		assertEquals(!blink, m.blink);
		// LEFT from 1 goes to 0, then wraps to 2, the last page.
		press(c, LEFT, LEFT);
		assertEquals(2, m.index);
		assertTrue(m.textBox.contentHeight > m.textBox.viewHeight);
		press(c, DOWN, DOWN, DOWN, DOWN, DOWN);
		// Scrolling stops at contentHeight minus viewHeight however many more DOWN presses follow.
		assertEquals(m.textBox.contentHeight - m.textBox.viewHeight, m.textBox.scrollY);
		press(c, UP, UP, UP, UP, UP);
		assertEquals(0, m.textBox.scrollY);
		Platform p = Platform.run(new Runnable() { public void run() { press(c, LEFT_SOFT); } });
		assertEquals("http://gamecenter.example/", p.url);
		assertTrue(p.destroyed);
	}

	@Test
	public void levelListHighlightAnimatesAndRestartsOnEachMove()
	{
		GameCanvas c = menu(RIGHT_SOFT);
		press(c, LEFT_SOFT);
		MenuTools.resetState();
		Emulator.frame(c, g);
		assertEquals(9, Emulator.state(c));
		int h = Constants.smallFont.getHeight();
		// Six rows of height h with 7-pixel gaps span 6(h+7)-7; this centres them vertically and
		// moves up 2.
		int top = (Constants.screenHeight - (6 * (h + 7) - 7)) / 2 - 2;
		// The highlight box is the title width plus 6, centred on x 64.
		int x0 = 64 - (Constants.smallFont.stringWidth("费城") + 6) / 2;
		assertEquals(0xFFDE00, rgb(x0, top));
		Emulator.frame(c, g);
		Emulator.frame(c, g);
		Emulator.frame(c, g);
		// Three frames later the animation has reached white.
		assertEquals(0xFFFFFF, rgb(x0, top));
		press(c, DOWN);
		assertEquals(1, cursor(c));
		int x1 = 64 - (Constants.smallFont.stringWidth("费城世贸中心") + 6) / 2;
		assertEquals(0xFFDE00, rgb(x1, top + h + 7));
		// Moving restarts the animation on the new row; the old row shows neither highlight
		// colour.
		assertFalse(rgb(x0, top) == 0xFFDE00 || rgb(x0, top) == 0xFFFFFF);
		press(c, UP);
		assertEquals(0, cursor(c));
	}

	@Test
	public void pauseShowsPressAnyKeyAndResumes()
	{
		GameCanvas c = menu(LEFT_SOFT);
		press(c, RIGHT);
		// Hiding the canvas pauses into state 13 and stops the music; a second hideNotify while
		// paused keeps that state, and '#' resumes with the cursor and music restored.
		c.hideNotify();
		assertEquals(13, Emulator.state(c));
		assertFalse(Player.STARTED == music(c));
		Emulator.frame(c, g);
		assertTrue(painted(0xFFDE00, 0, 50, 128, 80));
		c.hideNotify();
		press(c, '#');
		assertEquals(2, Emulator.state(c));
		assertEquals(1, cursor(c));
		assertEquals(Player.STARTED, music(c));
	}
}
