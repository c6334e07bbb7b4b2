/*
 * A text input widget: setValue stores the value and derives the displayed label, starred under
 * the password constraint, plus its pixel width; paint draws a white box with a border, a
 * highlight frame when selected and a triangle on the right. Each instance owns a T9Input sized to
 * maxSize for in-place editing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * 输入框
 */
public final class InputItem extends Widget
{
	public String key = "";

	/**
	 * 手机输入框的标题
	 */
	public String title = "";

	/**
	 * 框里显示的文字，密码显示为星号
	 */
	public String label = "";

	public String value = "";

	/**
	 * 显示文字的宽度，就地编辑时光标画在它之后
	 */
	public int labelOffset;

	public static int arrowWidth = 6;

	public int maxSize;

	public int constraints;

	/**
	 * 0: 用 T9Input 就地输入; 其它: 用手机的 TextBox
	 */
	public int inputType;

	/**
	 * 正在就地编辑
	 */
	public boolean editing;

	public T9Input input;

	public InputItem(int row, int index, int position, int constraints, int maxSize, int inputType, MboxClient owner)
	{
		super((byte) 1, row, true, index);
		this.constraints = constraints;
		this.maxSize = maxSize;
		this.inputType = inputType;
		input = new T9Input(T9Input.EN, maxSize, owner);
	}

	public final void setup(int x, int y, int width, int height)
	{
		setBounds(x, y, width, height);
	}

	public final void setValue(String value)
	{
		this.value = value;
		if ((constraints & TextField.PASSWORD) != 0)
		{
			// Only the length of the value shows, one star per character.
			label = TextUtil.stars(value.length());
		}
		else
		{
			label = value;
		}
		labelOffset = BaseScreen.smallFont.stringWidth(label);
	}

	/**
	 * 符号面板打开时方向键留给面板
	 */
	public final boolean isLocked()
	{
		return editing && input.symbolPanelOpen;
	}

	public final void paint(Graphics g)
	{
		drawX = x;
		drawY = y + offsetY;
		g.setFont(BaseScreen.smallFont);
		g.setColor(colorWhite);
		g.fillRect(drawX, drawY, width, height);
		if (index == PageScreen.selectedIndex)
		{
			// Inner frame sits one pixel inside the border drawn next.
			g.setColor(editing ? colorBlue : colorHighlight);
			g.drawRect(drawX + 1, drawY + 1, width - 3, height - 3);
		}
		g.setColor(colorBorder);
		g.drawRect(drawX, drawY, width - 1, height - 1);

		// 右侧的箭头
		int ax = drawX + width - 3 - arrowWidth;
		// Example: drawX 0 and width 100 give ax 91, a right-pointing triangle from x 91 to 97,
		// inset 4 pixels at top and bottom.
		g.fillTriangle(ax, drawY + 4, ax + arrowWidth, drawY + height / 2, ax, drawY + height - 4);

		g.setColor(0);
		g.drawString(label, drawX + 3, drawY + 3, 20);
	}
}
