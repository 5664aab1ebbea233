/*
 * Enumerates action labels for tracked events, from launch to on/off toggles.
 */
package com.lorlalin.core.app;

public enum TrackAction {
    Launch, ApiCall, Click, SearchRestaurants, SearchMenuItems, Feedback, Survey, ViewMenu, ViewMenuItems, On, Off
}
