/*
 * Binds a search result card from two variables: a Restaurant and a position string. The
 * restaurant fills the name, the first address line, the distance and the picture. The position
 * fills only its own label. Each setter sets its own dirty bit, so executeBindings, which copies
 * and clears the bits under the object's lock, can update either group of views alone. A full
 * invalidation updates both groups. bind() rejects a view whose tag no longer names this layout.
 */
package com.lorlalin.core.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.databinding.library.baseAdapters.BR;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.new_arch.binding.PicassoBinding;
import com.lorlalin.core.new_arch.search.DistanceBinding;

import java.util.List;

/**
 * Binding of res/layout/list_item_search_restaurant.xml (SearchAdapter): one restaurant card of
 * the search results with its number on the map, picture, name, address and distance.
 */
public class ListItemSearchRestaurantBinding extends ViewDataBinding {

    @NonNull
    public final com.lorlalin.core.ui.widgets.TextView distanceTv;
    @NonNull
    private final CardView mboundView0;
    @NonNull
    public final TextView positionTv;
    @NonNull
    public final TextView restaurantAddress;
    @NonNull
    public final ImageView restaurantIv;
    @NonNull
    public final TextView restaurantName;

    // variables
    @Nullable
    private Restaurant mRestaurant;
    @Nullable
    private String mPosition;

    // flag 0 (0x1L): restaurant
    // flag 1 (0x2L): position
    // flag 2 (0x4L): null (invalidate all)
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ListItemSearchRestaurantBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (CardView) root;
        // After the root tag is nulled, calling bind() again on this view throws, because its tag
        // check fails.
        this.mboundView0.setTag(null);
        this.distanceTv = (com.lorlalin.core.ui.widgets.TextView) root.findViewById(R.id.distance_tv);
        this.positionTv = (TextView) root.findViewById(R.id.position_tv);
        this.restaurantAddress = (TextView) root.findViewById(R.id.restaurant_address);
        this.restaurantIv = (ImageView) root.findViewById(R.id.restaurant_iv);
        this.restaurantName = (TextView) root.findViewById(R.id.restaurant_name);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting only 0x4 is enough, because 0x4 is part of both masks in executeBindings,
            // 0x5 and 0x6, so every view is rewritten.
            mDirtyFlags = 0x4L;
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
        if (BR.restaurant == variableId) {
            setRestaurant((Restaurant) variable);
        } else if (BR.position == variableId) {
            // The position arrives as a String and is shown as given, so the caller formats the
            // number.
            setPosition((String) variable);
        } else {
            variableSet = false;
        }
        // Returns false for an id that is neither restaurant nor position, and changes nothing.
        return variableSet;
    }

    public void setRestaurant(@Nullable Restaurant restaurant) {
        this.mRestaurant = restaurant;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.restaurant);
        // Like the other setter, this only marks its bit and schedules a pass. It does not touch
        // the views directly.
        super.requestRebind();
    }

    @Nullable
    public Restaurant getRestaurant() {
        return mRestaurant;
    }

    public void setPosition(@Nullable String position) {
        this.mPosition = position;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.position);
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
            // The snapshot and reset share the setters' lock, so a setter that runs during binding
            // sets fresh bits that survive for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Restaurant restaurant = mRestaurant;
        String position = mPosition;
        String restaurantName = null;
        Address restaurantAddress = null;
        String restaurantAddressAddressLine1 = null;
        // With no restaurant, the distance stays 0.0 and is still passed to showDistanceInKm,
        // because a primitive double cannot be null.
        double restaurantDistance = 0.0;
        List<DigitalAsset> restaurantDigitalAssets = null;

        // The mask 0x5 is restaurant or full rebind. For example, after only setPosition the flags
        // are 0x2, 0x2 & 0x5 is 0, and name, address, distance and picture are left as they were.
        if ((dirtyFlags & 0x5L) != 0) {
            if (restaurant != null) {
                restaurantName = restaurant.getName();
                restaurantAddress = restaurant.getAddress();
                restaurantDistance = restaurant.getDistance();
                restaurantDigitalAssets = restaurant.getDigitalAssets();
            }
            // The address is checked on its own, so a restaurant without an address still gets a
            // null first line instead of a crash.
            if (restaurantAddress != null) {
                restaurantAddressAddressLine1 = restaurantAddress.getAddressLine1();
            }
            // android:text="@{restaurant.name}"
            this.restaurantName.setText(restaurantName);
            // android:text="@{restaurant.address.addressLine1}"
            this.restaurantAddress.setText(restaurantAddressAddressLine1);
            // app:distance="@{restaurant.distance}"
            DistanceBinding.showDistanceInKm(this.distanceTv, restaurantDistance);
            // app:imageUrl="@{restaurant.digitalAssets}" app:error="@{@drawable/restaurant_placeholder}"
            PicassoBinding.loadImageFromDigitalAssets(this.restaurantIv, restaurantDigitalAssets,
                    getDrawableFromResource(this.restaurantIv, R.drawable.restaurant_placeholder));
        }
        // The mask 0x6 is position or full rebind, so a new restaurant alone (0x1) leaves the
        // position label untouched.
        if ((dirtyFlags & 0x6L) != 0) {
            // android:text="@{position}"
            this.positionTv.setText(position);
        }
    }

    @NonNull
    public static ListItemSearchRestaurantBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a view still tagged with this layout's string is accepted. Otherwise a
        // RuntimeException names the tag that was found.
        if (!"layout/list_item_search_restaurant_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemSearchRestaurantBinding(bindingComponent, view);
    }
}
