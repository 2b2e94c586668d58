/*
 * Robolectric tests of view and adapter classes: touch gestures on ImageViewTouchViewPager,
 * SlidingPanel's saved state, ScrollingTextView's marquee, CursorFragmentPagerAdapter,
 * AsyncImageLoader against a local HTTP server, and RankedItemSorter's scores. The helpers build
 * multi-pointer MotionEvents and drain the main looper, so posted animation steps finish before
 * the asserts run. Each test builds its own views on the activity made for its test instance.
 */
package com.mivorio.dev128364.app353262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ViewPartsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Sends a touch event with one pointer per (x, y) pair; index is the pointer going up or down. */
    private static void touch(View v, long time, int action, int index, float... xy) {
        // xy holds (x, y) pairs, so an odd trailing value is ignored.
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
        // The pointer index goes into the action's index bits, so ACTION_POINTER_DOWN with index 1
        // marks the second finger; the event time passed in is what the gesture detectors time
        // taps and flings by.
        v.onTouchEvent(MotionEvent.obtain(0, time, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** Runs the posted animation steps until none is left. */
    private static void settle() {
        // One idle() pass can post further steps, so it is repeated until the looper reports idle.
        while (!Shadows.shadowOf(Looper.getMainLooper()).isIdle()) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Exposes ViewPager's protected canScroll; true means the child would take a horizontal drag
     * of dx at (1, 1), so the pager would not page.
     */
    static class Pager extends ViewPager {
        Pager(Activity a) {
            super(a);
        }

        boolean childTakes(View v, int dx) {
            // checkV true makes v itself count, not only its children.
            return canScroll(v, true, dx, 1, 1);
        }
    }

    @Test
    public void imageViewTouchZoomsPansFlingsAndZoomsOutToMin() {
        ImageViewTouchViewPager v = new ImageViewTouchViewPager(activity, null);
        // The 800 by 400 bitmap fits the 800 by 800 view at scale 1, centred with (800 - 400) / 2
        // = 200 px above it.
        v.setImageBitmap(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
        v.layout(0, 0, 800, 800);
        assertEquals(200f, v.getBitmapRect().top, 0.01f);
        Pager pager = new Pager(activity);
        // At the fitted size the image cannot scroll sideways, so the pager gets the swipe.
        assertFalse(pager.childTakes(v, -10));

        // A double tap zooms one step (a third of the max zoom) about the tap.
        touch(v, 0, MotionEvent.ACTION_DOWN, 0, 400, 400);
        touch(v, 50, MotionEvent.ACTION_UP, 0, 400, 400);
        touch(v, 150, MotionEvent.ACTION_DOWN, 0, 400, 400);
        touch(v, 200, MotionEvent.ACTION_UP, 0, 400, 400);
        settle();
        assertEquals(2f, v.getScale(), 0.01f);
        // Scaling by 2 about the tap at (400, 400) moves left to 400 - 2 * (400 - 0) = -400 and
        // top to 400 - 2 * (400 - 200) = 0.
        assertEquals(-400f, v.getBitmapRect().left, 0.5f);
        assertEquals(0f, v.getBitmapRect().top, 0.5f);

        // A drag pans with the finger; the vertical part is refused as the image just fills the height.
        touch(v, 1000, MotionEvent.ACTION_DOWN, 0, 400, 400);
        touch(v, 1100, MotionEvent.ACTION_MOVE, 0, 450, 450);
        touch(v, 1200, MotionEvent.ACTION_MOVE, 0, 500, 500);
        // The finger moved 100 px right, so left goes from -400 to -300.
        assertEquals(-300f, v.getBitmapRect().left, 0.5f);
        assertEquals(0f, v.getBitmapRect().top, 0.5f);
        // Cancel ends the drag without a fling.
        touch(v, 1300, MotionEvent.ACTION_CANCEL, 0, 500, 500);

        // A quick swipe flings on to the left edge, and no further.
        touch(v, 3000, MotionEvent.ACTION_DOWN, 0, 100, 400);
        // Moves of 50 px every 10 ms make a fast swipe; the slide ends with left at 0 instead of
        // going past the edge.
        touch(v, 3010, MotionEvent.ACTION_MOVE, 0, 150, 400);
        touch(v, 3020, MotionEvent.ACTION_MOVE, 0, 200, 400);
        touch(v, 3030, MotionEvent.ACTION_UP, 0, 200, 400);
        settle();
        assertEquals(0f, v.getBitmapRect().left, 1f);
        // At the left edge a swipe to the right goes to the pager, one to the left to the image.
        assertFalse(pager.childTakes(v, 10));
        assertTrue(pager.childTakes(v, -10));
        // A fling whose down event the detector missed is ignored.
        assertFalse(v.gestureListener.onFling(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0), 3000, 0));

        // Pinching in past the fitted size snaps back to scale 1 on release.
        touch(v, 4000, MotionEvent.ACTION_DOWN, 0, 100, 400);
        // Two fingers 600 px apart close to 180 px apart; mid-pinch the scale reads 0.9, below the
        // fitted 1.
        touch(v, 4010, MotionEvent.ACTION_POINTER_DOWN, 1, 100, 400, 700, 400);
        touch(v, 4020, MotionEvent.ACTION_MOVE, 0, 200, 400, 600, 400);
        touch(v, 4030, MotionEvent.ACTION_MOVE, 0, 310, 400, 490, 400);
        assertEquals(0.9f, v.getScale(), 0.01f);
        touch(v, 4040, MotionEvent.ACTION_POINTER_UP, 1, 310, 400, 490, 400);
        touch(v, 4050, MotionEvent.ACTION_UP, 0, 310, 400);
        settle();
        assertEquals(1f, v.getScale(), 0.01f);
        // Back at the start layout: left 0, top 200, and the pager takes swipes again.
        assertEquals(0f, v.getBitmapRect().left, 0.5f);
        assertEquals(200f, v.getBitmapRect().top, 0.5f);
        assertFalse(pager.childTakes(v, -10));
    }

    @Test
    public void slidingPanelKeepsItsStateThroughSaveAndRestore() {
        SlidingPanel panel = new SlidingPanel(activity, null);
        // saveHierarchyState keys state by view id, and a view with no id saves nothing, so the
        // same id must be set on the restored panel.
        panel.setId(7);
        panel.setVisibility(View.GONE);
        // The panel shows at once, with no looper run needed, when toggled while hidden.
        panel.toggle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        SparseArray<Parcelable> state = new SparseArray<Parcelable>();
        panel.saveHierarchyState(state);
        Bundle out = new Bundle();
        out.putSparseParcelableArray("views", state);
        // A round trip through a Parcel checks that the saved state really is parcelable, not just
        // kept as an object in memory.
        Parcel parcel = Parcel.obtain();
        out.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle in = parcel.readBundle(getClass().getClassLoader());

        SlidingPanel restored = new SlidingPanel(activity, null);
        restored.setId(7);
        // Made GONE before restoring, so VISIBLE afterwards can only come from the saved state.
        restored.setVisibility(View.GONE);
        restored.restoreHierarchyState(in.<Parcelable>getSparseParcelableArray("views"));
        assertEquals(View.VISIBLE, restored.getVisibility());

        // Toggled again, the restored panel is open, so it fades out and hides.
        activity.setContentView(restored);
        restored.toggle();
        // One second of looper time lets the fade run to its end before visibility is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, restored.getVisibility());
    }

    @Test
    public void scrollingTextViewMarqueeRunsWithoutFocus() {
        LinearLayout root = new LinearLayout(activity);
        ScrollingTextView title = new ScrollingTextView(activity);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        title.setText("A track title far too long to fit on one line of this narrow screen, so it scrolls");
        EditText other = new EditText(activity);
        // At 30 px wide the single line cannot fit, so the text needs a marquee.
        root.addView(title, 30, 40);
        root.addView(other);
        activity.setContentView(root);
        other.requestFocus();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The EditText took focus, yet the title still reports itself focused.
        assertTrue(title.isFocused());
        // Robolectric's window never reports its views as visible in aggregate, which a marquee needs.
        title.onVisibilityAggregated(true);
        title.onWindowFocusChanged(true);
        // The window gains focus and then loses it, and the marquee must keep running after the
        // loss.
        title.onWindowFocusChanged(false);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // mMarquee is a private TextView field reached by reflection, so this check depends on the
        // framework's internal name.
        Object marquee = ReflectionHelpers.getField(title, "mMarquee");
        assertNotNull(marquee);
        assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(marquee, "isRunning"));
    }

    @Test
    public void cursorPagerAdapterGivesOneFragmentPerRowTrackedById() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout pages = new FrameLayout(host);
        // The FrameLayout needs an id to serve as the container for the fragment transactions.
        pages.setId(0x0700aa01);
        host.setContentView(pages);
        MatrixCursor rows = new MatrixCursor(new String[] {"name", "_id"});
        rows.addRow(new Object[] {"first", 10});
        rows.addRow(new Object[] {"second", 20});
        rows.addRow(new Object[] {"third", 30});
        // createFragment gets the cursor moved to the page's row, so column 0 is that row's name.
        CursorFragmentPagerAdapter adapter = new CursorFragmentPagerAdapter(host, host.getSupportFragmentManager(), rows) {
            @Override
            public Fragment createFragment(Cursor cursor) {
                Fragment f = new Fragment();
                Bundle args = new Bundle();
                args.putString("name", cursor.getString(0));
                f.setArguments(args);
                return f;
            }
        };
        assertEquals(3, adapter.getCount());
        // startUpdate and finishUpdate bracket the calls as ViewPager does, and isAdded holds once
        // finishUpdate returns.
        adapter.startUpdate(pages);
        Fragment second = (Fragment) adapter.instantiateItem(pages, 1);
        Fragment third = (Fragment) adapter.instantiateItem(pages, 2);
        adapter.finishUpdate(pages);
        assertEquals("second", second.getArguments().getString("name"));
        assertEquals("third", third.getArguments().getString("name"));
        assertTrue(second.isAdded());
        // The item id comes from the _id column of row 1, which is 20.
        assertEquals(20, adapter.getItemId(1));
        assertEquals(1, adapter.getItemPosition(second));
        assertEquals(2, adapter.getItemPosition(third));
        adapter.startUpdate(pages);
        adapter.destroyItem(pages, 1, second);
        adapter.finishUpdate(pages);
        // A destroyed fragment is no longer tracked, so its position is reported as POSITION_NONE.
        assertEquals(PagerAdapter.POSITION_NONE, adapter.getItemPosition(second));
    }

    @Test
    public void asyncImageLoaderFetchesOnceThenServesFromCache() throws Exception {
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] body = png.toByteArray();
        final AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cover.png", exchange -> {
            // Counting requests shows the second load is served without a new fetch.
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png";
            AsyncImageLoader loader = AsyncImageLoader.create();
            ImageView view = new ImageView(activity);
            view.setTag(url);
            // The first load returns null, and the image arrives later through the callback.
            assertNull(loader.load(url, new ImageViewDrawableCallback(view, url)));
            // Polls for up to 250 * 20 ms = 5 s, running the main looper each time so the callback
            // posted there can set the drawable.
            for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
                Thread.sleep(20);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(4, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
            // The tag set to the URL is cleared once the image is delivered.
            assertNull(view.getTag());
            // Later the same URL comes straight from the cache even with no callback, and the
            // server saw just one request.
            assertNotNull(loader.load(url, null));
            assertEquals(1, hits.get());
        } finally {
            server.stop(0);
        }
    }

    private static AppRank app(String pkg, float oldScore) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        AppRank rank = new AppRank(info);
        // The preset score shows that onItemsLoaded replaces old scores instead of adding to them.
        rank.score = oldScore;
        return rank;
    }

    private static UsageEvent use(String pkg) {
        return new UsageEvent(new ComponentName(pkg, pkg + ".Main"), 1f);
    }

    @Test
    public void rankedItemSorterPutsRecentlyUsedAppsFirst() {
        AppRank a = app("a", 0), b = app("b", 0), c = app("c", 9);
        List<AppRank> ranks = new ArrayList<AppRank>(Arrays.asList(c, b, a));
        // Newest use last; each matched use counts 5% less than the next newer one.
        new RankedItemSorter(new AudioItemList(), (byte) 0).onItemsLoaded(ranks,
                Arrays.asList(use("b"), use("a"), use("unknown"), use("a")));
        assertEquals(Arrays.asList(a, b, c), ranks);
        // The newest use, a, counts 1; the unmatched use does not take a step of decay, so the
        // older a counts 0.95, giving 1.95, and b counts 0.95 * 0.95 = 0.9025.
        assertEquals(1.95f, a.score, 1e-4f);
        assertEquals(0.9025f, b.score, 1e-4f);
        // c has no uses, so its old score of 9 drops to 0 and it sorts last.
        assertEquals(0f, c.score, 0f);
    }
}
