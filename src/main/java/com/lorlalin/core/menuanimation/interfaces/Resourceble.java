/*
 * Contract for items that expose an image resource id and a display name.
 */
package com.lorlalin.core.menuanimation.interfaces;

public interface Resourceble {
    int getImageRes();
    String getName();
}
