package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Restaurant list that exposes its vertical scroll offset, so scroll listeners can tell the
 * scroll direction.
 */
public class RestaurantListView extends ListView {

    public RestaurantListView(Context context) {
        super(context);
    }

    public RestaurantListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RestaurantListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The offset of the scroll bar thumb, in the units computeVerticalScrollRange uses.
     */
    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }
}
