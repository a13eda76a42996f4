/*
 * Robolectric tests of the push SDK, covering token binding, turning received messages into
 * notifications, routing a tap, the heads-up overlay, parcelling, dropping duplicate or expired
 * messages, and parsing cards by style. setUp first clears the SDK's process-wide state. It then
 * sends the push and analytics endpoints to a fresh Backend through meta-data settings, builds
 * PushSdk with pid "100" and app id "7", registers a handler for module "1" and creates an
 * FCMService. Tests drive the service callbacks directly and read the outcome from
 * backend.bindings, the logged events, KeyValueStore, the push_messages table and the shadow
 * NotificationManager. Most outcomes arrive asynchronously, so tests wait on them with
 * TestSupport.waitFor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.WindowManager;

import com.google.firebase.messaging.RemoteMessage;
import com.peltevio.sdk.push.PushSdk;
import com.peltevio.sdk.push.fcm.FCMService;
import com.peltevio.sdk.push.ui.PushTransferActivity;
import com.sylatec.library.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Backend;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    Application app;
    Backend backend;
    FCMService service;
    NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // The SDK keeps its builder, factories, key-value cache and database helper in statics, so
        // they are cleared before anything is configured for this test.
        TestSupport.resetPush();
        app = TestSupport.app();
        backend = Backend.start();
        // The endpoints are written to the app's meta-data before the SDK is built;
        // bindErrorCodeLeavesTheTokenUnbound later replaces PUSH_SERVER_URL with a server that
        // refuses.
        TestSupport.setting("PUSH_SERVER_URL", backend.url("/push/"));
        TestSupport.setting("ANALYTICS_URL", backend.url("/events"));
        TestSupport.setting("ANALYTICS_ADV_URL", backend.url("/events/adv"));
        TestSupport.setting("APP_KEY", "key1");
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        PushSdk.newBuilder(app).initConfiguration(new PushIdentity() {
            @Override
            public String getPid() {
                return "100";
            }

            @Override
            public String getAppId() {
                return "7";
            }
        }).build();
        // The handler is registered for module "1", which is the module value that message() puts
        // into every test message's data.
        PushSdk.registerCallback("1", new PushMessageHandler());
        service = Robolectric.setupService(FCMService.class);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Scans every logged event for one whose params hold the given action_s; a null resultCode
     * matches any result, otherwise result_code_s must equal it.
     */
    private boolean eventLogged(String action, String resultCode) {
        for (JSONObject event : backend.events) {
            JSONObject params = event.optJSONObject("params");
            if (action.equals(params.optString("action_s")) && (resultCode == null || resultCode.equals(params.optString("result_code_s")))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newTokenIsBoundAndKept() throws Exception {
        service.onNewToken("tok1");
        // The token is stored under _fcm_token once the bind completes, so waiting for it also
        // means a binding has reached the backend.
        TestSupport.waitFor(() -> "tok1".equals(KeyValueStore.getValue(app, "_fcm_token")));
        // Only the most recent binding is checked: it carries the token, app id "7", sp "fcm" and
        // a signed ext field.
        JSONObject binding = backend.bindings.get(backend.bindings.size() - 1);
        assertEquals("tok1", binding.getString("registrationId"));
        assertEquals("7", binding.getString("appId"));
        assertEquals("fcm", binding.getString("sp"));
        assertTrue(binding.getString("ext").contains("sign="));
        // After a bind the app's version code is kept under _vc as a string.
        assertEquals(String.valueOf(PackageInfos.getVersionCode(app)), KeyValueStore.getValue(app, "_vc"));
        TestSupport.waitFor(() -> eventLogged("bind", "server"));
    }

    @Test
    public void tokenMistakesAreNotBound() throws Exception {
        // An empty token and a blacklisted token are both left unsaved as refresh tokens, and the
        // blacklisted one logs a token_blacklisted event.
        service.onNewToken("");
        service.onNewToken("xBLACKLISTEDx");
        TestSupport.waitFor(() -> eventLogged("token_blacklisted", null));
        assertNull(FcmTokenStore.loadRefreshToken(app));

        final List<Exception> errors = new ArrayList<>();
        StringBuilder longId = new StringBuilder();
        // The id is grown one character at a time until it reaches 512 characters.
        while (longId.length() < 512) {
            longId.append("x");
        }
        // The registration error reaches handleError before register returns, since the list is
        // read right after the call without waiting, and no binding is sent.
        PushMessageStore.register(app, "key1", longId.toString(), new ApiResponseHandler(app) {
            @Override
            public void handleApiResponse(int errorCode, String errorMsg, JSONObject json, Bundle extras) {
            }

            @Override
            public void handleError(Exception error) {
                errors.add(error);
            }
        });
        assertTrue(errors.get(0) instanceof RegistrationException);
        assertTrue(backend.bindings.isEmpty());
    }

    @Test
    public void bindErrorCodeLeavesTheTokenUnbound() throws Exception {
        MockWebServer refusing = new MockWebServer();
        // The refusing server answers with a non-zero error_code, so the bind logs an error
        // result, _fcm_token reads as an empty string and the token stays stored as the refresh
        // token.
        refusing.enqueue(new MockResponse().setBody("{\"error_code\":3,\"error_msg\":\"refused\"}"));
        refusing.start();
        TestSupport.setting("PUSH_SERVER_URL", refusing.url("/push/").toString());
        service.onNewToken("tok2");
        TestSupport.waitFor(() -> eventLogged("bind", "error"));
        assertEquals("", KeyValueStore.getValue(app, "_fcm_token"));
        assertEquals("tok2", FcmTokenStore.loadRefreshToken(app));
        refusing.shutdown();
    }

    /**
     * Builds a module "1" message whose time is the current epoch second and whose validtime is
     * validSeconds; a validSeconds of -60 produces a message that is already expired.
     */
    static RemoteMessage message(String id, JSONObject card, long validSeconds) {
        long now = System.currentTimeMillis() / 1000;
        Map<String, String> data = new HashMap<>();
        data.put("messageId", id);
        data.put("module", "1");
        data.put("body", card.toString());
        data.put("time", String.valueOf(now));
        data.put("validtime", String.valueOf(validSeconds));
        data.put("messageType", "1");
        // The sent time passed to RemoteMessage is in milliseconds, so the seconds value is
        // multiplied by 1000.
        return new RemoteMessage(id, now * 1000, data);
    }

    /**
     * Waits until exactly one notification is posted and returns it.
     */
    private Notification awaitNotification() throws Exception {
        TestSupport.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    /**
     * Reads msg_status for the message id and falls back to 0 when there is no row; the tests
     * expect 1 after a message is shown and -1 for an expired one.
     */
    private int status(String messageId) {
        try (Cursor cursor = PushDbHelper.getReadableDb(app).rawQuery("select msg_status from push_messages where msg_id=?", new String[]{messageId})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    @Test
    public void textMessageBecomesANotification() throws Exception {
        JSONObject card = new JSONObject().put("message_type", 1).put("card_style", 2)
                .put("title", "Daily reward").put("description", "Come back for gems").put("action_main", "https://example.org/reward");
        RemoteMessage message = message("m1", card, 3600);
        service.onMessageReceived(message);
        // The message is already marked released when onMessageReceived returns, even though the
        // notification appears later.
        assertTrue(message.released);

        Notification notification = awaitNotification();
        assertEquals("Daily reward", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back for gems", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Text cards with card_style 2 post a big-text notification on the _push channel.
        assertEquals("_push", notification.getChannelId());
        TestSupport.waitFor(() -> status("m1") == 1);
    }

    @Test
    public void pictureMessageLoadsItsImages() throws Exception {
        // A blank 64 by 32 PNG is served from the backend's files directory as both the big image
        // and the icon.
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
        ImageIO.write(image, "png", new File(backend.files, "big.png"));
        ImageIO.write(image, "png", new File(backend.files, "icon.png"));
        JSONObject card = new JSONObject().put("message_type", 1).put("card_style", 1).put("feedback_prob", 1)
                .put("title", "New level").put("description", "Try it").put("action_main", "https://example.org/level")
                .put("big_image", backend.url("/files/big.png")).put("icon", backend.url("/files/icon.png"));
        service.onMessageReceived(message("m2", card, 3600));

        Notification notification = awaitNotification();
        // With card_style 1 the downloaded image becomes a BigPictureStyle notification that
        // carries a picture.
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void tapRoutesTheLinkToTheBridge() throws Exception {
        final List<String> opened = new ArrayList<>();
        // The stub bridge records what it is asked to open, so the test can see where the tap was
        // routed.
        BridgeRegistry.setBridge(new XappBridge() {
            @Override
            public NotificationInfo getNotifyResources(int style) {
                return null;
            }

            @Override
            public void loadUrlByLiteBrowser(String url, String from) {
                opened.add(from);
            }

            @Override
            public void openXapplink(String linkUrl) {
                opened.add(linkUrl);
            }
        });
        JSONObject card = new JSONObject().put("message_type", 1).put("card_style", 2).put("feedback_prob", 2)
                .put("title", "Sale").put("description", "50% off").put("action_main", "https://example.org/sale");
        service.onMessageReceived(message("m3", card, 3600));
        Notification notification = awaitNotification();

        // Replaying the notification's saved intent in PushTransferActivity finishes the activity
        // during create, hands the card's action_main link to the bridge and logs a click event.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(Robolectric.buildActivity(PushTransferActivity.class, tap).create().get().isFinishing());
        assertEquals("https://example.org/sale", opened.get(0));
        TestSupport.waitFor(() -> eventLogged("push_notify_click", null));

        // With no bridge set and an extra_uri pointing at an xapplink, the tap is logged as
        // push_notify_click_bug.
        BridgeRegistry.setBridge(null);
        tap.putExtra("extra_uri", "xapplink://game/sale");
        Robolectric.buildActivity(PushTransferActivity.class, tap).create();
        TestSupport.waitFor(() -> eventLogged("push_notify_click_bug", null));
    }

    @Test
    public void headsUpOverlayShowsForFiveSeconds() {
        HeadsUpNotification.Builder builder = new HeadsUpNotification.Builder(app, "downloads")
                .setSmallIcon(R.drawable.push_small_icon).setContentTitle("Downloading").setContentText("42%");
        // With the legacy layout enabled, posting id 9 posts an ordinary notification and, once
        // the main looper idles, also adds one overlay view to the window manager.
        builder.legacyLayoutEnabled = true;
        builder.build().postNotification(9);
        assertEquals("Downloading", shadowOf(notifications).getNotification(9).extras.getString(Notification.EXTRA_TITLE));

        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, windows.getViews().size());
        // Advancing the main looper's clock by five seconds removes the overlay again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, windows.getViews().size());
    }

    @Test
    public void overlayRefusedOnceShowsOnTheNextTry() {
        Notification notification = new Notification.Builder(app, "downloads").setSmallIcon(R.drawable.push_small_icon).setContentTitle("Downloading").build();
        HeadsUpView overlay = new HeadsUpView(app, null, notification);
        WindowManager windows = overlay.windowManager;
        // The proxy throws BadTokenException from every WindowManager call, so the first show
        // fails.
        overlay.windowManager = (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
            throw new WindowManager.BadTokenException("permission denied for window type");
        });
        overlay.show();
        overlay.windowManager = windows;
        // Once the real window manager is back, the second show adds exactly one view, so a
        // refused attempt does not block the next one.
        overlay.show();
        assertEquals(1, ((ShadowWindowManagerImpl) shadowOf(windows)).getViews().size());
    }

    @Test
    public void messagesSurviveAParcel() throws Exception {
        JSONObject card = new JSONObject().put("message_type", 1).put("card_style", 2).put("title", "t");
        // Both messages come from create with the same card; the second has a 60-second validity
        // so that its field can be told apart after parcelling.
        PushMessage first = PushMessageFactory.create(app, message("p1", card, 3600).getData(), 0);
        PushMessage second = PushMessageFactory.create(app, message("p2", card, 60).getData(), 0);
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(java.util.Arrays.asList(first, second));
        // The read position must be rewound to the start before the list written above can be read
        // back.
        parcel.setDataPosition(0);
        List<PushMessage> restored = parcel.createTypedArrayList(PushMessage.CREATOR);
        assertEquals("p2", restored.get(1).messageId);
        assertEquals(60, restored.get(1).validTime);
    }

    @Test
    public void duplicateAndExpiredMessagesAreNotShown() throws Exception {
        JSONObject card = new JSONObject().put("message_type", 1).put("card_style", 2).put("feedback_prob", 2).put("title", "t");
        // A validity of -60 seconds stores the message with status -1, keeps it out of the pending
        // list and posts no notification.
        service.onMessageReceived(message("old", card, -60));
        TestSupport.waitFor(() -> status("old") == -1);
        assertTrue(PushMessageStore.loadPendingMessages(app).isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // A second create with an already used message id returns null, and so does a non-numeric
        // module; only d1 ends up pending.
        assertNotNull(PushMessageFactory.create(app, message("d1", card, 3600).getData(), 0));
        assertNull(PushMessageFactory.create(app, message("d1", card, 3600).getData(), 0));
        Map<String, String> broken = message("d2", card, 3600).getData();
        broken.put("module", "one");
        assertNull(PushMessageFactory.create(app, broken, 0));
        assertEquals(1, PushMessageStore.loadPendingMessages(app).size());
    }

    @Test
    public void cardsAreParsedByStyle() throws Exception {
        // The same JSONObject is reused, with only card_style changed each time: style 1 keeps the
        // big image, tag and feedback_prob, style 2 drops the big image but keeps the description,
        // and style 3 keeps the id without a title.
        JSONObject card = new JSONObject().put("card_style", 1).put("title", "t").put("big_image", "b").put("tag", "g")
                .put("description", "d").put("feedback_prob", 1).put("id", 4);
        NotificationContent picture = NotificationParser.parse(card.toString());
        assertEquals("b", picture.getBigImage());
        assertEquals("g", picture.tag);
        assertEquals(1, picture.getFeedbackProb());

        NotificationContent text = NotificationParser.parse(card.put("card_style", 2).toString());
        assertNull(text.getBigImage());
        assertEquals("d", text.getDescription());

        NotificationContent silent = NotificationParser.parse(card.put("card_style", 3).toString());
        assertEquals(4, silent.id);
        assertNull(silent.getTitle());

        // Malformed JSON makes the parser return null instead of throwing.
        assertNull(NotificationParser.parse("{not json"));
    }
}
