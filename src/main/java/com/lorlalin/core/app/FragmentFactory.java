package com.lorlalin.core.app;

import com.lorlalin.core.api.model.CustomerPromoData;
import com.lorlalin.core.fragments.ShareWithFriendsFragment;
import com.lorlalin.core.fragments.ShareWithFriendsPromoFragment;

/**
 * Creates the share-with-friends fragments. The class and its methods are not final, so a subclass
 * can return different fragment instances.
 */
public class FragmentFactory {

    @SuppressWarnings("unused")
    public ShareWithFriendsFragment newShareWithFriendsFragment() {
        return new ShareWithFriendsFragment();
    }

    @SuppressWarnings("unused")
    public ShareWithFriendsPromoFragment newShareWithFriendsPromoFragment(CustomerPromoData promoData, String restaurantName) {
        // Returns the value that init gives back rather than the new instance directly, so the
        // result carries whatever init applies with promoData and restaurantName.
        return new ShareWithFriendsPromoFragment().init(promoData, restaurantName);
    }
}
