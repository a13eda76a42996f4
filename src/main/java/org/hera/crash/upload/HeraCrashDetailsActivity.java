/*
 * Shows crash text in a selectable, scrolling text view. The text is the crash/crash.log entry of
 * the last zip LogFileManager lists, or else the last plain log file it lists.
 */
package org.hera.crash.upload;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.CrashFileUtils;
import unnamed.LogFileManager;
import unnamed.StreamUtils;

/**
 * Shows the text of the newest crash report, titled with the "label" extra.
 */
public class HeraCrashDetailsActivity extends Activity {

    public TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("label"));
        textView = new TextView(this);
        textView.setTextIsSelectable(true);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
        textView.setText(readNewestReport());
    }

    private String readNewestReport() {
        List<File> zips = LogFileManager.listZipFiles(this);
        if (!zips.isEmpty()) {
            try (ZipFile zip = new ZipFile(zips.get(zips.size() - 1))) {
                // A zip without crash/crash.log, or one that fails to open or read, falls through
                // to the plain log files, and the exception is swallowed.
                ZipEntry entry = zip.getEntry("crash/crash.log");
                if (entry != null) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        return StreamUtils.readString(in, "UTF-8");
                    }
                }
            } catch (Exception e) {
            }
        }
        List<File> logs = LogFileManager.listLogFiles(this);
        String text = logs.isEmpty() ? null : CrashFileUtils.readString(logs.get(logs.size() - 1));
        // Returns an empty string when neither source has text, so the view is never given null.
        return text != null ? text : "";
    }
}
