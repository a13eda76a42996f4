package unnamed;

import android.os.Looper;

public class HandlerSupport {

    /**
     * True on a thread that can own a Handler.
     */
    public static boolean isAvailable() {
        // On a thread without a Looper, such as a plain pool thread, new Handler() throws.
        return Looper.myLooper() != null;
    }
}
