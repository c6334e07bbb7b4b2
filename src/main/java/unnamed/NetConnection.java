/*
 * Sends page requests to the gateway and routes the answers back. send encodes a link's params and
 * the input values as a form body, builds an HttpRequest and queues it for the worker thread; that
 * thread reports through received or failed, and deliver hands the decoded tag tables or the error
 * text to ResponseParser on the display thread. decode and encode share a binary layout of short
 * counts, byte-length keys and writeUTF values.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 与网关的连接: 请求排队, 由工作线程逐个发送; 应答解成标签, 在界面线程交给页面
 */
public final class NetConnection
{
	HttpRequest request;

	Worker worker;

	private EventQueue queue;

	private MboxClient client;

	private ResponseParser parser;

	public NetConnection(MboxClient client, ResponseParser parser)
	{
		this.client = client;
		this.parser = parser;
		queue = new EventQueue(client);
		worker = new Worker(queue);
		request = new HttpRequest("", null, this);
	}

	/**
	 * 请求 baseUrl + item.href, 带上 item.params 和各输入框的值; 进度条开始走
	 */
	public final void send(Item item, InputItem[] inputs)
	{
		client.getMainScreen().lastRequest = item;

		parser.requestState = 1;
		parser.progress = 0;
		parser.progressTicks = 0;
		parser.waitFrames = 0;
		parser.answered = false;

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (item.params != null)
		{
			for (Enumeration e = item.params.keys(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				addParam(body, key, (String) item.params.get(key));
			}
		}
		// Input values follow the link params in the same body; null entries are skipped.
		if (inputs != null)
		{
			for (int i = 0; i < inputs.length; ++i)
			{
				if (inputs[i] != null)
				{
					addParam(body, inputs[i].key, inputs[i].value);
				}
			}
		}

		request = new HttpRequest(new StringBuffer(HttpRequest.baseUrl).append(item.href).toString(),
				body.size() > 0 ? body.toByteArray() : null, this);
		// A request without a body keeps HttpRequest's default method.
		if (body.size() > 0)
		{
			request.setMethod("POST");
		}

		// The worker is started only when not running, and the queue is cleared first so requests
		// left from before are not sent.
		if (!worker.running)
		{
			queue.clear();
			new Thread(worker).start();
		}
		queue.add(request);
	}

	/**
	 * 放弃正在进行的请求
	 */
	public final void cancel()
	{
		// Cancels only the most recently sent request.
		request.cancel();
	}

	/**
	 * 停止工作线程
	 */
	public final void close()
	{
		synchronized (queue.lock)
		{
			// Flag and notify under queue.lock, so a thread waiting on that lock wakes and sees
			// running false.
			worker.running = false;
			queue.lock.notifyAll();
		}
		// Also stops the request currently being sent.
		worker.cancel();
	}

	/**
	 * 工作线程: 应答到了, 解成标签后交给页面
	 */
	final void received(HttpRequest r, byte[] answer)
	{
		Hashtable[] tags;
		try
		{
			// Any decode exception, including a truncated answer, becomes a failure message.
			tags = decode(answer);
		}
		catch (Exception e)
		{
			failed(r, "应答格式有误, 请重试!");
			return;
		}
		deliver(r, tags);
	}

	/**
	 * 工作线程: 请求失败, 原因交给页面
	 */
	final void failed(HttpRequest r, String reason)
	{
		deliver(r, reason);
	}

	private void deliver(final HttpRequest r, final Object answer)
	{
		// callSerially moves the hand-off to the display thread; cancelled is checked there, so a
		// cancel made after the answer arrived still suppresses it.
		client.display.callSerially(new Runnable()
		{
			public void run()
			{
				// 取消的请求不再显示
				if (r.cancelled)
				{
					return;
				}
				if (answer instanceof String)
				{
					parser.showFailure((String) answer);
				}
				else
				{
					parser.showAnswer((Hashtable[]) answer);
				}
			}
		});
	}

	/**
	 * 应答: 标签数 (short), 再逐个标签, 每个是一张 encode 格式的表
	 */
	static Hashtable[] decode(byte[] b) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
		Hashtable[] tags = new Hashtable[in.readShort()];

		for (int i = 0; i < tags.length; ++i)
		{
			int entries = in.readShort();
			tags[i] = new Hashtable();
			for (int j = 0; j < entries; ++j)
			{
				// 键: 一字节长度; 补成 readUTF 的两字节长度再读
				int keyLength = in.readByte();
				byte[] key = new byte[keyLength + 2];
				key[1] = (byte) keyLength;
				in.readFully(key, 2, keyLength);
				String k = new DataInputStream(new ByteArrayInputStream(key)).readUTF();

				tags[i].put(k, in.readUTF());
			}
		}
		return tags;
	}

	/**
	 * 表 -> 字节, MboxClient.loadSettings 读的格式: 项数 (short), 每项键长 (byte), 键, 值长 (short), 值
	 */
	public static byte[] encode(Hashtable table)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);

		try
		{
			// Example table {a=1} gives 00 01, then 01 'a', then 00 01 '1'.
			out.writeShort(table.size());
			for (Enumeration e = table.keys(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				byte[] k = utf(key);

				out.writeByte(k.length);
				out.write(k);
				// Values are written through toString, so any value type is stored as its text.
				out.writeUTF(table.get(key).toString());
			}
		}
		catch (IOException e)
		{
		}
		return bytes.toByteArray();
	}

	public static short readShort(byte[] b, int pos)
	{
		// Big-endian signed short: bytes 0x01 0x02 give 258, bytes 0xFF 0xFF give -1.
		return (short) (((b[pos] & 0xff) << 8) | (b[pos + 1] & 0xff));
	}

	/**
	 * writeUTF 的字节, 去掉长度
	 */
	private static byte[] utf(String s) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF(s);

		byte[] b = bytes.toByteArray();
		// Drops the 2-byte length that writeUTF puts first, leaving the modified UTF-8 bytes.
		byte[] r = new byte[b.length - 2];
		System.arraycopy(b, 2, r, 0, r.length);
		return r;
	}

	/**
	 * 按 UTF-8 编码一个表单参数 key=value
	 */
	private static void addParam(ByteArrayOutputStream body, String key, String value)
	{
		// '&' goes before every pair except the first, giving a=1&b=2.
		if (body.size() > 0)
		{
			body.write('&');
		}
		escape(body, key);
		body.write('=');
		escape(body, value);
	}

	private static void escape(ByteArrayOutputStream body, String s)
	{
		byte[] b;
		try
		{
			b = s.getBytes("UTF-8");
		}
		catch (IOException e)
		{
			// Falls back to the platform default encoding when UTF-8 is not supported.
			b = s.getBytes();
		}

		for (int i = 0; i < b.length; ++i)
		{
			int c = b[i] & 0xff;
			// Only letters, digits, '-', '_' and '.' pass through; every other byte, including
			// each byte of a multi-byte character, becomes %XX, so a space becomes %20.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.')
			{
				body.write(c);
			}
			else
			{
				body.write('%');
				body.write("0123456789ABCDEF".charAt(c >> 4));
				body.write("0123456789ABCDEF".charAt(c & 15));
			}
		}
	}
}
