/*
 * Keeps the detail tile's views in step with a DetailViewModel and a MenuItem. Each setter stores
 * its variable, sets one bit in mDirtyFlags and requests a rebind. executeBindings later takes and
 * clears those bits and refreshes only the views whose masks match. The view model's orderItem
 * observable is registered as local field 0, so a change to it sets bit 0x1 through onFieldChange
 * and redraws the quantity text. invalidateAll sets only bit 0x8, which all three masks in
 * executeBindings include, so the pass scheduled from the constructor fills every view.
 */
package com.lorlalin.core.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.databinding.library.baseAdapters.BR;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Ingredients;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.new_arch.binding.PicassoBinding;
import com.lorlalin.core.options.tile.DetailBindings;
import com.lorlalin.core.options.tile.DetailViewModel;

import java.util.List;

/**
 * Binding of res/layout/fragment_detail_tile.xml (options.tile.DetailFragment): the item picture,
 * name, description and ingredients, and the quantity of the order item with its minus and plus
 * buttons, which follows viewModel.orderItem.
 */
public class FragmentDetailTileBinding extends ViewDataBinding {

    @NonNull
    public final TextView itemDescription;
    @NonNull
    public final TextView itemIngredients;
    @NonNull
    public final ImageView itemIv;
    @NonNull
    public final TextView itemName;
    /**
     * Root of the layout; the constructor casts the root view to it and clears its tag.
     */
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final ImageView minusIv;
    @NonNull
    public final ImageView plusIv;
    @NonNull
    public final TextView quantityTv;

    // variables
    @Nullable
    private DetailViewModel mViewModel;
    @Nullable
    private MenuItem mMenuItem;

    // flag 0 (0x1L): viewModel.orderItem
    // flag 1 (0x2L): viewModel
    // flag 2 (0x4L): menuItem
    // flag 3 (0x8L): null (invalidate all)
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * The 1 passed to the base class is the number of observables this binding can listen to,
     * matching the single id 0 used for viewModel.orderItem. Each findViewById returns null if the
     * layout lacks that id.
     */
    public FragmentDetailTileBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        this.mboundView0 = (LinearLayout) root;
        this.mboundView0.setTag(null);
        this.itemDescription = (TextView) root.findViewById(R.id.item_description);
        this.itemIngredients = (TextView) root.findViewById(R.id.item_ingredients);
        this.itemIv = (ImageView) root.findViewById(R.id.item_iv);
        this.itemName = (TextView) root.findViewById(R.id.item_name);
        this.minusIv = (ImageView) root.findViewById(R.id.minus_iv);
        this.plusIv = (ImageView) root.findViewById(R.id.plus_iv);
        this.quantityTv = (TextView) root.findViewById(R.id.quantity_tv);
        // Attaches this binding to the root view so the library can find it again from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing, leaving only 0x8. That bit is in masks 0xb, 0xa and 0xc,
            // so every block in executeBindings runs.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means a change has not yet reached the views, including the all-ones
            // starting value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((DetailViewModel) variable);
        } else if (BR.menuItem == variableId) {
            setMenuItem((MenuItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Bit 0x2 reruns the quantity block (mask 0xb), because orderItem must be read from the new
     * model. It also reruns the click-listener block (mask 0xa), but not the menu item block.
     */
    public void setViewModel(@Nullable DetailViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Nullable
    public DetailViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Bit 0x4 matches only mask 0xc, so only the name, description, picture and ingredients are
     * redrawn.
     */
    public void setMenuItem(@Nullable MenuItem menuItem) {
        this.mMenuItem = menuItem;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.menuItem);
        super.requestRebind();
    }

    @Nullable
    public MenuItem getMenuItem() {
        return mMenuItem;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Id 0 is the slot that executeBindings gives viewModel.orderItem through
        // updateRegistration(0, ...); any other id reports no change.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelOrderItem((ObservableField<OrderMenuItem>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelOrderItem(ObservableField<OrderMenuItem> viewModelOrderItem, int fieldId) {
        // Only a whole-object change counts, which is what ObservableField.set reports. Returning
        // true tells the base class to schedule a rebind.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing under the lock means a setter that runs during binding leaves its
        // bit for the next pass instead of losing it.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final DetailViewModel viewModel = mViewModel;
        MenuItem menuItem = mMenuItem;
        ObservableField<OrderMenuItem> viewModelOrderItem = null;
        OrderMenuItem viewModelOrderItemGet = null;
        int viewModelOrderItemQuantity = 0;
        String menuItemName = null;
        String menuItemDescription = null;
        List<DigitalAsset> menuItemDigitalAssets = null;
        List<Ingredients> menuItemIngredients = null;

        // 0xb is orderItem (0x1), viewModel (0x2) and invalidate-all (0x8). For example,
        // setViewModel leaves 0x2, and 0x2 & 0xb = 0x2, so this block runs.
        if ((dirtyFlags & 0xbL) != 0) {
            if (viewModel != null) {
                viewModelOrderItem = viewModel.getOrderItem();
            }
            // Registering on every pass moves the listener to the current model's field; a null
            // argument drops the listener on the previous one.
            updateRegistration(0, viewModelOrderItem);
            if (viewModelOrderItem != null) {
                viewModelOrderItemGet = viewModelOrderItem.get();
            }
            // With a null model, null field or null value, the quantity stays 0 and the text shows
            // "0".
            if (viewModelOrderItemGet != null) {
                viewModelOrderItemQuantity = viewModelOrderItemGet.getOrderItemQuantity();
            }
            // android:text="@{String.valueOf(viewModel.orderItem.orderItemQuantity)}"
            this.quantityTv.setText(String.valueOf(viewModelOrderItemQuantity));
        }
        // 0xa is viewModel (0x2) or invalidate-all (0x8). The listeners capture the final local
        // viewModel, so a new model needs new listeners; a null model removes click handling from
        // both buttons.
        if ((dirtyFlags & 0xaL) != 0) {
            // android:onClick="@{() -> viewModel.decreaseQuantity()}"
            this.minusIv.setOnClickListener(viewModel == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewModel.decreaseQuantity();
                }
            });
            // android:onClick="@{() -> viewModel.increaseQuantity()}"
            this.plusIv.setOnClickListener(viewModel == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewModel.increaseQuantity();
                }
            });
        }
        // 0xc is menuItem (0x4) or invalidate-all (0x8). A null menuItem clears both texts and
        // passes null lists to the image and ingredients adapters.
        if ((dirtyFlags & 0xcL) != 0) {
            if (menuItem != null) {
                menuItemName = menuItem.getName();
                menuItemDescription = menuItem.getDescription();
                menuItemDigitalAssets = menuItem.getDigitalAssets();
                menuItemIngredients = menuItem.getIngredients();
            }
            // android:text="@{menuItem.name}"
            this.itemName.setText(menuItemName);
            // android:text="@{menuItem.description}"
            this.itemDescription.setText(menuItemDescription);
            // app:imageUrl="@{menuItem.digitalAssets}" app:error="@{@drawable/restaurant_placeholder}"
            PicassoBinding.loadImageFromDigitalAssets(this.itemIv, menuItemDigitalAssets,
                    getDrawableFromResource(this.itemIv, R.drawable.restaurant_placeholder));
            // app:ingredients="@{menuItem.ingredients}"
            DetailBindings.setItems(this.itemIngredients, menuItemIngredients);
        }
    }

    @NonNull
    public static FragmentDetailTileBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only a root whose tag names this layout; any other view throws RuntimeException
        // before any field is set.
        if (!"layout/fragment_detail_tile_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentDetailTileBinding(bindingComponent, view);
    }
}
