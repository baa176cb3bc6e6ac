/*
 * Saves a feed's first items to a private file and restores them later on a background task.
 * Saving writes a JSON array to secret_posts plus the type number. For feeds other than type 4 it
 * also stores in shared preferences a parallel list of ids, 1 for SecretPost and 2 for Promo,
 * which the loader uses to pick each element's class.
 */
package ly.secret.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.BaseAdapter;

import com.bugsnag.android.Bugsnag;
import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import ly.secret.android.model.PendingSecretPost;
import ly.secret.android.model.Promo;
import ly.secret.android.model.SecretPost;

public class DiskPersistenceUtil {
	final static Gson gson = Util.getGson();

	public static void saveSecrets(int type, List<Object> secrets, Context context) {
		try {
			// At most 40 items are kept. From 50 items the first 40 are taken, and if 3 of them
			// are pending posts only 37 elements and 37 ids are written.
			int numberToWrite = Math.min(40, secrets.size());
			List<Object> secretsSubset = new ArrayList<Object>(secrets.subList(0, numberToWrite));
			List<Integer> typeIds = new ArrayList<Integer>();

			// Type 4 holds notifications, which are stored without post type ids
			if (type != 4) {
				List<Object> objectArray = new ArrayList<Object>();
				for (Object object : secretsSubset) {
					if (object instanceof SecretPost) {
						typeIds.add(1);
						objectArray.add(object);
					} else if (object instanceof Promo) {
						typeIds.add(2);
						objectArray.add(object);
					} else if (object instanceof PendingSecretPost) {
						// Don't save
					}
				}
				secretsSubset = objectArray;
			}

			// Convert to JSON String
	    	String data = gson.toJson(secretsSubset);

	    	FileOutputStream outputStream = null;
	    	String filename = "secret_posts" + type;
	    	Log.verbose("WriteSecretsToDisk", String.format("Writing %d secrets to %s file of type %d",
	    			numberToWrite, filename, type));

    	    // MODE_PRIVATE replaces any earlier file of the same name. The id list is committed
    	    // only after the file write has succeeded.
    	    outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
    	    try {
    	    	outputStream.write(data.getBytes());
    	    } finally {
    	    	outputStream.close();
    	    }

    	    if (type != 4) {
    	    	PreferenceManager.getDefaultSharedPreferences(context).
					edit().putString("pref_post_type_array" + type,
						gson.toJson(typeIds)).commit();
    	    }
		} catch (Exception e) {
			// An Exception from any step is reported to Bugsnag and not rethrown to the caller.
			Bugsnag.notify(e);
		}
	}

	/**
	 * Returns at once; the thread-pool executor lets loads of different feeds run in parallel.
	 */
	public static void loadSecrets(int type, Context context, BaseAdapter adapter) {
		new DiskPersistenceUtil$LoadSecretsFromDisk(type, context, adapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
