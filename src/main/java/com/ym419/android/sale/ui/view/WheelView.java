/*
 * Scroll-based picker. setItems pads the list and builds one TextView per entry, and onMeasure
 * sizes the view to exactly displayItemCount rows. onScrollChanged recolours the row passing
 * through the middle, and a touch release starts scrollerTask, which snaps to a row and notifies
 * the listener. All of these share itemHeight, and setOffset must come before setItems, because
 * the padding and displayItemCount are taken from offset at that moment.
 */
package com.ym419.android.sale.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker showing offset items above and below the selected one. The item list is padded
 * with offset empty entries at each end, so indexes reported to the listener are list indexes
 * plus offset.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int SELECTED_COLOR = Color.parseColor("#333333");
    private static final int UNSELECTED_COLOR = Color.parseColor("#BBBBBB");

    private final LinearLayout views;
    private List<String> items = new ArrayList<String>();
    private int offset = 1;
    private int displayItemCount = 3;
    private int selectedIndex = 1;
    /**
     * Height in pixels of one row, measured from the first row created; it is 0 until setItems
     * builds a row, and while it is 0, measuring, recolouring and snapping are skipped.
     */
    private int itemHeight;
    private int initialY;
    private OnWheelViewListener onWheelViewListener;

    /**
     * Polls every 50 ms until scrolling stops, then snaps to the nearest item and reports it.
     */
    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int newY = getScrollY();
            if (newY != initialY) {
                initialY = newY;
                postDelayed(this, 50);
                return;
            }
            if (itemHeight == 0) {
                return;
            }
            // Rounds to the nearest row: with itemHeight 120 and scrollY 250, position is
            // round(2.08) = 2, so the view snaps to 240. With offset 1, selectedIndex becomes 3
            // and the listener gets the item at list index 2.
            int position = Math.round((float) initialY / itemHeight);
            smoothScrollTo(0, position * itemHeight);
            selectedIndex = position + offset;
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items = new ArrayList<String>();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        // With offset 1 this gives 3 visible rows: one neighbour or padding row above, the
        // selected row, and one below.
        displayItemCount = offset * 2 + 1;
        views.removeAllViews();
        for (String item : items) {
            views.addView(createView(item));
        }
        requestLayout();
        // Highlights the child at selectedIndex, which keeps its value across calls to setItems.
        setItemColor(selectedIndex - offset);
    }

    /**
     * Scrolls so that list index position is the selected item.
     */
    public void setSeletion(int position) {
        final int p = position;
        selectedIndex = p + offset;
        setItemColor(p);
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so the scroll runs after the pending layout, when the padded content is
                // tall enough to reach p * itemHeight.
                smoothScrollTo(0, p * itemHeight);
            }
        });
    }

    /**
     * Highlights list index index and greys the other items.
     */
    public void setItemColor(int index) {
        // Child i holds list index i - offset, so the child at index + offset is the selected one;
        // an index outside the list leaves every row grey.
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == index + offset ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setGravity(Gravity.CENTER);
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setText(item);
        // Only the first row is measured; later rows share its text size, padding and single-line
        // setting, so their height is taken to be the same.
        if (itemHeight == 0) {
            tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = tv.getMeasuredHeight();
        }
        return tv;
    }

    /**
     * Shows exactly displayItemCount items once their height is known.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * displayItemCount, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (itemHeight > 0) {
            // At scroll t the middle row is list index round(t / itemHeight), because offset
            // padding rows sit above the first item.
            setItemColor(Math.round((float) t / itemHeight));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            initialY = getScrollY();
            // A fling keeps scrolling after the finger lifts, so polling starts here instead of
            // treating the release position as final.
            postDelayed(scrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }
}
