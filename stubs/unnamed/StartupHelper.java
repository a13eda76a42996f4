package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Shuzilm SDK's startup helper: it records the calls.
 */
public class StartupHelper {

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, String key) {
        calls.add("init " + key);
    }
}
