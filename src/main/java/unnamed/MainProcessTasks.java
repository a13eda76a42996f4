/*
 * Registers an inexact hourly alarm that broadcasts the JobHelper.CACHE_KEY action to this
 * package, first firing about an hour after start.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Schedules the periodic cloud job: an hourly broadcast of JobHelper.CACHE_KEY to this app.
 */
public class MainProcessTasks {

    public static void start() {
        Context context = AppContext.getContext();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // setPackage limits delivery to this app's receivers.
        Intent intent = new Intent(JobHelper.CACHE_KEY).setPackage(context.getPackageName());
        // The same request code and intent give back one PendingIntent, so calling start again
        // replaces the alarm instead of adding another.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME does not wake the device; a due alarm waits until it wakes.
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, pending);
    }
}
