package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * Expandable restaurant list that exposes its vertical scroll offset, so scroll listeners can
 * tell the scroll direction.
 */
public class ExpandableRestaurantListView extends ExpandableListView {

    public ExpandableRestaurantListView(Context context) {
        super(context);
    }

    public ExpandableRestaurantListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableRestaurantListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The offset of the scroll bar thumb, in the units computeVerticalScrollRange uses.
     */
    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }
}
