/*
 * Turns a category-to-items map into one row list, with a null placeholder before each category's
 * items, and hands it to MenuItemsListAdapter. Each null then becomes a header row with its own
 * view type, no click handling and a negative id, and the header finds its category name by
 * walking the category sizes. Item rows keep the parent's look but send clicks to the listener
 * with their MenuItem.
 */
package com.lorlalin.core.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.ui.listeners.MenuItemActionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Search results grouped by category: a header row with the category name, then the category's
 * items in their list order, each shown as MenuItemsListAdapter shows a menu's items. A header
 * row is a null item in the list MenuItemsListAdapter holds.
 */
public class MenuItemSearchListAdapter extends MenuItemsListAdapter {

    /**
     * ListView needs every view type to be below getViewTypeCount, so this value must stay under
     * the parent's count plus one.
     */
    private static final int TYPE_CATEGORY = 4;

    private final List<String> mCategories;
    private final Map<String, List<MenuItem>> mMenuItems;
    private final MenuItemActionListener mListener;

    public MenuItemSearchListAdapter(BaseActivity activity, List<String> categories,
                                     Map<String, List<MenuItem>> menuItems, Restaurant restaurant,
                                     int menuType, int chosenItemId, MenuItemActionListener listener) {
        super(activity, restaurant, menuType, rows(categories, menuItems), chosenItemId, null, listener);
        mCategories = categories;
        mMenuItems = menuItems;
        mListener = listener;
    }

    /**
     * Static so the list can be built inside the super call. Each category needs a list in the
     * map, because addAll of a missing entry throws.
     */
    private static List<MenuItem> rows(List<String> categories, Map<String, List<MenuItem>> menuItems) {
        List<MenuItem> rows = new ArrayList<>();
        for (String category : categories) {
            rows.add(null);
            rows.addAll(menuItems.get(category));
        }
        return rows;
    }

    @Override
    public long getItemId(int position) {
        // Headers get -1, -2 and so on from their position, so no two headers share an id.
        return getItem(position) == null ? -position - 1 : super.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) == null ? TYPE_CATEGORY : super.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position) != null;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final MenuItem menuItem = getItem(position);
        if (menuItem != null) {
            // The row keeps the parent's binding, and the listener set here replaces any click
            // handling the row had.
            view = super.getView(position, view, parent);
            // The search screen opens an item through onItemClick(MenuItem).
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(menuItem);
                }
            });
            return view;
        }
        // A recycled view here is already a header, since ListView reuses views only within one
        // view type.
        if (view == null) {
            view = mBaseActivity.getLayoutInflater().inflate(R.layout.list_item_menu_item_search_category, parent, false);
        }
        for (String category : mCategories) {
            if (position == 0) {
                ((TextView) view.findViewById(R.id.search_category_name)).setText(category);
            }
            // Example: with A holding 2 items and B holding 3, the headers are at 0 and 3. For
            // position 3 the first pass leaves 0, so B is named, and later passes go negative and
            // never match.
            position -= 1 + mMenuItems.get(category).size();
        }
        return view;
    }
}
