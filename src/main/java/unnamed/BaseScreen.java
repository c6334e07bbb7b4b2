/*
 * Serves as the abstract base for full-screen canvases. run repaints every 100 ms while running.
 * Each paint first consumes the key or tap stored in pendingCommand, then fills the background,
 * advances the connection progress kept in connectionStatus, calls the subclass's drawContent, and
 * draws the bottom bar, the soft-key labels and any open dialog on top. Key presses only record a
 * command code; handleCommand acts on it during the next paint, sending it to the dialog's buttons
 * while a dialog shows and to the subclass's update otherwise, then resets it to -9999. dispose
 * stops both the loop and further drawing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public abstract class BaseScreen extends Canvas implements Runnable, CommandListener {
    protected MboxClient midlet;
    private boolean running;
    protected int screenMode;
    /**
     * When set, confirming the open dialog with the left key clears connectionStatus.recentItems
     * and requests page 102 instead of going back or exiting.
     */
    protected boolean logoutPending;
    /**
     * Chooses what confirming with the left key does when no logout is pending: true runs onBack
     * and shows the midlet's displayable, false saves the settings and ends the MIDlet.
     */
    public boolean hasPreviousScreen;
    /**
     * Holds one command per paint: -9999 means none, -506 and -507 the left and right soft keys,
     * -501 to -505 up, down, left, right and fire, anything else a raw key code. Until the first
     * command is handled it is 0, so the first paint also passes through handleCommand.
     */
    protected int pendingCommand;
    /**
     * A tap is stored here by pointerPressed, then acted on and cleared by the next paint.
     */
    private boolean pointerDown;
    private int pointerX;
    private int pointerY;
    protected int gameAction;
    public ResponseParser connectionStatus;
    /**
     * While true, every command goes to the dialog's buttons and update is not called.
     */
    private boolean showingDialog;
    private String[] dialogLines;
    /**
     * Replaces the right soft-key label while a request is in progress.
     */
    private static String cancelLabel = "取消";
    /**
     * Left and right soft keys as indexes into softKeyLabels; -1 draws no label.
     */
    protected byte leftCommand = -1;
    protected byte rightCommand = -1;
    /**
     * Saved by setSoftKeys so closing a dialog can restore the keys shown before it; only one
     * level is kept, so a second setSoftKeys call overwrites them.
     */
    public byte prevLeftCommand;
    public byte prevRightCommand;
    /**
     * Color tables built once per screen by gradient; dispose sets them all to null.
     */
    private int[] barColors;
    private int[] pulseColors;
    private int[] fadeColors;
    private int[] borderColors;
    protected int[] gradientColors;
    private int[] shadowColors;
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * handleCommand gives meaning to index 0 and 1, the yes and no of a dialog, and to 6, its OK;
     * the other entries are labels for subclasses.
     */
    public static String[] softKeyLabels = new String[]{"是", "否", "登录", "验证", "返回", "菜单", "确定", "加入专区", "更换QQ", "返回", "", ""};
    public TextBox inputBox;
    public Command okCommand;
    public Command cancelCommand;
    public boolean menuOpen;
    /**
     * Shared by all screens: each constructor replaces it, and dispose empties it and sets it to
     * null.
     */
    public static Vector images;

    public BaseScreen(MboxClient midlet) {
        this.setFullScreenMode(true);
        this.running = true;
        this.showingDialog = false;
        this.logoutPending = false;
        this.menuOpen = false;
        this.midlet = midlet;
        // Records touch support on the midlet; paint checks it before looking at taps.
        this.midlet.hasPointer = this.hasPointerEvents();
        this.connectionStatus = new ResponseParser(midlet);
        images = new Vector();
        // 颜色表: Widget 配色间的渐变, 与一行字同高
        int rows = smallFont.getHeight();
        // These two tables get three extra rows, so drawGradient's rows fill exactly the font
        // height plus 4 of the bottom bar.
        this.gradientColors = gradient(Widget.colorBorder, Widget.colorBackground, rows + 3);
        this.borderColors = gradient(Widget.colorWhite, Widget.colorBorder, rows + 3);
        this.barColors = gradient(Widget.colorLight, Widget.colorHighlight, rows);
        this.pulseColors = gradient(Widget.colorHighlight, Widget.colorLight, rows);
        this.fadeColors = gradient(Widget.colorBackground, Widget.colorDark, rows);
        this.shadowColors = gradient(Widget.colorDark, 0, rows);
    }

    /**
     * Interpolates each of the three 8-bit channels (bits 0, 8 and 16) linearly from from toward
     * to and drops the top byte. Entry i lies i/count of the way, so the last entry stops one step
     * short of to: a channel going from 0 to 255 over 4 entries gives 0, 63, 127, 191.
     */
    private static int[] gradient(int from, int to, int count) {
        int[] colors = new int[count];
        for (int i = 0; i < count; ++i) {
            int c = 0;
            for (int shift = 0; shift < 24; shift += 8) {
                int a = from >> shift & 255;
                int b = to >> shift & 255;
                c |= a + (b - a) * i / count << shift;
            }
            colors[i] = c;
        }
        return colors;
    }

    /**
     * Lets connectionStatus hand its results to the game engine.
     */
    public final void setGameEngine(GameCanvas2 engine) {
        this.connectionStatus.engine = engine;
    }

    protected void paint(Graphics g) {
        // Runs before the running check, so a key pressed after dispose still reaches update or
        // the dialog once.
        this.handleCommand();
        if (!this.running) {
            return;
        } else {
            // A tap in the 25-pixel corner of the bottom bar on either side acts as the matching
            // soft key and is handled at once through handleCommand.
            if (this.midlet.hasPointer && this.pointerDown) {
                int hit = 0;
                if (inArea(this.pointerX, this.pointerY, 0, this.midlet.height - smallFont.getHeight() - 4, 25, smallFont.getHeight() + 4)) {
                    hit = 1;
                } else if (inArea(this.pointerX, this.pointerY, this.midlet.width - 25, this.midlet.height - smallFont.getHeight() - 4, 25, smallFont.getHeight() + 4)) {
                    hit = 2;
                }

                switch (hit) {
                    case 1:
                        this.pendingCommand = -506;
                        this.handleCommand();
                        break;
                    case 2:
                        this.pendingCommand = -507;
                        this.handleCommand();
                        break;
                    default:
                        break;
                }

                // Cleared even when the tap misses both corners, so each tap is acted on at most
                // once.
                this.clearPointer();
            }

            g.setColor(Widget.colorBackground);
            g.fillRect(0, 0, this.midlet.width, this.midlet.height);
            g.setColor(0);
            g.drawRect(0, 0, this.midlet.width - 1, this.midlet.height - 1);
            // requestState 1 marks a request in progress.
            if (this.connectionStatus.requestState == 1) {
                // Once the request is answered, the bar gains 15 per frame and stops at 100, which
                // ends the request state; from 40 it takes four frames: 55, 70, 85, 100.
                if (this.connectionStatus.answered) {
                    this.connectionStatus.progress += 15;
                    if (this.connectionStatus.progress > 100) {
                        this.connectionStatus.progress = 100;
                    }

                    if (this.connectionStatus.progress == 100) {
                        this.connectionStatus.requestState = 0;
                    }
                } else {
                    // Without an answer, the bar creeps up one percent on every eighth frame and
                    // never goes past 40; progressTicks advances only while progress is below 40.
                    if (this.connectionStatus.progress < 40 && this.connectionStatus.progressTicks++ % 8 == 0) {
                        ++this.connectionStatus.progress;
                    }

                    ++this.connectionStatus.waitFrames;
                    // Give up on the request after too many frames without a response
                    if (this.connectionStatus.waitFrames > 300) {
                        // With run repainting about every 100 ms, 300 frames give roughly 30
                        // seconds before the request is cancelled and a failure is shown.
                        ResponseParser status = this.connectionStatus;
                        status.requestSender.worker.cancel();
                        status.showFailure("连接超时, 请重试!");
                        status.requestState = 0;
                    }
                }
            }

            // The subclass draws between the background and the bottom bar, so the bar, the labels
            // and the dialog always cover it.
            this.drawContent(g);
            drawGradient(g, 0, this.midlet.height - smallFont.getHeight() - 4, this.midlet.width, smallFont.getHeight() + 4);
            // The bar spans width - 84 pixels, with 42 to spare on each side; at a width of 240
            // that is 156 pixels, and 50 percent fills 78 of them.
            if (this.connectionStatus.requestState == 1) {
                g.setColor(268068);
                g.fillRect(42, 2, this.midlet.width - 84, smallFont.getHeight());
                drawColorBand(g, 43, 2, this.connectionStatus.progress * (this.midlet.width - 84) / 100, smallFont.getHeight(), this.barColors);
                g.setColor(1782338);
                g.drawRect(42, 2, this.midlet.width - 84, smallFont.getHeight());
                g.setColor(8829414);
                if (this.connectionStatus.progress != 100) {
                    g.drawString(new StringBuffer("连接中...").append(this.connectionStatus.progress).append("%").toString(), this.midlet.width / 2, 2, 17);
                }

                // During a request the cancel label takes the place of rightCommand's label;
                // anchor 24 is RIGHT|TOP, so the text ends 5 pixels from the right edge.
                drawOutlinedText(g, cancelLabel, this.midlet.width - 5, this.midlet.height - smallFont.getHeight() - 2, 6177536, 16770602, 24);
            } else if (this.rightCommand != -1) {
                drawOutlinedText(g, softKeyLabels[this.rightCommand], this.midlet.width - 5, this.midlet.height - smallFont.getHeight() - 2, 6177536, 16770602, 24);
            }

            if (this.leftCommand != -1) {
                // Anchor 20 is LEFT|TOP.
                drawOutlinedText(g, softKeyLabels[this.leftCommand], 5, this.midlet.height - smallFont.getHeight() - 2, 6177536, 16770602, 20);
            }

            // Drawn last, so the dialog covers the content and sits just above the bottom bar.
            if (this.showingDialog) {
                this.drawDialog(g);
            }

        }
    }

    public abstract void drawContent(Graphics g);

    /**
     * Fills the bottom bar from y down. It draws one fixed-color line, then one row of two-pixel
     * dashes from borderColors fading in from both edges, then one line per gradientColors entry
     * from index 1, and a solid fill for any height left. With a 12-pixel font the tables have 15
     * entries, so the rows run to offset 16, which equals the bar's height of 16 and leaves
     * nothing to fill.
     */
    public final void drawGradient(Graphics g, int x, int y, int width, int height) {
        int row = 0;
        g.setColor(202277);
        g.drawLine(0, y, width, y);
        row = 1;

        int offset;
        for (int i = 0; i < this.borderColors.length; ++i) {
            g.setColor(this.borderColors[i]);
            g.drawLine(i << 1, y + 1, (i << 1) + 1, y + 1);
            g.drawLine(width - (i << 1) - 1, y + 1, width - (i << 1) - 2, y + 1);
        }

        offset = row + 1;
        for (int i = 1; i < this.gradientColors.length; ++i) {
            g.setColor(this.gradientColors[i]);
            g.drawLine(0, y + offset, width, y + offset);
            ++offset;
        }

        if (height > offset) {
            g.setColor(70433);
            g.fillRect(0, y + offset, width, height - offset);
        }

    }

    /**
     * Draws one horizontal line per color, at most height lines, then repeats the last color for
     * the remaining rows; with 12 colors and a height of 20, rows 12 to 19 take colors[11]. Each
     * line spans width + 1 pixels, and colors must not be empty when height is positive.
     */
    public static void drawColorBand(Graphics g, int x, int y, int width, int height, int[] colors) {
        int count;
        if ((count = colors.length) > height) {
            count = height;
        }

        int line;
        for (line = 0; line < count; ++line) {
            g.setColor(colors[line]);
            g.drawLine(x, y + line, x + width, y + line);
        }

        // Remaining lines repeat the last color
        if (height > count) {
            while (true) {
                if (line >= height) {
                    return;
                }

                g.setColor(colors[count - 1]);
                g.drawLine(x, y + line, x + width, y + line);
                ++line;
            }
        }
    }

    /**
     * Requests a repaint about every 100 ms until dispose clears running; an exception is printed
     * and the loop goes on.
     */
    public void run() {
        while (this.running) {
            try {
                Thread.sleep(100L);
                this.repaint();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the current keys before replacing them; showDialog relies on this to restore them when
     * the dialog closes.
     */
    protected final void setSoftKeys(byte left, byte right) {
        this.prevLeftCommand = this.leftCommand;
        this.prevRightCommand = this.rightCommand;
        this.leftCommand = left;
        this.rightCommand = right;
    }

    public abstract void onAction(int action);

    /**
     * Draws the text twice in the outline color, one pixel up-left and one pixel down-right, then
     * once on top in the text color.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int textColor, int anchor) {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Only records the key as a command code; it is acted on during the next paint.
     */
    protected void keyPressed(int keyCode) {
        this.pendingCommand = keyCode;
        // Soft keys become -506 (left) and -507 (right)
        if (this.pendingCommand == this.midlet.leftSoftKey) {
            this.pendingCommand = -506;
        } else if (this.pendingCommand == this.midlet.rightSoftKey) {
            this.pendingCommand = -507;
        } else {
            // getGameAction can throw for a code that has no meaning on the device; gameAction
            // then keeps its last value, which is -9999 after any handled command.
            try {
                this.gameAction = this.getGameAction(this.pendingCommand);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Arrow keys become -501 to -505, but the digit keys 2, 4, 5, 6 and 8, which may share
            // those game actions, keep their raw code so subclasses can tell them apart.
            switch (this.gameAction) {
                case Canvas.UP:
                    // FIRE falls into default, which does nothing.
                    if (this.pendingCommand != Canvas.KEY_NUM2) {
                        this.pendingCommand = -501;
                    }
                    break;
                case Canvas.LEFT:
                    if (this.pendingCommand != Canvas.KEY_NUM4) {
                        this.pendingCommand = -503;
                    }
                    break;
                case Canvas.RIGHT:
                    if (this.pendingCommand != Canvas.KEY_NUM6) {
                        this.pendingCommand = -504;
                    }
                    break;
                case Canvas.DOWN:
                    if (this.pendingCommand != Canvas.KEY_NUM8) {
                        this.pendingCommand = -502;
                    }
                    break;
                case Canvas.FIRE:
                    if (this.pendingCommand != Canvas.KEY_NUM5) {
                        this.pendingCommand = -505;
                    }
                default:
            }
        }
    }

    /**
     * Only stores the tap; paint tests it against the soft-key corners.
     */
    protected void pointerPressed(int x, int y) {
        this.pointerDown = true;
        this.pointerX = x;
        this.pointerY = y;
    }

    /**
     * Does nothing while pendingCommand is -9999. While a dialog shows, only the soft keys count:
     * the right key closes a yes/no dialog, and the left key closes an OK dialog or, on yes, runs
     * the confirmed action; any other key is dropped. Without a dialog the command goes to update.
     * Both codes are reset afterwards, so a command runs only once even when paint calls this
     * again for a tap.
     */
    private void handleCommand() {
        if (this.pendingCommand != -9999) {
            if (this.showingDialog) {
                switch (this.pendingCommand) {
                    case -507:
                        switch (this.rightCommand) {
                            case 1:
                                this.showingDialog = false;
                                this.dialogLines = null;
                                this.setSoftKeys(this.prevLeftCommand, this.prevRightCommand);
                                break;
                            default:
                        }
                        break;
                    case -506:
                        switch (this.leftCommand) {
                            case 0:
                                // Yes confirms one of three actions, tried in order: a pending
                                // logout, going back to the previous screen, or leaving the
                                // application.
                                if (this.logoutPending) {
                                    this.logoutPending = false;
                                    this.showingDialog = false;
                                    this.dialogLines = null;
                                    this.setSoftKeys(this.prevLeftCommand, this.prevRightCommand);
                                    this.connectionStatus.recentItems.removeAllElements();
                                    this.connectionStatus.requestPage(102);
                                } else if (this.hasPreviousScreen) {
                                    this.onBack();
                                    // onBack runs before the display switches away.
                                    this.midlet.display.setCurrent(this.midlet.displayable);
                                } else {
                                    MboxClient.saveRecord(NetConnection.encode(this.midlet.settings));
                                    this.midlet.midlet.notifyDestroyed();
                                }
                                break;
                            case 6:
                                this.showingDialog = false;
                                this.dialogLines = null;
                                this.setSoftKeys(this.prevLeftCommand, this.prevRightCommand);
                                break;
                            default:
                        }
                        break;
                    default:
                }
            } else {
                this.update();
            }

            // Reset on every path, so the same key is never handled on two frames.
            this.pendingCommand = -9999;
            this.gameAction = -9999;
        }
    }

    protected abstract void update();

    private void clearPointer() {
        this.pointerDown = false;
        this.pointerX = -1;
        this.pointerY = -1;
    }

    public abstract void onBack();

    public abstract void onTextInput(String text);

    /**
     * Sets the soft keys to yes and no, saving the previous ones for when the dialog closes, and
     * wraps the message to the screen width less 20 pixels.
     */
    public final void showDialog(String message, int mode) {
        this.setSoftKeys((byte) 0, (byte) 1);
        this.dialogLines = TextUtil.wrapText(message, smallFont, this.midlet.width - 20);
        this.showingDialog = true;
    }

    private void drawDialog(Graphics g) {
        // Box height allows a row and two pixels per line plus one spare line and two border rows.
        int boxHeight = (smallFont.getHeight() + 2) * (this.dialogLines.length + 1) + 2;
        // The box sits directly above the bottom bar; with a 12-pixel font and two lines it is 14
        // * 3 + 2 = 44 pixels tall.
        int y = this.midlet.height - smallFont.getHeight() - 4 - boxHeight;
        g.setColor(666180);
        g.drawLine(0, y, this.midlet.width, y);
        ++y;
        g.setColor(2448780);
        g.drawLine(0, y, this.midlet.width, y);
        // Two separator lines come first, then the band fills the remaining boxHeight - 2 rows.
        drawColorBand(g, 0, ++y, this.midlet.width, boxHeight - 2, this.fadeColors);
        ++y;

        // The first line carries the prompt prefix at x 12; later lines are indented to 24.
        for (int i = 0; i < this.dialogLines.length; ++i) {
            if (i == 0) {
                drawOutlinedText(g, new StringBuffer("提示 : ").append(this.dialogLines[i]).toString(), 12, y, 6177536, 16770602, 20);
            } else {
                drawOutlinedText(g, this.dialogLines[i], 24, y, 6177536, 16770602, 20);
            }

            y += smallFont.getHeight() + 2;
        }

    }

    /**
     * The bounds include every edge.
     */
    private static boolean inArea(int px, int py, int left, int top, int width, int height) {
        if (px >= left && px <= left + 25 && py >= top && py <= top + height) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * After this, paint returns right after handleCommand and never touches the nulled color
     * tables, and run leaves its loop on the next pass.
     */
    protected final void dispose() {
        this.running = false;
        this.showingDialog = false;
        MboxClient.loaded = false;
        this.dialogLines = null;
        if (images != null) {
            images.removeAllElements();
        }
        images = null;
        this.barColors = null;
        this.pulseColors = null;
        this.fadeColors = null;
        this.borderColors = null;
        this.gradientColors = null;
        this.shadowColors = null;
    }
}
