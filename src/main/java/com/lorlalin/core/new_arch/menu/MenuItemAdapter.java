/*
 * Binds a list of menu items to RecyclerView rows and turns row taps into detail and add-to-order
 * callbacks. replace installs a new list directly when there was none, clears it on null, and
 * otherwise diffs old against new on a background AsyncTask, applying the result on the main
 * thread only if no later replace has started. The calorie, accent colour and order-disabled
 * settings are copied into each binding when its view holder is created, so they must be set
 * before rows are created. The add button either adds one unit or, for items allowing more, opens
 * a quantity picker whose choice is added on the next tap.
 */
package com.lorlalin.core.new_arch.menu;

import android.annotation.SuppressLint;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.v4.view.ViewCompat;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Badge;
import com.lorlalin.core.databinding.ListItemMenuItemBinding;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.source.PriceNew;
import com.lorlalin.core.ui.widgets.HorizontalNumberPicker;
import com.lorlalin.core.utils.Utils;

import java.util.List;

public class MenuItemAdapter extends RecyclerView.Adapter<MenuItemAdapter.MenuItemViewHolder>  {

    /**
     * Null until the first non-null replace and again after replace(null); getItemCount reports 0
     * then.
     */
    List<? extends MenuItemNew> items;

    /**
     * Example: replace(A) and then replace(B) before A's diff finishes leaves the counter at 2, so
     * A's result, started at 1, is dropped.
     */
    private int dataVersion = 0;

    private boolean mIsDisplayCalories;

    final private MenuItemClickCallback mCallback;
    private String mCompanyAccentColor;
    /**
     * Boxed and null until setOrderIsDisabled is called; the value is passed to the binding as it
     * is.
     */
    private Boolean mOrderIsDisabled;

    private int mFirstTimeClicked;

    /**
     * This and the other setters only reach holders created afterwards in onCreateViewHolder; rows
     * already created keep the old values.
     */
    public void setOrderIsDisabled(Boolean orderIsDisabled) {
        this.mOrderIsDisabled = orderIsDisabled;
    }

    public void setCompanyAccentColor(String companyAccentColor) {
        this.mCompanyAccentColor = companyAccentColor;
    }

    public MenuItemAdapter(MenuItemClickCallback clickCallback){
        this.mCallback = clickCallback;
    }

    public void setDisplayCalories(boolean displayCalories) {
        mIsDisplayCalories = displayCalories;
    }

    /**
     * Must run on the main thread: dataVersion and items are read and written without locking,
     * relying on onPostExecute also running there.
     */
    @SuppressLint("StaticFieldLeak")
    @MainThread
    public void replace(List<? extends MenuItemNew> update) {
        dataVersion++;

        if (items == null) {
            if (update == null) {
                return;
            }
            // Reset.
            items = update;
            // With no previous list there is nothing to diff, so the whole set is refreshed.
            notifyDataSetChanged();
        } else if (update == null) {
            // The size is read before items is cleared, since the removal notice needs the old
            // count.
            int oldSize = items.size();
            items = null;
            // Reset.
            notifyItemRangeRemoved(0, oldSize);
        } else {
            final int startVersion = dataVersion;
            // The diff compares against the list shown when it started, even if items is replaced
            // meanwhile.
            final List<? extends MenuItemNew> oldItems = items;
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
                            MenuItemNew oldItem = oldItems.get(oldItemPosition);
                            MenuItemNew newItem = update.get(newItemPosition);

                            return MenuItemAdapter.this.areItemsTheSame(oldItem, newItem);
                        }

                        @Override
                        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

                            MenuItemNew oldItem = oldItems.get(oldItemPosition);
                            MenuItemNew newItem = update.get(newItemPosition);

                            return MenuItemAdapter.this.areContentsTheSame(oldItem,newItem);
                        }
                    });
                }

                @Override
                protected void onPostExecute(DiffUtil.DiffResult diffResult) {
                    // A newer replace has begun, so this result is stale and that call applies its
                    // own.
                    if (startVersion != dataVersion) {
                        // ignore update
                        return;
                    }
                    // items is set just before dispatch so the notified positions match the list
                    // the adapter reads from then on.
                    items = update;
                    diffResult.dispatchUpdatesTo(MenuItemAdapter.this);
                }
            }.execute();
        }
    }

    /** Equal if the items have the same name, first digital asset, badges and prices.
     */
    private boolean areContentsTheSame(MenuItemNew oldItem, MenuItemNew newItem) {

        // items with different ids are always treated as changed
        if(!oldItem.getId().equals(newItem.getId())){
            return false;
        }

         // Badge and asset counts must match. Prices are counted below.
         if(oldItem.getName().equals(newItem.getName())
                 && oldItem.getBadges().size() == newItem.getBadges().size()
                 && oldItem.getDigitalAssets().size() == newItem.getDigitalAssets().size()){

              //check digital asset has the same id
                if(oldItem.getDigitalAssets().size() > 0
                        && newItem.getDigitalAssets().size() > 0) {
                    // Only the first asset of each item is compared, through equals; later assets
                    // can differ without counting as a change.
                    if (!oldItem.getDigitalAssets().get(0).equals(newItem.getDigitalAssets().get(0))) {
                        return false;
                    }
                }

                //check every badge has the same content
                 List<Badge> oldBadges = oldItem.getBadges();
                 List<Badge> newBadges = newItem.getBadges();
                 // Indexing newBadges by i stays in range because the badge counts were checked
                 // equal above; badges are matched by position, so reordered badges count as
                 // changed.
                 for (int i =0; i < oldBadges.size();i++){
                     Badge oldBadge = oldBadges.get(i);
                     Badge newBadge = newBadges.get(i);

                     if(!oldBadge.getName().equals(newBadge.getName())
                             || !oldBadge.getLabel().equals(newBadge.getLabel())
                             || oldBadge.getSequence() != newBadge.getSequence()){
                         return false;
                     }
                 }

                 //check every price has the same content
            List<PriceNew> oldPrices = oldItem.getPrices();
            List<PriceNew> newPrices = newItem.getPrices();
            // An item without prices has a null list, and a price may have no calories or size.
            if (oldPrices == null || newPrices == null || oldPrices.size() != newPrices.size()) {
                // Both null counts as equal; one null, or sizes such as 2 and 3, counts as
                // changed.
                return oldPrices == null && newPrices == null;
            }
                 // Prices are compared pairwise in list order, so the same prices in another order
                 // count as changed.
                 for (int i =0; i < oldPrices.size();i++){
                     PriceNew oldPrice = oldPrices.get(i);
                     PriceNew newPrice = newPrices.get(i);

                     if(
                        oldPrice.getAmount() != newPrice.getAmount()
                        || !Utils.equals(oldPrice.getCalCount(), newPrice.getCalCount())
                        || oldPrice.getId() != newPrice.getId()
                        || !Utils.equals(oldPrice.getSize(), newPrice.getSize())
                     ){
                         return false;
                     }
                 }

                 return true;
            }

        // Reached when the names differ or the badge or asset counts differ.
        return false;
    }

    private boolean areItemsTheSame(MenuItemNew oldItem, MenuItemNew newItem) {
        // Rows are matched by id only; DiffUtil uses this to find moves, and areContentsTheSame
        // then decides whether a matched row is rebound.
        return oldItem.getId().equals(newItem.getId());
    }

    @Override
    public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The listeners below read binding.getMenuItem() at click time, so listeners set once here
        // follow whatever item the holder is bound to later.
        ListItemMenuItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                                           R.layout.list_item_menu_item,
                                                                 parent,
                                                                false
                                                                  );
        final MenuItemViewHolder menuItemViewHolder = new MenuItemViewHolder(binding);
        binding.setCompanyAccentColor(mCompanyAccentColor);
        binding.setIsDisplayCalories(mIsDisplayCalories);
        binding.setIsOrderDisabled(mOrderIsDisabled);
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     int position = menuItemViewHolder.getAdapterPosition();
                                                     // NO_POSITION means the holder is no longer tied to
                                                     // an adapter position, and the tap is ignored.
                                                     if (position != RecyclerView.NO_POSITION) {
                                                         MenuItemNew menuItem = binding.getMenuItem();
                                                         if (menuItem != null && mCallback != null) {
                                                             // The row image is passed so the callback can use
                                                             // it, for example with the transition name set in
                                                             // onBindViewHolder.
                                                             View view = binding.getRoot().findViewById(R.id.item_iv);
                                                             mCallback.onClickDetail(menuItem, view);
                                                         }
                                                     }
                                                 }
                                             }
        );


        final View addBtn = binding.getRoot().findViewById(R.id.btn_add);
        final View pickerLayout = binding.getRoot().findViewById(R.id.picker_layout);
        final HorizontalNumberPicker picker = binding.getRoot().findViewById(R.id.quantity_picker);
        picker.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                                                 @Override
                                                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                     // Picker positions start at 0, so picking the first
                                                     // entry adds a quantity of 1; the picker is then
                                                     // closed.
                                                     mCallback.onClickAddToOrder(binding.getMenuItem(),position + 1,addBtn);
                                                     pickerLayout.setVisibility(View.GONE);
                                                     mFirstTimeClicked = -1;
                                                 }
                                             }
        );

        addBtn.setOnClickListener(new View.OnClickListener(){
                                      @Override
                                      public void onClick(View v) {

                                          MenuItemNew menuItem = binding.getMenuItem();
                                          // Items allowing more than one unit take two taps: the
                                          // first opens the picker capped at the item's maximum,
                                          // the second adds the selected quantity; otherwise a
                                          // single unit is added straight away.
                                          if(menuItem.getMaxOrderItemQuantity() > 1){
                                              if(pickerLayout.getVisibility() != View.VISIBLE){
                                                  mFirstTimeClicked = -1;
                                                  pickerLayout.setVisibility(View.VISIBLE);
                                                  picker.setMaxNumber(menuItem.getMaxOrderItemQuantity());
                                              }
                                              else{
                                                  // The selected position plus one is the quantity, so
                                                  // position 2 adds 3.
                                                  mCallback.onClickAddToOrder(menuItem,picker.getSelectedItemPosition() + 1,addBtn);
                                                  pickerLayout.setVisibility(View.GONE);
                                              }
                                          }
                                          else {
                                              mCallback.onClickAddToOrder(menuItem, 1,addBtn);
                                              pickerLayout.setVisibility(View.GONE);
                                          }
                                      }
                                  }
        );

        return menuItemViewHolder;
    }

    @Override
    public void onBindViewHolder(MenuItemViewHolder holder, int position) {
        // Only called for positions below getItemCount, so items is non-null here.
        MenuItemNew menuItem = items.get(position);
        holder.binding.setMenuItem(menuItem);
        // A picker left open belongs to the previously bound item, so it is closed on bind.
        holder.binding.getRoot().findViewById(R.id.picker_layout).setVisibility(View.GONE);
        // No picture is shown when the item's asset list is null or empty.
        holder.binding.setIsNoPic(menuItem.getDigitalAssets() == null ||
                                          menuItem.getDigitalAssets().size() == 0);
        // The transition name comes from the adapter position, so position 3 gives "3_image".
        ViewCompat.setTransitionName(holder.mImageView,String.valueOf(position) + "_image");
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the row binding and looks up the item image once, instead of on every bind.
     */
    static class MenuItemViewHolder extends RecyclerView.ViewHolder {
        final ListItemMenuItemBinding binding;
        final ImageView mImageView;

        MenuItemViewHolder(ListItemMenuItemBinding binding) {
            super(binding.getRoot());
            mImageView = binding.getRoot().findViewById(R.id.item_iv);
            this.binding = binding;
        }
    }

    /**
     * Implemented by the caller: onClickDetail gets the item and its image view, onClickAddToOrder
     * the item, the chosen quantity and the add button.
     */
    public interface MenuItemClickCallback {
        void onClickDetail(MenuItemNew menuItem,View v);
        void onClickAddToOrder(MenuItemNew menuItem,int qty, View v);
    }
}
