package com.lorlalin.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.SplashActivity;
import com.lorlalin.core.sdk.landing.LandingSDKActivity;
import com.lorlalin.core.testing.AppHarness;
import com.lorlalin.example.ExampleHostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command ({@code mvn -B verify -Pstart}): with the server stand-in running, it launches the app
 * as the launcher does (SplashActivity, with the app object the manifest names) and, separately, the example host
 * app; it follows the activities that they start as the system would, and draws each screen shown to
 * target/screens/&lt;n&gt;-&lt;SimpleName&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartScreens {
    private static final File DIR = new File("target/screens");
    private static final long WAIT_MS = 20000;
    private static int sScreens;
    private final List<ActivityController<? extends Activity>> mRunning = new ArrayList<>();

    @BeforeClass
    public static void clearScreens() {
        File[] old = DIR.listFiles((dir, name) -> name.endsWith(".png"));
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    @Before
    public void setUp() {
        AppHarness.start();
    }

    @After
    public void tearDown() {
        for (int i = mRunning.size() - 1; i >= 0; i--) {
            mRunning.get(i).close();
        }
        AppHarness.stop();
    }

    /** The app as the launcher starts it. */
    @Test
    public void start1Launcher() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = launch(SplashActivity.class, launch);
        while (screen != null) {
            screen = next(screen);
        }
    }

    /** A host app that opens the SDK's restaurant list of brand 1. */
    @Test
    public void start2Host() {
        Activity screen = launch(ExampleHostActivity.class, null);
        Activity landing = null;
        while (screen != null) {
            landing = screen instanceof LandingSDKActivity ? screen : landing;
            screen = next(screen);
        }
        assertTrue("LandingSDKActivity was not shown", landing != null && !landing.isFinishing());
        ListView list = landing.findViewById(R.id.list);
        assertTrue("LandingSDKActivity lists no restaurant", list.getAdapter().getCount() > list.getFooterViewsCount());
    }

    /** Creates the activity as the system does: one that finishes in onCreate goes no further and is never shown. */
    private Activity launch(Class<? extends Activity> clazz, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(clazz, intent);
        mRunning.add(controller);
        Activity activity = controller.create().get();
        if (activity.isFinishing()) {
            System.out.println("Screen: " + clazz.getName() + " finished in onCreate, not shown");
            mRunning.remove(controller);
            controller.destroy();
            return activity;
        }
        controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        if (activity instanceof LandingSDKActivity) {
            ListView list = activity.findViewById(R.id.list);
            AppHarness.idleUntil(() -> list.getAdapter() != null
                    && list.getAdapter().getCount() > list.getFooterViewsCount(), WAIT_MS);
            // the rows' pictures come from the server through Picasso, whose dispatcher waits on the clock:
            // Robolectric's clock moves only when told to
            AppHarness.idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return picturesShown(list);
            }, 10000);
        }
        File file = AppHarness.screenshot(activity, new File(DIR, ++sScreens + "-" + clazz.getSimpleName() + ".png"));
        System.out.println("Screen " + sScreens + ": " + clazz.getName() + " -> " + file.getAbsolutePath());
        return activity;
    }

    /** Starts the activity that this one starts; the one left behind stops, or is destroyed if it finished. */
    private Activity next(Activity from) {
        final Intent[] next = new Intent[1];
        AppHarness.idleUntil(() -> (next[0] = startedBy(from)) != null, 5000);
        if (next[0] == null || next[0].getComponent() == null) {
            return null;
        }
        ActivityController<? extends Activity> left = controllerOf(from);
        if (left != null) {
            left.pause();
        }
        Activity started;
        try {
            started = launch(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        if (left != null) {
            left.stop();
            if (from.isFinishing()) {
                mRunning.remove(left);
                left.destroy();
            }
        }
        return started;
    }

    private static boolean picturesShown(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView logo = list.getChildAt(i).findViewById(R.id.logo);
            // Picasso shows the placeholder until the picture comes, then its own drawable
            if (logo != null && (logo.getDrawable() == null
                    || !logo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"))) {
                return false;
            }
        }
        return true;
    }

    private static Intent startedBy(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : mRunning) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }
}
