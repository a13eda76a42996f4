package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * The periodic cloud job: its broadcast action, and the values it keeps for the server.
 */
public class JobHelper {

    /**
     * Also the broadcast action MainProcessTasks schedules, so changing it changes the alarm's
     * intent.
     */
    public static final String CACHE_KEY = "unnamed.cloud.PERIODIC_SYNC";

    public static Map<String, ?> getAllPrefs() {
        return AppContext.getContext().getSharedPreferences("cloud_job", Context.MODE_PRIVATE).getAll();
    }
}
