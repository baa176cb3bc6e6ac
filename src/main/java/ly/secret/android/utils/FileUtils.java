/*
 * Resolves a file by name in the root of external storage, creating it empty if absent, and can
 * return it as a file Uri. getFile and getFileUri both return null when storage is not mounted or
 * the file cannot be created.
 */
package ly.secret.android.utils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static boolean isExternalStorageMounted() {
    	String state = Environment.getExternalStorageState();
    	if (state.equals(Environment.MEDIA_MOUNTED)) {
    	    return true;
    	}
    	return false;
    }
    
    public static Uri getFileUri(String name) {
    	File file = getFile(name);
    	if (file == null) {
    	    return null;
    	}
    	return Uri.fromFile(file);
    }
    
    public static File getFile(String name) {
    	File file = null;

        if (isExternalStorageMounted()) {
            file = new File(Environment.getExternalStorageDirectory(), name);
            try {
            	// Create file
                file.createNewFile();
			} catch (IOException e) {
				file = null;
			}
        }
        
        return file;
    }
}
