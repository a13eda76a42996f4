/*
 * Robolectric tests for crash capture and upload against a local Backend at HERA_URL. Crashes are
 * saved as zip files, the user is asked through dialog fragments tagged by number, and the report
 * is posted to the backend. Each test restores the JVM's default uncaught-exception handler and
 * clears HeraSdk.app, so init installs its handler afresh. Killed processes are cleared too, so
 * each kill check sees only its own test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sylatec.library.util.Configurations;

import org.hera.crash.upload.HeraCrashDetailsActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    Application app;
    Backend backend;
    /**
     * Saved before init replaces it and restored after each test, so one test's handler does not
     * reach the next.
     */
    Thread.UncaughtExceptionHandler jvmHandler;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.app();
        backend = Backend.start();
        TestSupport.setting("HERA_URL", backend.url("/crash"));
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        HeraSdk.app = null;
        ShadowProcess.clearKilledProcesses();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        backend.stop();
    }

    private void init() {
        HeraSdk.init(app, new HeraConfig() {
            @Override
            public String getServerUrl() {
                return Configurations.get("HERA_URL");
            }
        });
    }

    /**
     * Writes a zip holding one UTF-8 entry; callers pass "crash/crash.log" for a readable report.
     */
    static File zip(File dir, String name, String entry, String text) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private Activity crashOnBackgroundThread() throws Exception {
        init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The crash dialog is shown on this foreground Activity.
        com.sylatec.library.BaseSylaTecProvider.sForegroundActivity = activity;
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        // Joining makes sure the uncaught exception has reached the installed handler before the
        // test waits for dialog 1.
        thread.join();
        TestSupport.waitFor(() -> dialog(activity, 1) != null);
        return activity;
    }

    static AlertDialog dialog(Activity activity, int id) {
        // Dialogs are found by the tag "uploadDialog_" plus the number. The tests use 1 for the
        // question, 3 after a successful upload and 4 after a failed one.
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("uploadDialog_" + id);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    @Test
    public void startInstallsTheHandlerAndSendsWhatAnEarlierRunLeft() throws Exception {
        // A zip named by its timestamp in the crash folder stands for a crash left by an earlier
        // run.
        File left = zip(CrashDirs.getCrashDir(app), System.currentTimeMillis() + ".zip", "crash/crash.log", "earlier crash");
        init();
        assertTrue(CrashDirs.getLogDir(app).isDirectory());
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() == jvmHandler);
        // The zip is deleted once its report is sent.
        TestSupport.waitFor(() -> !left.exists());
        assertEquals("earlier crash", backend.reports.get(0).getString("log"));
        assertEquals("java", backend.reports.get(0).getString("type"));
    }

    @Test
    public void backgroundCrashIsSavedAndTheUserIsAsked() throws Exception {
        Activity activity = crashOnBackgroundThread();
        File zip = LogFileManager.listZipFiles(app).get(0);
        assertTrue(CrashUtils.readFile(zip) != null);
        assertTrue(dialog(activity, 1).isShowing());
    }

    @Test
    public void uploadFromTheDialogSendsTheReport() throws Exception {
        Activity activity = crashOnBackgroundThread();
        // Clicking upload posts the report and then shows dialog 3.
        dialog(activity, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> dialog(activity, 3) != null);
        JSONObject report = backend.reports.get(0);
        assertEquals(app.getPackageName(), report.getString("sp"));
        assertTrue(report.getString("log").startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(LogFileManager.listZipFiles(app).isEmpty());
    }

    @Test
    public void failedUploadIsKeptAndSentNextTime() throws Exception {
        Activity activity = crashOnBackgroundThread();
        // The port is kept so that a backend on the same port and files can be brought back after
        // the upload fails.
        int port = backend.server.getAddress().getPort();
        backend.stop();
        dialog(activity, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> dialog(activity, 4) != null);
        // The failed report is kept as a single log file.
        assertEquals(1, LogFileManager.listLogFiles(app).size());

        backend = new Backend(port, backend.files);
        // A later silent report also sends the cached one. That one arrives with a "_native"
        // product id and the fallback marker, and its log file is then removed.
        HeraSdk.reportException(new RuntimeException("later"));
        TestSupport.waitFor(() -> backend.reports.size() == 2);
        JSONObject cached = backend.reports.get(1);
        assertEquals(app.getPackageName() + "_native", cached.getString("sp"));
        assertTrue(cached.getString("log").contains("boom"));
        assertTrue(cached.getString("log").contains("**fallback native report**"));
        TestSupport.waitFor(() -> LogFileManager.listLogFiles(app).isEmpty());
    }

    @Test
    public void dontSendCleansUpAndEnds() throws Exception {
        Activity activity = crashOnBackgroundThread();
        // Not sending kills the process, finishes the Activity and deletes the saved zip.
        dialog(activity, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(activity.isFinishing());
        assertTrue(LogFileManager.listZipFiles(app).isEmpty());
    }

    @Test
    public void detailsShowTheCrashText() throws Exception {
        Activity activity = crashOnBackgroundThread();
        // The details button opens HeraCrashDetailsActivity, whose title comes from the "label"
        // extra.
        dialog(activity, 1).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeraCrashDetailsActivity.class.getName(), started.getComponent().getClassName());
        HeraCrashDetailsActivity details = Robolectric.buildActivity(HeraCrashDetailsActivity.class, started).setup().get();
        assertTrue(details.textView.getText().toString().contains("boom"));
        assertEquals(started.getStringExtra("label"), details.getTitle().toString());
    }

    @Test
    public void resultDialogEndsTheApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CrashBean bean = new CrashBean();
        bean.description = "Game";
        // Shows dialog 3 directly; its message includes the crash's description.
        UploadDialogFragment.show(activity, UploadDialogFragment.DIALOG_UPLOAD_OK, bean);
        TestSupport.waitFor(() -> dialog(activity, 3) != null);
        String message = ((TextView) dialog(activity, 3).findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.contains("Game"));
        dialog(activity, 3).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void silentReportIsSentWithoutAsking() throws Exception {
        init();
        HeraSdk.reportException(new RuntimeException("x"));
        TestSupport.waitFor(() -> backend.reports.size() == 1);
        JSONObject report = backend.reports.get(0);
        assertEquals("silent", report.getString("type"));
        assertEquals(app.getPackageName() + "_silent", report.getString("sp"));
        assertTrue(report.getString("log").startsWith("java.lang.RuntimeException: x"));

        // Once reporting is disabled, a later report is not sent; the sleep gives it time to
        // arrive if it were.
        HeraSdk.setCrashReportingEnabled(app, false);
        HeraSdk.reportException(new RuntimeException("y"));
        Thread.sleep(300);
        assertEquals(1, backend.reports.size());
    }

    @Test
    public void typesFollowNamesAndProductIds() {
        // The file name prefix gives the type: "Native_" means native, "Ext_" means silent, and
        // anything else means java. adjustProductId replaces the product id's suffix to match the
        // type.
        assertEquals("native", CrashUtils.getFileLogType(new File("Native_1.zip")));
        assertEquals("silent", CrashUtils.getFileLogType(new File("Ext_1.zip")));
        assertEquals("java", CrashUtils.getFileLogType(new File("1.zip")));
        assertEquals("p_native", CrashUtils.adjustProductId("p_silent", CrashUtils.CrashType.NATIVE));
        assertEquals("p", CrashUtils.adjustProductId("p_native", CrashUtils.CrashType.NORMAL));
        CrashBean bean = new CrashBean();
        bean.productId = "p_silent";
        assertEquals(CrashUtils.CrashType.SILENT, CrashUtils.getCrashType(bean));
        assertEquals("silent", CrashUtils.getDataLogType("id=1\ntype=silent\n".getBytes()));
        // The type comes from the "type=" line; null data means java.
        assertEquals("java", CrashUtils.getDataLogType(null));
    }

    @Test
    public void oldAndExtraReportsAreTrimmed() throws Exception {
        File dir = CrashDirs.getCrashDir(app);
        long now = System.currentTimeMillis();
        // One zip is six days old and eleven are recent, one second apart. Trimming removes the
        // old one and keeps maxFileCount - 1 zips.
        File old = zip(dir, (now - 6L * 24 * 3600 * 1000) + ".zip", "crash/crash.log", "old");
        for (int i = 0; i < 11; i++) {
            zip(dir, (now - i * 1000) + ".zip", "crash/crash.log", "r" + i);
        }
        LogFileManager.trimZipFiles(app);
        assertFalse(old.exists());
        assertEquals(LogFileManager.maxFileCount - 1, LogFileManager.listZipFiles(app).size());

        File logs = CrashDirs.getLogDir(app);
        logs.mkdirs();
        // Log names are epoch seconds: a six-day-old log and one whose name is not a number are
        // removed, and the current one stays.
        File oldLog = new File(logs, (now / 1000 - 6 * 24 * 3600) + ".log");
        File badName = new File(logs, "notes.log");
        File fresh = new File(logs, (now / 1000) + ".log");
        for (File f : new File[]{oldLog, badName, fresh}) {
            Files.write(f.toPath(), "text".getBytes());
        }
        LogFileManager.trimLogFiles(app);
        assertFalse(oldLog.exists());
        assertFalse(badName.exists());
        assertTrue(fresh.exists());
    }

    @Test
    public void cachedReportIsKeptWhenTheServerRefusesIt() throws Exception {
        File cached = new File(CrashDirs.getLogDir(app), System.currentTimeMillis() / 1000 + ".log");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "earlier crash".getBytes());
        CrashBean bean = new CrashBean();
        // The "/missing" path makes the server refuse the upload, so the cached log must stay.
        bean.url = backend.url("/missing");
        bean.productId = app.getPackageName();
        new CrashUploader(app, bean).upload();
        assertTrue(cached.exists());
    }

    @Test
    public void zipWithoutCrashLogIsDropped() throws Exception {
        // A zip without crash/crash.log is deleted without being sent, and upload still returns
        // true; with a null bean, upload returns false.
        File broken = zip(CrashDirs.getCrashDir(app), System.currentTimeMillis() + ".zip", "other.txt", "x");
        CrashBean bean = new CrashBean();
        bean.url = backend.url("/crash");
        bean.productId = app.getPackageName();
        assertTrue(new CrashUploader(app, bean).upload());
        assertFalse(broken.exists());
        assertTrue(backend.reports.isEmpty());
        assertFalse(new CrashUploader(app, null).upload());
    }
}
