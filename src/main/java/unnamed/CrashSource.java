package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One crash report as the reporters fill it: its text, and "key=value" user data such as its type.
 * Its id is the crash time in seconds; a saved report is the ZIP "MILLIS.zip" in its folder, holding
 * crash/crash.log.
 */
public class CrashSource implements Serializable {

    public final File dir;
    public final long timeMillis;
    public final String id;
    public final StringBuilder text = new StringBuilder();
    public final LinkedHashMap<String, String> userData = new LinkedHashMap<>();
    public File zipFile;

    public CrashSource(File dir, String id) {
        this.dir = dir;
        this.timeMillis = System.currentTimeMillis();
        // Without an id, the crash time in whole seconds is used, for example 1712345678901 ms
        // gives "1712345678".
        this.id = id != null ? id : String.valueOf(timeMillis / 1000);
        // The id stays the first user-data line, because LinkedHashMap keeps insertion order even
        // when a later put replaces the value.
        userData.put("id", this.id);
    }

    public String getId() {
        return id;
    }

    public synchronized void append(String section) {
        text.append(section);
        // Every section ends in a newline so sections never run together. An empty section adds
        // nothing.
        if (section.length() > 0 && !section.endsWith("\n")) {
            text.append('\n');
        }
    }

    public synchronized void put(String key, String value) {
        userData.put(key, value);
    }

    public synchronized CrashPayload build(Context context) {
        CrashPayload payload = new CrashPayload();
        payload.content = text.toString();
        payload.logData = payload.content.getBytes(Charset.forName("UTF-8"));
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> entry : userData.entrySet()) {
            data.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        payload.userData = data.toString().getBytes(Charset.forName("UTF-8"));
        return payload;
    }

    public CrashPayload collect(Context context, boolean onlyRawData) throws IOException {
        return build(context);
    }

    /**
     * Writes the report as a ZIP into its folder, through the export file so that no half-written
     * ZIP is ever listed.
     */
    public File saveZip(Context context) throws IOException {
        File export = CrashDirs.getExportFile(context, true);
        // The stream is closed before the rename, so the ZIP is complete by the time it appears in
        // the folder.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(export))) {
            zip.putNextEntry(new ZipEntry("crash/crash.log"));
            zip.write(build(context).logData);
            zip.closeEntry();
        }
        dir.mkdirs();
        // Named by the crash time in milliseconds, unlike the id, which is in seconds.
        File target = new File(dir, timeMillis + ".zip");
        // If the rename fails, the export file is left behind and no ZIP appears in the folder.
        if (!export.renameTo(target)) {
            throw new IOException("Cannot save " + target);
        }
        zipFile = target;
        return target;
    }

    public synchronized void clear() {
        // Deletes the saved ZIP too. Only the text is emptied; user data is kept.
        if (zipFile != null) {
            zipFile.delete();
            zipFile = null;
        }
        text.setLength(0);
    }

    public void onUploaded(Context context, byte[] userData, String reportId) {
        // Overwrites any earlier id in the "hera" preferences, so only the latest upload's id is
        // kept.
        PrefUtils.putString(context, "hera", "last_report_id", reportId);
    }
}
