package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// SKELETON: to be written
public final class DialogScreen extends Canvas
{
	public static int result = -1;

	public DialogScreen(MIDlet midlet, Display display, Displayable back, int id, String caption, String content, int a, int b)
	{
	}

	public final void show()
	{
		result = -1;
	}

	protected final void paint(Graphics g)
	{
	}
}
