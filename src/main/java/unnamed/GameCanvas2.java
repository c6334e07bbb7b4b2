/*
 * Runs the whole game as one screen state machine. `state` picks a screen, `paint` draws it, and
 * `keyPressed`, called once per tick with the current key value, both advances that screen and
 * handles its input. A change of screen goes through `prepareScreen` or `startLoading`. Either one
 * raises `Constants.setupPending`, so the next `keyPressed` calls run that screen's setup steps
 * instead of input, and `paint` shows a loading bar while `loading` is on. Play in state 11 builds
 * a player, a scene and an enemy array a step at a time, updates them on each call, and releases
 * and reloads them whenever a sub-stage is cleared. Level progress lives in the `sanguo_40` record
 * store and five booleans in `drjS`. A `DialogScreen` opened by `openDialog` is polled in state 21
 * until it has a result.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Keeps all screen, menu and play state in instance fields. A few static fields (`invincible`,
 * `checkFirst`, the saved flags and `pendingAction`) outlive a single screen and are written to or
 * read from record stores.
 */
public final class GameCanvas2 {
    private Image[] buttonImages = new Image[2];
    private Image[] arrowImages = new Image[3];
    /**
     * Loaded the first time state 3 or 7 is drawn, and set back to null when state 3 is left by
     * either key.
     */
    private Image lastImage;
    private boolean loaded = false;
    /**
     * Supplies the titles, images, text box and blink state drawn in state 30 and takes the keys
     * in states 7 and 30. It is built once, in the constructor.
     */
    private MenuCanvas menuCanvas;
    private boolean saveChecked;
    /**
     * Maps the main-menu cursor position to a menu id. The id is both the index of the label drawn
     * in state 2 and the case chosen in the action switch. With seven entries the cursor runs 0 to
     * 6 and wraps at both ends.
     */
    private int[] menuIds = new int[]{0, 1, 3, 4, 5, 6, 7};
    /**
     * Maps the pause-menu cursor (0 to 3) to an action id in the paused branch of state 11. The
     * mapping is the identity, so each row's index is its action.
     */
    private int[] subMenuIds = new int[]{0, 1, 2, 3};
    /**
     * Set by a revive taken in the dialog. While it is true, every state 11 call counts
     * `invincibleTime` down.
     */
    public static boolean invincible;
    /**
     * Ticks of invincibility left. It starts at 50 and is refilled to 50 when it drops below 0, at
     * which point `invincible` is cleared, so one revive lasts 51 state 11 calls.
     */
    private int invincibleTime = 50;
    private boolean finished = false;
    /**
     * Pixels the story text has scrolled. State 10 and `drawStory` raise it by one per drawn frame
     * until their end condition holds. It is set back to 0 only when state 10 is left.
     */
    private int textScroll = 0;
    /**
     * Twenty story texts. State 10 shows entry 0. `drawStory` picks an entry by `Constants.lives`,
     * so any index of 20 or more shows the last entry.
     */
    private String[] storyTexts = new String[]{"我\n肖恩维克多！\n一名特种部队\n退役军人\n来到这里是为了\n寻找真相\n让世界爆发生化\n战争的真相！", "城里\n弥漫着腐臭\n那些不会\n说话的变异者\n被我杀了个尸横遍野\n就在刚才\n遇见了一个\n跟我一样的物种\n他为了活命\n告诉了我\n一些秘密……\n", "来到墨西哥监狱\n有一个死刑犯\n关在与世隔绝的牢房里\n或许他还活着\n我得去看看\n肯定会有所收获\n", "最后我找了他\n没想到他\n也发生了变异\n我只好杀了他\n他死之前告诉我\n有关于圣地亚哥\n基地的事\n……\n", "有一个生化组织\n灾难是他们带来的\n抓了所有\n存活的人去做实验\n我必须前去救他们\n或许还能有一丝希望\n……\n", "一路杀过来\n双手沾满了鲜血\n身上全是腐臭味\n有时候觉得自己\n比他们更像嗜血狂魔\n", "洛杉矶\n那个曾经繁华的都市\n如今却血迹斑斑\n一片狼藉\n", "机场\n让我震惊\n那个怪物居然\n可以进行变异\n还可以说话\n差一点让我丧命\n解决他后\n他告诉我幕后的组织\n所在地\n还有他们的首领\n萨瑞", "我还有很长的路要走\n无论如何我都得坚持下去", "等等\n那是什么\n一个身材魁梧的怪物\n他的身体\n像是尸体拼接的\n我得小心", "萨瑞\n是他派来的\n他知道我要去找他\n也太小看我了\n你的死期不远了\n", "一路杀到这\n变异的怪物\n越来越多\n不过都无法阻止我\n我一定要找到真相\n为了世界\n为了信仰！", "芝加哥\n我曾经的家乡\n我想起了家人\n这场浩劫\n夺走了他们的生命\n而我亲手杀了他们\n我一定要找到你\n萨瑞！\n", "忘了吧\n曾经的家乡\n已再也回不到从前\n我现在唯一能做的\n就是尽我所能\n多杀一些怪物\n", "从前面变异者的口中\n得知\n萨瑞在波士顿\n我要抓紧追上他\n他肯定有阴谋！\n", "谁都别想阻止我\n那个三头六臂的怪物\n被我砍了个四分五裂\n前面就是机场了\n希望还可以开动\n", "还好\n这么多年兵\n不是白当的\n", "萨瑞果然有阴谋\n差点深陷埋伏\n居然有这么多\n巨型边变异怪物\n我拼死一战\n赢得了胜利\n没有什么能打败我！\n", "萨瑞\n我看见他了\n我一步步紧逼\n一路杀敌\n我几乎变得嗜血\n疯狂！", "萨瑞\n这场战争的罪魁祸首\n经历千辛万苦\n终于被我手刃\n也许并没有改变些什么\n不过还是为世界带来了一丝光明！\n结束了\n这一切……\n不过世界依旧\n充斥着怪物\n我会找到幸存者\n重新组建我们的家园\n恭喜您，游戏通关！\n"};
    /**
     * Position in the two-entry shake table; it returns to 0 when a shake ends.
     */
    private int shakeStep = 0;
    /**
     * Screen that was showing when `pause` ran. The resume screen checks it for 21, the dialog
     * wait, and saves the flags in that case.
     */
    private int lastState = 0;
    /**
     * Current screen id. 0 logos, 1 sound prompt, 2 main menu, 3 and 7 info page, 4 help, 5 about,
     * 6 exit prompt, 9 level select, 10 story, 11 play, 12 defeat, 13 resume, 15 ending, 16
     * confirm box, 17 level-clear story, 20 network prompt, 21 dialog wait, 22 intro carousel, 30
     * the `MenuCanvas` page.
     */
    private int state = 0;
    /**
     * Screen restored when any key is pressed on the resume screen (13).
     */
    private int prevState;
    /**
     * Screen that help (4) and about (5) return to: the main menu (2) or play (11).
     */
    private int savedState;
    /**
     * True during a multi-step load started by `startLoading`. Each setup call then adds 10 to
     * `loadProgress`, and `paint` draws the bar. After `prepareScreen` it is false, so setup
     * finishes in a single call.
     */
    private boolean loading;
    /**
     * Setup step counter, from 0 up to `loadTarget`. It is also the width in pixels of the red
     * fill of the loading bar, so 100 fills the whole inner bar.
     */
    private int loadProgress;
	/**
	 * With steps of 10, a load ends on its tenth counted step, when `loadProgress` reaches 100.
	 */
	private int loadTarget = 100;
    private Image[] logos;
    /**
     * Tick counter for the logo screen (0 to 38) and the intro carousel (0 to 59).
     */
    private int frame;
    private boolean soundOn;
    private Player music;
    private Image background;
    private String[] menuItems;
    /**
     * Its meaning depends on the screen. It is the menu row in states 2, 11 and 14, the top
     * visible text line in states 4, 5 and 15, and the selected level index in state 9.
     */
    private int cursor;
    /**
     * Index of the first of the six level names shown in state 9.
     */
    private int listOffset;
    /**
     * While this is set, every `keyPressed` call goes to the popup: `popupTimer` counts the calls,
     * and `paint` draws `popupLines` on top of the current screen.
     */
    private boolean popupVisible;
    private String[] popupLines;
    private int popupTimer;
    private PlayerSprite player;
    private Scene scene;
    private Enemy[] enemies;
    /**
     * Set once every enemy of the sub-stage is defeated. It lets the player leave at the right
     * edge and makes `drawGame` blink an arrow.
     */
    private boolean goalReached;
    /**
     * Counts 0 to 20 and wraps, driving the blink of the goal arrow.
     */
    private int blinkTimer;
	/**
	 * Sub-stage within `Constants.level`. It selects the enemy row in `Constants.stageEnemies` and
	 * goes back to 0 when a level is entered or finished.
	 */
	private int subStage = 0;
	private int subStageCount = 4;
	/**
	 * Selects the kind of confirm box in state 16. 2 is the no-save notice. 0 asks before leaving
	 * play for the main menu. Any other value sends that exit to level select.
	 */
	private int mode = 0;
    private SpriteAnimator hud;
    private Image coverImage;
    /**
     * Second int of the progress record. 0 means no level has been saved yet, and it is set to 1
     * when a level clear is saved.
     */
    private int saveFlag = 0;
    private Image rankImage;
    private Image[] pictures = new Image[3];
    /**
     * Carousel page, 0 to 2. It indexes `pictures`, `titles` and `introTexts` together.
     */
    private int pictureIndex = 0;
    private boolean ready = false;
    String[] introTexts;
    String[] titles;
    private DialogScreen dialog;
    private static boolean[] flags = new boolean[7];
    /**
     * Kept as the first boolean in `drjS`. While it is false, entering level index 1 with exactly
     * one level unlocked opens dialog 0. While it is true, a death opens dialog 1 instead of the
     * defeat screen.
     */
    public static boolean checkFirst = false;
    /**
     * These four are written and read only together with `checkFirst`, in a fixed order after it.
     */
    private static boolean savedFlag1 = false;
    private static boolean savedFlag2 = false;
    private static boolean savedFlag3 = false;
    private static boolean savedFlag4 = false;
    /**
     * Dialog action waiting for a result: 0 is the level gate, 1 the revive offer, and -1 means
     * none.
     */
    private static int pendingAction = -1;

    /**
     * Starts with sound off and requests setup of the logo screen. Until the first `keyPressed`
     * call runs that setup, `paint` draws nothing, because `setupPending` is set and `loading` is
     * off.
     */
    public GameCanvas2() {
        this.introTexts = new String[]{"年度爽快动作大作，\n华丽战斗多变连招；\n绚丽多变换装系统，\n主角多个爽快变身。\n", "腾讯动作热门推荐，\n爽快战斗华丽必杀。\n丰富武器强化系统，\n绝色美女与你陪伴!\n", "风靡全球休闲游戏，\n开心餐厅经营乐趣。\n美味俘获少女芳心，\n爱情缔造温情乐园！\n"};
        this.titles = new String[]{"西游战神-七十二变", "狄仁杰-剑侠闯江湖", "开心餐厅2012"};
        this.soundOn = false;
        this.prepareScreen();
        this.state = 0;
		if(this.logos == null){
                this.logos = new Image[2];
            }
		for (int i = 0; i < this.logos.length; ++i) {
                if (this.logos[i] != null) continue;
                // Loads `/logo0.png` and `/logo1.png` into the two slots, skipping any slot
                // already filled.
                this.logos[i] = GraphicsUtil.loadImage(new StringBuffer().append("/logo").append(i).append(".png").toString());
            }
		// The client gets the midlet, the display, this canvas, the screen size and fixed numbers.
		// No reference to it is kept here.
		new MboxClient(MainLet.instance, MainLet.display, MainLet.mc, this,
			Constants.screenWidth, Constants.screenHeight, -6, -7, 107, 152, 0, "", false);
		
		// Built last, with this canvas passed in, so the main menu's back key and the exit prompt
		// can open its page.
		this.menuCanvas = new MenuCanvas(this);
	}
	
	/**
	 * Draws one frame of whatever screen `state` selects. Screens are drawn only when
	 * `Constants.setupPending` is false or the screen is the pause screen (13). Otherwise the loading
	 * bar is shown, or nothing at all if `loading` is off.
	 */
	public final void paint(Graphics graphics) {
        // State 13 is drawn even while a setup pass is pending, so the "press any key" screen
        // appears straight after `pause()`, whatever `setupPending` holds.
        if (this.state == 13 || !Constants.setupPending) {
            switch (this.state) {
                case 0: {
                    // `frame` runs 0 to 38, so `frame / 20` is 0 for the first 20 ticks and 1 for
                    // the last 19. The same value picks both the background colour and the logo.
                    if (this.frame / 20 == 0) {
                        this.fillBackground(graphics, 0xFF9400);
                    } else {
                        this.fillBackground(graphics, 0xFFFFFF);
                    }
                    if (this.logos == null) break;
                    graphics.drawImage(this.logos[this.frame / 20], Constants.screenWidth >> 1, Constants.screenHeight >> 1, 3);
                    break;
                }
                case 1: {
                    this.fillBackground(graphics, 0);
                    graphics.setFont(Constants.mediumFont);
                    graphics.setColor(0xFFFFFF);
                    // Anchors are MIDP flag sums: 3 is HCENTER|VCENTER, 17 HCENTER|TOP, 20
                    // LEFT|TOP, 24 RIGHT|TOP, 33 HCENTER|BOTTOM, 36 LEFT|BOTTOM and 40
                    // RIGHT|BOTTOM.
                    this.drawOutlinedText(graphics, "是否开启音效", Constants.screenWidth >> 1, Constants.screenHeight >> 1, 0xFFFFFF, 0, 33);
                    this.drawOutlinedText(graphics, "是", 5, Constants.screenHeight - 5, 0xFFFFFF, 0, 36);
                    this.drawOutlinedText(graphics, "否", Constants.screenWidth - 5, Constants.screenHeight - 5, 0xFFFFFF, 0, 40);
                    break;
                }
                case 22: {
                    this.drawIntro(graphics);
                    break;
                }
                case 2: {
                    try {
                        if (this.coverImage == null) {
                            this.coverImage = GraphicsUtil.loadImage("/cover.png");
                        }
                        graphics.drawImage(this.coverImage, 0, 0, 0);
                        // Labels are indexed by menu id, not by cursor position. Only the selected
                        // label is drawn, centred on the bottom edge, and the left and right keys
                        // change it.
                        String[] stringArray = new String[]{"开始游戏", "继续游戏", "更多游戏", "帮助", "关于", "音乐", "QQ游戏中心", "退出游戏"};
                        String string = "";
                        // Id 5 toggles sound, so its label gets the current on or off word
                        // appended.
                        if (this.menuIds[this.cursor] == 5) {
                            string = this.soundOn ? "  开" : "  关";
                        }
                        if (this.rankImage == null) {
                            this.rankImage = GraphicsUtil.loadImage("/imgRec.png");
                        }
                        graphics.drawImage(this.rankImage, Constants.screenWidth, Constants.screenHeight, 40);
                        graphics.setFont(Constants.mediumFont);
                        if (this.menuIds[this.cursor] == 2) {
                            this.drawOutlinedText(graphics, new StringBuffer().append(stringArray[this.menuIds[this.cursor]]).append(string).toString(), Constants.screenWidth >> 1, Constants.screenHeight - 5, 0xFF0000, 0xFFFFFF, 33);
                            break;
                        }
                        this.drawOutlinedText(graphics, new StringBuffer().append(stringArray[this.menuIds[this.cursor]]).append(string).toString(), Constants.screenWidth >> 1, Constants.screenHeight - 5, 0x647EE, 0xFFFFFF, 33);
                    }
                    catch (Exception exception) {
                        // empty catch block
                    }
                    break;
                }
                case 14: {
                    this.drawMenu(graphics);
                    break;
                }
                case 13: {
                    this.fillBackground(graphics, 0);
                    graphics.setFont(Constants.largeFont);
                    MenuTools.drawText(graphics, "按任意键继续", Constants.screenWidth >> 1, Constants.screenHeight >> 1, 33);
                    break;
                }
                case 3: 
                case 7: {
                    if (this.lastImage == null) {
                        this.lastImage = GraphicsUtil.loadImage("/last.png");
                    }
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, Constants.screenWidth, Constants.screenHeight);
                    // Centres the image by subtracting half its size from the screen centre on
                    // each axis.
                    graphics.drawImage(this.lastImage, Constants.screenWidth / 2 - this.lastImage.getWidth() / 2, Constants.screenHeight / 2 - this.lastImage.getHeight() / 2, 0);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("更多精彩游戏", Constants.screenWidth / 2, 50, 17);
                    graphics.drawString("尽在游戏频道", Constants.screenWidth / 2, 80, 17);
                    graphics.drawString("wap.games.example", Constants.screenWidth / 2, 110, 17);
                    graphics.drawString("确定", 0, Constants.screenHeight, 36);
                    // States 3 and 7 draw the same page and differ only in the right soft-key
                    // label.
                    if (this.state == 7) {
                        graphics.drawString("退出", Constants.screenWidth, Constants.screenHeight, 40);
                        break;
                    }
                    graphics.drawString("返回", Constants.screenWidth, Constants.screenHeight, 40);
                    break;
                }
                case 4: {
                    this.drawHelp(graphics);
                    break;
                }
                case 5: {
                    this.drawList(graphics);
                    break;
                }
                case 6: {
                    this.fillBackground(graphics, 0);
                    graphics.setFont(Constants.largeFont);
                    MenuTools.drawText(graphics, "是否退出游戏?", Constants.screenWidth >> 1, Constants.screenHeight >> 1, 33);
                    this.drawOutlinedText(graphics, "是", 5, Constants.screenHeight - 5, 0xFFFFFF, 0xFFDE00, 36);
                    this.drawOutlinedText(graphics, "否", Constants.screenWidth - 5, Constants.screenHeight - 5, 0xFFFFFF, 0xFFDE00, 40);
                    break;
                }
                case 10: {
                    this.fillBackground(graphics, 0);
                    // Here `state - 10` is always 0, so state 10 always shows the first story
                    // text.
                    String[] stringArray = this.wrap(this.storyTexts[this.state - 10], Constants.smallFont, Constants.screenWidth - 20);
                    graphics.setFont(Constants.smallFont);
                    // Counts the text rows that fit between the top margin of 8 and the bottom row
                    // kept for the skip hint. Example: a 12-pixel font (13-pixel rows) on a
                    // 208-pixel-high screen gives (208 - 13 - 8) / 13 = 14 rows.
                    int n = (Constants.screenHeight - (Constants.smallFont.getHeight() + 1) - 8) / (Constants.smallFont.getHeight() + 1);
                    graphics.setClip(0, 8, Constants.screenWidth, Constants.screenHeight - (Constants.smallFont.getHeight() + 1) - 8);
                    for (int i = 0; i < stringArray.length; ++i) {
                        this.drawOutlinedText(graphics, stringArray[i], Constants.screenWidth >> 1, 40 + i * (Constants.smallFont.getHeight() + 1) - this.textScroll, 0, 0xFFDE00, 17);
                    }
                    // Keeps scrolling one pixel per frame until the rows in view reach the offset
                    // of the second-to-last wrapped line.
                    if (this.textScroll + n * (Constants.smallFont.getHeight() + 1) < (stringArray.length - 1) * (Constants.smallFont.getHeight() + 1)) {
                        ++this.textScroll;
                    }
                    // The full-screen clip is restored so that the hint, and any popup drawn
                    // afterwards, is not cut off.
                    graphics.setClip(0, 0, Constants.screenWidth, Constants.screenHeight);
                    MenuTools.drawText(graphics, "确定键跳过", Constants.screenWidth >> 1, Constants.screenHeight, 33);
                    break;
                }
                case 9: {
                    this.drawLevelSelect(graphics);
                    break;
                }
                case 16: {
                    if (this.mode == 2) {
                        graphics.setColor(0xFFFF00);
                        graphics.fillRect(Constants.screenWidth / 2 - 80, Constants.screenHeight / 2 - 40 - 2, 160, 0x68);
                        graphics.setColor(0x5C1803);
                        graphics.fillRect(Constants.screenWidth / 2 - 78, Constants.screenHeight / 2 - 40, 156, 100);
                        graphics.setColor(0xFFFF00);
                        graphics.drawString("没有存档，", Constants.screenWidth >> 1, (Constants.screenHeight >> 1) - 20, 17);
                        graphics.drawString("选择开始游戏", Constants.screenWidth >> 1, (Constants.screenHeight >> 1) + 15, 17);
                        break;
                    }
                    graphics.setColor(0xFFFF00);
                    // A yellow frame 2 pixels larger than the brown box on each side. The same
                    // layout is used for the quit question.
                    graphics.fillRect(Constants.screenWidth / 2 - 50 - 2, Constants.screenHeight / 2 - 40 - 2, 104, 0x68);
                    graphics.setColor(0x5C1803);
                    graphics.fillRect(Constants.screenWidth / 2 - 50, Constants.screenHeight / 2 - 40, 100, 100);
                    graphics.setColor(0xFFFF00);
                    graphics.drawString("确认退出", Constants.screenWidth >> 1, (Constants.screenHeight >> 1) - 20, 17);
                    graphics.drawString("是", Constants.screenWidth / 2 - 45, Constants.screenHeight / 2 + 50, 36);
                    graphics.drawString("否", Constants.screenWidth / 2 + 45, Constants.screenHeight / 2 + 50, 40);
                    break;
                }
                case 20: {
                    this.fillBackground(graphics, 0);
                    graphics.setFont(Constants.mediumFont);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("是", 0, Constants.screenHeight, 36);
                    graphics.drawString("否", Constants.screenWidth, Constants.screenHeight, 40);
                    graphics.setFont(Constants.smallFont);
                    graphics.setClip(0, 0, Constants.screenWidth, Constants.screenHeight - (Constants.largeFont.getHeight() + 8));
                    // The network prompt has no scrolling: only the first `visibleRows` wrapped
                    // lines are drawn, from the top.
                    for (int i = 0; i < Layout.visibleRows; ++i) {
                        if (i >= this.menuItems.length) continue;
                        this.drawOutlinedText(graphics, this.menuItems[i], 6, Constants.largeFont.getHeight() + 15 + i * (Constants.smallFont.getHeight() + 4), 0, 0xFFDE00, 20);
                    }
                    break;
                }
                case 11: {
                    this.drawGame(graphics);
                    break;
                }
                case 17: {
                    this.drawStory(graphics, Constants.lives);
                    break;
                }
                // States 15 and 17 both show the story text indexed by `Constants.lives`, which is
                // the count of unlocked levels. The text shown therefore follows how far the
                // player has got, up to the table's last text.
                case 15: {
                    this.drawStory(graphics, Constants.lives);
                    break;
                }
                case 12: {
                    this.fillBackground(graphics, 0);
                    graphics.setFont(Constants.largeFont);
                    MenuTools.drawText(graphics, "战役失败!", Constants.screenWidth >> 1, Constants.screenHeight / 4, 33);
                    MenuTools.drawText(graphics, "按任意键继续", Constants.screenWidth >> 1, Constants.screenHeight / 4 * 3, 33);
                    break;
                }
                case 30: {
                    MenuCanvas menu = this.menuCanvas;
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, Constants.screenWidth, Constants.screenHeight);
                    graphics.setColor(0xFF0000);
                    graphics.setFont(Constants.smallFont);
                    graphics.drawString(menu.titles[menu.index], Constants.screenWidth >> 1, 5, 17);
                    graphics.setFont(Constants.largeFont);
                    // `menu.blink` flips the arrows between the screen edges and 3 pixels inward,
                    // which makes them pulse.
                    if (menu.blink) {
                        graphics.drawString(">>", Constants.screenWidth, (Constants.screenHeight >> 1) + 5, 24);
                        graphics.drawString("<<", 0, (Constants.screenHeight >> 1) + 5, 20);
                    } else {
                        graphics.drawString(">>", Constants.screenWidth - 3, (Constants.screenHeight >> 1) + 5, 24);
                        graphics.drawString("<<", 3, (Constants.screenHeight >> 1) + 5, 20);
                    }
                    graphics.drawImage(menu.images[menu.index], Constants.screenWidth >> 1, 5 + Constants.smallFont.getHeight() + 3, 17);
                    menu.textBox.draw(graphics, Constants.screenWidth >> 1, menu.textY, 0xFFFFFF, 17);
                    if (menu.exitOnBack) {
                        MenuCanvas.drawSoftKeys(graphics, "免费下载", "退出");
                    } else {
                        MenuCanvas.drawSoftKeys(graphics, "免费下载", "返回");
                    }
                    // The counter is advanced by drawing, so the arrow blink follows the paint
                    // rate, not key ticks.
                    menu.frameCounter++;
                    // blinking arrows show that the text can be scrolled up or down
                    if (menu.textBox.scrollY > 0 && menu.frameCounter % 12 < 8) {
                        graphics.setColor(0xFFFFFF);
                        graphics.fillTriangle(Constants.screenWidth / 2 - 14, Constants.screenHeight - 3, Constants.screenWidth / 2 - 4, Constants.screenHeight - 3, Constants.screenWidth / 2 - 9, Constants.screenHeight - 12);
                    }
                    // The up arrow shows while `frameCounter % 12` is 0 to 7 and the down arrow
                    // while it is 5 to 11. When both apply they alternate and overlap at 5 to 7.
                    if (menu.textBox.scrollY < menu.textBox.contentHeight - menu.textBox.viewHeight && menu.frameCounter % 12 > 4) {
                        graphics.setColor(0xFFFFFF);
                        graphics.fillTriangle(Constants.screenWidth / 2 + 14, Constants.screenHeight - 12, Constants.screenWidth / 2 + 3, Constants.screenHeight - 12, Constants.screenWidth / 2 + 9, Constants.screenHeight - 3);
                    }
                    break;
                }
            }
            // The popup is drawn after whichever screen is showing, so it appears on top of any
            // state.
            if (this.popupVisible) {
                this.drawPopup(graphics);
            }
        } else if (this.loading) {
            this.fillBackground(graphics, 0);
            // Top of the bar: one large-font height below the screen's vertical centre, just under
            // the "loading" text.
            int n = (Constants.screenHeight >> 1) + Constants.largeFont.getHeight();
            graphics.setFont(Constants.largeFont);
            MenuTools.drawText(graphics, "加载中", Constants.screenWidth >> 1, Constants.screenHeight >> 1, 33);
            graphics.setColor(0xFFFFFF);
            // The white frame is 104 pixels wide and the red fill starts 2 pixels inside it, so a
            // `loadProgress` of 100 fills the 100 inner pixels.
            graphics.fillRect(Constants.screenWidth - 104 >> 1, n, 104, 10);
            graphics.setColor(0xFF0000);
            graphics.fillRect(Constants.screenWidth - 100 >> 1, n + 2, this.loadProgress, 6);
        }
    }
	
	/**
	 * Handles one key/tick event. While `Constants.setupPending` is set (and the state is not 13), the
	 * call runs one setup step for the current screen instead of handling input. After that step,
	 * `loading` decides whether more steps follow.
	 */
	public final void keyPressed(int key) {
        // screen setup runs step by step while the loading flag is set
        if (this.state != 13 && Constants.setupPending) {
            // Each case builds what its screen needs only when it is missing. Cases that fill
            // `menuItems` only when it is null depend on the caller clearing it first; otherwise
            // the previous screen's list stays in use.
            switch (this.state) {
                case 0: {
                    this.frame = 0;
                    break;
                }
                case 2: {
                    // When the list is already set, nothing is built and the same call moves on to
                    // finish setup.
                    if (this.menuItems != null) break;
                    this.menuItems = new String[]{"开始游戏", "继续游戏", "更多游戏", "游戏帮助", "关于我们", "音乐", "退出游戏"};
                    break;
                }
                case 14: {
                    if (this.menuItems == null) {
                        this.menuItems = new String[]{"继续游戏", "音乐", "游戏帮助", "回主菜单"};
                    }
                    // The in-game menu always opens on its first row.
                    this.cursor = 0;
                    break;
                }
                case 9: {
                    if (this.menuItems == null) {
                        // One name per level index. Level select, `Constants.level` and the locked
                        // check all use the same index.
                        this.menuItems = new String[]{"费城", "费城世贸中心", "墨西哥监狱", "墨西哥郊外", "圣地亚哥基地", "温斯特废墟", "洛杉矶旧址", "旧金山机场", "迈阿密贫民区", "圣彼得堡", "亚特兰大", "亚特兰大郊区", "芝加哥", "芝加哥郊区", "圣路易斯", "克雷斯顿", "洛克威尔机场", "波士顿", "新泽西", "珍珠港", "纽约"};
                    }
                    // The visible window always starts at the top, whatever the cursor holds.
                    this.listOffset = 0;
                    break;
                }
                case 20: {
                    if (this.menuItems != null) break;
                    this.menuItems = this.wrap("进行联网操作将自动关闭游戏程序，是否继续?\n", Constants.smallFont, Constants.screenWidth - 20);
                    break;
                }
                case 4: {
                    if (this.menuItems != null) break;
                    this.menuItems = this.wrap("【游戏介绍】\n2、4、6、8键移动方向；\n5键或左软键:普通攻击（按住不放可连续攻击）；\n右软键：进入系统菜单                                \n", Constants.smallFont, Constants.screenWidth - 20);
                    this.cursor = 0;
                    break;
                }
                case 5: {
                    if (this.menuItems != null) break;
                    this.menuItems = this.wrap("游戏版本：\nV1.0\n服务提供商：\n北京青禾科技有限公司\n客服电话：\n010-00000000\n客服EMAIL：\nservice@qinghe.example\n青禾是致力于手机AAA质量游戏的开发和运营，在游戏中向用户提供更多情感和吸引力，为手机用户提供全新的娱乐互动生活方式。                                           \n", Constants.smallFont, Constants.screenWidth - 20);
                    this.cursor = 0;
                    break;
                }
                case 11: {
                    // A game load counts ten steps. Steps that build an object return before the
                    // count is raised, so they repeat at the same `loadProgress` until their
                    // object exists. Floating numbers are cleared at step 0, and the pause and
                    // goal state are reset at step 10.
                    if (this.loadProgress == 0) {
                        LevelTable.floatingNumbers.removeAllElements();
                    }
                    if (this.loadProgress == 10) {
                        this.blinkTimer = 0;
                        Constants.paused = false;
                        this.goalReached = false;
                    }
                    // Example: at 20 with no player, this call builds one and returns. The next
                    // call at 20 finds the player set and counts on to 30.
                    if (this.loadProgress == 20 && this.player == null) {
                        this.player = new PlayerSprite(0);
                        return;
                    }
                    if (this.loadProgress == 30 && this.scene == null) {
                        this.scene = new Scene();
                        return;
                    }
                    if (this.loadProgress == 40 && this.hud == null) {
                        this.hud = new SpriteAnimator("/UI_ZD.bin", true);
                        return;
                    }
                    // Step 60 stays put while the enemies are built. A row of 6 ints takes one
                    // call for the array and then one call per enemy (three here) before the
                    // fourth call counts on to 70.
                    if (this.loadProgress != 60) break;
                    if (this.enemies == null) {
                        // Each enemy takes two ints from its row: its type and its reserves.
                        // A row of 6 ints therefore gives 3 enemies.
                        this.enemies = new Enemy[Constants.stageEnemies[Constants.level][this.subStage].length / 2];
                        return;
                    }
                    for (int i = 0; i < this.enemies.length; ++i) {
                        if (this.enemies[i] != null) continue;
                        // `i << 1` is the type of enemy `i`, and `(i << 1) + 1` is its
                        // reserves.
                        this.enemies[i] = new Enemy(this.player, Constants.stageEnemies[Constants.level][this.subStage][i << 1]);
                        this.enemies[i].reserves = Constants.stageEnemies[Constants.level][this.subStage][(i << 1) + 1];
                        return;
                    }
                    break;
                }
                case 15: {
                    if (this.menuItems == null) {
                        this.menuItems = this.wrap("恭喜你!\n你已经成功一桶了三国!\n新的征程已经开始!\n准备好下一场战斗吧!\n玩一桶三国!\n就是要一桶三国!\n", Constants.smallFont, Constants.screenWidth - 20);
                    }
                    this.cursor = 0;
                    break;
                }
            }
            // With `loading` off (after `prepareScreen`), setup finishes after this one step. With
            // it on, setup ends only when the count reaches `loadTarget`, after ten counted steps.
            if (this.loading) {
                this.loadProgress += 10;
            }
            if (!this.loading) {
                this.stopLoading();
            } else if (this.loadProgress >= this.loadTarget) {
                this.stopLoading();
            }
            return;
        }
        // A visible popup takes every call. It closes after 20 calls or on an action key, and the
        // screen under it gets no input in the meantime.
        if (this.popupVisible) {
            ++this.popupTimer;
            if (this.popupTimer >= 20) {
                this.closePopup();
            }
            if (Constants.hasActionKey(key)) {
                GameCanvas.resetKeys();
                this.closePopup();
            }
            return;
        }
        switch (this.state) {
            case 0: {
                // The logo screen lasts 39 calls. After that both logos are released, the cover
                // image is loaded in advance and a setup pass is requested for the sound prompt.
                ++this.frame;
                if (this.frame >= 39) {
                    this.frame = 0;
                    for (int i = 0; i < this.logos.length; ++i) {
                        this.logos[i] = null;
                    }
                    this.logos = null;
                    this.state = 1;
                    this.coverImage = GraphicsUtil.loadImage("/cover.png");
                    this.prepareScreen();
                    return;
                }
                break;
            }
            case 1: {
                // Fire turns sound on and starts the loop. Back turns it off. Both go on to the
                // main menu.
                if (Constants.hasFireKey(key)) {
                    GameCanvas.resetKeys();
                    this.soundOn = true;
                    this.playMusic("1", -1);
                    this.state = 2;
                    return;
                }
                if (!Constants.hasBackKey(key)) break;
                GameCanvas.resetKeys();
                this.soundOn = false;
                this.stopMusic();
                this.state = 2;
                return;
            }
            case 2: {
                if (Constants.hasActionKey(key)) {
                    GameCanvas.resetKeys();
                    // The cursor indexes `menuIds`, not the menu texts. Id 2 is left out of
                    // `menuIds`, so that entry is never shown.
                    switch (this.menuIds[this.cursor]) {
                        case 0: {
                            // New game: the unlocked count returns to 0, so only level 0 can be
                            // entered, and the flag store is read so `checkFirst` is current.
                            this.menuItems = null;
                            prepareScreen();
                            this.state = 9;
                            Constants.lives = 0;
                            this.loadProgress = 0;
                            loadFlags();
                            break;
                        }
                        case 1: {
                            // The progress record holds two ints, `Constants.lives` then
                            // `saveFlag`. If opening or reading fails for any reason, a store is
                            // opened with create set and a record of two zeros is added, so this
                            // path continues with both at 0.
                            try {
                                DataInputStream dataInputStream;
                                RecordStore recordStore = RecordStore.openRecordStore("sanguo_40", false);
                                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
                                Constants.lives = (dataInputStream = new DataInputStream(byteArrayInputStream)).readInt();
                                this.saveFlag = dataInputStream.readInt();
                                recordStore.closeRecordStore();
                            }
                            catch (Exception exception) {
                                try {
                                    DataOutputStream dataOutputStream;
                                    RecordStore recordStore = RecordStore.openRecordStore("sanguo_40", true);
                                    this.saveFlag = Constants.lives = 0;
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeInt(Constants.lives);
                                    dataOutputStream.writeInt(this.saveFlag);
                                    recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                                    recordStore.closeRecordStore();
                                }
                                catch (Exception exception2) {
                                    // empty catch block
                                }
                            }
                            // A zero `saveFlag` means no clear was saved, so the no-save box (mode
                            // 2) is shown instead of level select.
                            if (this.saveFlag == 0) {
                                this.saveChecked = false;
                                this.state = 16;
                                this.mode = 2;
                            } else {
                                this.menuItems = null;
                                prepareScreen();
                                this.state = 9;
                                this.loadProgress = 0;
                                this.cursor = 0;
                            }
                            loadFlags();
                            break;
                        }
                        case 2: {
                            this.menuItems = null;
                            prepareScreen();
                            this.state = 3;
                            this.loadProgress = 0;
                            break;
                        }
                        // Recording state 2 before switching makes the help screen's back key
                        // return to the main menu.
                        case 3: {
                            this.background = null;
                            this.menuItems = null;
                            prepareScreen();
                            this.savedState = this.state;
                            this.state = 4;
                            break;
                        }
                        case 4: {
                            this.background = null;
                            this.menuItems = null;
                            prepareScreen();
                            this.savedState = this.state;
                            this.state = 5;
                            break;
                        }
                        case 5: {
                            // Turning sound on creates or restarts the MIDI player. Turning it off
                            // closes the player and drops it.
                            this.soundOn = !this.soundOn;
                            if (this.soundOn) {
                                this.playMusic("1", -1);
                                break;
                            }
                            this.stopMusic();
                            break;
                        }
                        // Goes to the prompt that warns the game will close before going online.
                        case 6: {
                            this.menuItems = null;
                            prepareScreen();
                            this.loadProgress = 0;
                            this.state = 20;
                            break;
                        }
                        case 7: {
                            this.state = 6;
                            break;
                        }
                    }
                    return;
                }
                if (Constants.hasLeftKey(key)) {
                    GameCanvas.resetKeys();
                    // Example: cursor 0 with left gives (0 - 1 + 7) % 7 = 6, the last entry.
                    this.cursor = (this.cursor - 1 + this.menuIds.length) % this.menuIds.length;
                    return;
                }
                if (Constants.hasRightKey(key)) {
                    GameCanvas.resetKeys();
                    this.cursor = (this.cursor + 1 + this.menuIds.length) % this.menuIds.length;
                    return;
                }
                if (!Constants.hasBackKey(key)) break;
                // Back on the main menu loads the `MenuCanvas` page resources and shows it with
                // its normal back label.
                this.menuCanvas.loadResources();
                this.state = 30;
                GameCanvas.resetKeys();
                return;
            }
            case 3: {
                // Stops music, asks the platform to open an external page and quits. If the
                // platform cannot open it, the exception is printed and the page stays showing.
                if (Constants.hasActionKey(key) || Constants.hasFireKey(key)) {
                    try {
                        this.stopMusic();
                        MainLet.instance.platformRequest("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
                        MainLet.quitApp();
                        this.lastImage = null;
                        return;
                    }
                    catch (ConnectionNotFoundException connectionNotFoundException) {
                        connectionNotFoundException.printStackTrace();
                        return;
                    }
                }
                if (!Constants.hasBackKey(key)) break;
                this.state = 2;
                this.prepareScreen();
                this.lastImage = null;
                return;
            }
            case 4: {
                // `cursor` is the first line shown. It is clamped to 0 going up and to
                // `menuItems.length - visibleRows` going down. Example: 10 lines with 6 rows allow
                // 0 to 4.
                if (Constants.hasUpKey(key) || Constants.hasLeftKey(key)) {
                    GameCanvas.resetKeys();
                    --this.cursor;
                    if (this.cursor < 0) {
                        this.cursor = 0;
                        return;
                    }
                    return;
                }
                if (Constants.hasDownKey(key) || Constants.hasRightKey(key)) {
                    GameCanvas.resetKeys();
                    ++this.cursor;
                    if (this.cursor + Layout.visibleRows > this.menuItems.length) {
                        this.cursor = this.menuItems.length - Layout.visibleRows;
                        return;
                    }
                    break;
                }
                if (!Constants.hasBackKey(key)) break;
                GameCanvas.resetKeys();
                this.menuItems = null;
                // No setup is requested when returning to play (11). A setup pass there would
                // rerun step 0 of the game load, which clears the floating numbers, and `paint`
                // would draw nothing until it ran.
                if (this.savedState != 11) {
                    this.prepareScreen();
                }
                this.state = this.savedState;
                // Index 2 is the help row in both menus it can return to: `menuIds[2]` is id 3 on
                // the main menu, and row 2 is help in the pause menu.
                this.cursor = 2;
                return;
            }
            case 5: {
                if (Constants.hasUpKey(key) || Constants.hasLeftKey(key)) {
                    GameCanvas.resetKeys();
                    --this.cursor;
                    if (this.cursor < 0) {
                        this.cursor = 0;
                        return;
                    }
                    return;
                }
                if (Constants.hasDownKey(key) || Constants.hasRightKey(key)) {
                    GameCanvas.resetKeys();
                    ++this.cursor;
                    // Same scroll as help, but clamped one line earlier, at `menuItems.length - 1
                    // - visibleRows`.
                    if (this.cursor + Layout.visibleRows > this.menuItems.length - 1) {
                        this.cursor = this.menuItems.length - 1 - Layout.visibleRows;
                        return;
                    }
                    break;
                }
                if (!Constants.hasBackKey(key)) break;
                GameCanvas.resetKeys();
                this.menuItems = null;
                if (this.savedState != 11) {
                    this.prepareScreen();
                }
                this.state = this.savedState;
                // Index 3 on the main menu is `menuIds[3]`, id 4, the about entry.
                this.cursor = 3;
                return;
            }
            case 6: {
                // Confirming exit does not quit here. It opens the `MenuCanvas` page with
                // `exitOnBack` set, so that page's back key is labelled exit.
                if (Constants.hasFireKey(key)) {
                    this.menuCanvas.loadResources();
                    this.state = 30;
                    GameCanvas.resetKeys();
                    this.menuCanvas.exitOnBack = true;
                    return;
                }
                if (!Constants.hasBackKey(key)) break;
                this.state = 2;
                GameCanvas.resetKeys();
                return;
            }
            case 7: {
                this.menuCanvas.onKey(key);
                return;
            }
            case 9: {
                if (!Constants.hasActionKey(key) && !Constants.hasFireKey(key)) {
                    // Up and down move the cursor through the 21 levels while `listOffset` keeps
                    // it inside the six-row window. Example: moving down from 5 to 6 raises the
                    // offset from 0 to 1, so rows 1 to 6 show.
                    if (Constants.hasUpKey(key)) {
                        GameCanvas.resetKeys();
                        MenuTools.resetState();
                        if (this.cursor > 0) {
                            --this.cursor;
                        }
                        if (this.cursor < this.menuItems.length - 6 && this.listOffset > 0) {
                            --this.listOffset;
                            return;
                        }
                        break;
                    }
                    if (Constants.hasDownKey(key)) {
                        GameCanvas.resetKeys();
                        MenuTools.resetState();
                        if (this.cursor < this.menuItems.length - 1) {
                            ++this.cursor;
                        }
                        // The offset stops at `menuItems.length - 6` (15 for 21 levels), so the
                        // last window shows levels 15 to 20.
                        if (this.cursor > 5 && this.listOffset < this.menuItems.length - 6) {
                            ++this.listOffset;
                            return;
                        }
                        break;
                    }
                    if (Constants.hasBackKey(key)) {
                        GameCanvas.resetKeys();
                        MenuTools.resetState();
                        this.menuItems = null;
                        this.prepareScreen();
                        this.state = 2;
                        // The cursor held a level; the main menu takes it back to its first entry.
                        this.cursor = 0;
                        return;
                    }
                    break;
                }
                GameCanvas.resetKeys();
                MenuTools.resetState();
                // An index above `Constants.lives` is locked. With lives 0 only index 0 opens, and
                // any other choice shows the locked popup for 20 ticks.
                if (this.cursor > Constants.lives) {
                    String[] lines = new String[]{"关卡未开启!", "不能进入!"};
                    if (this.popupLines != null) {
                        this.popupLines = null;
                    }
                    this.popupLines = lines;
                    this.popupVisible = true;
                    this.popupTimer = 0;
                    return;
                }
                if (this.menuItems != null) {
                    this.menuItems = null;
                }
                System.out.println(new StringBuffer().append("checkFirst === ").append(checkFirst).toString());
                // Entering level index 1 while exactly one level is unlocked and `checkFirst` is
                // false stops here and opens dialog 0. The dialog's result decides whether level
                // select comes back.
                if (this.cursor == 1 && Constants.lives == 1 && !checkFirst) {
                    this.openDialog(0);
                    return;
                }
                // Loading starts before the state changes, so the ten steps run with state 11's
                // setup. Stage and level both begin at the chosen index, and stage grows by one
                // per cleared sub-stage.
                this.startLoading();
                this.state = 11;
                Constants.stage = this.cursor;
                Constants.level = this.cursor;
                // A level left by death or quitting starts again from its first sub-stage.
                this.subStage = 0;
                this.coverImage = null;
                return;
            }
            case 10: {
                // Leaving the story resets the unlocked count to 0 and opens level select with a
                // fresh setup.
                if (Constants.hasActionKey(key)) {
                    GameCanvas.resetKeys();
                    this.menuItems = null;
                    this.prepareScreen();
                    this.state = 9;
                    Constants.lives = 0;
                    this.loadProgress = 0;
                    this.textScroll = 0;
                    return;
                }
                break;
            }
            case 30: {
                this.menuCanvas.onKey(key);
                return;
            }
            case 20: {
                if (Constants.hasBackKey(key)) {
                    GameCanvas.resetKeys();
                    this.menuItems = null;
                    this.state = 2;
                    this.prepareScreen();
                    return;
                }
                if (Constants.hasFireKey(key)) {
                    try {
                        this.stopMusic();
                        MainLet.instance.platformRequest(MainLet.instance.getAppProperty("GameCenterUrl"));
                        MainLet.quitApp();
                        return;
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                        return;
                    }
                }
                break;
            }
            case 11: {
                int n;
                // The countdown runs before the pause check, so invincibility also runs out while
                // the pause menu is open.
                if (invincible) {
                    --this.invincibleTime;
                    System.out.println(new StringBuffer().append("wuDiTime === ").append(this.invincibleTime).toString());
                    if (this.invincibleTime < 0) {
                        invincible = false;
                        this.invincibleTime = 50;
                    }
                }
                if (!Constants.paused) {
                    // The pause menu is set up directly, without a setup pass. Play stays drawn
                    // underneath, and `drawGame` adds the menu because `Constants.paused` is set.
                    if (Constants.hasBackKey(key)) {
                        GameCanvas.resetKeys();
                        this.menuItems = new String[]{"继续游戏", "音乐", "游戏帮助", "回主菜单"};
                        this.cursor = 0;
                        Constants.paused = true;
                        return;
                    }
                    // On death the revive dialog is offered only when `checkFirst` is set.
                    // Otherwise play ends at the defeat screen and every play object is released.
                    if (this.player.dead) {
                        if (checkFirst) {
                            this.openDialog(1);
                            return;
                        }
                        this.state = 12;
                        // The unlocked count is reset in memory only; the progress record is not
                        // written on this path.
                        Constants.lives = 0;
                        this.player.reset(true, true);
                        this.player = null;
                        this.scene.image = null;
                        this.scene = null;
                        for (n = 0; n < this.enemies.length; ++n) {
                            this.enemies[n].release();
                            this.enemies[n] = null;
                        }
                        this.enemies = null;
                        return;
                    }
                    // Floating numbers rise one pixel per tick. Each is removed once its `age`
                    // reaches its `lifetime`.
                    for (n = 0; n < LevelTable.floatingNumbers.size(); ++n) {
                        NumberFont numberFont = (NumberFont)LevelTable.floatingNumbers.elementAt(n);
                        ++numberFont.age;
                        numberFont.posY--;
                        if (numberFont.age < numberFont.lifetime) continue;
                        LevelTable.floatingNumbers.removeElement(numberFont);
                    }
                    // The player moves and fights first. The enemies then update against the
                    // player's new state in the loop below.
                    this.player.update(key, this.enemies);
                    // short screen shake
                    int[] shakeSteps = new int[]{1, -1};
                    // From step 0, one tick sets the offset to +3. The next tick sets -3, and
                    // because the step then passes the table's end, that same tick clears
                    // `shaking` and sets the offset back to 0.
                    if (Constants.shaking) {
                        Constants.shakeOffset = 3 * shakeSteps[this.shakeStep % 2];
                        ++this.shakeStep;
                        if (this.shakeStep > shakeSteps.length - 1) {
                            this.shakeStep = 0;
                            Constants.shaking = false;
                            Constants.shakeOffset = 0;
                        }
                    }
                    // The goal counts as reached only when every enemy is defeated. An empty enemy
                    // array therefore reaches the goal at once.
                    boolean allDefeated = true;
                    if (this.enemies != null) {
                        for (n = 0; n < this.enemies.length; ++n) {
                            this.enemies[n].update();
                            if (!this.enemies[n].defeated) {
                                allDefeated = false;
                            }
                            // This exchange pass leaves the enemies ordered by `position()`, which
                            // `drawGame` uses for depth. It runs inside the update loop over the
                            // enemies already updated, so each enemy is updated once a tick.
                            for (int i = 0; i < n; ++i) {
                                if (!(this.enemies[i].position() > this.enemies[n].position())) continue;
                                Enemy enemy = this.enemies[n];
                                this.enemies[n] = this.enemies[i];
                                this.enemies[i] = enemy;
                            }
                        }
                    }
                    if (allDefeated) {
                        this.goalReached = true;
                    }
                    // When the player's screen x leaves the band of `halfWidth` on either side of
                    // the screen centre, the scene is scrolled with `scrollOffset` shifted by
                    // `halfWidth` in the direction that brings the player back.
                    if (this.player.posX + Layout.scrollOffset > Constants.screenWidth / 2 + this.player.halfWidth) {
                        Scene.scroll(Layout.scrollOffset - this.player.halfWidth);
                    } else if (this.player.posX + Layout.scrollOffset < Constants.screenWidth / 2 - this.player.halfWidth) {
                        Scene.scroll(Layout.scrollOffset + this.player.halfWidth);
                    }
                    // Leaving the sub-stage needs both the goal and a player x of at least
                    // `Layout.doubleScreenWidth - 10`. Until both hold, play simply continues.
                    if (!this.goalReached || this.player.posX < Layout.doubleScreenWidth - 10) break;
                    ++this.subStage;
                    // Each level has `subStageCount` (4) sub-stages. Only the last one counts as
                    // finishing the level.
                    if (this.subStage >= this.subStageCount) {
                        this.subStage = 0;
                        // The level moves to the next index, and `lives` grows only when that
                        // level was not yet unlocked. Example: with lives 3, finishing level 3
                        // gives level 4 and lives 4; replaying level 1 gives level 2 and keeps
                        // lives 3.
                        if (++Constants.level > Constants.lives) {
                            ++Constants.lives;
                        }
                        String[] levelNames = new String[]{"费城", "费城世贸中心", "墨西哥监狱", "墨西哥郊外", "圣地亚哥基地", "温斯特废墟", "洛杉矶旧址", "旧金山机场", "迈阿密贫民区", "圣彼得堡", "亚特兰大", "亚特兰大郊区", "芝加哥", "芝加哥郊区", "圣路易斯", "克雷斯顿", "洛克威尔机场", "波士顿", "新泽西", "珍珠港", "纽约"};
                        // Lives up to 20, the last level index, shows the level-clear story and
                        // saves progress. A value of 21 means the final level was finished, so the
                        // ending (state 15) is shown.
                        if (Constants.lives <= levelNames.length - 1) {
                            this.player.reset(false, true);
                            this.state = 17;
                            this.saveFlag = 1;
                            // The progress record is replaced in place. If that fails, for example
                            // because the store is missing, a new store is opened with create set
                            // and the record is added.
                            try {
                                DataOutputStream dataOutputStream;
                                RecordStore recordStore = RecordStore.openRecordStore("sanguo_40", false);
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeInt(Constants.lives);
                                dataOutputStream.writeInt(this.saveFlag);
                                recordStore.setRecord(1, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                                recordStore.closeRecordStore();
                            }
                            catch (Exception exception) {
                                try {
                                    DataOutputStream dataOutputStream;
                                    RecordStore recordStore = RecordStore.openRecordStore("sanguo_40", true);
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeInt(Constants.lives);
                                    dataOutputStream.writeInt(this.saveFlag);
                                    recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                                    recordStore.closeRecordStore();
                                }
                                catch (Exception exception2) {
                                    // empty catch block
                                }
                            }
                        } else {
                            this.player.reset(true, true);
                            this.state = 15;
                            this.cursor = 0;
                        }
                    } else {
                        // Not the last sub-stage: the stage number grows and play reloads with the
                        // next enemy row from `subStage`.
                        ++Constants.stage;
                        this.player.reset(false, false);
                        this.state = 11;
                    }
                    // Every exit from a sub-stage releases the play objects and starts a ten-step
                    // load for the next screen. For state 11 that load builds the new sub-stage.
                    this.player = null;
                    this.scene.image = null;
                    this.scene = null;
                    for (n = 0; n < this.enemies.length; ++n) {
                        this.enemies[n].release();
                        this.enemies[n] = null;
                    }
                    this.enemies = null;
                    this.startLoading();
                    return;
                }
                // The paused branch: the list may already be set by the back key, and is recreated
                // if a screen such as help cleared it.
                if (this.menuItems == null) {
                    this.menuItems = new String[]{"继续游戏", "音乐", "游戏帮助", "回主菜单"};
                }
                if (Constants.hasActionKey(key) || Constants.hasFireKey(key)) {
                    GameCanvas.resetKeys();
                    MenuTools.resetState();
                    switch (this.subMenuIds[this.cursor]) {
                        case 0: {
                            this.menuItems = null;
                            Constants.paused = false;
                            return;
                        }
                        case 1: {
                            this.soundOn = !this.soundOn;
                            if (this.soundOn) {
                                this.playMusic("1", -1);
                                return;
                            }
                            this.stopMusic();
                            return;
                        }
                        case 2: {
                            this.menuItems = null;
                            this.savedState = this.state;
                            this.prepareScreen();
                            this.state = 4;
                            return;
                        }
                        // Asks before leaving play. Mode 0 sends a confirmed exit to the main
                        // menu, and back returns here.
                        case 3: {
                            this.mode = 0;
                            this.saveChecked = false;
                            this.state = 16;
                            return;
                        }
                        case 4: {
                            this.mode = 0;
                            this.saveChecked = false;
                            this.state = 16;
                            break;
                        }
                    }
                    return;
                }
                if (Constants.hasUpKey(key)) {
                    GameCanvas.resetKeys();
                    // Up and down wrap over the four rows. Example: from row 0, up gives (0 - 1 +
                    // 4) % 4 = 3.
                    this.cursor = (this.cursor - 1 + this.menuItems.length) % this.menuItems.length;
                    MenuTools.resetState();
                    return;
                }
                if (Constants.hasDownKey(key)) {
                    GameCanvas.resetKeys();
                    this.cursor = (this.cursor + 1 + this.menuItems.length) % this.menuItems.length;
                    MenuTools.resetState();
                    return;
                }
                // Back closes the pause menu and play resumes on the next call.
                if (Constants.hasBackKey(key)) {
                    GameCanvas.resetKeys();
                    MenuTools.resetState();
                    this.menuItems = null;
                    Constants.paused = false;
                }
                return;
            }
            case 12: {
                // Any key leaves defeat for the main menu. The cover image is loaded again because
                // entering play had released it.
                if (Constants.hasAnyKey(key)) {
                    GameCanvas.resetKeys();
                    if (this.menuItems != null) {
                        this.menuItems = null;
                    }
                    this.prepareScreen();
                    this.state = 2;
                    this.cursor = 0;
                    this.coverImage = GraphicsUtil.loadImage("/cover.png");
                    return;
                }
                break;
            }
            case 13: {
                if (Constants.hasAnyKey(key)) {
                    GameCanvas.resetKeys();
                    // Music is restarted only when sound was on. `pause` stopped the player
                    // without closing it.
                    if (this.soundOn) {
                        this.playMusic("1", -1);
                    }
                    // An interruption during the dialog wait saves the flags before going back to
                    // state 21.
                    if (this.lastState == 21) {
                        saveFlags();
                    }
                    this.state = this.prevState;
                    return;
                }
                break;
            }
            case 15: {
                if (Constants.hasUpKey(key) || Constants.hasLeftKey(key)) {
                    GameCanvas.resetKeys();
                    --this.cursor;
                    if (this.cursor < 0) {
                        this.cursor = 0;
                        return;
                    }
                    break;
                }
                if (Constants.hasDownKey(key) || Constants.hasRightKey(key)) {
                    GameCanvas.resetKeys();
                    ++this.cursor;
                    // The ending text scrolls with the same limits as help, and an action key
                    // returns to the main menu.
                    if (this.cursor + Layout.visibleRows > this.menuItems.length) {
                        this.cursor = this.menuItems.length - Layout.visibleRows;
                        return;
                    }
                    break;
                }
                if (Constants.hasActionKey(key)) {
                    GameCanvas.resetKeys();
                    this.menuItems = null;
                    this.prepareScreen();
                    this.state = 2;
                    this.coverImage = GraphicsUtil.loadImage("/cover.png");
                }
                break;
            }
            case 16: {
                if (!Constants.hasActionKey(key) && !Constants.hasFireKey(key)) {
                    if (Constants.hasBackKey(key)) {
                        GameCanvas.resetKeys();
                        // In mode 2, back does nothing. Otherwise it returns to play, where
                        // `Constants.paused` is still set, so the pause menu shows again.
                        if (this.mode != 2) {
                            this.state = 11;
                            this.loadProgress = 0;
                            return;
                        }
                    }
                    break;
                }
                GameCanvas.resetKeys();
                // The no-save notice is closed by an action or fire key and returns to the main
                // menu.
                if (this.mode == 2) {
                    this.state = 2;
                    return;
                }
                // Quitting play releases the player, scene and enemies and resets the unlocked
                // count in memory. A ten-step load then prepares the next screen.
                this.menuItems = null;
                this.player.reset(true, true);
                Constants.lives = 0;
                this.player = null;
                this.scene.image = null;
                this.scene = null;
                for (int i = 0; i < this.enemies.length; ++i) {
                    this.enemies[i].release();
                    this.enemies[i] = null;
                }
                this.enemies = null;
                this.startLoading();
                // Mode 0 ends on the main menu; any other mode ends on level select.
                if (this.mode == 0) {
                    this.state = 2;
                } else {
                    this.state = 9;
                }
                this.coverImage = GraphicsUtil.loadImage("/cover.png");
                return;
            }
            case 17: {
                if (Constants.hasActionKey(key)) {
                    GameCanvas.resetKeys();
                    this.menuItems = null;
                    this.prepareScreen();
                    this.state = 9;
                    // Level select opens with the cursor on `Constants.level`, the level after the
                    // one just cleared. The setup step sets the window offset back to 0.
                    this.cursor = Constants.level;
                    this.loadProgress = 0;
                    Constants.stage = this.cursor;
                    return;
                }
                break;
            }
            case 21: {
                // The dialog is polled on every call until it reports a result.
                this.handleDialogResult();
                return;
            }
            case 22: {
                // `frame` cycles 0 to 59, so each page lasts 20 ticks. Its text is rewrapped when
                // a page starts. Example: frame 40 gives page 2.
                ++this.frame;
                if (this.frame > 59) {
                    this.frame = 0;
                }
                this.pictureIndex = this.frame / 20;
                if (this.frame % 20 == 0) {
                    this.menuItems = this.wrap(this.introTexts[this.pictureIndex], Constants.smallFont, Constants.screenWidth - 20);
                }
                // Fire quits the app from the carousel; back returns to the main menu.
                if (Constants.hasFireKey(key)) {
                    MainLet.quitApp();
                    return;
                }
                if (Constants.hasBackKey(key)) {
                    System.out.println("jingpin ======================");
                    GameCanvas.resetKeys();
                    this.menuItems = null;
                    this.prepareScreen();
                    this.loadProgress = 0;
                    this.finished = false;
                    this.state = 2;
                    this.frame = 0;
                    this.pictureIndex = 0;
                    return;
                }
                break;
            }
        }
    }

    /**
     * Draws sheet part `part` of the HUD at the origin. What shows is decided by the clip the
     * caller has set.
     */
    private static void drawHudPart(Graphics graphics, int x, int y, int part, SpriteAnimator hud) {
        hud.sheet.parts[part].draw(graphics, 0, 0);
    }

    /**
     * Scrolls like state 10, but from a top margin of 8, and stops once the last line's row is in
     * view.
     */
    private void drawStory(Graphics graphics, int index) {
        this.fillBackground(graphics, 0);
        // The table holds fewer texts than there are levels; past its end the last text is shown.
        String[] lines = this.wrap(this.storyTexts[Math.min(index, this.storyTexts.length - 1)], Constants.smallFont, Constants.screenWidth - 20);
        graphics.setFont(Constants.smallFont);
        // Number of text rows that fit between the top margin and the bottom row kept for the skip
        // hint.
        int rows = (Constants.screenHeight - (Constants.smallFont.getHeight() + 1) - 8) / (Constants.smallFont.getHeight() + 1);
        graphics.setClip(0, 8, Constants.screenWidth, Constants.screenHeight - (Constants.smallFont.getHeight() + 1) - 8);
        for (int i = 0; i < lines.length; ++i) {
            this.drawOutlinedText(graphics, lines[i], Constants.screenWidth >> 1, 8 + i * (Constants.smallFont.getHeight() + 1) - this.textScroll, 0, 0xFFDE00, 17);
        }
        if (this.textScroll + rows * (Constants.smallFont.getHeight() + 1) < lines.length * (Constants.smallFont.getHeight() + 1)) {
            ++this.textScroll;
        }
        graphics.setClip(0, 0, Constants.screenWidth, Constants.screenHeight);
        MenuTools.drawText(graphics, "确定键跳过", Constants.screenWidth >> 1, Constants.screenHeight - 1, 33);
    }

    /**
     * Draws the carousel page `pictureIndex`. `menuItems` must already hold that page's wrapped
     * text. The arrows shift 5 pixels inward on odd frames.
     */
    private void drawIntro(Graphics graphics) {
        this.fillBackground(graphics, 0);
        graphics.drawImage(this.pictures[this.pictureIndex], Constants.screenWidth >> 1, 30, 17);
        graphics.setColor(0xFF0000);
        graphics.drawString(">>", Constants.screenWidth - this.frame % 2 * 5, Constants.screenHeight >> 1, 24);
        graphics.drawString("<<", this.frame % 2 * 5, Constants.screenHeight >> 1, 20);
        graphics.setFont(Constants.smallFont);
        graphics.drawString(this.titles[this.pictureIndex], Constants.screenWidth >> 1, 6, 17);
        graphics.drawString("免费下载", 0, Constants.screenHeight, 36);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("返回", Constants.screenWidth, Constants.screenHeight, 40);
        for (int i = 0; i < this.menuItems.length; ++i) {
            graphics.drawString(this.menuItems[i], Constants.screenWidth >> 1, 20 + this.pictures[this.pictureIndex].getHeight() + 8 + i * 20, 17);
        }
    }

    /**
     * Centres the list vertically: its height is one row pitch (font height plus 5) per item minus
     * the last gap. Row 1 carries the sound on or off word.
     */
    private void drawMenu(Graphics graphics) {
        this.fillBackground(graphics, 0x5C1803);
        graphics.setFont(Constants.smallFont);
        if (this.menuItems != null) {
            // Example: 4 items with a 12-pixel font on a 208-pixel-high screen give (208 - (4 * 17
            // - 5)) / 2 = 72.
            int top = (Constants.screenHeight - (this.menuItems.length * (Constants.smallFont.getHeight() + 5) - 5)) / 2;
            for (int i = 0; i < this.menuItems.length; ++i) {
                String suffix = "";
                if (i == 1) {
                    suffix = this.soundOn ? "  开" : "  关";
                }
                int width = Constants.smallFont.stringWidth(new StringBuffer().append(this.menuItems[i]).append(suffix).toString()) + 6;
                MenuTools.drawFrame(graphics, (Constants.screenWidth >> 1) - width / 2, top + (Constants.smallFont.getHeight() + 5) * i - 1, width, Constants.smallFont.getHeight() + 2, i == this.cursor);
                this.drawOutlinedText(graphics, new StringBuffer().append(this.menuItems[i]).append(suffix).toString(), Constants.screenWidth >> 1, top + (Constants.smallFont.getHeight() + 5) * i, 0, 0xFFDE00, 17);
                this.drawOutlinedText(graphics, "确定", 5, Constants.screenHeight - 5, 0, 0xFFDE00, 36);
                this.drawOutlinedText(graphics, "返回", Constants.screenWidth - 5, Constants.screenHeight - 5, 0, 0xFFDE00, 40);
            }
        }
    }

    /**
     * Shows `visibleRows` lines starting at `cursor`, clipped above the bottom label. The scroll
     * thumb moves down 7 pixels per line scrolled.
     */
    private void drawHelp(Graphics graphics) {
        this.fillBackground(graphics, 0x5C1803);
        graphics.setFont(Constants.largeFont);
        this.drawOutlinedText(graphics, "游戏帮助", Constants.screenWidth >> 1, 2, 0, 0xFFDE00, 17);
        this.drawOutlinedText(graphics, "返回", Constants.screenWidth - 2, Constants.screenHeight - 2, 0, 0xFFDE00, 40);
        graphics.setFont(Constants.smallFont);
        graphics.setClip(0, 0, Constants.screenWidth, Constants.screenHeight - (Constants.largeFont.getHeight() + 11));
        for (int i = 0; i < Layout.visibleRows; ++i) {
            // Reads `cursor + i`, so `cursor` must stay within `menuItems.length - visibleRows`,
            // which the state 4 key handling enforces.
            this.drawOutlinedText(graphics, this.menuItems[this.cursor + i], 6, Constants.largeFont.getHeight() + 12 + i * (Constants.smallFont.getHeight() + 4), 0, 0xFFDE00, 20);
        }
        // scroll bar
        graphics.drawRect(Constants.screenWidth - 12, (Constants.screenWidth >> 1) - (this.menuItems.length - 1 - Layout.visibleRows) * 7 / 2 - 2, 8, (this.menuItems.length + 2 - Layout.visibleRows) * 7);
        graphics.fillRect(Constants.screenWidth - 10, (Constants.screenWidth >> 1) - (this.menuItems.length - 1 - Layout.visibleRows) * 7 / 2 + this.cursor * 7, 5, 10);
    }

    /**
     * Same layout as help, without a title and with a track one line shorter, matching the about
     * screen's tighter clamp.
     */
    private void drawList(Graphics graphics) {
        this.fillBackground(graphics, 0x5C1803);
        graphics.setFont(Constants.largeFont);
        this.drawOutlinedText(graphics, "返回", Constants.screenWidth - 2, Constants.screenHeight - 2, 0, 0xFFDE00, 40);
        graphics.setFont(Constants.smallFont);
        graphics.setClip(0, 0, Constants.screenWidth, Constants.screenHeight - (Constants.largeFont.getHeight() + 8));
        for (int i = 0; i < Layout.visibleRows; ++i) {
            this.drawOutlinedText(graphics, this.menuItems[this.cursor + i], 6, Constants.largeFont.getHeight() + 15 + i * (Constants.smallFont.getHeight() + 4), 0, 0xFFDE00, 20);
        }
        // scroll bar
        graphics.drawRect(Constants.screenWidth - 12, (Constants.screenWidth >> 1) - (this.menuItems.length - 1 - Layout.visibleRows) * 7 / 2 - 2, 8, (this.menuItems.length + 1 - Layout.visibleRows) * 7);
        graphics.fillRect(Constants.screenWidth - 10, (Constants.screenWidth >> 1) - (this.menuItems.length - 1 - Layout.visibleRows) * 7 / 2 + this.cursor * 7, 5, 10);
    }

    /**
     * Always draws six level names from `listOffset` in frames. The frame of the selected level is
     * marked, and the names of locked levels are drawn grey.
     */
    private void drawLevelSelect(Graphics graphics) {
        this.fillBackground(graphics, 0x5C1803);
        graphics.setFont(Constants.smallFont);
        if (this.menuItems != null) {
            // Example: a 12-pixel font gives a row pitch of 19 and a block height of 6 * 19 - 7 =
            // 107, so on a 208-pixel-high screen the top is (208 - 107) / 2 = 50.
            int top = (Constants.screenHeight - (6 * (Constants.smallFont.getHeight() + 7) - 7)) / 2;
            for (int i = 0; i < 6; ++i) {
                int index = this.listOffset + i;
                int width = Constants.smallFont.stringWidth(this.menuItems[index]) + 6;
                MenuTools.drawFrame(graphics, (Constants.screenWidth >> 1) - width / 2, top + (Constants.smallFont.getHeight() + 7) * i - 2, width, Constants.smallFont.getHeight() + 4, index == this.cursor);
                int color = 0xFFDE00;
                // locked levels are grey
                if (index > Constants.lives) {
                    color = 0x828282;
                }
                this.drawOutlinedText(graphics, this.menuItems[index], Constants.screenWidth >> 1, top + (Constants.smallFont.getHeight() + 7) * i, 0, color, 17);
            }
            this.drawOutlinedText(graphics, "确定", 0, Constants.screenHeight, 0, 0xFFDE00, 36);
            this.drawOutlinedText(graphics, "返回", Constants.screenWidth, Constants.screenHeight, 0, 0xFFDE00, 40);
        }
    }

    /**
     * Draws over the play scene while `Constants.paused` is set, with the same layout as
     * `drawMenu`.
     */
    private void drawPauseMenu(Graphics graphics) {
        this.fillBackground(graphics, 0x5C1803);
        graphics.setFont(Constants.smallFont);
        if (this.menuItems != null) {
            int top = (Constants.screenHeight - (this.menuItems.length * (Constants.smallFont.getHeight() + 5) - 5)) / 2;
            for (int i = 0; i < this.menuItems.length; ++i) {
                String suffix = "";
                if (i == 1) {
                    suffix = this.soundOn ? "  开" : "  关";
                }
                int width = Constants.smallFont.stringWidth(new StringBuffer().append(this.menuItems[i]).append(suffix).toString()) + 6;
                MenuTools.drawFrame(graphics, (Constants.screenWidth >> 1) - width / 2, top + (Constants.smallFont.getHeight() + 5) * i - 1, width, Constants.smallFont.getHeight() + 2, i == this.cursor);
                this.drawOutlinedText(graphics, new StringBuffer().append(this.menuItems[i]).append(suffix).toString(), Constants.screenWidth >> 1, top + (Constants.smallFont.getHeight() + 5) * i, 0, 0xFFDE00, 17);
            }
            this.drawOutlinedText(graphics, "确定", 5, Constants.screenHeight - 5, 0, 0xFFDE00, 36);
            this.drawOutlinedText(graphics, "返回", Constants.screenWidth - 5, Constants.screenHeight - 5, 0, 0xFFDE00, 40);
        }
    }

    /**
     * Draw order sets depth: the scene tiles first, then the enemies behind the player, the
     * player, the enemies in front, the floating numbers, the goal arrow, the soft-key label and
     * the HUD, and the pause menu last.
     */
    private void drawGame(Graphics graphics) {
        this.fillBackground(graphics, 0);
        Scene scene = this.scene;
        // Only tiles that overlap the screen horizontally are drawn. The y offset -5 plus `shakeOffset`
        // applies the shake.
        for (int i = 0; i < scene.tileCount; ++i) {
            // A tile is drawn only when it overlaps the screen horizontally. Example: with
            // 100-pixel tiles and a `scrollOffset` of -150, tile 0 (at -150) is skipped and tile 1
            // (at -50) is drawn.
            if (i * scene.tileWidth + Layout.scrollOffset > -scene.tileWidth && i * scene.tileWidth + Layout.scrollOffset < Constants.screenWidth) {
                graphics.drawImage(scene.image, i * scene.tileWidth + Layout.scrollOffset, -5 + Constants.shakeOffset, 20);
            }
        }
        // enemies behind the player first, the rest after the player
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; ++i) {
                // Enemies are split by `position()` against the player's y: those less than it are
                // drawn before the player, the rest after it.
                if (this.enemies[i].position() < this.player.posY) {
                    this.enemies[i].draw(graphics, Layout.scrollOffset);
                }
            }
        }
        this.player.animation.draw(graphics, this.player.posX + Layout.scrollOffset, this.player.posY);
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; ++i) {
                if (this.enemies[i].position() >= this.player.posY) {
                    this.enemies[i].draw(graphics, Layout.scrollOffset);
                }
            }
        }
        for (int i = 0; i < LevelTable.floatingNumbers.size(); ++i) {
            NumberFont item = (NumberFont)LevelTable.floatingNumbers.elementAt(i);
            int offset = Layout.scrollOffset;
            // Numeric items are drawn from a digit strip of 7-pixel cells spaced 8 pixels apart.
            // The clip shows one cell, and the strip is shifted left by digit times 7. Example:
            // "25" draws '2' with the strip at x - 14 and '5' with the strip at x + 8 - 35.
            if (item.numeric) {
                int x = item.posX + offset;
                int y = item.posY;
                if (NumberFont.numImage != null) {
                    char[] digits = item.text.toCharArray();
                    for (int d = 0; d < digits.length; ++d) {
                        graphics.setClip(x + (d << 3), y, 7, 10);
                        graphics.drawImage(NumberFont.numImage, x + (d << 3) - Integer.parseInt(String.valueOf(digits[d])) * 7, y, 20);
                    }
                    graphics.setClip(0, 0, Constants.screenWidth, Constants.screenHeight);
                } else {
                    // The first frame that meets a numeric item only loads the strip, so the
                    // digits start showing on the next frame.
                    NumberFont.numImage = GraphicsUtil.loadImage("/num.png");
                }
            } else {
                graphics.setFont(Constants.largeFont);
                this.drawOutlinedText(graphics, item.text, item.posX + offset, item.posY, 0, item.color, 20);
            }
        }
        // `blinkTimer` cycles 0 to 20, and the arrow shows when `blinkTimer % 10` is 6 to 9, which
        // is 8 of every 21 frames.
        if (this.goalReached) {
            ++this.blinkTimer;
            if (this.blinkTimer > 20) {
                this.blinkTimer = 0;
            }
            if (this.blinkTimer % 10 > 5) {
                graphics.setFont(Constants.largeFont);
                this.drawOutlinedText(graphics, "-->>", Constants.screenWidth - 10, Constants.screenHeight >> 1, 0, 0xFFFF00, 24);
            }
        }
        graphics.setFont(Constants.smallFont);
        this.drawOutlinedText(graphics, "系统", Constants.screenWidth, Constants.screenHeight, 0, 0xFFDE00, 40);
        drawHudPart(graphics, 0, 0, 0, this.hud);
        // health bar
        graphics.setClip(36, 5, LevelTable.health * 56 / LevelTable.playerStats[Constants.level][3], 5);
        drawHudPart(graphics, 0, 0, 1, this.hud);
        graphics.setClip(0, 0, Constants.screenWidth, Constants.screenHeight);
        if (Constants.paused) {
            this.drawPauseMenu(graphics);
        }
    }

    /**
     * Called when the app is interrupted. It stops music that is playing, remembers the current screen
     * and shows the resume screen (13). Calling it again while already paused changes nothing.
     */
    public final void pause() {
        if (this.state != 13) {
            try {
                if (this.music != null && this.music.getState() == Player.STARTED) {
                    this.music.stop();
                }
            } catch (Exception exception) {
                System.out.println(new StringBuffer().append("暂停音乐 ").append(exception).toString());
            }
            this.prevState = this.state;
            this.lastState = this.state;
            this.dialog = null;
            this.state = 13;
        }
    }

    /**
     * Switches screen without a setup pass, so the new screen works with whatever its fields
     * already hold.
     */
    public final void setState(int state) {
        this.state = state;
    }

    /**
     * Requests a single setup step. `paint` draws nothing until the next `keyPressed` call builds
     * the screen and clears the request. Since that step reads `state` at that call, the state may
     * be set before or after this.
     */
    public final void prepareScreen() {
        Constants.setupPending = true;
        this.loading = false;
        this.loadProgress = 0;
    }

    /**
     * Requests a ten-step setup shown with the loading bar. The steps run on the next ten counted
     * `keyPressed` calls, longer when steps repeat.
     */
    private void startLoading() {
        Constants.setupPending = true;
        this.loading = true;
        this.loadProgress = 0;
    }

    /**
     * Ends any setup: `paint` draws the current screen again and `keyPressed` goes back to
     * handling input.
     */
    private void stopLoading() {
        Constants.setupPending = false;
        this.loading = false;
        this.loadProgress = 0;
    }

    private static void fillBackground(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, Constants.screenWidth, Constants.screenHeight);
    }

    /**
     * Only the first call creates the player, from `/<name>.mid`. Later calls start the existing
     * player if it is not already running, so `name` matters only until `stopMusic` drops the
     * player.
     */
    private void playMusic(String name, int loops) {
        try {
            if (this.music == null) {
                this.music = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer().append("/").append(name).append(".mid").toString()), "audio/midi");
                // A loop count of -1 makes the MIDI repeat until it is stopped.
                this.music.setLoopCount(-1);
                this.music.realize();
                this.music.prefetch();
            }
            if (this.music.getState() != Player.STARTED) {
                this.music.start();
            }
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("开启音乐 ").append(exception).toString());
        }
    }

    /**
     * Closes and drops the player, so the next `playMusic` builds a new one. Errors are printed
     * and the field is left as it was.
     */
    private void stopMusic() {
        try {
            if (this.music != null) {
                this.music.stop();
                this.music.close();
                this.music = null;
            }
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("关闭音乐 ").append(exception).toString());
        }
    }

    /**
     * Splits `text` into lines. A line ends at a newline or before the character that would make
     * it wider than `maxWidth`. Every result ends with three one-space lines, which count in the
     * lengths the scrolling screens clamp against.
     */
    private static String[] wrap(String text, Font font, int maxWidth) {
        Vector vector = new Vector(1, 1);
        int end = 0;
        int start = 0;
        while (end < text.length()) {
            ++end;
            if (font.stringWidth(text.substring(start, end)) > maxWidth) {
                --end;
                vector.addElement(text.substring(start, end));
                start = end;
            }
            if (text.charAt(end) == '\n') {
                if (start != end - 1) {
                    vector.addElement(text.substring(start, end));
                }
                ++end;
                start = end;
            }
            if (end == text.length() - 1) {
                vector.addElement(text.substring(start, end - 1));
                break;
            }
        }
        vector.addElement(" ");
        vector.addElement(" ");
        vector.addElement(" ");
        String[] lines = new String[vector.size()];
        for (int i = 0; i < lines.length; ++i) {
            lines[i] = new String((String)vector.elementAt(i));
        }
        return lines;
    }

    /**
     * Draws the text four times, one pixel left, right, up and down, in `outlineColor`, then once
     * on top in `color`, which gives a one-pixel outline.
     */
    public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int color, int anchor) {
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Hides the popup and resets its timer and the menu key state, so the next popup starts its
     * 20-call count from 0.
     */
    private void closePopup() {
        if (this.popupLines != null) {
            this.popupLines = null;
        }
        this.popupVisible = false;
        this.popupTimer = 0;
        MenuTools.resetState();
    }

    /**
     * Sizes the box from the line with the most characters, plus 12 pixels of padding, and centres
     * the box and its lines on the screen.
     */
    private void drawPopup(Graphics graphics) {
        int top = (Constants.screenHeight - ((Constants.smallFont.getHeight() + 1) * this.popupLines.length - 1 + 12)) / 2;
        String longest = "";
        for (int i = 0; i < this.popupLines.length; ++i) {
            if (this.popupLines[i].length() > longest.length()) {
                longest = this.popupLines[i];
            }
        }
        int width = Constants.smallFont.stringWidth(longest) + 6 + 6;
        MenuTools.drawFrame(graphics, (Constants.screenWidth >> 1) - width / 2, top - 3 - 4, width, (Constants.smallFont.getHeight() + 1) * this.popupLines.length - 1 + 12, true);
        graphics.setFont(Constants.smallFont);
        for (int i = 0; i < this.popupLines.length; ++i) {
            this.drawOutlinedText(graphics, this.popupLines[i], Constants.screenWidth >> 1, top + (Constants.smallFont.getHeight() + 1) * i, 0, 0xFFDE00, 17);
        }
    }

    /**
     * Reads the result the dialog left in `DialogScreen.result`. Results 0, 1, 3 and 4 take one
     * branch and 2 and 5 the other, each by `pendingAction`. Any other result than -1 ends the
     * wait.
     */
    private void handleDialogResult() {
        switch (DialogScreen.result) {
            // No result yet: nothing is cleared, so state 21 polls again on the next call.
            case -1:
                return;
            case 0:
            case 1:
            case 3:
            case 4:
                switch (pendingAction) {
                    // Gate refused: `checkFirst` stays false and level select returns with its
                    // list rebuilt directly, without a setup pass.
                    case 0:
                        checkFirst = false;
                        this.dialog = null;
                        this.state = 9;
                        this.menuItems = new String[]{"费城", "费城世贸中心", "墨西哥监狱", "墨西哥郊外", "圣地亚哥基地", "温斯特废墟", "洛杉矶旧址", "旧金山机场", "迈阿密贫民区", "圣彼得堡", "亚特兰大", "亚特兰大郊区", "芝加哥", "芝加哥郊区", "圣路易斯", "克雷斯顿", "洛克威尔机场", "波士顿", "新泽西", "珍珠港", "纽约"};
                        return;
                    // Revive refused: play ends at the main menu with the play objects released
                    // and a ten-step load started.
                    case 1: {
                        this.state = 2;
                        this.cursor = 0;
                        this.menuItems = new String[]{"开始游戏", "继续游戏", "更多游戏", "帮助", "关于", "音乐", "退出游戏", "QQ游戏中心"};
                        Constants.lives = 0;
                        this.player.reset(true, true);
                        this.player = null;
                        this.scene.image = null;
                        this.scene = null;
                        for (int i = 0; i < this.enemies.length; ++i) {
                            this.enemies[i].release();
                            this.enemies[i] = null;
                        }
                        this.enemies = null;
                        this.startLoading();
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 2:
            case 5:
                switch (pendingAction) {
                    // Gate accepted: `checkFirst` is set and saved, and level select is reloaded.
                    // The player enters the level from there.
                    case 0:
                        checkFirst = true;
                        saveFlags();
                        if (this.menuItems != null) {
                            this.menuItems = null;
                        }
                        this.startLoading();
                        if (this.soundOn) {
                            this.playMusic("1", -1);
                        }
                        this.state = 9;
                        break;
                    // Revive accepted: health is refilled to the level's maximum, power is set to
                    // 100, the player is alive again and 51 ticks of invincibility begin.
                    case 1: {
                        // revive with full health and a short invincibility
                        invincible = true;
                        LevelTable.health = LevelTable.playerStats[Constants.level][3];
                        LevelTable.power = 100;
                        this.player.dead = false;
                        this.player.status = 0;
                        if (this.soundOn) {
                            this.playMusic("1", -1);
                        }
                        this.state = 11;
                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Runs after any handled result. The pending action and the dialog are cleared so a later
        // dialog starts fresh.
        flags[0] = false;
        pendingAction = -1;
        this.dialog = null;
    }

    /**
     * Shows dialog `action` and switches to the wait state. The dialog gets `action + 1` and the
     * description and message at index `action` from `ProductConfig`.
     */
    private void openDialog(int action) {
        this.state = 21;
        pendingAction = action;
        int index = pendingAction;
        this.dialog = new DialogScreen(MainLet.instance, MainLet.display, MainLet.mc, index + 1, ProductConfig.descriptions[index], ProductConfig.messages[index], 2, 0);
        // Cleared before it is shown: showing it hides this canvas, and `pause()` drops `dialog`.
        this.dialog.show();
        MainLet.display.setCurrent(this.dialog);
    }

    /**
     * Writes `checkFirst` and the four saved flags as five booleans. Record 1 is replaced when the
     * store has any record; otherwise the first record is added. Errors are printed and nothing
     * else happens.
     */
    private static void saveFlags() {
        try {
            System.out.println("go..savesms");
            RecordStore recordStore = RecordStore.openRecordStore("drjS", true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeBoolean(checkFirst);
            dataOutputStream.writeBoolean(savedFlag1);
            dataOutputStream.writeBoolean(savedFlag2);
            dataOutputStream.writeBoolean(savedFlag3);
            dataOutputStream.writeBoolean(savedFlag4);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, bytes, 0, bytes.length);
            } else {
                recordStore.addRecord(bytes, 0, bytes.length);
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads the five booleans from record 1 in the order `saveFlags` writes them. If anything
     * fails, the store is closed, opened again with create set, and all five are set to false and
     * written as a new record.
     */
    private static void loadFlags() {
        RecordStore opened = null;
        try {
            RecordStore recordStore = opened = RecordStore.openRecordStore("drjS", true);
            byte[] record = recordStore.getRecord(1);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            checkFirst = dataInputStream.readBoolean();
            savedFlag1 = dataInputStream.readBoolean();
            savedFlag2 = dataInputStream.readBoolean();
            savedFlag3 = dataInputStream.readBoolean();
            savedFlag4 = dataInputStream.readBoolean();
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            try {
                // The store opened above is closed before it is opened again.
                if (opened != null) {
                    opened.closeRecordStore();
                }
                RecordStore recordStore = RecordStore.openRecordStore("drjS", true);
                checkFirst = false;
                savedFlag1 = false;
                savedFlag2 = false;
                savedFlag3 = false;
                savedFlag4 = false;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeBoolean(checkFirst);
                dataOutputStream.writeBoolean(savedFlag1);
                dataOutputStream.writeBoolean(savedFlag2);
                dataOutputStream.writeBoolean(savedFlag3);
                dataOutputStream.writeBoolean(savedFlag4);
                recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
                dataOutputStream.close();
                byteArrayOutputStream.close();
                recordStore.closeRecordStore();
            } catch (Exception exception2) {
                // empty catch block
            }
        }
    }
	
}
