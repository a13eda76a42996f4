/*
 * Passes the given context straight on to AppContext.init.
 */
package unnamed;

import android.content.Context;

public class ContextInitializer {

    public static void init(Context context) {
        AppContext.init(context);
    }
}
