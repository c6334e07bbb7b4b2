/*
 * Decodes Base64 text into bytes by shifting each alphabet character's 6 bits into an accumulator
 * and writing a byte whenever 8 or more bits are pending.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Base64 解码, 用于 img 标签的图片数据
 */
public final class Base64Decoder
{
	/**
	 * 不在字母表中的字符 ('=', 换行) 跳过
	 */
	public static byte[] decode(String s)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(s.length() * 3 / 4);
		int bits = 0;
		int count = 0;

		for (int i = 0; i < s.length(); ++i)
		{
			char c = s.charAt(i);
			int v;

			if (c >= 'A' && c <= 'Z')
			{
				v = c - 'A';
			}
			else if (c >= 'a' && c <= 'z')
			{
				v = c - 'a' + 26;
			}
			else if (c >= '0' && c <= '9')
			{
				v = c - '0' + 52;
			}
			else if (c == '+')
			{
				v = 62;
			}
			else if (c == '/')
			{
				v = 63;
			}
			else
			{
				continue;
			}

			bits = (bits << 6) | v;
			count += 6;
			// Example "TQ==": T (19) then Q (16) give 1232 with 12 bits pending; 8 are taken,
			// count drops to 4, and 1232 >> 4 = 77 is written; the last 4 bits and the '=' signs
			// add nothing.
			if (count >= 8)
			{
				count -= 8;
				out.write((bits >> count) & 0xff);
			}
		}
		return out.toByteArray();
	}
}
