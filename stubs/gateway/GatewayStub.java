/*
 * STAND-IN, not the real service. The zone's gateway (sign-in, subscription check, help pages) is a
 * game server and a sign-in service run by the zone's operator; it is not rebuilt here. This small
 * HTTP server on 127.0.0.1 answers the page names the game asks for, in the game's page format, from
 * what each request carries. Its subscription check always refuses.
 *
 * Start: java -cp target/classes gateway.GatewayStub PORT
 */
package gateway;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class GatewayStub
{
	/** The page's picture: a small PNG drawn at start, sent base64 in the index's img tag. */
	private static String picture;

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("gateway stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Starts the stand-in on 127.0.0.1 (port 0: any free port; read it from getAddress()). */
	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", GatewayStub::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange ex) throws IOException
	{
		Map<String, String> params = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		parseForm(new String(readAll(ex.getRequestBody()), "UTF-8"), params);
		String page = ex.getRequestURI().getPath().substring(1);

		byte[] body = encode(page(page, params));
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The tags of one page, from its name and the request's parameters. */
	static List<Map<String, String>> page(String page, Map<String, String> params)
	{
		List<Map<String, String>> tags = new ArrayList<>();
		String uid = params.getOrDefault("_uid", "");
		switch (page)
		{
			case "":
			case "loginInput.m":
				text(tags, "请输入QQ号码和密码:");
				text(tags, "QQ号码:");
				tags.add(tag("input", "name", "qq", "prompt", "QQ号码", "imp", "1", "lv", "0", "len", "12", "size", "100"));
				tags.add(tag("br"));
				text(tags, "密码:");
				tags.add(tag("input", "name", "pwd", "prompt", "密码", "imp", "2", "lv", "1", "len", "16", "size", "100"));
				tags.add(tag("br"));
				tags.add(tag("button", "lv", "2", "value", "登录", "href", "login.m", "addField", "qq&pwd"));
				break;
			case "login.m":
			{
				String qq = params.getOrDefault("qq", "");
				if (qq.isEmpty())
				{
					text(tags, "请输入QQ号码!");
					break;
				}
				String pwd = params.getOrDefault("pwd", "");
				String sid = Integer.toHexString((qq + ":" + pwd).hashCode());
				tags.add(tag("cache", "name", "_uid", "value", qq));
				tags.add(tag("cache", "name", "_sid", "value", sid));
				tags.add(tag("cache", "name", qq, "value", pwd));
				tags.add(tag("return", "id", "1", "code", "1", "msg", "欢迎您, " + qq + "! 登录成功."));
				break;
			}
			case "logout.m":
				tags.add(tag("cache", "name", "_uid", "value", ""));
				text(tags, uid.isEmpty() ? "您尚未登录." : "号码 " + uid + " 已注销.");
				break;
			case "help.m":
				text(tags, "专区帮助");
				text(tags, "1.登录后可进入专区各页面.");
				text(tags, "2.左软键打开菜单, 右软键返回.");
				text(tags, "3.菜单中选\"返回游戏\"回到游戏.");
				break;
			case "index.m":
				text(tags, uid.isEmpty() ? "专区首页" : "专区首页, 欢迎 " + uid);
				tags.add(tag("img", "id", "1", "value", picture()));
				tags.add(tag("br"));
				link(tags, "帮助", "help.m");
				link(tags, "QQ登录", "loginInput.m");
				link(tags, "注销登录", "logout.m");
				link(tags, "包月验证", "verify.m");
				break;
			case "verify.m":
				tags.add(tag("return", "id", "2", "code", "1",
						"msg", (uid.isEmpty() ? "" : "号码 " + uid + " ") + "未开通包月服务, 验证未通过."));
				break;
			default:
				text(tags, "页面 " + page + " 不在此提供.");
		}
		return tags;
	}

	private static void text(List<Map<String, String>> tags, String s)
	{
		tags.add(tag("a", "value", s));
		tags.add(tag("br"));
	}

	private static void link(List<Map<String, String>> tags, String label, String href)
	{
		tags.add(tag("button", "lv", "0", "value", label, "href", href));
		tags.add(tag("br"));
	}

	private static Map<String, String> tag(String type, String... attrs)
	{
		Map<String, String> t = new LinkedHashMap<>();
		t.put("type", type);
		for (int i = 0; i < attrs.length; i += 2)
		{
			t.put(attrs[i], attrs[i + 1]);
		}
		return t;
	}

	/** The page format: a short tag count, then per tag a short entry count and per entry a byte
	 * key length, the key, a short value length and the value (modified UTF-8, as writeUTF). */
	static byte[] encode(List<Map<String, String>> tags) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(tags.size());
		for (Map<String, String> t : tags)
		{
			out.writeShort(t.size());
			for (Map.Entry<String, String> e : t.entrySet())
			{
				ByteArrayOutputStream key = new ByteArrayOutputStream();
				new DataOutputStream(key).writeUTF(e.getKey());
				out.writeByte(key.size() - 2);
				out.write(key.toByteArray(), 2, key.size() - 2);
				out.writeUTF(e.getValue());
			}
		}
		return bytes.toByteArray();
	}

	private static synchronized String picture()
	{
		if (picture == null)
		{
			BufferedImage img = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(0xF7620A));
			g.fillRect(0, 0, 24, 16);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			try
			{
				ImageIO.write(img, "png", png);
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
			picture = Base64.getEncoder().encodeToString(png.toByteArray());
		}
		return picture;
	}

	private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException
	{
		if (form == null || form.isEmpty())
		{
			return;
		}
		for (String pair : form.split("&"))
		{
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) != -1)
		{
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}
}
