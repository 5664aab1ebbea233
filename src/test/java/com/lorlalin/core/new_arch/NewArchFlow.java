package com.lorlalin.core.new_arch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

/** Small steps the new_arch tests share: a call through the app's managers, a screen that starts another. */
final class NewArchFlow {
    private NewArchFlow() {
    }

    static TacitApp app() {
        return TacitApp.getInstance(RuntimeEnvironment.getApplication());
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
        return AppHarness.signInDemo();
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

}
