/*
 * Gives game code read access to cloud files and their attributes. Files are looked up in the
 * provider's "files" directory and remembered in ConfigCache, while values and listeners are
 * passed on to CloudManager. Callers must handle null results for keys that have no file.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * The game's view of its cloud files: their content, path and attributes, and notice of updates.
 */
public class CloudFileManager {

    public interface CloudFileListener {
        void onCloudFileUpdated(String key);
    }

    public interface EventListener {
        void onEvent(String event, Map<String, String> values);
    }

    public static String getAttributeValue(String fileName, String attributeName) {
        return CloudManager.getStringValue(fileName, attributeName, "");
    }

    public static InputStream openFile(String key) throws IOException {
        File file = getFile(key);
        // Returns null rather than throwing when no file exists for the key.
        return file == null ? null : new FileInputStream(file);
    }

    /**
     * The file the server last sent under the key, or null.
     */
    public static File getFile(String key) {
        if (TextUtils.isEmpty(key) || CacheDirectory.provider == null) {
            return null;
        }
        // A file found once is remembered, so later calls skip the disk check; a later deletion of
        // that file is not noticed here.
        File file = ConfigCache.fileStates.get(key);
        if (file == null) {
            file = new File(CacheDirectory.getDirectory(AppContext.getContext(), "files"), key);
            // Misses are not cached, so a file written by a later sync is found on the next call.
            if (!file.isFile()) {
                return null;
            }
            ConfigCache.fileStates.put(key, file);
        }
        return file;
    }

    /**
     * Without a key the listener hears of every file.
     */
    public static void registerListener(CloudFileListener listener, String key) {
        if (TextUtils.isEmpty(key)) {
            CloudManager.addFileListener(listener);
        } else {
            CloudManager.addFileListener(listener, key);
        }
    }

    public static String getString(String file, String key, String defaultValue) {
        return CloudManager.getStringValue(file, key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return CloudManager.getStringValue(key, defaultValue);
    }
}
