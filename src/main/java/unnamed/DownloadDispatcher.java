/*
 * Runs downloads through a shared singleton that lets at most five tasks be active at once and
 * queues the rest in insertion order. enqueue adds a pending task and promotes. removeTask frees a
 * slot and promotes again; when both collections are then empty, it wakes threads waiting on the
 * dispatcher's monitor. Every method synchronizes on the same instance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DownloadDispatcher {
    public static final DownloadDispatcher instance = new DownloadDispatcher();

    public final LinkedHashMap<Long, DownloadRequest> pendingTasks;
    public final TaskList<DownloadRequest> activeTasks;

    public DownloadDispatcher() {
        this.pendingTasks = new LinkedHashMap<>();
        activeTasks = new TaskList<>();
    }

    public static DownloadDispatcher getInstance() {
        return instance;
    }

    private synchronized void promoteTasks() {
        Iterator<Long> keys = pendingTasks.keySet().iterator();
        ArrayList<Long> removedKeys = new ArrayList<>();
        // Promoted ids are collected and removed after the loop, because removing through the map
        // while its key iterator is open would invalidate the iterator.
        while (activeTasks.size() < 5 && keys.hasNext()) {
            Long taskId = keys.next();
            DownloadRequest task = pendingTasks.get(taskId);
            task.startDownload();
            removedKeys.add(taskId);
            // With 3 active and 4 pending, two tasks start here and two stay pending.
            activeTasks.put(taskId, pendingTasks.get(taskId));
        }

        for (Long key : removedKeys) {
            pendingTasks.remove(key);
        }
    }

    public synchronized void enqueue(DownloadRequest task) {
        // A duplicate id, pending or active, is ignored.
        if (!hasTask(task.id)) {
            pendingTasks.put(task.id, task);
            promoteTasks();
        }
    }

    public synchronized boolean hasTask(long downloadId) {
        return pendingTasks.containsKey(downloadId) || activeTasks.indexOfKey(downloadId) >= 0;
    }

    public synchronized void removeTask(long taskId) {
        activeTasks.remove(taskId);
        promoteTasks();
        if (activeTasks.size() == 0 && pendingTasks.size() == 0) {
            notifyAll();
        }
    }
}
