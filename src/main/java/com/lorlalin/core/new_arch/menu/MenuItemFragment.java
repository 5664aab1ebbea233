/*
 * Shows the menu items of one group of one restaurant menu, and lets the user open an item or add
 * it to the order. The four ids travel in the fragment arguments from newInstance to onCreate.
 * onAttach takes the navigation controller and the order callback from the host activity.
 * onActivityCreated takes the view model shared with the activity, then builds a LiveData chain
 * from restaurant to menu to items that feeds the adapter. An add-to-order tap loads the item's
 * full details through the view model, then caches them and passes them to the host.
 */
package com.lorlalin.core.new_arch.menu;

import android.arch.core.util.Function;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.databinding.FragmentMenuGroupBinding;
import com.lorlalin.core.new_arch.binding.TimeBinding;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.new_arch.data.source.vo.Status;
import com.lorlalin.core.new_arch.menu.adapter.BaseItemsRestaurantCommunication;
import com.lorlalin.core.new_arch.menu.navigation.NavigationController;
import com.lorlalin.core.utils.AbsentLiveData;
import com.lorlalin.core.utils.Utils;

import java.util.List;

/**
 * Implements LifecycleRegistryOwner, so every observe(this, ...) call below is tied to the
 * registry that getLifecycle returns.
 */
public class MenuItemFragment extends Fragment implements LifecycleRegistryOwner {
    public static final String TAG = MenuItemFragment.class.getSimpleName();

    private static final String RESTAURANT_ID_ARG = "restaurant_id_arg";
    private static final String MENU_ID_ARG = "menu_id_arg";
    private static final String GROUP_INTERNAL_ID_ARG = "group_internal_id_arg";
    private static final String GROUP_EXTERNAL_ID_ARG = "group_external_id_arg";
    private final LifecycleRegistry mRegistry = new LifecycleRegistry(this);
    private FragmentMenuGroupBinding mBinding;
    private MenuViewModel mViewModel;
    private MenuItemAdapter mAdapter;
    private NavigationController mNavigationController;
    private int mRestaurantId;
    private int mMenuId;
    private int mGroupInternalId;
    private int mGroupExternalId;
    /**
     * Time of the last accepted add-to-order tap, in elapsedRealtime milliseconds; starting at 0
     * lets the first tap pass once the device has been up for more than a second.
     */
    private long mLastClickTime = 0;
    private BaseItemsRestaurantCommunication mBaseRestaurantCallback;
    /**
     * The one detail observer still waiting for a result, kept so that a newer tap or its own
     * success branch can remove it.
     */
    private Observer<Resource<MenuItemDetails>> mObserver;
    /**
     * Kept so that a repeated subscribeUi call can detach the observers of the earlier chain.
     */
    private LiveData<Resource<List<MenuItemNew>>> mMenuItemsLiveData;

    /**
     * The fragment must be built here, because onCreate reads all four ids back from the
     * arguments, and getArguments() is null on a fragment created without them.
     */
    public static MenuItemFragment newInstance(int restaurantId,
                                               int menuId,
                                               int groupInternalId,
                                               int groupExternalId) {
        Bundle args = new Bundle();
        args.putInt(RESTAURANT_ID_ARG, restaurantId);
        args.putInt(MENU_ID_ARG, menuId);
        args.putInt(GROUP_INTERNAL_ID_ARG, groupInternalId);
        args.putInt(GROUP_EXTERNAL_ID_ARG, groupExternalId);

        MenuItemFragment fragment = new MenuItemFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt gives 0 for a missing key, so an absent id reads as 0 and does not throw.
        mRestaurantId = getArguments().getInt(RESTAURANT_ID_ARG);
        mMenuId = getArguments().getInt(MENU_ID_ARG);
        mGroupInternalId = getArguments().getInt(GROUP_INTERNAL_ID_ARG);
        mGroupExternalId = getArguments().getInt(GROUP_EXTERNAL_ID_ARG);
    }

    @Override
    public LifecycleRegistry getLifecycle() {
        return mRegistry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_menu_group,
                container,
                false);

        // The adapter reports row taps here. mNavigationController and mViewModel are set later,
        // in onAttach and onActivityCreated, and both are in place before any row can be tapped.
        mAdapter = new MenuItemAdapter(new MenuItemAdapter.MenuItemClickCallback() {
            @Override
            public void onClickDetail(MenuItemNew menuItem, View view) {
                mNavigationController.navigateToItem(MenuItemFragment.this,
                        mRestaurantId,
                        mMenuId,
                        menuItem.getInternalId(),
                        menuItem,
                        null,
                        view);
            }

            @Override
            public void onClickAddToOrder(MenuItemNew menuItem, int quantity,
                                          View addView) {
                // elapsedRealtime keeps counting even when the wall clock changes. Example: an
                // accepted tap at 5000 ms, then taps at 5600 (dropped, 600 < 1000) and 6100
                // (accepted, 1100).
                long clickTime = SystemClock.elapsedRealtime();
                // ignore repeated taps within one second
                if (clickTime - mLastClickTime < 1000L) {
                    return;
                }
                mLastClickTime = clickTime;
                // Captured for the observer, which stamps it onto the loaded details because the
                // response does not carry it.
                final int internalId = menuItem.getInternalId();
                // Criteria go to the view model first; the detail LiveData observed below is read
                // only after that.
                mViewModel.setMenuItemForListCriteria(mRestaurantId, mMenuId, internalId);
                // An earlier tap still waiting would get this item's details under its own id.
                if (mObserver != null) {
                    mViewModel.getObservableFullDetailItemForList().removeObserver(mObserver);
                }
                mObserver = new Observer<Resource<MenuItemDetails>>() {
                    @Override
                    public void onChanged(@Nullable Resource<MenuItemDetails> menuItemResource) {
                        // A null resource, or one without data yet, counts as loading and keeps
                        // the progress dialog up.
                        if (menuItemResource == null || menuItemResource.data == null) {
                            Utils.showProgressDialog(getActivity());
                        } else {
                            // Only a SUCCESS with data closes the dialog and adds the item; any
                            // other status with data does nothing here.
                            if (menuItemResource.status == Status.SUCCESS) {
                                Utils.hideProgressDialog(getActivity());
                                MenuItemDetails menuItemDetails = menuItemResource.data;
                                // Group, menu and internal ids are written onto the details before
                                // they are cached and added, so both receivers get the same ids.
                                menuItemDetails.setMenuGroupMenuId(mGroupExternalId);
                                menuItemDetails.setMenuId(mMenuId);
                                menuItemDetails.setInternalId(internalId);
                                mBaseRestaurantCallback.storeMenuItemInCacheAsync(menuItemDetails);
                                mBaseRestaurantCallback.addToOrder(menuItemDetails, quantity, addView);
                                // The observer removes itself, so a later emission of the same
                                // LiveData cannot add the item to the order a second time.
                                if (mObserver != null) {
                                    mViewModel.getObservableFullDetailItemForList().removeObserver(mObserver);
                                }
                            }
                        }
                    }
                };
                mViewModel.getObservableFullDetailItemForList().observe(MenuItemFragment.this, mObserver);
            }
        });

        mBinding.groupsList.setAdapter(mAdapter);
        return mBinding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is shared with the host activity, and it must be set before changeSpinner
        // and subscribeUi, which both read it.
        mViewModel = MenuActivityNew.obtainViewModel(getActivity());
        // The empty-list text depends on whether the dietary filter is on.
        mBinding.setEmptyTextMessage(
                mViewModel.isDietaryFilterOn() ?
                        getString(R.string.label_no_items_fit_your_profile_no_names) :
                        getString(R.string.label_no_menu_available));
        changeSpinner();
        subscribeUi();
    }

    /**
     * With the standard spinner, the loading image is cleared, the binding animation is switched
     * off and Utils.customAnim draws it in the primary color; otherwise the binding animates the
     * spinner.
     */
    private void changeSpinner() {
        if (mViewModel.isStandardSpinner()) {
            ImageView iv = mBinding.getRoot().findViewById(R.id.loading_tv);
            iv.setImageDrawable(null);
            mBinding.setIsAnimate(false);
            Utils.customAnim(iv, 0, ContextCompat.getColor(getContext(), R.color.mgn_primary));
        } else {
            mBinding.setIsAnimate(true);
        }
    }

    private void subscribeUi() {
        // Without this, a second call would leave the old chain's observer running next to the new
        // one.
        if (mMenuItemsLiveData != null) {
            mMenuItemsLiveData.removeObservers(this);
        }

        // The criteria must be set before getRestaurant and getMenu are read below.
        mViewModel.setMenuCriteria(mRestaurantId, mMenuId);
        //get restaurant
        //get menu
        //if they're valid, get menu items
        LiveData<Resource<List<MenuItemNew>>> menuItems =
                Transformations.switchMap(mViewModel.getRestaurant(),
                        new Function<Resource<Restaurant>, LiveData<Resource<List<MenuItemNew>>>>() {
                            @Override
                            public LiveData<Resource<List<MenuItemNew>>> apply(
                                    Resource<Restaurant> restaurant) {
                                // switchMap runs this again on every restaurant emission and drops
                                // the previous inner source; until a SUCCESS with data arrives,
                                // AbsentLiveData keeps the item list out.
                                if (restaurant != null
                                        && restaurant.data != null
                                        && restaurant.status == Status.SUCCESS) {
                                    final Restaurant data = restaurant.data;
                                    // Calorie display and accent color come from the restaurant
                                    // and are set on the adapter before any items reach it.
                                    mAdapter.setDisplayCalories(data.getPreferences().getDisplayCalCountFlag());
                                    mAdapter.setCompanyAccentColor(data.getCompanyBrand().getAccentColor());
                                    return Transformations.switchMap(mViewModel.getMenu(),
                                            new Function<Resource<List<Menu>>,
                                                    LiveData<Resource<List<MenuItemNew>>>>() {
                                                @Override
                                                public LiveData<Resource<List<MenuItemNew>>> apply(
                                                        Resource<List<Menu>> menus) {
                                                    if (menus != null
                                                            && menus.data != null
                                                            && !menus.data.isEmpty()
                                                            && menus.status == Status.SUCCESS) {
                                                        // Only the first menu decides whether ordering is
                                                        // disabled. An empty list (no menu of this id) loads
                                                        // no items.
                                                        mAdapter.setOrderIsDisabled(TimeBinding
                                                                .isOrderDisabled(data, menus.data.get(0)));
                                                        Log.d(TAG, "getMenuItems:");
                                                        // Items are requested only for this fragment's
                                                        // group, by its internal id.
                                                        return mViewModel.getMenuItems(mRestaurantId, mMenuId, mGroupInternalId);
                                                    } else {
                                                        return AbsentLiveData.create();
                                                    }
                                                }
                                            });
                                } else {
                                    return AbsentLiveData.create();
                                }

                            }
                        });
        mMenuItemsLiveData = menuItems;
        menuItems.observe(this,
                new Observer<Resource<List<MenuItemNew>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<List<MenuItemNew>> items) {
                        // Anything short of a SUCCESS with data shows the loading state; the
                        // previous rows stay in the adapter.
                        if (items == null || items.data == null || items.status != Status.SUCCESS) {
                            mBinding.setIsLoading(true);
                        } else {
                            Log.d(TAG, "onChanged: name" + (items.data.size() > 0 ? items.data.get(0).getName() : "empty"));
                            mBinding.setIsLoading(false);
                            // A successful empty list shows the empty-state text set in
                            // onActivityCreated.
                            mBinding.setIsEmpty(items.data.size() == 0);
                            mAdapter.replace(items.data);
                        }
                    }

                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement both interfaces. A host that implements only
            // FragmentInteraction fails on the second cast, and the rethrown exception names the
            // host.
            mNavigationController = ((FragmentInteraction) context).obtainNavigationController();
            mBaseRestaurantCallback = (BaseItemsRestaurantCommunication) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentInteraction or BaseItemsRestaurantCommunication");
        }
    }
}
