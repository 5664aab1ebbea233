/*
 * Keeps a package-visible Context given at construction and has no other members.
 */
package com.lorlalin.core.activities.landing.new_vision.pages;

import android.content.Context;

public class ResourceFormatter {

    Context context;

    public ResourceFormatter(Context context) {
        this.context = context;
    }

}
