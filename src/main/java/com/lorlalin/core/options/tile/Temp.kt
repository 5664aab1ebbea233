/*
 * Reads the order item of a fragment's MenuItemOptionsTileActivity host.
 */
package com.lorlalin.core.options.tile

import android.support.v4.app.Fragment

class Temp {

    public fun test(fragment:Fragment){
        var orderItem = (fragment.activity as MenuItemOptionsTileActivity).orderItem
    }
}
