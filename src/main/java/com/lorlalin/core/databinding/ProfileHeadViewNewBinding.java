/*
 * Binds a header from four variables: the menu item, plus three Boolean flags for a missing
 * picture, calorie display and loading. Each setter ORs its own bit into a shared mask and
 * schedules a pass. executeBindings copies and clears the mask under the object's lock. It then
 * updates only the views whose inputs changed: name, prices, shade, and the loading image with its
 * spinner. The Booleans are unboxed on each pass, so null counts as false. bind(view) uses the
 * default binding component, and both bind overloads require the layout's tag.
 */
package com.lorlalin.core.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.databinding.library.baseAdapters.BR;
import com.lorlalin.core.R;
import com.lorlalin.core.new_arch.binding.PriceBinding;
import com.lorlalin.core.new_arch.binding.SpinnerBinding;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.source.PriceNew;
import com.lorlalin.core.new_arch.menu.BindingAdapters;

import java.util.List;

/**
 * Binding of res/layout/profile_head_view_new.xml, the header view over the dish picture of the
 * item detail (PullToZoomListDetail): the item name and prices, the camera button, the detail
 * tabs, and a spinner while the details load. The shade behind the texts is shown only over a
 * picture.
 */
public class ProfileHeadViewNewBinding extends ViewDataBinding {

    @NonNull
    public final ImageView camera;
    @NonNull
    public final ImageView loadingIv;
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    public final TextView menuItemName;
    @NonNull
    public final com.lorlalin.core.ui.widgets.TextView menuItemPrice;
    @NonNull
    public final View shade;
    @NonNull
    public final TabHost tabhost;

    // variables
    @Nullable
    private MenuItemNew mMenuItem;
    @Nullable
    private Boolean mIsNoRestaurantPicture;
    @Nullable
    private Boolean mIsDisplayCalories;
    @Nullable
    private Boolean mIsLoading;

    // flag 0 (0x1L): menuItem
    // flag 1 (0x2L): isNoRestaurantPicture
    // flag 2 (0x4L): isDisplayCalories
    // flag 3 (0x8L): isLoading
    // flag 4 (0x10L): null (invalidate all)
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ProfileHeadViewNewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (FrameLayout) root;
        // Nulling the tag makes any later bind() on this same root throw, because the tag check
        // fails.
        this.mboundView0.setTag(null);
        this.camera = (ImageView) root.findViewById(R.id.camera);
        this.loadingIv = (ImageView) root.findViewById(R.id.loading_iv);
        this.menuItemName = (TextView) root.findViewById(R.id.menu_item_name);
        this.menuItemPrice = (com.lorlalin.core.ui.widgets.TextView) root.findViewById(R.id.menu_item_price);
        this.shade = root.findViewById(R.id.shade);
        // The tab host is looked up by the platform id android.R.id.tabhost, not by an id of the
        // app.
        this.tabhost = (TabHost) root.findViewById(android.R.id.tabhost);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 alone is enough for everything, because each mask tested in executeBindings
            // includes 0x10.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.menuItem == variableId) {
            setMenuItem((MenuItemNew) variable);
        } else if (BR.isNoRestaurantPicture == variableId) {
            setIsNoRestaurantPicture((Boolean) variable);
        } else if (BR.isDisplayCalories == variableId) {
            setIsDisplayCalories((Boolean) variable);
        } else if (BR.isLoading == variableId) {
            setIsLoading((Boolean) variable);
        } else {
            // Any other id returns false. A value of the wrong type for a known id fails the cast
            // and throws ClassCastException.
            variableSet = false;
        }
        return variableSet;
    }

    public void setMenuItem(@Nullable MenuItemNew menuItem) {
        this.mMenuItem = menuItem;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.menuItem);
        super.requestRebind();
    }

    public void setIsNoRestaurantPicture(@Nullable Boolean isNoRestaurantPicture) {
        this.mIsNoRestaurantPicture = isNoRestaurantPicture;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.isNoRestaurantPicture);
        super.requestRebind();
    }

    public void setIsDisplayCalories(@Nullable Boolean isDisplayCalories) {
        this.mIsDisplayCalories = isDisplayCalories;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.isDisplayCalories);
        super.requestRebind();
    }

    public void setIsLoading(@Nullable Boolean isLoading) {
        this.mIsLoading = isLoading;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.isLoading);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MenuItemNew menuItem = mMenuItem;
        // All three flags are unboxed on every pass, even when unchanged. safeUnbox turns null
        // into false, so an unset flag acts as false.
        boolean isNoRestaurantPicture = safeUnbox(mIsNoRestaurantPicture);
        boolean isDisplayCalories = safeUnbox(mIsDisplayCalories);
        boolean isLoading = safeUnbox(mIsLoading);
        String menuItemName = null;
        List<PriceNew> menuItemPrices = null;

        // The mask 0x15 covers menuItem, isDisplayCalories and a full rebind. The item's fields
        // are read under it because the price block below also needs them when only the calorie
        // flag changes.
        if ((dirtyFlags & 0x15L) != 0) {
            if (menuItem != null) {
                menuItemName = menuItem.getName();
                menuItemPrices = menuItem.getPrices();
            }
        }
        // The mask 0x11 leaves out isDisplayCalories, so toggling calories re-renders the prices
        // but does not rewrite the name.
        if ((dirtyFlags & 0x11L) != 0) {
            // android:text="@{menuItem.name}"
            this.menuItemName.setText(menuItemName);
        }
        // Example: after setIsDisplayCalories(true) alone, the flags are 0x4, 0x4 & 0x15 is
        // nonzero and 0x4 & 0x11 is 0, so only showPrice runs.
        if ((dirtyFlags & 0x15L) != 0) {
            // app:prices="@{menuItem.prices}" app:displayCalories="@{isDisplayCalories}"
            PriceBinding.showPrice(this.menuItemPrice, menuItemPrices, isDisplayCalories);
        }
        // Because the value is negated, a null or false isNoRestaurantPicture passes true, so the
        // shade is shown unless the flag is explicitly true.
        if ((dirtyFlags & 0x12L) != 0) {
            // app:visibleGone="@{!isNoRestaurantPicture}"
            BindingAdapters.showHide(this.shade, !isNoRestaurantPicture);
        }
        // The mask 0x18 is isLoading or full rebind. Visibility and spinner animation both take
        // the same unboxed value, so they change together.
        if ((dirtyFlags & 0x18L) != 0) {
            // app:visibleGone="@{isLoading}" app:animate="@{isLoading}"
            BindingAdapters.showHide(this.loadingIv, isLoading);
            SpinnerBinding.showSpinner(this.loadingIv, isLoading);
        }
    }

    @NonNull
    public static ProfileHeadViewNewBinding bind(@NonNull View view) {
        // Uses DataBindingUtil's default component, which is the same as calling the two-argument
        // overload with that component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ProfileHeadViewNewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects a view not inflated from profile_head_view_new or already bound, and reports the
        // tag that was found.
        if (!"layout/profile_head_view_new_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileHeadViewNewBinding(bindingComponent, view);
    }
}
