/*
 * Drives the feature-management screen end to end for a signed-in customer. The list waits for
 * server data, then a new special is made through the editor screen and handed back to the list. A
 * horizontal swipe on its row is then expected to mark it expired. Each wait goes through
 * AppHarness.idleUntil with a ten-second bound, and AppHarness.stop runs after the test.
 */
package com.lorlalin.core.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.EditFeatureActivity;
import com.lorlalin.core.activities.FeaturesActivity;
import com.lorlalin.core.api.model.FeatureInfo;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {
    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void specialIsCreatedAndExpired() {
        CustomerApp.startSignedIn();
        // the drawer's manage-features item (ActivityNav.gotoFeatures)
        FeaturesActivity features = Robolectric.buildActivity(FeaturesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeaturesActivity.class)).setup().get();
        ListView list = features.findViewById(R.id.list);
        // The list fills only once the server answers, so its count is polled rather than read
        // right after setup.
        assertTrue(AppHarness.idleUntil(() -> list.getCount() > 0, 10000));
        int before = list.getCount();

        // the add button does nothing until the POS menu has come: tap until it opens the editor
        ShadowActivity shadow = shadowOf(features);
        // The click is retried on each poll because the button ignores taps until the menu has
        // come. The condition becomes true only when a started-for-result activity has been
        // recorded after a click that reached a listener.
        assertTrue(AppHarness.idleUntil(() -> features.findViewById(R.id.add_feature).performClick()
                && shadow.peekNextStartedActivityForResult() != null, 10000));
        // The request is captured before followStarted so its intent can be passed to
        // receiveResult below.
        ShadowActivity.IntentForResult request = shadow.peekNextStartedActivityForResult();
        EditFeatureActivity edit = (EditFeatureActivity) AppHarness.followStarted(features);
        ((EditText) edit.findViewById(R.id.title)).setText("Smoky Stack");
        ((EditText) edit.findViewById(R.id.description)).setText("Two patties, smoked cheddar.");
        ((EditText) edit.findViewById(R.id.price)).setText("12.75");
        edit.findViewById(R.id.save).performClick();
        assertTrue(AppHarness.idleUntil(edit::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Robolectric does not carry results between activities by itself, so the editor's code
        // and data are handed to the list screen here; without this the list gains no row.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        assertEquals(before + 1, list.getCount());
        // The new feature is expected at the old count's index, the end of the list: with 3 rows
        // before, it sits at position 3.
        int position = before;
        FeatureInfo created = (FeatureInfo) list.getItemAtPosition(position);
        assertEquals("Smoky Stack", created.getName());
        assertTrue(created.getId() > 0);

        // a swipe of the row expires it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted from the adapter position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        // The gesture starts 5 px inside the row's left edge, at its vertical middle.
        float y = at[1] + row.getHeight() / 2f;
        float x = at[0] + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 200 ms apart, each a further 8% of the list's width to the right. With a 1080
        // px list the last move is 864 px from the start, and the UP at 2200 ms ends at that same
        // 80%.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 200, MotionEvent.ACTION_MOVE, x + step * list.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2200, MotionEvent.ACTION_UP, x + list.getWidth() * 0.8f, y, 0));
        // Advancing the main looper two seconds runs what the swipe posted with a delay before the
        // status is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The item at the same position is read again on each poll, and its status is compared
        // ignoring case.
        assertTrue(AppHarness.idleUntil(() -> "expired".equalsIgnoreCase(
                ((FeatureInfo) list.getItemAtPosition(position)).getStatus()), 10000));
    }
}
