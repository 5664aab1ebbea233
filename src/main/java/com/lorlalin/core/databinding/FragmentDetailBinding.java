/*
 * Binds a DetailViewModel and four plain variables to the restaurant detail layout. Each
 * executeBindings pass registers 22 observables of the view model under fixed local ids, 0 to 21.
 * From then on, a set() on any of them marks bit 1L << id and schedules a rebind. The variables
 * use bits 22 to 26, and bit 27 means "everything". After taking and clearing the mask, the pass
 * refreshes only the views whose isDirty mask meets it, and every such mask includes the
 * view-model and everything bits. The click handlers read the listener and the view model when the
 * click happens, not when the binding is built.
 */
package com.lorlalin.core.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.android.databinding.library.baseAdapters.BR;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.AvailabilitySchedule;
import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.SpecialHolder;
import com.lorlalin.core.new_arch.binding.TimeBinding;
import com.lorlalin.core.new_arch.details.DetailBindings;
import com.lorlalin.core.new_arch.details.DetailUserActionsListener;
import com.lorlalin.core.new_arch.details.DetailViewModel;
import com.lorlalin.core.new_arch.menu.BindingAdapters;
import com.lorlalin.core.ui.widgets.CirclePageIndicator;
import com.lorlalin.core.ui.widgets.PullToZoomScrollViewExWithBinding;
import com.lorlalin.core.ui.widgets.TextView;

import java.util.List;
import java.util.TimeZone;

/**
 * Binding of res/layout/fragment_detail.xml (new_arch.details.DetailFragment): the restaurant
 * detail with its pictures, name and hours, the ordering rows and floating buttons, specials,
 * offers and cards, the plus menu and the toolbar. Most values come from the observable fields
 * of the view model, which are registered so their changes rebind the views that read them.
 */
public class FragmentDetailBinding extends ViewDataBinding {

    // local field ids of the registered observables of the view model; each is also its dirty bit
    private static final int FIELD_RESTAURANT = 0;
    /**
     * Each id doubles as a bit position: field n sets bit 1L << n. For example,
     * FIELD_IS_DATA_LOADING = 6 marks 0x40.
     */
    private static final int FIELD_CARD_OFFERS = 1;
    private static final int FIELD_IS_OFFERS_LOADING = 2;
    private static final int FIELD_IS_SPECIALS_EXPANDED = 3;
    private static final int FIELD_IS_TIME_SLOTS_ENDED = 4;
    private static final int FIELD_IS_PLUS_CONTROL_EXPANDED = 5;
    private static final int FIELD_IS_DATA_LOADING = 6;
    private static final int FIELD_IS_BUTTONS_EXPANDED = 7;
    private static final int FIELD_IS_TAKE_OUT_FLOW_ENABLED = 8;
    private static final int FIELD_IS_DELIVERY_FLOW_ENABLED = 9;
    private static final int FIELD_IS_DINE_IN_FLOW_ENABLED = 10;
    private static final int FIELD_IS_TAKE_OUT_FLOW_NOT_END = 11;
    private static final int FIELD_IS_DELIVERY_FLOW_NOT_END = 12;
    private static final int FIELD_IS_DINE_IN_FLOW_NOT_END = 13;
    private static final int FIELD_IS_RESTAURANT_CLOSED = 14;
    private static final int FIELD_RESTAURANT_NAME = 15;
    private static final int FIELD_ADDRESS = 16;
    private static final int FIELD_ABOUT = 17;
    private static final int FIELD_NEWS = 18;
    private static final int FIELD_CURRENT_DAY_SCHEDULE = 19;
    private static final int FIELD_IS_RESTAURANT_PHONE_PRESENT = 20;
    private static final int FIELD_IS_DIETRY_FILTER_ACTIVE = 21;
    /**
     * This must stay one above the highest field id. It is passed to the superclass as the number
     * of local field ids, and onFieldChange uses it as the upper bound. The variable bits start at
     * 1L << 22, so a new field id would need them moved up to avoid sharing a bit.
     */
    private static final int FIELD_COUNT = 22;

    // dirty bits of the variables, after those of the observables
    private static final long DIRTY_VIEWMODEL = 1L << 22;
    /**
     * The remaining variables each own one bit above the observables. DIRTY_ALL is the top one, at
     * bit 27, well inside a long.
     */
    private static final long DIRTY_NOT_FULL_SCREEN = 1L << 23;
    private static final long DIRTY_LISTENER = 1L << 24;
    private static final long DIRTY_SPECIAL_HOLDER = 1L << 25;
    private static final long DIRTY_TIME_ZONE = 1L << 26;
    /**
     * invalidateAll sets only this bit. It appears in every mask in executeBindings, so a full
     * invalidate refreshes every view.
     */
    private static final long DIRTY_ALL = 1L << 27;

    @NonNull
    public final TextView aboutTv;
    @NonNull
    public final TextView addressTv;
    @NonNull
    public final ImageView arrowViewUp;
    @NonNull
    public final RelativeLayout back;
    @NonNull
    public final RelativeLayout browseRl;
    @NonNull
    public final RelativeLayout callRl;
    @NonNull
    public final LinearLayout cardsLayout;
    @NonNull
    public final ViewPager cardsPager;
    @NonNull
    public final RelativeLayout deliveryRl;
    @NonNull
    public final RelativeLayout diatarySelection;
    @NonNull
    public final ImageView dietaryPulseIv;
    @NonNull
    public final RelativeLayout dineInRl;
    @NonNull
    public final ViewPager discountPager;
    @NonNull
    public final ViewPager eventsPager;
    @NonNull
    public final ImageView expandSpecialsIv;
    @NonNull
    public final RecyclerView expandedSpecialsRv;
    @NonNull
    public final ImageView favoriteImg;
    @NonNull
    public final RelativeLayout favoriteLay;
    @NonNull
    public final android.widget.TextView favoriteTxt;
    @NonNull
    public final FloatingActionButton fbBrowseAll;
    @NonNull
    public final FloatingActionButton fbComplex;
    @NonNull
    public final FloatingActionButton fbDelivery;
    @NonNull
    public final FloatingActionButton fbDineIn;
    @NonNull
    public final FloatingActionButton fbPay;
    @NonNull
    public final FloatingActionButton fbTakeOut;
    @NonNull
    public final RelativeLayout feedbackLay;
    @NonNull
    public final ProgressBar loadingPb;
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    public final ImageView menuItemSearch;
    @NonNull
    public final TextView newsTv;
    @NonNull
    public final RelativeLayout offersLayout;
    @NonNull
    public final TextView openMsgTv;
    @NonNull
    public final ImageView orderIconDetailes;
    @NonNull
    public final CirclePageIndicator pageIndicator;
    @NonNull
    public final CirclePageIndicator pageIndicatorCards;
    @NonNull
    public final CirclePageIndicator pageIndicatorDiscount;
    @NonNull
    public final RelativeLayout payRl;
    @NonNull
    public final ImageView plusControl;
    @NonNull
    public final RelativeLayout plusControlMenu;
    @NonNull
    public final android.widget.TextView programNames;
    @NonNull
    public final PullToZoomScrollViewExWithBinding pullToZoomScrollViewDetail;
    @NonNull
    public final ImageView restaurantImageView;
    @NonNull
    public final TextView restaurantNameTitle;
    @NonNull
    public final TextView restaurantNameTv;
    @NonNull
    public final TextView scheduleTv;
    @NonNull
    public final ImageView shareIv;
    @NonNull
    public final LinearLayout specialsLayout;
    @NonNull
    public final RelativeLayout takeOutRl;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final LinearLayout toolbarBg;
    @NonNull
    public final ViewFlipper vfPics;

    // variables
    @Nullable
    private DetailViewModel mViewmodel;
    /**
     * This is a primitive, so it is false until set. The back button then receives !false, which
     * is true.
     */
    private boolean mNotFullScreen;
    @Nullable
    private DetailUserActionsListener mListener;
    @Nullable
    private SpecialHolder mSpecialHolder;
    @Nullable
    private TimeZone mTimeZone;

    /**
     * Bits 0 to 21 belong to the observables and bits 22 to 27 to the variables and to everything.
     * The all-ones start value is replaced by DIRTY_ALL in the constructor.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * The superclass gets FIELD_COUNT local ids, one for each registered observable. The handlers
     * are attached before invalidateAll, so they exist even before the first binding pass runs.
     */
    public FragmentDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, FIELD_COUNT);
        this.mboundView0 = (FrameLayout) root;
        this.mboundView0.setTag(null);
        this.aboutTv = (TextView) root.findViewById(R.id.about_tv);
        this.addressTv = (TextView) root.findViewById(R.id.address_tv);
        this.arrowViewUp = (ImageView) root.findViewById(R.id.arrow_view_up);
        this.back = (RelativeLayout) root.findViewById(R.id.back);
        this.browseRl = (RelativeLayout) root.findViewById(R.id.browse_rl);
        this.callRl = (RelativeLayout) root.findViewById(R.id.call_rl);
        this.cardsLayout = (LinearLayout) root.findViewById(R.id.cards_layout);
        this.cardsPager = (ViewPager) root.findViewById(R.id.cards_pager);
        this.deliveryRl = (RelativeLayout) root.findViewById(R.id.delivery_rl);
        this.diatarySelection = (RelativeLayout) root.findViewById(R.id.diatary_selection);
        this.dietaryPulseIv = (ImageView) root.findViewById(R.id.dietary_pulse_iv);
        this.dineInRl = (RelativeLayout) root.findViewById(R.id.dine_in_rl);
        this.discountPager = (ViewPager) root.findViewById(R.id.discount_pager);
        this.eventsPager = (ViewPager) root.findViewById(R.id.events_pager);
        this.expandSpecialsIv = (ImageView) root.findViewById(R.id.expand_specials_iv);
        this.expandedSpecialsRv = (RecyclerView) root.findViewById(R.id.expanded_specials_rv);
        this.favoriteImg = (ImageView) root.findViewById(R.id.favorite_img);
        this.favoriteLay = (RelativeLayout) root.findViewById(R.id.favorite_lay);
        this.favoriteTxt = (android.widget.TextView) root.findViewById(R.id.favorite_txt);
        this.fbBrowseAll = (FloatingActionButton) root.findViewById(R.id.fb_browse_all);
        this.fbComplex = (FloatingActionButton) root.findViewById(R.id.fb_complex);
        this.fbDelivery = (FloatingActionButton) root.findViewById(R.id.fb_delivery);
        this.fbDineIn = (FloatingActionButton) root.findViewById(R.id.fb_dine_in);
        this.fbPay = (FloatingActionButton) root.findViewById(R.id.fb_pay);
        this.fbTakeOut = (FloatingActionButton) root.findViewById(R.id.fb_take_out);
        this.feedbackLay = (RelativeLayout) root.findViewById(R.id.feedback_lay);
        this.loadingPb = (ProgressBar) root.findViewById(R.id.loading_pb);
        this.menuItemSearch = (ImageView) root.findViewById(R.id.menu_item_search);
        this.newsTv = (TextView) root.findViewById(R.id.news_tv);
        this.offersLayout = (RelativeLayout) root.findViewById(R.id.offers_layout);
        this.openMsgTv = (TextView) root.findViewById(R.id.open_msg_tv);
        this.orderIconDetailes = (ImageView) root.findViewById(R.id.order_icon_detailes);
        this.pageIndicator = (CirclePageIndicator) root.findViewById(R.id.pageIndicator);
        this.pageIndicatorCards = (CirclePageIndicator) root.findViewById(R.id.pageIndicator_cards);
        this.pageIndicatorDiscount = (CirclePageIndicator) root.findViewById(R.id.pageIndicator_discount);
        this.payRl = (RelativeLayout) root.findViewById(R.id.pay_rl);
        this.plusControl = (ImageView) root.findViewById(R.id.plus_control);
        this.plusControlMenu = (RelativeLayout) root.findViewById(R.id.plus_control_menu);
        this.programNames = (android.widget.TextView) root.findViewById(R.id.program_names);
        this.pullToZoomScrollViewDetail = (PullToZoomScrollViewExWithBinding) root.findViewById(R.id.pull_to_zoom_scroll_view_detail);
        this.restaurantImageView = (ImageView) root.findViewById(R.id.restaurantImageView);
        this.restaurantNameTitle = (TextView) root.findViewById(R.id.restaurant_name_title);
        this.restaurantNameTv = (TextView) root.findViewById(R.id.restaurant_name_tv);
        this.scheduleTv = (TextView) root.findViewById(R.id.schedule_tv);
        this.shareIv = (ImageView) root.findViewById(R.id.share_iv);
        this.specialsLayout = (LinearLayout) root.findViewById(R.id.specials_layout);
        this.takeOutRl = (RelativeLayout) root.findViewById(R.id.take_out_rl);
        this.toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        this.toolbarBg = (LinearLayout) root.findViewById(R.id.toolbar_bg);
        this.vfPics = (ViewFlipper) root.findViewById(R.id.vf_pics);
        setRootTag(root);
        // The click handlers call the listener set at click time, with the restaurant of the view
        // model at click time.
        this.expandSpecialsIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onExpandClicked();
                }
            }
        });
        this.callRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the restaurant's address object rather than the restaurant. It
                // gets null when there is no view model or no restaurant yet.
                Restaurant restaurant = getViewmodelRestaurant();
                if (mListener != null) {
                    mListener.onCallRestaurant(restaurant != null ? restaurant.getAddress() : null);
                }
            }
        });
        this.shareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShareWithFriendsClicked(getViewmodelRestaurant());
                }
            }
        });
        this.addressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShowMap(getViewmodelRestaurant());
                }
            }
        });
        this.diatarySelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDietrySelectionClicked();
                }
            }
        });
        this.favoriteLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFavouriteClicked();
                }
            }
        });
        this.plusControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPlusButtonClicked();
                }
            }
        });
        this.fbComplex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onComplexButtonClicked();
                }
            }
        });
        invalidateAll();
    }

    /**
     * Reads the restaurant directly from mRestaurant at the time of the call, so a click sees the
     * latest value even before the next binding pass.
     */
    @Nullable
    private Restaurant getViewmodelRestaurant() {
        DetailViewModel viewmodel = mViewmodel;
        return viewmodel != null ? viewmodel.mRestaurant.get() : null;
    }

    /**
     * The whole mask is replaced by one bit, and every isDirty check plus the back-button check
     * accepts that bit.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = DIRTY_ALL;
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
     * Ids this layout does not declare return false. A null passed for notFullScreen is unboxed to
     * boolean and throws NullPointerException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewmodel == variableId) {
            setViewmodel((DetailViewModel) variable);
        } else if (BR.notFullScreen == variableId) {
            setNotFullScreen((Boolean) variable);
        } else if (BR.listener == variableId) {
            setListener((DetailUserActionsListener) variable);
        } else if (BR.specialHolder == variableId) {
            setSpecialHolder((SpecialHolder) variable);
        } else if (BR.timeZone == variableId) {
            setTimeZone((TimeZone) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * DIRTY_VIEWMODEL is in every isDirty mask, so a new view model refreshes every view driven by
     * it. The back button is the exception, because its check only looks at notFullScreen and
     * everything. The next pass also moves each registration to the new model's observables.
     */
    public void setViewmodel(@Nullable DetailViewModel viewmodel) {
        this.mViewmodel = viewmodel;
        synchronized (this) {
            mDirtyFlags |= DIRTY_VIEWMODEL;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    public void setNotFullScreen(boolean notFullScreen) {
        this.mNotFullScreen = notFullScreen;
        synchronized (this) {
            mDirtyFlags |= DIRTY_NOT_FULL_SCREEN;
        }
        notifyPropertyChanged(BR.notFullScreen);
        super.requestRebind();
    }

    /**
     * DIRTY_LISTENER is in no mask of executeBindings, so setting the listener alone changes no
     * view. The click handlers read mListener on each click instead.
     */
    public void setListener(@Nullable DetailUserActionsListener listener) {
        this.mListener = listener;
        synchronized (this) {
            mDirtyFlags |= DIRTY_LISTENER;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    public void setSpecialHolder(@Nullable SpecialHolder specialHolder) {
        this.mSpecialHolder = specialHolder;
        synchronized (this) {
            mDirtyFlags |= DIRTY_SPECIAL_HOLDER;
        }
        notifyPropertyChanged(BR.specialHolder);
        super.requestRebind();
    }

    public void setTimeZone(@Nullable TimeZone timeZone) {
        this.mTimeZone = timeZone;
        synchronized (this) {
            mDirtyFlags |= DIRTY_TIME_ZONE;
        }
        notifyPropertyChanged(BR.timeZone);
        super.requestRebind();
    }

    /**
     * A set() on a registered observable reports BR._all with its local id. For example,
     * isPlusControlExpanded.set(true) arrives as id 5 and marks bit 0x20. Ids outside 0 to 21 and
     * other property ids are ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Every registered observable of the view model marks its own bit when it changes.
        if (localFieldId >= 0 && localFieldId < FIELD_COUNT && fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    /**
     * True when any of the given observables, the view model itself, or everything is dirty.
     */
    private static boolean isDirty(long dirtyFlags, long otherBits, int... fields) {
        long mask = DIRTY_VIEWMODEL | DIRTY_ALL | otherBits;
        for (int field : fields) {
            mask |= 1L << field;
        }
        return (dirtyFlags & mask) != 0;
    }

    /**
     * Registers the observable under the given id, or drops the earlier registration when the
     * observable is null. A null observable reads as false.
     */
    private boolean registeredBoolean(int localFieldId, ObservableBoolean observable) {
        updateRegistration(localFieldId, observable);
        return observable != null && observable.get();
    }

    /**
     * Same as registeredBoolean for object-valued fields. A null observable yields null, and a
     * null value inside the field is passed on as is.
     */
    private <T> T registeredValue(int localFieldId, ObservableField<T> observable) {
        updateRegistration(localFieldId, (Observable) observable);
        return observable != null ? observable.get() : null;
    }

    /**
     * The mask is taken and cleared under the lock, so changes arriving during the pass schedule
     * another one. The local copies keep the whole pass on one set of values.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DetailViewModel viewmodel = mViewmodel;
        boolean notFullScreen = mNotFullScreen;
        SpecialHolder specialHolder = mSpecialHolder;
        TimeZone timeZone = mTimeZone;

        // The observables of the view model are read (and registered) only when the view model
        // or they themselves changed.
        Restaurant restaurant = registeredValue(FIELD_RESTAURANT, viewmodel != null ? viewmodel.mRestaurant : null);
        CardOffers cardOffers = registeredValue(FIELD_CARD_OFFERS, viewmodel != null ? viewmodel.cardOffers : null);
        boolean isOffersLoading = registeredBoolean(FIELD_IS_OFFERS_LOADING, viewmodel != null ? viewmodel.isOffersLoading : null);
        boolean isSpecialsExpanded = registeredBoolean(FIELD_IS_SPECIALS_EXPANDED, viewmodel != null ? viewmodel.isSpecialsExpanded : null);
        boolean isTimeSlotsEnded = registeredBoolean(FIELD_IS_TIME_SLOTS_ENDED, viewmodel != null ? viewmodel.isTimeSlotsEnded : null);
        boolean isPlusControlExpanded = registeredBoolean(FIELD_IS_PLUS_CONTROL_EXPANDED, viewmodel != null ? viewmodel.isPlusControlExpanded : null);
        boolean isDataLoading = registeredBoolean(FIELD_IS_DATA_LOADING, viewmodel != null ? viewmodel.isDataLoading : null);
        boolean isButtonsExpanded = registeredBoolean(FIELD_IS_BUTTONS_EXPANDED, viewmodel != null ? viewmodel.isButtonsExpanded : null);
        boolean isTakeOutFlowEnabled = registeredBoolean(FIELD_IS_TAKE_OUT_FLOW_ENABLED, viewmodel != null ? viewmodel.isTakeOutFlowEnabled : null);
        boolean isDeliveryFlowEnabled = registeredBoolean(FIELD_IS_DELIVERY_FLOW_ENABLED, viewmodel != null ? viewmodel.isDeliveryFlowEnabled : null);
        // The dine-in views follow the combined dine-in-or-quick-order observables of the view
        // model, here and on the next "not end" line.
        boolean isDineInFlowEnabled = registeredBoolean(FIELD_IS_DINE_IN_FLOW_ENABLED, viewmodel != null ? viewmodel.isDineInOrQuickOrderFlowEnabled : null);
        boolean isTakeOutFlowNotEnd = registeredBoolean(FIELD_IS_TAKE_OUT_FLOW_NOT_END, viewmodel != null ? viewmodel.isTakeOutFlowNotEnd : null);
        boolean isDeliveryFlowNotEnd = registeredBoolean(FIELD_IS_DELIVERY_FLOW_NOT_END, viewmodel != null ? viewmodel.isDeliveryFlowNotEnd : null);
        boolean isDineInFlowNotEnd = registeredBoolean(FIELD_IS_DINE_IN_FLOW_NOT_END, viewmodel != null ? viewmodel.isDineInOrQuickOrderFlowNotEnd : null);
        boolean isRestaurantClosed = registeredBoolean(FIELD_IS_RESTAURANT_CLOSED, viewmodel != null ? viewmodel.isRestaurantClosed : null);
        String restaurantName = registeredValue(FIELD_RESTAURANT_NAME, viewmodel != null ? viewmodel.restaurantName : null);
        String address = registeredValue(FIELD_ADDRESS, viewmodel != null ? viewmodel.address : null);
        String about = registeredValue(FIELD_ABOUT, viewmodel != null ? viewmodel.about : null);
        String news = registeredValue(FIELD_NEWS, viewmodel != null ? viewmodel.news : null);
        List<AvailabilitySchedule> currentDaySchedule = registeredValue(FIELD_CURRENT_DAY_SCHEDULE, viewmodel != null ? viewmodel.currentDaySchedule : null);
        boolean isRestaurantPhonePresent = registeredBoolean(FIELD_IS_RESTAURANT_PHONE_PRESENT, viewmodel != null ? viewmodel.isRestaurantPhonePresent : null);
        boolean isDietryFilterActive = registeredBoolean(FIELD_IS_DIETRY_FILTER_ACTIVE, viewmodel != null ? viewmodel.mIsDietryFilterActive : null);

        // This checks only its own field, plus the view-model and everything bits. A name change
        // elsewhere does not touch the other texts.
        if (isDirty(dirtyFlags, 0, FIELD_RESTAURANT_NAME)) {
            // android:text="@{viewmodel.restaurantName}"
            this.restaurantNameTitle.setText(restaurantName);
        }
        if (isDirty(dirtyFlags, 0, FIELD_ADDRESS)) {
            // android:text="@{viewmodel.address}"
            this.addressTv.setText(address);
        }
        if (isDirty(dirtyFlags, 0, FIELD_ABOUT)) {
            // android:text="@{viewmodel.about}"
            this.aboutTv.setText(about);
        }
        if (isDirty(dirtyFlags, 0, FIELD_NEWS)) {
            // android:text="@{viewmodel.news}" app:visibleGone="@{!viewmodel.news.isEmpty()}"
            this.newsTv.setText(news);
            // A null or empty news string hides the view, and so does having no view model.
            BindingAdapters.showHide(this.newsTv, news != null && !news.isEmpty());
        }
        // The schedule text depends on both the day's schedule and the plain timeZone variable, so
        // either one triggers it.
        if (isDirty(dirtyFlags, DIRTY_TIME_ZONE, FIELD_CURRENT_DAY_SCHEDULE)) {
            // app:schedules="@{viewmodel.currentDaySchedule}" app:timeZone="@{timeZone}"
            TimeBinding.showTimeInterval(this.scheduleTv, currentDaySchedule, timeZone);
        }
        // The open message combines nine observables. A change to any one of them recomputes the
        // message from all nine current values.
        if (isDirty(dirtyFlags, 0, FIELD_IS_TAKE_OUT_FLOW_NOT_END, FIELD_IS_DELIVERY_FLOW_NOT_END,
                FIELD_IS_DINE_IN_FLOW_NOT_END, FIELD_IS_DELIVERY_FLOW_ENABLED, FIELD_IS_DINE_IN_FLOW_ENABLED,
                FIELD_IS_TAKE_OUT_FLOW_ENABLED, FIELD_IS_RESTAURANT_CLOSED, FIELD_RESTAURANT_NAME,
                FIELD_IS_DATA_LOADING)) {
            // app:isTakeOutFlowNotEnd ... app:restaurantName="@{viewmodel.restaurantName}"
            // app:isLoading="@{viewmodel.isDataLoading}"
            DetailBindings.setMessageForFinishFlow(this.openMsgTv, isTakeOutFlowNotEnd, isDeliveryFlowNotEnd,
                    isDineInFlowNotEnd, isDeliveryFlowEnabled, isDineInFlowEnabled, isTakeOutFlowEnabled,
                    isRestaurantClosed, restaurantName, isDataLoading);
        }
        if (isDirty(dirtyFlags, 0, FIELD_IS_DATA_LOADING)) {
            // app:visibleGone="@{viewmodel.isDataLoading}"
            BindingAdapters.showHide(this.loadingPb, isDataLoading);
        }
        // The specials section depends on the plain specialHolder variable and on two observables,
        // which are passed together on each refresh.
        if (isDirty(dirtyFlags, DIRTY_SPECIAL_HOLDER, FIELD_IS_SPECIALS_EXPANDED, FIELD_IS_TIME_SLOTS_ENDED)) {
            // app:specialHolder="@{specialHolder}" app:isExpanded="@{viewmodel.isSpecialsExpanded}"
            // app:isTimeSlotsEnded="@{viewmodel.isTimeSlotsEnded}"
            DetailBindings.initSpecials(this.specialsLayout, specialHolder, isSpecialsExpanded, isTimeSlotsEnded);
        }
        // The last argument is a constant false, so promo and rewards are never asked to be hidden
        // from this layout.
        if (isDirty(dirtyFlags, 0, FIELD_RESTAURANT, FIELD_CARD_OFFERS, FIELD_IS_OFFERS_LOADING)) {
            // app:restaurantForOffers="@{viewmodel.mRestaurant}" app:cardOffers="@{viewmodel.cardOffers}"
            // app:isOffersLoading="@{viewmodel.isOffersLoading}" app:hidePromoAndRewards="@{false}"
            DetailBindings.initOffersDiscountsAndSirCorp(this.offersLayout, restaurant, cardOffers, isOffersLoading, false);
        }
        // mCustomer and mIsDietryPreferences are read directly and not registered. A change to
        // them alone does not refresh the cards or the plus menu until the restaurant or the view
        // model changes.
        if (isDirty(dirtyFlags, 0, FIELD_RESTAURANT)) {
            // app:restaurant="@{viewmodel.mRestaurant}" app:customer="@{viewmodel.mCustomer}"
            DetailBindings.initMemberShipAndCards(this.cardsLayout, restaurant, viewmodel != null ? viewmodel.mCustomer : null);
            // app:restaurantObservable="@{viewmodel.mRestaurant}"
            // app:isDietryPreferences="@{viewmodel.mIsDietryPreferences}"
            DetailBindings.initPlusControlMenu(this.plusControlMenu, restaurant,
                    viewmodel != null && viewmodel.mIsDietryPreferences);
        }
        // The same flag drives three views: the menu and the up-arrow are shown, and the plus icon
        // switches to its rotated image.
        if (isDirty(dirtyFlags, 0, FIELD_IS_PLUS_CONTROL_EXPANDED)) {
            // app:visibleGone="@{viewmodel.isPlusControlExpanded}"
            BindingAdapters.showHide(this.plusControlMenu, isPlusControlExpanded);
            BindingAdapters.showHide(this.arrowViewUp, isPlusControlExpanded);
            // android:src="@{viewmodel.isPlusControlExpanded ? @drawable/plus_control_rotated : @drawable/plus_control}"
            this.plusControl.setImageResource(isPlusControlExpanded ? R.drawable.plus_control_rotated : R.drawable.plus_control);
        }
        // This passes View.VISIBLE or View.GONE as an int, rather than a boolean, to the pulse
        // helper.
        if (isDirty(dirtyFlags, 0, FIELD_IS_DIETRY_FILTER_ACTIVE)) {
            // app:animatedPulseVisibility="@{viewmodel.mIsDietryFilterActive ? View.VISIBLE : View.GONE}"
            DetailBindings.setAnimatedPulseVisibility(this.dietaryPulseIv, isDietryFilterActive ? View.VISIBLE : View.GONE);
        }
        // The rows follow each flow's enabled flag alone. Each floating button also needs
        // isButtonsExpanded. For example, expanded with delivery disabled shows fbTakeOut,
        // fbDineIn, fbBrowseAll and fbPay if those flows are enabled, and hides fbDelivery.
        if (isDirty(dirtyFlags, 0, FIELD_IS_TAKE_OUT_FLOW_ENABLED, FIELD_IS_DELIVERY_FLOW_ENABLED,
                FIELD_IS_DINE_IN_FLOW_ENABLED, FIELD_IS_BUTTONS_EXPANDED)) {
            // app:visibleGone="@{viewmodel.is...FlowEnabled}"
            BindingAdapters.showHide(this.takeOutRl, isTakeOutFlowEnabled);
            BindingAdapters.showHide(this.deliveryRl, isDeliveryFlowEnabled);
            BindingAdapters.showHide(this.dineInRl, isDineInFlowEnabled);
            // app:visibleGone="@{viewmodel.isButtonsExpanded &amp;&amp; viewmodel.is...FlowEnabled}"
            BindingAdapters.showHide(this.fbTakeOut, isButtonsExpanded && isTakeOutFlowEnabled);
            BindingAdapters.showHide(this.fbDelivery, isButtonsExpanded && isDeliveryFlowEnabled);
            BindingAdapters.showHide(this.fbDineIn, isButtonsExpanded && isDineInFlowEnabled);
            BindingAdapters.showHide(this.fbBrowseAll, isButtonsExpanded);
            BindingAdapters.showHide(this.fbPay, isButtonsExpanded);
        }
        if (isDirty(dirtyFlags, 0, FIELD_IS_RESTAURANT_PHONE_PRESENT)) {
            // app:visibleGone="@{viewmodel.isRestaurantPhonePresent}"
            BindingAdapters.showHide(this.callRl, isRestaurantPhonePresent);
        }
        // This check skips isDirty on purpose, so setting the view model alone does not touch the
        // back button. Only notFullScreen or a full invalidate does.
        if ((dirtyFlags & (DIRTY_NOT_FULL_SCREEN | DIRTY_ALL)) != 0) {
            // app:visibleInvisible="@{!notFullScreen}"
            BindingAdapters.showHideToInvisible(this.back, !notFullScreen);
        }
    }

    /**
     * Only a root tagged "layout/fragment_detail_0" is accepted. Any other view throws before any
     * field lookup.
     */
    @NonNull
    public static FragmentDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentDetailBinding(bindingComponent, view);
    }
}
