// Stand-in for the image-crop library, which no registry serves: dims what lies outside the crop
// frame (the centred area of the crop view's aspect ratio) and draws the frame and grid.
package com.kevin.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Each draw recomputes the frame from the parent UCropView's crop ratio, or uses the whole view
 * when there is no such parent. For example, ratio 1 in a 1080x1920 view gives a frame from 0,420
 * to 1080,1500, split by a fixed 3x3 grid.
 */
public class OverlayView extends View {
    private int dimmedColor = 0x8C000000;
    private boolean ovalDimmedLayer;
    private boolean showCropFrame = true;
    private boolean showCropGrid = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OverlayView(Context context) {
        super(context);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDimmedColor(int color) { dimmedColor = color; invalidate(); }

    public void setOvalDimmedLayer(boolean oval) { ovalDimmedLayer = oval; invalidate(); }

    public void setShowCropFrame(boolean show) { showCropFrame = show; invalidate(); }

    public void setShowCropGrid(boolean show) { showCropGrid = show; invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float ratio = getParent() instanceof UCropView
                ? ((UCropView) getParent()).getCropImageView().getTargetAspectRatio() : 0;
        RectF r = GestureCropImageView.centred(getWidth(), getHeight(), ratio);

        Path dim = new Path();
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (ovalDimmedLayer) dim.addOval(r, Path.Direction.CW);
        else dim.addRect(r, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dimmedColor);
        canvas.drawPath(dim, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        if (showCropGrid) {
            paint.setStrokeWidth(1);
            for (int i = 1; i < 3; i++) {
                float x = r.left + r.width() * i / 3, y = r.top + r.height() * i / 3;
                canvas.drawLine(x, r.top, x, r.bottom, paint);
                canvas.drawLine(r.left, y, r.right, y, paint);
            }
        }
        if (showCropFrame) {
            paint.setStrokeWidth(3);
            canvas.drawRect(r, paint);
        }
    }
}
