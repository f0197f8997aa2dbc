// Stand-in for the image-crop library, which no registry serves: shows the picture with its
// centred crop area fitted to the crop frame, and crops that area. The crop is always the
// largest centred region of the target aspect ratio, scaled down to the maximum result size;
// panning, zooming and rotating are not offered (their switches are kept, not acted on).
package com.kevin.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

public class GestureCropImageView extends TransformImageView {
    private float targetAspectRatio;
    private int maxResultImageSizeX;
    private int maxResultImageSizeY;
    private boolean scaleEnabled = true;
    private boolean rotateEnabled = true;

    public GestureCropImageView(Context context) {
        super(context);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }

    public void setRotateEnabled(boolean enabled) { rotateEnabled = enabled; }

    /** Width divided by height; 0 or less means the picture's own ratio. */
    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        setImageToWrapCropBounds();
    }

    public float getTargetAspectRatio() {
        if (targetAspectRatio <= 0 && bitmap != null) {
            return bitmap.getWidth() / (float) bitmap.getHeight();
        }
        return targetAspectRatio;
    }

    public void setMaxResultImageSizeX(int max) { maxResultImageSizeX = max; }

    public void setMaxResultImageSizeY(int max) { maxResultImageSizeY = max; }

    /** Places the picture so that the area cropImage() takes fills the crop frame. */
    public void setImageToWrapCropBounds() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float ratio = getTargetAspectRatio();
        Matrix m = new Matrix();
        m.setRectToRect(centred(bitmap.getWidth(), bitmap.getHeight(), ratio),
                centred(getWidth(), getHeight(), ratio), Matrix.ScaleToFit.FILL);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(m);
    }

    /** A new bitmap of the crop area, no larger than the maximum result size; null if nothing is loaded. */
    public Bitmap cropImage() {
        if (bitmap == null) return null;
        RectF src = centred(bitmap.getWidth(), bitmap.getHeight(), getTargetAspectRatio());
        float scale = 1f;
        if (maxResultImageSizeX > 0) scale = Math.min(scale, maxResultImageSizeX / src.width());
        if (maxResultImageSizeY > 0) scale = Math.min(scale, maxResultImageSizeY / src.height());
        int w = Math.max(1, Math.round(src.width() * scale));
        int h = Math.max(1, Math.round(src.height() * scale));
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Rect from = new Rect();
        src.round(from);
        new Canvas(out).drawBitmap(bitmap, from, new RectF(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    @Override
    void onImageLoaded() {
        setImageToWrapCropBounds();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setImageToWrapCropBounds();
    }

    /** The largest rectangle of the given ratio centred in w x h (all of it if ratio <= 0). */
    static RectF centred(float w, float h, float ratio) {
        float cw = w, ch = h;
        if (ratio > 0) {
            if (w / h > ratio) cw = h * ratio;
            else ch = w / ratio;
        }
        float left = (w - cw) / 2, top = (h - ch) / 2;
        return new RectF(left, top, left + cw, top + ch);
    }
}
