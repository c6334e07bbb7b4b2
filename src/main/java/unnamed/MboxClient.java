/*
 * Sets up the client: settings are read from a record store, a user agent string is built from the
 * platform property, and screen and font sizes are kept as "WxH" strings. A PageScreen is then
 * created, given the game engine, sent action 1 when logged in or 0 otherwise, shown, and run on
 * its own thread. Settings persist as a single record, id 1, in the store named "mboxclient", and
 * a non-empty _server setting replaces HttpRequest.baseUrl when settings load.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MboxClient
{
    private final static String PROGRAM_VERSION = "SN2010-";
    private final static String BUILD_NUMBER = "4";
    
    /**
     * 用于保存所有的持久化数据，例如登陆状态。
     */
    private static RecordStore store = null;
    
    /**
     * 当前用户的 UA 标识。初始化后不再改变。
     */
    private String userAgent;

    private String screenSize;
    
    public int width;
    public int height;
    
    private String largeFontMetrics;
    private String mediumFontMetrics;
    private String smallFontMetrics;
    
    public boolean hasPointer;
    
    /**
     * 持久化的设置，从记录存储中载入。
     * 
     * <li><p>_uid：非空时表示已登录。
     * <p><li>_server：服务器地址。
     */
    public Hashtable settings;
    
    public Display     display;    
    public Displayable displayable;
    public MIDlet      midlet;
    
    public final int leftSoftKey;
    public final int rightSoftKey;
    public int cellWidth;
    public int cellHeight;
    public int depth;

    public String baseUrl;
    
    /**
     * Top-level rendering view of this client.
     */
    private BaseScreen screen;
    private GameCanvas2 engine;
    
    public static boolean loaded = false;
    
    public MboxClient(MIDlet midlet, Display d, Displayable c, GameCanvas2 engine,
    		int width, int height,
                      final int leftSoftKey, final int rightSoftKey, int cw, int ch, int depth, String base, 
                      boolean twUA)
    {
        // Settings are loaded first because isLoggedIn, called further down to choose the first
        // screen action, reads _uid from them.
        settings = loadSettings();
        if (settings == null) settings = new Hashtable();
        
        String platform = System.getProperty("microedition.platform");
        // a device that names no platform sends an empty name
        if (platform == null) platform = "";
        int idx = platform.indexOf('/');
        if (idx > 0) platform = platform.substring(0, idx - 1);
        userAgent = new StringBuffer(PROGRAM_VERSION)
            .append(platform).append('/').append(BUILD_NUMBER)
            .toString();
        
        this.display     = d;
        this.displayable = c;
        this.midlet      = midlet;
        
        this.width  = width;
        this.height = height;
        
        this.leftSoftKey = leftSoftKey;
        this.rightSoftKey = rightSoftKey;
        
        cellWidth  = cw;
        cellHeight = ch;
        this.depth = depth;
        
        baseUrl = base;
        
        // Written as width, 'X', height, for example 240X320.
        screenSize = new StringBuffer().append(this.width).append('X').append(this.height).toString();
        
        String metricsString = String.valueOf((char) 22269); // 国 U+56FD
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        // Each metrics string is the width of one CJK glyph, 'X', then the font height, for
        // example 12X14.
        largeFontMetrics = new StringBuffer().append(f.stringWidth(metricsString)).append('X')
            .append(f.getHeight()).toString();
        
        f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        mediumFontMetrics = new StringBuffer().append(f.stringWidth(metricsString)).append('X')
        .append(f.getHeight()).toString();
        
        f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        smallFontMetrics = new StringBuffer().append(f.stringWidth(metricsString)).append('X')
        .append(f.getHeight()).toString();
        
        this.engine = engine;
        screen = new PageScreen(this);
    	screen.setGameEngine(engine);
        // 未登录先提示登录，已登录直接浏览
        screen.onAction(isLoggedIn() ? 1 : 0);
        display.setCurrent(screen);
        // The screen is made current before its thread starts; the thread runs the screen's own
        // run method.
        new Thread(screen).start();
        
    }
    
    public final boolean isLoggedIn()
    {
        // A missing _uid and a _uid whose string form is empty both mean logged out.
        if ((settings.get("_uid") == null) || settings.get("_uid").toString().length() <= 0)
            return false;
        return true;
    }
    
    public final int openScreen()
    {
        // Action 2 goes to the current screen; the return value is always 1.
        screen.onAction(2);
        
        return 1;
    }
    
    public static void saveRecord(byte[] b)
    {
        try
        {
            // The whole settings blob replaces record 1; any failure, such as an unavailable
            // store, is only printed.
            getRecordStore().setRecord(1, b, 0, b.length);
        }
        catch (Exception e) { e.printStackTrace(); }
    }
    
    private static RecordStore getRecordStore() throws RecordStoreException
    {
        // The store handle is cached in a static field; on the first call in a run the store is
        // opened, created if absent, and an empty record is appended so that a new store has a
        // record 1.
        if (store == null)
        {
            store = RecordStore.openRecordStore("mboxclient", true);
            byte[] b = new byte[0];
            store.addRecord(b, 0, b.length);
        }
        return store;
    }

    private Hashtable loadSettings()
    {
        Hashtable ht = new Hashtable();
        byte[]    b = readRecord();
        
        // No record, or an empty one, gives these defaults and also skips the _server check below.
        if (b == null)
        {
        	ht.put("_vCInterval", "5");
        	ht.put("_vTInterval", "3");
        	ht.put("_vertifyValue", "0");
        	ht.put("_lastvTime", "0");
        	return ht;
        }
        
        // Any read error ends parsing silently, and the entries read before it are kept.
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            DataInputStream      dis = new DataInputStream(bais);
            // Record layout: a short entry count, then for each entry a byte key length, the key
            // bytes, a short value length and the value bytes, both in modified UTF-8; for example
            // count 1, length 4 "_uid", length 2 "42".
            short entries = dis.readShort();
            for (int i = 0; i < entries; ++ i)
            {
                byte keyLength = dis.readByte();
                byte[] key = readBytes(keyLength, dis);
                String keyv = decodeString(key, 0, keyLength);
                
                short valLength = dis.readShort();
                byte[] bytes = readBytes(valLength, dis);
                String valv = decodeString(bytes, 0, valLength);
                
                ht.put(keyv, valv);
            }
        }
        catch (Exception e)
        {
        }
        
        // A stored server address overrides the default base URL used for HTTP requests.
        String _server = (String) ht.get("_server");
        if (_server != null && _server.length() > 0) {
        	HttpRequest.baseUrl = _server;
        }
        
        return ht;
    }
    
    private static byte[] readRecord()
    {
        byte[] record = null;
        try
        {
            record = getRecordStore().getRecord(1);
        }
        catch (Exception e) { e.printStackTrace(); }        
        // A missing or zero-length record is reported as null, which loadSettings treats as having
        // no saved settings.
        if (record == null || record.length == 0) {
        	return null;
        } else {
        	return record;
        }
    }
    
    // convert a modified UTF-8 byte array into Java String
    private static String decodeString(byte[] bytes, int i, int length)
    {
        String ret1 = "";
        ByteArrayInputStream bais = null;
        DataInputStream      dis = null;
        
        try
        {
            // readUTF expects a two-byte big-endian length before the data, so one is prepended: a
            // length of 5 gives the bytes 0x00 0x05.
            byte bytes_with_length[] = new byte[ length + 2 ];
            
            bytes_with_length[0] = (byte) (length >> 8);
            bytes_with_length[1] = (byte)  length;
            System.arraycopy(bytes, 0, bytes_with_length, 2, length);

            bais = new ByteArrayInputStream( bytes_with_length );
            dis  = new DataInputStream( bais );

            // Any failure leaves the result empty; for an empty field readBytes passes null,
            // arraycopy throws, and the field decodes to the empty string.
            ret1 = dis.readUTF();

            dis .close(); dis  = null;
            bais.close(); bais = null;
        }
        catch (IOException e) {}
        catch (Exception e) { }
        finally
        {
            if (dis != null)  try { dis.close();  } catch(IOException ex) { }
            if (bais != null) try { bais.close(); } catch(IOException ex) { }
        }
        
        return ret1;
    }
    
    private static byte[] readBytes(int length, DataInputStream di)
    {
        // Zero or negative lengths give null; a stream that ends early leaves the rest of the
        // array as zeros.
        if (length <= 0) return null;
        
        byte[] ret = null;
        try
        {
            ret = new byte[length];
            
            for (int i = 0; i < length; ++ i)
                ret[i] = di.readByte();
        }
        catch (IOException e) { }
        return ret;
    }
    
    public final PageScreen getMainScreen()
    {
        // The cast holds because the constructor is the only place screen is assigned, and it
        // assigns a PageScreen.
        return (PageScreen) screen;
    }
    
    public final BaseScreen getScreen() {
    	return screen;
    }

}
