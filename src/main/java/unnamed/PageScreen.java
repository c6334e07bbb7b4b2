/*
 * Lays out a scrollable page of text runs, links and input fields row by row from parsed tag
 * tables, draws it with a header band, a scrollbar and a pop-up menu, and moves through it with
 * key commands. The layout methods share the cursors indent, totalHeight, lineHeight and rowCount.
 * addWidget puts drawable widgets into entryList, and addItem puts selectable targets into items,
 * linked through each widget's index. showPage clears the page, hands the tables to
 * connectionStatus.parseTags, closes the last row and records the tables in pageList, which the
 * back and forward commands replay. update sends each pending command, by screenMode, to the login
 * prompt, the menu or page navigation, where scrollUp and scrollDown move the selection and the
 * visible row window together.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A page screen on top of BaseScreen that keeps a history of shown pages in pageList, with
 * pageIndex as the current slot.
 */
public final class PageScreen extends BaseScreen
{

    /**
     * Allocates the collections before calling clearPage, which empties them and resets every
     * layout cursor.
     */
    public PageScreen(MboxClient midlet)
    {
        super(midlet);
        super.hasPreviousScreen = true; 
        items = new Vector();
        entryList = new Vector();
        pageList = new Vector();
        rowOffsets = new IntBuffer();
        // clearPage works on the vectors and rowOffsets, so it has to run after they are
        // allocated.
        clearPage();
        // Starting at -1 lets the first showPage, which finds no stored slot, increment to 0 and
        // append the first history page.
        pageIndex = -1;
    }


    /* ================================================================
     *  渲染
     * ================================================================ */

    public final void drawContent(Graphics g)
    {
        g.setFont(smallFont);
        // The header band is one small-font line plus 4 pixels tall, and the same height is
        // reserved at the bottom, so the page area is the height minus twice that value.
        drawGradient(g, 0, 0, midlet.width, smallFont.getHeight() + 4);

        if (entryList.size() > 0)
        {
            // Widget painting is clipped to the page area, so widgets shifted by Widget.offsetY
            // are cut off at the header and bottom bands.
            g.setClip(0, smallFont.getHeight() + 4, midlet.width, midlet.height - 2 * (smallFont.getHeight() + 4));

            for (int i = 0; i < entryList.size(); i++)
            {
                Widget w = (Widget)entryList.elementAt(i);
                w.paint(g);
            }

            // 输入组件渲染
            if (isCurrentSelected())
            {
                // Only the selected input field, with inputType 0 and editing on, draws its T9
                // editor over the widget painting.
                InputItem field = (InputItem)entryList.elementAt(selectedEntry);
                if (field.inputType == 0 && field.editing)
                {
                    // 多点按键计时，到期时提交待定字符
                    if (field.input.multitapTimer > 0)
                    {
                        // The multitap timer counts down once per paint. At 1 the pending
                        // character is committed, and the check at the end of this block copies
                        // the text into the field. Example: a timer of 3 commits on the second
                        // paint after the key press.
                        field.input.multitapTimer--;
                        if (field.input.multitapTimer == 1)
                        {
                            field.input.commitPending();
                        }
                    }

                    // If the label fits before the arrow with a 6-pixel margin, the editor starts
                    // just after the label. Otherwise it is pinned just left of the arrow.
                    if (smallFont.stringWidth(field.label)
                            < field.width - 6 - InputItem.arrowWidth)
                    {
                        field.input.paint(g,
                                field.drawX + field.labelOffset + 3,
                                field.drawY + 3,
                                field.width);
                    }
                    else
                    {
                        field.input.paint(g,
                                field.drawX + field.width - 6 - InputItem.arrowWidth,
                                field.drawY + 3,
                                field.width);
                    }

                    // 符号选择面板
                    T9Input keys = field.input;
                    if (keys.symbolPanelOpen)
                    {
                        // Symbol cells are square, sized to the larger of the font height and the
                        // width of one wide glyph, each plus 2.
                        int cell = Math.max(g.getFont().getHeight() + 2,
                                g.getFont().charWidth('国') + 2);
                        int screenW = keys.owner.width;
                        // One cell of slack is left across the owner's width, and the row count
                        // rounds up. Example: width 176 and cell 14 give 176/14-1 = 11 columns,
                        // and 30 symbols then need (30+10)/11 = 3 rows.
                        keys.columns = screenW / cell - 1;
                        keys.rows = (keys.symbols.length + keys.columns - 1) / keys.columns;
                        // The panel gets one extra row for its title, is centred horizontally and
                        // ends two cells above the bottom of the owner's screen.
                        int panelH = (keys.rows + 1) * cell;
                        int panelX = (screenW - keys.columns * cell) / 2;
                        int panelY = keys.owner.height - panelH - (cell << 1);

                        g.setColor(4473924);
                        g.fillRect(panelX, panelY, keys.columns * cell, panelH);
                        g.setColor(8947848);
                        g.drawRect(panelX, panelY, keys.columns * cell, panelH);
                        g.setColor(11184810);
                        // Fills the cursor cell: the column is cursor modulo columns, and the row
                        // is cursor divided by columns, placed one cell below the title row.
                        g.fillRect(panelX + keys.cursor % keys.columns * cell,
                                panelY + cell + keys.cursor / keys.columns * cell,
                                cell, cell);
                        // The title and the grid drawn from here on start at y 0 when the panel
                        // would begin above the top of the screen.
                        if (panelY < 0)
                        {
                            panelY = 0;
                        }
                        g.setColor(16777215);
                        g.drawString("选择符号：", panelX + 5, panelY + 1, 20);

                        int gridY = panelY + cell;
                        g.setColor(8947848);
                        // Draws rows+1 horizontal and columns+1 vertical lines, so every cell is
                        // closed on all sides.
                        for (int row = 0; row <= keys.rows; row++)
                        {
                            g.drawLine(panelX, gridY + row * cell,
                                    panelX + cell * keys.columns, gridY + row * cell);
                        }
                        for (int col = 0; col <= keys.columns; col++)
                        {
                            g.drawLine(panelX + col * cell, gridY,
                                    panelX + col * cell, gridY + cell * keys.rows);
                        }

                        // This offset centres a glyph vertically in its cell. Anchor 17 is
                        // HCENTER|TOP, so x is the centre of the cell.
                        int textOffset = (cell - g.getFont().getHeight() + 1) / 2;
                        g.setColor(16777215);
                        for (int row = 0; row < keys.rows; row++)
                        {
                            for (int col = 0; col < keys.columns; col++)
                            {
                                // The last row may be partial, and cells past the symbol count
                                // stay empty.
                                if (row * keys.columns + col < keys.symbols.length)
                                {
                                    g.drawChar(keys.symbols[row * keys.columns + col],
                                            panelX + col * cell + cell / 2,
                                            gridY + row * cell + textOffset, 17);
                                }
                            }
                        }
                    }

                    // Same tick on which commitPending ran above, so the committed character
                    // reaches the field's value in this paint.
                    if (field.input.multitapTimer == 1)
                    {
                        field.setValue(field.input.text);
                    }
                }
            }

            // Restores the full-screen clip for the scrollbar and menu drawing below.
            g.setClip(0, 0, midlet.width, midlet.height);
        }

        // Restores the small font if anything above left a different one set, because the
        // scrollbar and menu sizes use smallFont metrics.
        if (g.getFont() != smallFont)
        {
            g.setFont(smallFont);
        }

        // 滚动条
        if (showScrollbar)
        {
            g.setClip(0, 0, midlet.width, midlet.height);
            // The scroll position is scaled through a 0 to 10000 fraction to keep integer
            // precision, then mapped onto the track length minus the thumb. Example: scrollOffset
            // 100 and totalHeight 400 give 2500, and with a 240-pixel track and a 60-pixel thumb
            // the thumb sits (240-60)*2500/10000 = 45 pixels down. totalHeight is non-zero here
            // because showPage only turns the bar on when it exceeds the page area.
            int pct = scrollOffset * 10000 / totalHeight;

            pct = (midlet.height - 2 * (smallFont.getHeight() + 4) - barHeight) * pct / 10000;

            g.setColor(464686);
            // The track is a 6-pixel strip at the right edge, spanning the page area. Its border
            // is inset by one pixel, and the 2-pixel thumb is drawn inside it.
            g.fillRect(midlet.width - 6, smallFont.getHeight() + 4, 6, midlet.height - 2 * (smallFont.getHeight() + 4));
            g.setColor(1657987);
            g.drawRect(midlet.width - 6, smallFont.getHeight() + 4, 5, midlet.height - 2 * (smallFont.getHeight() + 4) - 1);
            g.setColor(1587307);
            g.fillRect(midlet.width - 4, smallFont.getHeight() + 4 + pct + 1, 2, barHeight);

            g.setClip(0, 0, midlet.width, midlet.height);
        }

        // 菜单弹窗
        if (menuOpen)
        {
            // The box is one small-font line per label plus 6 pixels tall and sits right above the
            // bottom band. Its width is the first label's width plus 20, and every label is
            // centred using that same width.
            int rectH = menuLabels.length * smallFont.getHeight() + 6;
            int rectY = midlet.height - smallFont.getHeight() - 4 - rectH;
            int labelW = smallFont.stringWidth(menuLabels[0]);
            int rectW = labelW + 20;

            g.setColor(backgroundColor);
            g.fillRect(1, rectY, rectW, rectH);
            g.setColor(534079);
            g.drawRect(1, rectY, rectW - 1, rectH - 1);
            g.setColor(borderColor);
            g.drawRect(2, rectY + 1, rectW - 3, rectH - 3);
            g.setColor(borderColor);
            g.drawRect(2, rectY + 1, rectW - 3, rectH - 3);

            for (int mi = 0; mi < menuLabels.length; mi++)
            {
                if (mi == menuIndex)
                {
                    // The highlighted row gets a gradient band and the selected-text colour. The
                    // others use textColor.
                    drawColorBand(g, 4, rectY + 2 + mi * smallFont.getHeight(), rectW - 7, smallFont.getHeight(), gradientColors);
                    g.setColor(selectedTextColor);
                }
                else
                {
                    g.setColor(textColor);
                }

                // The third entry is greyed when pageIndex is already the last history slot, the
                // same test handleMenuKey makes before moving forward.
                if (mi == 2)
                {
                    boolean enabled = pageIndex < pageList.size() - 1;
                    if (enabled == false)
                    {
                        g.setColor(9803157);
                    }
                }

                g.drawString(menuLabels[mi], 1 + (rectW - labelW >> 1),
                        rectY + 3 + mi * smallFont.getHeight(), 20);
            }
        }
    }


    /* ================================================================
     *  标签布局
     * ================================================================ */

    public final void addText(String msg)
    {
        // A null message is replaced by a fixed fallback text, so the layout below always has a
        // string to measure.
        if (msg == null)
        {
            msg = "无数据";
        }

        // 估算居中的空格数以布局
        int cw = midlet.width - 5 - 5;
        // Division binds before the shift, so midX is half the number of small-font lines in the
        // page area, the count of blank rows placed above the message. Example: a 240-pixel area
        // with a 16-pixel font gives 15 lines, so midX is 7.
        int midX = (midlet.height - 2 * (smallFont.getHeight() + 4)) / smallFont.getHeight() >> 1;
        int strW = smallFont.stringWidth(msg);
        int hspace = 8;

        // A message wider than the content width starts higher by half the number of lines it
        // wraps into, but never above row 0. Example: width 176 gives cw 166, and a 500-pixel
        // message is 500/166+1 = 4 lines, so it starts 2 rows higher.
        if (strW > cw)
        {
            int pad = (strW / cw + 1) / 2;

            midX -= pad;
            if (midX < 0)
            {
                midX = 0;
            }
        }
        else
        {
            // A message that fits is centred horizontally through the space attribute. Example:
            // screen 176 and message 100 give (176-100-10)>>1 = 33.
            hspace = midlet.width - strW - 10 >> 1;
        }
        if (hspace < 0)
        {
            hspace = 0;
        }

        // 用空标签 + 文本标签为解析器构造标签数据
        Hashtable[] tagData = new Hashtable[midX + 1];
        // The first midX tables carry tag name 4 and the last one carries tag name 0 with the
        // message in "value" and the left shift in "space", the same attributes addStyledText
        // reads.
        for (int i = 0; i < midX; i++)
        {
            tagData[i] = new Hashtable();
            tagData[i].put("type", Widget.tagNames[4]);
        }

        tagData[tagData.length - 1] = new Hashtable();
        tagData[tagData.length - 1].put("type", Widget.tagNames[0]);
        tagData[tagData.length - 1].put("value", msg);
        tagData[tagData.length - 1].put("space", String.valueOf(hspace));

        // The tables go to the current layout as they are. Nothing here clears the page first, so
        // the message is appended after whatever is already laid out.
        super.connectionStatus.parseTags(tagData);
    }

    /**
     * Splits queryStr on '&' and returns, slot by slot in token order, the input field whose key
     * matches that token, or null where none does. Only widgets of type 1 are cast to InputItem.
     * Each field fills only the first slot it matches, and the scan stops once as many fields were
     * found as there are tokens. Example: "a&b" on a page with fields b then a returns [a, b].
     */
    public final InputItem[] findEntries(String queryStr)
    {
        String[] tokens = TextUtil.splitAmpersand(queryStr, '&');
        InputItem[] result = new InputItem[tokens.length];
        int found = 0;

        for (int i = 0; i < entryList.size(); i++)
        {
            Widget w = (Widget)entryList.elementAt(i);
            if (w.type != 1)
            {
                continue;
            }
            InputItem field = (InputItem)w;
            for (int j = 0; j < tokens.length; j++)
            {
                if (field.key.equals(tokens[j]))
                {
                    result[j] = field;
                    found++;
                    break;
                }
            }
            if (found == result.length)
            {
                break;
            }
        }
        return result;
    }

    /**
     * Registers a selectable target. href holds the type string, the text is set only for a
     * non-empty label, and inputKeys holds the '&'-separated field keys that findEntries resolves
     * when the item is sent. The first item on a page sets selectedIndex to 0, so the selection
     * starts there.
     */
    void addItem(String type, String label, String cmd)
    {
        Item liveTag = new Item();

        liveTag.href = type;
        if (label.length() > 0)
        {
            liveTag.setText(label);
        }
        liveTag.inputKeys = cmd;
        items.addElement(liveTag);
        if (selectedIndex == -1)
        {
            selectedIndex = 0;
        }
    }

    /**
     * Builds an item the same way as addItem but keeps it as the left (axis 1) or right (axis 2)
     * soft-key target rather than in items. Any other axis drops it. handlePageKey sends these
     * targets when leftCommand is 10 or rightCommand is 11.
     */
    void setSoftKey(String type, String label, String cmd, int axis)
    {
        Item liveTag = new Item();

        liveTag.href = type;
        if (label.length() > 0)
        {
            liveTag.setText(label);
        }
        liveTag.inputKeys = cmd;
        switch (axis)
        {
            case 1:                         // 左
                leftItem = liveTag;
                break;
            case 2:                         // 右
                rightItem = liveTag;
                break;
        }
    }

    /**
     * Every widget enters entryList whether visible or not. Its position there is the entry
     * position that entryPosOf, itemIndex and selectedEntry refer to.
     */
    void addWidget(Widget w)
    {
        // A widget that starts above the bottom of the page area is in view: lastVisible moves to its row.
        if (w.y + Widget.offsetY < midlet.height - smallFont.getHeight() - 4)
        {
            lastVisible = w.row;
        }
        entryList.addElement(w);
    }

    public final void addInputField(Hashtable tagAttrs)
    {
        // Reads the attributes with defaults: len 20, size the full content width, imp 0 and lv 1.
        // Empty strings come back for a missing name or prompt.
        String boundary = ResponseParser.getString(tagAttrs, "name");
        String defVal = ResponseParser.getString(tagAttrs, "prompt");
        int maxInputSize = ResponseParser.getInt(tagAttrs, "len", 20);
        int inputSize = ResponseParser.getInt(tagAttrs, "size", midlet.width - 5 - 5);
        int inputHint = ResponseParser.getInt(tagAttrs, "imp", 0);
        int inputType = 0;

        // imp 0 and any unknown code leave constraint 0, which is TextField.ANY. Code 7 gives
        // UNEDITABLE, which is a modifier flag rather than a constraint type.
        switch (inputHint)
        {
            case 0:
                inputType = 0;
                break;
            case 1:
                inputType = TextField.NUMERIC;
                break;
            case 2:
                inputType = TextField.PASSWORD;
                break;
            case 3:
                inputType = TextField.DECIMAL;
                break;
            case 4:
                inputType = TextField.PHONENUMBER;
                break;
            case 5:
                inputType = TextField.EMAILADDR;
                break;
            case 6:
                inputType = TextField.URL;
                break;
            case 7:
                inputType = TextField.UNEDITABLE;
                break;
        }

        int conType = inputType;
        int inputActionInt = ResponseParser.getInt(tagAttrs, "lv", 1);
        // The field records the current row, items.size() (the index its hidden item below will
        // get) and its own position in entryList.
        InputItem input = new InputItem(rowCount, items.size(),
                entryList.size(), conType, maxInputSize, inputActionInt,
                super.midlet);

        // 行宽检查
        if (indent + inputSize > midlet.width - 5)
        {
            newLine();
        }

        // The field is a small-font line plus 6 pixels tall and is placed at the x and y cursors.
        input.setup(indent, totalHeight, inputSize, smallFont.getHeight() + 6);
        input.title = defVal;
        input.key = boundary;
        // Advances the x cursor by the field's width, so the next widget on this row starts right
        // after it.
        indent += inputSize;

        // 跟踪行高
        if (input.height > lineHeight)
        {
            lineHeight = input.height;
        }

        // addWidget also moves lastVisible to this row when the field starts inside the first
        // screen.
        addWidget(input);

        // 注册一个隐形标签以便选择
        addItem("", "", "");
        // When this is the page's first item, the selection starts here. itemIndex becomes the
        // first entry carrying index 0, and selectedEntry takes the same value.
        if (items.size() == 1)
        {
            itemIndex = entryPosOf(PageScreen.selectedIndex);
            selectedEntry = itemIndex;
        }
    }

    public final void addStyledText(Hashtable tagAttrs)
    {
        // 解析文本和可选链接
        String label = ResponseParser.getString(tagAttrs, "value");
        String linkUrl = ResponseParser.getString(tagAttrs, "href");
        boolean isLink = false;

        // Any non-empty href makes the run a link.
        if (linkUrl.length() > 0)
        {
            isLink = true;
        }

        // The space left on the current row, keeping a right margin of 5.
        int remainWidth = midlet.width - 5 - indent;

        // 解析字体
        int fontSize = ResponseParser.getInt(tagAttrs, "size", -1);
        int fontStyle = ResponseParser.getInt(tagAttrs, "style", -1);
        Font font;

        // A custom font is built only when size or style is given. A missing attribute reads as -1
        // and falls into the default branches.
        if (fontSize >= 0 || fontStyle >= 0)
        {
            int jfStyle = 0;
            int jfSize = 0;

            // Size codes map to MIDP Font sizes: 0 is SIZE_SMALL, 1 is SIZE_LARGE, 2 is
            // SIZE_MEDIUM. Any other code falls back to small.
            switch (fontSize)
            {
                case 0:
                    jfSize = Font.SIZE_SMALL;
                    break;
                case 1:
                    jfSize = Font.SIZE_LARGE;
                    break;
                case 2:
                    jfSize = Font.SIZE_MEDIUM;
                    break;
                default:
                    jfSize = Font.SIZE_SMALL;
                    break;
            }
            // Codes 1 to 7 pass through unchanged as combinations of the MIDP style bits: bold 1,
            // italic 2 and underlined 4. Anything else is plain.
            switch (fontStyle)
            {
                case 1:
                    jfStyle = 1;
                    break;
                case 2:
                    jfStyle = 2;
                    break;
                case 3:
                    jfStyle = 3;
                    break;
                case 4:
                    jfStyle = 4;
                    break;
                case 5:
                    jfStyle = 5;
                    break;
                case 6:
                    jfStyle = 6;
                    break;
                case 7:
                    jfStyle = 7;
                    break;
                default:
                    jfStyle = 0;
                    break;
            }
            font = Font.getFont(Font.FACE_SYSTEM, jfStyle, jfSize);
        }
        else
        {
            font = smallFont;
        }

        // 解析颜色
        int textColor = ResponseParser.getInt(tagAttrs, "color", -16777216);

        int textWidth = font.stringWidth(label);
        // space is an extra left shift given to every part of this run. addText uses it to centre
        // a message.
        int textSpace = ResponseParser.getInt(tagAttrs, "space", 0);

        // 必要时分割为多行部分
        if (textWidth > remainWidth)
        {
            // A row that already has content (indent past the left margin of 5) takes as much of
            // the label as fits, and the rest wraps. At the margin, the whole label goes straight
            // to wrapping.
            if (indent != 5)
            {
                // 先渲染当前行的适合部分
                String fillText = TextUtil.truncateToWidth(label, remainWidth, font);
                addTextPart(fillText, isLink, textColor, font.getStyle(),
                        font.getSize(), textSpace);
                // Drops the prefix already placed, so wrapping continues from the first character
                // that did not fit.
                label = label.substring(fillText.length(), label.length());
            }

            // 拆分剩余文本为换行部分
            String[] lines = TextUtil.wrapText(label, font, midlet.width - 5 - 5);

            for (int i = 0; i < lines.length; i++)
            {
                newLine();
                addTextPart(lines[i], isLink, textColor, font.getStyle(),
                        font.getSize(), textSpace);
            }
        }
        else
        {
            // The run fits on the current row and is placed as a single part.
            addTextPart(label, isLink, textColor, font.getStyle(),
                    font.getSize(), textSpace);
        }

        // A link registers one selectable item after all of its text parts. The "cache" attribute
        // becomes the item label and "addField" becomes its inputKeys.
        if (isLink)
        {
            // The item is added after its parts. Each part was created with index items.size(), so
            // all parts of one link share this item's index.
            addItem(linkUrl, ResponseParser.getString(tagAttrs, "cache"),
                    ResponseParser.getString(tagAttrs, "addField"));
        }
    }

    /**
     * Creates a TextPart at the x cursor shifted by spaceLeft and measures it with the system font
     * of the given style and size. indent then advances by the width only, so spaceLeft moves the
     * part without moving the cursor. The row height is raised if the part is taller.
     */
    private void addTextPart(String text, boolean hasLink, int color, int style,
            int fontSize, int spaceLeft)
    {
        TextPart tp = new TextPart(text, rowCount,
                items.size(),
                hasLink, entryList.size());

        tp.setPosition(indent + spaceLeft, totalHeight);
        tp.color = color;
        tp.style = style;
        tp.fontSize = fontSize;
        Font font = Font.getFont(Font.FACE_SYSTEM, tp.style, tp.fontSize);
        tp.width = font.stringWidth(tp.text);
        tp.height = font.getHeight();
        indent += tp.width;

        if (lineHeight < tp.height)
        {
            lineHeight = tp.height;
        }

        addWidget(tp);
    }

    /**
     * Closes the current row and starts the next one.
     */
    public final void newLine()
    {
        indent = 5;

        // 将当前行偏移记录到缓冲区
        int rowOffset = totalHeight;
        IntBuffer buf = rowOffsets;

        // Grows the backing array by 30 slots when it is full and copies the old offsets. Example:
        // 30 stored offsets grow the array to 60. values[r] then holds the top y of row r.
        if (buf.count > buf.values.length - 1)
        {
            int[] old = new int[buf.values.length];
            System.arraycopy(buf.values, 0, old, 0, old.length);
            buf.values = new int[old.length + 30];
            System.arraycopy(old, 0, buf.values, 0, old.length);
        }

        buf.values[buf.count] = rowOffset;
        buf.count++;

        // 移到下一行
        totalHeight += lineHeight + 1;
        // An empty row is a font's height less 2, so any line of text placed on the row raises it.
        lineHeight = smallFont.getHeight() - 2;

        // rowCount counts completed rows, which is the row index given to later widgets.
        rowCount++;
    }

    /**
     * 清空页面：组件、链接、行、选择、滚动和软键链接。
     */
    void clearPage()
    {
        // Widget.offsetY set below puts row 0 just under the header band, and selection, soft-key
        // targets and scroll all return to an empty page.
        entryList.removeAllElements();
        items.removeAllElements();
        rowOffsets.reset();
        totalHeight = 0;
        lineHeight = smallFont.getHeight() - 2;
        rowCount = 0;
        indent = 5;
        // selectedIndex is static, so this resets the value for every reader of
        // PageScreen.selectedIndex.
        selectedIndex = -1;
        itemIndex = selectedEntry = -1;
        selectionLocked = false;
        scrollOffset = 0;
        firstVisible = lastVisible = 0;
        Widget.offsetY = smallFont.getHeight() + 4;
        showScrollbar = false;
        leftItem = rightItem = null;
        // With both flags false, showPage falls back to the default soft-key codes unless
        // something sets the flags again during parsing.
        hasLeftLink = hasRightLink = false;
    }

    /**
     * 显示一页。历史的前进、后退传入的是 pageIndex 处已存的那页，其它的是新页，加入历史。
     */
    void showPage(Hashtable[] tags)
    {
        // The page counts as stored when the current history slot holds this very array, compared
        // by reference. The same tables passed again for that slot are therefore not appended
        // twice.
        boolean stored = pageIndex >= 0 && pageIndex < pageList.size()
                && ((TableHolder) pageList.elementAt(pageIndex)).tables == tags;

        clearPage();
        connectionStatus.parseTags(tags);
        // The closing newLine records the last row's offset and adds its height to totalHeight, so
        // the scrollbar test below sees the full height.
        newLine();

        if (!stored)
        {
            TableHolder page = new TableHolder();
            page.tables = tags;
            // 新页之后的前进历史作废
            pageIndex++;
            // Example: with 4 history pages at index 1, pageIndex becomes 2, setSize(2) drops
            // entries 2 and 3, and the new page is appended at 2.
            pageList.setSize(pageIndex);
            pageList.addElement(page);
        }

        int pageH = midlet.height - 2 * (smallFont.getHeight() + 4);
        // The scrollbar appears only when the content is taller than the area between the bands.
        showScrollbar = totalHeight > pageH;
        if (showScrollbar)
        {
            // The thumb length is the visible fraction of the track. Example: area 240 and
            // totalHeight 480 give 120.
            barHeight = pageH * pageH / totalHeight;
        }
        // The left key gets code 10 when a left link exists, otherwise 5 (menu). The right key
        // gets 11 for a right link, otherwise 9 (back) when an earlier page exists, otherwise 4
        // (exit). handlePageKey dispatches on these same codes.
        setSoftKeys(hasLeftLink ? (byte) 0x0a : (byte) 0x05,
                hasRightLink ? (byte) 0x0b : (hasPreviousPage() ? (byte) 0x09 : (byte) 0x04));
    }

    boolean hasPreviousPage()
    {
        if (pageIndex > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Switches screenMode. Mode 0 lays out the login prompt text with soft keys 6 and 4. Mode 1
     * enters page mode with pageIndex -1, so the next showPage restarts history at slot 0 and its
     * setSize(0) drops the old pages.
     */
    public final void onAction(int action)
    {
        super.screenMode = action;
        hasPreviousScreen = true;
        switch (action)
        {
            case 0:
                addText("包月游戏运行时,必须登录,请先登录!");
                setSoftKeys((byte) 6, (byte) 4);
                break;

            case 1:
                setSoftKeys((byte) 5, (byte) 4);
                pageIndex = -1;
                selectionLocked = false;
                showScrollbar = false;
                itemIndex = (selectedEntry = -1);
                break;
        }
    }


    /* ================================================================
     *  滚动
     * ================================================================ */

    private int findNeighbor(int dir)
    {
        int neighbor = 0;
        int cur = selectedIndex;

        if (dir % 2 == 1)
        {
            for (int i = 0; i < entryList.size(); i++)
            {
                Widget w = (Widget)entryList.elementAt(i);

                if (w.index == cur)
                {
                    neighbor = w.row;
                    if (dir == 5)
                    {
                        return neighbor;
                    }
                }

                if (w.index > cur && w.selectable)
                {
                    if (dir == 1 && w.row > neighbor)
                    {
                        return w.row;
                    }
                    if (dir == 3)
                    {
                        return w.row;
                    }
                }
            }

            return -1;
        }
        else
        {
            for (int i = entryList.size() - 1; i >= 0; i--)
            {
                Widget w = (Widget)entryList.elementAt(i);

                if (w.index == cur)
                {
                    neighbor = w.row;
                }

                // When the current selection is the first selectable widget of the row after
                // neighbor, neighbor moves to that row, so the row-above test compares against the
                // selection's own row.
                int cIdx = firstSelectableInRow(neighbor + 1, 0);
                if (cIdx == cur)
                {
                    neighbor++;
                }

                if (w.index < cur && w.selectable)
                {
                    if (dir == 0 && w.row < neighbor)
                    {
                        return w.row;
                    }
                    if (dir == 2)
                    {
                        return w.row;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Maps a selection index to the entryList position of the first widget carrying it, or -1. For
     * a link made of several parts this is its first part.
     */
    private int entryPosOf(int sel)
    {
        for (int i = 0; i < entryList.size(); i++)
        {
            if (((Widget)entryList.elementAt(i)).index == sel)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the recorded top offset of row index, or of row index+1 when flag is non-zero. A
     * negative index, or one at or past rowOffsets.count, yields 0.
     */
    private int rowOffset(int index, int flag)
    {
        // flag 非零时跳过一项，取下一行的偏移
        for (int i = index; i >= 0; i++)
        {
            if (i >= rowOffsets.count)
            {
                break;
            }

            if (flag == 0)
            {
                return rowOffsets.values[i];
            }
            flag = 0;
        }
        return 0;
    }

    /**
     * Scans in entryList order, so the match is the earliest-added selectable widget on the row.
     */
    private int firstSelectableInRow(int row, int unused)
    {
        int bestIdx = -1;

        for (int i = 0; i < entryList.size(); i++)
        {
            Widget w = (Widget)entryList.elementAt(i);
            // This returns the index of the first selectable widget on the row, or -1 when that row
            // has none.
            if (w.selectable && w.row == row)
            {
                bestIdx = w.index;
                break;
            }
        }
        return bestIdx;
    }

    /**
     * Handles dir 0 (row up) and dir 2 (previous item). Leaving an input field ends its editing.
     * The selection moves to the neighbour that findNeighbor reports, and the view scrolls up one
     * row when the conditions below hold.
     */
    private void scrollUp(int dir)
    {
        // 取消当前输入项勾选
        if (isCurrentSelected())
        {
            InputItem field = (InputItem)
                    entryList.elementAt(selectedEntry);
            field.editing = false;
        }

        // Both values are row numbers, not entry positions. curIdx is the row of the current
        // selection.
        int neighborIdx = findNeighbor(dir);
        int curIdx = findNeighbor(5);

        if (neighborIdx != -1)
        {
            if (dir == 0)
            {
                // Row up selects the first selectable widget on the target row.
                selectedIndex = firstSelectableInRow(neighborIdx, 0);
                itemIndex = entryPosOf(selectedIndex);
            }
            else if (dir == 2)
            {
                // Previous item moves only when the target row is not above firstVisible.
                // Otherwise only the scroll below can happen on this press.
                if (neighborIdx >= firstVisible && selectedIndex > 0)
                {
                    selectedIndex--;
                    itemIndex = entryPosOf(selectedIndex);
                }
            }
        }

        // center is the middle visible row plus one. Example: rows 4 to 12 visible give 4+4+1 = 9.
        int center = firstVisible + (lastVisible - firstVisible) / 2 + 1;
        boolean scrolled = false;

        // Scrolling up needs firstVisible above 0. It happens when there is no neighbour, when the
        // current row is in the upper half, or, for dir 3, when the next row's offset lies above
        // scrollOffset.
        if (firstVisible > 0)
        {
            if (neighborIdx == -1)
            {
                scrolled = true;
            }
            else if (dir == 0 && curIdx <= center)
            {
                scrolled = true;
            }
            else if (curIdx > neighborIdx & curIdx <= center)
            {
                scrolled = true;
            }
            else if (dir == 3)
            {
                if (rowOffset(neighborIdx, 1) < scrollOffset)
                {
                    scrolled = true;
                }
            }
        }

        if (scrolled)
        {
            // The visible window shifts by exactly one row per press, and updateScrollOffset moves
            // every widget to match.
            firstVisible--;
            lastVisible--;
            updateScrollOffset();
        }

        applySelection();
    }

    /**
     * Handles dir 1 (row down) and dir 3 (next item), mirroring scrollUp. The selection moves only
     * to rows up to lastVisible, and the view scrolls down one row when the conditions below hold.
     */
    private void scrollDown(int dir)
    {
        if (isCurrentSelected())
        {
            InputItem field = (InputItem)
                    entryList.elementAt(selectedEntry);
            field.editing = false;
        }

        int neighborIdx = findNeighbor(dir);
        int curIdx = findNeighbor(5);

        if (neighborIdx != -1)
        {
            if (dir == 1)
            {
                if (neighborIdx <= lastVisible)
                {
                    selectedIndex = firstSelectableInRow(neighborIdx, 0);
                    itemIndex = entryPosOf(selectedIndex);
                }
            }
            else if (dir == 3)
            {
                // Next item steps selectedIndex by one, so the target is the item with the
                // following index.
                if (neighborIdx <= lastVisible
                        && selectedIndex < items.size())
                {
                    selectedIndex++;
                    itemIndex = entryPosOf(selectedIndex);
                }
            }
        }

        int center = firstVisible + (lastVisible - firstVisible) / 2 + 1;
        boolean scrolled = false;

        // Scrolling down is allowed while the content from scrollOffset onward is at least one
        // page area tall.
        if (totalHeight - scrollOffset >= midlet.height - 2 * (smallFont.getHeight() + 4))
        {
            if (neighborIdx == -1)
            {
                scrolled = true;
            }
            else if (dir == 1 && curIdx >= center)
            {
                scrolled = true;
            }
            else if (dir == 3 && curIdx < neighborIdx && curIdx >= center)
            {
                scrolled = true;
            }
            else if (rowOffset(neighborIdx, 0) > scrollOffset)
            {
                scrolled = true;
            }
        }

        if (scrolled)
        {
            firstVisible++;
            // lastVisible never passes rowCount, while firstVisible keeps advancing.
            if (lastVisible < rowCount)
            {
                lastVisible++;
            }
            updateScrollOffset();
        }

        applySelection();
    }

    private void updateScrollOffset()
    {
        // The pixel offset of the new top row becomes a negative drawing shift applied to every
        // widget through Widget.offsetY.
        scrollOffset = rowOffset(firstVisible, 0);
        Widget.offsetY = (smallFont.getHeight() + 4 - scrollOffset);
    }

    /**
     * Syncs selectedEntry with the entry at itemIndex. An input field (type 1) becomes the
     * selected entry and goes back into editing if the lock is on. Landing on any other widget
     * drops the lock and leaves selectedEntry as it was, which makes isCurrentSelected false.
     */
    private void applySelection()
    {
        if (itemIndex != -1)
        {
            Widget w = (Widget)entryList.elementAt(itemIndex);

            if (w.type == 1)
            {
                selectedEntry = itemIndex;
                if (selectionLocked)
                {
                    ((InputItem) w).editing = true;
                }
            }
            else
            {
                selectionLocked = false;
            }
        }
    }

    /**
     * True only when the remembered input field is also the entry under the cursor. The draw and
     * key handlers test this before casting the selected entry to InputItem.
     */
    private boolean isCurrentSelected()
    {
        if (selectedEntry >= 0 && selectedEntry == itemIndex)
        {
            return true;
        }
        return false;
    }


    /* ================================================================
     *  按键处理
     * ================================================================ */

    protected final void update()
    {
        // screenMode 0 is the login prompt and 1 the page. In page mode an open menu takes every
        // key.
        switch (super.screenMode)
        {
            case 0:
                handleLoginPromptKey();
                break;

            case 1:
                if (menuOpen)
                {
                    handleMenuKey();
                }
                else
                {
                    handlePageKey();
                }
                break;
        }
    }

    private void handleLoginPromptKey()
    {
        // -507 (right soft key) asks to exit when the right command is 4. -506 (left) with left
        // command 6 shows a connecting message, requests page 0 and switches to page mode.
        int cmd = super.pendingCommand;

        switch (cmd)
        {
            case -507:
                if (rightCommand == 4)
                {
                    showDialog("您确定要退出吗?", 1);
                }
                break;

            case -506:
                if (leftCommand == 6)
                {
                    int page = 0;

                    addText("正在连接中...请稍后!");
                    connectionStatus.requestPage(page);
                    onAction(1);
                }
                break;
        }
    }

    private void handleMenuKey()
    {
        int cmd = super.pendingCommand;

        switch (cmd)
        {
            // Closing the menu puts back prevLeftCommand and prevRightCommand.
            case -507:
                menuOpen = false;
                setSoftKeys(prevLeftCommand, prevRightCommand);
                break;

            case -506:
            case -505:
                menuOpen = false;
                switch (menuIndex)
                {
                    case 0:         // 首页
                        setSoftKeys(prevLeftCommand, prevRightCommand);
                        connectionStatus.requestPage(10);
                        break;

                    case 1:         // 刷新
                        setSoftKeys(prevLeftCommand, prevRightCommand);
                        connectionStatus.sendRequest(lastRequest, null);
                        break;

                    // Forward replays the next stored page's tables. The soft keys are recomputed
                    // from the link flags and history rather than restored, because a different
                    // page is now shown.
                    case 2:         // 前进
                        if (pageIndex < pageList.size() - 1)
                        {
                            pageIndex++;
                            TableHolder nxt = (TableHolder)
                                    pageList.elementAt(pageIndex);
                            connectionStatus.showAnswer(nxt.tables);
                            setSoftKeys(hasLeftLink ? (byte) 0x0a : (byte) 0x05,
                                    hasRightLink ? (byte) 0x0b : (hasPreviousPage() ? (byte) 0x09 : (byte) 0x04));
                        }
                        break;

                    case 3:         // 帮助
                        setSoftKeys(prevLeftCommand, prevRightCommand);
                        connectionStatus.requestPage(100);
                        break;

                    case 4:         // 注销 / 登录
                        setSoftKeys(prevLeftCommand, prevRightCommand);
                        // qqLoggedIn and this entry's label are both set when the menu opens, so
                        // this branch matches the text that was displayed.
                        if (qqLoggedIn)
                        {
                            showDialog("你确定要注销当前的号码吗?", 1);
                            // The flag is set after the dialog is requested. The dialog's outcome
                            // is handled outside this method.
                            logoutPending = true;
                        }
                        else
                        {
                            connectionStatus.requestPage(101);
                        }
                        break;

                    case 5:         // 返回游戏
                        // onBack releases this screen's state before the display switches to the
                        // midlet's displayable.
                        onBack();
                        midlet.display.setCurrent(midlet.displayable);
                        break;
                }
                break;

            case -502:      // 菜单选项循环
                // -502 and -501 step the highlight forward and backward with wraparound. Adding
                // length-1 avoids a negative remainder. Example: with 6 labels, going back from 0
                // gives 5.
                menuIndex++;
                menuIndex %= menuLabels.length;
                break;

            case -501:
                menuIndex += menuLabels.length - 1;
                menuIndex %= menuLabels.length;
                break;
        }
    }

    private void handlePageKey()
    {
        int cmd = super.pendingCommand;

        switch (cmd)
        {
            case -507:      // 右软键
                // requestState 1 marks a request in progress. Otherwise the key acts on
                // rightCommand.
                if (connectionStatus.requestState == 1)
                {
                    // While a request is in flight (requestState 1), the right key cancels it unless
                    // the answer has already reached the page.
                    if (connectionStatus.answered == false)
                    {
                        connectionStatus.requestSender.request.cancel();
                        connectionStatus.requestState = 0;
                    }
                }
                else
                {
                    switch (rightCommand)
                    {
                        case 4:         // 退出
                            showDialog("您确定要退出吗?", 1);
                            break;

                        case 9:         // 返回上一页
                            // Back moves one slot down the history and replays it. Later pages
                            // stay in pageList, so forward can return to them.
                            if (pageIndex > 0 && pageIndex < pageList.size())
                            {
                                pageIndex--;
                                TableHolder prv = (TableHolder)
                                        pageList.elementAt(pageIndex);
                                connectionStatus.showAnswer(prv.tables);
                                setSoftKeys(hasLeftLink ? (byte) 0x0a : (byte) 0x05,
                                        hasRightLink ? (byte) 0x0b : (hasPreviousPage() ? (byte) 0x09 : (byte) 0x04));
                            }
                            break;

                        case 11:
                            // Sends the right soft-key target together with the input fields named
                            // in its inputKeys, then restores the previous soft keys.
                            connectionStatus.sendRequest(rightItem,
                                    findEntries(rightItem.inputKeys));
                            setSoftKeys(prevLeftCommand, prevRightCommand);
                            break;
                    }
                }
                break;

            case -506:      // 左软键
                // While a request is in progress the left key does nothing.
                if (connectionStatus.requestState != 1)
                {
                    switch (leftCommand)
                    {
                        case 5:         // 菜单
                            menuOpen = true;

                            // Label 4 switches between its logout and login text depending on the
                            // midlet's login state. While the menu is open the soft keys become 6
                            // and 9.
                            if (midlet.settings != null
                                    && midlet.isLoggedIn())
                            {
                                qqLoggedIn = true;
                                menuLabels[4] = "5.注销登录";
                            }
                            else
                            {
                                qqLoggedIn = false;
                                menuLabels[4] = "5.QQ登录";
                            }
                            setSoftKeys((byte) 0x06, (byte) 0x09);
                            break;

                        case 10:
                            connectionStatus.sendRequest(leftItem,
                                    findEntries(leftItem.inputKeys));
                            setSoftKeys(prevLeftCommand, prevRightCommand);
                            break;
                    }
                }
                break;

            default:
                // Every other key goes to the active input field first, and then the arrow codes
                // may move the selection.
                handleInputState(cmd);
                switch (cmd)
                {
                    // 方向键处理
                    case -501:
                        // -501 and -502 (scrollUp 0 and scrollDown 1) are blocked only by a locked
                        // input. -503 and -504 (scrollUp 2 and scrollDown 3) are also blocked
                        // while selectionLocked is on, so those keys stay with the editor.
                        if (!isCurrentSelected()
                                || !((InputItem)
                                entryList.elementAt(selectedEntry)).isLocked())
                        {
                            scrollUp(0);
                        }
                        break;

                    case -504:
                        if (!isCurrentSelected()
                                || (!((InputItem)
                                entryList.elementAt(selectedEntry)).isLocked()
                                && !selectionLocked))
                        {
                            scrollDown(3);
                        }
                        break;

                    case -503:
                        if (!isCurrentSelected()
                                || (!((InputItem)
                                entryList.elementAt(selectedEntry)).isLocked()
                                && !selectionLocked))
                        {
                            scrollUp(2);
                        }
                        break;

                    case -502:
                        if (!isCurrentSelected()
                                || !((InputItem)
                                entryList.elementAt(selectedEntry)).isLocked())
                        {
                            scrollDown(1);
                        }
                        break;

                    case -505:      // 确定
                        // Confirm on a selection that is not an input sends the item at
                        // selectedIndex with its named fields. On an input field, handleInputState
                        // has already toggled editing.
                        if (!isCurrentSelected() && items.size() > 0)
                        {
                            Item entry = (Item)
                                    items.elementAt(selectedIndex);
                            InputItem[] inputs = findEntries(entry.inputKeys);
                            connectionStatus.sendRequest(entry, inputs);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Routes a key to the selected input field. A built-in field (inputType 0) that is editing
     * feeds the key to its T9 editor, or to the symbol panel when it is open, and copies the text
     * back. Confirm toggles editing there. Any other field opens a shared TextBox whose result
     * commandAction writes back.
     */
    private void handleInputState(int cmd)
    {
        if (isCurrentSelected())
        {
            InputItem inputItem = (InputItem)
                    entryList.elementAt(selectedEntry);

            if (inputItem.inputType == 0)
            {
                if (inputItem.editing)
                {
                    int key = cmd;
                    // dir is the key's game action and drives the symbol panel cursor.
                    int dir = gameAction;

                    // Mode 2 hands every key to the editor. In mode 0 '*' controls the symbol
                    // panel. Any other mode changes nothing but still syncs the text below.
                    if (inputItem.input.inputMode == 2)
                    {
                        inputItem.input.handleKey(key, dir);
                    }
                    else if (inputItem.input.inputMode == 0)
                    {
                        // The '*' key commits any pending multitap character, then
                        // opens the symbol panel, but only when there is room for one more
                        // character.
                        if (key == Canvas.KEY_STAR)
                        {
                            if (!inputItem.input.symbolPanelOpen)
                            {
                                inputItem.input.commitPending();
                                inputItem.input.multitapTimer = 0;
                                if (inputItem.input.text.length()
                                        < inputItem.input.maxChars)
                                {
                                    inputItem.input.symbolPanelOpen = !inputItem.input.symbolPanelOpen;
                                }
                            }
                            else
                            {
                                // 切换按键映射面板
                                inputItem.input.symbolPanelOpen = !inputItem.input.symbolPanelOpen;
                            }
                        }
                        else if (!inputItem.input.symbolPanelOpen)
                        {
                            inputItem.input.handleKey(key, dir);
                        }
                        else
                        {
                            // 符号面板中移动光标或选定符号
                            T9Input keys = inputItem.input;
                            switch (dir)
                            {
                                case Canvas.UP:
                                    // UP wraps from the top row to the same column on the last row
                                    // that has it. Example: 30 symbols in 11 columns, cursor 3:
                                    // 3-11 = -8, column 3 is below 30%11 = 8, so the cursor goes
                                    // to 30/11*11+3 = 25. From column 9 it goes to (2-1)*11+9 =
                                    // 20.
                                    keys.cursor -= keys.columns;
                                    if (keys.cursor < 0)
                                    {
                                        int col = (keys.cursor + keys.columns) % keys.columns;
                                        if (col < keys.symbols.length % keys.columns)
                                        {
                                            keys.cursor = keys.symbols.length / keys.columns
                                                    * keys.columns + col;
                                            break;
                                        }
                                        keys.cursor = (keys.symbols.length / keys.columns - 1)
                                                * keys.columns + col;
                                    }
                                    break;
                                case Canvas.LEFT:
                                    // LEFT and RIGHT step through the list linearly and wrap
                                    // between its first and last symbol.
                                    keys.cursor--;
                                    if (keys.cursor < 0)
                                    {
                                        keys.cursor = keys.symbols.length - 1;
                                    }
                                    break;
                                case Canvas.RIGHT:
                                    keys.cursor++;
                                    if (keys.cursor >= keys.symbols.length)
                                    {
                                        keys.cursor = 0;
                                    }
                                    break;
                                case Canvas.DOWN:
                                    // DOWN past the end goes back to the same column on the first
                                    // row. Example: cursor 25 in 11 columns with 30 symbols: 36 is
                                    // at least 30, so the cursor becomes 36%11 = 3.
                                    keys.cursor += keys.columns;
                                    if (keys.cursor >= keys.symbols.length)
                                    {
                                        keys.cursor %= keys.columns;
                                    }
                                    break;
                                case Canvas.FIRE:
                                    // FIRE closes the panel and appends the chosen symbol. The
                                    // panel only opened while the text was below maxChars.
                                    keys.symbolPanelOpen = false;
                                    keys.text = keys.text + keys.symbols[keys.cursor];
                                    break;
                            }
                        }
                    }

                    // 将值同步回字段
                    inputItem.setValue(inputItem.input.text);
                }
            }

            switch (cmd)
            {
                // Confirm toggles editing for a built-in field and copies that state into
                // selectionLocked, which keeps the item-step keys with the editor.
                case -505:
                    if (inputItem.inputType == 0)
                    {
                        inputItem.editing = !inputItem.editing;
                        selectionLocked = inputItem.editing;
                    }
                    else
                    {
                        if (inputBox == null)
                        {
                            // The TextBox and its two commands are created once and reused. Each
                            // use sets max size, constraints and title from the field and clears
                            // the text.
                            inputBox = new TextBox("请输入", "", 16, TextField.ANY);
                            okCommand = new Command("确定", Command.OK, 1);
                            cancelCommand = new Command("返回", Command.BACK, 1);
                        }

                        inputItem = (InputItem)
                                entryList.elementAt(selectedEntry);
                        inputBox.setMaxSize(inputItem.maxSize);
                        inputBox.setConstraints(inputItem.constraints);
                        inputBox.setTitle(inputItem.title);
                        inputBox.setString("");
                        inputBox.addCommand(okCommand);
                        inputBox.addCommand(cancelCommand);
                        // This screen receives the box's OK and back commands in commandAction.
                        inputBox.setCommandListener(this);
                        midlet.display.setCurrent(inputBox);
                    }
                    break;
            }
        }
    }


    /* ================================================================
     *  回调
     * ================================================================ */

    public final void commandAction(Command cmd, Displayable d)
    {
        // OK copies the box text into the field at selectedEntry. Either command returns the
        // display to this screen.
        if (cmd == super.okCommand)
        {
            InputItem inputItem = (InputItem)
                    entryList.elementAt(selectedEntry);
            inputItem.setValue(super.inputBox.getString());
        }
        midlet.display.setCurrent(this);
    }

    public final void onBack()
    {
        super.dispose();
        // The encoded settings are saved before the page state is released.
        MboxClient.saveRecord(NetConnection.encode(super.midlet.settings));
        background = null;
        items.removeAllElements();
        entryList.removeAllElements();
        rowOffsets.reset();
        // From here on items, entryList, rowOffsets and pageList are null. The menu's
        // return-to-game entry calls this method right before switching the display away.
        items = null;
        entryList = null;
        rowOffsets = null;
        pageList.removeAllElements();
        pageList = null;
        lastRequest = null;
        leftItem = null;
        rightItem = null;
        // The request sender is closed last, after the page state is released.
        connectionStatus.requestSender.close();
    }

    public final void onTextInput(String s)
    {
        // Text from this callback is laid out as a centred message on the current page.
        addText(s);
    }


    /* ================================================================
     *  字段
     * ================================================================ */

    public static int selectedIndex = 0;

    /**
     * entryList position of the first widget of the current selection, or -1.
     */
    private int itemIndex;

    /**
     * Highlighted menu row, wrapped by the number of labels.
     */
    private int menuIndex;

    /**
     * Thumb length in pixels, set only when the scrollbar is shown.
     */
    private int barHeight;

    /**
     * Top offset of the first visible row, taken from rowOffsets.
     */
    private int scrollOffset;
    /**
     * The y cursor during layout. After showPage it is the full content height.
     */
    int totalHeight;

    /**
     * Height of the tallest widget on the current row, reset by newLine.
     */
    int lineHeight;

    /**
     * Number of completed rows, which is also the row index given to new widgets.
     */
    int rowCount;

    /**
     * First row in the visible window, moved one row at a time by the scroll methods.
     */
    private int firstVisible;

    /**
     * Last row in the visible window, set during layout by addWidget and then moved with
     * firstVisible.
     */
    private int lastVisible;

    /**
     * The x cursor for layout, which returns to the left margin of 5 on each new row.
     */
    public int indent;

    /**
     * Current slot in pageList, or -1 before the first page.
     */
    private int pageIndex;

    private boolean showScrollbar;

    /**
     * On while a built-in input field is editing. Selection changes then keep the field in
     * editing, and the item-step keys are blocked.
     */
    private boolean selectionLocked;

    /**
     * entryList position of the last selected input field, or -1.
     */
    private int selectedEntry;
    /**
     * Selectable targets in index order, including the hidden ones registered for input fields.
     */
    public Vector items;

    /**
     * All widgets in layout order, painted in this order.
     */
    Vector entryList;

    /**
     * History of shown pages as TableHolder entries.
     */
    private Vector pageList;
    /**
     * The request that refresh sends again.
     */
    public Item lastRequest;
    /**
     * Top offset of each completed row, static and shared by all instances.
     */
    public static IntBuffer rowOffsets;

    public static Image background;

    /**
     * Set when the page has a left soft-key link, which selects code 10 over the menu code.
     */
    boolean hasLeftLink;

    boolean hasRightLink;

    /**
     * Soft-key targets stored by setSoftKey and sent for codes 10 and 11.
     */
    private Item leftItem;
    private Item rightItem;

    /**
     * Label 2 is greyed at the end of history, and label 4 is rewritten each time the menu opens.
     */
    private String[] menuLabels = {
            "1.专区首页", "2.刷    新", "3.前    进",
            "4.帮    助", "5.注销登录", "6.返回游戏"};

    private int borderColor = 1991325;

    private int backgroundColor = 731458;

    private int textColor = 8829158;

    private int selectedTextColor = 16777215;

    /**
     * Login state read when the menu opens, used by its logout and login entry.
     */
    private boolean qqLoggedIn;
}
