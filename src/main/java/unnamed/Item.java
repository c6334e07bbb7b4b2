/*
 * A link: its target href, extra request params and whether it can be clicked; NetConnection.send
 * reads href and params.
 */
package unnamed;

import java.util.Hashtable;

/**
 * 链接
 */
public final class Item
{
	public String href = "";

	public Hashtable params;

	public String inputKeys = "";

	public boolean clickable;

	public String text;

	public final void setText(String text)
	{
		this.text = text;
	}
}
