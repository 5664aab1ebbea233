package com.lorlalin.core.utils;

import androidx.test.espresso.idling.CountingIdlingResource;

/**
 * Counts the app's background work in progress, so UI tests can wait until the app is idle.
 * Every increment must be matched by a decrement once the work is done.
 */
public class EspressoIdlingResource {

    private static final String RESOURCE = "GLOBAL";

    private static final CountingIdlingResource sCountingIdlingResource =
            new CountingIdlingResource(RESOURCE);

    public static void increment() {
        sCountingIdlingResource.increment();
    }

    public static void decrement() {
        sCountingIdlingResource.decrement();
    }
}
