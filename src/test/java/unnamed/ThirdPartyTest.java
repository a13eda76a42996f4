/*
 * Robolectric tests of bundled third-party components: the mediation debugger's network detail
 * screen, the test-mode manager, TestHelper toggling the ad SDKs' test modes, the menu adapter,
 * the background tint helper, the ShuzilmWrapper, the TLS session data cache, clamping of config
 * values and a few small helpers. The only shared state is the Application from setUp. Tests that
 * rely on statics, such as ShuzilmWrapper's fields or SdkInitializer's flag, reset them themselves
 * before use.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.view.menu.ListMenuItemView;

import com.adcolony.sdk.AdColony;
import com.applovin.mediation.MaxDebuggerMultiAdActivity;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AdSettings;
import com.sylatec.library.OCB;
import com.unity3d.services.core.properties.SdkProperties;

import org.SslSessionDataCache;
import org.SslSessionDataCacheImpl;
import org.galvalor.stark.game.utils.TestHelper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;

import javax.net.ssl.SSLSession;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

    Application app;

    @Before
    public void setUp() {
        app = TestSupport.app();
    }

    /**
     * The activity goes through setup before setNetwork, so the network is applied to a screen
     * that is already created and resumed.
     */
    private MediationDebuggerDetailActivity showNetwork(MediatedNetwork network) {
        MediationDebuggerDetailActivity screen = Robolectric.buildActivity(MediationDebuggerDetailActivity.class).setup().get();
        screen.setNetwork(network);
        return screen;
    }

    /**
     * Clicks the row view returned by the adapter, so only the click handling attached to that
     * view runs.
     */
    private static void tap(ListView list, int row) {
        list.getAdapter().getView(row, null, list).performClick();
    }

    @Test
    public void networkDetailScreenListsRowsAndActsOnTestAds() {
        SdkContext sdk = new SdkContext(app);
        MediationDebuggerDetailActivity screen = showNetwork(new MediatedNetwork("AdColony", MediatedNetwork.NetworkStatus.READY, sdk));
        assertEquals("AdColony", screen.getTitle().toString());
        ListView list = screen.findViewById(R.id.listView);
        // A READY network shows two rows: row 0 opens an Instructions dialog and row 1 starts
        // MaxDebuggerMultiAdActivity, which picks up the same network.
        assertEquals(2, list.getAdapter().getCount());

        tap(list, 0);
        assertEquals("Instructions", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        tap(list, 1);
        assertEquals(MaxDebuggerMultiAdActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ActivityController<MaxDebuggerMultiAdActivity> debugger = Robolectric.buildActivity(MaxDebuggerMultiAdActivity.class).setup();
        assertEquals("AdColony", debugger.get().network.getName());
        debugger.destroy();
        // Destroying the debugger leaves no listeners on the SdkContext's activity lifecycle.
        assertTrue(sdk.getActivityLifecycle().listeners.isEmpty());

        // For a DISABLED network, row 1 shows a Restart Required dialog and stores
        // TEST_MODE_ENABLED as true, while the manager still reports test mode off.
        MediationDebuggerDetailActivity disabled = showNetwork(new MediatedNetwork("Unity", MediatedNetwork.NetworkStatus.DISABLED, sdk));
        tap((ListView) disabled.findViewById(R.id.listView), 1);
        assertEquals("Restart Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(sdk.get(SettingKeys.TEST_MODE_ENABLED, false));
        assertFalse(sdk.getTestModeManager().isTestModeEnabled());
    }

    @Test
    public void testModeFollowsSettingsAndConfigAndNeverTurnsOff() throws Exception {
        SdkContext sdk = new SdkContext(app);
        // A stored TEST_MODE_ENABLED setting turns test mode on as soon as the manager is
        // constructed.
        sdk.put(SettingKeys.TEST_MODE_ENABLED, true);
        assertTrue(new TestModeManager(sdk).isTestModeEnabled());

        SdkContext other = new SdkContext(app);
        // The local id list holds "abc": a config listing "XYZ" leaves test mode off, "ABC" turns
        // it on, so the match ignores case, and a config without the key leaves it on.
        other.getConfig().getTestMode().idfas.add("abc");
        TestModeManager manager = new TestModeManager(other);
        manager.updateTestModeFromConfig(new JSONObject().put("test_mode_idfas", new JSONArray().put("XYZ")));
        assertFalse(manager.isTestModeEnabled());
        manager.updateTestModeFromConfig(new JSONObject().put("test_mode_idfas", new JSONArray().put("ABC")));
        assertTrue(manager.isTestModeEnabled());
        manager.updateTestModeFromConfig(new JSONObject());
        assertTrue(manager.isTestModeEnabled());
    }

    @Test
    public void testHelperSetsEveryAdSdkPresent() {
        // One call turns on test mode in all four ad SDKs present on the classpath and logs a line
        // for AdColony under the Stark.TestHelper tag.
        TestHelper.setTestMode(app, true);
        assertTrue(AdColony.getAppOptions().getTestModeEnabled());
        assertTrue(AppLovinSdk.getInstance(app).getSettings().isTestAdsEnabled());
        assertTrue(AdSettings.isTestMode(app));
        assertTrue(SdkProperties.isTestMode());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Stark.TestHelper")) {
            logged |= item.msg.equals("AdColony  Test Mode = true");
        }
        assertTrue(logged);
        // A class name that cannot be loaded is reported as absent.
        assertFalse(TestHelper.isClassPresent("com.example.Missing"));
    }

    @Test
    public void menuAdapterHidesTheExpandedItemAndDividesGroups() {
        // Copy and Search share group 1 and Share is in group 2; with Search as the expanded item,
        // the adapter shows two rows, Copy then Share.
        MenuBuilder menu = new MenuBuilder();
        menu.add(1, "Copy");
        MenuItem expanded = menu.add(1, "Search");
        menu.add(2, "Share");
        menu.groupDividerEnabled = true;
        menu.expandedItem = expanded;
        MenuAdapter adapter = new MenuAdapter(menu, LayoutInflater.from(app), true, 0);
        assertEquals(2, adapter.getCount());
        assertEquals("Share", adapter.getItem(1).getTitle());

        FrameLayout parent = new FrameLayout(app);
        ListMenuItemView first = (ListMenuItemView) adapter.getView(0, new ListMenuItemView(app, null), parent);
        ListMenuItemView second = (ListMenuItemView) adapter.getView(1, new ListMenuItemView(app, null), parent);
        assertEquals("Copy", first.getText().toString());
        assertFalse(first.groupDividerEnabled);
        // With group dividers enabled, only the row that starts a new group, Share, gets a
        // divider.
        assertTrue(second.groupDividerEnabled);

        menu.items.get(0).action = true;
        // With the third argument false and Copy now marked as an action item, the adapter leaves
        // Copy out as well, so only Share remains.
        MenuAdapter nonAction = new MenuAdapter(menu, LayoutInflater.from(app), false, 0);
        assertEquals(1, nonAction.getCount());
        assertEquals("Share", nonAction.getItem(0).getTitle());
    }

    @Test
    public void backgroundIsTintedFromAttributesOrCalls() {
        View view = new View(app);
        view.setBackground(new ColorDrawable(Color.WHITE));
        BackgroundTintHelper helper = new BackgroundTintHelper(view);
        // Applying with no tint set leaves the background's color filter null.
        helper.applySupportBackgroundTint();
        assertNull(view.getBackground().getColorFilter());

        helper.setSupportBackgroundTintList(ColorStateList.valueOf(Color.RED));
        // Setting a red tint list gives the background a red SRC_IN color filter, and the helper
        // returns the same list.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), view.getBackground().getColorFilter());
        assertEquals(Color.RED, helper.getSupportBackgroundTintList().getDefaultColor());

        View styled = new View(app);
        // The backgroundTint and backgroundTintMode attributes end up as the view's own tint list
        // and mode.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.backgroundTint, "#ff00ff00")
                .addAttribute(R.attr.backgroundTintMode, "multiply").build();
        new BackgroundTintHelper(styled).loadFromAttributes(attrs, 0);
        assertEquals(Color.GREEN, styled.getBackgroundTintList().getDefaultColor());
        assertEquals(PorterDuff.Mode.MULTIPLY, styled.getBackgroundTintMode());
    }

    @Test
    public void shuzilmWrapperGetsTheQueryIdFromTheSdk() throws Exception {
        // The wrapper's statics are reset first, because it keeps its query id and ready flag for
        // the process.
        ShuzilmWrapper.initStarted.set(false);
        ShuzilmWrapper.queryId = null;
        ShuzilmWrapper.ready = false;
        // Before initSdk, getQueryId returns null.
        assertNull(ShuzilmWrapper.getQueryId(app, "tag", "v"));
        ShuzilmWrapper.initSdk(app, "app1", "store1");
        // The query id arrives asynchronously after initSdk, then matches the one the SDK holds,
        // and the store name passed in appears in the SDK config.
        TestSupport.waitFor(() -> ShuzilmWrapper.queryId != null);
        assertEquals(cn.shuzilm.core.Main.queryId, ShuzilmWrapper.getQueryId(app, "tag", "v"));
        assertEquals("store1", cn.shuzilm.core.Main.config.get("store"));
        assertNotNull(ShuzilmWrapper.recordEvent(app, "tag", "level", "3", null));
    }

    @Test
    public void tlsSessionBytesAreKeptPerHostAndPort() {
        // The proxy answers getPeerHost with the host and every other method with 443, so the
        // session reports port 443.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerHost") ? "game.example" : 443);
        new SslSessionDataCacheImpl().putSessionData(session, new byte[]{1, 2, 3});
        // Data stored through one cache instance is read back through a new SslSessionDataCache,
        // so entries are kept by host and port rather than by instance; port 444 finds nothing.
        assertArrayEquals(new byte[]{1, 2, 3}, new SslSessionDataCache().getSessionData("game.example", 443));
        assertNull(new SslSessionDataCacheImpl().getSessionData("game.example", 444));
    }

    @Test
    public void configValuesAreClampedFromTheInstalledSource() {
        // The initialised flag and ConfigManager singleton are reset so that initialize runs again
        // and installs OCB as the config source.
        SdkInitializer.initialized.set(false);
        ConfigManager.instance = null;
        // Before any store is registered, the poll interval reads its default of 60000 ms.
        assertEquals(60000, CacheConfig.pollInterval.getMillis());
        SdkInitializer.initialize(app, OCB.class);
        assertTrue(ConfigManager.getInstance().getConfigSource() instanceof OCB);
        ConfigStore.register(new ConfigStoreCallback() {
            @Override
            public String getString(String key, String defaultValue) {
                return "999";
            }
        });
        // A store that answers "999" for every key yields a poll interval of 1800000 ms and a
        // retry limit of 10.
        assertEquals(1800000, CacheConfig.pollInterval.getMillis());
        assertEquals(10, CacheConfig.retryLimit.getValue());
        // The store is static, so it is unregistered so later reads do not see it.
        ConfigStore.register(null);
    }

    @Test
    public void smallHelpersAnswerAsWritten() {
        // The device id is the same on repeated calls, and the package key is the package name
        // followed by an underscore.
        String id = DeviceIds.getDeviceId(app);
        assertEquals(id, DeviceIds.getDeviceId(app));
        assertEquals(app.getPackageName() + "_", PackageKeys.buildPackageKey(app));
        TestSupport.setting("PRODUCT_APP_ID", "42");
        // With PRODUCT_APP_ID set to 42, the event prefix becomes "42_ab_el" and the channel reads
        // "ab_ch".
        AbConfig config = AbConfig.create();
        assertEquals("42_ab_el", config.getEventPrefix());
        assertEquals("ab_ch", config.getChannel());
        // An unknown system property returns the supplied default.
        assertEquals("fallback", BuildPropReader.getInstance().getPropertyWithDefault("ro.unknown.key", "fallback"));
    }
}
