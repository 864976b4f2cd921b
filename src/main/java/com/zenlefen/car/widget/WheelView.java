/*
 * Draws a vertical picker wheel over an ArrayWheelAdapter. The current item sits between two grey
 * lines at the centre, with its neighbours above and below, all shifted by scrollOffset while a
 * drag or fling is under way. Touches go to a GestureDetector: drags call turn directly, and
 * flings start the Scroller, whose positions computeScroll passes to turn as deltas. turn is the
 * only place a gesture moves the current index, and it tells every changing listener;
 * setCurrentItem does the same for changes made from code. When a gesture ends with no fling
 * running, the offset snaps back to 0.
 */
package com.zenlefen.car.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.zenlefen.car.widget.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the current item sits in the middle between two lines, with its
 * neighbours above and below. Dragging or flinging turns the wheel; every change of the current
 * item is told to the changing listeners.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    /**
     * Row pitch is 2.5 × the text size; 16sp at a density of 2.5 gives 40px text and 100px rows.
     */
    private final int itemHeight;

    private ArrayWheelAdapter<?> viewAdapter;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private int currentItem;
    /** How far the wheel is turned past the current item, in pixels (positive = towards the next). */
    private float scrollOffset;
    /**
     * The Scroller's previous y, so computeScroll passes turn only the change since the last
     * frame.
     */
    private int lastScrollerY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        itemHeight = (int) (textPaint.getTextSize() * 2.5f);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling, so the finger takes over from wherever the
                // wheel is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old position minus the new one, so dragging up gives a positive
                // value and turns towards the next items.
                turn(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Every fling starts at y 0, so the delta base is reset to match.
                lastScrollerY = 0;
                // The velocity is negated so an upward fling, which has negative velocity,
                // produces rising y, the same direction as an upward drag. The bounds are half the
                // int range, so the fling stops only by slowing down; turn enforces the item
                // limits.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.viewAdapter = adapter;
        // Stops a fling that belongs to the old items. The current index is neither reset nor
        // reported to listeners.
        scroller.forceFinished(true);
        scrollOffset = 0;
        invalidate();
    }

    public void setVisibleItems(int count) {
        this.visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes the item at index current; an index outside the items is ignored.
     */
    public void setCurrentItem(int index) {
        // Also returns early when no adapter is set, because then every index is out of range.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        scroller.forceFinished(true);
        scrollOffset = 0;
        // Listeners are told only when the index really changes; setting the same index just
        // resets the offset.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Turns the wheel by the given pixels, moving the current item on each half item passed and
     * stopping at the first and last item.
     */
    private void turn(float dy) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        float offset = scrollOffset + dy;
        int target = currentItem;
        // With rows of 100px, scrollOffset 30 and dy 40, the offset becomes 70. That is past half
        // a row (50), so target moves on and the offset becomes -30, which draws the new current
        // item 30px below centre and rising. The loop stops at the last item.
        while (offset > itemHeight / 2f && target < count - 1) {
            offset -= itemHeight;
            target++;
        }
        while (offset < -itemHeight / 2f && target > 0) {
            offset += itemHeight;
            target--;
        }
        float limit = itemHeight / 2f;
        // At either end the leftover offset is held within half a row, so the wheel can be pulled
        // at most half a row past the first or last item; an offset of 180 at the last item
        // becomes 50.
        if ((target == count - 1 && offset > 0) || (target == 0 && offset < 0)) {
            offset = Math.max(-limit, Math.min(limit, offset));
        }
        scrollOffset = offset;
        // One listener call per turn, even when several items were passed, carrying the old and
        // new index.
        if (target != currentItem) {
            int old = currentItem;
            currentItem = target;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, or when disabled, touches are not consumed and go to the parent.
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // This check runs after the detector, so a fling started by this same UP leaves the
        // scroller running and skips the snap. Without a fling, the wheel settles exactly on the
        // current row.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            scrollOffset = 0;
            invalidate();
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps scrolling parents from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled;
    }

    @Override
    public void computeScroll() {
        // True while the fling runs. On the last frame the offset is zeroed so the wheel rests
        // exactly on a row.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            turn(y - lastScrollerY);
            lastScrollerY = y;
            if (scroller.isFinished()) {
                scrollOffset = 0;
            }
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 100px rows and 5 visible items the wanted height is 500px plus padding, limited by
        // the parent's spec.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        int count = itemsCount();
        // Adds one row beyond each half of the visible count; 5 gives rows -3 to 3, so rows
        // sliding in at the edges are drawn too.
        int half = visibleItems / 2 + 1;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moves from the row centre to the text baseline, so each text is vertically centred on
        // its y.
        float baseline = -(fm.ascent + fm.descent) / 2f;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            // Rows before the first item or after the last are left blank, as are items whose text
            // is null.
            if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = viewAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight - scrollOffset;
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(text, 0, text.length(), centerX, y + baseline, textPaint);
        }
        // Lines half a row above and below the centre frame the current row.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }
}
