/*
 * Sends analytics events through the game and library loggers and checks what reaches the local
 * backend. setUp points both the regular and the adv collector URLs at the backend and clears
 * ErrorReporter.reports, so each test sees only its own refusals and events.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class EventLoggingTest {

    Backend backend;

    @Before
    public void setUp() throws Exception {
        TestSupport.app();
        backend = Backend.start();
        TestSupport.setting("ANALYTICS_URL", backend.url("/events"));
        TestSupport.setting("ANALYTICS_ADV_URL", backend.url("/events/adv"));
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        ErrorReporter.reports.clear();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds a small valid parameter bundle: keys ending in _s carry strings and _l carry longs,
     * here item_name_s and item_num_l = 2.
     */
    private static Bundle item(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name_s", name);
        bundle.putLong("item_num_l", 2);
        return bundle;
    }

    /**
     * Waits until at least count events have arrived, then asserts exactly count so an extra event
     * fails the test. It returns the newest one; for example, awaitEvent(2) gives the second.
     */
    private JSONObject awaitEvent(int count) throws Exception {
        TestSupport.waitFor(() -> backend.events.size() >= count);
        assertEquals(count, backend.events.size());
        return backend.events.get(count - 1);
    }

    @Test
    public void gameEventReachesTheCollector() throws Exception {
        LoggerFactory.getLogger("GameOpe").logEvent(84047733, item("sword"));
        JSONObject event = awaitEvent(1);
        assertEquals(84047733, event.getInt("event_id"));
        assertEquals("GameOpe", event.getString("logger"));
        assertEquals("product", event.getString("collector"));
        assertEquals("sword", event.getJSONObject("params").getString("item_name_s"));
        assertEquals(2, event.getJSONObject("params").getLong("item_num_l"));

        // Event 84038773 must go to the adv collector, whereas 84047733 went to product.
        LoggerFactory.getLogger("GameOpe").logEvent(84038773, item("banner"));
        assertEquals("adv", awaitEvent(2).getString("collector"));
    }

    @Test
    public void libraryEventReachesTheCollector() throws Exception {
        ConfigStore.logEvent("push", 67244405, item("x"));
        assertEquals("push", awaitEvent(1).getString("logger"));
    }

    @Test
    public void refusedEventsAreNotSentAndTheReasonIsKept() throws Exception {
        GameLogger logger = LoggerFactory.getLogger("GameOpe");
        // Each refused call adds one report, in order: an unknown id, 61 parameters, and a boolean
        // under an _s key. None of them is sent, because the later valid event must be the only
        // one the backend holds.
        logger.logEvent(84047732, item("sword"));
        assertTrue(ErrorReporter.reports.get(0).contains("undefined_event"));

        Bundle many = new Bundle();
        for (int i = 0; i < 61; i++) {
            many.putString("p" + i + "_s", "v");
        }
        logger.logEvent(84047733, many);
        assertTrue(ErrorReporter.reports.get(1).contains("count_key"));

        Bundle wrongType = item("sword");
        wrongType.putBoolean("flag_s", true);
        logger.logEvent(84047733, wrongType);
        assertTrue(ErrorReporter.reports.get(2).contains("illegal_param"));

        logger.logEvent(84047733, item("sent"));
        assertEquals("sent", awaitEvent(1).getJSONObject("params").getString("item_name_s"));
    }

    @Test
    public void mobileNetworkSendsOnlyTheListedEvents() throws Exception {
        // On a mobile network the first event is held back and only 67240565 goes out, so it must
        // be the single event received.
        TestSupport.network(ConnectivityManager.TYPE_MOBILE);
        GameLogger logger = LoggerFactory.getLogger("GameOpe");
        logger.logEvent(84047733, item("sword"));
        Bundle duration = new Bundle();
        duration.putLong("duration_l", 5);
        logger.logEvent(67240565, duration);
        assertEquals(67240565, awaitEvent(1).getInt("event_id"));
    }
}
