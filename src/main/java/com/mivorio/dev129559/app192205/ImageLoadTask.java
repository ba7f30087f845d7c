/*
 * Runs on ImageLoader's executor and uses the view's tag as a handshake with whoever bound the
 * view. The binder sets the tag to the asset path before the task is queued, and this task clears
 * it once the drawable is shown.
 */
package com.mivorio.dev129559.app192205;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset off the main thread. Back on the main thread the drawable is cached and set
 * on the view, but only while the view's tag still names this asset: a recycled view may be
 * waiting for another one by then.
 */
public class ImageLoadTask implements Runnable {
    private final ImageView imageView;
    private final String assetPath;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    @Override
    public void run() {
        Bitmap bitmap;
        try {
            InputStream in = imageView.getContext().getAssets().open(assetPath);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset leaves nothing cached and the tag still set, so a
            // later bind queues the asset again.
            return;
        }
        final BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
        // The cache put and the tag check run on the main thread, after any rebind the main thread
        // made while the decode ran.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance(imageView.getContext()).put(assetPath, drawable);
                if (assetPath.equals(imageView.getTag())) {
                    imageView.setImageDrawable(drawable);
                    // A null tag marks the view as showing its photo, so a later task for the same
                    // path leaves it alone.
                    imageView.setTag(null);
                }
            }
        });
    }
}
