/*
 * Wraps the cn.shuzilm Main SDK behind static flags. initSdk runs once, and not at all while
 * enabled is false. It loads SDK classes on the main thread, then on a background thread
 * initializes the SDK and marks it ready. When appId and serverUrl are both given, it also sets
 * the store config, passes the appId and caches a query id from a callback. Until the needed flags
 * are set, the other methods return null or -1 instead of calling the SDK, so callers must handle
 * those values.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.shuzilm.core.Main;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShuzilmWrapper {

    /**
     * Set by setStoreConfig; recordEvent needs both this and ready.
     */
    public static boolean storeConfigured = false;

    /**
     * Set on the first initSdk call, before the SDK is initialized, so it means the setup has
     * started rather than finished.
     */
    public static AtomicBoolean initStarted = new AtomicBoolean();

    public static AtomicBoolean enabled = new AtomicBoolean(true);

    public static String setQueryId(String queryId) {
        ShuzilmWrapper.queryId = queryId;
        return queryId;
    }

    public static boolean setReady(boolean ready) {
        ShuzilmWrapper.ready = ready;
        return ready;
    }

    /**
     * volatile so that values written on the init thread or the callback thread are seen by other
     * threads.
     */
    public static volatile String queryId;
    public static volatile boolean ready;

    //在主线程上预先加载SDK的类
    public static void preloadOnMainThread() {
        try {
            Class.forName("cn.shuzilm.core.Main");
            Class.forName("cn.shuzilm.core.DUHelper");
        } catch (Throwable e) {
        }
    }

    public static void initSdk(final Context context, final String appId, final String serverUrl) {

        if (!enabled.get()) {
            return;
        }

        if (initStarted.getAndSet(true)) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());

        // On the main thread the classes load at once. Otherwise the load is posted ahead of
        // pending main-thread messages. Starting the background thread does not wait for this
        // load.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            preloadOnMainThread();
        } else {
            handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    preloadOnMainThread();
                }
            });
        }

        Thread initThread = new Thread("") {
            @Override
            public void run() {
                StartupHelper.init(context, "");
                try {
                    Main.init(context, "");

                    // ready must be set first because setData returns -1 while ready is false.
                    ShuzilmWrapper.setReady(true);

                    if (serverUrl != null && appId != null) {
                        ShuzilmWrapper.setStoreConfig(context, serverUrl);
                        ShuzilmWrapper.setData("", appId);

                        ShuzilmWrapper.queryIdWithCallback(context, serverUrl, null, 1, new ShuzilmListener() {
                            @Override
                            public void handler(String uniqId) {
                                // Empty ids are ignored so that a query id cached earlier is kept.
                                if (!TextUtils.isEmpty(uniqId)) {
                                    ShuzilmWrapper.setQueryId(uniqId);
                                }
                            }
                        });
                    }

                } catch (Throwable t) {

                }
            }
        };
        initThread.start();
    }

    public static void setStoreConfig(Context context, String storeName) {
        if (!enabled.get()) {
            return;
        }
        if (!initStarted.get()) {
            return;
        }
        Main.setConfig("store", storeName);
        storeConfigured = true;
    }

    public static Map recordEvent(Context context, String tag, String key, String value, ShuzilmListener cb) {

        if (!enabled.get()) {
            return null;
        }
        // This path checks ready and storeConfigured but not initStarted; both flags are set only
        // after initSdk has started.
        if (ready && storeConfigured) {
            return Main.onEvent(context, tag, key, value, 1, cb);
        }
        return null;
    }

    public static int setData(String field, String value) {
        if (!enabled.get()) {
            return -1;
        }
        if (!initStarted.get()) {
            return -1;
        }
        if (!ready) {
            return -1;
        }
        return Main.setData(field, value);
    }

    public static String getQueryId(Context context, String tag, String value) {

        if (!enabled.get()) {
            return null;
        }

        if (!initStarted.get()) {
            return null;
        }

        if (!ready) {
            return null;
        }

        // Once a non-empty id is cached, later calls return it without calling the SDK, whatever
        // tag and value they pass.
        if (TextUtils.isEmpty(queryId)) {
            queryId = Main.getQueryID(context, tag, value);
        }
        return queryId;
    }

    public static Map queryIdWithCallback(Context context, String tag, String value, int op, ShuzilmListener cb) {

        if (!enabled.get()) {
            return null;
        }

        if (!initStarted.get()) {
            return null;
        }

        if (!ready) {
            return null;
        }

        return Main.getQueryID(context, tag, value, op, cb);
    }

}
