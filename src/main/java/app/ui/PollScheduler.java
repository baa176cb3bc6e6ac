/*
 * Runs polling jobs keyed by id on a Handler. A scheduled task first runs one second later; each
 * run loads data through its PollSource, stores it back and reposts itself, for eleven runs in
 * total, before marking itself finished. The scheduler is a process-wide singleton, and its map of
 * tasks is the state that the query methods read.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

public class PollScheduler {
	private static PollScheduler instance;
	private HashMap<String, PollTask> timers;
	private Handler handler;
	private Context context;

	private PollScheduler(Context context) {
		this.context = context;
		timers = new HashMap<String, PollTask>();

		handler = new Handler();
	}

	/**
	 * The first call fixes the context and the thread whose Looper the Handler uses; later calls
	 * return the same instance and ignore their argument.
	 */
	public static PollScheduler getInstance(Context context) {
		if (instance == null) {
			instance = new PollScheduler(context);
		}
		return instance;
	}

	/**
	 * An id that is already known returns its existing task untouched, even after it has finished,
	 * because tasks are never removed from the map.
	 */
	public PollTask schedule(String id, PollSource callback) {
		if (timers.containsKey(id)) {
			return timers.get(id);
		}

		timers.put(id, new PollTask(callback, id));
		PollTask task = timers.get(id);
		// The first run happens one second after scheduling.
		handler.postDelayed(task, 1000);

		return task;
	}

	public boolean isDone(String id) {
		return (timers.containsKey(id) && timers.get(id).finished);
	}

	public boolean hasTask(String id) {
		return timers.containsKey(id);
	}

	/**
	 * -1 means there is no task for the id, but a finished task also reports -1 after its last
	 * decrement.
	 */
	public int getRemaining(String id) {
		if (timers.containsKey(id)) {
			return timers.get(id).remaining;
		}
		return -1;
	}

	public class PollTask implements Runnable {
		PollSource callback;
		String id;
		/**
		 * Starts at 10 and drops by one per run. The task reposts while the value is still 0 or
		 * more, so runs 1 to 10 leave 9 down to 0 and repost, and run 11 leaves -1 and finishes.
		 */
		int remaining;
		boolean finished;

		public PollTask(PollSource callback, String id) {
			this.callback = callback;
			this.id = id;
			this.remaining = 10;
			this.finished = false;
		}

		@Override
		public void run() {
			// Each tick passes the holder it loaded for the id straight back to store.
			ChatAdapter.MessageHolder date = callback.load(id);
			remaining -= 1;
			callback.store(id, date);

			if (remaining >= 0)
				handler.postDelayed(this, 1000);
			else
				finished = true;
		}
	}

	/**
	 * Supplier and sink for a task's data, called on the Handler's thread.
	 */
	public interface PollSource {
		ChatAdapter.MessageHolder load(String id);

		void store(String id, ChatAdapter.MessageHolder holder);
	}
}
