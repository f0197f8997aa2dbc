/*
 * Draws a card-scanning overlay: a dimmed mask outside a guide rectangle, blue corner marks, a
 * scan line sliding down inside the rectangle, and a centred hint below it. The rectangle is
 * computed once at construction from the display size, and getGuide returns that same instance.
 * Each onDraw moves the line one step and schedules a redraw of the rectangle area 10 ms later.
 * That drawing loop is what animates the line; there is no separate timer.
 */
package com.ym419.android.sale.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ym419.android.sale.R;
import com.ym419.android.sale.util.DisplayUtil;

public class BankScanView extends View {

    private int screenWidth;
    private int screenHeight;
    /**
     * Scan area in display pixels; set once in initView and never recomputed, so later size or
     * rotation changes keep the first bounds.
     */
    private Rect guidRect;
    private Drawable lineDrawable;
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    private Rect mlineRect;
    /**
     * Offset of the scan line below guidRect.top in pixels; it grows by 5 per frame and wraps back
     * to 0.
     */
    private int lineStep = 0;
    private String tipText;
    private Paint paint;
    private int fontSize = 40;
    private Context mContext;

    public BankScanView(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public BankScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public BankScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context);
    }

    /**
     * tipText must be assigned before initSize runs, because initSize divides by its length. The
     * rectangle spans 5%–95% of the width, starts a fifth of the way down, and is 0.63084 times
     * its width tall: on 1080x1920, 1080*90/100 = 972 and 972*0.63084 = 613.18, giving (54, 384,
     * 1026, 997).
     */
    private void initView(Context context) {
        paint = new Paint();
        mlineRect = new Rect();
        Bitmap lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qrcode_scan_line);
        lineDrawable = new BitmapDrawable(lineBitmap);
        tipText = "（请将银行卡放入框内，可自动扫描）";
        initSize(context);
        guidRect = new Rect(screenWidth * 5 / 100, screenHeight / 5, screenWidth * 95 / 100,
                screenHeight / 5 + (int) (screenWidth * 90 / 100 * 0.63084f));
    }

    /**
     * Uses the full display size from WindowManager, not the view's measured size. For example,
     * 1080 px wide with the 17-character hint gives 1080*3/5 = 648 and 648/17 = 38.
     */
    private void initSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        fontSize = screenWidth * 3 / 5 / tipText.length();
    }

    /**
     * Stores the orientation and forces a redraw of the whole view.
     */
    public void invalideView(int orientation) {
        mOrientation = orientation;
        invalidate();
    }

    public Rect getGuide() {
        return guidRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.guidRect == null) //如果扫描区域的矩形为空
        {
            return;
        }
        // For a 613 px tall box the limit is 609, so frames with lineStep 5, 10, … 605 draw the
        // line. At 610 the else branch resets to 0 and that frame draws no line.
        lineStep = lineStep + 5; //扫描线每次绘制移动的距离
        if (lineStep < guidRect.bottom - guidRect.top - 4) //扫描线不超出窗口下边沿
        {
            canvas.save();
            //绘制扫描动画。 为了保证扫描线始终在扫描区内，将扫描线的位置沿着窗口X起点，沿Y轴下移一个位移量lineStep，同时保证扫描的宽度，并且扫描线高度4px.
            mlineRect.set(guidRect.left, guidRect.top + lineStep,
                    guidRect.right, guidRect.top + 4 + lineStep);
            lineDrawable.setBounds(mlineRect);
            lineDrawable.draw(canvas);
            canvas.restore();
        } else {
            lineStep = 0;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int rectWidth = guidRect.right - guidRect.left;
        //四个边角标记的长度
        int cross_length = rectWidth / 20;
        canvas.save();
        //扫描框外的半透明遮罩
        paint.setColor(Color.parseColor("#80000000"));
        //top
        canvas.drawRect(0, 0, width, guidRect.top, paint);
        //left
        canvas.drawRect(0, guidRect.top, guidRect.left, guidRect.bottom + 1, paint);
        //right
        canvas.drawRect(guidRect.right + 1, guidRect.top, width, guidRect.bottom + 1, paint);
        //bottom
        canvas.drawRect(0, guidRect.bottom + 1, width, height, paint);
        //下面是四个边角。
        paint.setColor(Color.parseColor("#4291F0"));
        //top-left-horizontal
        canvas.drawRect(guidRect.left, guidRect.top, guidRect.left + cross_length + 1, guidRect.top + 5 + 1, paint);
        //top-left-vertical
        canvas.drawRect(guidRect.left, guidRect.top, guidRect.left + 5 + 1, guidRect.top + cross_length + 1, paint);
        //top-right-horizontal
        canvas.drawRect(guidRect.right - cross_length, guidRect.top, guidRect.right + 1, guidRect.top + 5 + 1, paint);
        //top-right-vertical
        canvas.drawRect(guidRect.right - 5, guidRect.top, guidRect.right + 1, guidRect.top + cross_length + 1, paint);
        //bottom-left-horizontal
        canvas.drawRect(guidRect.left, guidRect.bottom - 5, guidRect.left + cross_length + 1, guidRect.bottom + 1, paint);
        //bottom-left-vertical
        canvas.drawRect(guidRect.left, guidRect.bottom - cross_length, guidRect.left + 5 + 1, guidRect.bottom + 1, paint);
        //bottom-right-horizontal
        canvas.drawRect(guidRect.right - cross_length, guidRect.bottom - 5, guidRect.right + 1, guidRect.bottom + 1, paint);
        //bottom-right-vertical
        canvas.drawRect(guidRect.right - 5, guidRect.bottom - cross_length, guidRect.right + 1, guidRect.bottom + 1, paint);
        if (tipText != null) {
            //绘制文字
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.parseColor("#FFFFFF"));
            paint.setTextSize(DisplayUtil.sp2px(mContext, 12.0F));
            // Moves the origin to the horizontal centre of the box, 60 px below its bottom. With
            // Align.CENTER the hint is centred on that point, and its baseline sits at that y.
            canvas.translate(guidRect.left + guidRect.width() / 2, guidRect.top + guidRect.height() + 60);
            canvas.drawText(tipText, 0, 0, paint);
        }
        //只刷新扫描框区域，10毫秒后重绘
        postInvalidateDelayed(10L, guidRect.left, guidRect.top, guidRect.right, guidRect.bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
