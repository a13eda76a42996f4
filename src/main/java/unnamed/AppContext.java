package unnamed;

import android.content.Context;

/**
 * The application context, kept once the SDK starts.
 */
public class AppContext {

    public static Context context;

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context get() {
        return context;
    }
}
