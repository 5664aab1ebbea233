/*
 * Drives a list screen's loading spinner, list and empty message from three primitive booleans and
 * a String. Each setter stores its value, sets one bit in mDirtyFlags and requests a rebind.
 * executeBindings takes and clears the flags and updates the views whose masks match. loadingTv
 * and groupsList are shown in opposite states from isLoading, and emptyTv is shown only while
 * isEmpty is true and isLoading is false, so its visibility is rechecked when either changes.
 * invalidateAll sets 0x10, which all four masks include.
 */
package com.lorlalin.core.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.databinding.library.baseAdapters.BR;
import com.lorlalin.core.R;
import com.lorlalin.core.new_arch.binding.SpinnerBinding;
import com.lorlalin.core.new_arch.menu.BindingAdapters;

/**
 * Binding of res/layout/fragment_menu_group.xml (MenuGroupFragment, MenuItemFragment): the list,
 * the loading spinner shown while loading, and the empty message shown when there is nothing to
 * list.
 */
public class FragmentMenuGroupBinding extends ViewDataBinding {

    @NonNull
    public final TextView emptyTv;
    @NonNull
    public final RecyclerView groupsList;
    @NonNull
    public final ImageView loadingTv;
    @NonNull
    private final FrameLayout mboundView0;

    // variables
    private boolean mIsAnimate;
    private boolean mIsLoading;
    @Nullable
    private String mEmptyTextMessage;
    private boolean mIsEmpty;

    // flag 0 (0x1L): isAnimate
    // flag 1 (0x2L): isLoading
    // flag 2 (0x4L): emptyTextMessage
    // flag 3 (0x8L): isEmpty
    // flag 4 (0x10L): null (invalidate all)
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentMenuGroupBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 0 observables; only setters mark bits.
        super(bindingComponent, root, 0);
        this.mboundView0 = (FrameLayout) root;
        this.mboundView0.setTag(null);
        this.emptyTv = (TextView) root.findViewById(R.id.empty_tv);
        this.groupsList = (RecyclerView) root.findViewById(R.id.groups_list);
        this.loadingTv = (ImageView) root.findViewById(R.id.loading_tv);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 lies in masks 0x11, 0x12, 0x14 and 0x1a, so every view is refreshed.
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
        // The Boolean casts are unboxed into the boolean setters, so a null for isAnimate,
        // isLoading or isEmpty throws NullPointerException; unknown ids return false.
        boolean variableSet = true;
        if (BR.isAnimate == variableId) {
            setIsAnimate((Boolean) variable);
        } else if (BR.isLoading == variableId) {
            setIsLoading((Boolean) variable);
        } else if (BR.emptyTextMessage == variableId) {
            setEmptyTextMessage((String) variable);
        } else if (BR.isEmpty == variableId) {
            setIsEmpty((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Bit 0x1 affects only the spinner animation on loadingTv; whether loadingTv is visible
     * depends on isLoading.
     */
    public void setIsAnimate(boolean isAnimate) {
        this.mIsAnimate = isAnimate;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.isAnimate);
        super.requestRebind();
    }

    /**
     * Bit 0x2 matches masks 0x12 and 0x1a, so both the loading and empty visibility are
     * recomputed.
     */
    public void setIsLoading(boolean isLoading) {
        this.mIsLoading = isLoading;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.isLoading);
        super.requestRebind();
    }

    public void setEmptyTextMessage(@Nullable String emptyTextMessage) {
        this.mEmptyTextMessage = emptyTextMessage;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.emptyTextMessage);
        super.requestRebind();
    }

    /**
     * Bit 0x8 matches only mask 0x1a.
     */
    public void setIsEmpty(boolean isEmpty) {
        this.mIsEmpty = isEmpty;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.isEmpty);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock keeps bits set by a concurrent setter for
        // the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isAnimate = mIsAnimate;
        boolean isLoading = mIsLoading;
        String emptyTextMessage = mEmptyTextMessage;
        boolean isEmpty = mIsEmpty;

        if ((dirtyFlags & 0x11L) != 0) {
            // app:animate="@{isAnimate}"
            SpinnerBinding.showSpinner(this.loadingTv, isAnimate);
        }
        // The list is hidden exactly while the spinner is shown, and shown exactly while it is
        // hidden.
        if ((dirtyFlags & 0x12L) != 0) {
            // app:visibleGone="@{isLoading}"
            BindingAdapters.showHide(this.loadingTv, isLoading);
            // app:visibleGone="@{!isLoading}"
            BindingAdapters.showHide(this.groupsList, !isLoading);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            // android:text="@{emptyTextMessage}"
            this.emptyTv.setText(emptyTextMessage);
        }
        // 0x1a is isLoading (0x2), isEmpty (0x8) and invalidate-all (0x10). For example, with
        // isEmpty true and isLoading true the message stays hidden; setIsLoading(false) leaves
        // 0x2, 0x2 & 0x1a is nonzero, and emptyTv is shown.
        if ((dirtyFlags & 0x1aL) != 0) {
            // app:visibleGone="@{isEmpty &amp;&amp; !isLoading}"
            BindingAdapters.showHide(this.emptyTv, isEmpty && !isLoading);
        }
    }

    @NonNull
    public static FragmentMenuGroupBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any view whose tag is not this layout's throws RuntimeException, so no binding is built
        // for it.
        if (!"layout/fragment_menu_group_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentMenuGroupBinding(bindingComponent, view);
    }
}
