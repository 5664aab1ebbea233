/*
 * Drives EditFeatureActivity from FeaturesActivity's add button for the signed-in demo account,
 * and checks that what each picker returns reaches the saved special: a day chosen in
 * FrequencyActivity, a POS item's price and ids, and a cropped gallery photo. follow builds each
 * started activity and records its request code, and back feeds a finished activity's result to
 * the one that started it, so results travel screen by screen as the system would route them. save
 * fills the required fields, waits for the editor to finish and returns the FeatureInfo it hands
 * back. Native graphics lets real bitmaps be encoded, cropped and measured.
 */
package com.lorlalin.core.specials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.EditFeatureActivity;
import com.lorlalin.core.activities.FeaturesActivity;
import com.lorlalin.core.activities.FrequencyActivity;
import com.lorlalin.core.activities.PosMenuActivity;
import com.lorlalin.core.api.model.FeatureInfo;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import eu.janmuller.android.simplecropimage.CropImage;

/** The specials editor's pickers (schedule, POS item, photo) as FeaturesActivity's add button reaches them (demo account, restaurant 1, POS-connected). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpecialsEditorTest {
    /** The request code each followed activity was started with (two PosMenuActivity intents differ only in extras). */
    private static final Map<Activity, Integer> REQUESTS = new HashMap<>();
    /**
     * Captured when the class loads, so tearDown can undo the JVM-wide default zone change made by
     * the first test.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private FeaturesActivity mFeatures;

    @Before
    public void setUp() {
        // The base app starts with a fresh server and its customer loaded; the demo sign-in then
        // replaces that customer before the features screen is built.
        AppHarness.startApp(TacitApp.class);
        AppHarness.signInDemo();
        mFeatures = Robolectric.buildActivity(FeaturesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeaturesActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(ZONE);
        // The map is static and keyed by activity, so clearing it keeps one test's activities from
        // leaking into the next.
        REQUESTS.clear();
        AppHarness.stop();
    }

    @Test
    public void dateChosenInFrequencyComesBackToTheSpecial() throws Exception {
        // the manager's phone keeps the restaurant's zone, in which the server answers the special's dates
        TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));
        EditFeatureActivity edit = (EditFeatureActivity) follow(mFeatures, () -> mFeatures.findViewById(R.id.add_feature).performClick());
        EditText frequency = edit.findViewById(R.id.frequency);
        // The frequency field is opened by a dispatched touch release at (1, 1) rather than
        // performClick.
        long t = SystemClock.uptimeMillis();
        FrequencyActivity freq = (FrequencyActivity) follow(edit,
                () -> frequency.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0)));

        // open the effective-date row and tap another day of the month shown (an early one: the view clips the last rows)
        int pick = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 5 ? 6 : 5;
        // pick is 5, or 6 when today is the 5th, so the tap always lands on a day other than the
        // one already selected.
        freq.findViewById(R.id.effective_date_frame).performClick();
        AppHarness.idleFor(200);
        // The month grid is a framework-internal class, found by its name because it cannot be
        // referenced directly.
        View month = AppHarness.find(freq.findViewById(R.id.effective_date_picker),
                v -> v.getClass().getName().equals("android.widget.SimpleMonthView"));
        assertNotNull(month);
        // getBoundsForDay is private, so it is called by reflection; it returns false when the day
        // is not laid out, which the next assertion rejects.
        Method bounds = month.getClass().getDeclaredMethod("getBoundsForDay", int.class, Rect.class);
        bounds.setAccessible(true);
        Rect day = new Rect();
        assertTrue((Boolean) bounds.invoke(month, pick, day));
        long s = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the day's centre make one tap.
        month.dispatchTouchEvent(MotionEvent.obtain(s, s, MotionEvent.ACTION_DOWN, day.centerX(), day.centerY(), 0));
        month.dispatchTouchEvent(MotionEvent.obtain(s, s + 50, MotionEvent.ACTION_UP, day.centerX(), day.centerY(), 0));
        String shown = ((TextView) freq.findViewById(R.id.effective_date_txt)).getText().toString();
        // The shown date must be a capitalised three-letter month, the day as two digits and a
        // four-digit year; for pick 5 the day reads "05".
        assertTrue(shown, shown.matches(String.format("[A-Z][a-z]{2} %02d, \\d{4}", pick)));

        // home confirms
        shadowOf(freq).clickMenuItem(android.R.id.home);
        back(edit, freq);
        // The field must start with the picked day as two digits followed by a dot, for example
        // "05." for pick 5.
        assertTrue(frequency.getText().toString(), frequency.getText().toString().startsWith(String.format("%02d.", pick)));

        FeatureInfo saved = save(edit, "Early Special");
        Calendar effective = Calendar.getInstance();
        // Calendar.getInstance uses the default zone, which this test set to the restaurant's, so
        // the day is read in the same zone the server answered in.
        effective.setTime(saved.getEffectiveDate());
        assertEquals(pick, effective.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void posItemPickedSetsThePriceOfTheSpecial() throws Exception {
        EditFeatureActivity edit = (EditFeatureActivity) follow(mFeatures, () -> mFeatures.findViewById(R.id.add_feature).performClick());
        // The edit button is only expected to be visible because the demo restaurant is connected
        // to a POS.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit).getVisibility());
        PosMenuActivity categories = (PosMenuActivity) follow(edit, () -> edit.findViewById(R.id.edit).performClick());
        ListView list = categories.findViewById(R.id.list);
        // The seeded POS menu holds two categories, the first of them named Burgers.
        assertEquals(2, list.getCount());
        assertEquals("Burgers", list.getItemAtPosition(0).toString());

        PosMenuActivity items = (PosMenuActivity) follow(categories, () -> click(list, 0));
        ListView itemList = items.findViewById(R.id.list);
        assertEquals("Double Classic", itemList.getItemAtPosition(1).toString());
        // The rows are read only after the looper has turned, so their price texts are in place.
        AppHarness.idleFor(100);
        assertEquals("$ 12.50", ((TextView) itemList.getChildAt(1).findViewById(android.R.id.text2)).getText().toString());
        // Choosing the item finishes both POS screens, and their results are then passed back
        // innermost first: items to categories, then categories to the editor.
        click(itemList, 1);
        back(categories, items);
        back(edit, categories);
        // The editor shows the item's price without the currency prefix shown in the list.
        assertEquals("12.50", ((EditText) edit.findViewById(R.id.price)).getText().toString());

        // a photo picked from the gallery is cropped to 3:2 within 500 px and shown from the returned path
        new EditFeatureActivity.FeatureAction().onClick(edit, null, DialogInterface.BUTTON_POSITIVE);
        // The positive button of FeatureAction starts the gallery chooser, whose intent is taken
        // here to answer it.
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        File picked = new File(edit.getCacheDir(), "picked.jpg");
        // The photo is 1200 by 600, a 2:1 shape, so the crop to 3:2 within 500 px must change it;
        // the wait below expects a width of 500.
        Bitmap photo = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cropIntent = shadowOf(edit).getNextStartedActivity();
        // CropImage runs as a real activity on the returned path, and its actual result is handed
        // back to the editor.
        Activity crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ImageView image = edit.findViewById(R.id.feature_image);
        assertTrue(AppHarness.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 500, 10000));

        FeatureInfo saved = save(edit, "Double Deal");
        // The saved price info must carry the POS id and price level of the item picked in the
        // list.
        assertEquals("CB-D", saved.getPriceInfo().getPOSId());
        assertEquals(2, saved.getPriceInfo().getPOSPriceLevel());
    }

    /** The special is saved but its photo upload fails (an empty file); saving again once the photo is there works. */
    @Test
    public void saveAgainAfterFailedPhotoUpload() throws Exception {
        EditFeatureActivity edit = (EditFeatureActivity) follow(mFeatures, () -> mFeatures.findViewById(R.id.add_feature).performClick());
        new EditFeatureActivity.FeatureAction().onClick(edit, null, DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        File picked = new File(edit.getCacheDir(), "empty.jpg");
        // A zero-byte file is picked so the later photo upload has nothing valid to send.
        picked.createNewFile();
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cropIntent = shadowOf(edit).getNextStartedActivity();
        // The crop screen is never built; the editor gets back the same image path it asked to be
        // cropped, as if the crop had succeeded.
        String path = cropIntent.getStringExtra("image-path");
        shadowOf(edit).receiveResult(cropIntent, Activity.RESULT_OK, new Intent().putExtra("image-path", path));

        ((EditText) edit.findViewById(R.id.title)).setText("Photo Special");
        ((EditText) edit.findViewById(R.id.description)).setText("Today only.");
        ((EditText) edit.findViewById(R.id.price)).setText("9.00");
        edit.findViewById(R.id.save).performClick();
        // An alert fragment appearing, rather than the editor finishing, is what marks the failed
        // photo upload here.
        assertTrue(AppHarness.idleUntil(() -> AppHarness.fragment(edit, AlertFragment.class, f -> true) != null, 10000));

        // A real JPEG is written at that path, so saving again has a valid photo to upload.
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        save(edit, "Photo Special");
    }

    /** Runs the action once the caller is ready (the features and POS menu loaded) and starts what it opened. */
    private static Activity follow(Activity from, Runnable action) {
        // The action is repeated on each poll until a start for result is recorded, because the
        // button may do nothing until its screen has loaded.
        assertTrue(AppHarness.idleUntil(() -> {
            action.run();
            return shadowOf(from).peekNextStartedActivityForResult() != null;
        }, 10000));
        // peek leaves the intent queued, so followStarted can still take it after its request code
        // has been read.
        ShadowActivity.IntentForResult request = shadowOf(from).peekNextStartedActivityForResult();
        Activity next = AppHarness.followStarted(from);
        REQUESTS.put(next, request.requestCode);
        return next;
    }

    /** Hands the finished activity's result to the one that started it, as the system would. */
    private static void back(Activity to, Activity finished) {
        // The finished activity must have finished itself with RESULT_OK, or no result is passed
        // on.
        assertTrue(finished.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(finished).getResultCode());
        // The recorded request code is what tells the caller which picker answered; for the two
        // PosMenuActivity screens the intents alone do not.
        shadowOf(to).callOnActivityResult(REQUESTS.get(finished), Activity.RESULT_OK, shadowOf(finished).getResultIntent());
    }

    private static void click(ListView list, int position) {
        // performItemClick needs a row view, so one is built fresh from the adapter; the item id
        // comes from the list.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    private static FeatureInfo save(EditFeatureActivity edit, String title) {
        ((EditText) edit.findViewById(R.id.title)).setText(title);
        ((EditText) edit.findViewById(R.id.description)).setText("Today only.");
        // The price is filled only when empty, so a price already set from a POS item is kept.
        if (((EditText) edit.findViewById(R.id.price)).getText().length() == 0) {
            ((EditText) edit.findViewById(R.id.price)).setText("9.00");
        }
        edit.findViewById(R.id.save).performClick();
        assertTrue(AppHarness.idleUntil(edit::isFinishing, 10000));
        FeatureInfo saved = shadowOf(edit).getResultIntent().getParcelableExtra(EditFeatureActivity.EXTRA_FEATURE_INFO);
        // A positive id shows that the server assigned one, which means the special was really
        // created.
        assertTrue(saved.getId() > 0);
        return saved;
    }
}
