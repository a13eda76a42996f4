/*
 * Runs the SDK under Robolectric. startApp writes manifest meta-data that points each server
 * setting at a local Backend, registers the providers and launches the game activity, and run then
 * replays a script of calls. Each line is split into words and passed to call, which handles Host
 * and Firebase words itself or invokes a public static SDK method by reflection, converting the
 * words with convert. After each line, run lets the looper work and prints what is new since the
 * previous line. startApp fills the static app and game fields that later steps read, so it must
 * run first.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.fantasy.core.dao.FantasyProvider;
import com.flurry.android.FlurryAgent;
import com.google.firebase.messaging.RemoteMessage;
import com.peltevio.sdk.push.fcm.FCMService;
import com.sylatec.library.CloudFileUpdateListener;
import com.sylatec.library.SylaTecInitProvider;
import com.sylatec.library.UnityStatusCollectorInterface;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.DownloadShareProvider;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import backend.Backend;
import unnamed.DownloadProvider;

/**
 * The example host: a game's app around the SDK. As Android it gives the app the meta-data a game's
 * manifest would (the service keys, and server settings that point at the replacement backend it
 * starts), Wi-Fi, a launcher activity for the game, the providers the manifest declares, and
 * creates SylaTecInitProvider as at process start. As Unity and Firebase it reads the calls file
 * (the calls system property, by default example/calls.txt), one "Class.method arg..." per line,
 * invokes each by reflection and prints its result and what reached the stand-ins; at the end it
 * prints what the backend stored.
 *
 * Besides the SDK's static classes it knows: Firebase.onNewToken TOKEN, Firebase.onMessageReceived
 * ID {CARD}, Host.wait SECONDS, Host.background, Host.foreground, Host.tap (taps the latest
 * notification and hands the game what that starts).
 *
 * Run: mvn test -Dtest=GameHost
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    /**
     * Used both as the PUSH_TO_TYPE meta-data in startApp and as the messageType of every message
     * firebase builds, so the two agree.
     */
    public static final String PUSH_TO_TYPE = "1";

    /**
     * Set by startApp. convert hands it to Context and Application parameters, and host and run
     * read its shadow.
     */
    public static Application app;
    /**
     * The game activity that startApp launched. Host.background and Host.foreground drive its
     * lifecycle, and convert passes it for Activity parameters.
     */
    public static ActivityController<UnityPlayerActivity> game;

    /**
     * Plays Android's part up to process start, with the backend as every server.
     */
    public static Application startApp(Backend backend, String... without) throws Exception {
        app = RuntimeEnvironment.getApplication();
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("PUSH_APP_ID", "7");
        settings.put("PRODUCT_APP_ID", "100");
        settings.put("PUSH_TO_TYPE", PUSH_TO_TYPE);
        settings.put("APP_KEY", "key1");
        settings.put("CHANNEL_ID", "example");
        settings.put("FLURRY_API_KEY", "flurry-key");
        settings.put("com.facebook.sdk.ApplicationId", "1234");
        settings.put("ANALYTICS_URL", backend.url("/events"));
        settings.put("ANALYTICS_ADV_URL", backend.url("/events/adv"));
        settings.put("PUSH_SERVER_URL", backend.url("/push/"));
        settings.put("HERA_URL", backend.url("/crash"));
        settings.put("CLOUD_URL", backend.url(""));
        settings.put("UPDATE_URL", backend.url("/update"));
        settings.put("GDPR_REPORT_URL", backend.url(""));
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Keys named in without are dropped before writing, so startApp(backend, "FLURRY_API_KEY")
        // leaves that key out and Configurations.get returns null for it.
        for (String key : without) {
            settings.remove(key);
        }
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            info.applicationInfo.metaData.putString(setting.getKey(), setting.getValue());
        }
        ComponentName launcher = new ComponentName(app, UnityPlayerActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        shadowOf(app).grantPermissions("android.permission.ACCESS_NETWORK_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // SylaTecInitProvider is created first, as at process start, before the other providers
        // and before the game activity exists.
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.sylatec.init");
        Robolectric.setupContentProvider(FantasyProvider.class, "com.sylatec.library.fantasy");
        Robolectric.setupContentProvider(DownloadProvider.class, "com.sylatec.library.downloads");
        Robolectric.setupContentProvider(DownloadShareProvider.class, "com.sylatec.library.share.provider");
        // setup() takes the activity through create, start and resume, so the game is in the
        // foreground when startApp returns.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        return app;
    }

    /**
     * Sample data for the backend: a cloud file for app 100 and a newer release of this app.
     */
    public static void prepareData(Backend backend) throws Exception {
        // App id 100 matches the PRODUCT_APP_ID written in startApp. Each data file has a
        // .properties file of key=value settings beside it.
        File cloud = new File(backend.files, "cloud/100");
        cloud.mkdirs();
        Files.write(new File(cloud, "level.json").toPath(), "{\"level\":1,\"enemies\":12}".getBytes());
        Files.write(new File(cloud, "level.json.properties").toPath(), "difficulty=hard\n".getBytes());
        File releases = new File(backend.files, "releases");
        releases.mkdirs();
        byte[] apk = new byte[64 * 1024];
        new Random(1).nextBytes(apk);
        Files.write(new File(releases, "com.sylatec.library_2_2.4.0.apk").toPath(), apk);
        Files.write(new File(releases, "com.sylatec.library_2_2.4.0.apk.properties").toPath(),
                "dialogTitle=New season\ndialogContent=Fresh maps and a new boss\n".getBytes());
    }

    @Test
    public void run() throws Exception {
        Backend backend = Backend.start();
        prepareData(backend);
        startApp(backend);
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")));
        Map<String, Integer> seen = new HashMap<>();
        // lastDialog and toasts record what was already printed, because the latest dialog and
        // toast stay visible to the shadows across lines.
        AlertDialog lastDialog = null;
        int toasts = 0;
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                Object result = call(line);
                // Void.TYPE marks a void method or a Host or Firebase step, so only real results,
                // null included, get a = line.
                if (result != Void.TYPE) {
                    System.out.println("  = " + result);
                }
            } catch (Throwable t) {
                // Reflection wraps what the SDK throws in InvocationTargetException, and
                // unwrapping prints the SDK's own exception. Any failure, a malformed line
                // included, is reported and the script goes on.
                Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                System.out.println("  ! " + cause);
            }
            idle(200);
            printNew("Unity", UnityPlayer.messages, seen);
            printNew("Adjust", Adjust.events, seen);
            printNew("Facebook", AppEventsLogger.events, seen);
            printNew("Flurry", FlurryAgent.events, seen);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                System.out.println("  Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
                lastDialog = dialog;
            }
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && ShadowToast.shownToastCount() > toasts) {
                System.out.println("  Toast: " + toast);
                toasts = ShadowToast.shownToastCount();
            }
            // getNextStartedActivity removes each intent it returns, so this loop empties the
            // queue and prints every started activity once.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("  Started: " + started);
            }
        }
        idle(1000);
        System.out.println("== What the backend stored");
        System.out.println("events: " + summarize(backend.events, "event_id", "logger"));
        System.out.println("push bindings: " + summarize(backend.bindings, "registrationId", "appId"));
        System.out.println("crash reports: " + summarize(backend.reports, "sp", "type"));
        System.out.println("cloud syncs: " + summarize(backend.syncs, "app_id", "known"));
        System.out.println("update checks: " + summarize(backend.updateChecks, "pkg", "vc"));
        System.out.println("consent records: " + summarize(backend.privacyFrames, "package", "payload"));
        System.out.println("file ranges served: " + backend.rangeRequests);
        System.out.println("Facebook initialized: " + FacebookSdk.initialized + ", Flurry key: " + FlurryAgent.apiKey);
        backend.stop();
    }

    /**
     * Shows the count and a first/second pair per record. opt gives null for a missing field, so
     * two records might print as "2 [e1/null, e2/x]".
     */
    private static String summarize(List<JSONObject> items, String first, String second) {
        List<String> parts = new ArrayList<>();
        for (JSONObject item : items) {
            parts.add(item.opt(first) + "/" + item.opt(second));
        }
        return items.size() + " " + parts;
    }

    /**
     * Prints records from the count stored under name onwards, then stores the new size. Working
     * on a copy keeps the printed entries and the stored count in one snapshot, so an entry added
     * meanwhile is printed next time instead of being skipped.
     */
    private static void printNew(String name, List<?> records, Map<String, Integer> seen) {
        int from = seen.containsKey(name) ? seen.get(name) : 0;
        List<?> copy = new ArrayList<>(records);
        for (int i = from; i < copy.size(); i++) {
            System.out.println("  " + name + ": " + copy.get(i));
        }
        seen.put(name, copy.size());
    }

    /** Runs the main looper and lets background work go on for the given time. */
    public static void idle(long millis) throws InterruptedException {
        // Paced by wall-clock time: each pass advances the main looper's clock by 50 ms and sleeps
        // 20 ms. So idle(200) makes at most 10 passes and can run up to 500 ms of scheduled
        // main-thread work.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * The first word is Class.method. Host and Firebase go to their own handlers, a name without a
     * dot is looked up in com.sylatec.library, and a dotted name is used as is. The first public
     * static method found with that name and argument count whose words all convert is invoked.
     * For "Foo.bar 5", a bar(boolean) is passed over because convert throws for 5, and a bar(int)
     * can take it.
     */
    public static Object call(String line) throws Exception {
        List<String> words = split(line);
        String target = words.get(0);
        // A first word with no dot makes lastIndexOf return -1 and substring throw, which run
        // reports for that line.
        int dot = target.lastIndexOf('.');
        String className = target.substring(0, dot);
        String methodName = target.substring(dot + 1);
        List<String> args = words.subList(1, words.size());
        if (className.equals("Host")) {
            return host(methodName, args);
        } else if (className.equals("Firebase")) {
            return firebase(methodName, args);
        }
        Class<?> type = Class.forName(className.contains(".") ? className : "com.sylatec.library." + className);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                try {
                    for (int i = 0; i < values.length; i++) {
                        values[i] = convert(args.get(i), method.getParameterTypes()[i]);
                    }
                } catch (IllegalArgumentException e) {
                    continue;
                }
                Object result = method.invoke(null, values);
                return method.getReturnType() == void.class ? Void.TYPE : result;
            }
        }
        throw new NoSuchMethodException(line);
    }

    private static Object host(String name, List<String> args) throws Exception {
        switch (name) {
            case "wait":
                idle((long) (Double.parseDouble(args.get(0)) * 1000));
                return Void.TYPE;
            case "background":
                game.pause().stop();
                return Void.TYPE;
            case "foreground":
                game.start().resume();
                return Void.TYPE;
            case "tap":
                // The newest notification is taken as the last one listed. With none posted,
                // get(-1) throws and run reports the line as failed.
                List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                Intent tap = shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
                // Creates the activity named by the notification's saved intent, passing that
                // intent, as a tap would launch it.
                Robolectric.buildActivity(Class.forName(tap.getComponent().getClassName()).asSubclass(Activity.class), tap).create();
                // run empties the started queue after every line, so this entry is normally what
                // the tapped activity started. Taking it here means run does not print it again,
                // and newIntent then hands it to the running game.
                Intent started = shadowOf(app).getNextStartedActivity();
                if (started == null) {
                    return "nothing started";
                }
                game.newIntent(started);
                return "started " + started.getComponent().getShortClassName() + " with PUSH_BODY " + started.getStringExtra("PUSH_BODY");
            default:
                throw new NoSuchMethodException("Host." + name);
        }
    }

    private static Object firebase(String name, List<String> args) throws Exception {
        FCMService service = Robolectric.setupService(FCMService.class);
        if (name.equals("onNewToken")) {
            service.onNewToken(args.get(0));
        } else if (name.equals("onMessageReceived")) {
            // The first argument becomes the message id and the second the body. time is the
            // current time in seconds, and messageType repeats PUSH_TO_TYPE. split keeps a JSON
            // body that contains spaces in one word.
            long now = System.currentTimeMillis();
            Map<String, String> data = new HashMap<>();
            data.put("messageId", args.get(0));
            data.put("module", "1");
            data.put("body", args.get(1));
            data.put("time", String.valueOf(now / 1000));
            data.put("validtime", "3600");
            data.put("messageType", PUSH_TO_TYPE);
            service.onMessageReceived(new RemoteMessage(args.get(0), now, data));
        } else {
            throw new NoSuchMethodException("Firebase." + name);
        }
        return Void.TYPE;
    }

    /**
     * Turns one script word into a value of the parameter type. It throws IllegalArgumentException
     * for a type it does not handle, so call tries the next overload.
     */
    private static Object convert(String text, Class<?> type) throws Exception {
        if (type == String.class) {
            // The word null gives a null String, so the literal text null cannot be passed.
            return text.equals("null") ? null : text;
        } else if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == double.class) {
            return Double.parseDouble(text);
        } else if (type == float.class) {
            return Float.parseFloat(text);
        } else if (type == boolean.class) {
            // Only exact true or false is accepted, since Boolean.parseBoolean would turn any
            // other word, such as 5, into false and let a boolean overload win the search.
            if (!text.equals("true") && !text.equals("false")) {
                throw new IllegalArgumentException(text);
            }
            return Boolean.parseBoolean(text);
        } else if (type == Activity.class) {
            return game.get();
        } else if (type == Context.class || type == Application.class) {
            return app;
        } else if (type == Bundle.class || type == HashMap.class) {
            // The HashMap gets every value as text. The Bundle keeps integers as long, other
            // numbers as double and the rest as text, so {"gold":5,"rate":1.5,"vip":true} gives
            // long gold, double rate and string vip "true".
            JSONObject json = new JSONObject(text);
            Bundle bundle = new Bundle();
            HashMap<String, String> map = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                map.put(key, String.valueOf(value));
                if (value instanceof Integer || value instanceof Long) {
                    bundle.putLong(key, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    bundle.putDouble(key, ((Number) value).doubleValue());
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
            return type == Bundle.class ? bundle : map;
        } else if (type == CloudFileUpdateListener.class) {
            return (CloudFileUpdateListener) key -> System.out.println("  Game heard: cloud file updated: " + key);
        } else if (type == UnityStatusCollectorInterface.class) {
            return new UnityStatusCollectorInterface() {
            };
        }
        throw new IllegalArgumentException(type.getName());
    }

    /** Words split at spaces, keeping "quoted text" and JSON ({...} or [...]) together. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        // For example, Foo.bar "two words" {"a":[1,2]} 5 yields Foo.bar, two words, {"a":[1,2]}
        // and 5. Quotes are dropped, brackets are kept, and runs of spaces are skipped.
        while (i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ') {
                i++;
            } else if (c == '"') {
                int end = line.indexOf('"', i + 1);
                words.add(line.substring(i + 1, end));
                i = end + 1;
            } else if (c == '{' || c == '[') {
                int depth = 0;
                int end = i;
                for (; end < line.length(); end++) {
                    char d = line.charAt(end);
                    // Counts opening and closing braces and brackets alike, and stops at the
                    // character that brings the depth back to zero.
                    depth += d == '{' || d == '[' ? 1 : d == '}' || d == ']' ? -1 : 0;
                    if (depth == 0) {
                        break;
                    }
                }
                // If the depth never returns to zero, end reaches the line's length and
                // substring(i, end + 1) throws, failing that line. An unclosed quote fails the
                // same way.
                words.add(line.substring(i, end + 1));
                i = end + 1;
            } else {
                int end = line.indexOf(' ', i);
                end = end < 0 ? line.length() : end;
                words.add(line.substring(i, end));
                i = end;
            }
        }
        return words;
    }
}
