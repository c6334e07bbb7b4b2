/*
 * Layout values derived once from the sizes in Constants, plus a mutable scroll offset; the row
 * count subtracts two large-font lines and 24 pixels of spacing.
 */
package unnamed;

public final class Layout
{
    /**
     * 屏幕宽度的两倍。
     */
    public final static int doubleScreenWidth = Constants.screenWidth << 1;

    
    public static int scrollOffset = 0;
    
    /**
     * 可见的小字体文本行数。
     */
    public final static int visibleRows = 
			(Constants.screenHeight -
					Constants.largeFont.getHeight() - 8
					- Constants.largeFont.getHeight() - 10
					- 6)
					/ (Constants.smallFont.getHeight() + 1);
}
