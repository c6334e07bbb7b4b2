package unnamed;

import java.util.Hashtable;

// SKELETON: to be written
public final class NetConnection
{
	HttpRequest request;
	Worker worker;

	public NetConnection(MboxClient client, ResponseParser parser)
	{
		worker = new Worker();
		request = new HttpRequest("", null, this);
	}

	public final void send(Item item, InputItem[] inputs)
	{
	}

	public final void cancel()
	{
	}

	public final void close()
	{
	}

	public static byte[] encode(Hashtable table)
	{
		return new byte[0];
	}

	public static short readShort(byte[] b, int pos)
	{
		return (short) (((b[pos] & 0xff) << 8) | (b[pos + 1] & 0xff));
	}
}
