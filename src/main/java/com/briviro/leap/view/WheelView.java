/*
 * Draws a vertical picker from a WheelAdapter and turns touches into scrolling. Drags go straight
 * to doScroll, while flings run on the Scroller, whose positions computeScroll passes to doScroll
 * frame by frame. doScroll moves scrollingOffset and changes currentItem for each whole row
 * passed, and finishScrolling snaps to the nearest row. Changing listeners hear each change of
 * item; scrolling listeners hear once at a gesture's start and once when it settles.
 */
package com.briviro.leap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器: shows visibleItems rows of the adapter with the current item in the middle. A drag
 * or fling moves the rows, and the wheel snaps to the row nearest the middle when it stops.
 */
public class WheelView extends View {
    private static final int TEXT_SIZE_DP = 20;
    private static final int ITEM_PADDING_DP = 10;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean cyclic = false;
    /** How far the rows are dragged from the current item, in px; under half a row once settled. */
    private int scrollingOffset = 0;
    private boolean scrolling = false;
    private int lastFlingY;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(TEXT_SIZE_DP * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        centerPaint.setColor(0x3300A0E9);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling, so the finger takes over the rows where they are.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous position minus the current one, so it is negated: a
                // finger moving down gives a positive delta.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                // The fling starts at y 0, so computeScroll can pass along each frame's change.
                // The y bounds are half the int range either way, and the ends of a non-cyclic
                // wheel are checked in computeScroll instead.
                lastFlingY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to index (wrapped when cyclic, ignored when out of range otherwise) and tells the
     * changing listeners.
     */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps negative indexes too: with 10 items, -1 becomes 9 and 12 becomes 2.
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        float density = getResources().getDisplayMetrics().density;
        // Row height is the text size plus 10 dp above and below: at density 2 that is 40 + 40 =
        // 80 px.
        return (int) (textPaint.getTextSize() + 2 * ITEM_PADDING_DP * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Without a width from the parent, room is made for the longest text plus two
            // characters, measured in widths of the digit 0, with at least two characters assumed.
            int chars = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
            width = (int) (textPaint.measureText("0") * (chars + 2));
        }
        // The height asks for visibleItems whole rows, e.g. 3 rows of 80 px = 240, unless the
        // parent fixes it.
        int height = resolveSize(getItemHeight() * visibleItems, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        int centerY = getHeight() / 2;
        canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, centerPaint);
        int count = itemsCount();
        // One row more than half is drawn above and below the middle, so a row sliding in during a
        // drag is already painted.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic && count > 0) {
                index = ((index % count) + count) % count;
            }
            // Off the ends of a non-cyclic wheel the index is passed unwrapped, and rows whose
            // text comes back null are skipped.
            String text = adapter == null ? null : adapter.getItem(index);
            if (text != null) {
                // Each row sits a whole row away from the middle, moved by the drag offset;
                // subtracting half of descent plus ascent centres the text on that row.
                float y = centerY + i * itemHeight + scrollingOffset - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(text, getWidth() / 2f, y, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return true;
        }
        // A fling is consumed by the detector and left for computeScroll to settle, while any
        // other lift, such as the end of a drag, snaps at once.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP
                && scroller.isFinished()) {
            finishScrolling();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.isFinished()) {
            return;
        }
        scroller.computeScrollOffset();
        int y = scroller.getCurrY();
        doScroll(y - lastFlingY);
        lastFlingY = y;
        // A fling that runs into either end of a non-cyclic wheel stops there.
        boolean atEnd = !cyclic && (currentItem == 0 && scrollingOffset > 0
                || currentItem == itemsCount() - 1 && scrollingOffset < 0);
        if (scroller.isFinished() || atEnd) {
            scroller.forceFinished(true);
            finishScrolling();
        } else {
            postInvalidateOnAnimation();
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Moves the rows by delta px; each whole row passed changes the current item, rows dragged
     * downwards going back towards item 0.
     */
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        scrollingOffset += delta;
        // Integer division truncates towards zero, so only whole rows move the item and the rest
        // stays in the offset: with 100 px rows, item 5 and an offset of 180, rows is 1, the
        // target is 4, and 80 px remain.
        int rows = scrollingOffset / itemHeight;
        int target = currentItem - rows;
        int count = itemsCount();
        if (!cyclic) {
            // Without cycling, the target stops at the first or last item and the offset beyond it
            // is kept, which is how computeScroll sees a fling reach an end.
            target = Math.max(0, Math.min(count - 1, target));
        }
        scrollingOffset -= (currentItem - target) * itemHeight;
        setCurrentItem(target);
        invalidate();
    }

    /** Snaps to the row nearest the middle and tells the scrolling listeners. */
    private void finishScrolling() {
        int itemHeight = getItemHeight();
        // More than half a row of offset puts the neighbouring row nearer the middle: a 60 px
        // offset with 100 px rows moves to the item above. At an end with nowhere to go, the
        // offset is just dropped and the rows spring back.
        if (scrollingOffset > itemHeight / 2 && (cyclic || currentItem > 0)) {
            setCurrentItem(currentItem - 1);
        } else if (scrollingOffset < -itemHeight / 2 && (cyclic || currentItem < itemsCount() - 1)) {
            setCurrentItem(currentItem + 1);
        }
        scrollingOffset = 0;
        invalidate();
        // Listeners hear of a finish only after a start, so a plain tap reports nothing.
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
