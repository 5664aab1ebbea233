package android.databinding;

import android.view.View;

import com.lorlalin.core.R;
import com.lorlalin.core.databinding.ActivityMenuNewBinding;
import com.lorlalin.core.databinding.ActivitySearchBinding;
import com.lorlalin.core.databinding.FragmentDetailBinding;
import com.lorlalin.core.databinding.FragmentDetailTileBinding;
import com.lorlalin.core.databinding.FragmentItemDetailNewBinding;
import com.lorlalin.core.databinding.FragmentMenuGroupBinding;
import com.lorlalin.core.databinding.ListHeadZoomViewNewBinding;
import com.lorlalin.core.databinding.ListItemMenuItemBinding;
import com.lorlalin.core.databinding.ListItemMenuItemGroupChildBinding;
import com.lorlalin.core.databinding.ListItemMenuItemGroupParentBinding;
import com.lorlalin.core.databinding.ListItemNetworkStateBinding;
import com.lorlalin.core.databinding.ListItemOfferBinding;
import com.lorlalin.core.databinding.ListItemSearchRestaurantBinding;
import com.lorlalin.core.databinding.ProfileHeadViewNewBinding;

/**
 * The mapper DataBindingUtil (library 1.3.1) creates by name: it maps each data-bound layout to
 * its binding class. A bound layout's root carries the tag "layout/&lt;layout name&gt;_0", which
 * getLayoutId turns back into the layout id for DataBindingUtil.bind(View).
 */
class DataBinderMapper {

    /**
     * The app's minSdkVersion (AndroidManifest.xml). ViewDataBinding reads it to decide whether
     * the binding is kept in the root view's keyed tag (from API 14).
     */
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_menu_new) {
            return ActivityMenuNewBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_search) {
            return ActivitySearchBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_detail) {
            return FragmentDetailBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_detail_tile) {
            return FragmentDetailTileBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_item_detail_new) {
            return FragmentItemDetailNewBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_menu_group) {
            return FragmentMenuGroupBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.list_head_zoom_view_new) {
            return ListHeadZoomViewNewBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.list_item_menu_item) {
            return ListItemMenuItemBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.list_item_menu_item_group_child) {
            return ListItemMenuItemGroupChildBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.list_item_menu_item_group_parent) {
            return ListItemMenuItemGroupParentBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.list_item_network_state) {
            return ListItemNetworkStateBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.list_item_offer) {
            return ListItemOfferBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.list_item_search_restaurant) {
            return ListItemSearchRestaurantBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.profile_head_view_new) {
            return ProfileHeadViewNewBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Used for layouts whose root is a merge tag; none of the bound layouts has one.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        if (tag.equals("layout/activity_menu_new_0")) {
            return R.layout.activity_menu_new;
        } else if (tag.equals("layout/activity_search_0")) {
            return R.layout.activity_search;
        } else if (tag.equals("layout/fragment_detail_0")) {
            return R.layout.fragment_detail;
        } else if (tag.equals("layout/fragment_detail_tile_0")) {
            return R.layout.fragment_detail_tile;
        } else if (tag.equals("layout/fragment_item_detail_new_0")) {
            return R.layout.fragment_item_detail_new;
        } else if (tag.equals("layout/fragment_menu_group_0")) {
            return R.layout.fragment_menu_group;
        } else if (tag.equals("layout/list_head_zoom_view_new_0")) {
            return R.layout.list_head_zoom_view_new;
        } else if (tag.equals("layout/list_item_menu_item_0")) {
            return R.layout.list_item_menu_item;
        } else if (tag.equals("layout/list_item_menu_item_group_child_0")) {
            return R.layout.list_item_menu_item_group_child;
        } else if (tag.equals("layout/list_item_menu_item_group_parent_0")) {
            return R.layout.list_item_menu_item_group_parent;
        } else if (tag.equals("layout/list_item_network_state_0")) {
            return R.layout.list_item_network_state;
        } else if (tag.equals("layout/list_item_offer_0")) {
            return R.layout.list_item_offer;
        } else if (tag.equals("layout/list_item_search_restaurant_0")) {
            return R.layout.list_item_search_restaurant;
        } else if (tag.equals("layout/profile_head_view_new_0")) {
            return R.layout.profile_head_view_new;
        }
        return 0;
    }

    /**
     * The names of the bindable ids of com.android.databinding.library.baseAdapters.BR, indexed
     * by id.
     */
    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    private static class InnerBrLookup {
        static String[] sKeys = new String[]{
                "_all",
                "companyAccentColor",
                "companyBrandColor",
                "companyPrimaryColor",
                "emptyTextMessage",
                "isAnimate",
                "isDisplayCalories",
                "isEmpty",
                "isFromSpecialEvent",
                "isLoading",
                "isNoPic",
                "isNoRestaurantPicture",
                "isOrderDisabled",
                "isSmallImage",
                "listener",
                "menu",
                "menuItem",
                "menuItemGroup",
                "networkState",
                "notFullScreen",
                "offer",
                "orderLead",
                "position",
                "resource",
                "restaurant",
                "restaurantWithTimeSlots",
                "searchResource",
                "selectedGroupId",
                "specialHolder",
                "timeZone",
                "viewModel",
                "viewmodel"};
    }
}
