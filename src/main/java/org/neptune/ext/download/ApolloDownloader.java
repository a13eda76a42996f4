/*
 * Implements Downloader on top of DownloadProvider rows. enqueue inserts a row and starts
 * DownloadService, queryDownloadStatus maps the row's numeric status to the STATUS constants, and
 * cancel sets the row's deleted flag. Reporters are held in one static list shared by all
 * instances, and the static dispatch methods notify each of them.
 */
package org.neptune.ext.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DownloadProvider;
import unnamed.DownloadReporter;
import unnamed.DownloadService;
import unnamed.Downloader;
import unnamed.StorageHelper;

/**
 * The SDK's download engine behind the Downloader interface: a download is a row in the
 * DownloadProvider, which the DownloadService works through.
 */
public class ApolloDownloader implements Downloader {

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    /**
     * A copy-on-write list, so dispatch iterates a snapshot. A reporter may add or remove
     * reporters from its callback without a ConcurrentModificationException.
     */
    public static final List<DownloadReporter> reporters = new CopyOnWriteArrayList<>();

    @Override
    public long enqueue(Context context, String url, String fileName, String title, boolean silent, boolean wifiOnly) {
        ContentValues values = new ContentValues();
        values.put("uri", url);
        // The file goes into getNeptuneDownloadDir and is passed to the provider as a file URI in
        // hint.
        values.put("hint", Uri.fromFile(new File(getNeptuneDownloadDir(context), fileName)).toString());
        values.put("destination", 4);
        values.put("visibility", silent ? 2 : 1);
        values.put("is_public_api", 1);
        values.put("allowed_network_types", wifiOnly ? 2 : -1);
        // A new row starts at status 190, which queryDownloadStatus reports as STATUS_PENDING
        // until the service changes it.
        values.put("status", 190);
        values.put("lastmod", System.currentTimeMillis());
        values.put("uid", Process.myUid());
        values.put("title", title);
        values.put("description", fileName);
        Uri row = context.getContentResolver().insert(DownloadProvider.Downloads.getContentUri(context), values);
        // The service is started only after the row is inserted.
        context.startService(new Intent(context, DownloadService.class));
        // The id is the last segment of the inserted row's URI, so a row URI ending in /42 returns
        // 42.
        return Long.parseLong(row.getLastPathSegment());
    }

    @Override
    public int queryDownloadStatus(Context context, long id) {
        Uri uri = Uri.withAppendedPath(DownloadProvider.Downloads.getContentUri(context), String.valueOf(id));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"status", "deleted"}, null, null, null)) {
            // A missing row, or one that cancel marked deleted, counts as failed whatever its
            // status.
            if (cursor == null || !cursor.moveToFirst() || cursor.getInt(1) == 1) {
                return STATUS_FAILED;
            }
            int status = cursor.getInt(0);
            // The mapping is 190 pending, 192 running, 193 to 196 paused and 200 successful. Any
            // other value, such as 191 or 404, is failed.
            if (status == 190) {
                return STATUS_PENDING;
            } else if (status == 192) {
                return STATUS_RUNNING;
            } else if (status >= 193 && status <= 196) {
                return STATUS_PAUSED;
            } else if (status == 200) {
                return STATUS_SUCCESSFUL;
            }
            return STATUS_FAILED;
        }
    }

    @Override
    public int statusFailed() {
        return STATUS_FAILED;
    }

    @Override
    public int statusFinish() {
        return STATUS_SUCCESSFUL;
    }

    @Override
    public boolean isDownloading(int status) {
        // Pending, running and paused all count as still downloading, and only successful and
        // failed end a download here.
        return status == STATUS_PENDING || status == STATUS_RUNNING || status == STATUS_PAUSED;
    }

    /**
     * Marks the download deleted; its worker stops at the next chunk.
     */
    @Override
    public void cancel(Context context, long id) {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        context.getContentResolver().update(Uri.withAppendedPath(DownloadProvider.Downloads.getContentUri(context), String.valueOf(id)), values, null, null);
    }

    @Override
    public String getNeptuneDownloadDir(Context context) {
        return StorageHelper.getDownloadDirectory(context);
    }

    @Override
    public void notifyStartDownloadPrepared(long id, String url) {
        Log.i("Downloads", "download " + id + " prepared: " + url);
    }

    @Override
    public void addReporter(DownloadReporter reporter) {
        reporters.add(reporter);
    }

    @Override
    public void removeReporter(DownloadReporter reporter) {
        reporters.remove(reporter);
    }

    /**
     * Calls onSuccess on every registered reporter, in registration order.
     */
    public static void dispatchSuccess(long id, String path) {
        for (DownloadReporter reporter : reporters) {
            reporter.onSuccess(id, path);
        }
    }

    public static void dispatchFailure(long id, String reason) {
        for (DownloadReporter reporter : reporters) {
            reporter.onFailed(id, reason);
        }
    }
}
