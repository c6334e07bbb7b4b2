package unnamed;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import cat.platform.j2me.MainLet;

/**
 * The zone's page screen as MboxClient builds it, driven by keys on the emulator's UI thread, with
 * the gateway stand-in on a loopback port.
 */
public class PageTest
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;

	private static String gatewayUrl;

	private MboxClient client;
	private PageScreen screen;
	/**
	 * Off-screen graphics for frames whose pixels are not read.
	 */
	private final Graphics g = Emulator.screen().getGraphics();

	@BeforeClass
	public static void startGateway() throws Exception
	{
		gatewayUrl = Emulator.gateway();
	}

	@Before
	public void loggedOut()
	{
		// Each test starts from the gateway address with no saved settings, so logged out.
		HttpRequest.baseUrl = gatewayUrl;
		MboxClient.saveRecord(new byte[0]);
	}

	@After
	public void stop()
	{
		if (screen != null)
		{
			screen.connectionStatus.requestSender.close();
			// Closed and disposed so workers and screens do not carry into the next test.
			screen.dispose();
		}
		MboxClient.saveRecord(new byte[0]);
	}

	private void build()
	{
		// Built on the UI thread, where the screen's paints and answers run.
		ui(new Runnable()
		{
			public void run()
			{
				client = new MboxClient(MainLet.instance, MainLet.display, MainLet.mc, null, 128, 160, -6, -7, 107,
						152, 0, "", false);
				screen = client.getMainScreen();
			}
		});
	}

	/** Runs on the emulator's UI thread, where its paints and the answers run, and waits for it. */
	static void ui(final Runnable r)
	{
		// One-element arrays let the inner Runnable report back; a failure there is rethrown here
		// so the test fails.
		final Throwable[] failure = new Throwable[1];
		final boolean[] done = new boolean[1];
		MainLet.display.callSerially(new Runnable()
		{
			public void run()
			{
				try
				{
					r.run();
				}
				catch (Throwable t)
				{
					failure[0] = t;
				}
				synchronized (done)
				{
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done)
		{
			// wait(100) rechecks every 100 ms, so a notify missed before waiting costs at most
			// that; gives up after 20 s.
			long end = System.currentTimeMillis() + 20000;
			while (!done[0] && System.currentTimeMillis() < end)
			{
				try
				{
					done.wait(100);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		assertTrue("UI thread stuck", done[0]);
		if (failure[0] != null)
		{
			throw new RuntimeException(failure[0]);
		}
	}

	/** One key, then the frame that handles it. */
	void key(final int code)
	{
		ui(new Runnable()
		{
			public void run()
			{
				screen.keyPressed(code);
				screen.paint(g);
			}
		});
	}

	void frames(final int n)
	{
		ui(new Runnable()
		{
			public void run()
			{
				for (int i = 0; i < n; i++)
				{
					screen.paint(g);
				}
			}
		});
	}

	/** Presses a key that sends a request and waits (bounded) for the answer's page. */
	void keyAndWait(int code) throws InterruptedException
	{
		key(code);
		// A request starts in the key's own frame (state 1).
		assertEquals("no request", 1, screen.connectionStatus.requestState);
		long end = System.currentTimeMillis() + 20000;
		while (!screen.connectionStatus.answered && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		assertTrue("no answer", screen.connectionStatus.answered);
		// Eight frames let the answer build the page, after which the state is back to 0.
		frames(8);
		assertEquals(0, screen.connectionStatus.requestState);
	}

	/** The text the page shows, widget by widget. */
	String shown()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < screen.entryList.size(); i++)
		{
			Object w = screen.entryList.elementAt(i);
			if (w instanceof TextPart)
			{
				sb.append(((TextPart) w).text);
			}
			else if (w instanceof TextLine)
			{
				// Link text is bracketed to tell it from plain text.
				sb.append('[').append(((TextLine) w).text).append(']');
			}
		}
		return sb.toString();
	}

	int field(String name)
	{
		return ((Integer) Emulator.field(screen, name)).intValue();
	}

	int pixel(int x, int y)
	{
		// A fresh image, so the pixel read comes from this paint only; alpha is masked off.
		Image img = Image.createImage(128, 160);
		final Graphics ig = img.getGraphics();
		ui(new Runnable()
		{
			public void run()
			{
				screen.paint(ig);
			}
		});
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void loginPromptThenLogin() throws Exception
	{
		build();
		// Mode 0 is the login prompt; a saved _uid starts in mode 1, browsing.
		assertEquals(0, screen.screenMode);
		assertTrue(shown().indexOf("请先登录") >= 0);
		keyAndWait(LSOFT);
		InputItem[] f = screen.findEntries("qq&pwd");
		assertEquals(11, screen.rightCommand);

		// an empty number: the stand-in asks for one
		keyAndWait(RSOFT);
		assertTrue(shown().indexOf("请输入QQ号码!") >= 0);
		// Right soft leaves the message; the form is rebuilt, so its fields are looked up again.
		key(RSOFT);
		frames(3);
		f = screen.findEntries("qq&pwd");

		// the number in place: 123 mode, then the password in the phone's text box
		key(FIRE);
		assertTrue(f[0].editing);
		key('#');
		key('#');
		key('1');
		key('0');
		key(DOWN);
		key(FIRE);
		frames(1);
		assertSame(screen.inputBox, MainLet.display.getCurrent());
		screen.inputBox.setString("pw");
		ui(new Runnable()
		{
			public void run()
			{
				// The phone's OK command, run on the UI thread as the device would run it.
				screen.commandAction(screen.okCommand, screen.inputBox);
			}
		});
		assertEquals("10", f[0].value);
		// The password shows as one star per character.
		assertEquals("**", f[1].label);
		keyAndWait(RSOFT);
		assertTrue(shown().indexOf("欢迎您, 10") >= 0);

		// back to the game from the menu saves _uid; the next start is logged in, browsing
		key(LSOFT);
		key(UP);
		key(FIRE);
		// An empty UI run only waits for queued work, here the display switch.
		frames(0);
		assertSame(MainLet.mc, MainLet.display.getCurrent());
		build();
		assertTrue(client.isLoggedIn());
		assertEquals(1, screen.screenMode);
	}

	static Hashtable tag(String type, String[] attrs)
	{
		Hashtable t = new Hashtable();
		t.put("type", type);
		// attrs holds name, value pairs; an odd length throws.
		for (int i = 0; i < attrs.length; i += 2)
		{
			t.put(attrs[i], attrs[i + 1]);
		}
		return t;
	}

	void show(final Hashtable[] page)
	{
		ui(new Runnable()
		{
			public void run()
			{
				// Shown as if the answer had come from the network.
				screen.connectionStatus.showAnswer(page);
			}
		});
	}

	@Test
	public void browsingLinksMenuAndPages() throws Exception
	{
		Hashtable in = new Hashtable();
		in.put("_uid", "10");
		// A saved _uid alone makes the client logged in, so it starts browsing with no request.
		MboxClient.saveRecord(NetConnection.encode(in));
		build();
		assertEquals(1, screen.screenMode);
		assertEquals(0, screen.connectionStatus.requestState);

		// menu: home; its six rows stand a font's height apart, the highlight moving over them
		key(LSOFT);
		assertTrue(screen.menuOpen);
		// The menu box is six rows of h plus 6 and ends h + 4 above the bottom; with h = 12, top =
		// 160 - 16 - 78 = 66.
		int h = BaseScreen.smallFont.getHeight(), top = 160 - h - 4 - (6 * h + 6);
		assertEquals(534079, pixel(1, top));
		assertEquals(534079, pixel(1, top + 6 * h + 5));
		for (int i = 0; i < 5; i++)
			key(DOWN);
		// After five downs the highlight is on the sixth row, at top + 2 + 5h.
		assertEquals(screen.gradientColors[0] & 0xffffff, pixel(5, top + 2 + 5 * h));
		for (int i = 0; i < 5; i++)
			key(UP);
		// Five ups bring it back to the first row, home.
		keyAndWait(FIRE);
		assertTrue(shown().indexOf("专区首页") >= 0);
		ImageItem image = null;
		for (int i = 0; i < screen.entryList.size(); i++)
		{
			if (screen.entryList.elementAt(i) instanceof ImageItem)
			{
				image = (ImageItem) screen.entryList.elementAt(i);
			}
		}
		// The page's image is loaded: id 1, with a width.
		assertEquals(1, image.imageId);
		assertTrue(image.width > 0);

		// down and up over the links; select follows one
		assertEquals(0, PageScreen.selectedIndex);
		key(DOWN);
		assertEquals(1, PageScreen.selectedIndex);
		key(UP);
		assertEquals(0, PageScreen.selectedIndex);
		keyAndWait(FIRE);
		assertEquals("help.m", screen.lastRequest.href);
		assertEquals(9, screen.rightCommand);

		// right soft goes back a page, the menu's forward comes back; neither adds to the history
		Vector pages = (Vector) Emulator.field(screen, "pageList");
		key(RSOFT);
		assertTrue(shown().indexOf("专区首页") >= 0);
		assertEquals(4, screen.rightCommand);
		key(LSOFT);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertTrue(shown().indexOf("专区帮助") >= 0);
		// Back and forward move within the two pages held, adding none.
		assertEquals(2, pages.size());

		// refresh asks again for the page shown, help for help (the menu keeps its place)
		key(LSOFT);
		key(UP);
		keyAndWait(FIRE);
		assertEquals("help.m", screen.lastRequest.href);
		key(LSOFT);
		key(DOWN);
		key(DOWN);
		keyAndWait(FIRE);
		assertEquals("help.m", screen.lastRequest.href);

		// logout asks first
		key(LSOFT);
		key(DOWN);
		key(FIRE);
		assertEquals(0, screen.leftCommand);
		keyAndWait(LSOFT);
		assertFalse(client.isLoggedIn());

		// back to the game
		key(LSOFT);
		key(DOWN);
		key(FIRE);
		frames(0);
		assertSame(client.displayable, MainLet.display.getCurrent());
	}

	@Test
	public void progressCancelAndTimeout() throws Exception
	{
		ServerSocket silent = new ServerSocket(0);
		try
		{
			// A server that never answers keeps the request in flight.
			HttpRequest.baseUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			build();
			key(LSOFT);
			frames(20);
			assertEquals(1, screen.connectionStatus.requestState);
			assertTrue(screen.connectionStatus.progress > 0);
			// the bar's frame in the title bar
			assertEquals(1782338, pixel(60, 2 + BaseScreen.smallFont.getHeight()));

			key(RSOFT);
			// Right soft cancels the request in flight.
			assertEquals(0, screen.connectionStatus.requestState);

			key(LSOFT);
			key(FIRE);
			// 301 frames are enough for the frame-counted timeout to end the request and show its
			// message.
			frames(301);
			assertEquals(0, screen.connectionStatus.requestState);
			assertTrue(shown().indexOf("连接超时") >= 0);
		}
		finally
		{
			silent.close();
		}
	}

	@Test
	public void backYesReturnsToTheGame() throws Exception
	{
		final GameCanvas game = Emulator.newGame();
		// An empty UI run lets the game show the zone screen, which is then taken from the display
		// so stop() disposes it.
		frames(0);
		screen = (PageScreen) MainLet.display.getCurrent();
		key(RSOFT);
		assertEquals(0, screen.leftCommand);
		key(LSOFT);
		frames(0);
		assertSame(game, MainLet.display.getCurrent());
		ui(new Runnable()
		{
			public void run()
			{
				// Game frames run on the UI thread as the canvas's own would; 45 of them reach
				// state 1.
				for (int i = 0; i < 45; i++)
				{
					Emulator.frame(game, g);
				}
			}
		});
		assertEquals(1, Emulator.state(game));
	}

	/**
	 * Returns the same array, so tests can check by identity what the history holds.
	 */
	static Hashtable[] page(Hashtable[] tags)
	{
		return tags;
	}

	/** A zone past its login prompt, browsing. */
	void browsing()
	{
		build();
		ui(new Runnable()
		{
			public void run()
			{
				screen.onAction(1);
			}
		});
	}

	@Test
	public void t9MultitapShiftAndSymbols()
	{
		browsing();
		show(page(new Hashtable[] {tag("input", new String[] {"name", "k", "len", "12", "lv", "0"})}));
		InputItem f = screen.findEntries("k")[0];
		key(FIRE);
		assertTrue(f.editing);

		// a key pressed again in time cycles its letters; the letter is taken when the time runs out
		key('2');
		key('2');
		assertEquals("", f.value);
		// 16 frames let the multitap time run out.
		frames(16);
		assertEquals("b", f.value);
		// '#' cycles abc, ABC, 123
		key('#');
		key('3');
		frames(16);
		key('#');
		key('4');
		// '#' to ABC, then '3' once gives D after the time; '#' to 123 takes '4' at once: "b" +
		// "D" + "4".
		assertEquals("bD4", f.value);
		key('#');
		key('5');
		key('6');
		frames(16);
		// Back in abc, '6' takes the pending 'j' at once, and its own 'm' after the time.
		assertEquals("bD4jm", f.value);
		key(LEFT);
		// Left deletes the last taken letter.
		assertEquals("bD4j", f.value);
		// '#' takes a pending letter as it was shown; delete drops a pending letter, not a taken one
		key('2');
		key('#');
		key('3');
		key(LEFT);
		frames(16);
		assertEquals("bD4ja", f.value);

		// '*' opens the symbol panel: the arrows move in it, not over the page; select picks one
		key('*');
		assertTrue(f.isLocked());
		key(RIGHT);
		key(DOWN);
		key(UP);
		assertTrue(f.editing);
		// The arrows moved the panel's cursor to 1; the field stays in editing.
		assertEquals(1, f.input.cursor);
		key(FIRE);
		assertFalse(f.input.symbolPanelOpen);
		assertEquals("bD4ja#", f.value);
	}

	@Test
	public void layoutWrapsAtTheMarginAndCentresShortText()
	{
		browsing();
		String longText = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
		// an image button whose id is not in the image table takes no room
		show(page(new Hashtable[] {tag("img", new String[] {"id", "99"}), tag("a", new String[] {"value", "ab"}),
				tag("a", new String[] {"value", longText}),
				tag("input", new String[] {"name", "k", "size", "60"}),
				tag("input", new String[] {"name", "j", "size", "60"}),
				tag("br", new String[0]), tag("partline", new String[] {"space", "10", "height", "4"})}));
		int rows = 0;
		int lastY = -1;
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < screen.entryList.size(); i++)
		{
			Widget w = (Widget) screen.entryList.elementAt(i);
			// Everything but the horizontal line stays inside the 5-pixel right margin: x + width
			// <= 123.
			assertTrue(w.x + w.width <= 128 - 5 || w instanceof TextItem);
			if (w instanceof TextPart)
			{
				text.append(((TextPart) w).text);
				if (w.y > lastY)
				{
					rows++;
					lastY = w.y;
				}
			}
		}
		assertEquals("ab" + longText, text.toString());
		// The long text wraps over at least two more rows.
		assertTrue(rows >= 3);
		InputItem k = screen.findEntries("k")[0], j = screen.findEntries("j")[0];
		assertTrue(j.y > k.y);
		// Two 60-wide inputs do not fit one row (5 + 60 + 60 > 123), so j starts the next row at
		// the left margin, 5.
		assertEquals(5, j.x);
		TextItem line = (TextItem) screen.entryList.lastElement();
		assertTrue(line.y > j.y);
		// A partline with space 10 leaves 128 - 10 = 118 between its width and x.
		assertEquals(128 - 10, line.width - line.x);
		frames(1);
		assertEquals(3568808, pixel(line.width - line.x - 1, line.drawY + 1));

		ui(new Runnable()
		{
			public void run()
			{
				screen.addText("OK");
			}
		});
		TextPart ok = (TextPart) screen.entryList.lastElement();
		// Short text is centred: its middle is within 1 pixel of 64.
		assertTrue(Math.abs(ok.x + ok.width / 2 - 64) <= 1);
		assertTrue(ok.y > line.y);
	}

	@Test
	public void selectionScrollsALongPageAndStaysInView()
	{
		browsing();
		Hashtable[] tags = new Hashtable[30];
		// Fifteen buttons, each followed by a line break, overflow a 160-pixel screen.
		for (int i = 0; i < 30; i += 2)
		{
			tags[i] = tag("button", new String[] {"value", "link" + i, "href", "p" + i});
			tags[i + 1] = tag("br", new String[0]);
		}
		show(tags);
		assertTrue(((Boolean) Emulator.field(screen, "showScrollbar")).booleanValue());
		// The title bar is a font height plus 4 tall; the selection must stay the same distance
		// clear of the bottom.
		int top = BaseScreen.smallFont.getHeight() + 4;
		for (int n = 1; n < 15; n++)
		{
			key(DOWN);
			assertEquals(n, PageScreen.selectedIndex);
			TextLine sel = (TextLine) screen.entryList.elementAt(n);
			assertTrue(sel.drawY >= top);
			assertTrue(sel.drawY + sel.height <= 160 - top);
		}
		// offsetY below top means the page has scrolled.
		assertTrue(Widget.offsetY < top);
		for (int n = 13; n >= 0; n--)
		{
			key(UP);
			assertEquals(n, PageScreen.selectedIndex);
		}
		// Back on the first link, the page is scrolled to its top again.
		assertEquals(top, Widget.offsetY);
	}

	@Test
	public void historyAndFailures()
	{
		browsing();
		Hashtable[] a = page(new Hashtable[] {tag("a", new String[] {"value", "A"})});
		Hashtable[] b = page(new Hashtable[] {tag("a", new String[] {"value", "B"})});
		Hashtable[] c = page(new Hashtable[] {tag("a", new String[] {"value", "C"}),
				tag("button", new String[] {"lv", "1", "value", "L", "href", "l.m"})});
		Vector pages = (Vector) Emulator.field(screen, "pageList");
		show(a);
		show(b);
		assertEquals(9, screen.rightCommand);
		key(RSOFT);
		assertEquals("A", shown());
		// Going back keeps the later page in the history.
		assertEquals(2, pages.size());
		// a new page after going back drops the later one
		show(c);
		assertEquals(2, pages.size());
		assertSame(c, ((TableHolder) pages.lastElement()).tables);
		assertEquals(10, screen.leftCommand);
		// A button with lv 1 becomes the left soft command, labelled with its value.
		assertEquals("L", BaseScreen.softKeyLabels[10]);

		// a failure shows its reason on the page
		ui(new Runnable()
		{
			public void run()
			{
				screen.connectionStatus.showFailure("连接失败, 请重试!");
			}
		});
		assertTrue(shown().indexOf("连接失败, 请重试!") >= 0);
		// A failure counts as answered, so waits for an answer end on it too.
		assertTrue(screen.connectionStatus.answered);
	}
}
