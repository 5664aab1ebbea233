package com.lorlalin.core.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.executors.ServiceExecutor;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.ReceiptActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.sdk.MaeganSDK;
import com.lorlalin.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * What the device does for the app under Robolectric: the REST server stand-in on the port the
 * build gives the assets, the binding of the request service, the main looper turning while
 * background requests run, and the start of the activities that a screen starts; and the steps the
 * tests share (a view or fragment found, a card typed, a plain call to the server).
 */
public final class AppHarness {
    public static final int PORT = Integer.getInteger("stub.server.port", 18080);
    public static final String DEMO_EMAIL = "demo@lorlalin.example";
    public static final String DEMO_PASSWORD = "demo123";
    private static final String[] SINGLETONS = {
            "com.lorlalin.core.new_arch.ViewModelFactory",
            "com.lorlalin.core.new_arch.data.source.BrandsRepository",
            "com.lorlalin.core.new_arch.data.source.CommonRepository",
            "com.lorlalin.core.new_arch.data.source.CustomerCardsRepository",
            "com.lorlalin.core.new_arch.data.source.CustomerRepository",
            "com.lorlalin.core.new_arch.data.source.LocationRepository",
            "com.lorlalin.core.new_arch.data.source.MenusRepository",
            "com.lorlalin.core.new_arch.data.source.OfferRepository",
            "com.lorlalin.core.new_arch.data.source.RestaurantsRepository",
            "com.lorlalin.core.new_arch.data.source.local.BrandsDataSourceLocal",
            "com.lorlalin.core.new_arch.data.source.local.CommonDataSourceLocal",
            "com.lorlalin.core.new_arch.data.source.local.CustomerCardsDataSourceLocal",
            "com.lorlalin.core.new_arch.data.source.local.CustomerDataSourceLocal",
            "com.lorlalin.core.new_arch.data.source.local.LocationDataSourceLocal",
            "com.lorlalin.core.new_arch.data.source.local.MenuDataSourceLocal",
            "com.lorlalin.core.new_arch.data.source.local.RestaurantsDataSourceLocal",
            "com.lorlalin.core.new_arch.data.source.local.RestolinkxDatabase",
            "com.lorlalin.core.new_arch.data.source.remote.BrandsDataSourceRemote",
            "com.lorlalin.core.new_arch.data.source.remote.CustomerCardsDataSourceRemote",
            "com.lorlalin.core.new_arch.data.source.remote.CustomerDataSourceRemote",
            "com.lorlalin.core.new_arch.data.source.remote.LocationDataSourceRemote",
            "com.lorlalin.core.new_arch.data.source.remote.MenuDataSourceRemote",
            "com.lorlalin.core.new_arch.data.source.remote.RestaurantsDataSourceRemote",
            "com.lorlalin.core.sdk.prepare.CustomerAdditionalDataSourceLocal",
    };
    /** The seeded restaurants' zone. */
    private static final ZoneId RESTAURANT_ZONE = ZoneId.of("America/Toronto");
    private static StubServer sServer;

    private AppHarness() {
    }

    /** A fresh server (seed state), a new process for the app, the request service bound. */
    public static void start() {
        stop();
        waitOutDaysEnd();
        sServer = StubServer.start(PORT);
        newProcess();
        createProviders();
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

    /**
     * The app offers no take-out or delivery time past the restaurant's midnight, so from 15 minutes (its lead) before
     * it nothing can be ordered today; a test that would run then (a few minutes' margin) waits for the new day.
     */
    private static void waitOutDaysEnd() {
        ZonedDateTime now = ZonedDateTime.now(RESTAURANT_ZONE);
        if (!now.toLocalTime().isBefore(LocalTime.of(23, 40))) {
            ZonedDateTime midnight = now.toLocalDate().plusDays(1).atStartOfDay(RESTAURANT_ZONE);
            System.out.println("Waiting for the restaurants' midnight, " + midnight);
            try {
                Thread.sleep(Duration.between(now, midnight).toMillis() + 1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The app object the meta-data names (a brand build names its own TacitApp there; the manifest's
     * is the SDK's), started with its customer loaded from the server, as SplashActivity brings it up.
     */
    public static TacitApp startApp(Class<? extends TacitApp> appClass) {
        start();
        nameApp(appClass);
        TacitApp tacitApp = TacitApp.getInstance(RuntimeEnvironment.getApplication());
        CustomerServiceManager customers = tacitApp.getCustomerManager();
        if (!customers.isInitializing() && !customers.isInitialized()) {
            customers.getInitializer().init();
        }
        if (!idleUntil(customers::isInitialized, 20000)) {
            throw new AssertionError("no customer from the server");
        }
        return tacitApp;
    }

    /** Names the app object in the meta-data, as a brand build does (the manifest names the SDK's). */
    public static void nameApp(Class<? extends TacitApp> appClass) {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("com.lorlalin.core.tacitApp", appClass.getName());
    }

    /** The demo account signed in through the customer manager, as the sign-in screen does. */
    public static Customer signInDemo() {
        Customer demo = new Customer();
        demo.setEmail(DEMO_EMAIL);
        demo.setPassword(DEMO_PASSWORD);
        TacitApp tacitApp = TacitApp.getInstance(RuntimeEnvironment.getApplication());
        return result(l -> tacitApp.getCustomerManager().loginCustomer(demo, l));
    }

    /** Runs a manager call and turns the main looper until its listener is told. */
    public static <T> Response<T> await(Consumer<ResponseListener<T>> call) {
        AtomicReference<Response<T>> done = new AtomicReference<>();
        call.accept(new ResponseListener<T>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<T> response) {
                done.set(response);
            }
        });
        if (!idleUntil(() -> done.get() != null, 15000)) {
            throw new AssertionError("no answer from the server");
        }
        return done.get();
    }

    public static <T> T result(Consumer<ResponseListener<T>> call) {
        Response<T> r = await(call);
        if (!r.hasResult()) {
            throw new AssertionError("call failed: " + r.getError());
        }
        return r.getResult();
    }

    /**
     * What a new process starts without: the app's singletons, which keep the application of the
     * test that made them while the JVM runs on (the app object, the SDK, the local broadcasts, the open
     * receipt, the new_arch repositories, data sources and database).
     */
    public static void newProcess() {
        TacitApp.setInstance(null);
        clear(MaeganSDK.class, "sInstance");
        clear(LocalBroadcastManager.class, "mInstance");
        ReceiptActivity.active = false;
        for (String name : SINGLETONS) {
            try {
                clear(Class.forName(name), "INSTANCE");
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The system creates the manifest's providers when the process starts, Robolectric doesn't: the
     * lifecycle one moves the LifecycleRegistryOwner fragments. Its once-per-process flag is reset.
     */
    private static void createProviders() {
        try {
            Field initialized = Class.forName("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.lorlalin.core.lifecycle-trojan");
    }

    private static void clear(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The server stand-in that start() runs in this process. */
    public static StubServer server() {
        return sServer;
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

    /** A plain call to the server stand-in; the body of its answer. */
    public static String call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        boolean ok = c.getResponseCode() < 300;
        try (Scanner s = new Scanner(ok ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A")) {
            String text = s.hasNext() ? s.next() : "";
            if (!ok) {
                throw new AssertionError(c.getResponseCode() + " " + text);
            }
            return text;
        }
    }

    /** Where the device is, as its GPS reports it. */
    public static void locate(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** Types a card into the card entry screen (DataEntryActivity), as the customer would. */
    public static void fillCard(Activity entry, String number, String expiry) {
        ((EditText) entry.findViewById(R.id.data_entry_number)).setText(number);
        ((EditText) entry.findViewById(R.id.data_entry_expiry)).setText(expiry);
        ((EditText) entry.findViewById(R.id.data_entry_cvv)).setText("123");
        ((EditText) entry.findViewById(R.id.data_entry_postal_code)).setText("H3B4W8");
        ((EditText) entry.findViewById(R.id.data_entry_cardholder_name)).setText("Dana Demo");
    }

    /** The first view under the root (itself included) that matches, or null. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The TextView with this text shown under the root (visible up to it), or null. */
    public static TextView textView(View root, String text) {
        return (TextView) find(root, v -> v instanceof TextView && visible(v, root) && text.contentEquals(((TextView) v).getText()));
    }

    /** Texts of the TextViews shown under the root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        find(root, v -> {
            if (v instanceof TextView && visible(v, root)) {
                out.add(((TextView) v).getText().toString());
            }
            return false;
        });
        return out;
    }

    private static boolean visible(View view, View root) {
        return view.getVisibility() == View.VISIBLE && (view == root || visible((View) view.getParent(), root));
    }

    /** The first fragment of the type that matches among the activity's fragments and theirs, or null. */
    public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type, Predicate<F> match) {
        return fragment(activity.getSupportFragmentManager().getFragments(), type, match);
    }

    private static <F extends Fragment> F fragment(List<Fragment> fragments, Class<F> type, Predicate<F> match) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && match.test(type.cast(f))) {
                return type.cast(f);
            }
            F inner = fragment(f.getChildFragmentManager().getFragments(), type, match);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The restaurant names of the rows that show, whole or in part, within the list. */
    public static List<String> shownNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.title_tv);
            if (title != null && row.getAlpha() == 1 && row.getTop() < list.getHeight()) {
                names.add(title.getText().toString());
            }
        }
        return names;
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
