/*
 * Stores and resolves a default tab index for each space in the default shared preferences, one
 * int per space under a fixed prefix plus the space id. getDefaultTab prefers a saved value and
 * otherwise derives 0 or 1 from the cached sub-streams. saveDefaultTab writes a value, and
 * clearDefaultTabs removes the keys of the spaces currently in the cache.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import ly.secret.android.model.SecretCache;
import ly.secret.android.model.Space;
import ly.secret.android.model.SpaceGroup;
import ly.secret.android.model.Stream;

public class ActiveTabHelper {

	public static int getDefaultTab(Context context, String spaceId) {
		// The "activity" space returns tab 0 before preferences are read, so a saved value for it
		// is ignored.
		if ("activity".equals(spaceId)) {
			return 0;
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A saved value wins over the cache-derived default, even if the cached sub-streams have
		// changed since it was saved.
		if (preferences.contains(prefKey(spaceId))) {
			Logger.logVerbose("ActiveTabHelper",
					spaceId + " default tab found, returning: " + preferences.getInt(prefKey(spaceId), 0));
			return preferences.getInt(prefKey(spaceId), 0);
		}

		// We need to figure out the default tab based on the first tab
		List<Stream> list = SecretCache.getSubStreams(spaceId);
		// With no saved value, tab 0 is chosen only when the first cached sub-stream exists and is
		// flagged Default; a null or empty list, or a null first entry, gives 1.
		if (list != null && !list.isEmpty() && list.get(0) != null && list.get(0).Default) {
			Logger.logVerbose("ActiveTabHelper", spaceId + " default NOT found, returning: " + 0);
			return 0;
		}
		Logger.logVerbose("ActiveTabHelper", spaceId + " default NOT found, returning: " + 1);
		return 1;
	}

	public static void saveDefaultTab(Context context, String spaceId, int tab) {
		Logger.logVerbose("ActiveTabHelper", "saving default tab for  " + spaceId + " " + tab);
		// Overwrites any earlier value for the space, and apply writes it asynchronously.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(prefKey(spaceId), tab).apply();
	}

	public static void clearDefaultTabs(Context context) {
		// Only keys of spaces present in the cache are removed; a saved tab for a space that is
		// not cached stays in preferences.
		List<SpaceGroup> spaceGroups = SecretCache.getSpaces();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		for (SpaceGroup spaceGroup : spaceGroups) {
			if (spaceGroup.Spaces != null) {
				for (Space space : spaceGroup.Spaces) {
					editor.remove(prefKey(space.spaceId));
				}
			}

		}
		// All removals are committed together in a single apply.
		editor.apply();
	}

	private static String prefKey(String spaceId) {
		// For example, space id abc gives the key pref_active_tab_abc.
		return "pref_active_tab_" + spaceId;
	}


}
