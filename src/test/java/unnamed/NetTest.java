/*
 * Sends the zone's page requests to a local HTTP gateway and checks what reaches the page screen.
 * newClient builds an MboxClient with no saved settings and takes its ResponseParser. Each test
 * calls requestPage or sendRequest, which return at once, and polls parser.answered for a bounded
 * time before reading the history of pages (pageList) or the widgets shown. Some tests point
 * HttpRequest.baseUrl at a closed port or at a socket that never answers, to check failure, cancel
 * and timeout, then show that later requests still work. forget closes the request sender and
 * restores the saved record and the address after each test.
 */
package unnamed;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import cat.platform.j2me.MainLet;

/**
 * The zone's requests through NetConnection and ResponseParser, with the gateway stand-in on a
 * loopback port.
 */
public class NetTest
{
	/**
	 * Emulator.gateway starts the gateway once per JVM, so every test class shares this address.
	 */
	private static String gatewayUrl;

	private MboxClient client;
	private ResponseParser parser;

	@BeforeClass
	public static void startGateway() throws Exception
	{
		gatewayUrl = Emulator.gateway();
	}

	@Before
	public void newClient()
	{
		// Earlier tests change baseUrl; an empty record means the client starts with no saved
		// settings.
		HttpRequest.baseUrl = gatewayUrl;
		MboxClient.saveRecord(new byte[0]);
		client = build();
		parser = client.getMainScreen().connectionStatus;
	}

	@After
	public void forget()
	{
		// Closing the sender stops its work from carrying into the next test.
		parser.requestSender.close();
		MboxClient.saveRecord(new byte[0]);
		HttpRequest.baseUrl = gatewayUrl;
	}

	private static MboxClient build()
	{
		// 128 by 160 is the screen size, and -6 and -7 are the soft key codes used elsewhere in
		// these tests.
		return new MboxClient(MainLet.instance, MainLet.display, MainLet.mc, null, 128, 160, -6, -7, 107, 152, 0, "",
				false);
	}

	/** Waits (bounded) for an answer or failure to reach the page. */
	private void awaitAnswer(long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		// Checks every 20 ms until the page reports an answer or failure, or the time runs out.
		while (!parser.answered && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		assertTrue("nothing reached the page", parser.answered);
	}

	/** The tags of the page the history holds last. */
	private Hashtable[] lastPage()
	{
		Vector pages = (Vector) Emulator.field(client.getMainScreen(), "pageList");
		// Each history entry holds the tag tables that one answer produced.
		return ((TableHolder) pages.lastElement()).tables;
	}

	private static String values(Hashtable[] tags)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tags.length; i++)
		{
			// Joins each tag's "value" attribute, one per line.
			sb.append(ResponseParser.getString(tags[i], "value")).append('\n');
		}
		return sb.toString();
	}

	/** The text the page shows now, widget by widget. */
	private String shown()
	{
		StringBuffer sb = new StringBuffer();
		Vector widgets = client.getMainScreen().entryList;
		for (int i = 0; i < widgets.size(); i++)
		{
			Object w = widgets.elementAt(i);
			if (w instanceof TextPart)
			{
				sb.append(((TextPart) w).text);
			}
			else if (w instanceof TextLine)
			{
				sb.append(((TextLine) w).text);
			}
		}
		return sb.toString();
	}

	@Test
	public void helpPageComesBackAsTags() throws Exception
	{
		// The request runs on another thread: it is marked in flight (state 1) and unanswered as
		// soon as the call returns.
		parser.requestPage(100);
		assertEquals(1, parser.requestState);
		assertFalse(parser.answered);
		awaitAnswer(20000);

		// The help text is checked in two places: in the tags the answer produced and in the
		// widgets built from them.
		assertEquals("help.m", client.getMainScreen().lastRequest.href);
		assertTrue(values(lastPage()).indexOf("左软键打开菜单") >= 0);
		assertTrue(shown().indexOf("左软键打开菜单") >= 0);
	}

	@Test
	public void loginWithNumberStoresUidSidAndPassword() throws Exception
	{
		parser.requestPage(17);
		awaitAnswer(20000);
		PageScreen screen = client.getMainScreen();
		// One name string looks up both fields; fields[0] is the number and fields[1] the
		// password.
		InputItem[] fields = screen.findEntries("qq&pwd");
		assertNotNull(fields[0]);
		assertNotNull(fields[1]);
		fields[0].setValue("10086");
		// characters that must survive the form encoding
		fields[1].setValue("a&b=c 中%");

		// A bare Item with only an href is enough to send the form to login.m.
		Item login = new Item();
		login.href = "login.m";
		parser.sendRequest(login, fields);
		awaitAnswer(20000);

		assertTrue(client.isLoggedIn());
		// The session id is any non-empty value; the password is stored under the number as key.
		assertEquals("10086", client.settings.get("_uid"));
		assertTrue(((String) client.settings.get("_sid")).length() > 0);
		assertEquals("a&b=c 中%", client.settings.get("10086"));
		assertTrue(shown().indexOf("10086") >= 0);
	}

	@Test
	public void verifyRefusesWithItsMessage() throws Exception
	{
		// Saved login details let the verify request, page 18, run without the login form.
		client.settings.put("_uid", "10086");
		client.settings.put("10086", "pw");
		parser.requestPage(18);
		awaitAnswer(20000);

		assertTrue(shown().indexOf("未开通包月服务") >= 0);
		// A refusal still stores its result as "0".
		assertEquals("0", client.settings.get("_vertifyValue"));
	}

	@Test
	public void deadAddressShowsFailureInsteadOfHanging() throws Exception
	{
		// Binding to port 0 picks a free port; closing the socket leaves nothing listening there,
		// so the connection is refused.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		HttpRequest.baseUrl = "http://127.0.0.1:" + port + "/";

		parser.requestPage(10);
		awaitAnswer(10000);
		assertTrue(shown().indexOf("连接失败") >= 0);
	}

	@Test
	public void cancelDropsTheAnswerAndLaterRequestsStillRun() throws Exception
	{
		// right soft while the request is in flight
		parser.requestPage(100);
		// Cancelled at once, the request must not answer within 800 ms, and the next request must
		// still reach the page.
		parser.requestSender.request.cancel();
		Thread.sleep(800);
		assertFalse(parser.answered);

		parser.requestPage(10);
		awaitAnswer(20000);
		assertTrue(values(lastPage()).indexOf("专区首页") >= 0);
	}

	@Test
	public void timeoutCancelFreesAWorkerStuckOnASilentGateway() throws Exception
	{
		// accepts and never answers
		final ServerSocket silent = new ServerSocket(0);
		// A one-slot array lets the accept thread hand the socket back, so finally can close it.
		final Socket[] held = new Socket[1];
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					held[0] = silent.accept();
				}
				catch (Exception e)
				{
				}
			}
		};
		t.start();
		try
		{
			HttpRequest.baseUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			parser.requestPage(100);
			// Waits until the server has accepted, so the request is truly stuck waiting for a
			// reply when it is cancelled.
			for (long end = System.currentTimeMillis() + 20000; held[0] == null && System.currentTimeMillis() < end;)
			{
				Thread.sleep(20);
			}
			// what BaseScreen.paint does after too many frames
			parser.requestSender.worker.cancel();
			Thread.sleep(300);
			assertFalse(parser.answered);

			// The worker freed by the cancel serves a new request to the working gateway.
			HttpRequest.baseUrl = gatewayUrl;
			parser.requestPage(100);
			awaitAnswer(20000);
			assertTrue(values(lastPage()).indexOf("专区帮助") >= 0);
		}
		finally
		{
			silent.close();
			if (held[0] != null)
			{
				held[0].close();
			}
		}
	}

	@Test
	public void settingsSurviveSaveAndLoad()
	{
		Hashtable settings = new Hashtable();
		settings.put("_uid", "10086");
		settings.put("10086", "密码 pw");
		settings.put("_server", gatewayUrl + "zone/");
		// The settings are encoded and saved as the record that the next MboxClient loads when it
		// is built.
		MboxClient.saveRecord(NetConnection.encode(settings));
		HttpRequest.baseUrl = gatewayUrl;

		MboxClient again = build();
		// The new client's sender is not used, so it is closed at once.
		again.getMainScreen().connectionStatus.requestSender.close();
		assertEquals(settings, again.settings);
		// a stored _server replaces the gateway address
		assertEquals(gatewayUrl + "zone/", HttpRequest.baseUrl);
	}

	@Test
	public void clientStartsOnADeviceThatNamesNoPlatform()
	{
		String platform = System.getProperty("microedition.platform");
		assertNotNull(platform);
		// With the property removed, building the client must not throw; finally puts the property
		// back for the other tests.
		System.getProperties().remove("microedition.platform");
		try
		{
			build().getMainScreen().connectionStatus.requestSender.close();
		}
		finally
		{
			System.setProperty("microedition.platform", platform);
		}
	}
}
