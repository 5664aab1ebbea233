/*
 * Binds one Offer to a card: its name and description as plain text, its expiration date and time
 * zone through OfferBinding.showTimeInterval, and the whole offer through
 * OfferBinding.formatProgressInfo. setOffer stores the offer and marks it dirty. executeBindings,
 * run later, copies and clears the dirty bits under the object's lock and writes every view
 * whenever either bit is set. bind() only wraps a view whose tag still names this layout.
 */
package com.lorlalin.core.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.android.databinding.library.baseAdapters.BR;
import com.lorlalin.core.R;
import com.lorlalin.core.new_arch.data.source.local.db.Offer;
import com.lorlalin.core.new_arch.landing.pages.OfferBinding;

import java.util.Date;

/**
 * Binding of res/layout/list_item_offer.xml (OffersAdapter): one offer card with its name,
 * description, the reward line with its use-by date, and the progress line.
 */
public class ListItemOfferBinding extends ViewDataBinding {

    @NonNull
    private final CardView mboundView0;
    @NonNull
    public final TextView offerDescription;
    @NonNull
    public final TextView offerName;
    @NonNull
    public final com.lorlalin.core.ui.widgets.TextView offerProgress;
    @NonNull
    public final com.lorlalin.core.ui.widgets.TextView offerReward;

    // variables
    @Nullable
    private Offer mOffer;

    // flag 0 (0x1L): offer
    // flag 1 (0x2L): null (invalidate all)
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ListItemOfferBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (CardView) root;
        // Once this tag is nulled, a second bind() on the same card throws, because the tag check
        // compares against the layout string.
        this.mboundView0.setTag(null);
        this.offerDescription = (TextView) root.findViewById(R.id.offer_description);
        this.offerName = (TextView) root.findViewById(R.id.offer_name);
        this.offerProgress = (com.lorlalin.core.ui.widgets.TextView) root.findViewById(R.id.offer_progress);
        this.offerReward = (com.lorlalin.core.ui.widgets.TextView) root.findViewById(R.id.offer_reward);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // requestRebind only schedules executeBindings, so the views show the new values on a
        // later pass, not during this call.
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
        if (BR.offer == variableId) {
            setOffer((Offer) variable);
        } else {
            // Any other variable id is refused with false and leaves the stored offer untouched.
            variableSet = false;
        }
        return variableSet;
    }

    public void setOffer(@Nullable Offer offer) {
        this.mOffer = offer;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.offer);
        // The views are not updated here: the dirty bit and requestRebind defer the work to
        // executeBindings.
        super.requestRebind();
    }

    @Nullable
    public Offer getOffer() {
        return mOffer;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and zeroing under the lock keeps a setOffer that races with binding from
            // being dropped, because its bit lands after the copy.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Offer offer = mOffer;
        String offerName = null;
        String offerDescription = null;
        Date offerExpirationDate = null;
        String offerTimeZone = null;

        if ((dirtyFlags & 0x3L) != 0) {
            // With a null offer, both texts are set to null and showTimeInterval gets a null date
            // and zone. formatProgressInfo receives the null offer itself, because it reads the
            // whole object rather than single fields.
            if (offer != null) {
                offerName = offer.getName();
                offerDescription = offer.getDescription();
                offerExpirationDate = offer.getExpirationDate();
                offerTimeZone = offer.getTimeZone();
            }
            // android:text="@{offer.name}"
            this.offerName.setText(offerName);
            // android:text="@{offer.description}"
            this.offerDescription.setText(offerDescription);
            // app:rewardFormat="@{offer.expirationDate}" app:timeZone="@{offer.timeZone}"
            OfferBinding.showTimeInterval(this.offerReward, offerExpirationDate, offerTimeZone);
            // app:progressFormat="@{offer}"
            OfferBinding.formatProgressInfo(this.offerProgress, offer);
        }
    }

    @NonNull
    public static ListItemOfferBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws a RuntimeException that names the actual tag when the view was not inflated from
        // list_item_offer or has already been bound.
        if (!"layout/list_item_offer_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemOfferBinding(bindingComponent, view);
    }
}
