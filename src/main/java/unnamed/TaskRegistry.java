package unnamed;

import android.content.Context;

/**
 * The download tasks the download service holds in memory, by id.
 */
public class TaskRegistry {

    public static TaskRegistry instance;

    /**
     * Guard access by synchronizing on this list, as unregister does.
     */
    public final TaskList<DownloadRequest> tasks = new TaskList<>();

    public static synchronized TaskRegistry getInstance(Context context) {
        // context is never read; the single instance is created lazily under the class lock.
        if (instance == null) {
            instance = new TaskRegistry();
        }
        return instance;
    }

    /**
     * Forgets the task, so that the next pass reads it from its row again.
     */
    public void unregister(long id) {
        synchronized (tasks) {
            tasks.remove(id);
        }
    }
}
