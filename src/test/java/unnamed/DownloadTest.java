/*
 * Drives the download engine end to end under Robolectric. Each test enqueues or inserts a row in
 * the downloads provider and lets DownloadService pick it up, then polls the row's columns until
 * it reaches the status the scenario expects. Files come either from the shared Backend, which
 * also records range requests, or from a per-test MockWebServer whose queue or dispatcher shapes
 * the failure. One ApolloDownloader and its reporter serve the whole test, so outcomes gathers the
 * success and failure callbacks that tests wait on. The service is built lazily on the first
 * download and destroyed in tearDown.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.neptune.ext.download.ApolloDownloader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    Application app;
    Backend backend;
    ApolloDownloader downloader = new ApolloDownloader();
    DownloadService service;
    /**
     * Reporter callbacks append here while the test thread polls it; a copy-on-write list lets
     * both sides work without locking. Entries read "success <id>" or "failed <id>".
     */
    final List<String> outcomes = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        TestSupport.resetDownloads();
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        backend = Backend.start();
        // The reporter is attached before any enqueue, so no outcome of this test can be missed.
        downloader.addReporter(new DownloadReporter() {
            @Override
            public void onSuccess(long id, String path) {
                outcomes.add("success " + id);
            }

            @Override
            public void onFailed(long id, String reason) {
                outcomes.add("failed " + id);
            }
        });
    }

    @After
    public void tearDown() {
        // Tests that insert rows or never download may leave service null, so it is only destroyed
        // when one was built.
        if (service != null) {
            service.onDestroy();
        }
        backend.stop();
    }

    /**
     * Enqueues through the public downloader API with the title "Game update". It builds and
     * starts DownloadService only on the first call; later calls reuse the same instance.
     */
    private long download(String url, String fileName) {
        long id = downloader.enqueue(app, url, fileName, "Game update", false, false);
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
        }
        return id;
    }

    /**
     * Reads one numeric column of a single row through the provider's per-id URI, for example
     * column(id, "current_bytes"). Try-with-resources closes the cursor once the value is read.
     */
    private long column(long id, String name) {
        try (Cursor cursor = app.getContentResolver().query(Uri.withAppendedPath(DownloadProvider.Downloads.getContentUri(app), String.valueOf(id)),
                new String[]{name}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    private int status(long id) {
        return (int) column(id, "status");
    }

    private void awaitStatus(long id, int expected) throws Exception {
        TestSupport.waitFor(() -> status(id) == expected);
    }

    @Test
    public void fileIsDownloadedInRangesAndJoined() throws Exception {
        // 3 MiB plus 17 bytes of seeded random data, so the ranges end on an uneven tail and any
        // misplaced byte breaks the array comparison.
        byte[] data = new byte[3 * 1024 * 1024 + 17];
        new Random(7).nextBytes(data);
        Files.write(new File(backend.files, "game.apk").toPath(), data);
        long id = download(backend.url("/files/game.apk"), "game_2.apk");

        awaitStatus(id, 200);
        File file = new File(downloader.getNeptuneDownloadDir(app), "game_2.apk");
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // The backend must have seen exactly three range requests for this file, so the body was
        // fetched in pieces and joined, not taken in one response.
        assertEquals(3, backend.rangeRequests.size());
        // The raw status 200 must surface as STATUS_SUCCESSFUL through the public query as well.
        assertEquals(ApolloDownloader.STATUS_SUCCESSFUL, downloader.queryDownloadStatus(app, id));
        TestSupport.waitFor(() -> outcomes.contains("success " + id));
    }

    @Test
    public void notificationsShowProgressThenCompletion() throws Exception {
        MockWebServer slow = new MockWebServer();
        byte[] data = new byte[256 * 1024];
        // 256 KiB throttled to 64 KiB per second takes about four seconds to stream, leaving time
        // for the foreground notification to show an intermediate percentage.
        MockResponse response = new MockResponse().setHeader("Content-Type", "application/octet-stream")
                .setBody(new Buffer().write(data)).throttleBody(64 * 1024, 1, TimeUnit.SECONDS);
        slow.enqueue(response);
        slow.enqueue(response);
        slow.start();
        long id = download(slow.url("/slow.bin").toString(), "slow.bin");

        // Each poll idles the main looper by 200 ms so posted notification updates run. The
        // pattern accepts 1% through 99%, so neither a 0% start nor a 100% end counts as progress.
        TestSupport.waitFor(() -> {
            Notification progress = shadowOf(service).getLastForegroundNotification();
            CharSequence text = progress == null ? null : progress.extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return text != null && text.toString().matches("[1-9][0-9]?%");
        });
        awaitStatus(id, 200);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // After success the completion notification is looked up under the download id cast to
        // int, and its text must become "Download complete".
        TestSupport.waitFor(() -> {
            Notification done = shadowOf(manager).getNotification((int) id);
            return done != null && "Download complete".equals(String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
        });
        Notification done = shadowOf(manager).getNotification((int) id);
        assertEquals("Game update", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        slow.shutdown();
    }

    @Test
    public void htmlInsteadOfAFileFails() throws Exception {
        MockWebServer portal = new MockWebServer();
        // Every request, including any repeat, gets an HTML page, so the row must end at 499 and
        // the reporter must see a failure.
        portal.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<html>sign in</html>");
            }
        });
        portal.start();
        long id = download(portal.url("/game.apk").toString(), "game.apk");
        awaitStatus(id, 499);
        TestSupport.waitFor(() -> outcomes.contains("failed " + id));
        portal.shutdown();
    }

    @Test
    public void tooManyRedirectsFail() throws Exception {
        MockWebServer loop = new MockWebServer();
        // Each request redirects to /again, forming an endless loop. The downloader must stop
        // after seven requests in total and mark the row 497.
        loop.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(302).setHeader("Location", "/again");
            }
        });
        loop.start();
        long id = download(loop.url("/game.apk").toString(), "game.apk");
        awaitStatus(id, 497);
        assertEquals(7, loop.getRequestCount());
        loop.shutdown();
    }

    @Test
    public void busyServerIsRetriedAfterItsDelay() throws Exception {
        MockWebServer busy = new MockWebServer();
        // The first answer is 503 with Retry-After 30. Two copies of the file response follow for
        // the requests made after the wait.
        busy.enqueue(new MockResponse().setResponseCode(503).setHeader("Retry-After", "30"));
        MockResponse file = new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody("content");
        busy.enqueue(file);
        busy.enqueue(file);
        busy.start();
        long id = download(busy.url("/game.apk").toString(), "game.apk");
        awaitStatus(id, 194);
        // Reads the first row of the whole table, relying on this test's download being that row.
        // The method column must hold the 30 from Retry-After, and numfailed must count the single
        // failure.
        try (Cursor cursor = app.getContentResolver().query(DownloadProvider.Downloads.getContentUri(app), new String[]{"method", "numfailed"}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(30, cursor.getInt(0));
            assertEquals(1, cursor.getInt(1));
        }
        // Sleeping and idling the main looper 50 ms per poll lets time-based work advance until
        // the row reaches 200. The total request count of three is the refused request plus both
        // file responses.
        TestSupport.waitFor(() -> {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return status(id) == 200;
        });
        assertEquals(3, busy.getRequestCount());
        busy.shutdown();
    }

    @Test
    public void cancelMarksTheRowDeleted() throws Exception {
        MockWebServer slow = new MockWebServer();
        // 512 KiB at 16 KiB per second keeps the transfer running for about half a minute, so the
        // cancel lands mid-download.
        MockResponse response = new MockResponse().setHeader("Content-Type", "application/octet-stream")
                .setBody(new Buffer().write(new byte[512 * 1024])).throttleBody(16 * 1024, 1, TimeUnit.SECONDS);
        slow.enqueue(response);
        slow.enqueue(response);
        slow.start();
        long id = download(slow.url("/slow.bin").toString(), "slow.bin");
        // Waiting for current_bytes to pass zero makes sure data is flowing before the cancel.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return column(id, "current_bytes") > 0;
        });
        downloader.cancel(app, id);
        // Right after cancel the row is flagged deleted and the public status already reads
        // STATUS_FAILED. The stored status is awaited separately until it reaches 490.
        assertEquals(1, column(id, "deleted"));
        assertEquals(ApolloDownloader.STATUS_FAILED, downloader.queryDownloadStatus(app, id));
        awaitStatus(id, 490);
        slow.shutdown();
    }

    @Test
    public void serverIgnoringRangesIsRetriedNotTakenAsDone() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("Content-Type", "application/octet-stream").setHeader("Accept-Ranges", "bytes")
                        .setBody(new Buffer().write(new byte[3 * 1024 * 1024]));
            }
        });
        server.start();
        long id = download(server.url("/game.apk").toString(), "game.apk");
        awaitStatus(id, 194);
        server.shutdown();
    }

    @Test
    public void restartFromTheStartCountsNoEarlierBytes() throws Exception {
        Files.write(new File(backend.files, "small.bin").toPath(), new byte[200 * 1024]);
        // Inserts a row straight into the provider, bypassing enqueue, with status 190 and a stale
        // current_bytes of 1000. The service is then built directly to pick it up.
        ContentValues values = new ContentValues();
        values.put("uri", backend.url("/files/small.bin"));
        values.put("hint", Uri.fromFile(new File(downloader.getNeptuneDownloadDir(app), "small.bin")).toString());
        values.put("destination", 4);
        values.put("status", 190);
        values.put("current_bytes", 1000);
        values.put("lastmod", System.currentTimeMillis());
        long id = Long.parseLong(app.getContentResolver().insert(DownloadProvider.Downloads.getContentUri(app), values).getLastPathSegment());
        service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
        awaitStatus(id, 200);
        // The final count must be exactly 200 * 1024 = 204800, not 205800, so the stale 1000 was
        // dropped rather than added.
        assertEquals(200 * 1024, column(id, "current_bytes"));
    }

    @Test
    public void renamedFileStaysInItsFolder() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // /get redirects to /manual, which is served as application/pdf, so the type that
                // decides the extension arrives only after the redirect.
                return request.getPath().equals("/get") ? new MockResponse().setResponseCode(302).setHeader("Location", "/manual")
                        : new MockResponse().setHeader("Content-Type", "application/pdf").setBody("content");
            }
        });
        server.start();
        // AppConfig.instance is shared state, so the rename flag is cleared in finally even if the
        // wait throws.
        AppConfig.instance.fileRenameEnabled = true;
        try {
            long id = download(server.url("/get").toString(), "manual");
            awaitStatus(id, 200);
        } finally {
            AppConfig.instance.fileRenameEnabled = false;
        }
        // The name "manual" must gain the .pdf extension and stay in the download directory.
        assertTrue(new File(downloader.getNeptuneDownloadDir(app), "manual.pdf").isFile());
        server.shutdown();
    }

    /**
     * Writes three segment files whose bodies are "piece 0" to "piece 2", plus a playlist under
     * the backend's file root. The playlist lists the segments with 4-second entries and ends with
     * an end marker.
     */
    private void writePlaylist() throws Exception {
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:4\n");
        for (int i = 0; i < 3; i++) {
            Files.write(new File(backend.files, "seg" + i + ".ts").toPath(), ("piece " + i).getBytes());
            playlist.append("#EXTINF:4.0,\nseg").append(i).append(".ts\n");
        }
        playlist.append("#EXT-X-ENDLIST\n");
        Files.write(new File(backend.files, "video.m3u8").toPath(), playlist.toString().getBytes());
    }

    @Test
    public void playlistPiecesAreDownloadedOneByOne() throws Exception {
        writePlaylist();
        File dir = new File(downloader.getNeptuneDownloadDir(app));
        Files.write(new File(dir, "game_2.apk").toPath(), new byte[1]);
        long id = download(backend.url("/files/video.m3u8"), "video.m3u8");
        awaitStatus(id, 200);
        for (int i = 0; i < 3; i++) {
            // Each segment is stored under its bare index, so file "0" holds "piece 0".
            assertEquals("piece " + i, new String(Files.readAllBytes(new File(dir, String.valueOf(i)).toPath())));
        }
        File local = new File(dir, "local.m3u8");
        // The rewritten playlist is polled until it ends with the end marker. It must then list
        // the local index names with durations printed to three decimals, such as 4.000.
        TestSupport.waitFor(() -> local.isFile() && new String(Files.readAllBytes(local.toPath())).endsWith("#EXT-X-ENDLIST\n"));
        assertTrue(new String(Files.readAllBytes(local.toPath())).contains(",\n0\n#EXTINF:4.000,\n1\n#EXTINF:4.000,\n2\n#EXT-X-ENDLIST"));
    }

    @Test
    public void playlistResumesFromItsRemark() throws Exception {
        writePlaylist();
        File dir = new File(downloader.getNeptuneDownloadDir(app));
        // Piece 0 is already on disk, and the row below starts mid-download. It has status 192,
        // one thread record, the encoded piece list and a remark built from piece 1's URL.
        Files.write(new File(dir, "0").toPath(), "piece 0".getBytes());
        String url = backend.url("/files/video.m3u8");
        List<M3u8Piece> pieces = Arrays.asList(new M3u8Piece(backend.url("/files/seg0.ts"), 4),
                new M3u8Piece(backend.url("/files/seg1.ts"), 4), new M3u8Piece(backend.url("/files/seg2.ts"), 4));
        ThreadInfos.ThreadInfo thread = new ThreadInfos.ThreadInfo();
        thread.status = 192;
        ContentValues values = new ContentValues();
        values.put("uri", url);
        values.put("_data", new File(dir, "video.m3u8").getPath());
        values.put("mimetype", "application/vnd.apple.mpegurl");
        values.put("destination", 4);
        values.put("visibility", 1);
        values.put("status", 192);
        values.put("lastmod", System.currentTimeMillis());
        values.put("is_support_range", 1);
        values.put("threads_msg", ThreadInfos.toJson(Arrays.asList(thread)));
        values.put("m3u8_list", DrmUtils.INSTANCE.encodePieces(pieces));
        values.put("remark", DrmUtils.INSTANCE.buildRemark(pieces.get(1).getUrl(), dir + "/1.mp4", 7, 1, 3));
        Uri row = app.getContentResolver().insert(DownloadProvider.Downloads.getContentUri(app), values);
        service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();

        long id = Long.parseLong(row.getLastPathSegment());
        awaitStatus(id, 200);
        assertEquals("piece 2", new String(Files.readAllBytes(new File(dir, "2").toPath())));
        // The resumed download must never request seg0 and must fetch seg1, as seen in the
        // backend's recorded requests.
        assertFalse(backend.rangeRequests.toString().contains("seg0"));
        assertTrue(backend.rangeRequests.toString().contains("seg1"));
    }
}
