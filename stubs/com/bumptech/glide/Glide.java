/*
 * Each into() call starts a new download and decode on a shared cached thread pool and posts the
 * bitmap or the exception to the main looper. Unlike Glide, nothing is cached in memory or on
 * disk, and an earlier request for the same target is never cancelled.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BitmapPool;
import unnamed.BitmapResource;
import unnamed.BitmapTarget;
import unnamed.EmptyTransformation;
import unnamed.Resource;

/**
 * Replacement for Glide's request chain (Glide is served only as an .aar), in the form the code
 * calls: with(context).load(url).asBitmap().into(target). The image is fetched and decoded off the
 * main thread, wrapped in a BitmapResource and passed through the (empty) transformation; the
 * target hears of the bitmap or the failure on the main thread.
 */
public class Glide {

    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public final Context context;

    public String url;

    public Glide(Context context) {
        this.context = context;
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    public Glide load(String url) {
        this.url = url;
        return this;
    }

    public Glide asBitmap() {
        return this;
    }

    public void into(final BitmapTarget<Bitmap> target) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final String source = url;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(source)) {
                        throw new IOException("No image URL");
                    }
                    Bitmap bitmap;
                    try (InputStream in = new URL(source).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    Resource<Bitmap> resource = BitmapResource.obtain(bitmap, BitmapPool.NONE);
                    if (resource == null) {
                        throw new IOException("Not an image: " + source);
                    }
                    final Bitmap loaded = EmptyTransformation.<Bitmap>empty().transform(resource, Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            target.onResourceReady(loaded, null);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            target.onLoadFailed(e, null);
                        }
                    });
                }
            }
        });
    }
}
