/*
 * Binds a SearchViewModel and a search resource to the search screen. Setting the view model
 * registers its clearOn observable under local id 0. From then on, each clearOn change marks bit
 * 0x1 and schedules a rebind, which shows or hides the clear icon. Setting the search resource
 * marks bit 0x4, and the progress bar is shown only while the resource status is LOADING. The
 * masks 0xb and 0xc decide which of the two views each pass updates.
 */
package com.lorlalin.core.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.databinding.library.baseAdapters.BR;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.new_arch.data.source.vo.Status;
import com.lorlalin.core.new_arch.menu.BindingAdapters;
import com.lorlalin.core.new_arch.search.SearchViewModel;

/**
 * Binding of res/layout/activity_search.xml (SearchActivity): the map, the search field with its
 * clear button, and the restaurant cards. The clear button follows viewModel.clearOn, and the
 * progress bar shows while the search resource is loading.
 */
public class ActivitySearchBinding extends ViewDataBinding {

    @NonNull
    public final ImageView clearIv;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    public final RecyclerView searchCardsRv;
    @NonNull
    public final EditText searchEt;
    @NonNull
    public final ProgressBar searchProgress;

    // variables
    @Nullable
    private SearchViewModel mViewModel;
    /**
     * When this is null, the status is treated as null, and the progress bar is hidden.
     */
    @Nullable
    private Resource<Restaurant[]> mSearchResource;

    // flag 0 (0x1L): viewModel.clearOn
    // flag 1 (0x2L): viewModel
    // flag 2 (0x4L): searchResource
    // flag 3 (0x8L): null (invalidate all)
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * The superclass is told about one local field id, which the clearOn observable uses.
     * invalidateAll sets only the 0x8 bit, and both masks in executeBindings include that bit, so
     * the first pass updates both views.
     */
    public ActivitySearchBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        this.mboundView0 = (RelativeLayout) root;
        this.mboundView0.setTag(null);
        this.clearIv = (ImageView) root.findViewById(R.id.clear_iv);
        this.searchCardsRv = (RecyclerView) root.findViewById(R.id.search_cards_rv);
        this.searchEt = (EditText) root.findViewById(R.id.search_et);
        this.searchProgress = (ProgressBar) root.findViewById(R.id.search_progress);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit 0x8 is in both masks, 0xb and 0xc, so a full invalidate refreshes the clear icon and the
     * progress bar.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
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

    /**
     * Ids other than viewModel and searchResource return false. The cast to Resource<Restaurant[]>
     * is not checked at run time, so a wrong element type only fails later, where the array is
     * read.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((SearchViewModel) variable);
        } else if (BR.searchResource == variableId) {
            setSearchResource((Resource<Restaurant[]>) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Marks bit 0x2 and not bit 0x1. The 0xb mask still picks up 0x2, so the next pass reads
     * clearOn from the new model and moves the registration to it.
     */
    public void setViewModel(@Nullable SearchViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Marks bit 0x4, which only the 0xc mask contains. Changing the resource therefore leaves the
     * clear icon untouched.
     */
    public void setSearchResource(@Nullable Resource<Restaurant[]> searchResource) {
        this.mSearchResource = searchResource;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.searchResource);
        super.requestRebind();
    }

    /**
     * Local id 0 is the only one registered, through updateRegistration(0, ...). Any other id
     * reports no change.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelClearOn((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }

    /**
     * Only a notification for BR._all marks bit 0x1. This is the id an ObservableField sends from
     * set(). Other property ids are ignored and return false.
     */
    private boolean onChangeViewModelClearOn(ObservableField<Boolean> viewModelClearOn, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * The mask is taken and cleared under the lock, so a change that arrives during the pass
     * causes another pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SearchViewModel viewModel = mViewModel;
        Resource<Restaurant[]> searchResource = mSearchResource;
        ObservableField<Boolean> viewModelClearOn = null;
        Boolean viewModelClearOnGet = null;
        Status searchResourceStatus = null;

        // 0xb is the union of clearOn (0x1), viewModel (0x2) and invalidate-all (0x8). For
        // example, a clearOn.set(true) leaves the mask at 0x1, and 0x1 & 0xb is not 0, so the icon
        // is updated. A mask of only 0x4 skips this block.
        if ((dirtyFlags & 0xbL) != 0) {
            if (viewModel != null) {
                viewModelClearOn = viewModel.clearOn;
            }
            // This registers the current model's clearOn under id 0, replacing any earlier one. A
            // null clearOn drops the registration, so later changes to the old observable are no
            // longer heard.
            updateRegistration(0, viewModelClearOn);
            if (viewModelClearOn != null) {
                viewModelClearOnGet = viewModelClearOn.get();
            }
            // app:visibleGone="@{viewModel.clearOn}"
            BindingAdapters.showHide(this.clearIv, safeUnbox(viewModelClearOnGet));
        }
        // 0xc is searchResource (0x4) plus invalidate-all (0x8). For example, setSearchResource
        // with status LOADING gives a mask of 0x4, so only the progress bar is updated, and it is
        // shown.
        if ((dirtyFlags & 0xcL) != 0) {
            // If the resource is null, the status stays null. null == LOADING is false, so the bar
            // is hidden.
            if (searchResource != null) {
                searchResourceStatus = searchResource.status;
            }
            // app:visibleGone="@{searchResource.status == Status.LOADING}"
            BindingAdapters.showHide(this.searchProgress, searchResourceStatus == Status.LOADING);
        }
    }

    /**
     * Only a view tagged "layout/activity_search_0" is accepted. Any other view throws instead of
     * binding the wrong layout.
     */
    @NonNull
    public static ActivitySearchBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/activity_search_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivitySearchBinding(bindingComponent, view);
    }
}
