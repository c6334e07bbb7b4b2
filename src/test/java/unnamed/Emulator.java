package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import cat.platform.j2me.MainLet;

/**
 * Test helper: starts MainLet once in MicroEmulator's device with no window, as Headless does,
 * with the system class loader so the tests see the game's own statics.
 */
final class Emulator
{
	/**
	 * Non-null once started; start() runs the setup only on its first call.
	 */
	private static Common common;

	private static String gatewayUrl;

	static synchronized void start()
	{
		if (common != null)
		{
			return;
		}
		// A device context with no window: displays go to NoUiDisplayComponent and platform
		// requests are refused.
		EmulatorContext context = new EmulatorContext()
		{
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			// Resources come from the running MIDlet's class, so paths resolve as the game gives
			// them.
			public java.io.InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		common = new Common(context);
		List args = new ArrayList();
		// The system class loader gives the game and the tests the same classes, so a static a
		// test sets is the one the game reads.
		args.add("--usesystemclassloader");
		// Record stores live in memory only; nothing outlasts the JVM, and tests clear them by
		// hand between runs.
		args.add("--rms");
		args.add("memory");
		args.add("--propertiesjad");
		args.add("src/main/resources/game.jad");
		args.add(MainLet.class.getName());
		common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		common.initMIDlet(true);
	}

	/** The gateway stand-in, started once on a free loopback port; returns its address. */
	static synchronized String gateway() throws java.io.IOException
	{
		start();
		// Port 0 lets the system pick a free port; the server starts once per JVM and is shared by
		// every test class.
		if (gatewayUrl == null)
		{
			gatewayUrl = "http://127.0.0.1:" + gateway.GatewayStub.start(0).getAddress().getPort() + "/";
		}
		return gatewayUrl;
	}

	/** An off-screen image of the screen's size. */
	static Image screen()
	{
		return Image.createImage(Constants.screenWidth, Constants.screenHeight);
	}

	/** A new game as MainLet builds it; it also builds and shows the zone. */
	static GameCanvas newGame()
	{
		start();
		// Clears held keys left by an earlier game.
		GameCanvas.resetKeys();
		return new GameCanvas();
	}

	/** One frame as GameCanvas runs it: the held keys into the engine, then its paint. */
	static void frame(GameCanvas canvas, Graphics g)
	{
		// paint alone runs the engine step as well as drawing, so one call is one whole frame.
		canvas.paint(g);
	}

	/** Presses a key for one frame and releases it. */
	static void press(GameCanvas canvas, int keyCode, Graphics g)
	{
		// The key is held for exactly one frame; a key held across frames needs LevelTest.hold.
		canvas.keyPressed(keyCode);
		canvas.paint(g);
		canvas.keyReleased(keyCode);
	}

	static GameCanvas2 engine(GameCanvas canvas)
	{
		return (GameCanvas2) field(canvas, "engine");
	}

	/** The engine's state, the screen it shows. */
	static int state(GameCanvas canvas)
	{
		return ((Integer) field(engine(canvas), "state")).intValue();
	}

	/** Reads a private field of the game's own classes. */
	static Object field(Object owner, String name)
	{
		try
		{
			// getDeclaredField sees only fields declared on the object's own class, not inherited
			// ones.
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
