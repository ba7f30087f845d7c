/*
 * Holds the process-wide photo cache and the one background thread that fills it. loadDrawable
 * either hits the cache or queues an ImageLoadTask, and that task later calls put from the main
 * thread. With a single thread, decodes run one at a time in the order they were queued.
 */
package com.mivorio.dev129559.app192205;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one loader of photos from the assets. Decoded photos are kept in a cache bounded to
 * an eighth of the memory the app may use; the others are decoded off the main thread by their
 * ImageLoadTask.
 */
public class ImageLoader {
    private static ImageLoader instance;

    /**
     * Visible to the package so other code can queue work on the same thread; a task queued first
     * blocks every later decode until it ends.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset at once; otherwise hands the task to the background
     * thread and returns null.
     */
    public BitmapDrawable loadDrawable(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null) {
            // A miss queues the task even if one for the same path is still pending, so two binds
            // of an uncached photo decode it twice.
            executor.execute(task);
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        cache.put(assetPath, drawable);
    }
}
