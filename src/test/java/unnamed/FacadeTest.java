/*
 * Boots the whole SDK inside a host game app through GameHost and checks the public entry points
 * of SylaTecSDK and its JS bridge. Results are checked against the local backend and the vendor
 * classes' recorded calls. setUp resets SDK state and seeds backend data; start() then launches
 * the app, optionally without named settings, and returns the game activity. The JVM default
 * uncaught-exception handler is saved before each test and restored afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.peltevio.sdk.push.PushSdk;
import com.peltevio.sdk.push.fcm.FCMService;
import com.peltevio.sdk.push.ui.PushTransferActivity;
import com.sylatec.library.BaseSylaTecProvider;
import com.sylatec.library.OCB;
import com.sylatec.library.SylaTecSDK;
import com.sylatec.library.SylaTecWebActivity;
import com.sylatec.library.SylatecSDKJSAPI;
import com.sylatec.library.SylatecUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import host.GameHost;

@RunWith(RobolectricTestRunner.class)
public class FacadeTest {

    Backend backend;
    Application app;
    Thread.UncaughtExceptionHandler jvmHandler;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        backend = Backend.start();
        GameHost.prepareData(backend);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        backend.stop();
    }

    /**
     * The names passed in are settings left out of the app's configuration, for example
     * start("FLURRY_API_KEY", "PUSH_APP_ID").
     */
    private Activity start(String... without) throws Exception {
        app = GameHost.startApp(backend, without);
        return GameHost.game.get();
    }

    @Test
    public void processStartRunsEveryConfiguredService() throws Exception {
        Activity game = start();
        assertEquals(app, AppContext.getContext());
        assertTrue(BaseSylaTecProvider.FLURRY_ENABLE);
        assertEquals("flurry-key", FlurryAgent.apiKey);
        assertTrue(FacebookSdk.initialized);
        assertEquals(app, HeraSdk.app);
        assertEquals("7", PushSdk.getConfig().getAppId());
        assertTrue(BridgeRegistry.getBridge() != null);
        assertEquals(backend.url(""), ChannelPrefs.getChannelId());
        assertTrue(ConfigManager.getInstance().getConfigSource() instanceof OCB);
        assertEquals(1, BaseSylaTecProvider.activityCount);
        assertEquals(game, BaseSylaTecProvider.sForegroundActivity);
        // Part of startup finishes asynchronously: the cloud manager must report ready and the
        // backend must have seen exactly one sync.
        TestSupport.waitFor(() -> CloudManager.getReady().get() && backend.syncs.size() == 1);
    }

    @Test
    public void missingSettingsSkipTheirService() throws Exception {
        start("FLURRY_API_KEY", "PUSH_APP_ID");
        assertFalse(BaseSylaTecProvider.FLURRY_ENABLE);
        SylaTecSDK.logByFlurry("not_sent");
        assertFalse(FlurryAgent.events.contains("not_sent"));
        // Without PUSH_APP_ID the push config falls back to "0", and no bridge is registered.
        assertEquals("0", PushSdk.getConfig().getAppId());
        assertNull(BridgeRegistry.getBridge());
    }

    @Test
    public void gameEventsReachTheCollector() throws Exception {
        start();
        SylaTecSDK.logBuy("sword");
        SylatecSDKJSAPI.logEvent(84047221, "[{\"key\":\"name_s\",\"value\":\"tutorial\"},{\"key\":\"step_l\",\"value\":1700000000000}]");
        TestSupport.waitFor(() -> backend.events.size() >= 2);
        // The two events may arrive in either order, so the buy event is found by its id 84047733
        // before each is checked.
        boolean buyFirst = backend.events.get(0).getInt("event_id") == 84047733;
        JSONObject buy = backend.events.get(buyFirst ? 0 : 1);
        assertEquals("sword", buy.getJSONObject("params").getString("item_name_s"));
        // The step_l value exceeds the int range and must survive as a long through the
        // JSON-to-bundle conversion.
        assertEquals(1700000000000L, backend.events.get(buyFirst ? 1 : 0).getJSONObject("params").getLong("step_l"));
        // Unparseable JSON yields an empty bundle rather than an exception.
        assertEquals(0, SylatecSDKJSAPI.convertJson2Bundle("not json").size());
    }

    @Test
    public void vendorCallsReachTheirStandIns() throws Exception {
        start();
        SylaTecSDK.logByAdjust("purchase", 9.99, "USD");
        SylaTecSDK.logByFacebook("level_up", null);
        HashMap<String, String> params = new HashMap<>();
        params.put("boss", "dragon");
        SylaTecSDK.logByFlurry("boss_defeated", params);
        // Each vendor class records its calls as strings. For example, 9.99 with USD becomes
        // "purchase 9.99 USD", and a null Facebook parameter map prints as {}.
        assertEquals("purchase 9.99 USD", Adjust.events.get(Adjust.events.size() - 1).toString());
        assertEquals("level_up {}", AppEventsLogger.events.get(AppEventsLogger.events.size() - 1));
        assertTrue(FlurryAgent.events.contains("boss_defeated {boss=dragon}"));
    }

    @Test
    public void cloudValuesAndUpdatesReachTheGame() throws Exception {
        start();
        // Cloud files are fetched in the background, so the test waits for a local path before
        // reading content. Attributes are awaited separately.
        TestSupport.waitFor(() -> !SylaTecSDK.getCloudFilePath("level.json").isEmpty());
        assertEquals("{\"level\":1,\"enemies\":12}", SylaTecSDK.getCloudFileContent("level.json"));
        TestSupport.waitFor(() -> "hard".equals(SylaTecSDK.getCloudAttributeValue("level.json", "difficulty")));
        // An unknown cloud file reads as an empty string.
        assertEquals("", SylaTecSDK.getCloudFileContent("missing.json"));
        final List<String> heard = new CopyOnWriteArrayList<>();
        SylaTecSDK.registerCloudUpdateListener(heard::add, "level.json");
        // Rewrites the file under cloud/100, matching app id "100", then sends a wakeup. The file
        // must be refetched and the listener registered for level.json notified.
        java.nio.file.Files.write(new java.io.File(backend.files, "cloud/100/level.json").toPath(), "{\"level\":2}".getBytes());
        CloudManager.sendWakeup(app);
        TestSupport.waitFor(() -> heard.contains("level.json"));
        assertEquals("{\"level\":2}", SylaTecSDK.getCloudFileContent("level.json"));
    }

    @Test
    public void sharingStartsFromTheGame() throws Exception {
        Activity game = start();
        SylaTecSDK.shareText("Share with", "My score", "I beat level 3");
        // shareText starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent carrying the
        // text.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("I beat level 3", send.getStringExtra(Intent.EXTRA_TEXT));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        SylaTecSDK.shareImage(png.toByteArray());
        // Image bytes are shared through a content URI under the library's share provider, named
        // share.png.
        Uri stream = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.sylatec.library.share.provider/files/share.png", stream.toString());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void idsAndRegionComeFromTheApp() throws Exception {
        start();
        assertEquals(AppCredentialsProvider.getClientId(), SylaTecSDK.getCID());
        assertEquals("example", SylaTecSDK.getChannelID());
        assertEquals("100", SylaTecSDK.getAppId());
        assertTrue(SylaTecSDK.isNewUser());
        assertTrue(SylaTecSDK.isEurope());
        assertEquals("DE", SylatecUtils.getMccCountryCode());
        SylaTecSDK.install(app, 3, "delayed", true, "k", 10, 30);
        assertEquals("2.3.0 / 1", AppVersionInfo.getVersionName() + " / " + AppVersionInfo.getVersionCode());
    }

    @Test
    public void consentChoiceIsKeptAndRecorded() throws Exception {
        start();
        // Personalized ads start enabled. Turning them off takes effect at once and sends exactly
        // one privacy frame to the backend.
        assertTrue(SylaTecSDK.isPersonalizedAdEnable());
        SylaTecSDK.setPersonalizedAdAgree(false);
        assertFalse(SylaTecSDK.isPersonalizedAdEnable());
        TestSupport.waitFor(() -> backend.privacyFrames.size() == 1);
    }

    @Test
    public void manualUpdateCheckOffersTheNewRelease() throws Exception {
        start();
        SylaTecSDK.manualCheckUpdate();
        // The dialog appears asynchronously, so the test waits for it before checking the title
        // and canUpdate.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New season", shadowOf(dialog).getTitle().toString());
        assertTrue(SylaTecSDK.canUpdate());
    }

    @Test
    public void urlOpensInTheWebScreen() throws Exception {
        start();
        SylaTecSDK.openURL("https://example.org/news");
        // openURL starts the web screen from the application context. Building that activity from
        // the captured intent must load the same URL in its WebView.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(SylaTecWebActivity.class.getName(), web.getComponent().getClassName());
        SylaTecWebActivity screen = Robolectric.buildActivity(SylaTecWebActivity.class, web).setup().get();
        assertEquals("https://example.org/news", shadowOf(screen.webView).getLastLoadedUrl());
    }

    @Test
    public void unityErrorIsReportedSilently() throws Exception {
        start();
        // The Unity error string and stack trace are wrapped into a RuntimeException report, and
        // the uploaded log must contain both parts.
        SylaTecSDK.silentUploadThrowable("NullReferenceException", "at Player.Update()");
        TestSupport.waitFor(() -> backend.reports.size() == 1);
        assertTrue(backend.reports.get(0).getString("log").startsWith("java.lang.RuntimeException: logString=NullReferenceException"));
        assertTrue(backend.reports.get(0).getString("log").contains("Unity stackTrace=at Player.Update()"));
    }

    @Test
    public void pushReachesTheGame() throws Exception {
        Activity game = start();
        FCMService service = Robolectric.setupService(FCMService.class);
        JSONObject card = new JSONObject().put("message_type", 1).put("card_style", 2).put("feedback_prob", 2)
                .put("title", "Boss fight").put("description", "The boss is back").put("action_main", "https://example.org/boss");
        // Pausing and stopping the game puts it in the background, so the incoming push becomes a
        // system notification.
        GameHost.game.pause().stop();
        service.onMessageReceived(PushTest.message("in-background", card, 3600));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Opening the notification's saved intent in PushTransferActivity relaunches the game with
        // the original card JSON as PUSH_BODY.
        Robolectric.buildActivity(PushTransferActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).create();
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(card.toString(), relaunch.getStringExtra("PUSH_BODY"));

        GameHost.game.newIntent(relaunch).start().resume();
        // The body is handed over only once: the second take returns an empty string.
        assertEquals(card.toString(), SylaTecSDK.takeLatestPUSHMessageBody(game));
        assertEquals("", SylaTecSDK.takeLatestPUSHMessageBody(game));

        JSONObject onScreen = new JSONObject(card.toString()).put("action_main", "https://example.org/now");
        // With the game resumed, a new push skips the notification and reaches the game as a
        // ReceivePushMessage call on SylaTecSDKObj.
        service.onMessageReceived(PushTest.message("on-screen", onScreen, 3600));
        TestSupport.waitFor(() -> UnityPlayer.messages.contains("SylaTecSDKObj.ReceivePushMessage(" + onScreen + ")"));
    }
}
