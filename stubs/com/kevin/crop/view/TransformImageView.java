// Stand-in for the image-crop library, which no registry serves: an ImageView that loads its
// picture from a Uri and tells a listener when it is loaded (or failed), on the main looper.
package com.kevin.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class TransformImageView extends ImageView {
    private static final int MAX_SIDE = 2048;

    private TransformImageListener listener;
    Bitmap bitmap;

    public TransformImageView(Context context) {
        super(context);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        this.listener = listener;
    }

    /**
     * Decodes the picture (scaled down by a power of two to at most 2048 px a side) and shows it.
     * The listener hears onLoadComplete or onLoadFailure afterwards, posted to the main looper.
     */
    public void setImageUri(Uri uri) {
        // The picture is decoded on the calling thread before this method returns, and only the
        // listener call waits for the main looper; uCrop's own view decodes in a background task.
        Exception failure = null;
        try {
            bitmap = decode(uri);
            setImageBitmap(bitmap);
            onImageLoaded();
        } catch (Exception e) {
            failure = e;
        }
        final Exception error = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (error == null) listener.onLoadComplete();
            else listener.onLoadFailure(error);
        });
    }

    void onImageLoaded() {
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, opts);
        }
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) sample *= 2;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap b;
        try (InputStream in = open(uri)) {
            b = BitmapFactory.decodeStream(in, null, opts);
        }
        if (b == null) throw new IOException("cannot decode " + uri);
        return b;
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("cannot open " + uri);
        return in;
    }

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        /**
         * This method is never called here, and neither is onScale, because the stub neither
         * rotates nor scales the picture.
         */
        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }
}
