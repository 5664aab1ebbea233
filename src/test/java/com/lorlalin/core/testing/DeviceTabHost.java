package com.lorlalin.core.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code, as on a device: Robolectric's built-in TabHost shadow adds each tab's indicator to
 * the TabHost itself instead of its TabWidget, so the landings' order-type tabs stacked at the top left.
 * Named in robolectric.properties.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {

    /** Its tab specs run their own code too. */
    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }
}
