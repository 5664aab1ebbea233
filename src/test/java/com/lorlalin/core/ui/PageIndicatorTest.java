package com.lorlalin.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorlalin.core.R;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.new_arch.my_cards.MyCardsActivity;
import com.lorlalin.core.testing.AppHarness;
import com.lorlalin.core.ui.widgets.CirclePageIndicator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageIndicatorTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    /** On the member's cards screen, the dots under the card carousel fill the dot of the card shown. */
    @Test
    public void cardsIndicatorFollowsItsPager() {
        TacitApp app = AppHarness.startApp(TacitApp.class);
        AppHarness.signInDemo();
        final MyCardsActivity cards = Robolectric.buildActivity(MyCardsActivity.class).setup().get();

        final CirclePageIndicator dots = cards.findViewById(R.id.pageIndicator_cards);
        final ViewPager pager = cards.findViewById(R.id.myviewpager);
        assertTrue(AppHarness.idleUntil(() -> pager.getAdapter() != null, 20000));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, dots.getVisibility());
        int selected = cards.getResources().getColor(R.color.option_selected_dot_color);
        assertEquals(selected, dotColor(dots, 0));

        pager.setCurrentItem(1, false);
        assertEquals(selected, dotColor(dots, 1));
        assertNotEquals(selected, dotColor(dots, 0));
    }

    /** The colour at the centre of the given one of two dots, as the indicator draws itself. */
    private static int dotColor(CirclePageIndicator dots, int index) {
        dots.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        dots.layout(0, 0, dots.getMeasuredWidth(), dots.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(bitmap));
        float radius = (dots.getMeasuredHeight() - 1 - dots.getPaddingTop() - dots.getPaddingBottom()) / 2f;
        float first = dots.getPaddingLeft() + radius + (dots.getWidth() - dots.getPaddingLeft() - dots.getPaddingRight()) / 2f - 2 * 3 * radius / 2f;
        return bitmap.getPixel(Math.round(first + index * 3 * radius), Math.round(dots.getPaddingTop() + radius));
    }
}
