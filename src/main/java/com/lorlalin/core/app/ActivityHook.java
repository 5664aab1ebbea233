/*
 * Gives lifecycle and action callbacks that do nothing, so a subclass overrides only the ones it
 * needs. T fixes which BaseActivity subtype the callbacks receive, and HookCollection.put pairs a
 * hook with a class of that same type.
 */
package com.lorlalin.core.app;

import android.os.Bundle;

import com.lorlalin.core.activities.BaseActivity;

public class ActivityHook<T extends BaseActivity> {

    public void onCreate(T activity, Bundle savedInstanceState) {}

    public void onResume(T activity) {}

    public void onSaveInstanceState(T activity, Bundle outState) {}

    public void onPause(T activity) {}

    public void onDestroy(T activity) {}

    public void onActionReceive(T activity, String action, Bundle data) {}
}
