/*
 * Background task that reads a feed saved by DiskPersistenceUtil.saveSecrets and puts it into the
 * cache. It reads the file named secret_posts plus the type number and parses it as a JSON array.
 * For type 4 each element becomes a ClientNotification; for other types each element becomes the
 * class named by the matching id in the stored post-type list. A missing file, a read or parse
 * failure, a count mismatch or an empty result all yield null, and onPostExecute then does
 * nothing.
 */
package ly.secret.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;

import ly.secret.android.model.ClientNotification;
import ly.secret.android.model.Promo;
import ly.secret.android.model.SecretCache;
import ly.secret.android.model.SecretPost;

class DiskPersistenceUtil$LoadSecretsFromDisk extends AsyncTask<Void, Void, Collection<Object>> {
	private int type;
	private Context context;
	private BaseAdapter adapter;

	DiskPersistenceUtil$LoadSecretsFromDisk(int type, Context context, BaseAdapter adapter) {
		this.type = type;
		this.context = context;
		this.adapter = adapter;
	}

	protected Collection<Object> doInBackground(Void... unused) {
		FileInputStream inputStream = null;
		try {
			inputStream = context.openFileInput("secret_posts" + type);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader bufferedreader = new BufferedReader(inputStreamReader);
		String inputString;
	    StringBuilder stringBuilder = new StringBuilder();
	    try {
	        // Lines are joined without separators; Gson writes the saved array as a single line,
	        // so nothing is lost.
	        while ((inputString = bufferedreader.readLine()) != null) {
	        	stringBuilder.append(inputString);
	        }
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				bufferedreader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	    try {
	    	// Parse the JSON into Secret objects
	    	String json = stringBuilder.toString();
	    	// An empty file parses to a JSON null, whose getAsJsonArray throws, and the load ends
	    	// in the catch below.
	    	JsonArray secretsJSON = new JsonParser().parse(json).getAsJsonArray();
	    	Collection<Object> secrets = new ArrayList<Object>();

	    	if (type == 4) {
	    		for (int i = 0; i < secretsJSON.size(); i++) {
	    			ClientNotification secret = DiskPersistenceUtil.gson.fromJson(
	    					secretsJSON.get(i), ClientNotification.class);
	    			secrets.add(secret);
	    		}
	    	} else {
	    		String postTypesString =
						PreferenceManager.getDefaultSharedPreferences(context).
						getString("pref_post_type_array" + type, null);
	    		if (TextUtils.isEmpty(postTypesString)) {
	    			return null;
	    		}

	    		ArrayList<Integer> postTypes =
						DiskPersistenceUtil.gson.fromJson(postTypesString, new TypeToken<ArrayList<Integer>>(){}.getType());

				// The id list and the file are written separately, so a differing count means they
				// do not belong together. For example, 37 ids against 36 elements drops the whole
				// load.
				if (postTypes == null || postTypes.size() != secretsJSON.size()) {
	    			return null;
	    		}

	    		for (int i = 0; i < postTypes.size(); i++) {
	    			int currentType = postTypes.get(i);
					Class<?> postCls;
	    			switch(currentType) {
	    			// Id 2 maps to Promo; 1 and any unknown id fall through to SecretPost.
	    			default:
	    			case 1:
	    				postCls = SecretPost.class;
	    				break;
	    			case 2:
	    				postCls = Promo.class;
	    				break;
	    			}
	    			Object secret = DiskPersistenceUtil.gson.fromJson(secretsJSON.get(i), postCls);
	    			secrets.add(secret);
	    		}
	    	}

	    	Log.verbose("WriteSecretsToDisk", String.format("Read %d secrets from disk of type %d", secrets.size(), type));

	    	// An empty array yields null, so the caller treats it like a missing file.
	    	return secrets.size() > 0 ? secrets : null;
	    } catch (Exception e) {
	    	// Catch all java.lang.Exception and all Gson exceptions.
	    	return null;
	    }
	}

	/**
	 * Runs on the main thread. Results reach the cache only when an adapter was given; with a null
	 * adapter the loaded data is discarded.
	 */
	protected void onPostExecute(Collection<Object> secrets) {
		if (secrets == null || secrets.size() <= 0) {
			return;
		}

		if (adapter != null) {
			if (type == 4) {
				SecretCache.addNotifications((Collection) secrets);
			} else {
				// The feed's number is its stream id in the cache, as FeedAdapter reads it.
				SecretCache.appendFromDisk(String.valueOf(type), secrets);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
