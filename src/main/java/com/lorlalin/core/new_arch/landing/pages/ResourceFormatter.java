/*
 * Holds the Context given at construction and defines no other behaviour.
 */
package com.lorlalin.core.new_arch.landing.pages;

import android.content.Context;

public class ResourceFormatter {

    Context mContext;

    public ResourceFormatter(Context context){
        mContext = context;
    }
}
