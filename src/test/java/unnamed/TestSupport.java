/*
 * Static helpers shared by the Robolectric tests. They fetch the test Application and initialise
 * AppContext with it, write settings into the app's meta-data through the shadow PackageManager,
 * and fake an active network of a given type. The reset methods clear static state in the push,
 * cloud-config, download and SDK classes, using reflection for private fields. waitFor polls a
 * condition while draining the main looper.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

/** What the host app gives the SDK in tests: meta-data settings, Wi-Fi, and time for callbacks. */
public class TestSupport {

    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        // AppContext is initialised on every call, so its static context always points at the
        // current test's Application.
        AppContext.init(app);
        return app;
    }

    public static void setting(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // Editing the shadow's internal mutable PackageInfo changes what later meta-data reads
        // return; metaData starts out null, so a Bundle is created the first time.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        // A repeated key overwrites the earlier value, which is how a test can redirect
        // PUSH_SERVER_URL after setUp.
        info.applicationInfo.metaData.putString(key, value);
    }

    public static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The fake network is connected and available, with subtype 0 and the given type, such as
        // TYPE_WIFI.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Forgets the push SDK's process-wide state, as a new process would. */
    public static void resetPush() throws Exception {
        com.peltevio.sdk.push.PushSdk.sBuilder = null;
        PushRegistrar.factory.cachedValue = null;
        PushMessageDispatcher.factory.cachedValue = null;
        KeyValueStore.cache.clear();
        // The private static instance field is reached through reflection and set to null.
        java.lang.reflect.Field helper = PushDbHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        BridgeRegistry.setBridge(null);
    }

    /** Forgets cloud configuration's process-wide state, as a new process would. */
    public static void resetCloud() throws Exception {
        // Each flag is reset inside the AtomicBoolean its field holds, so the field keeps
        // referring to the same object.
        for (String name : new String[]{"initialized", "ready"}) {
            java.lang.reflect.Field field = CloudManager.class.getDeclaredField(name);
            field.setAccessible(true);
            ((java.util.concurrent.atomic.AtomicBoolean) field.get(null)).set(false);
        }
        java.lang.reflect.Field listeners = CloudManager.class.getDeclaredField("dataListeners");
        listeners.setAccessible(true);
        ((java.util.Map<?, ?>) listeners.get(null)).clear();
        ConfigCache.values.clear();
        ConfigCache.fileStates.clear();
        ConfigCache.loadedFiles.clear();
    }

    /** Forgets the download engine's process-wide state and provides its database. */
    public static void resetDownloads() {
        TaskRegistry.instance = null;
        DownloadDispatcher.getInstance().pendingTasks.clear();
        DownloadDispatcher.getInstance().activeTasks.clear();
        org.neptune.ext.download.ApolloDownloader.reporters.clear();
        // The download provider is registered under the authority com.sylatec.library.downloads.
        org.robolectric.Robolectric.setupContentProvider(DownloadProvider.class, "com.sylatec.library.downloads");
    }

    /** Forgets what a started SDK keeps for the process, as a new process would. */
    public static void resetSdk() throws Exception {
        // Calls resetPush and resetCloud first but not resetDownloads, then nulls or clears the
        // remaining SDK singletons, counters and flags.
        resetPush();
        resetCloud();
        HeraSdk.app = null;
        SdkInitializer.initialized.set(false);
        com.sylatec.library.SylaTecSDK.SDK = null;
        com.sylatec.library.BaseSylaTecProvider.activityCount = 0;
        com.sylatec.library.BaseSylaTecProvider.sForegroundActivity = null;
        com.sylatec.library.BaseSylaTecProvider.FLURRY_ENABLE = false;
        NeptuneSdk.getInstance().setConfig(null);
        DownloadTaskManager.instance = null;
        DownloadBlacklist.instance = null;
        AppCredentialsProvider.clientId = null;
        AppCredentialsProvider.newUser = false;
        com.unity3d.player.UnityPlayer.messages.clear();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds from the call.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The main looper is idled before each check, so callbacks posted to it run first; a
            // condition that already holds returns in the first round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The short sleep gives background threads time to progress between checks.
            Thread.sleep(10);
        }
        // Failing with AssertionError makes a timeout show up as a test failure.
        throw new AssertionError("timed out");
    }
}
