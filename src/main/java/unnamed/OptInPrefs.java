package unnamed;

import android.content.Context;

/**
 * The user's consent to personalized ads; given until the user says otherwise.
 */
public class OptInPrefs {

    public static boolean isOptedIn(Context context) {
        return context.getSharedPreferences("privacy", Context.MODE_PRIVATE).getBoolean("opt_in", true);
    }

    public static void setOptedIn(Context context, boolean optedIn) {
        context.getSharedPreferences("privacy", Context.MODE_PRIVATE).edit().putBoolean("opt_in", optedIn).apply();
    }
}
