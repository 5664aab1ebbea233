/*
 * Enumerates the categories under which a tracked event is filed.
 */
package com.lorlalin.core.app;

public enum TrackCategory {
    Default, Restaurant, Customer, Error, Preferences
}
