package com.lorlalin.core.new_arch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Small steps the new_arch tests share: a call through the app's managers, a screen that starts another. */
final class NewArchFlow {
    private NewArchFlow() {
    }

    static TacitApp app() {
        return TacitApp.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs one manager call and waits for its answer. */
    static <T> T call(Consumer<ResponseListener<T>> request) {
        AtomicReference<Response<T>> got = new AtomicReference<>();
        request.accept(new ResponseListener<T>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<T> response) {
                got.set(response);
            }
        });
        if (!AppHarness.idleUntil(() -> got.get() != null, 15000)) {
            throw new AssertionError("no answer");
        }
        if (!got.get().hasResult()) {
            throw new AssertionError("call failed: " + got.get().getError());
        }
        return got.get().getResult();
    }

    /**
     * The standalone start (base app object, splash makes the guest customer), then the demo customer
     * signed in as the sign-in screen does.
     */
    static Customer startAndSignIn() {
        android.app.Application application = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData
                .putString("com.lorlalin.core.tacitApp", TacitApp.class.getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(com.lorlalin.core.activities.SplashActivity.class, launch).setup();
        if (!AppHarness.idleUntil(() -> app().getCustomerManager().isInitialized(), 20000)) {
            throw new AssertionError("no guest customer");
        }
        Customer c = new Customer();
        c.setEmail("demo@lorlalin.example");
        c.setPassword("demo123");
        return call(l -> app().getCustomerManager().loginCustomer(c, l));
    }

    /** The screen a plain activity opens through ActivityNav, started as the system would. */
    static Activity open(Consumer<ActivityNav.ActivityStarter> nav) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        nav.accept(new ActivityNav.ActivityStarter() {
            @Override
            public void startActivity(Intent intent) {
                host.startActivity(intent);
            }

            @Override
            public void startActivity(Intent intent, Bundle bundle) {
                host.startActivity(intent, bundle);
            }

            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                host.startActivityForResult(intent, requestCode);
            }

            @Override
            public void overridePendingTransition(int enterAnim, int exitAnim) {
                host.overridePendingTransition(enterAnim, exitAnim);
            }

            @Override
            public Intent createIntent(Class<?> activityClass) {
                return new Intent(host, activityClass);
            }
        });
        return AppHarness.followStarted(host);
    }

    /** Texts of the TextViews shown under the view, in order. */
    static java.util.List<String> texts(android.view.View root) {
        java.util.List<String> out = new java.util.ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(android.view.View v, java.util.List<String> out) {
        if (v.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The shown TextView with this text, or null. */
    static android.widget.TextView textView(Activity a, String text) {
        java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>();
        todo.add(a.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            android.view.View v = todo.poll();
            if (v.getVisibility() != android.view.View.VISIBLE) {
                continue;
            }
            if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
                return (android.widget.TextView) v;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    todo.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        return null;
    }

    /** Waits until the activity shows all the texts. */
    static boolean shows(Activity a, String... wanted) {
        return AppHarness.idleUntil(() -> texts(a.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(wanted)), 15000);
    }

    /**
     * What the system does when the process starts and Robolectric doesn't: create the manifest's
     * lifecycle provider, which moves the lifecycles of the LifecycleRegistryOwner fragments.
     */
    static void createProviders() {
        try {
            java.lang.reflect.Field f = Class.forName("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            f.setAccessible(true);
            ((java.util.concurrent.atomic.AtomicBoolean) f.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        Robolectric.setupContentProvider(android.arch.lifecycle.ProcessLifecycleOwnerInitializer.class,
                "com.lorlalin.core.lifecycle-trojan");
    }

    /** What a new process starts without: the static repositories and the open database of the last one. */
    static void newProcess() {
        for (String name : new String[]{"com.lorlalin.core.new_arch.data.source.MenusRepository",
                "com.lorlalin.core.new_arch.data.source.local.RestolinkxDatabase"}) {
            try {
                java.lang.reflect.Field f = Class.forName(name).getDeclaredField("INSTANCE");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
