// Stand-in for the image-crop library, which no registry serves: builds the intent that opens the
// app's crop screen with the source, destination, aspect ratio and maximum size, and reads the
// result back.
package com.kevin.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    private static final String PREFIX = "com.gld365.android.sale.";
    private static final String EXTRA_INPUT_URI = PREFIX + "InputUri";
    private static final String EXTRA_OUTPUT_URI = PREFIX + "OutputUri";
    private static final String DEFAULT_TARGET = "com.ym419.android.sale.ui.CropActivity";

    private final Intent intent = new Intent();
    private Class<? extends Activity> target;

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(PREFIX + "AspectRatioSet", true);
        intent.putExtra(PREFIX + "AspectRatioX", x);
        intent.putExtra(PREFIX + "AspectRatioY", y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(PREFIX + "MaxSizeSet", true);
        intent.putExtra(PREFIX + "MaxSizeX", width);
        intent.putExtra(PREFIX + "MaxSizeY", height);
        return this;
    }

    public UCrop withTargetActivity(Class<? extends Activity> activity) {
        target = activity;
        return this;
    }

    public Intent getIntent(Context context) {
        if (target != null) {
            intent.setClass(context, target);
        } else {
            intent.setClassName(context, DEFAULT_TARGET);
        }
        return intent;
    }

    /** The cropped picture's Uri from a result intent; null without one. */
    public static Uri getOutput(Intent result) {
        return result == null ? null : (Uri) result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}
