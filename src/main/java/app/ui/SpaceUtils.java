/*
 * Reports whether any cached space holds at least one secret, scanning each space group from
 * SecretCache and stopping at the first match.
 */
package app.ui;

import java.util.List;

import ly.secret.android.model.SecretCache;
import ly.secret.android.model.Space;
import ly.secret.android.model.SpaceGroup;

public class SpaceUtils {

    public static boolean hasSecrets() {
        List<SpaceGroup> groups = SecretCache.getSpaces();
        // A missing groups list, null space lists and null spaces are all skipped, so an empty or
        // unloaded cache gives false.
        if(groups == null)
            return false;
        for (SpaceGroup group : groups) {
            if (group.Spaces == null)
                continue;
            for (Space space : group.Spaces) {
                if (space == null)
                    continue;
                if (space.numSecrets > 0)
                    return true;
            }
        }
        return false;
    }
}
