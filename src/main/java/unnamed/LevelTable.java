package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LevelTable {
    public static int selectedLevel = 0;
    /**
     * The player's attack, defence, chance in percent and full health; Constants.level picks the row.
     */
    public static int[][] playerStats = new int[][]{{30, 20, 10, 350}, {100, 30, 10, 500}, {180, 100, 15, 800}, {720, 500, 20, 1000}, {1050, 800, 20, 1200}, {1500, 1104, 20, 1200}, {1800, 1404, 20, 1400}, {2100, 1704, 20, 1600}, {2400, 2004, 20, 1800}, {2700, 2304, 20, 2000}, {3000, 2604, 20, 2200}, {3300, 2904, 20, 2400}, {3600, 3204, 20, 2600}, {3900, 3504, 20, 2800}, {4200, 3804, 20, 3000}, {4500, 4104, 20, 3200}, {4800, 4404, 20, 3400}, {5100, 4704, 20, 3600}, {5400, 5004, 20, 3800}, {5700, 5304, 20, 4000}, {6000, 5604, 20, 4200}};
    public static int defaultWidth = 100;
    public static int defaultHeight = 100;
    public static Vector floatingNumbers = new Vector(1, 1);
    /**
     * The player's health, kept across the sub-stages of a level.
     */
    public static int health;
    /**
     * The player's power in percent, full at 100; set full again on revive.
     */
    public static int power = 100;

    /**
     * One blow: attack minus defence, at least 1, doubled with the given chance in percent.
     */
    static int damage(int attack, int defence, int chance) {
        int damage = attack - defence;
        if (damage < 1) {
            damage = 1;
        }
        if (GraphicsUtil.random.nextInt(100) < chance) {
            damage <<= 1;
        }
        return damage;
    }

    /**
     * Draws a 20x5 bar whose red fill is current/max of the 18-pixel inner width, e.g. 5 of 10
     * fills 9 pixels; max must not be zero.
     */
    public static void drawProgressBar(Graphics g, int x, int y, int current, int max) {
        g.setColor(0);
        g.fillRect(x, y, 20, 5);
        g.setColor(16777215);
        g.fillRect(x + 1, y + 1, 18, 3);
        g.setColor(16711680);
        g.fillRect(x + 1, y + 1, current * 18 / max, 3);
    }
}
