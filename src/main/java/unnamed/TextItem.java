/*
 * Paints one widget line: its text centred vertically in its slot, in textColor or the shared
 * colorText, or a two-pixel divider when there is no text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends Widget {
    String text;
    int slotHeight;
    int textHeight;
    int textColor;

    /**
     * row becomes the widget row; linkIndex is not used.
     */
    public TextItem(int row, int linkIndex, boolean selectable, int index) {
        super((byte) 8, row, selectable, index);
    }

    public final void paint(Graphics g) {
        this.drawX = this.x;
        // offsetY is the scroll offset shared by all widgets. The shift that follows centres the
        // text; for example, a 20-pixel slot and 12-pixel text move it down 4.
        this.drawY = this.y + offsetY;
        this.drawY += this.slotHeight - this.textHeight >> 1;
        if (this.text != null) {
            // -16777216 stands for no own color and selects colorText.
            if (this.textColor != -16777216) {
                g.setColor(this.textColor);
            } else {
                g.setColor(colorText);
            }

            g.drawString(this.text, this.drawX, this.drawY, 20);
        } else {
            g.setColor(0);
            g.drawLine(this.drawX, this.drawY, this.width - this.drawX, this.drawY);
            g.setColor(3568808);
            g.drawLine(this.drawX, this.drawY + 1, this.width - this.drawX, this.drawY + 1);
        }

    }
}
