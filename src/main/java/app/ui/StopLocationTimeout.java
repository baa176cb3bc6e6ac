/*
 * Posted by LocationTracker 30 seconds after it starts a single update, and ends that request
 * through stopUpdates when it runs.
 */
package app.ui;

class StopLocationTimeout implements Runnable {
    final LocationTracker tracker;

    StopLocationTimeout(LocationTracker locationTracker) {
        this.tracker = locationTracker;
    }

    @Override
    public void run() {
        Logger.logVerbose("LocManager", "Halting location updates, timeout expired");
        tracker.stopUpdates();
    }
}
