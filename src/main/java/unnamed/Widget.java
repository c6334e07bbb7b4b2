/*
 * Holds what every page widget shares: its type, row, selection index and box, set by setBounds or
 * setPosition, with paint left to subclasses. Static fields hold the palette that subclasses and
 * BaseScreen read and the vertical offset added when painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    public static final String[] tagNames = new String[]{"a", "input", "button", "cache", "br", "img", "tab", "return", "partline", "blank", "redirect", "struct"};
    public boolean selectable;
    public int index;
    public int row;
    public byte type;
    public int width;
    public int height;
    public int x;
    public int y;
    /**
     * Shared by every widget; TextItem adds it to y when painting.
     */
    public static int offsetY;
    public int drawX;
    public int drawY;
    public static int colorText = 12574712;
    public static int colorHighlight = 16631433;
    public static int colorBorder = 8829414;
    public static int colorDark = 865624;
    public static int colorLight = 16213002;
    public static int colorSelected = 11719149;
    public static int colorLink = 7918079;
    /**
     * BaseScreen reads these colors when a screen is built, so a later change reaches the
     * gradients only of screens built afterwards.
     */
    public static int colorBackground = 1397123;
    public static int colorBackgroundAlt = 1397123;
    public static int colorAccent = 9295103;
    public static int colorWhite = 16777215;
    public static int colorBlue = 255;

    public Widget(byte type, int row, boolean selectable, int index) {
        this.type = type;
        this.row = row;
        this.selectable = selectable;
        // A non-selectable widget always gets index -1, whatever index is passed.
        if (this.selectable) {
            this.index = index;
        } else {
            this.index = -1;
        }

    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public abstract void paint(Graphics g);
}
