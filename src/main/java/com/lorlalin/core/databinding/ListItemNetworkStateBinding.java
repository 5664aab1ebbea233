/*
 * Shows a footer row that reflects the state of a page request: a progress bar, a retry button and
 * an error text. The constructor caches the three child views and queues a full bind.
 * setNetworkState stores the state and marks it dirty, and executeBindings later pushes the status
 * and message to the views. Visibility of the progress bar and the retry button follows the
 * status, and the error text is shown only when a message exists. bind() accepts only a view that
 * still carries this layout's tag.
 */
package com.lorlalin.core.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.databinding.library.baseAdapters.BR;
import com.lorlalin.core.R;
import com.lorlalin.core.new_arch.data.source.NetworkState;
import com.lorlalin.core.new_arch.menu.BindingAdapters;

/**
 * Binding of res/layout/list_item_network_state.xml (OffersAdapter): the row after the last offer
 * while a page request runs or has failed: a progress bar while running, the error message and a
 * retry button after a failure.
 */
public class ListItemNetworkStateBinding extends ViewDataBinding {

    @NonNull
    public final TextView errorMsg;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final Button retryButton;

    // variables
    @Nullable
    private NetworkState mNetworkState;

    // flag 0 (0x1L): networkState
    // flag 1 (0x2L): null (invalidate all)
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ListItemNetworkStateBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) root;
        // Clearing the root tag has a consequence: a later bind() on this same view fails its tag
        // check, because the tag no longer equals the layout string.
        this.mboundView0.setTag(null);
        this.errorMsg = (TextView) root.findViewById(R.id.error_msg);
        this.progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        this.retryButton = (Button) root.findViewById(R.id.retry_button);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, which is enough because 0x2 alone already matches the
            // 0x3 mask in executeBindings, so a pending 0x1 bit need not be kept.
            mDirtyFlags = 0x2L;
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
        if (BR.networkState == variableId) {
            setNetworkState((NetworkState) variable);
        } else {
            // An id this layout does not declare is ignored and reported as false, so the caller
            // can tell that the variable belongs elsewhere.
            variableSet = false;
        }
        return variableSet;
    }

    public void setNetworkState(@Nullable NetworkState networkState) {
        this.mNetworkState = networkState;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.networkState);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor passes 0 observed fields to the superclass, so no field change can call
        // for a rebind here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are copied and cleared under the same lock the setters use. A setter that
            // runs while views are being updated therefore sets fresh bits and causes another pass
            // instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        NetworkState networkState = mNetworkState;
        NetworkState.Status networkStateStatus = null;
        String networkStateMsg = null;

        if ((dirtyFlags & 0x3L) != 0) {
            // A null state leaves both status and message null, so all three showHide calls get
            // false. With status FAILED and a non-null message, the retry button and the error
            // text get true and the progress bar gets false.
            if (networkState != null) {
                networkStateStatus = networkState.getStatus();
                networkStateMsg = networkState.getMsg();
            }
            // app:visibleGone="@{networkState.status == Status.RUNNING}"
            BindingAdapters.showHide(this.progressBar, networkStateStatus == NetworkState.Status.RUNNING);
            // app:visibleGone="@{networkState.status == Status.FAILED}"
            BindingAdapters.showHide(this.retryButton, networkStateStatus == NetworkState.Status.FAILED);
            // android:text="@{networkState.msg}" app:visibleGone="@{networkState.msg != null}"
            this.errorMsg.setText(networkStateMsg);
            BindingAdapters.showHide(this.errorMsg, networkStateMsg != null);
        }
    }

    @NonNull
    public static ListItemNetworkStateBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/list_item_network_state_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemNetworkStateBinding(bindingComponent, view);
    }
}
