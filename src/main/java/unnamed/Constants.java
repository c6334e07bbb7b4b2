package unnamed;

import javax.microedition.lcdui.Font;

//==============================================================================
/**
 * 共用常量。
 */
//==============================================================================
public final class Constants
{
    /**
     * 小字体。
     */
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    /**
     * 大字体。
     */
    public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    /**
     * 中字体。
     */
    public static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    
    /**
     * 屏幕宽度。
     */
    public static int screenWidth  = 128;
    
    /**
     * 屏幕高度。
     */
    public static int screenHeight = 160;
    
    public static boolean paused = false;
    
    public static boolean setupPending = false;
    
    public static int currentStage = 0;
    
    public static boolean shaking = false;
    
    public static int shakeOffset = 0;
    
    public static int lives;
    
    /**
     * 当前关卡（每完成一关加一）。
     */
    public static int level;
    
    /**
     * 当前小节（从所选关卡开始，每过一小节加一）。
     */
    public static int stage;
    
    /**
     * Per level and sub-stage: pairs of enemy type and reserves.
     */
    public static int [][][] stageEnemies = {
    	{{2,1},{1,1},{2,1},{0,1}},{{2,4},{2,4},{2,2},{1,2}},{{0,8},{2,8},{0,8},{1,4}},{{2,6},{2,6},{2,6},{0,0}},{{1,6},{1,6},{1,6},{0,0}},{{1,0},{1,0},{0,0},{0,0}}
    	,{{2,4},{1,4},{2,4},{0,4}},{{2,4},{2,4},{2,2},{1,2}},{{0,8},{2,8},{0,8},{1,4}},{{2,6},{2,6},{2,6},{0,0}},{{1,6},{1,6},{1,6},{0,0}},{{1,5},{1,5},{0,5},{0,5}}
    	,{{2,4},{1,4},{2,4},{0,4}},{{2,4},{2,4},{2,2},{1,2}},{{0,8},{2,8},{0,8},{1,4}},{{2,6},{2,6},{2,6},{0,0}},{{1,6},{1,6},{1,6},{0,0}},{{1,5},{1,5},{0,5},{0,5}}
    	,{{2,4},{1,4},{2,4},{0,4}},{{2,4},{2,4},{2,2},{1,2}},{{0,8},{2,8},{0,8},{1,4}}
    };

    /**
     * Per level and sub-stage: the enemies' attack, defence, chance in percent and full health.
     */
    public static int [][][] enemyStats = {
    	/*==1==================================*/
    	{{30,10,10,250},{30,10,10,250},{30,10,10,250},{25,0,10,360}},
    	/*==2==================================*/
    	{{60,30,10,2800},{60,30,10,2800},{55,20,10,900},{60,30,10,2800}},
    	/*==3==================================*/
    	{{135,30,10,2400},{145,90,10,3600},{145,90,10,3600},{135,30,10,2400}},
    	/*==4==================================*/
    	{{550,480,10,32000},{550,480,10,32000},{540,170,10,5800},{540,170,10,5800}},
    	/*==5==================================*/
    	{{845,888,0,30000},{829,223,0,9400},{845,888,0,30000},{829,223,0,9400}},
    	/*==6==================================*/
    	{{1169,1500,0,36000},{1154,1250,30,30000},{1169,1500,0,36000},{1154,1250,30,30000}},
    	/*==7==================================*/
    	{{1469,1800,0,40000},{1454,1550,30,36000},{1469,1800,0,40000},{1454,1550,30,36000}},
    	/*==8==================================*/
    	{{1769,2100,0,44000},{1754,1850,30,40000},{1769,2100,0,44000},{1754,1850,30,40000}},
    	/*==9==================================*/
    	{{2069,2400,0,48000},{2054,2150,30,44000},{2069,2400,0,48000},{2054,2150,30,44000}},
    	/*==10==================================*/
    	{{2369,2700,0,52000},{2354,2450,30,48000},{2369,2700,0,52000},{2354,2450,30,48000}},
    	/*==11==================================*/
    	{{2769,3000,0,56000},{2754,2750,30,52000},{2769,3000,0,56000},{2754,2750,30,52000}},
    	/*==12==================================*/
    	{{3069,3300,0,60000},{3054,3050,30,56000},{3069,3300,0,60000},{3054,3050,30,56000}},
    	/*==13==================================*/
    	{{3369,3600,0,64000},{3354,3350,30,60000},{3369,3600,0,64000},{3354,3350,30,60000}},
    	/*==14==================================*/
    	{{3669,3900,0,68000},{3654,3650,30,64000},{3669,3900,0,68000},{3654,3650,30,64000}},
    	/*==15==================================*/
    	{{3969,4200,0,72000},{3954,3950,30,68000},{3969,4200,0,72000},{3954,3950,30,68000}},
    	/*==16==================================*/
    	{{4269,4500,0,76000},{4254,4250,30,72000},{4269,4500,0,76000},{4254,4250,30,72000}},
    	/*==17==================================*/
    	{{4569,4800,0,80000},{4554,4550,30,76000},{4569,4800,0,80000},{4554,4550,30,76000}},
    	/*==18==================================*/
    	{{4869,5100,0,84000},{4854,4850,30,80000},{4869,5100,0,84000},{4854,4850,30,80000}},
    	/*==19==================================*/
    	{{5169,5400,0,88000},{5154,5150,30,84000},{5169,5400,0,88000},{5154,5150,30,84000}},
    	/*==20==================================*/
    	{{5469,5700,0,92000},{5454,5450,30,88000},{5469,5700,0,92000},{5454,5450,30,88000}},
    	/*==21==================================*/
    	{{5769,6000,0,96000},{5754,5750,30,92000},{5769,6000,0,96000},{5754,5750,30,92000}},
    	
    };
    
    public static int[] initialDelays = {7, 7, 6};
    
    /**
     * The inner arrays have different lengths, so indexes must be checked per row.
     */
    private static int[][] arrDrawLoc = {{30, 100}, {100}, {75, 100}, {100}};
    public static int state = 0;
    
    /**
     * Checks whether or not we're dealing with a left-oriented key event.
     * 
     * @param inKeys The key bits to test.
     */
    public static boolean hasLeftKey(final int inKeys)
    {
    	// Each test returns true if any of its bits are set, so a mask holding several keys
    	// matches several tests.
    	return ((0 != inKeys) && (((inKeys & 4) != 0) || ((inKeys & 0x400) != 0)));
    }
    
    /**
     * Checks whether or not we're dealing with a up-oriented key event.
     * 
     * @param inKeys The key bits to test.
     */
    public static boolean hasUpKey(final int inKeys)
    {    	
    	return ((0 != inKeys) && (((inKeys & 1) != 0) || ((inKeys & 0x100) != 0)));
    }
    
    /**
     * Checks whether or not we're dealing with a right-oriented key event.
     * 
     * @param inKeys The key bits to test.
     */
    public static boolean hasRightKey(final int inKeys)
    {    	
    	return ((0 != inKeys) && (((inKeys & 8) != 0) || ((inKeys & 0x1000) != 0)));
    }
    
    /**
     * Checks whether or not we're dealing with a down-oriented key event.
     * 
     * @param inKeys The key bits to test.
     */
    public static boolean hasDownKey(final int inKeys)
    {    	
    	return ((0 != inKeys) && (((inKeys & 2) != 0) || ((inKeys & 0x4000) != 0)));
    }

    /**
     * Checks whether or not we're dealing with a action-oriented key event.
     * 
     * @param inKeys The key bits to test.
     */
    public static boolean hasActionKey(final int inKeys)
    {
    	// Bit 0x20 counts as both action and fire.
    	return (
    		(0 != inKeys) &&
    		(
    			((inKeys & 0x10) != 0) ||
    			((inKeys & 0x800) != 0) ||
    			((inKeys & 0x20) != 0)
    		)
    	);
    }
    
    /**
     * Checks whether or not we're dealing with a fire-oriented key event.
     * 
     * @param inKeys The key bits to test.
     */
    public static boolean hasFireKey(final int inKeys)
    {
    	return (0 != inKeys) && ((inKeys & 0x20) != 0);
    }
    
    /**
     * Checks whether or not we're dealing with a back-oriented key event.
     * 
     * @param inKeys The key bits to test.
     */
    public static boolean hasBackKey(final int inKeys)
    {
    	return (0 != inKeys) && ((inKeys & 0x40) != 0);
    }
    
    /**
     * Checks whether or not we're dealing with any key event.
     * 
     * @param inKeys The key bits to test.
     */
    public static boolean hasAnyKey(final int inKeys)
    {
    	return 0 != inKeys;
    }
    
}
