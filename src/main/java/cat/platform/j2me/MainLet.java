/*
 * Entry MIDlet that keeps itself and its Display in statics, builds the game canvas only on the
 * first start, and lets any code end the program through quitApp.
 */
package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.HttpRequest;

/**
 * 程序入口。
 */
public final class MainLet extends MIDlet
{
	public static MainLet instance;

	public static Display display;

	/**
	 * 游戏画布；GameCanvas 构造时即设置，供专区返回时使用。
	 */
	public static GameCanvas mc;

	public MainLet()
	{
		instance = this;
	}

	protected void startApp()
	{
		// Fetched again on every start, including a resume after a pause.
		display = Display.getDisplay(this);
		// 暂停后再次启动时沿用原来的画布
		if (mc == null)
		{
			// 启动参数 gateway.url 可指定网关地址; 记录中保存的 _server 仍优先
			String gateway = System.getProperty("gateway.url");
			if (gateway != null)
			{
				HttpRequest.baseUrl = gateway;
			}
			new GameCanvas();
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	public static void quitApp()
	{
		// notifyDestroyed alone does not make the platform call destroyApp, so it is called first
		// by hand.
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
