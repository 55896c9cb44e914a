/*
 * Drives both player components with synthetic touch events on their TextureView and checks which
 * gesture events fire and that pinching clamps the zoom. touch builds one MotionEvent with a
 * finger at each given x, all at y 100, and dispatches it to the view. idle advances the paused
 * main looper by one second, so delayed gesture callbacks such as tap confirmation and long press
 * get to run.
 */
package com.lordavio.yingtu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GesturesTest extends ComponentHost {

    @Test
    public void touchesFireGestureEventsAndPinchStopsAtMaxScale() throws Exception {
        for (String name : List.of("yingtu-live-player", "yingtu-vod-player")) {
            open(name);
            // Drops the events fired while the component was placed, so only the gestures below
            // are checked.
            events.clear();
            TextureView view = (TextureView) component.getHostView();
            long t = SystemClock.uptimeMillis();
            touch(view, t, t, MotionEvent.ACTION_DOWN, 100);
            touch(view, t, t + 10, MotionEvent.ACTION_UP, 100);
            // A lone tap is confirmed only after the double-tap timeout passes, which this looper
            // advance provides.
            idle();
            touch(view, t, t, MotionEvent.ACTION_DOWN, 100);
            touch(view, t, t + 10, MotionEvent.ACTION_UP, 100);
            // The second tap comes 100 ms after the first, close enough to count as a double tap.
            touch(view, t + 100, t + 100, MotionEvent.ACTION_DOWN, 100);
            touch(view, t + 100, t + 110, MotionEvent.ACTION_UP, 100);
            idle();
            // A fresh time base, because idle moved the clock on.
            t = SystemClock.uptimeMillis();
            touch(view, t, t, MotionEvent.ACTION_DOWN, 100);
            // The finger stays down through a second of looper time, long enough to trigger the
            // long press before it lifts.
            idle();
            touch(view, t, t + 1000, MotionEvent.ACTION_UP, 100);
            t = SystemClock.uptimeMillis();
            touch(view, t, t, MotionEvent.ACTION_DOWN, 300);
            // A second finger goes down at x 400. Pointer index 1 is packed into the high bits of
            // the action with ACTION_POINTER_INDEX_SHIFT.
            touch(view, t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 400);
            // The fingers spread from 100 px apart to 500 px apart, which zooms in.
            touch(view, t, t + 10, MotionEvent.ACTION_MOVE, 100, 600);
            // A spread of 5000 px is far past any sensible zoom, so the scale has to be clamped.
            touch(view, t, t + 20, MotionEvent.ACTION_MOVE, 0, 5000);
            assertEquals(List.of("onSingleTapConfirmed", "onDoubleTap", "longPress", "onScaleChanged"),
                    List.copyOf(new LinkedHashSet<>(events)));
            float[] values = new float[9];
            view.getTransform(null).getValues(values);
            // MSCALE_X of the view's transform is its horizontal zoom. 4 is the maximum under
            // test.
            assertEquals(4f, values[Matrix.MSCALE_X], 0f);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(TextureView view, long down, long at, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0, 1 and so on follow the order of xs, so the second finger is pointer
            // 1.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        // The arguments after coords are metaState 0, buttonState 0, x and y precision 1, deviceId
        // 0, edgeFlags 0, source touchscreen and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(down, at, action, xs.length, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }
}
