/*
 * Loads LandingActivity with its pull-to-refresh attacher and waits for the first load to finish.
 * It then sends a downward drag to the main layout and checks that the attacher starts refreshing
 * at once and stops once the restaurants are reloaded. pullDown is package-visible, so other tests
 * in the package can drag a layout the same way.
 */
package com.lorlalin.core.libs;

import com.lorlalin.core.app.TacitApp;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.LandingActivity;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** Pulling the landing list down reloads the restaurants; the spinner stops when they arrive. */
    @Test
    public void pullOnLandingListReloadsRestaurants() {
        AppHarness.startApp(TacitApp.class);
        final LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        final PullToRefreshAttacher attacher = PullToRefreshAttacher.get(activity);
        final ListView list = activity.findViewById(R.id.landing_listView);
        // Waiting for no refresh and a non-empty list makes sure the pull below starts a new
        // refresh rather than joining the first load.
        assertTrue(AppHarness.idleUntil(() -> !attacher.isRefreshing() && !activity.getRestaurants().isEmpty(), 20000));

        pullDown(activity.findViewById(R.id.landing_main_layout));

        // No idling happens between the touch events and this check, so the refresh must start
        // while the events are handled.
        assertTrue("the pull starts a refresh", attacher.isRefreshing());
        assertTrue("the screen's listener reloads and ends it",
                AppHarness.idleUntil(() -> !attacher.isRefreshing(), 20000));
        assertFalse(activity.getRestaurants().isEmpty());
        assertTrue(list.getAdapter().getCount() > 2);
    }

    /**
     * Sends down, two moves and up, 10 ms apart, all at the layout's horizontal centre. The first
     * move goes 40 px, and the second reaches half the layout's height below the start; on an 800
     * px layout that is y = 405. The layout must already be laid out, or its height is 0.
     */
    static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = 5;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + 40, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + layout.getHeight() / 2f, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + layout.getHeight() / 2f, 0));
    }
}
