package com.lorlalin.core.libs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.testing.AppHarness;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.util.concurrent.atomic.AtomicBoolean;

/** The standalone app (not the SDK): the manifest's app object is TacitApp, as a brand build names it. */
public final class StandaloneApp {
    private StandaloneApp() {
    }

    /** Fresh server, the standalone app object started and its guest customer loaded. */
    public static TacitApp start() {
        AppHarness.start();
        clearNewArchSingletons();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString("com.lorlalin.core.tacitApp", TacitApp.class.getName());
        installLifecycleProvider();
        final TacitApp tacitApp = TacitApp.getInstance(app);
        AppHarness.idleUntil(() -> !tacitApp.getCustomerManager().getCustomer().isLoading(), 20000);
        return tacitApp;
    }

    /**
     * A new process has none of the new_arch layer's singletons (repositories, data sources, the
     * view-model factory, the database); tests share one JVM, so the ones a previous test made,
     * holding its app object, are dropped.
     */
    private static void clearNewArchSingletons() {
        ClassLoader loader = StandaloneApp.class.getClassLoader();
        URL root = loader.getResource("com/lorlalin/core/new_arch");
        if (root == null || !"file".equals(root.getProtocol())) {
            return;
        }
        try (Stream<Path> files = Files.walk(Paths.get(root.toURI()))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = "com.lorlalin.core.new_arch." + Paths.get(root.toURI()).relativize(file).toString()
                        .replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> clazz = Class.forName(name, false, loader);
                for (Field field : clazz.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getName().equals("INSTANCE") && field.getType() == clazz) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Signs the demo member in through the customer manager, as the sign-in screen does. */
    public static void signInDemo(TacitApp app) {
        Customer login = new Customer();
        login.setEmail("demo@lorlalin.example");
        login.setPassword("demo123");
        final AtomicBoolean signedIn = new AtomicBoolean();
        app.getCustomerManager().loginCustomer(login, new ResponseListener<Customer>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Customer> response) {
                signedIn.set(response.hasResult());
            }
        });
        if (!AppHarness.idleUntil(signedIn::get, 20000)) {
            throw new AssertionError("demo sign-in failed");
        }
    }

    /**
     * The system creates the manifest's providers when the process starts; Robolectric does not. The
     * lifecycle one drives the LifecycleRegistryOwner fragments. Its once-per-process flag is cleared
     * because every test has a new application in the same JVM.
     */
    private static void installLifecycleProvider() {
        try {
            Field initialized = Class.forName("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.lorlalin.core.lifecycle-trojan");
    }
}
