/*
 * Runs the library's startup from a ContentProvider, whose onCreate Android calls while the
 * application starts, before any Activity. onCreate hands the push initializer to PushInitor, sets
 * up AppContext, and then runs SylaTecForeignProvider's init with the provider's context. The data
 * methods serve nothing: query and getType return null, and delete and update report zero rows.
 */
package com.sylatec.library;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sylatec.library.util.PushInitor;

import unnamed.AppContext;

public class SylaTecInitProvider extends ContentProvider {
  public static final String TAG = "SylatecSDK";
  public static final boolean DEBUG = false;

  @Override
  public boolean onCreate() {

    PushInitor.setSylaTecPushInitor(new SylaTecForeignPushInitor());




    AppContext.init(getContext());
    sylaTecForeignProvider = new SylaTecForeignProvider();
    sylaTecForeignProvider.init(getContext());
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return null;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }

  public SylaTecForeignProvider sylaTecForeignProvider;

}
