/*
 * Saves the in-memory SecretCache to two private app files and restores it from them: one file
 * holds the list of space groups, the other the map of substreams keyed by string. saveToDisk runs
 * on the calling thread and serializes both through ChatUtils. loadFromDiskAsync reads and
 * deserializes them on the thread-pool executor, then merges the results into SecretCache on the
 * main thread. clearDiskCache deletes both files.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import ly.secret.android.model.SecretCache;
import ly.secret.android.model.SpaceGroup;
import ly.secret.android.model.Stream;

public class SecretCacheStore {
    public static void loadFromDiskAsync(Context context) {
        CacheLoadTask task = new CacheLoadTask(context);
        // THREAD_POOL_EXECUTOR lets the load run in parallel with other AsyncTasks instead of
        // waiting behind them on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("CommitPrefEdits")
    public static void saveToDisk(Context context) {
        final long start = System.currentTimeMillis();
        FileOutputStream fos = null;
        try {
            // Both snapshots are taken before any writing starts, so the two files are written
            // from the same moment's data.
            List<SpaceGroup> allSpaces = SecretCache.getSpaces();
            ConcurrentHashMap<String, List<Stream>> allSubstreams = SecretCache.getAllSubstreams();

            // MODE_PRIVATE replaces any earlier content of the file.
            fos = context.openFileOutput("secret_space_groups_all", Context.MODE_PRIVATE);
            fos.write(ChatUtils.serialize(allSpaces));
            fos.close();

            final String message = String.format("Writing %d spaces to %s in %s",
                    allSpaces.size(), "secret_space_groups_all", (System.currentTimeMillis() - start) + "ms");
            Logger.logDebug("WriteSecretsToDisk", message);

            final long substreamStart = System.currentTimeMillis();
            fos = context.openFileOutput("secret_substreams_all", Context.MODE_PRIVATE);
            fos.write(ChatUtils.serialize(allSubstreams));
            fos.close();

            final String message2 = String.format("Writing %d substreams to %s in %s",
                    allSubstreams.size(), "secret_substreams_all", (System.currentTimeMillis() - substreamStart) + "ms");
            Logger.logDebug("WriteSecretsToDisk", message2);
        } catch (Throwable t) {
            // Every failure, serialization errors included, is reported rather than thrown;
            // closeQuietly closes whichever stream was open at that point.
            ChatUtils.closeQuietly(fos);
            CrashReporter.reportError(t);
        }
    }

    public static void clearDiskCache(Context context) {
        // A missing file is simply not deleted, and the boolean results are ignored.
        context.deleteFile("secret_space_groups_all");
        context.deleteFile("secret_substreams_all");
    }

    static class CacheLoadTask extends AsyncTask<Void, Void, Object> {
        private Context context;
        private List<SpaceGroup> spaceGroups;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes these field writes
         * visible to the main thread.
         */
        ConcurrentHashMap<String, List<Stream>> substreamsByGroup;

        CacheLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Void... params) {
            final long start = System.currentTimeMillis();

            FileInputStream input = null;
            try {
                // Without the space file nothing is restored: the method returns before touching
                // the substream file.
                input = context.openFileInput("secret_space_groups_all");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }

            try {
                // The cast checks only for a raw List. Any exception here, such as a wrong type or
                // a null result reaching size(), ends the load before substreams are read.
                spaceGroups = (List<SpaceGroup>) ChatUtils.deserialize(ChatUtils.readBytesSafely(input));
                final String message = String.format("Read %d spaces from disk of in %s",
                        spaceGroups.size(), (System.currentTimeMillis() - start) + "ms");
                Logger.logDebug("WriteSecretsToDisk", message);
                input.close();
            } catch (Exception e) {
                ChatUtils.closeQuietly(input);
                return null;
            }

            // Substreams are read only after the spaces loaded, so a damaged space file blocks
            // both.
            final long substreamStart = System.currentTimeMillis();
            try {
                input = context.openFileInput("secret_substreams_all");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }

            try {
                substreamsByGroup = (ConcurrentHashMap<String, List<Stream>>) ChatUtils.deserialize(ChatUtils.readBytesSafely(input));
                final String message2 = String.format("Read %d substreams from disk of in %s",
                        substreamsByGroup.size(), (System.currentTimeMillis() - substreamStart) + "ms");
                Logger.logDebug("WriteSecretsToDisk", message2);
                input.close();
            } catch (Exception e) {
                ChatUtils.closeQuietly(input);
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Disk spaces are added only while the in-memory list is empty, so spaces already in
            // memory take precedence over the disk copy; substreams are passed to
            // addAllSubstreamsFromDisk whenever they loaded.
            if (spaceGroups != null && SecretCache.getSpaces().size() == 0) {
                SecretCache.addSpaces(spaceGroups);
            }
            if (substreamsByGroup != null) {
                SecretCache.addAllSubstreamsFromDisk(substreamsByGroup);
            }
        }
    }
}
