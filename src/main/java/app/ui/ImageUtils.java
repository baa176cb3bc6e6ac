/*
 * Formats byte arrays as lowercase hex through one shared char buffer, and reports how many bytes
 * a bitmap's pixels occupy.
 */
package app.ui;

import android.graphics.Bitmap;
import android.os.Build;

public class ImageUtils
{
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
	/**
	 * Holds 64 chars, so input to bytesToHex is limited to 32 bytes.
	 */
	private static final char[] hexBuffer = new char[64];

	/**
	 * Synchronized because every call writes into the shared buffer. Example: bytes 0x0f, 0xa0
	 * give "0fa0".
	 */
	public static synchronized String bytesToHex(byte[] bytes)
	{
		return encodeHex(bytes, hexBuffer);
	}
	
    private static String encodeHex(byte[] data, char[] chars) 
    {
        for (int i = 0; i < data.length; i++) 
        {
            int unsignedByte = data[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[unsignedByte >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[unsignedByte & 0xF];
        }
        return new String(chars, 0, data.length * 2);
    }
    
    public static int getBitmapByteSize(Bitmap bitmap) 
    {
        if (Build.VERSION.SDK_INT >= 19) 
        {
            // From API 19 this counts the whole allocation, which can exceed the current pixels
            // when the bitmap was reused.
            return bitmap.getAllocationByteCount();
        } 
        return bitmap.getHeight() * bitmap.getRowBytes();
    }
}
