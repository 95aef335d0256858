package com.briviro.leap;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.briviro.leap.view.WheelView;

/** What a finger does on the screens. */
public final class Ui {
    private Ui() {
    }

    /** Drags the wheel up by rows rows (down when negative) and lets go without a fling. */
    public static void drag(WheelView wheel, int rows, int visibleItems) {
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        float rowHeight = (float) wheel.getHeight() / visibleItems;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            t += 50;
            float to = y - rows * rowHeight * step / 10;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, to, 0));
        }
        t += 1000;
        float end = y - rows * rowHeight;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, end, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, end, 0));
    }
}
