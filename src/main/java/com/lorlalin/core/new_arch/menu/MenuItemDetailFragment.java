/*
 * Shows the details of one menu item: a header picture, name, price and a tab host with a
 * description tab and any drink, side or food pairing tabs, which drive a MenuItemDetailAdapter
 * inside a pull-to-zoom list. Ids and optional short and full item data come from the arguments
 * built by newInstance. The host activity, cast in onAttach, supplies the restaurant, menu type,
 * order manager, current order item and navigation. onActivityCreated subscribes to the view
 * model: the restaurant sets branding and leads to the menu list, which decides whether ordering
 * is disabled, and full item details, from the arguments or from observed LiveData, go through
 * initOldCode to build the adapter, tabs and order button. A floating button adds, updates or
 * removes the order item, and a camera button captures a photo that is offered for sharing when
 * the camera returns.
 */
package com.lorlalin.core.new_arch.menu;

import android.app.Activity;
import android.arch.core.util.Function;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.RequestCodes;
import com.lorlalin.core.databinding.FragmentItemDetailNewBinding;
import com.lorlalin.core.fragments.OrderHolder;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.new_arch.binding.BrandBinding;
import com.lorlalin.core.new_arch.binding.PicassoBinding;
import com.lorlalin.core.new_arch.binding.TimeBinding;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.source.mappers.MenuItemMapper;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.new_arch.data.source.vo.Status;
import com.lorlalin.core.new_arch.menu.adapter.MenuItemDetailAdapter;
import com.lorlalin.core.new_arch.menu.navigation.NavigationController;
import com.lorlalin.core.ui.CustomTypefaceSpan;
import com.lorlalin.core.ui.FontFactory;
import com.lorlalin.core.ui.widgets.PullToZoomListDetail;
import com.lorlalin.core.utils.AbsentLiveData;
import com.lorlalin.core.utils.Utils;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Each callback interface feeds one path. Tab changes refresh the button and adapter, OrderHolder
 * exposes the order item, clicks on the floating button go to addToOrder, ActivityStarter calls go
 * to the host's base activity, and the adapter reports pairing-tab navigation through
 * onTabNavigate.
 */
public class MenuItemDetailFragment extends Fragment implements LifecycleRegistryOwner, TabHost.OnTabChangeListener, OrderHolder, View.OnClickListener, ActivityNav.ActivityStarter, MenuItemDetailAdapter.NavigationInteraction {
    public static final String TAG = MenuItemDetailFragment.class.getSimpleName();

    private static final String RESTAURANT_ID_ARG = "restaurant_id_arg";
    private static final String MENU_ID_ARG = "menu_id_arg";
    private static final String ITEM_ID_ARG = "item_id_arg";
    private static final String MENU_ITEM_SHORT_DATA_ARG = "picture_url_arg";
    private static final String COMPANYBRAND_ARG = "picture_url_arg";
    private static final String NO_PIC = "no_pic";
    /**
     * When full details are stored under this key, subscribeUi uses them directly and does not
     * observe the view model's full detail LiveData.
     */
    private static final String MENU_ITEM_FULL_DATA_ARG = "need_load_online_arg";

    /**
     * Returned from getLifecycle; every LiveData observer in this class is registered with this
     * fragment as its owner and so follows this registry.
     */
    private final LifecycleRegistry mRegistry = new LifecycleRegistry(this);

    private MenuViewModel mViewModel;
    private NavigationController mNavigationController;
    /**
     * Compared in getOrderItem with the order item's internal id to decide whether the host's
     * order item belongs to this item.
     */
    private int mMenuItemId;
    /**
     * Full details set by initOldCode; null until the details arrive from the arguments or the
     * view model, and null-checked only in some callers.
     */
    private MenuItemDetails mMenuItem;
    private TabHost mTabHost;
    private TextView mNameTv;
    private TextView mPriceTv;
    private ImageView mCameraImg;
    /**
     * Starts as the host's order item in onCreateView; getOrderItem replaces it when it is missing
     * or belongs to another menu item.
     */
    private OrderMenuItem mOrderItem;
    private int mMenuItemGroupId;
    /**
     * Copied from the host in onCreateView; together with mIsRemovedItem it picks the branch in
     * addToOrder and the label in prepareAddToOrderButton.
     */
    private boolean mOrderUpdate;
    private boolean mIsUpdatedItem;
    private boolean mIsRemovedItem;
    private MenuItemDetailAdapter mAdapter;
    /**
     * MediaStore entry the camera writes into. It is set in takePicture, read in onActivityResult
     * and cleared after every camera result or failure.
     */
    private Uri mPhotoUri;
    private ImageButton mAddToOrderLayout;
    private ImageView mMainPicIv;
    private int mRestaurantId;
    private FragmentItemDetailNewBinding mBinding;
    private TextView mFloatingText;
    private PullToZoomListDetail mPullZoomView;
    private int mMenuId;
    private BaseRestaurantCommunication mBaseRestaurantCallback;
    /**
     * The fragment container's CoordinatorLayout behavior, saved and removed in onAttach and put
     * back in onDetach; non-null means it is currently removed.
     */
    private CoordinatorLayout.Behavior behavior;
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolBar;
    private MenuItemNew mMenuItemShort;
    private MenuItemDetails mMenuItemFull;
    /**
     * Stays false until the menu observer in subscribeUi computes it, so the adapter and button
     * treat ordering as enabled before menus load.
     */
    private boolean mIsOrderDisabled;
    /**
     * Kept so a later subscribeUi call can remove observers from the LiveData built by the
     * previous call.
     */
    private LiveData<Resource<List<Menu>>> mMenuListLiveData;

    /**
     * Read from a resource boolean in onAttach. In two-pane mode the container behavior is left
     * alone and onCreateView does not hide the toolbar.
     */
    private boolean mTwoPanesMode;

    public MenuItemDetailFragment() {}

    /**
     * Null item data is not stored, so onCreate reads null for it and the fragment falls back to
     * loading details through the view model.
     */
    public static MenuItemDetailFragment newInstance(int restaurantId, int menuId, int itemId, MenuItemNew itemShort, MenuItemDetails itemFull) {
        Bundle args = new Bundle();
        args.putInt(RESTAURANT_ID_ARG, restaurantId);
        args.putInt(MENU_ID_ARG, menuId);
        args.putInt(ITEM_ID_ARG, itemId);
        if (itemShort != null) {
            args.putParcelable(MENU_ITEM_SHORT_DATA_ARG, itemShort);
        }
        if (itemFull != null) {
            args.putParcelable(MENU_ITEM_FULL_DATA_ARG, itemFull);
        }
        MenuItemDetailFragment fragment = new MenuItemDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public LifecycleRegistry getLifecycle() {
        return mRegistry;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments created by newInstance; each id is read once here and reused for view
        // model criteria, order item matching and navigation.
        mRestaurantId = getArguments().getInt(RESTAURANT_ID_ARG);
        mMenuId = getArguments().getInt(MENU_ID_ARG);
        mMenuItemId = getArguments().getInt(ITEM_ID_ARG);
        mMenuItemShort = getArguments().getParcelable(MENU_ITEM_SHORT_DATA_ARG);
        mMenuItemFull = getArguments().getParcelable(MENU_ITEM_FULL_DATA_ARG);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The data binding receives the item, branding colours and loading and picture flags; the
        // remaining views are looked up by id for direct use.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_item_detail_new, container, false);
        View view = mBinding.getRoot();
        mMainPicIv = (ImageView) view.findViewById(R.id.dish_iv);
        mNameTv = (TextView) view.findViewById(R.id.menu_item_name);
        mAddToOrderLayout = (ImageButton) view.findViewById(R.id.floating_layout);
        mFloatingText = (TextView) view.findViewById(R.id.tv_floating_text);
        mPullZoomView = (PullToZoomListDetail) view.findViewById(R.id.pull_to_zoom);
        mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);

        // mBaseRestaurantCallback was set in onAttach, which runs before onCreateView, so these
        // host lookups are made on an attached activity.
        mIsUpdatedItem = mBaseRestaurantCallback.isUpdateItem();
        mIsRemovedItem = mBaseRestaurantCallback.isRemovedItem();
        mOrderItem = mBaseRestaurantCallback.getOrderItem();
        mOrderUpdate = mBaseRestaurantCallback.isOrderUpdate();
        mPhotoUri = mBaseRestaurantCallback.getPhotoUri();

        mPriceTv = (TextView) view.findViewById(R.id.menu_item_price);

        mCameraImg = (ImageView) view.findViewById(R.id.camera);
        mCameraImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        // With short data the header is set up before full details load. With no digital assets
        // the toolbar is shown and the header is 200dp; otherwise the toolbar is hidden outside
        // two-pane mode, the first asset is loaded and the header is 300dp.
        if (mMenuItemShort != null) {
            //Set Default Picture
            mBinding.setMenuItem(mMenuItemShort);
            if (mMenuItemShort.getDigitalAssets() == null || mMenuItemShort.getDigitalAssets().size() <= 0) {
                showToolBar();
                changeHeightImagesDefault(true);
                mBinding.setIsNoRestaurantPicture(true);
            } else {
                if (!mTwoPanesMode)
                    hideToolBar();
                mBinding.setIsNoRestaurantPicture(false);
                loadMainPic();
                changeHeightImagesDefault(false);
            }
            mBinding.setMenuItem(mMenuItemShort);
        }

        return mBinding.getRoot();
    }

    /**
     * Delays the enter transition until the image attempt ends. Picasso first loads with an
     * offline network policy and no memory cache; on failure it loads again with network allowed.
     * Both success and the final error start the transition, so it never stays postponed. Requires
     * at least one digital asset, which the only caller checks.
     */
    protected void loadMainPic() {
        postponeEnterTransition();
        final String link = PicassoBinding.formD2XLink(getContext(), mMenuItemShort.getDigitalAssets().get(0));
        Picasso.with(getContext()).load(link).noFade().networkPolicy(NetworkPolicy.OFFLINE).memoryPolicy(MemoryPolicy.NO_CACHE).into(mMainPicIv, new Callback() {
            @Override
            public void onSuccess() {
                startPostponedEnterTransition();
            }

            @Override
            public void onError() {
                Picasso.with(getContext()).load(link).noFade().into(mMainPicIv, new Callback() {
                    @Override
                    public void onSuccess() {
                        startPostponedEnterTransition();
                    }

                    @Override
                    public void onError() {
                        startPostponedEnterTransition();
                    }
                });
            }
        });
    }

    @Override
    public void onTabChanged(String tabId) {
        // The button's visibility depends on the selected tab tag, so it is recomputed before the
        // adapter is refreshed.
        prepareAddToOrderButton();
        invalidate();
    }

    /**
     * Does nothing until init has created the adapter; after that it pushes the current
     * restaurant, item, order item and order-disabled flag into it.
     */
    public void invalidate() {
        if (mAdapter != null) {
            mAdapter.update(mBaseRestaurantCallback.getRestaurant(),
                    mBaseRestaurantCallback.getMenuType(),
                    mMenuItem,
                    getOrderItem(),
                    isOrderDisabled(),
                    mOrderUpdate);
        }
    }

    @Override
    public OrderMenuItem getOrderItem() {
        // Builds a quantity-1 order item from mMenuItem when none exists or the stored one has a
        // different internal id. For example, a host item with internal id 12 while this fragment
        // shows item 15 is replaced by a new item for 15 in menu mMenuId.
        if (mOrderItem == null ||
                mMenuItemId != mOrderItem.getMenuItemInternalId()) {
            mOrderItem = new OrderMenuItem(mMenuItem, 1);
            mOrderItem.setMenuId(mMenuId);
            mOrderItem.setMenuItemInternalId(mMenuItemId);
        }
        return mOrderItem;
    }

    @Override
    public void setOrderItem(OrderMenuItem orderItem) {
        // Replacing the order item refreshes the adapter so it shows the new selection.
        mOrderItem = orderItem;
        invalidate();
    }

    /**
     * Inserts an empty MediaStore entry to get a URI and passes it as EXTRA_OUTPUT so the camera
     * writes the photo there. A null or empty URI ends the method without starting the camera. On
     * an exception the inserted entry is deleted, the URI cleared and a toast shown.
     */
    private void takePicture() {
        // Invoke camera
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            // place where to store camera taken picture
            String fName = UUID.randomUUID().toString() + ".png";

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fName);
            values.put(MediaStore.Images.Media.DESCRIPTION, "Picture captured by foodie app");

            mPhotoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (mPhotoUri == null || Uri.EMPTY.equals(mPhotoUri))
                return;

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);

            startActivityForResult(intent, RequestCodes.REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the entry inserted above so a failed capture does not leave an empty media
            // row behind.
            if (mPhotoUri != null && !Uri.EMPTY.equals(mPhotoUri))
                getActivity().getContentResolver().delete(mPhotoUri, null, null);
            mPhotoUri = null;
            Toast.makeText(getContext(), "Unable to take a picture", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is obtained through MenuActivityNew for the host activity. Subscribing
        // here means the binding from onCreateView already exists when observers fire.
        mViewModel = MenuActivityNew.obtainViewModel(getActivity());
        subscribeUi();
    }

    /**
     * Old observers are removed first so that calling this again does not leave two sets of
     * callbacks updating the same views.
     */
    private void subscribeUi() {
        if (mMenuListLiveData != null) {
            mMenuListLiveData.removeObservers(this);
        }
        mViewModel.getObservableFullDetailItem().removeObservers(this);

        // A one-element array lets the anonymous Function store the loaded restaurant for the
        // later menu observer, because captured locals must be effectively final.
        Restaurant[] data = new Restaurant[1];

        // Criteria are set before the restaurant, menu and detail LiveData are observed, so they
        // load for this restaurant, menu and item.
        mViewModel.setMenuCriteria(mRestaurantId, mMenuId);
        mViewModel.setMenuItemCriteria(mRestaurantId, mMenuId, mMenuItemId);

        // On each successful restaurant value this applies branding and switches to the menu
        // LiveData; any other value switches to AbsentLiveData, so no menus are emitted until the
        // restaurant loads.
        final LiveData<Resource<List<Menu>>> listLiveData = Transformations.switchMap(mViewModel.getRestaurant(), new Function<Resource<Restaurant>, LiveData<Resource<List<Menu>>>>() {
            @Override
            public LiveData<Resource<List<Menu>>> apply(Resource<Restaurant> restaurant) {
                if (restaurant != null && restaurant.data != null && restaurant.status == Status.SUCCESS) {
                    data[0] = restaurant.data;
                    CompanyBrand companyBrand = data[0].getCompanyBrand();
                    if (companyBrand != null) {
                        // The accent colour and the calorie flag are bound only when the primary
                        // colour is non-empty as well.
                        if (companyBrand.getPrimaryColor() != null && !companyBrand.getPrimaryColor().isEmpty()) {
                            mBinding.setCompanyPrimaryColor(BrandBinding.getColor(companyBrand.getPrimaryColor()));
                            if (companyBrand.getAccentColor() != null && !companyBrand.getAccentColor().isEmpty()) {
                                mBinding.setCompanyBrandColor(companyBrand.getAccentColor());
                                mBinding.setIsDisplayCalories(data[0].getPreferences().getDisplayCalCountFlag());
                            }
                        }
                    }

                    return mViewModel.getMenu();
                } else {
                    return AbsentLiveData.create();
                }
            }
        });

        mMenuListLiveData = listLiveData;
        listLiveData.observe(this, new Observer<Resource<List<Menu>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<Menu>> menus) {
                if (menus != null && menus.data != null && menus.status == Status.SUCCESS) {
                    if (menus.data.size() > 0) {
                        // A non-empty menu list uses the first menu; an empty list falls back to
                        // the item's own availability schedule from the full details. With
                        // neither, the flag keeps its previous value.
                        mIsOrderDisabled = TimeBinding.isOrderDisabled(data[0], menus.data.get(0));
                    } else if (mMenuItemFull != null) {
                        mIsOrderDisabled = TimeBinding.isOrderDisabled(data[0], Collections.singletonList(mMenuItemFull.getAvailabilitySchedule()));
                    }
                }
            }
        });

        // Full details from the arguments skip the detail LiveData: they are mapped for the
        // binding and passed straight to initOldCode.
        if (mMenuItemFull != null) {
            MenuItemMapper itemMapper = new MenuItemMapper();
            MenuItemNew menuItem = itemMapper.toMenuItemNew(mMenuItemFull);

            mBinding.setMenuItem(menuItem);
            initOldCode(mMenuItemFull);
            mBinding.setIsLoading(false);
        } else {
            mViewModel.getObservableFullDetailItem().observe(MenuItemDetailFragment.this, new Observer<Resource<MenuItemDetails>>() {
                @Override
                public void onChanged(@Nullable Resource<MenuItemDetails> menuItemResource) {
                    // A null resource or one without data keeps the loading indicator on. A
                    // resource with data but another status still runs initOldCode, but the
                    // binding's MenuItemNew is only replaced on success.
                    if (menuItemResource == null || menuItemResource.data == null) {
                        mBinding.setIsLoading(true);
                    } else {
                        if (menuItemResource.status == Status.SUCCESS) {
                            MenuItemMapper itemMapper = new MenuItemMapper();
                            MenuItemNew menuItem = itemMapper.toMenuItemNew(menuItemResource.data);
                            mBinding.setMenuItem(menuItem);
                        }
                        initOldCode(menuItemResource.data);
                        mBinding.setIsLoading(false);
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        addToOrder();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Runs only when onAttach removed the container behavior: it is put back, the field
        // cleared so it is not restored twice, and the toolbar shown again.
        if (behavior != null) {
            FrameLayout layout = (FrameLayout) getActivity().findViewById(R.id.fragment_container);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) layout.getLayoutParams();
            params.setBehavior(behavior);
            layout.setLayoutParams(params);
            behavior = null;
            showToolBar();
        }
    }

    /**
     * Does nothing until hideToolBar has looked up the app bar. It then restores full opacity
     * (alpha 255) to the app bar and toolbar backgrounds and shows the restaurant title.
     */
    protected void showToolBar() {
        if (mAppBarLayout == null)
            return;
        mAppBarLayout = (AppBarLayout) getActivity().findViewById(R.id.test_test);
        mAppBarLayout.getBackground().setAlpha(255);

        mToolBar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if (mToolBar.getBackground() != null)
            mToolBar.getBackground().setAlpha(255);

        TextView title = (TextView) getActivity().findViewById(R.id.restaurant_name_title);
        if (title != null)
            title.setVisibility(View.VISIBLE);
    }

    /**
     * There are three paths. A removed item is deleted by external id and the activity finishes.
     * An update either opens the options screen when the manager says options must be chosen, or
     * saves the change and finishes. Otherwise the host adds the item, with the button as its
     * view.
     */
    public void addToOrder() {
        OrderServiceManager orderManager = mBaseRestaurantCallback.getOrderManager();
        OrderMenuItem orderItem = getOrderItem();
        Restaurant restaurant = mBaseRestaurantCallback.getRestaurant();
        int menuType = mBaseRestaurantCallback.getMenuType();
        if (mIsRemovedItem) {
            orderManager.removeOrderItem(restaurant, menuType, orderItem.getExternalId());
            getActivity().finish();
        } else if (mOrderUpdate) {
            MenuItem mi = orderItem.getMenuItem();
            if (mi != null && orderManager.needChooseOptions(restaurant, menuType, orderItem, mi)) {
                navigateToMenuItemOptions(orderItem, restaurant, menuType, mi);
            } else {
                orderManager.updateOrderItemOrOption(orderItem, restaurant, menuType);
                getActivity().finish();
            }
        } else {
            mBaseRestaurantCallback.addToOrder(mMenuItem, orderItem, mAddToOrderLayout);
        }
    }

    protected void navigateToMenuItemOptions(OrderMenuItem orderItem, Restaurant restaurant, int menuType, MenuItem mi) {
        mNavigationController.navigateToMenuItemOptions(orderItem, restaurant, menuType, mi);
    }

    /**
     * The header is as wide as the display and 200dp tall without a picture or 300dp with one. An
     * empty string adapter lets the list show the header before init sets the real adapter.
     */
    protected void changeHeightImagesDefault(boolean isNoPicture) {

        AbsListView.LayoutParams layoutParams =
                new AbsListView.LayoutParams(Utils.getDisplayWidth(getContext()),
                        isNoPicture ? Utils.dpToPx(getContext(), 200f) : Utils.dpToPx(getContext(), 300f));
        mPullZoomView.setHeaderLayoutParams(layoutParams);

        String[] testList = new String[0];
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1,
                android.R.id.text1, testList);

        mPullZoomView.setAdapter(arrayAdapter);
    }

    /**
     * With a picture the header takes half the display height instead of a fixed dp height;
     * without one it stays 200dp.
     */
    protected void changeHeightImages(boolean isNoPicture) {

        int mScreenHeight = new DisplayMetrics().heightPixels;

        AbsListView.LayoutParams layoutParams =
                new AbsListView.LayoutParams(Utils.getDisplayWidth(getContext()),
                        isNoPicture ? Utils.dpToPx(getContext(), 200f) : (Utils.getDisplayHeight(getContext()) / 2));
        mPullZoomView.setHeaderLayoutParams(layoutParams);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception

        try {
            // The host must implement both FragmentInteraction and BaseRestaurantCommunication; if
            // either cast fails a ClassCastException naming the context is thrown.
            mNavigationController = ((FragmentInteraction) context).obtainNavigationController();
            mBaseRestaurantCallback = (BaseRestaurantCommunication) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FragmentInteraction or BaseRestaurantCommunication");
        }

        // Two-pane mode returns before touching the container, so the behavior and toolbar are
        // left as they are.
        mTwoPanesMode = getContext().getResources().getBoolean(R.bool.has_two_panes);

        if (getContext() != null && mTwoPanesMode) {
            return;
        }

        // A non-null field means the behavior was already removed; returning keeps the saved
        // behavior from being overwritten with null.
        if (behavior != null)
            return;

        FrameLayout layout = (FrameLayout) getActivity().findViewById(R.id.fragment_container);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) layout.getLayoutParams();
        // The behavior is saved before it is cleared so onDetach can put the same instance back;
        // the toolbar is then made transparent.
        behavior = params.getBehavior();
        params.setBehavior(null);
        hideToolBar();
    }

    /**
     * Makes the app bar and toolbar backgrounds fully transparent (alpha 0) and brings the app bar
     * to the front. It hides the title with INVISIBLE, which keeps its layout space; the title
     * lookup may find nothing.
     */
    protected void hideToolBar() {
        mAppBarLayout = (AppBarLayout) getActivity().findViewById(R.id.test_test);
        mAppBarLayout.getBackground().setAlpha(0);
        mAppBarLayout.bringToFront();

        mToolBar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        Drawable background = mToolBar.getBackground();
        if (background != null) {
            background.setAlpha(0);
        }

        TextView title = (TextView) getActivity().findViewById(R.id.restaurant_name_title);
        if (title != null)
            title.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the details, passes the host the current order item and rebuilds the adapter. Details
     * and the discount flag are applied only for a non-null item. Each detail emission calls this
     * again and creates a new adapter.
     */
    private void initOldCode(MenuItemDetails menuItem) {
        mMenuItem = menuItem;
        mBaseRestaurantCallback.setOrderItemSilent(getOrderItem());
        init();
        if (mMenuItem != null) {
            showMenuItemDetails();
            if(mBaseRestaurantCallback.getDiscount())
                mMenuItem.setHasDiscount(true);
        }
    }

    private void init() {
        // setup must run before tabs are added in initTabHost.
        mTabHost.setup();
        boolean isDisplayPriceLevelFirst = mBaseRestaurantCallback.getRestaurant().getDisplayPriceOptionsFirst(mBaseRestaurantCallback.getMenuType());
        int accentColor = Utils.getAccentColor(getContext(), mBaseRestaurantCallback.getRestaurant());
        // With no details the adapter gets a null order item, so getOrderItem is not asked to
        // build one from a null item. The listener adds pairing items straight to the order or
        // opens their detail screen.
        mAdapter = new MenuItemDetailAdapter(mBaseRestaurantCallback.getBaseActivity(), this, mBaseRestaurantCallback.getRestaurant(), mBaseRestaurantCallback.getMenuType(), mMenuItem, mMenuItem == null ? null : getOrderItem(), isOrderDisabled(), mOrderUpdate, isDisplayPriceLevelFirst, accentColor,
                new MenuItemDetailAdapter.MenuItemListener() {
                    @Override
                    public void onAddClick(MenuItem menuItem, View view) {
                        mBaseRestaurantCallback.addToOrder(menuItem, null, view);
                    }

                    @Override
                    public void onItemClick(MenuItem menuItem) {
                        navigateMenuItemDetail(menuItem);
                    }
                }, mTabHost, this);

        // Replaces the empty placeholder adapter set in changeHeightImagesDefault.
        mPullZoomView.setAdapter(mAdapter);
    }

    protected void navigateMenuItemDetail(MenuItem menuItem) {
        mNavigationController.navigateMenuItemDetail(menuItem, mBaseRestaurantCallback.getMenu(), mBaseRestaurantCallback.getRestaurant(), mBaseRestaurantCallback.getMenuType(), isOrderDisabled());
    }

    private boolean isOrderDisabled() {
        return mIsOrderDisabled;
    }

    /**
     * Tabs are built before prepareAddToOrderButton because that method reads the current tab tag.
     */
    private void showMenuItemDetails() {
        mNameTv.setText(mMenuItem.getName());

        initTabHost();
        prepareAddToOrderButton();

        mAdapter.update(mBaseRestaurantCallback.getRestaurant(),
                mBaseRestaurantCallback.getMenuType(),
                mMenuItem,
                getOrderItem(),
                isOrderDisabled(),
                mOrderUpdate);
    }

    /**
     * The button is hidden when ordering is disabled, unless the item is being removed. When
     * updating, the label reads remove for a removed item. Otherwise the button is hidden when
     * there is at most one price, no options, no customisation and no membership payments, and
     * labelled update when any of these exists.
     */
    private void prepareAddToOrderButton() {
        if (isOrderDisabled() && !mIsRemovedItem) {
            mAddToOrderLayout.setVisibility(View.GONE);
        } else {
            mAddToOrderLayout.setVisibility(View.VISIBLE);
            mAddToOrderLayout.setOnClickListener(this);

            if (mOrderUpdate) {
                if (mIsRemovedItem) {
                    mFloatingText.setText(getResources().getString(R.string.dialog_remove_btn));
                } else {
                    if (mMenuItem.getPrices().size() <= 1 && mMenuItem.getOptions().size() <= 0 &&
                            !mMenuItem.isCustomizable() && !mBaseRestaurantCallback.supportsMembershipPayments(mBaseRestaurantCallback.getRestaurant(), mBaseRestaurantCallback.getMenuType()))
                        mAddToOrderLayout.setVisibility(View.GONE);
                    else {
                        mAddToOrderLayout.setVisibility(View.VISIBLE);
                        mFloatingText.setText(getString(R.string.label_btn_add_update));
                    }
                }
            }

            // The button is also hidden on the sides or drinks tab when it is visible, and on the
            // food pairings tab.
            if ((mAddToOrderLayout.getVisibility() == View.VISIBLE) &&
                    (mTabHost.getCurrentTabTag().equals(getString(R.string.label_tab_sides)) ||
                            mTabHost.getCurrentTabTag().equals(getString(R.string.label_tab_drinks))) ||
                    mTabHost.getCurrentTabTag().equals(getString(R.string.label_tab_food_pairings))) {
                mAddToOrderLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initTabHost() {
        // The listener is detached while tabs are cleared and re-added so onTabChanged does not
        // run during the rebuild. Pairing tabs appear only for non-zero group ids, and there are
        // none when the item has no group.
        int curPage = mTabHost.getCurrentTab();
        mTabHost.setOnTabChangedListener(null);
        mTabHost.clearAllTabs();

        // tab: description
        SpannableStringBuilder sDescription = new SpannableStringBuilder(getString(R.string.label_tab_description));
        sDescription.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(getContext(), FontFactory.FONT_MAIN_TEXT)), 0, sDescription.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        addTab(mTabHost, mTabHost.newTabSpec(getString(R.string.label_tab_description)), sDescription);
        // end tab: description

        // tab: drinks
        MenuItemGroup menuItemGroup = mMenuItem.getMenuItemGroup();

        if (menuItemGroup != null) {

            if (menuItemGroup.getDrinkPairingsGroupId() != 0) {
                SpannableStringBuilder sName = new SpannableStringBuilder(getString(R.string.label_tab_drinks));
                sName.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(getContext(), FontFactory.FONT_MAIN_TEXT)), 0, sName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                addTab(mTabHost, mTabHost.newTabSpec(getString(R.string.label_tab_drinks)), sName);
            }
            // end tab: drinks
            // tab: sides
            if (menuItemGroup.getSidePairingsGroupId() != 0) {
                SpannableStringBuilder sSides = new SpannableStringBuilder(getString(R.string.label_tab_sides));
                sSides.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(getContext(), FontFactory.FONT_MAIN_TEXT)), 0, sSides.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                addTab(mTabHost, mTabHost.newTabSpec(getString(R.string.label_tab_sides)), sSides);
            }


            // tab: foodstuff
            if (menuItemGroup.getFoodPairingsGroupId() != 0) {
                SpannableStringBuilder sName = new SpannableStringBuilder(getString(R.string.label_tab_food_pairings));
                sName.setSpan(new CustomTypefaceSpan("", FontFactory.getInstance().getTypeface(getContext(), FontFactory.FONT_MAIN_TEXT)), 0, sName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                addTab(mTabHost, mTabHost.newTabSpec(getString(R.string.label_tab_food_pairings)), sName);
            }
            // end tab: food

        }

        mTabHost.setOnTabChangedListener(this);
        // The previous tab is restored but clamped to the new tab count. For example, if tab 2 was
        // selected and only description and drinks remain, min(2, 1) selects tab 1.
        mTabHost.setCurrentTab(Math.min(curPage, mTabHost.getTabWidget().getTabCount() - 1));
    }

    private void addTab(TabHost tabHost, TabHost.TabSpec tabSpec, CharSequence title) {
        // Each tab indicator is a custom TextView with id android.R.id.title and the main font.
        // Its text is one colour when selected and another when not, and the tab content is an
        // empty view from TabFactory.
        int _7dp = Utils.dpToPx(getContext(), 7f);

        TextView tabTitle = new TextView(getContext());

        tabTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabTitle.setId(android.R.id.title);
        tabTitle.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        tabTitle.setTypeface(FontFactory.getInstance().getTypeface(getContext(), FontFactory.FONT_MAIN_TEXT));
        tabTitle.setTextSize(16);
        tabTitle.setGravity(Gravity.CENTER);
        tabTitle.setBackgroundResource(R.drawable.tab_bar_selector);
        tabTitle.setText(title);
        tabTitle.setPadding(_7dp, 0, _7dp, 0);
        tabTitle.setKeyListener(null);

        tabTitle.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{-android.R.attr.state_selected},
                },
                new int[]{
                        getResources().getColor(R.color.battleship_grey),
                        getResources().getColor(R.color.lighter_text_color)
                }
        ));

        tabSpec.setIndicator(tabTitle);
        tabSpec.setContent(new TabFactory(getContext()));
        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result offers the saved URI through a share chooser only on RESULT_OK, and
        // the URI is cleared for every result.
        switch (requestCode) {
            case RequestCodes.REQUEST_CODE_TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri picUri = mPhotoUri;
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    share.putExtra(Intent.EXTRA_STREAM, picUri);
                    share.setType("image/*");
                    startActivity(Intent.createChooser(share, getString(R.string.msg_share_picture_chooser)));
                }
                mPhotoUri = null;
                break;
            case RequestCodes.REQUEST_CODE_CHOOSE_OPTION:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned extra is used when present, otherwise the host's extra order
                    // item. addToOrder then runs again and goes through the update path when
                    // mOrderUpdate is set.
                    OrderMenuItem orderMenuItem = data.getParcelableExtra("orderItem");
                    if (orderMenuItem == null)
                        setOrderItem(mBaseRestaurantCallback.getExtraOrderMenuItem());
                    else
                        setOrderItem(data.<OrderMenuItem>getParcelableExtra("orderItem"));
                    addToOrder();
                }
                break;
            case RequestCodes.REQUEST_CODE_EDIT_OPTION:
                if (resultCode == Activity.RESULT_OK) {
                    // Same order-item choice as for choosing options, but the change is only
                    // stored and shown, not submitted.
                    OrderMenuItem orderMenuItem = data.getParcelableExtra("orderItem");
                    if (orderMenuItem == null)
                        setOrderItem(mBaseRestaurantCallback.getExtraOrderMenuItem());
                    else
                        setOrderItem(data.<OrderMenuItem>getParcelableExtra("orderItem"));
                }
                break;
        }
    }

    @Override
    public Intent createIntent(Class<?> cls) {
        // Both ActivityStarter methods hand the call to the host's base activity.
        return mBaseRestaurantCallback.getBaseActivity().createIntent(cls);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        mBaseRestaurantCallback.getBaseActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void onTabNavigate(@IdRes final int viewID, int viewType) {
        final int externalId;
        // viewType 1, 2 and 3 select the drink, side and food pairing group ids; any other type is
        // ignored.
        switch (viewType) {
            case 1:
                externalId = mMenuItem.getMenuItemGroup().getDrinkPairingsGroupId();
                break;
            case 2:
                externalId = mMenuItem.getMenuItemGroup().getSidePairingsGroupId();
                break;
            case 3:
                externalId = mMenuItem.getMenuItemGroup().getFoodPairingsGroupId();
                break;
            default:
                return;
        }

        // The old observer is removed before the new group id is set, so an earlier tab's lookup
        // cannot still navigate.
        mViewModel.getObservableMenuItemGroupId().removeObservers(MenuItemDetailFragment.this);
        mViewModel.setExternalItemGroupId(externalId);

        // The view model turns the external group id into an internal category id. For example,
        // with viewType 2 and side group 40, a successful result opens the list for that category
        // with external id 40.
        mViewModel.getObservableMenuItemGroupId().observe(MenuItemDetailFragment.this, new Observer<Resource<Integer>>() {
            @Override
            public void onChanged(@Nullable Resource<Integer> internalMenuItemCategoryId) {
                if (internalMenuItemCategoryId != null && internalMenuItemCategoryId.data != null && internalMenuItemCategoryId.status == Status.SUCCESS)
                    mNavigationController.navigateToMenuItemList(viewID, mRestaurantId, mMenuId, internalMenuItemCategoryId.data, externalId, false);
            }
        });
    }

    /**
     * Creates empty content views for TabHost tabs
     */
    private static final class TabFactory implements TabHost.TabContentFactory {
        /**
         * Creates the views through the Context passed in by addTab.
         */
        private final Context mContext;

        /**
         * @param context the current Context
         */
        public TabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            // Each tab gets a plain View with zero minimum size, so the tab itself adds no visible
            // content.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
}
