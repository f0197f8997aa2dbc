// Stand-in for the image-crop library, which no registry serves: a frame holding the crop image
// view with the overlay on top of it.
package com.kevin.crop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UCropView extends FrameLayout {
    private GestureCropImageView cropImageView;
    private OverlayView overlayView;

    public UCropView(Context context) {
        super(context);
        init(context);
    }

    public UCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        cropImageView = new GestureCropImageView(context);
        overlayView = new OverlayView(context);
        addView(cropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GestureCropImageView getCropImageView() { return cropImageView; }

    public OverlayView getOverlayView() { return overlayView; }
}
