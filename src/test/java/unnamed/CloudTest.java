/*
 * Robolectric tests for the cloud file cache against a local Backend. Backend serves files from a
 * folder named after the app id. Each test resets the cloud state, points CLOUD_URL at the backend
 * and starts CloudManager. It then waits for files, attributes, listener notices or sync requests,
 * often by polling, because loading and syncing run on other threads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sylatec.library.util.Configurations;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    Application app;
    Backend backend;
    File folder;
    /**
     * A thread-safe list because listeners are called off the test thread while the test reads it.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears cloud state left by an earlier test, so each test starts unloaded.
        TestSupport.resetCloud();
        app = TestSupport.app();
        backend = Backend.start();
        TestSupport.setting("CLOUD_URL", backend.url(""));
        TestSupport.setting("PRODUCT_APP_ID", "100");
        TestSupport.setting("APP_KEY", "key1");
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        // The folder name matches PRODUCT_APP_ID, so these are the files the backend serves for
        // this app.
        folder = new File(backend.files, "cloud/100");
        folder.mkdirs();
        write("level.json", "{\"level\":1}");
        // The ".properties" file beside level.json holds that file's attributes.
        write("level.json.properties", "difficulty=hard\n");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(folder, name).toPath(), text.getBytes());
    }

    private void start() throws Exception {
        // The server URL is read from the setting on each call, so changing CLOUD_URL later
        // redirects the next sync.
        CloudManager.init(new CloudConfig() {
            @Override
            public String getServerUrl() {
                return Configurations.get("CLOUD_URL");
            }
        });
        TestSupport.waitFor(() -> CloudManager.getReady().get());
    }

    private static String content(String key) throws Exception {
        try (InputStream in = CloudFileManager.openFile(key)) {
            // Returns null when the key has no cached file; the stream is closed either way.
            return in == null ? null : StreamUtils.readString(in, "UTF-8");
        }
    }

    private void awaitSyncs(int count) throws Exception {
        // After the wanted count of syncs is reached, the short sleeps and the main looper idle
        // let callbacks posted by that sync run before the test asserts.
        TestSupport.waitFor(() -> backend.syncs.size() >= count);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
    }

    @Test
    public void startLoadsAndSyncs() throws Exception {
        start();
        TestSupport.waitFor(() -> CloudFileManager.getFile("level.json") != null);
        // The first sync carries the app id from PRODUCT_APP_ID and the package name.
        assertEquals("100", backend.syncs.get(0).getString("app_id"));
        assertEquals(app.getPackageName(), backend.syncs.get(0).getString("package"));
    }

    @Test
    public void filesAndAttributesAreReadable() throws Exception {
        start();
        TestSupport.waitFor(() -> CloudFileManager.getFile("level.json") != null);
        assertEquals("{\"level\":1}", content("level.json"));
        assertTrue(CloudFileManager.getFile("level.json").getPath().endsWith("level.json"));
        TestSupport.waitFor(() -> "hard".equals(CloudFileManager.getAttributeValue("level.json", "difficulty")));
        // A missing attribute reads as "", but a file that is not cached reads as null.
        assertEquals("", CloudFileManager.getAttributeValue("level.json", "missing"));
        assertEquals(null, CloudFileManager.getFile("other.json"));
    }

    @Test
    public void listenerHearsOfUpdatesAfterANetworkChange() throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
        start();
        CloudFileManager.registerListener(heard::add, "level.json");
        // Registering on a file that is already loaded brings one notice.
        TestSupport.waitFor(() -> heard.size() == 1);
        assertEquals("level.json", heard.get(0));

        write("level.json", "{\"level\":2}");
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Signalling an available network on each registered callback triggers a new sync, which
        // picks up the rewritten file.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(manager.getActiveNetwork());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.waitFor(() -> heard.size() == 2);
        assertEquals("{\"level\":2}", content("level.json"));
        // The second sync reports the single file already cached as known.
        assertEquals(1, backend.syncs.get(1).getJSONObject("known").length());
    }

    @Test
    public void listenerWithoutKeyHearsEveryFileAndUnchangedFilesBringNoNotice() throws Exception {
        write("shop.json", "{}");
        start();
        // An empty key listens to every file, so the two cached files bring two notices.
        CloudFileManager.registerListener(heard::add, "");
        TestSupport.waitFor(() -> heard.size() == 2);
        assertTrue(heard.contains("shop.json"));

        CloudManager.sendWakeup(app);
        awaitSyncs(2);
        // A sync in which nothing changed adds no notice.
        assertEquals(2, heard.size());
    }

    @Test
    public void whitelistAnswerIsNotTakenForTheBlacklist() {
        // Takes a whitelisted key outside the rollout and checks that it is not reported as
        // blacklisted.
        String key = CloudManager.getWhitelist().stream().filter(k -> !CloudManager.isInRollout(k)).findFirst().get();
        assertTrue(CloudManager.isWhitelisted(key));
        assertFalse(CloudManager.isBlacklisted(key));
    }

    @Test
    public void badAnswerKeepsTheCache() throws Exception {
        start();
        TestSupport.waitFor(() -> CloudFileManager.getFile("level.json") != null);
        MockWebServer broken = new MockWebServer();
        byte[] frame = Backend.frame((byte) 6, (byte) 0x65, "not a flatbuffer".getBytes());
        // Flips the lowest bit of the fourth byte, so the frame no longer reads correctly.
        frame[3] ^= 1;
        broken.enqueue(new MockResponse().setBody(new Buffer().write(frame)));
        broken.start();
        TestSupport.setting("CLOUD_URL", broken.url("").toString());
        CloudManager.sendWakeup(app);
        TestSupport.waitFor(() -> broken.getRequestCount() == 1);
        // Gives the bad answer time to be handled before the test checks that the file and its
        // attribute were kept.
        Thread.sleep(300);
        assertEquals("{\"level\":1}", content("level.json"));
        assertEquals("hard", CloudFileManager.getAttributeValue("level.json", "difficulty"));
        broken.shutdown();
    }
}
