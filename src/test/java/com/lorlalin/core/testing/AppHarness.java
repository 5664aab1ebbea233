package com.lorlalin.core.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ellaza.asyncrequest.executors.ServiceExecutor;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.sdk.MaeganSDK;
import com.lorlalin.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * What the device does for the app under Robolectric: the REST server stand-in on the port the
 * build gives the assets, the binding of the request service, the main looper turning while
 * background requests run, and the start of the activities that a screen starts.
 */
public final class AppHarness {
    public static final int PORT = Integer.getInteger("stub.server.port", 18080);
    private static StubServer sServer;

    private AppHarness() {
    }

    /** A fresh server (seed state), the request service bound, no app singleton left over. */
    public static void start() {
        stop();
        sServer = StubServer.start(PORT);
        TacitApp.setInstance(null);
        Application app = RuntimeEnvironment.getApplication();
        // an installed app is signed; this debug key is not the release one
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30820d0b")};
        // the user has granted what the SDK asks for
        shadowOf(app).grantPermissions(MaeganSDK.getListOfRequiredPermission());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceExecutor.Service.class),
                Robolectric.setupService(ServiceExecutor.Service.class).onBind(null));
    }

    public static void stop() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /** Turns the main looper until the condition holds or the time is up. */
    public static boolean idleUntil(Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void idleFor(long ms) {
        idleUntil(() -> false, ms);
    }

    /** Starts, as the system would, the next activity that the given one started; null if none. */
    public static Activity followStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> clazz = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(clazz, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Draws the activity's window into a PNG file; needs native graphics. */
    public static File screenshot(Activity activity, File file) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return file;
    }
}
