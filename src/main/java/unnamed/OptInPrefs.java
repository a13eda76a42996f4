package unnamed;

import android.content.Context;

/**
 * The user's consent to personalized ads; given until the user says otherwise.
 */
public class OptInPrefs {

    public static boolean isOptedIn(Context context) {
        // Default true: when nothing is stored, the user counts as opted in.
        return PrefUtils.getBoolean(context, "privacy", "opt_in", true);
    }

    public static void setOptedIn(Context context, boolean optedIn) {
        // Written with apply(); a read right afterwards in this process already sees the new
        // value.
        PrefUtils.putBoolean(context, "privacy", "opt_in", optedIn);
    }
}
