package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps why an event was refused or not delivered, and logs it.
 */
public class ErrorReporter {

    /**
     * Synchronized so reports can be added from several threads at once.
     */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    public static void report(String eventId, String logger, String reason, String message, String scope) {
        // The scope comes first, for example "event e1 (main): refused, quota".
        String report = scope + " " + eventId + " (" + logger + "): " + reason + ", " + message;
        reports.add(report);
        Log.w("ErrorReporter", report);
    }
}
