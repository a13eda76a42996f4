/*
 * Holds one lazily created cached thread pool shared by the push code; it starts threads as tasks
 * arrive and reuses idle ones.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

	public static final LazyValue<TaskExecutor> factory = new LazyValue<TaskExecutor>() {
		public TaskExecutor create() {
			return new TaskExecutor();
		}
	};

	private ExecutorService executor;

	private TaskExecutor() {
		executor = Executors.newCachedThreadPool();
	}

	public static TaskExecutor getInstance() {
		return factory.get();
	}

	public ExecutorService getExecutor() {
		return executor;
	}

}
