package unnamed;

import android.util.LongSparseArray;

/**
 * Download tasks by id.
 */
public class TaskList<T> extends LongSparseArray<T> {
}
