/*
 * Edits a short line of text with phone keys: digit keys add a digit or cycle through letters and
 * symbols in multitap style, # cycles the mode among digits, lower case and upper case, and left
 * or clear keys delete. A pressed letter stays pending in lastKey and cycleIndex while
 * multitapTimer is positive; paint draws it as a highlighted character, and commitPending appends
 * it to text when a different key arrives.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Simple text input with a T9 multitap scheme for
 * English letters, digits and symbols.
 */
public final class T9Input
{
    public final static int DIRECT = 0x00010000;
    
    public final static int EN     = 0x00000000;
    
    String text = "";
    
    int inputMode;
    private int cycleIndex;
    private int lastKey;
    int multitapTimer;
    private int shiftState;
    
    boolean symbolPanelOpen = false;
    int cursorPos = 0;
    
    int anchor;
    int selectionStart;
    
    /**
     * Characters reachable from each numeric key.
     */
    private char[][] keyTable =
    {
          // punctuation marks
          { '0', '0', '+', '-', '=', '_', '*', '/', '\\', '|', ',', '.', '?',
            ':', ';', '\'', '"', '<', '>', '[', ']', '{', '}', '`' },
          // space and symbols
          { '1', '1', ' ', '#', '~', '!', '@', '#', '$', '%', '^', '&', '*',
            '(', ')' },
          { '2', '2', 'a', 'b', 'c' },
          { '3', '3', 'd', 'e', 'f' },
          { '4', '4', 'g', 'h', 'i' },
          { '5', '5', 'j', 'k', 'l' },
          { '6', '6', 'm', 'n', 'o' },
          { '7', '7', 'p', 'q', 'r', 's' },
          { '8', '8', 't', 'u', 'v' },
          { '9', '9', 'w', 'x', 'y', 'z' }
    };
    
    char[] symbols =
    {
        ' ', '#', '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '+',
        '-', '=', '_', '*', '/', '\\', '|', ',', '.', '?', ':', ';', '\'', '"',
        '<', '>', '[', ']', '{', '}', '`'
    };
    
    MboxClient owner;
    
    String selectLabel = "选择";
    
    String cancelLabel = "取消";
    
    int maxChars = 12;
    
    /**
     * 符号面板的列数、行数和光标位置。
     */
    int columns;
    int rows;
    int cursor;
    
    public T9Input(int mode, int maxSize, MboxClient owner)
    {
        this.owner = owner;
        
        inputMode = mode;
        maxChars = maxSize;
        
        // DIRECT input is handled as EN.
        if (inputMode == DIRECT) inputMode = EN;
        
        if (inputMode == EN) shiftState = 1; // lower-case by default
    }
    
    boolean handleKey(int keyCode, int type)
    {
        // shift mode
        if (keyCode == Canvas.KEY_POUND && inputMode == EN)
        {
            // the pending letter is taken in the case it was shown in
            commitPending();
            multitapTimer = 0;
            ++ shiftState;
            
            // The mode cycles 0 for digits, 1 for lower case, 2 for upper case, then back to 0.
            if (shiftState > 2) shiftState = 0;
            
            return true;
        }
        
        // deletion
        if ((type == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) ||
             keyCode == -8 || keyCode == -12 || keyCode == -12345)
        {
            // A LEFT game action counts as delete unless it comes from the 4 key, which must still
            // type.
            String s = text;
            // a pending letter is dropped before any taken one
            if (multitapTimer > 0)
                multitapTimer = 0;
            else if (s.length() > 0)
                text = s.substring(0, s.length() - 1);
            return true; // key has been handled
        }
        
        int i = 0;
        // Column 0 of each row holds the key's character code, so the 4 key matches row 4; a key
        // with no match gives index -1.
        for (i = 0; i < keyTable.length; ++ i)
        {
            if (keyTable[i][0] == keyCode) break;
        }
        int index = i >= keyTable.length ? -1 : i;
        
        // character
        if (index >= 0)
        {
            // Once text reaches maxChars, character keys are swallowed, even those that would only
            // change a pending letter.
            if (text.length() >= maxChars) return true;
            
            switch (shiftState)
            {
                case 0: // 123
                {
                    // Index 0 maps to the second column, which holds the key's digit itself.
                    char c = getKeyChar(index, 0);
                    if ((c < '0') || (c > '9')) break;
                    
                    final String s = text;
                    text = new StringBuffer().append(s).append(c).toString();
                }
                break;
                
                case 1: // abc
                case 2: // ABC
                {
                    if (multitapTimer > 0)
                    {
                        // same key
                        if (lastKey == index)
                        {
                            // Cycles over every column but the first: for the 2 key, length 5,
                            // cycleIndex runs 1, 2, 3, 0 and shows a, b, c, 2.
                            cycleIndex = (cycleIndex + 1) % (keyTable[ (lastKey) ].length - 1);
                            multitapTimer = 14;
                            break;
                        }
                        // different key
                        commitPending();
                        multitapTimer = 0;
                        // The commit may have added a character, so the limit is checked again
                        // before a new pending letter starts.
                        if (text.length() >= maxChars) return true;
                    }
                    multitapTimer = 16;
                    lastKey = index;
                    // cycleIndex 1 selects column 2, the key's first letter.
                    cycleIndex = 1;
                }
            }
            return true; // character handled
        }
        
        // not a character key: commit the pending character
        commitPending();
        // Clearing the timer ends the pending state, so a later commit cannot append the same
        // letter again.
        multitapTimer = 0;
        return false; // key not handled
    }
    
    void commitPending()
    {
        if (multitapTimer > 0)
        {
            String s = text;
            final char c = currentChar();
            text = new StringBuffer().append(s).append(c).toString();
        }
    }
    
    private char currentChar()
    {
        char c = getKeyChar(lastKey, cycleIndex);
        // Upper case changes only a to z; digits and symbols stay as they are.
        if ((shiftState == 2) && (c >= 'a') && (c <= 'z'))
            c = (char) (c - 'a' + 'A'); // upper case
        return c;
    }
    
    private char getKeyChar(int charset, int idx)
    {
        // The +1 skips column 0, which holds the key code.
        return keyTable [charset] [idx + 1];
    }

    public final void paint(Graphics g, int penX, int penY, int right)
    {
        // The caret is drawn for 1000 ms out of every 1500 ms, so it blinks.
        if (System.currentTimeMillis() % 1500 < 1000)
        {
            g.setColor(0x155183);
            g.drawLine(penX, penY,
                       penX, penY + g.getFont().getHeight() - 3);
        }
    
        // draw key that just being pressed
        if (multitapTimer > 0)
        {
            char c = currentChar();
            Font f = g.getFont();
            int cw = f.charWidth(c);
            int ch = f.getHeight() + 1;
            
            g.setColor(0x0000ff);
            // The pending letter is shown in white on a blue box at the pen, one pixel taller than
            // the font; anchor 36 is BOTTOM|LEFT.
            g.fillRect(penX, penY, cw, ch);
            
            g.setColor(0xffffff);
            g.drawChar(c, penX, penY + ch - 2, 36);
        }
        
        // shift mode
        if (inputMode == EN)
        {
            String s = "abc";
            
            if (shiftState == 0) s = "123";
            else if (shiftState == 1) s = "abc";
            else if (shiftState == 2) s = "ABC";
            
            g.setColor(0xffffff);
            // The mode label sits in a rounded box that ends at right, one text line below the
            // pen; anchor 20 is TOP|LEFT.
            int x1 = right - g.getFont().stringWidth(s) - 2, y1 = 
                    penY + g.getFont().getHeight() - 1;
            int w1 = g.getFont().stringWidth(s) + 4, h1 = 
                g.getFont().getHeight() + 2;
            g.fillRoundRect(x1, y1, w1, h1, 4, 4);
            
            g.setColor(0);
            g.drawRoundRect(x1, y1, w1, h1, 4, 4);
            g.drawString(s, x1 + 2, y1 + 1, 20);
        }
    }
}
