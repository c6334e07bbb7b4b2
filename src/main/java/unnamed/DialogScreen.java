/*
 * Full-screen purchase prompt that wraps the caption and text, scrolls them with up and down, and
 * on the confirm key sends a text message carrying the product code on a separate thread. The
 * outcome goes into the static result and the previous Displayable is shown again, so the caller
 * polls result instead of getting a callback. The answered flag makes sure one dialog produces
 * only one outcome.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 计费对话框：标题、资费说明，上下键滚动文字，左软键“确定”发一条计费短信，右软键“返回”不扣费。
 * 答复放在 result 里，再回到原来的画面，由 GameCanvas2 的状态 21 去读。
 */
public final class DialogScreen extends Canvas implements Runnable
{
	/**
	 * -1 未答复；0 返回（未购买）；1 短信没发出（未购买）；2 已发出（已购买）。
	 */
	public static volatile int result = -1;

	private MIDlet midlet;
	private Display display;
	private Displayable back;
	/**
	 * 计费点，从 1 开始，对应 ProductConfig.productCodes[id - 1]。
	 */
	private int id;
	private String[] captionLines;
	private String[] contentLines;
	/**
	 * 标题和说明连在一起的文本区，只用它的滚动位置和界限：文字停在软键一行上面。
	 */
	private TextArea text;
	/**
	 * 按下确定或返回后不再理会按键，免得重复扣费。
	 */
	private boolean answered;

	/**
	 * 最后两个参数这里不用。
	 */
	public DialogScreen(MIDlet midlet, Display display, Displayable back, int id, String caption, String content, int a, int b)
	{
		this.midlet = midlet;
		this.display = display;
		this.back = back;
		this.id = id;
		this.setFullScreenMode(true);
		this.captionLines = TextUtil.wrapText(caption, Constants.smallFont, this.getWidth() - 10);
		this.contentLines = TextUtil.wrapText(content, Constants.smallFont, this.getWidth() - 10);
		this.text = new TextArea(new StringBuffer().append(caption).append('\n').append(content).toString(), Constants.smallFont, this.getWidth() - 10, this.getHeight() - 6 - Constants.smallFont.getHeight());
	}

	public final void show()
	{
		// Only clears result to -1 (unanswered), so a poller waiting on this dialog does not read
		// an earlier answer.
		result = -1;
	}

	protected final void paint(Graphics g)
	{
		// Same line step as TextArea uses, so its scrollY lines up with these rows.
		int lineHeight = Constants.smallFont.getHeight() + 1;
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setFont(Constants.smallFont);
		// Clip matches the text area's view height starting at y 4; anchor 20 is TOP|LEFT.
		g.setClip(0, 4, this.getWidth(), this.text.viewHeight);
		int y = 4 - this.text.scrollY;
		g.setColor(0xFFDE00);
		for (int i = 0; i < this.captionLines.length; ++i)
		{
			g.drawString(this.captionLines[i], 5, y, 20);
			y += lineHeight;
		}
		g.setColor(0xFFFFFF);
		for (int i = 0; i < this.contentLines.length; ++i)
		{
			g.drawString(this.contentLines[i], 5, y, 20);
			y += lineHeight;
		}
		g.setClip(0, 0, this.getWidth(), this.getHeight());
		// Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) pin the two labels to the bottom corners.
		g.drawString("确定", 2, this.getHeight() - 1, 36);
		g.drawString("返回", this.getWidth() - 2, this.getHeight() - 1, 40);
	}

	protected final void keyPressed(int keyCode)
	{
		if (this.answered)
		{
			return;
		}
		if (keyCode == -6)
		{
			// Set before the thread starts, so a second press cannot start another send.
			this.answered = true;
			// 发短信可能要等，放到别的线程
			new Thread(this).start();
		}
		else if (keyCode == -7)
		{
			this.answered = true;
			result = 0;
			this.display.setCurrent(this.back);
		}
		else if (keyCode == -1 || keyCode == KEY_NUM2)
		{
			this.text.scroll(-1);
			this.repaint();
		}
		else if (keyCode == -2 || keyCode == KEY_NUM8)
		{
			this.text.scroll(1);
			this.repaint();
		}
	}

	/**
	 * 发计费短信：号码是 jad 的 SmsNumber，内容是计费代码。出任何错都算没买。
	 */
	public final void run()
	{
		int answer = 1;
		try
		{
			MessageConnection connection = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(this.midlet.getAppProperty("SmsNumber")).toString());
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			// id 1 selects productCodes[0].
			message.setPayloadText(ProductConfig.productCodes[this.id - 1]);
			connection.send(message);
			// Set as soon as send returns, so an exception from close still reports 2.
			answer = 2;
			connection.close();
		}
		catch (Exception exception)
		{
			System.out.println(new StringBuffer().append("发送短信 ").append(exception).toString());
		}
		// Written before the screen switch, so the caller sees the answer once it has the display
		// back.
		result = answer;
		this.display.setCurrent(this.back);
	}
}
