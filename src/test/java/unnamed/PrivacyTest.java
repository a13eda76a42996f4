/*
 * Robolectric tests of the ad-consent opt-out and how it reaches a local backend. Each test starts
 * a fresh Backend, points the channel setting at its root URL and reports an active Wi-Fi network,
 * so uploads from ChannelPrefs and RequestExecutor arrive in backend.privacyFrames. Together the
 * tests check that an opt-out is stored, read back and sent once, and what the uploaded frame
 * holds. They also check that the record body names the channel, that nothing goes out offline,
 * that the provider registers its observer, and that a corrupted answer frame yields an error
 * result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.fantasy.core.dao.FantasyProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import backend.Backend;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    Application app;
    Backend backend;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        backend = Backend.start();
        // The channel id is set to the backend's root URL before any updateOptIn call, and the
        // tests then expect the resulting frames in backend.privacyFrames.
        ChannelPrefs.setChannelId(backend.url(""));
        // Each test starts with a connected Wi-Fi network; noNetworkMeansNoUpload clears it again
        // to show what happens offline.
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        // A new Backend per test keeps each test's privacyFrames list apart from the others.
        backend.stop();
    }

    @Test
    public void consentChoiceIsKeptAndReadBack() throws Exception {
        // Ads start out enabled before any consent choice has been made.
        assertTrue(AdConsentHelper.isAdEnabled(app));
        assertTrue(ChannelPrefs.updateOptIn(app, false));
        assertFalse(AdConsentHelper.isAdEnabled(app));
        // The upload runs asynchronously, so waitFor keeps idling the main looper until the first
        // frame arrives, failing after ten seconds.
        TestSupport.waitFor(() -> backend.privacyFrames.size() == 1);

        // Repeating the same choice returns false, and the 300 ms pause gives any second upload
        // time to arrive before the count is checked to still be one.
        assertFalse(ChannelPrefs.updateOptIn(app, false));
        Thread.sleep(300);
        assertEquals(1, backend.privacyFrames.size());
    }

    @Test
    public void consentRecordFrameReachesTheServerAndItsAnswerIsParsed() throws Exception {
        ChannelPrefs.updateOptIn(app, false);
        TestSupport.waitFor(() -> backend.privacyFrames.size() == 1);
        JSONObject frame = backend.privacyFrames.get(0);
        assertEquals(app.getPackageName(), frame.getString("package"));
        assertEquals(PackageInfos.getVersionCode(app), frame.getInt("version_code"));
        // The opt-out frame carries the package name, the version code and an empty payload
        // object.
        assertEquals(0, frame.getJSONObject("payload").length());

        // A single record is enough for the executor to send a request to the backend and parse
        // its answer into code 0 with non-null data.
        List<UploadRecord> records = Collections.singletonList(new UploadRecord("", "", 1));
        Result<List<UploadRecord>> answer = new RequestExecutor<List<UploadRecord>>(app,
                new CustomUploadRequest(app, records, backend.url("")), new RecordParser(app)).execute();
        assertEquals(0, answer.code);
        assertNotNull(answer.data);
    }

    @Test
    public void recordUploadNamesTheAppsChannel() throws Exception {
        TestSupport.setting("CHANNEL_ID", "store");
        List<UploadRecord> records = Collections.singletonList(new UploadRecord("", "", 1));
        // The request body is built locally without any network call, and its JSON takes
        // channel_id from the CHANNEL_ID meta-data setting.
        JSONObject body = new JSONObject(new String(new RecordUploadRequest(app, records).getRequestBody()));
        assertEquals("store", body.getString("channel_id"));
    }

    @Test
    public void noNetworkMeansNoUpload() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, updateOptIn and syncRecords both report false and ads read as
        // disabled, and the pause lets any stray upload arrive before checking that none did.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(ChannelPrefs.updateOptIn(app, false));
        assertFalse(AdConsentHelper.isAdEnabled(app));
        assertFalse(ExposureManager.syncRecords(app));
        Thread.sleep(300);
        assertTrue(backend.privacyFrames.isEmpty());
    }

    @Test
    public void pendingRecordsAreWatchedAndSynced() {
        // Registering the provider under the app's authority leaves exactly one observer on the
        // change URI, and syncing succeeds without sending any privacy frame.
        Robolectric.setupContentProvider(FantasyProvider.class, UriConfig.getAuthority(app));
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(FantasyDatabase.getChangeUri(app)).size());
        assertTrue(ExposureManager.syncRecords(app));
        assertTrue(backend.privacyFrames.isEmpty());
    }

    @Test
    public void badAnswerFrameGivesNoUpdate() throws Exception {
        MockWebServer broken = new MockWebServer();
        // Backend.frame builds a well-formed answer frame around an empty results list.
        byte[] frame = Backend.frame((byte) 5, (byte) 5, "{\"results\":[]}".getBytes());
        // XOR with 1 flips the lowest bit of the last byte, so the frame no longer matches what
        // was built, and the executor reports code -3 with null data.
        frame[frame.length - 1] ^= 1;
        broken.enqueue(new MockResponse().setBody(new Buffer().write(frame)));
        broken.start();
        List<UploadRecord> records = Collections.singletonList(new UploadRecord("", "", 1));
        Result<List<UploadRecord>> answer = new RequestExecutor<List<UploadRecord>>(app,
                new CustomUploadRequest(app, records, broken.url("").toString()), new RecordParser(app)).execute();
        assertEquals(-3, answer.code);
        assertNull(answer.data);
        broken.shutdown();
    }
}
