/*
 * Binds two variables, a colour string and a special-event flag, to the toolbar of the menu
 * screen, and exposes the other views by id. Each setter stores its value, sets its own bit in the
 * dirty mask and requests a rebind. executeBindings then takes and clears that mask under a lock.
 * When any bit is set, it passes all three inputs to BrandBinding.setBrandColorBack: the colour,
 * the mgn_primary fallback colour and the flag. No observable is registered, so only the setters
 * or invalidateAll cause a rebind.
 */
package com.lorlalin.core.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.databinding.library.baseAdapters.BR;
import com.lorlalin.core.R;
import com.lorlalin.core.new_arch.binding.BrandBinding;

/**
 * Binding of res/layout/activity_menu_new.xml (MenuActivityNew): the app bar with the restaurant
 * title, back, logo and order icons over the fragment container. The toolbar takes the company
 * primary colour, and is made transparent when the screen opens from a special event.
 */
public class ActivityMenuNewBinding extends ViewDataBinding {

    @NonNull
    public final RelativeLayout back;
    @NonNull
    public final FrameLayout fragmentContainer;
    @NonNull
    public final ImageView logoIconLeft;
    @NonNull
    private final CoordinatorLayout mboundView0;
    @NonNull
    public final ImageView orderIcon;
    @NonNull
    public final TextView restaurantNameTitle;
    @NonNull
    public final AppBarLayout testTest;
    @NonNull
    public final Toolbar toolbar;

    // variables
    @Nullable
    private String mCompanyPrimaryColor;
    /**
     * This is a primitive, so it reads as false until setIsFromSpecialEvent is called.
     */
    private boolean mIsFromSpecialEvent;

    // flag 0 (0x1L): companyPrimaryColor
    // flag 1 (0x2L): isFromSpecialEvent
    // flag 2 (0x4L): null (invalidate all)
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * The root must be the CoordinatorLayout itself, and the cast fails otherwise. The tag that
     * bind checked is cleared, and setRootTag links the root back to this binding. invalidateAll
     * then replaces the all-ones starting mask with the single 0x4 bit.
     */
    public ActivityMenuNewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (CoordinatorLayout) root;
        this.mboundView0.setTag(null);
        this.back = (RelativeLayout) root.findViewById(R.id.back);
        this.fragmentContainer = (FrameLayout) root.findViewById(R.id.fragment_container);
        this.logoIconLeft = (ImageView) root.findViewById(R.id.logo_icon_left);
        this.orderIcon = (ImageView) root.findViewById(R.id.order_icon);
        this.restaurantNameTitle = (TextView) root.findViewById(R.id.restaurant_name_title);
        this.testTest = (AppBarLayout) root.findViewById(R.id.test_test);
        this.toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Replacing the whole mask with 0x4 is enough, because executeBindings treats any of the
        // three bits as a reason to reapply everything.
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * True while any bit, including the invalidate-all bit, has not yet been consumed by
     * executeBindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for ids this layout does not declare, so the caller can tell the variable was
     * ignored. A null passed for isFromSpecialEvent is unboxed to boolean and throws
     * NullPointerException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.companyPrimaryColor == variableId) {
            setCompanyPrimaryColor((String) variable);
        } else if (BR.isFromSpecialEvent == variableId) {
            setIsFromSpecialEvent((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * The new value is stored before the bit is set, so the pass that consumes the bit sees it.
     * Views change only when executeBindings runs, not during this call.
     */
    public void setCompanyPrimaryColor(@Nullable String companyPrimaryColor) {
        this.mCompanyPrimaryColor = companyPrimaryColor;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.companyPrimaryColor);
        super.requestRebind();
    }

    public void setIsFromSpecialEvent(boolean isFromSpecialEvent) {
        this.mIsFromSpecialEvent = isFromSpecialEvent;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.isFromSpecialEvent);
        super.requestRebind();
    }

    /**
     * No observables are registered, because the superclass was given zero local field ids. So no
     * field change ever marks this binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * The mask is copied and cleared inside the lock. A setter that runs during this pass sets a
     * fresh bit and schedules another pass instead of being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String companyPrimaryColor = mCompanyPrimaryColor;
        boolean isFromSpecialEvent = mIsFromSpecialEvent;

        // 0x7 covers all three bits. For example, setIsFromSpecialEvent(true) leaves the mask at
        // 0x2, 0x2 & 0x7 is not 0, and the toolbar is recoloured with the current colour string
        // and the flag.
        if ((dirtyFlags & 0x7L) != 0) {
            // app:brandColorBack="@{companyPrimaryColor}"
            // app:brandColorDefault="@{@color/mgn_primary}"
            // app:isTransparentBackground="@{isFromSpecialEvent}"
            BrandBinding.setBrandColorBack(this.toolbar, companyPrimaryColor,
                    getColorFromResource(this.toolbar, R.color.mgn_primary), isFromSpecialEvent);
        }
    }

    /**
     * The root must carry the "layout/activity_menu_new_0" tag that layout inflation places on it.
     * Any other view throws before a binding is built.
     */
    @NonNull
    public static ActivityMenuNewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/activity_menu_new_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityMenuNewBinding(bindingComponent, view);
    }
}
