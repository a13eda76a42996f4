package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs work on the main thread: at once when already there, else posted to it.
 */
public class MainThread {

    /**
     * On the main thread the work finishes before run returns. Elsewhere it runs later, so its
     * result is never returned.
     */
    public static void run(final Callable<?> work) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    work.call();
                } catch (Exception e) {
                    android.util.Log.w("MainThread", e);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
