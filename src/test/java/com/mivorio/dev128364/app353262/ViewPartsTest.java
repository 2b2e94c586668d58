package com.mivorio.dev128364.app353262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ViewPartsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Sends a touch event with one pointer per (x, y) pair; index is the pointer going up or down. */
    private static void touch(View v, long time, int action, int index, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        v.onTouchEvent(MotionEvent.obtain(0, time, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** Runs the posted animation steps until none is left. */
    private static void settle() {
        while (!Shadows.shadowOf(Looper.getMainLooper()).isIdle()) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static class Pager extends ViewPager {
        Pager(Activity a) {
            super(a);
        }

        boolean childTakes(View v, int dx) {
            return canScroll(v, true, dx, 1, 1);
        }
    }

    @Test
    public void imageViewTouchZoomsPansFlingsAndZoomsOutToMin() {
        ImageViewTouchViewPager v = new ImageViewTouchViewPager(activity, null);
        v.setImageBitmap(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
        v.layout(0, 0, 800, 800);
        assertEquals(200f, v.getBitmapRect().top, 0.01f);
        Pager pager = new Pager(activity);
        assertFalse(pager.childTakes(v, -10));

        // A double tap zooms one step (a third of the max zoom) about the tap.
        touch(v, 0, MotionEvent.ACTION_DOWN, 0, 400, 400);
        touch(v, 50, MotionEvent.ACTION_UP, 0, 400, 400);
        touch(v, 150, MotionEvent.ACTION_DOWN, 0, 400, 400);
        touch(v, 200, MotionEvent.ACTION_UP, 0, 400, 400);
        settle();
        assertEquals(2f, v.getScale(), 0.01f);
        assertEquals(-400f, v.getBitmapRect().left, 0.5f);
        assertEquals(0f, v.getBitmapRect().top, 0.5f);

        // A drag pans with the finger; the vertical part is refused as the image just fills the height.
        touch(v, 1000, MotionEvent.ACTION_DOWN, 0, 400, 400);
        touch(v, 1100, MotionEvent.ACTION_MOVE, 0, 450, 450);
        touch(v, 1200, MotionEvent.ACTION_MOVE, 0, 500, 500);
        assertEquals(-300f, v.getBitmapRect().left, 0.5f);
        assertEquals(0f, v.getBitmapRect().top, 0.5f);
        touch(v, 1300, MotionEvent.ACTION_CANCEL, 0, 500, 500);

        // A quick swipe flings on to the left edge, and no further.
        touch(v, 3000, MotionEvent.ACTION_DOWN, 0, 100, 400);
        touch(v, 3010, MotionEvent.ACTION_MOVE, 0, 150, 400);
        touch(v, 3020, MotionEvent.ACTION_MOVE, 0, 200, 400);
        touch(v, 3030, MotionEvent.ACTION_UP, 0, 200, 400);
        settle();
        assertEquals(0f, v.getBitmapRect().left, 1f);
        // At the left edge a swipe to the right goes to the pager, one to the left to the image.
        assertFalse(pager.childTakes(v, 10));
        assertTrue(pager.childTakes(v, -10));

        // Pinching in past the fitted size snaps back to scale 1 on release.
        touch(v, 4000, MotionEvent.ACTION_DOWN, 0, 100, 400);
        touch(v, 4010, MotionEvent.ACTION_POINTER_DOWN, 1, 100, 400, 700, 400);
        touch(v, 4020, MotionEvent.ACTION_MOVE, 0, 200, 400, 600, 400);
        touch(v, 4030, MotionEvent.ACTION_MOVE, 0, 310, 400, 490, 400);
        assertEquals(0.9f, v.getScale(), 0.01f);
        touch(v, 4040, MotionEvent.ACTION_POINTER_UP, 1, 310, 400, 490, 400);
        touch(v, 4050, MotionEvent.ACTION_UP, 0, 310, 400);
        settle();
        assertEquals(1f, v.getScale(), 0.01f);
        assertEquals(0f, v.getBitmapRect().left, 0.5f);
        assertEquals(200f, v.getBitmapRect().top, 0.5f);
        assertFalse(pager.childTakes(v, -10));
    }
}
