/*
 * Drives the SDK's update flow under Robolectric against a local Backend. Each test writes release
 * files into the backend's releases folder and runs UpdateChecker.checkUpdate through check(). It
 * then inspects the request the backend logged and the dialog or toast shown, and, after
 * confirming, the DownloadService run and the install intent. setUp resets the SDK's static state
 * and starts a fresh backend before each test; tearDown destroys any service runDownloads created
 * and stops the server. Release names follow Backend's PACKAGE_CODE_NAME.apk pattern, with texts
 * taken from a .properties file beside the apk.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylatec.library.BaseSylaTecProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    Application app;
    Backend backend;
    Activity game;
    /**
     * 200 KiB (204800 bytes) filled in setUp by a Random seeded with 3, so every test publishes
     * the same content and the install test can compare it byte for byte.
     */
    byte[] release = new byte[200 * 1024];
    DownloadService service;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        TestSupport.resetDownloads();
        // The SDK's config and the static DownloadTaskManager and DownloadBlacklist instances are
        // cleared, since statics outlive a single test.
        NeptuneSdk.getInstance().setConfig(null);
        DownloadTaskManager.instance = null;
        DownloadBlacklist.instance = null;
        TestSupport.network(ConnectivityManager.TYPE_WIFI);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        backend = Backend.start();
        TestSupport.setting("UPDATE_URL", backend.url("/update"));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        BaseSylaTecProvider.sForegroundActivity = game;
        new Random(3).nextBytes(release);
        new File(backend.files, "releases").mkdirs();
        // A release with code 1. Backend only offers codes above the caller's vc, and
        // currentVersionOnlyIsTheLatest expects this file alone to bring no offer.
        Files.write(new File(backend.files, "releases/com.sylatec.library_1_2.3.0.apk").toPath(), new byte[10]);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.onDestroy();
        }
        backend.stop();
    }

    /**
     * Publishes version code 2, name 2.4.0. Backend copies any property it does not set itself,
     * such as dialogTitle or iconUrl, into its answer as an extra key.
     */
    private void publish(String properties) throws Exception {
        Files.write(new File(backend.files, "releases/com.sylatec.library_2_2.4.0.apk").toPath(), release);
        Files.write(new File(backend.files, "releases/com.sylatec.library_2_2.4.0.apk.properties").toPath(), properties.getBytes());
    }

    private AlertDialog check() throws Exception {
        // Returns the dialog shown by this check, or null. The latest dialog is compared by
        // identity with the one present before, so in installedVersionBroadcastBlacklistsIt the
        // first check's dialog does not count for the second.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        int checks = backend.updateChecks.size();
        UpdateChecker.checkUpdate(app);
        TestSupport.waitFor(() -> backend.updateChecks.size() > checks);
        // Waiting on updateChecks only proves the request arrived; the pause and the extra waitFor
        // give the answer time to be handled before the dialog is read.
        Thread.sleep(200);
        TestSupport.waitFor(() -> true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == before ? null : dialog;
    }

    private void runDownloads() {
        if (service == null) {
            // Started at most once per test and kept so tearDown can destroy it; startCommand
            // passes flags 0 and start id 1.
            service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
        }
    }

    @Test
    public void newerReleaseIsOfferedWithTheServersTexts() throws Exception {
        publish("dialogTitle=New season\ndialogContent=Fresh maps\n");
        AlertDialog dialog = check();
        assertTrue(dialog.isShowing());
        assertEquals("New season", shadowOf(dialog).getTitle().toString());
        assertEquals("Fresh maps", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("2.3.0", backend.updateChecks.get(0).getString("vn"));
        assertTrue(UpdateChecker.canUpdate(app));
    }

    @Test
    public void currentVersionOnlyIsTheLatest() throws Exception {
        assertNull(check());
        assertEquals(app.getString(R.string.update_latest), ShadowToast.getTextOfLatestToast());
        assertFalse(UpdateChecker.canUpdate(app));
    }

    @Test
    public void confirmedUpdateIsDownloadedVerifiedAndInstalled() throws Exception {
        publish("title=Update\n");
        AlertDialog dialog = check();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        runDownloads();
        TestSupport.waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.sylatec.library.share.provider", install.getData().getAuthority());
        File apk = DownloadTaskManager.getInstance(app).getExistingFile(app.getPackageName());
        assertArrayEquals(release, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void wrongMd5DeletesTheFileAndRetriesThreeTimes() throws Exception {
        publish("title=Update\n");
        AlertDialog dialog = check();
        String prefs = AppUpdateConfig.getPrefName(app.getPackageName());
        // A wrong MD5 is stored after the check and before confirming, so the downloaded file can
        // never match it.
        PrefUtils.putString(app, prefs, "md5", "00000000000000000000000000000000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        runDownloads();
        // rangeRequests only logs requests carrying a valid Range header; 4 of them means the
        // first download plus the three retries that rt counts.
        TestSupport.waitFor(() -> PrefUtils.getInt(app, prefs, "rt", 0) == 3 && backend.rangeRequests.size() == 4
                && DownloadTaskManager.getInstance(app).getExistingFile(app.getPackageName()) == null);
        // The pause and repeated wait show that no fifth download starts once rt reaches 3, and
        // that nothing was handed to the installer.
        Thread.sleep(500);
        TestSupport.waitFor(() -> true);
        assertEquals(4, backend.rangeRequests.size());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void installedVersionBroadcastBlacklistsIt() throws Exception {
        publish("title=Update\n");
        check();
        assertTrue(UpdateChecker.canUpdate(app));
        Bundle versions = new Bundle();
        // Reports the published version code 2 as installed for this package, which should take
        // the offer away.
        versions.putInt(app.getPackageName(), 2);
        app.sendBroadcast(new Intent("org.itkn.action.HBPI_INSTALLED").putExtra("org.itkn.extra.BUNDLE", versions));
        TestSupport.waitFor(() -> !UpdateChecker.canUpdate(app));
        assertNull(check());
    }

    @Test
    public void offerOutsideItsTimeWindowIsNotMade() throws Exception {
        publish("endTime=1\n");
        assertNull(check());
        assertFalse(UpdateChecker.canUpdate(app));
    }

    @Test
    public void dialogImageComesThroughTheImageLoader() throws Exception {
        // A blank 40×20 PNG served from /files/, so the dialog's image has to be fetched over
        // HTTP.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB), "png", new File(backend.files, "icon.png"));
        publish("iconUrl=" + backend.url("/files/icon.png") + "\n");
        AlertDialog dialog = check();
        ImageView image = (ImageView) shadowOf(dialog).getView();
        TestSupport.waitFor(() -> image.getDrawable() != null);
    }
}
