/*
 * Loads PNG images and resource streams from the application's own resources and tests two
 * axis-aligned rectangles for overlap; the shared Random is there for callers that need random
 * numbers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

//==============================================================================
/**
 * 用于图形处理的工具。
 */
//==============================================================================
public final class GraphicsUtil
{
    public static Random random = new Random();
    
    //========================================
    /**
     * 读取图像文件并返回系统包装的图像类。
     * 会自动在文件名后面添加“.png”。
     * 
     * @return 一个图像。
     */
    //========================================
    public static Image loadImage(String inF)
    {
        // The suffix is added only when missing, so "bg" and "bg.png" both load bg.png.
        if (!inF.endsWith(".png"))
            inF = new StringBuffer().append(inF).append(".png").toString();
        try
        {
            return Image.createImage(inF);
        }
        catch (final IOException oEx)
        {
            // A failed load is printed and yields null, so callers must check the result.
            oEx.printStackTrace();
            return null;
        }
    }
    
    /**
     * 调用 {@link #loadImage(String) loadImage()}。
     */
    public static Image loadImageFile(String inF) { return loadImage(inF); }

    /**
     * 开启指定的资源文件并返回对应的 {@code DataInputStream}。
     * 
     * @param inFile 要打开的文件。
     */
    public static DataInputStream openResource(final String inFile)
    {
        // A missing resource gives null, as loadImage does for a missing image.
        final InputStream in = "".getClass().getResourceAsStream(inFile);
        return in == null ? null : new DataInputStream(in);
    }
        
    /**
     * 检查两个长方形是否重叠。
     * 
     * @return {@code true} 代表重叠。
     */
    public static boolean rectsOverlap(int x1, int y1,
                                       int w1, int h1, 
                                       int x2, int y2,
                                       int w2, int h2)
    {
        // Overlap is judged by comparing the distance between centres with half the summed sizes;
        // the shifts halve with truncation, so odd sizes lose half a pixel.
        int cx1 = x1 + (w1 >> 1);
        int cy1 = y1 + (h1 >> 1);

        int cx2 = x2 + (w2 >> 1);
        int cy2 = y2 + (h2 >> 1);

        int dx = Math.abs(cx1 - cx2);
        int dy = Math.abs(cy1 - cy2);
        
        // Touching edges count as overlap: rects at x 0 and 10, both 10 wide, have centres 5 and
        // 15, so dx is 10, which equals (10+10)>>1 = 10, giving true.
        if (dx <= ((w1+w2) >> 1) && dy <= ((h1+h2) >> 1))
            return true;
        else
            return false;
    }
}
