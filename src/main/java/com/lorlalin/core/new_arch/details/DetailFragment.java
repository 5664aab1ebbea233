/*
 * Shows the details of one Restaurant that arrives in the fragment arguments, through a data-bound
 * layout backed by a DetailViewModel. onAttach must see a host that implements
 * OnFragmentDetailInteractionListener, because onCreateView uses that host's ManagerContext to
 * obtain the view model. onCreateView then wires every click target to view-model calls and starts
 * loading the header picture with Picasso, which on success feeds a ViewFlipper slider.
 * onActivityCreated calls subscribeUi, which chains the restaurant LiveData into the menus
 * LiveData and keeps the view model's loading flag in step. onDestroyView removes those observers
 * again.
 */
package com.lorlalin.core.new_arch.details;

import android.arch.core.util.Function;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.SpecialHolder;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.databinding.FragmentDetailBinding;
import com.lorlalin.core.new_arch.ViewModelInjection;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.new_arch.data.source.vo.Status;
import com.lorlalin.core.new_arch.details.controller.ControllerInteraction;
import com.lorlalin.core.new_arch.landing.LandingBetterActivity;
import com.lorlalin.core.new_arch.landing.LandingFragment;
import com.lorlalin.core.ui.widgets.PullToZoomScrollViewExWithBinding;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.AbsentLiveData;
import com.lorlalin.core.utils.ImageUtils;

import java.util.List;

/**
 * A Detail {@link LandingFragment} subclass that shows the restaurant details.
 * Use the {@link DetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class DetailFragment extends LandingFragment implements DetailsContract.View, LifecycleRegistryOwner {

    /**
     * Log tag, used when a slider image fails to load and in onActivityResult.
     */
    private static final String TAG = DetailFragment.class.getSimpleName();
    /**
     * Argument keys; newInstance writes them and onCreate reads them back, so both sides must use
     * the same constant.
     */
    private static final String ARG_RESTAURANT = "restaurant";
    private static final String ARG_NOT_FULL_SCEEN = "not_full_screen";
    /**
     * Owner of the lifecycle returned by getLifecycle; every observe(this, ...) call in
     * subscribeUi binds its observer to this registry.
     */
    private final LifecycleRegistry mRegistry = new LifecycleRegistry(this);
    boolean favoriteFlag = false;
    /**
     * Set in onAttach and cleared in onDetach; onCreateView dereferences it without a null check,
     * so it relies on the fragment being attached at that point.
     */
    private OnFragmentDetailInteractionListener mListener;
    /**
     * Taken from the initial restaurant in loadMainPic; initImageSlider uses the flipper's child
     * count as the next index into this list.
     */
    private List<DigitalAsset> mDigitalAssets;
    private PullToZoomScrollViewExWithBinding mPullZoomView;
    private FragmentDetailBinding mFragmentDetailBinding;
    private ViewFlipper mViewFlipper;
    /**
     * Read from the arguments; loadTitle and loadMainPic dereference it, so those calls expect a
     * non-null restaurant.
     */
    private Restaurant mInitialRestaurantData;
    /**
     * False when the argument is absent, because Bundle.getBoolean defaults to false.
     */
    private boolean mNotFullScreen;
    private DetailViewModel mViewModel;
    /**
     * Held so that onDestroyView can remove its observers.
     */
    private LiveData<Resource<List<Menu>>> mMenusLiveData;

    /**
     * The framework re-creates fragments through this constructor, so all state must come from the
     * arguments bundle.
     */
    public DetailFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a full screen Detail Fragment.
     *
     * @param initialRestaurantData restaurant real object data
     * @return DetailFragment
     */
    public static DetailFragment newInstance(Restaurant initialRestaurantData) {
        // Same as the two-argument factory with notFullScreen set to false.
        return newInstance(initialRestaurantData, false);
    }

    /**
     * Creates a Detail Fragment.
     *
     * @param initialRestaurantData restaurant real object data
     * @param notFullScreen         is not full screen mode
     * @return DetailFragment
     */
    public static DetailFragment newInstance(Restaurant initialRestaurantData, boolean notFullScreen) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RESTAURANT, initialRestaurantData);
        args.putBoolean(ARG_NOT_FULL_SCEEN, notFullScreen);
        // Keeping the values in the arguments rather than in fields lets them survive when the
        // framework re-creates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public LifecycleRegistry getLifecycle() {
        return mRegistry;
    }


    public Restaurant getInitialRestaurantData() {
        return mInitialRestaurantData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, the restaurant stays null and mNotFullScreen stays false.
        if (getArguments() != null) {
            mInitialRestaurantData = getArguments().getParcelable(ARG_RESTAURANT);
            mNotFullScreen = getArguments().getBoolean(ARG_NOT_FULL_SCEEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mFragmentDetailBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_detail, container, false);

        View view = mFragmentDetailBinding.getRoot();

        mPullZoomView = view.findViewById(R.id.pull_to_zoom_scroll_view_detail);


        // This needs mListener to be set by onAttach. It must also run before subscribeUi, which
        // dereferences mViewModel.
        mViewModel = ViewModelInjection.provideDetailViewModel(getActivity(), mListener.getManagerContext());
        // The view model gets the initial restaurant before it is placed on the binding.
        mViewModel.setInitialRestaurantData(mInitialRestaurantData);
        mFragmentDetailBinding.setViewmodel(mViewModel);

        mFragmentDetailBinding.setNotFullScreen(mNotFullScreen);

        // The binding's callbacks are routed through this listener to view-model calls.
        DetailUserActionsListener actionsListener = getDetailUserActionsListener();

        mFragmentDetailBinding.setListener(actionsListener);

        setupFabs(view);
        setupBackButton(view);
        setupOrder(view);
        setupTopMenu(view);

        // The flipper fades between children every 3000 ms. It only starts flipping once
        // initImageSlider adds a child.
        mViewFlipper = view.findViewById(R.id.vf_pics);
        mViewFlipper.setInAnimation(getContext(), android.R.anim.fade_in);
        mViewFlipper.setOutAnimation(getContext(), android.R.anim.fade_out);
        mViewFlipper.setFlipInterval(3000);

        // The Picasso callbacks started here read mViewFlipper, so the flipper is assigned before
        // this call.
        loadMainPic(view);

        loadTitle(view);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Depends on mPullZoomView, which is looked up earlier in this method.
        changeHeightImages(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the host that the view exists, unless the fragment has already been detached.
        if (mListener != null) {
            mListener.fragmentViewCreated();
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status bar dimension by name. getIdentifier returns 0 when it is
        // not found, so the result stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareCounter();
        // Runs after onCreateView, so the binding and mViewModel are already set.
        subscribeUi();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Observers registered in subscribeUi are released here; subscribeUi registers them again
        // when the view is recreated.
        if (mMenusLiveData != null) {
            // The field is still null if subscribeUi never ran.
            mMenusLiveData.removeObservers(this);
        }
        if (mViewModel != null) {
            // The specials observer is registered inside the switchMap function in subscribeUi, so
            // it is removed here as well.
            mViewModel.getObservableRestaurantSpecials().removeObservers(this);
        }
    }

    private void prepareCounter() {
        if (mNotFullScreen && getActivity() != null && getActivity() instanceof LandingBetterActivity) {
        }
    }


    protected void subscribeUi() {
        // The loading flag is raised before any data arrives. The menus observer below is what
        // clears it.
        mViewModel.setIsDataLoading(true);
        // Each new restaurant value replaces the source of mMenusLiveData: a successful restaurant
        // maps to the view model's menus LiveData, and any other value maps to AbsentLiveData.
        mMenusLiveData = Transformations.switchMap(mViewModel.getObservableRestaurant(), new Function<Resource<Restaurant>, LiveData<Resource<List<Menu>>>>() {
            @Override
            public LiveData<Resource<List<Menu>>> apply(Resource<Restaurant> restaurant) {
                // A null resource, null data, or any status other than SUCCESS goes to the else
                // branch.
                if (restaurant != null && restaurant.data != null && restaurant.status == Status.SUCCESS) {
                    mViewModel.setRestaurant(restaurant.data, false);
                    mViewModel.loadCardOffers(restaurant.data);
                    mViewModel.getObservableRestaurantSpecials().observe(DetailFragment.this, new Observer<Resource<SpecialHolder>>() {
                        @Override
                        public void onChanged(@Nullable Resource<SpecialHolder> holderResource) {
                            // Only successful specials reach the binding; loading or failed values
                            // are ignored.
                            if (holderResource != null && holderResource.status == Status.SUCCESS) {
                                mFragmentDetailBinding.setSpecialHolder(holderResource.data);
                            }
                        }
                    });
                    mFragmentDetailBinding.setTimeZone(restaurant.data.getTimeZone());
                    // The LiveData returned here becomes the source that the observer on
                    // mMenusLiveData sees.
                    return mViewModel.getObservableMenus();
                } else return AbsentLiveData.create();
            }
        });
        mMenusLiveData.observe(this, new Observer<Resource<List<Menu>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<Menu>> menus) {
                // The loading flag clears when menu data is present and the status is not
                // LOADING, or when the menu or restaurant load has finished without data.
                if (menus != null && menus.data != null && menus.status != Status.LOADING) {
                    // The menu data is stored before the loading flag is cleared.
                    mViewModel.setMenuData(menus.data);
                    mViewModel.setIsDataLoading(false);
                } else {
                    Resource<Restaurant> restaurant = mViewModel.getObservableRestaurant().getValue();
                    // Examples: menus null with restaurant LOADING gives finished false, so
                    // loading stays on. Menus null with restaurant SUCCESS also gives false, since
                    // menus are still expected. Menus null with any other restaurant status gives
                    // true. Menus present with a non-LOADING status but null data gives true.
                    boolean finished = menus != null ? menus.status != Status.LOADING
                            : restaurant != null && restaurant.status != Status.LOADING && restaurant.status != Status.SUCCESS;
                    mViewModel.setIsDataLoading(!finished);
                }
            }
        });


    }

    /**
     * Connects the search and feedback targets to view-model calls.
     */
    private void setupTopMenu(View view) {
        view.findViewById(R.id.menu_item_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.searchMenu();
            }
        });

        view.findViewById(R.id.feedback_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.startFeedback();
            }
        });
    }


    private void setupOrder(View view) {
        ImageView orderIcon = view.findViewById(R.id.order_icon_detailes);
        // The order icon may be absent from the inflated layout, so a listener is only set when
        // the view is found.
        if (orderIcon != null) {
            orderIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewModel.order();
                }
            });
        }

    }

    protected void setupBackButton(View view) {
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity through supportFinishAfterTransition, which runs any
                // shared-element return transition.
                getActivity().supportFinishAfterTransition();
            }
        });
    }

    private void loadTitle(View view) {
        TextView restaurantNameTv = view.findViewById(R.id.restaurant_name_tv);
        // The title comes from the initial argument data, not from the restaurant that is loaded
        // later.
        restaurantNameTv.setText(mInitialRestaurantData.getName());
    }

    protected void changeHeightImages(View view) {
        if (getActivity() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int mScreenHeight = displayMetrics.heightPixels;
            int mScreenWidth = displayMetrics.widthPixels;

            // The header gets the full screen width and 45% of the screen height, truncated by the
            // cast; for example, a 1334 px tall screen gives 600.3, which becomes 600.
            LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (mScreenHeight * 0.45));
            mPullZoomView.setHeaderLayoutParams(headerLayoutParams);

            TextView restaurantNameTitle = view.findViewById(R.id.restaurant_name_title);
            LinearLayout blurredImageLay = view.findViewById(R.id.toolbar_bg);
            // The toolbar background layout and the title text view are handed to the pull-to-zoom
            // view.
            mPullZoomView.setView(blurredImageLay);
            mPullZoomView.setTitle(restaurantNameTitle);
        }
    }

    /**
     * The header shows the first digital asset. With no assets, or when both attempts fail, the
     * bundled error image is shown instead.
     */
    protected void loadMainPic(View view) {
        final ImageView img = view.findViewById(R.id.restaurantImageView);
        mDigitalAssets = mInitialRestaurantData.getDigitalAssets();
        if (mDigitalAssets != null && !mDigitalAssets.isEmpty()) {
            final String url = ImageUtils.getImageD2XFullPath(getContext(), mDigitalAssets.get(0));
            // Try the offline cache first, then fall back to the network
            Picasso.with(getContext())
                    .load(url).noFade()
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(img, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (getActivity() != null) {
                                // Once the header image is in place, this releases the host's
                                // postponed enter transition and starts filling the slider.
                                getActivity().supportStartPostponedEnterTransition();
                                initImageSlider();
                            }
                        }

                        @Override
                        public void onError() {
                            // The second attempt uses default policies, so the network is allowed.
                            Picasso.with(getContext())
                                    .load(url).noFade()
                                    .into(img, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            if (getActivity() != null) {
                                                getActivity().supportStartPostponedEnterTransition();
                                                initImageSlider();
                                            }
                                        }

                                        @Override
                                        public void onError() {
                                            loadErrorImage(img);
                                        }
                                    });
                        }
                    });
        } else
            loadErrorImage(img);
    }

    /**
     * The FABs and the row views map to the same five actions: browse all, pay, dine in, take out
     * and delivery.
     */
    private void setupFabs(View view) {

        FloatingActionButton browseAllFab = view.findViewById(R.id.fb_browse_all);
        browseAllFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.browseAllMenu();
            }
        });

        FloatingActionButton payFab = view.findViewById(R.id.fb_pay);
        payFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.pay();
            }
        });

        FloatingActionButton dineInFab = view.findViewById(R.id.fb_dine_in);
        dineInFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.browseDineIn();
            }
        });

        FloatingActionButton takeOutFab = view.findViewById(R.id.fb_take_out);
        takeOutFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.browseTakeOut();
            }
        });

        FloatingActionButton deliveryFab = view.findViewById(R.id.fb_delivery);
        deliveryFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.browseDelivery();
            }
        });

        // The row views repeat the FAB actions so that either control triggers the same view-model
        // call.
        view.findViewById(R.id.browse_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.browseAllMenu();
            }
        });

        view.findViewById(R.id.dine_in_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.browseDineIn();
            }
        });

        view.findViewById(R.id.take_out_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.browseTakeOut();
            }
        });

        view.findViewById(R.id.delivery_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.browseDelivery();
            }
        });

        view.findViewById(R.id.pay_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.pay();
            }
        });

    }

    /**
     * This method is responsible to load the error image
     * when the load of the main image fails.
     *
     * @param img to inject the error to.
     */
    private void loadErrorImage(final ImageView img) {
        // Loads the bundled drawable with the same offline and no-memory-cache policies as the
        // first header attempt.
        Picasso.with(getContext()).
                load(R.drawable.blurry_detail)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(img, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The postponed enter transition is also released when only the error
                        // image could be shown.
                        if (getActivity() != null) {
                            getActivity().supportStartPostponedEnterTransition();
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    // Loads the next digital asset into the flipper, one at a time
    private void initImageSlider() {
        // A Picasso callback can arrive after the fragment has detached; without a context, no
        // further views are built.
        if (getContext() == null) {
            return;
        }
        if (mDigitalAssets != null) {
            final int sizeInAsset = mDigitalAssets.size();
            int flipperCount = mViewFlipper.getChildCount();
            // Each success adds one child and calls this method again, so the child count walks
            // through the assets. With 3 assets and an empty flipper, indexes 0, 1 and 2 are
            // loaded, then 3 is not less than 3 and it stops. With one asset, nothing is added.
            if (sizeInAsset > 1 && sizeInAsset > flipperCount) {
                final ImageView imageView = new ImageView(getContext());

                imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Picasso.with(getContext())
                        .load(ImageUtils.getImageD2XFullPath(getContext(), mDigitalAssets.get(flipperCount)))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .noFade()
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (mViewFlipper != null) {
                                    mViewFlipper.addView(imageView);
                                    mViewFlipper.setAutoStart(true);
                                    // Flipping is restarted after each child is added.
                                    mViewFlipper.startFlipping();
                                    initImageSlider();
                                }
                            }

                            @Override
                            public void onError() {
                                // A failed load ends the chain, because initImageSlider is only
                                // called again on success.
                                Log.e(TAG, "onError: ");
                            }
                        });
            }
        }
    }

    private DetailUserActionsListener getDetailUserActionsListener() {
        return new DetailUserActionsListener() {
            @Override
            public void onComplexButtonClicked() {
                mViewModel.changeComplexButtonState();
            }

            @Override
            public void onExpandClicked() {
                mViewModel.changeSpecialExpandState();
            }

            @Override
            public void onCallRestaurant(Address address) {
                // This callback and the next two post values into view-model LiveData with
                // setValue, which must be called on the main thread, as click callbacks are.
                mViewModel.getCallRestaurantFlowCommand().setValue(address);
            }

            @Override
            public void onShareWithFriendsClicked(Restaurant restaurant) {
                mViewModel.getStartShareWithFriendFlow().setValue(restaurant);
            }

            @Override
            public void onShowMap(Restaurant restaurant) {
                mViewModel.getShowMapFlowCommand().setValue(restaurant);
            }

            @Override
            public void onDietrySelectionClicked() {
                mViewModel.changeDietrySelection();
            }

            @Override
            public void onFavouriteClicked() {
                mViewModel.onFavouriteClicked();
            }

            @Override
            public void onPlusButtonClicked() {
                mViewModel.changePlusExpandState();
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attach fail with a RuntimeException.
        if (context instanceof OnFragmentDetailInteractionListener) {
            mListener = (OnFragmentDetailInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentDetailInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once detached; onViewCreated checks for this null.
        mListener = null;
    }

    @Override
    public int getPageTitle() {
        // Returns the string resource id used as this page's title.
        return R.string.lbl_all;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: ");
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentDetailInteractionListener extends ControllerInteraction {
        /**
         * Fragment viewCreated interaction
         */
        void fragmentViewCreated();

        /**
         * onCreateView passes this value when it obtains the view model.
         */
        ManagerContext getManagerContext();
    }
}
