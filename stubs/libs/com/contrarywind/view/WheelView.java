// Stand-in for the WheelView library (Android-PickerView): only the members this app calls, written from its callers.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Shows the visible items of its adapter stacked vertically, the centre one in the centre colour
 * between two divider lines. A vertical drag scrolls the items; on release the wheel settles on the
 * nearest item and reports it to the listener.
 */
public class WheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    private int textColorOut = Color.GRAY;
    private int textColorCenter = Color.BLACK;
    private int dividerColor = Color.LTGRAY;
    private int itemsVisibleCount = 5;
    // Scroll position in items: the item at this position sits in the centre.
    private float position;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(16f);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /** size in sp */
    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setItemsVisibleCount(int count) {
        itemsVisibleCount = count;
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        position = 0;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        position = item;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) return;
        float itemHeight = (float) getHeight() / itemsVisibleCount;
        float centreY = getHeight() / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, centreY - itemHeight / 2, getWidth(), centreY - itemHeight / 2, paint);
        canvas.drawLine(0, centreY + itemHeight / 2, getWidth(), centreY + itemHeight / 2, paint);
        int count = adapter.getItemsCount();
        int centre = Math.round(position);
        // One item more on each side, so items sliding in at the edges are drawn too.
        for (int k = centre - itemsVisibleCount / 2 - 1; k <= centre + itemsVisibleCount / 2 + 1; k++) {
            int index = cyclic ? Math.floorMod(k, count) : k;
            if (index < 0 || index >= count) continue;
            String text = String.valueOf(adapter.getItem(index));
            paint.setColor(k == centre ? textColorCenter : textColorOut);
            float baseline = centreY + (k - position) * itemHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) return false;
        int count = adapter.getItemsCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                position += (lastY - event.getY()) * itemsVisibleCount / getHeight();
                lastY = event.getY();
                if (!cyclic) position = Math.max(0, Math.min(position, count - 1));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int item = Math.round(position);
                position = cyclic ? Math.floorMod(item, count) : item;
                if (listener != null) listener.onItemSelected((int) position);
                break;
        }
        invalidate();
        return true;
    }
}
