/*
 * Forwards six variables to a PullToZoomListDetail and a floating ImageButton: a MenuItemNew,
 * three Booleans, an Integer colour and a String colour. Each setter stores its value, sets one
 * bit in mDirtyFlags and requests a rebind. executeBindings then takes and clears the flags and
 * calls only the view methods whose bit is set. No observables are tracked (count 0, and
 * onFieldChange always returns false), so changes inside a MenuItemNew reach the list only when
 * setMenuItem is called again. invalidateAll sets 0x40, which each of the six masks includes, so
 * the first pass pushes every value.
 */
package com.lorlalin.core.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.databinding.library.baseAdapters.BR;
import com.lorlalin.core.R;
import com.lorlalin.core.new_arch.binding.BrandBinding;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.ui.widgets.PullToZoomListDetail;

/**
 * Binding of res/layout/fragment_item_detail_new.xml (MenuItemDetailFragment): the pull-to-zoom
 * list, whose header views take the item, picture, calories, loading and colour values through
 * PullToZoomListDetail, and the floating add-to-order button in the company brand colour.
 */
public class FragmentItemDetailNewBinding extends ViewDataBinding {

    @NonNull
    public final ImageButton floatingLayout;
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    public final PullToZoomListDetail pullToZoom;
    @NonNull
    public final TextView tvFloatingText;

    // variables
    @Nullable
    private MenuItemNew mMenuItem;
    @Nullable
    private Boolean mIsLoading;
    @Nullable
    private Boolean mIsNoRestaurantPicture;
    @Nullable
    private Integer mCompanyPrimaryColor;
    @Nullable
    private String mCompanyBrandColor;
    @Nullable
    private Boolean mIsDisplayCalories;

    // flag 0 (0x1L): menuItem
    // flag 1 (0x2L): isLoading
    // flag 2 (0x4L): isNoRestaurantPicture
    // flag 3 (0x8L): companyPrimaryColor
    // flag 4 (0x10L): companyBrandColor
    // flag 5 (0x20L): isDisplayCalories
    // flag 6 (0x40L): null (invalidate all)
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentItemDetailNewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 observables, because every input arrives through a setter.
        super(bindingComponent, root, 0);
        this.mboundView0 = (FrameLayout) root;
        this.mboundView0.setTag(null);
        this.floatingLayout = (ImageButton) root.findViewById(R.id.floating_layout);
        this.pullToZoom = (PullToZoomListDetail) root.findViewById(R.id.pull_to_zoom);
        this.tvFloatingText = (TextView) root.findViewById(R.id.tv_floating_text);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 alone is enough, since masks 0x41, 0x42, 0x44, 0x48, 0x60 and 0x50 all contain
            // it.
            mDirtyFlags = 0x40L;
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
        } else if (BR.isLoading == variableId) {
            setIsLoading((Boolean) variable);
        } else if (BR.isNoRestaurantPicture == variableId) {
            setIsNoRestaurantPicture((Boolean) variable);
        } else if (BR.companyPrimaryColor == variableId) {
            setCompanyPrimaryColor((Integer) variable);
        } else if (BR.companyBrandColor == variableId) {
            setCompanyBrandColor((String) variable);
        } else if (BR.isDisplayCalories == variableId) {
            setIsDisplayCalories((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Bit 0x1 reruns only the menuItem call on pullToZoom.
     */
    public void setMenuItem(@Nullable MenuItemNew menuItem) {
        this.mMenuItem = menuItem;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.menuItem);
        super.requestRebind();
    }

    public void setIsLoading(@Nullable Boolean isLoading) {
        this.mIsLoading = isLoading;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.isLoading);
        super.requestRebind();
    }

    public void setIsNoRestaurantPicture(@Nullable Boolean isNoRestaurantPicture) {
        this.mIsNoRestaurantPicture = isNoRestaurantPicture;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.isNoRestaurantPicture);
        super.requestRebind();
    }

    /**
     * Bit 0x8 reaches only pullToZoom; the floating button takes companyBrandColor instead.
     */
    public void setCompanyPrimaryColor(@Nullable Integer companyPrimaryColor) {
        this.mCompanyPrimaryColor = companyPrimaryColor;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.companyPrimaryColor);
        super.requestRebind();
    }

    /**
     * Bit 0x10 matches only mask 0x50, so only the floating button's background is redone.
     */
    public void setCompanyBrandColor(@Nullable String companyBrandColor) {
        this.mCompanyBrandColor = companyBrandColor;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.companyBrandColor);
        super.requestRebind();
    }

    public void setIsDisplayCalories(@Nullable Boolean isDisplayCalories) {
        this.mIsDisplayCalories = isDisplayCalories;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.isDisplayCalories);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered with the base class, so no field change needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taken and cleared under the lock, so bits set by a setter during this pass wait for the
        // next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MenuItemNew menuItem = mMenuItem;
        Boolean isLoading = mIsLoading;
        Boolean isNoRestaurantPicture = mIsNoRestaurantPicture;
        Integer companyPrimaryColor = mCompanyPrimaryColor;
        String companyBrandColor = mCompanyBrandColor;
        Boolean isDisplayCalories = mIsDisplayCalories;

        // The boxed values, null included, go to pullToZoom as they are; none is unboxed here.
        if ((dirtyFlags & 0x41L) != 0) {
            // app:menuItem="@{menuItem}"
            this.pullToZoom.menuItem(menuItem);
        }
        if ((dirtyFlags & 0x42L) != 0) {
            // app:isLoading="@{isLoading}"
            this.pullToZoom.isLoading(isLoading);
        }
        if ((dirtyFlags & 0x44L) != 0) {
            // app:isNoRestaurantPicture="@{isNoRestaurantPicture}"
            this.pullToZoom.isNoRestaurantPicture(isNoRestaurantPicture);
        }
        if ((dirtyFlags & 0x48L) != 0) {
            // app:companyPrimaryColor="@{companyPrimaryColor}"
            this.pullToZoom.companyPrimaryColor(companyPrimaryColor);
        }
        // 0x60 is isDisplayCalories (0x20) plus invalidate-all (0x40).
        if ((dirtyFlags & 0x60L) != 0) {
            // app:isDisplayCalories="@{isDisplayCalories}"
            this.pullToZoom.isDisplayCalories(isDisplayCalories);
        }
        // 0x50 is companyBrandColor (0x10) plus invalidate-all. The mgn_primary colour is read
        // from resources on each such pass and passed as the default beside the string.
        // tvFloatingText is not set here.
        if ((dirtyFlags & 0x50L) != 0) {
            // app:brandColorBack="@{companyBrandColor}" app:brandColorDefault="@{@color/mgn_primary}"
            BrandBinding.setBrandColorBackGround(this.floatingLayout, companyBrandColor,
                    getColorFromResource(this.floatingLayout, R.color.mgn_primary));
        }
    }

    @NonNull
    public static FragmentItemDetailNewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any view whose tag is not this layout's throws RuntimeException before construction.
        if (!"layout/fragment_item_detail_new_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentItemDetailNewBinding(bindingComponent, view);
    }
}
