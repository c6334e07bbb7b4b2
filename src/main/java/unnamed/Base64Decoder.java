package unnamed;

// SKELETON: to be written
public final class Base64Decoder
{
	public static byte[] decode(String s)
	{
		return new byte[0];
	}
}
