/*
 * A content provider that, when created, initializes AppContext with its context and registers
 * ExposureManager's observer. It then forwards each query, insert, bulk insert, update and delete
 * unchanged to the FantasyDatabase instance for that context.
 */
package com.fantasy.core.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import unnamed.AppContext;
import unnamed.ExposureManager;
import unnamed.FantasyDatabase;
import unnamed.UriConfig;

/**
 * Serves the consent records of FantasyDatabase, and starts their sync when the app starts.
 */
public class FantasyProvider extends ContentProvider {

    public static String buildUri(Context context, String path) {
        return UriConfig.getUri(context, path);
    }

    @Override
    public boolean onCreate() {
        // Runs before the observer is registered. Configurations.get returns null while AppContext
        // has no context.
        AppContext.init(getContext());
        ExposureManager.getInstance().registerObserver(getContext());
        return true;
    }

    /**
     * Looked up on every call instead of being kept in a field.
     */
    private FantasyDatabase database() {
        return FantasyDatabase.getInstance(getContext());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return database().insert(uri, values);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return database().bulkInsert(uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database().update(uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database().delete(uri, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
