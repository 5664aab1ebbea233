/*
 * Lists the two target platforms code can branch on.
 */
package com.lorlalin.core.app;

public enum Platform {
    Android,
    BlackBerry
}
