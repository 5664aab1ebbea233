/*
 * Names three trackers: global, app-wide and payment trackers.
 */
package com.lorlalin.core.app;

public enum TrackerName {
    GLOBAL_TRACKER,
    APP_TRACKER,
    PAYMENT_TRACKER
}
