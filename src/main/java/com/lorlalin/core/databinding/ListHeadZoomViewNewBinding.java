/*
 * Keeps the zoom image of the item detail header and its frame in step with three bound values:
 * the item, whether there is no picture, and the company colour. Each setter stores its value,
 * sets one dirty bit and asks for a rebind. executeBindings later takes and clears all bits under
 * the lock and updates only the views whose inputs changed. The constructor marks everything
 * dirty, so the first pass sets every view even if no setter was called, and bind() checks the
 * root's layout tag before building the binding.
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

import com.android.databinding.library.baseAdapters.BR;
import com.lorlalin.core.R;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.menu.BindingAdapters;

/**
 * Binding of res/layout/list_head_zoom_view_new.xml, the zoom view of the item detail header
 * (PullToZoomListDetail): the dish picture, or the company primary colour when the item has no
 * picture.
 */
public class ListHeadZoomViewNewBinding extends ViewDataBinding {

    @NonNull
    public final ImageView dishIv;
    @NonNull
    private final FrameLayout mboundView0;

    // variables
    @Nullable
    private MenuItemNew mMenuItem;
    @Nullable
    private Boolean mIsNoRestaurantPicture;
    @Nullable
    private Integer mCompanyPrimaryColor;

    // flag 0 (0x1L): menuItem
    // flag 1 (0x2L): isNoRestaurantPicture
    // flag 2 (0x4L): companyPrimaryColor
    // flag 3 (0x8L): null (invalidate all)
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ListHeadZoomViewNewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The last argument is the count of observable slots; none is used here, which is why
        // onFieldChange simply returns false.
        super(bindingComponent, root, 0);
        this.mboundView0 = (FrameLayout) root;
        this.mboundView0.setTag(null);
        this.dishIv = (ImageView) root.findViewById(R.id.dish_iv);
        setRootTag(root);
        // The all-ones start value of mDirtyFlags is replaced here with only the invalidate-all
        // bit, which every mask in executeBindings includes, so the first pass writes all three
        // properties.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        // requestRebind schedules executeBindings rather than running it now, so several setter
        // calls made together end in one pass that sees all their bits.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the one left by the constructor, counts as pending until
            // executeBindings zeroes the word.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ids not listed here leave the binding unchanged and return false, so a caller can tell
        // the variable was ignored; a value of the wrong type throws ClassCastException at the
        // cast.
        boolean variableSet = true;
        if (BR.menuItem == variableId) {
            setMenuItem((MenuItemNew) variable);
        } else if (BR.isNoRestaurantPicture == variableId) {
            setIsNoRestaurantPicture((Boolean) variable);
        } else if (BR.companyPrimaryColor == variableId) {
            setCompanyPrimaryColor((Integer) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setMenuItem(@Nullable MenuItemNew menuItem) {
        this.mMenuItem = menuItem;
        synchronized (this) {
            // The bit is raised under the same lock that executeBindings uses to read and zero the
            // flags, so a value set during a pass keeps its bit for the next pass instead of being
            // wiped.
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

    public void setCompanyPrimaryColor(@Nullable Integer companyPrimaryColor) {
        this.mCompanyPrimaryColor = companyPrimaryColor;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.companyPrimaryColor);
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
        // safeUnbox turns a null Boolean into false and a null Integer into 0, so an unset
        // isNoRestaurantPicture leaves the picture visible over a transparent background.
        boolean isNoRestaurantPicture = safeUnbox(mIsNoRestaurantPicture);
        int companyPrimaryColor = safeUnbox(mCompanyPrimaryColor);
        String menuItemName = null;

        // Mask 0x9 is the menuItem bit plus invalidate-all; a null item leaves the name null,
        // which clears the content description.
        if ((dirtyFlags & 0x9L) != 0) {
            if (menuItem != null) {
                menuItemName = menuItem.getName();
            }
            // android:contentDescription="@{menuItem.name}"; the picture itself is loaded by
            // MenuItemDetailFragment, which holds back the enter transition until it is in place.
            this.dishIv.setContentDescription(menuItemName);
        }
        // 0xa pairs the picture flag with invalidate-all and 0xe below also adds the colour flag,
        // so setCompanyPrimaryColor alone (bit 0x4) only repaints the background: 0x4 & 0x9 and
        // 0x4 & 0xa are both 0, while 0x4 & 0xe is 4.
        if ((dirtyFlags & 0xaL) != 0) {
            // app:visibleInvisible="@{!isNoRestaurantPicture}"
            BindingAdapters.showHideToInvisible(this.dishIv, !isNoRestaurantPicture);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // android:background="@{isNoRestaurantPicture ? companyPrimaryColor : @android:color/transparent}"
            this.mboundView0.setBackgroundColor(isNoRestaurantPicture ? companyPrimaryColor
                    : getColorFromResource(this.mboundView0, android.R.color.transparent));
        }
    }

    @NonNull
    public static ListHeadZoomViewNewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ListHeadZoomViewNewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The expected tag comes with the inflated layout; a view carrying any other tag fails
        // here with a RuntimeException instead of being bound to the wrong views.
        if (!"layout/list_head_zoom_view_new_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListHeadZoomViewNewBinding(bindingComponent, view);
    }
}
