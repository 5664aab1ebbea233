/*
 * Shows restaurant menus as expandable parent rows, with each menu's item groups as child rows,
 * and reports the picked menu and group through a callback. replace swaps in a new list: the first
 * or a null list is applied at once, while two lists are compared by DiffUtil on an AsyncTask, and
 * a version counter drops results that a newer replace has outdated. A menu with exactly one group
 * is picked by tapping its parent row; a menu with more expands to show its groups. setRestaurant
 * must be called before rows are bound, because binding a parent reads the restaurant's pick-up
 * increment.
 */
package com.lorlalin.core.new_arch.menu;

import android.annotation.SuppressLint;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableInt;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.v7.util.DiffUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.databinding.ListItemMenuItemGroupChildBinding;
import com.lorlalin.core.databinding.ListItemMenuItemGroupParentBinding;

import java.util.List;
import java.util.TimeZone;

public class MenuItemGroupAdapter
        extends AbstractExpandableItemAdapter<MenuItemGroupAdapter.GroupViewHolder,
        MenuItemGroupAdapter.ChildViewHolder> {

    private final MenuItemGroupClickCallback mCallback;
    /**
     * Current menus; null means nothing to show. It changes only in replace and its onPostExecute,
     * both on the main thread.
     */
    List<? extends Menu> items;
    /**
     * Bumped on each replace; a background diff is applied only if no replace has happened since
     * it started.
     */
    private int dataVersion = 0;
    private int mOrderLeadMinute;
    private boolean mImageSmall;
    private Restaurant mRestaurant;
    TimeZone mRestaurantTimeZone;
    private boolean mRestaurantWithTimeSlots;
    /**
     * The same ObservableInt is passed to every child binding.
     */
    private ObservableInt mSelectedMenuGroupId;

    public MenuItemGroupAdapter(MenuItemGroupClickCallback callback) {
        mCallback = callback;
        // Row ids are the menu ids and item group ids from getGroupId and getChildId.
        setHasStableIds(true);
    }

    public void setRestaurant(Restaurant restaurant) {
        this.mRestaurant = restaurant;
    }

    public void setRestaurantTimeZone(TimeZone restaurantTimeZone) {
        this.mRestaurantTimeZone = restaurantTimeZone;
    }

    /**
     * Three cases: no current list sets the update and redraws everything; a null update removes
     * all old rows; otherwise the two lists are compared on a background thread.
     */
    @SuppressLint("StaticFieldLeak")
    @MainThread
    public void replace(final List<? extends Menu> update, ObservableInt selectedMenuGroupId) {
        // Bumped before the branches, so the null cases also cancel any diff still running.
        dataVersion++;
        mSelectedMenuGroupId = selectedMenuGroupId;
        if (items == null) {
            if (update == null) {
                return;
            }
            items = update;
            notifyDataSetChanged();
        } else if (update == null) {
            int oldSize = items.size();
            items = null;
            notifyItemRangeRemoved(0, oldSize);
        } else {
            final int startVersion = dataVersion;
            // The old list is captured so the diff compares against what was shown when it
            // started.
            final List<? extends Menu> oldItems = items;
            new AsyncTask<Void, Void, DiffUtil.DiffResult>() {
                @Override
                protected DiffUtil.DiffResult doInBackground(Void... voids) {
                    return DiffUtil.calculateDiff(new DiffUtil.Callback() {
                        @Override
                        public int getOldListSize() {
                            return oldItems.size();
                        }

                        @Override
                        public int getNewListSize() {
                            return update.size();
                        }

                        @Override
                        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                            Menu oldItem = oldItems.get(oldItemPosition);
                            Menu newItem = update.get(newItemPosition);
                            return MenuItemGroupAdapter.this.areItemsTheSame(oldItem, newItem);
                        }

                        @Override
                        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                            Menu oldItem = oldItems.get(oldItemPosition);
                            Menu newItem = update.get(newItemPosition);
                            return MenuItemGroupAdapter.this.areContentsTheSame(oldItem, newItem);
                        }
                    });
                }

                @Override
                protected void onPostExecute(DiffUtil.DiffResult diffResult) {
                    // Example: a replace at version 3 starts a diff, and another replace moves the
                    // version to 4; the first result arrives with startVersion 3, does not match,
                    // and is dropped.
                    if (startVersion != dataVersion) {
                        // ignore update
                        return;
                    }
                    // items is set together with the dispatch, so the adapter's list matches the
                    // updates it announces.
                    items = update;
                    diffResult.dispatchUpdatesTo(MenuItemGroupAdapter.this);
                }
            }.execute();
        }
    }

    /**
     * Compares id, name and asset count, then the first asset, then the item groups pair by pair
     * on id, name, asset count and first asset name. Any difference rebinds the row.
     */
    private boolean areContentsTheSame(Menu oldItem, Menu newItem) {
        if (oldItem.getId() != newItem.getId()
                || !oldItem.getName().equals(newItem.getName())
                || assetCount(oldItem.getDigitalAssets()) != assetCount(newItem.getDigitalAssets())) {
            return false;
        } else {
            // only the first picture is compared
            if (assetCount(oldItem.getDigitalAssets()) > 0 && assetCount(newItem.getDigitalAssets()) > 0) {
                if (!oldItem.getDigitalAssets().get(0).equals(newItem.getDigitalAssets().get(0))) {
                    return false;
                }
            }
        }
        List<MenuItemGroup> oldGroups = oldItem.getMenuItemGroups();
        // An old menu without groups always counts as changed.
        if (oldGroups == null || oldGroups.size() != newItem.getMenuItemGroups().size()) {
            return false;
        }
        for (int i = 0; i < newItem.getMenuItemGroups().size(); i++) {
            MenuItemGroup oldGroup = oldItem.getMenuItemGroups().get(i);
            MenuItemGroup newGroup = newItem.getMenuItemGroups().get(i);
            if (oldGroup.getId() != newGroup.getId()
                    || !oldGroup.getName().equals(newGroup.getName())
                    || oldGroup.getDigitalAssets().size() != newGroup.getDigitalAssets().size()) {
                return false;
            } else {
                // only the first picture's name is compared
                if (oldGroup.getDigitalAssets().size() > 0 && newGroup.getDigitalAssets().size() > 0) {
                    if (!oldGroup.getDigitalAssets().get(0).getName().equals(newGroup.getDigitalAssets().get(0).getName())) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * A null list counts as zero assets.
     */
    private static int assetCount(List<?> assets) {
        return assets == null ? 0 : assets.size();
    }

    /**
     * The same id means the same row, even when its contents changed.
     */
    private boolean areItemsTheSame(Menu oldItem, Menu newItem) {
        return oldItem.getId() == newItem.getId();
    }

    @Override
    public int getGroupCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // A null list or a menu without groups has no child rows.
        return items == null
                || items.get(groupPosition).getMenuItemGroups() == null ? 0 :
                items.get(groupPosition).getMenuItemGroups().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return items.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return items.get(groupPosition).getMenuItemGroups().get(childPosition).getId();
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final ListItemMenuItemGroupParentBinding binding = DataBindingUtil
                .inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.list_item_menu_item_group_parent,
                        parent,
                        false);
        // A tap on a parent row reports that menu's only group when it has exactly one; with more
        // groups, the row expands through onCheckCanExpandOrCollapseGroup instead.
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Menu menu = binding.getMenu();
                List<MenuItemGroup> groups = menu.getMenuItemGroups();
                if (mCallback != null && groups != null && groups.size() == 1) {
                    mCallback.onClick(menu, groups.get(0));
                }

            }
        });
        return new GroupViewHolder(binding);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final ListItemMenuItemGroupChildBinding binding = DataBindingUtil
                .inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.list_item_menu_item_group_child,
                        parent,
                        false);
        // A child row reports the menu and group bound to it, and a row with no group bound is
        // ignored.
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Menu menu = binding.getMenu();
                final MenuItemGroup group = binding.getMenuItemGroup();
                if (group != null && mCallback != null) {
                    mCallback.onClick(menu, group);
                }
            }
        });

        return new ChildViewHolder(binding);
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition, int viewType) {
        holder.itemView.setClickable(true);
        holder.binding.setTimeZone(mRestaurantTimeZone);
        final Menu menu = items.get(groupPosition);
        // The order lead shown is the restaurant's pick-up increment for this menu's type, so
        // mRestaurant must already be set.
        holder.binding.setOrderLead(mRestaurant.getPickUpTimeIncrement(menu.getMenuType()));
        holder.binding.setMenu(menu);
        // A null or empty asset list shows the layout without a picture.
        holder.binding.setIsNoPic(menu.getDigitalAssets() == null ||
                menu.getDigitalAssets().size() == 0);
        holder.binding.setRestaurantWithTimeSlots(mRestaurantWithTimeSlots);
        // Bindings are applied at once, so the row has its values during this layout pass.
        holder.binding.executePendingBindings();
    }

    @Override
    public void onBindChildViewHolder(
            ChildViewHolder holder, int groupPosition, int childPosition, int viewType
    ) {
        holder.binding.setMenu(items.get(groupPosition));
        holder.binding.setMenuItemGroup(items.get(groupPosition)
                .getMenuItemGroups().get(childPosition));
        holder.binding.setIsSmallImage(mImageSmall);
        holder.binding.setSelectedGroupId(mSelectedMenuGroupId);
        holder.binding.executePendingBindings();
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(
            GroupViewHolder holder, int groupPosition, int x, int y, boolean expand
    ) {
        // Only menus with two or more groups expand. Example: one group gives false, and the tap
        // goes to the parent row's listener instead; zero or null groups also give false.
        return items.get(groupPosition).getMenuItemGroups() != null &&
                items.get(groupPosition).getMenuItemGroups().size() > 1;
    }

    public void setOrderLeadTime(int orderLeadMinute) {
        mOrderLeadMinute = orderLeadMinute;
    }

    public void setImageSmall(boolean imageSmall) {
        mImageSmall = imageSmall;
    }

    public void setRestaurantWithTimeSlots(boolean restaurantWithTimeSlots) {
        this.mRestaurantWithTimeSlots = restaurantWithTimeSlots;
    }

    public interface MenuItemGroupClickCallback {
        void onClick(Menu menu, MenuItemGroup menuGroup);
    }

    static class GroupViewHolder extends AbstractExpandableItemViewHolder {
        private final ListItemMenuItemGroupParentBinding binding;

        public GroupViewHolder(ListItemMenuItemGroupParentBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    static class ChildViewHolder extends AbstractExpandableItemViewHolder {
        private final ListItemMenuItemGroupChildBinding binding;

        public ChildViewHolder(ListItemMenuItemGroupChildBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

}
