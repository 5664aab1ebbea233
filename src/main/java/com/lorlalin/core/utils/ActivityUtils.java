package com.lorlalin.core.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lorlalin.core.app.TacitApp;

/**
 * Fragment placement and landing-screen settings shared by the activities.
 */
public class ActivityUtils {

    /**
     * Adds the fragment to the container view frameId of the activity that owns the manager.
     */
    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commit();
    }

    /**
     * Puts the fragment in the container view frameId, replacing whatever fragment is there.
     */
    public static void replaceFragmentInActivity(@NonNull FragmentManager fragmentManager,
                                                 @NonNull Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(frameId, fragment);
        transaction.commit();
    }

    /**
     * True when the landing screen shows one restaurants list instead of tabbed pages (the app's
     * SingleFragment setting).
     */
    public static boolean isLandingSingleFragment(Context context) {
        return TacitApp.getInstance(context).getSettings().isSingleFragment();
    }

    /**
     * True when the landing screen groups restaurants by brand, shown as campuses (the app's
     * DisplayAsCampus setting).
     */
    public static boolean isUseCampusesOrBrands(Context context) {
        return TacitApp.getInstance(context).getSettings().isDisplayAsCampus();
    }
}
