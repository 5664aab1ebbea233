/*
 * Lets a type supply the name it is tracked under.
 */
package com.lorlalin.core.app;

public interface Trackable {
    String getTrackableName();
}
