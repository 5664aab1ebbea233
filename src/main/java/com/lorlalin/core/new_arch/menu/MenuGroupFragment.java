/*
 * Shows a restaurant's menus as an expandable list of item groups and passes a tapped group to the
 * navigation controller. Arguments stored by newInstance are read in onCreate, onCreateView builds
 * the RecyclerView around an expandable wrapper of the adapter, and onActivityCreated obtains the
 * view model, sets the menu criteria and subscribes. The subscription waits for the view model's
 * restaurant resource to succeed, copies restaurant settings into the adapter, then switches to
 * the menus-by-type LiveData; each menu result sets the loading and empty flags on the binding and
 * refills the adapter. Expansion state is saved through the item manager, and both the manager and
 * the wrapped adapter are released in onDestroyView.
 */
package com.lorlalin.core.new_arch.menu;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.databinding.FragmentMenuGroupBinding;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.new_arch.data.source.vo.Status;
import com.lorlalin.core.new_arch.menu.navigation.NavigationController;
import com.lorlalin.core.utils.AbsentLiveData;
import com.lorlalin.core.utils.Utils;

import java.util.List;

/**
 * Receives expand and collapse events from the expandable item manager; only an expansion made by
 * the user does anything, scrolling that group into view.
 */
public class MenuGroupFragment extends Fragment implements
        RecyclerViewExpandableItemManager.OnGroupCollapseListener,
        RecyclerViewExpandableItemManager.OnGroupExpandListener{

    public static final String TAG = MenuGroupFragment.class.getSimpleName();
    /**
     * Bundle keys written by newInstance and read back in onCreate, so both sides go through the
     * same constants.
     */
    private static final String RESTAURANT_ID_ARG = "restaurant_id_arg";
    private static final String RESTAURANT_LAST_UPDATE_TIME_ARG = "restaurant_last_update_time_arg";
    private static final String MENU_TYPE_ARG = "menu_type_arg";
    private MenuViewModel mViewModel;

    private FragmentMenuGroupBinding mBinding;
    private MenuItemGroupAdapter mAdapter;

    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
    private RecyclerView.Adapter mWrappedAdapter;

    private NavigationController mNavigationController;
    /**
     * Filled from the arguments in onCreate; with no arguments the ids stay 0 and the update time
     * stays null.
     */
    private int mRestaurantId;
    private int mMenuType;
    private Restaurant mRestaurant;

    private String mRestaurantLastUpdateTime;

    /**
     * Kept so that a later subscribeUi call can detach the observers of the previous chain before
     * building a new one.
     */
    private LiveData<Resource<List<Menu>>> mMenuListLiveData;

    /**
     * Bundle key for the item manager's parcelable state, written in onSaveInstanceState and read
     * back in onCreateView.
     */
    private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";

    public MenuGroupFragment() {
        // Required empty public constructor
    }

    /**
     * The values go into the arguments bundle rather than fields, so they survive the framework
     * recreating the fragment through the empty constructor.
     */
    public static MenuGroupFragment newInstance(int restaurantId, String restaurantLastUpdateTime,
                                                int menuType) {
        Bundle args = new Bundle();
        args.putInt(RESTAURANT_ID_ARG, restaurantId);
        args.putString(RESTAURANT_LAST_UPDATE_TIME_ARG, restaurantLastUpdateTime);
        args.putInt(MENU_TYPE_ARG, menuType);
        MenuGroupFragment fragment = new MenuGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mRestaurantId = args.getInt(RESTAURANT_ID_ARG);
            // A missing key gives an empty string instead of null.
            mRestaurantLastUpdateTime = args.getString(RESTAURANT_LAST_UPDATE_TIME_ARG,"");
            mMenuType = args.getInt(MENU_TYPE_ARG);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the framework adds the returned root view to
        // the container itself.
        mBinding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_menu_group, container, false);

        mBinding.setEmptyTextMessage(getString(R.string.label_no_menu_available));

        // initialize RecyclerView
        final RecyclerView rv = mBinding.groupsList;

        mAdapter = new MenuItemGroupAdapter(
                new MenuItemGroupAdapter.MenuItemGroupClickCallback() {
                    @Override
                    public void onClick(Menu menu, MenuItemGroup menuItemGroup) {
                        // The tapped group becomes both highlighted and selected in the view model
                        // before navigating; the highlighted id is handed back to the adapter on
                        // the next replace.
                        mViewModel.setHighlightedGroupId(menuItemGroup.getId());
                        mViewModel.setSelectedGroupId(menuItemGroup.getId());
                        mNavigationController.navigateToAnotherGroup(mRestaurantId,
                                menu.getId(),menuItemGroup.getInternalId(),menuItemGroup.getId(),true);
                    }
                });

        // restore state
        Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER) : null;
        // With no saved state the manager starts fresh; otherwise the expansion state stored in
        // onSaveInstanceState is restored.
        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);
        mRecyclerViewExpandableItemManager.setOnGroupCollapseListener(this);
        mRecyclerViewExpandableItemManager.setOnGroupExpandListener(this);

        // wrap for expanding
        mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(mAdapter);

        rv.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
        rv.setHasFixedSize(false);

        Context context = getContext();
        // When the fragment has no context yet, the list is shown without dividers.
        if (context != null) {
            rv.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(context, R.drawable.list_divider_h), false));
        }

        mRecyclerViewExpandableItemManager.attachRecyclerView(rv);

        return mBinding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addNavigationController();

        // The view model must be set before changeSpinner and subscribeUi, which both read it; the
        // navigation controller comes first because the adapter's click callback needs it.
        mViewModel = MenuActivityNew.obtainViewModel(getActivity());

        // Criteria are set before subscribeUi, which later asks the view model for the menus of
        // this restaurant and menu type.
        mViewModel.setMenuByTypeCriteria(mRestaurantId,mRestaurantLastUpdateTime, mMenuType);

        changeSpinner();

        subscribeUi();
    }

    /*
    When the standard spinner is requested, its image is cleared and a custom
    animated circle is drawn in its place
     */
    private void changeSpinner(){
        if(mViewModel.isStandardSpinner()){
            ImageView loadingIv = mBinding.getRoot().findViewById(R.id.loading_tv);
            loadingIv.setImageDrawable(null);
            mBinding.setIsAnimate(false);

            Context context = getContext();
            if (context != null) {
                // The custom animation is tinted with the primary colour and is skipped when there
                // is no context.
                Utils.customAnim(loadingIv, 0,
                        ContextCompat.getColor(context, R.color.mgn_primary));
            }
        }
        else {
            mBinding.setIsAnimate(true);
        }
    }

    protected void addNavigationController() {

        try {
            // A host that does not implement FragmentInteraction makes this cast throw, rethrown
            // below with a clearer message; a null context or a null controller ends in the
            // RuntimeException instead.
            FragmentInteraction context = (FragmentInteraction) getContext();
            if(context != null) {
                mNavigationController = context.obtainNavigationController();
            }

            if (mNavigationController == null) {
                throw new RuntimeException("mNavigationController should not be null ");
            }
        } catch (ClassCastException castException) {
            // The activity does not implement the listener.
            throw new ClassCastException(getContext().toString()
                    + " must implement FragmentInteraction");
        }
    }

    private void subscribeUi() {

        // Without this, a repeated subscription would leave the old chain observing too, and each
        // menu update would be handled twice.
        if (mMenuListLiveData != null) {
            mMenuListLiveData.removeObservers(this);
        }

        // switchMap swaps the menus source on every restaurant emission, so a new restaurant
        // resource drops the previous menus source and starts a new one.
        final LiveData<Resource<List<Menu>>> menuListLiveData =
                Transformations.switchMap(mViewModel.getRestaurant(), new
                        Function<Resource<Restaurant>, LiveData<Resource<List<Menu>>>>() {
                    @Override
                    public LiveData<Resource<List<Menu>>> apply(Resource<Restaurant> restaurantResource) {

                        // Ready only with SUCCESS status and non-null data; a loading or error
                        // resource, even one carrying data, gives the AbsentLiveData placeholder.
                        final boolean isRestaurantReady = restaurantResource != null && restaurantResource.data != null
                                && restaurantResource.status == Status.SUCCESS;

                        if(isRestaurantReady){
                            // The adapter receives the restaurant settings before the menus source
                            // is returned, so they are in place when the first menu list reaches
                            // replace.
                            mRestaurant = restaurantResource.data;
                            mAdapter.setRestaurant(mRestaurant);
                            mAdapter.setRestaurantTimeZone(mRestaurant.getTimeZone());
                            mAdapter.setRestaurantWithTimeSlots(mRestaurant.isRestaurantWithTimeSlots());
                            mAdapter.setImageSmall(mViewModel.getImageSmall());
                            return mViewModel.getMenuByType();
                        }
                        else {
                            return AbsentLiveData.create();
                        }
                    }
                });


        mMenuListLiveData = menuListLiveData;
        // Observing with the fragment as lifecycle owner stops updates once the fragment is
        // destroyed.
        menuListLiveData.observe(this, new Observer<Resource<List<Menu>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<Menu>> menusResource) {

                // A null resource or null data shows the loading state; any list, even an empty
                // one, ends loading.
                if(menusResource != null && menusResource.data != null){

                    final List<Menu> menus = menusResource.data;
                    mBinding.setIsLoading(false);

                    if(menus.size() == 0){
                        mBinding.setIsEmpty(true);
                    }
                    else {
                        mBinding.setIsEmpty(false);
                    }

                    // a single menu with a single group is not listed here
                    if(menus.size() == 1 && menus.get(0).getMenuItemGroups() != null
                            && menus.get(0).getMenuItemGroups().size() == 1){
                        // Returning here also skips executePendingBindings, so the flags set above
                        // apply on the next frame and the adapter keeps its previous contents.
                        return;
                    }

                    mAdapter.replace(menus,mViewModel.getHighlightedGroupId());
                    // Expansion comes after replace so the group to expand already exists in the
                    // adapter.
                    expandLastGroup(menus);
                }
                else {
                    mBinding.setIsLoading(true);
                }
                // Applies the flag changes at once instead of waiting for the next frame.
                mBinding.executePendingBindings();
            }
        });

    }

    /**
     * Uses the last menu's index as the group position: with three menus whose last has four
     * groups, group 2 is expanded; a last menu with no groups or one group stays as it is.
     */
    protected void expandLastGroup(List<Menu> menus){
        // expand the last group
        if(menus.size() > 0) {
            if(menus.get(menus.size() - 1).getMenuItemGroups() != null
                    && menus.get(menus.size() - 1).getMenuItemGroups().size() > 1) {

                mRecyclerViewExpandableItemManager.expandGroup(menus.size() - 1);
            }
        }
    }

    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {
            //do nothing
    }

    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
        // Only a user expansion scrolls, so an expansion started from code leaves the scroll
        // position alone.
        if (fromUser) {
            adjustScrollPositionOnGroupExpanded(groupPosition);
        }

    }

    private void adjustScrollPositionOnGroupExpanded(int groupPosition) {
            FragmentActivity context = getActivity();
            if(context != null) {
                final int childItemHeight = context.getResources().getDimensionPixelSize(R.dimen.list_item_height);
                // On a screen with density 2.0 this gives 32 px, used as both the top and bottom
                // margin, while childItemHeight tells the manager how tall each child row is.
                final int topMargin = (int) (context.getResources().getDisplayMetrics().density * 16); // top-spacing: 16dp
                final int bottomMargin = topMargin;

                mRecyclerViewExpandableItemManager.scrollToGroup(groupPosition, childItemHeight, topMargin, bottomMargin);
            }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The manager is null after onDestroyView, in which case nothing is saved.
        if (mRecyclerViewExpandableItemManager != null) {
            outState.putParcelable(
                    SAVED_STATE_EXPANDABLE_ITEM_MANAGER,
                    mRecyclerViewExpandableItemManager.getSavedState());
        }
    }

    @Override
    public void onDestroyView() {
        // Released before super.onDestroyView and set to null, so the manager and wrapper stop
        // referring to the old RecyclerView and a later onSaveInstanceState skips saving.
        if (mRecyclerViewExpandableItemManager != null) {
            mRecyclerViewExpandableItemManager.release();
            mRecyclerViewExpandableItemManager = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }

        super.onDestroyView();
    }
}
