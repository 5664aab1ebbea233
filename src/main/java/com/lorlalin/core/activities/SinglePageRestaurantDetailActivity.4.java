package com.lorlalin.core.activities;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.AvailabilitySchedule;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.CardFragment;
import com.lorlalin.core.fragments.DiscountFragment;
import com.lorlalin.core.fragments.EventFragment;
import com.lorlalin.core.fragments.LeftSlideFragment;
import com.lorlalin.core.fragments.controllers.DataControllerFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragmentV2;
import com.lorlalin.core.fragments.dialogs.ShowEditCardDialog;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.managers.handlers.CreditCardChoosenListener;
import com.lorlalin.core.managers.handlers.OnUserMembershipCardsChangedListener;
import com.lorlalin.core.managers.handlers.OnUserSignin;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.ui.widgets.PullToZoomScrollViewEx;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.Utils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Single-page restaurant detail screen that combines the restaurant info with the order-type
 * toggles, the pay button and a floating menu button.
 */
public class SinglePageRestaurantDetailActivity extends BaseRestaurantActivity implements View.OnClickListener,
        DataControllerFragment.ActionHandler, EditTextDialogFragment.Callback, OnUserCardsChangedListener, OnUserSignin,
        CreditCardChoosenListener, OnUserMembershipCardsChangedListener,
        EditTextDialogFragmentV2.EditTextDialogFragment2Listener, EventFragment.EventFragmentLister,
        DiscountFragment.DiscountFragmentListener, CardFragment.CardFragmentListener,
        ShowEditCardDialog.ShowEditCardDialogEditListener, LeftSlideFragment.LeftSlideFragmentListener {

    private View mViewMenuButton;

    private RelativeLayout mPayButton;
    private TextView mOrderText;
    private ImageView imageViewClockTakeOut;
    private ImageView imageViewClockDelivery;

    /**
     * Pay-button parts are shown only while this is true and the restaurant has pay-at-counter
     * set.
     */
    private boolean mShowPayButton = true;
    private View restoPrefsLayout;

    private RelativeLayout floatingLayout;

    private PullToZoomScrollViewEx scrollView;

    @Override
    public MenuCommand prepareCommand(MenuCommand menuCommand) {
        menuCommand = super.prepareCommand(menuCommand);

        menuCommand.displayAddressPicker = true;

        return menuCommand;
    }

    /**
     * The passed flags are ignored: orders from this screen always force both the time picker and
     * the address picker.
     */
    @Override
    public void showOrder(int menuType, boolean forceTimePickerDisplay,
                          boolean forceAddressPickerDisplay) {
        super.showOrder(menuType, true, true);
    }

    /**
     * Builds the detail screen's order controls: the closed or browse-only banner, the order-type
     * toggles and the floating buttons, the prep-time labels, and which view the scroll view
     * tracks. It needs mViewMenuButton, floatingLayout, mPayButton, mOrderText and scrollView to
     * be assigned before it runs.
     */
    private void initToggle() {
        OrderServiceManager orderManager = getOrderManager();
        Restaurant restaurant = getRestaurant();

        restoPrefsLayout = findViewById(R.id.preference_main_layout);
        Drawable menuButtonBg = getResources().getDrawable(R.drawable.order_button_round);
        menuButtonBg.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this),
                PorterDuff.Mode.SRC_IN));

        // An empty listener makes the panel clickable, so taps on it are consumed instead of
        // reaching views behind it.
        restoPrefsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        View closedLayout = findViewById(R.id.closed_layout);
        // The banner is hidden up front so it only appears when one of the closed or browse-only
        // branches below turns it on.
        closedLayout.setVisibility(View.GONE);

        // without the full restaurant info neither the toggles nor the menu button are shown
        if (!restaurant.isAllInfoLoaded()) {
            restoPrefsLayout.setVisibility(View.GONE);
            mViewMenuButton.setVisibility(View.GONE);
            return;
        } else {
            mViewMenuButton.setVisibility(View.VISIBLE);

            CoordinatorLayout.LayoutParams viewMenuParams =
                    (CoordinatorLayout.LayoutParams) mViewMenuButton.getLayoutParams();

            viewMenuParams.width = Utils.getDisplayWidth(this) / 2;
            // Worked example for a 1080 px wide display: width 540, height 1080 / 3.3 / 2.63 =
            // 124.4, truncated to 124.
            viewMenuParams.height = (int) ((double) Utils.getDisplayWidth(this) / 3.3 / 2.63);
            mViewMenuButton.setLayoutParams(viewMenuParams);
            mViewMenuButton.setBackground(menuButtonBg);

            ImageView browserIcon = (ImageView) findViewById(R.id.view_menu_image);
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) browserIcon.getLayoutParams();

            // For 1080 px the icon is 54 wide and 1080 / 3.3 / 6 * 1.42 = 77.4, so 77 tall; it is
            // sized even though it is hidden right after.
            params.width = (int) ((double) Utils.getDisplayWidth(this) / 3.3 / 6);
            params.height = (int) ((double) Utils.getDisplayWidth(this) / 3.3 / 6 * 1.42);
            browserIcon.setLayoutParams(params);
            browserIcon.setVisibility(View.GONE);
        }

        closedLayout.setBackgroundColor(Utils.getSelectedBrandBarColor(this));
        TextView viewMenuTxt;
        TextView closedText;
        TextView operationHours;

        viewMenuTxt = (TextView) findViewById(R.id.view_menu_text);
        closedText = (TextView) findViewById(R.id.bar_closed_text);
        operationHours = (TextView) findViewById(R.id.bar_operation_hours);

        viewMenuTxt.setText(R.string.label_browse_menus);


        imageViewClockTakeOut = (ImageView) findViewById(R.id.take_out_clock);
        imageViewClockDelivery = (ImageView) findViewById(R.id.delivery_prep_clock);

        List<Integer> menuTypes = RestaurantUtils.getAvailableMenuTypes(orderManager, restaurant);

        // The menu type is reset to 0 before the toggles are rebuilt.
        setMenuType(0);

        // Closed restaurants take precedence: the browse-only and closed-flag checks below only
        // run when this is false.
        if (RestaurantUtils.restaurantIsClosed(restaurant)) {
            closedLayout.setVisibility(View.VISIBLE);

            closedText.setText(restaurant.getName().toUpperCase(Locale.getDefault()) + " " +
                    getString(R.string.part_currently_closed));

            Pair<Date, Date> hours = orderManager.getOperationHours(restaurant);

            // With no known operation hours, only the closed line is shown.
            if (hours == null) {
                operationHours.setVisibility(View.GONE);
            } else {

                StringBuilder closedTime = new StringBuilder();
                closedTime.append(String.format(getString(R.string.label_operation_hours),
                        Utils.formatHumanTime(getRestaurant().getTimeZone(), hours.first),
                        Utils.formatHumanTime(getRestaurant().getTimeZone(), hours.second)));

                // The time zone ID is appended only when the restaurant is in a different zone
                // from the device, since the times are formatted in the restaurant's zone.
                if (getRestaurant().isInAnotherTimeZone()) {
                    closedTime.append("(" + getRestaurant().getTimeZone().getID() + ")");

                }

                operationHours.setVisibility(View.VISIBLE);
                operationHours.setText(closedTime.toString());

            }
        } else if (getRestaurant() != null && getRestaurant().getPreferences() != null) {
            // Browse-only restaurants that are not flagged closed get a "does not accept" banner
            // without hours.
            if (getRestaurant().getPreferences().getBrowseOnlyFlag()
                    && !getRestaurant().getClosedFlag()) {
                closedLayout.setVisibility(View.VISIBLE);
                operationHours.setVisibility(View.GONE);
                closedText.setText(String.format(getString(R.string.does_not_accept),
                        restaurant.getName().toUpperCase()));
            } else if (getRestaurant().getClosedFlag()) {
                closedLayout.setVisibility(View.VISIBLE);
                operationHours.setVisibility(View.GONE);
                closedText.setText(restaurant.getName().toUpperCase(Locale.getDefault()) + " " +
                        getString(R.string.part_currently_closed));
            }
        }

        // get the order type over view of every choice -- restaurant preference items
        // get the button text view for showing on floating button

        TextView orderTypeDineinTxt = findTextView(R.id.dine_in_text);
        TextView orderTypeTakeoutTxt = findTextView(R.id.take_out_text);
        TextView orderTypeDeliveryTxt = findTextView(R.id.delivery_text);
        TextView payButtonText = findTextView(R.id.pay_button_text);
        TextView browseText = findTextView(R.id.browse_in_text);

        //get the pref item view for dealing with clicks
        View takeOutToggle = restoPrefsLayout.findViewById(R.id.take_out_layout);
        View deliveryToggle = restoPrefsLayout.findViewById(R.id.delivery_layout);
        View inRestaurantToggle = restoPrefsLayout.findViewById(R.id.dine_in_layout);
        View browseLayout = restoPrefsLayout.findViewById(R.id.browse_layout);

        //get the floating element view
        View payLayout = restoPrefsLayout.findViewById(R.id.layout_pay_button);
        View takeOutToggleMain = restoPrefsLayout.findViewById(R.id.take_out_layout_main);
        View deliveryToggleMain = restoPrefsLayout.findViewById(R.id.delivery_layout_main);
        View inRestaurantToggleMain = restoPrefsLayout.findViewById(R.id.dine_in_layout_main);
        View browseMenuToggleMain = restoPrefsLayout.findViewById(R.id.browse_layout_main);

        // A second tinted copy of the round background is loaded here; the five order-type buttons
        // below all get this same instance.
        Drawable icMenuFlowsBg = getResources().getDrawable(R.drawable.order_button_round);
        icMenuFlowsBg.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this),
                PorterDuff.Mode.SRC_IN));

        final FloatingActionButton close = (FloatingActionButton) findViewById(R.id.close_btn);
        int[] colorHint = new int[1];
        colorHint[0] = Utils.getBrandActiveColor(this);
        // A single state spec holding 0 matches every state, so the close button is tinted with
        // the brand color whatever its state.
        ColorStateList csl = new ColorStateList(new int[][]{{0}}, colorHint);
        close.setBackgroundTintList(csl);


        final Animation hide_fab_1 = AnimationUtils.loadAnimation(this, R.anim.fab_1_hide);
        final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        // Two-step close: the button's hide animation runs first, then the preferences panel fades
        // out, and only at the end is the panel removed and the floating layout shown.
        hide_fab_1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                restoPrefsLayout.startAnimation(fadeOut);

                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        restoPrefsLayout.setVisibility(View.GONE);
                        floatingLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close.startAnimation(hide_fab_1);
            }
        });


        LinearLayout.LayoutParams orderTypeTxtParams =
                (LinearLayout.LayoutParams) orderTypeDineinTxt.getLayoutParams();

        // For 1080 px each order-type button is 1080 / 3.2 = 337 wide and 1080 / 3.72 / 3.63 =
        // 79.98, so 79 tall.
        orderTypeTxtParams.width = (int) ((double) Utils.getDisplayWidth(this) / 3.2);
        orderTypeTxtParams.height = (int) ((double) Utils.getDisplayWidth(this) / 3.72 / 3.63);
        orderTypeDineinTxt.setLayoutParams(orderTypeTxtParams);

        orderTypeTxtParams = (LinearLayout.LayoutParams) orderTypeTakeoutTxt.getLayoutParams();
        orderTypeTxtParams.width = (int) ((double) Utils.getDisplayWidth(this) / 3.2);
        orderTypeTxtParams.height = (int) ((double) Utils.getDisplayWidth(this) / 3.72 / 3.63);
        orderTypeTakeoutTxt.setLayoutParams(orderTypeTxtParams);

        orderTypeTxtParams = (LinearLayout.LayoutParams) orderTypeDeliveryTxt.getLayoutParams();
        orderTypeTxtParams.width = (int) ((double) Utils.getDisplayWidth(this) / 3.2);
        orderTypeTxtParams.height = (int) ((double) Utils.getDisplayWidth(this) / 3.72 / 3.63);
        orderTypeDeliveryTxt.setLayoutParams(orderTypeTxtParams);

        orderTypeTxtParams = (LinearLayout.LayoutParams) payButtonText.getLayoutParams();
        orderTypeTxtParams.width = (int) ((double) Utils.getDisplayWidth(this) / 3.2);
        orderTypeTxtParams.height = (int) ((double) Utils.getDisplayWidth(this) / 3.72 / 3.63);
        payButtonText.setLayoutParams(orderTypeTxtParams);

        orderTypeTxtParams = (LinearLayout.LayoutParams) browseText.getLayoutParams();
        // The browse button is narrower than the other four: 1080 / 3.72 = 290 px for a 1080 px
        // display, with the same 79 px height.
        orderTypeTxtParams.width = (int) ((double) Utils.getDisplayWidth(this) / 3.72);
        orderTypeTxtParams.height = (int) ((double) Utils.getDisplayWidth(this) / 3.72 / 3.63);
        browseText.setLayoutParams(orderTypeTxtParams);


        orderTypeTakeoutTxt.setBackground(icMenuFlowsBg);
        orderTypeDeliveryTxt.setBackground(icMenuFlowsBg);
        orderTypeDineinTxt.setBackground(icMenuFlowsBg);
        payButtonText.setBackground(icMenuFlowsBg);
        browseText.setBackground(icMenuFlowsBg);

        //hide the toggles until a menu type enables them
        takeOutToggle.setVisibility(View.GONE);
        deliveryToggle.setVisibility(View.GONE);
        inRestaurantToggle.setVisibility(View.GONE);
        takeOutToggleMain.setVisibility(View.GONE);
        deliveryToggleMain.setVisibility(View.GONE);
        inRestaurantToggleMain.setVisibility(View.GONE);

        List<Menu> takeout = new ArrayList<Menu>();
        List<Menu> delivery = new ArrayList<Menu>();

        if (menuTypes.isEmpty()) {
            // With no menu types, a pay-at-counter restaurant without accepted flows hides the
            // menu button unless it is browse-only, then falls back to the single-flow buttons.
            if (!hasAcceptedFlows() && mShowPayButton && getRestaurant().getPreferences().getPayAtCounterFlag()) {
                mViewMenuButton.setVisibility(View.GONE);
                if (getRestaurant() != null && getRestaurant().getPreferences() != null
                        && getRestaurant().getPreferences().getBrowseOnlyFlag()) {
                    mViewMenuButton.setVisibility(View.VISIBLE);
                }
                showHideSingleOrderFlowsButtons(menuTypes);
            } else if (mShowPayButton && getRestaurant().getPreferences().getPayAtCounterFlag()) {//show floating layout with pay version
                mViewMenuButton.setVisibility(View.GONE);
                floatingLayout.setVisibility(View.VISIBLE);
                mPayButton.setVisibility(View.GONE);
                browseLayout.setVisibility(View.VISIBLE);
                browseMenuToggleMain.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.VISIBLE);
                mOrderText.setText(getResources().getString(R.string.btn_pay));


                browseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Browsing uses the current menu type, which goes through prepareCommand
                        // and so always shows the address picker.
                        performMenuCommand(prepareCommand(new ViewMenuCommand(getMenuType())));
                    }
                });
            }
        } else {

            mViewMenuButton.setVisibility(View.GONE);


            // The floating layout is shown only when the preferences panel is not already visible,
            // so the two never appear together here.
            if (restoPrefsLayout != null && restoPrefsLayout.getVisibility() != View.VISIBLE) {
                floatingLayout.setVisibility(View.VISIBLE);
            }
            takeOutToggleMain.setVisibility(View.GONE);
            deliveryToggleMain.setVisibility(View.GONE);
            inRestaurantToggleMain.setVisibility(View.GONE);
            mPayButton.setVisibility(View.GONE);
            takeOutToggle.setVisibility(View.GONE);
            deliveryToggle.setVisibility(View.GONE);
            inRestaurantToggle.setVisibility(View.GONE);

            // A single menu type without pay-at-counter skips the toggle panel entirely and uses
            // the single-flow buttons.
            if (menuTypes != null && menuTypes.size() == 1 &&
                    !restaurant.getPreferences().getPayAtCounterFlag()) {

                restoPrefsLayout.setVisibility(View.GONE);
                showHideSingleOrderFlowsButtons(menuTypes);
            } else {
                // The pay entry in the panel needs both the pay-at-counter preference and
                // mShowPayButton.
                if (restaurant.getPreferences().getPayAtCounterFlag() && mShowPayButton) {
                    payLayout.setVisibility(View.VISIBLE);
                } else {
                    payLayout.setVisibility(View.GONE);
                }

                // Each type's toggle is enabled only if the matching restaurant preference allows
                // it; the menus collected for types 1 and 2 feed the prep-time labels below.
                for (Integer menuType : menuTypes) {
                    switch (menuType) {
                        case 1:
                            if (getRestaurant().getPreferences().getTakeOutFlag()) {
                                takeOutToggle.setOnClickListener(SinglePageRestaurantDetailActivity.this);
                                takeOutToggle.setVisibility(View.VISIBLE);
                                takeOutToggleMain.setVisibility(View.VISIBLE);
                                takeout = RestaurantUtils.getFilteredMenus(orderManager, restaurant, menuType, false);
                            }
                            break;
                        case 2:
                            if (getRestaurant().getPreferences().getDeliveryFlag()) {
                                deliveryToggle.setOnClickListener(SinglePageRestaurantDetailActivity.this);
                                deliveryToggle.setVisibility(View.VISIBLE);
                                deliveryToggleMain.setVisibility(View.VISIBLE);
                                delivery = RestaurantUtils.getFilteredMenus(orderManager, restaurant, menuType, false);
                            }
                            break;
                        case 3:
                            // Type 3 is shown when either quick order or in-restaurant ordering is
                            // on.
                            if (getRestaurant().getPreferences().getQuickOrderFlag() ||
                                    getRestaurant().getPreferences().getInRestaurantOrderFlag()) {
                                inRestaurantToggle.setOnClickListener(SinglePageRestaurantDetailActivity.this);
                                inRestaurantToggle.setVisibility(View.VISIBLE);
                                inRestaurantToggleMain.setVisibility(View.VISIBLE);
                            }

                            if (restaurant.isAllInfoLoaded()) {
                                // Without in-restaurant ordering, the dine-in label is replaced
                                // with the restaurant's quick order type.
                                if (!restaurant.getPreferences().getInRestaurantOrderFlag()) {
                                    ((TextView) inRestaurantToggle.findViewById(R.id.dine_in_text)).
                                            setText(restaurant.getQuickOrderType().toString());
                                }
                            }

                            break;
                        default:
                            break;
                    }
                }

                // When this flag is set, both prep-time labels are hidden and no earliest time is
                // computed for either flow.
                if (getRestaurant().getVarLeadTime(1)) {

                    View takeoutPrepTimeLbl = findViewById(R.id.take_out_prep_time_lbl);
                    View deliveryPrepTimeLbl = findViewById(R.id.delivery_prep_time_lbl);
                    takeoutPrepTimeLbl.setVisibility(View.GONE);
                    deliveryPrepTimeLbl.setVisibility(View.GONE);
                } else {

                    View takeoutPrepTimeLbl = findViewById(R.id.take_out_prep_time_lbl);
                    takeoutPrepTimeLbl.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this),
                            PorterDuff.Mode.SRC_IN));
                    View deliveryPrepTimeLbl = findViewById(R.id.delivery_prep_time_lbl);
                    deliveryPrepTimeLbl.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this),
                            PorterDuff.Mode.SRC_IN));
                    TextView takeoutPrepTimeLblTv = (TextView) findViewById(R.id.take_out_prep_time_lbl_tv);
                    TextView deliveryPrepTimeLblTv = (TextView) findViewById(R.id.delivery_prep_time_lbl_tv);


                    // Stays null when the takeout toggle was not enabled, because takeout is then
                    // still the empty list created above.
                    Date nearestAvailableTimeTakeOut = null;

                    if (takeout != null && !takeout.isEmpty()) {

                        // The earliest time is seeded from the first takeout menu; the loop below
                        // keeps the minimum over all of them.
                        List<AvailabilitySchedule> availabilitySchedules = takeout.get(0).getAvailabilitySchedule();
                        List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);

                        nearestAvailableTimeTakeOut = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);
                    }

                    // find the earliest available time today over all takeout menus;
                    // it stays null if no takeout menu has a time frame today
                    for (Menu m : takeout) {

                        List<AvailabilitySchedule> availabilitySchedules = m.getAvailabilitySchedule();
                        List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);


                        Date nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);
                        //For each takeout menu-section we will get the earliest available time today.
                        //if nearestAvailableTime less than nearestAvailableTimeTakeOut
                        // replace nearestAvailableTimeTakeOut with nearestAvailableTime
                        if (nearestAvailableTime != null && (nearestAvailableTimeTakeOut == null
                                || nearestAvailableTime.compareTo(nearestAvailableTimeTakeOut) < 0)) {
                            nearestAvailableTimeTakeOut = nearestAvailableTime;
                        }
                    }


                    // get current time
                    Calendar c = new GregorianCalendar(restaurant.getTimeZone());
                    Date now = c.getTime();

                    //Statement to check whether nearestAvailableTimeTakeOut is null
                    if (nearestAvailableTimeTakeOut == null) {
                        takeoutPrepTimeLbl.setVisibility(View.GONE);
                    } else if (now.compareTo(nearestAvailableTimeTakeOut) > 0) {
                        takeoutPrepTimeLbl.setVisibility(View.VISIBLE);
                        // Once the earliest takeout time has passed, the label shows the lead time
                        // from getPickUpTimeIncrement(1); before it, it shows the opening time and
                        // the clock icon is hidden.
                        takeoutPrepTimeLblTv.setText(String.format(getResources().getString(R.string.takes), getRestaurant().getPickUpTimeIncrement(1)));
                    } else if (now.compareTo(nearestAvailableTimeTakeOut) < 0)
                    //Statement to check whether nearestAvailableTimeTakeOut is later in time than now
                    //compareTo < o returns a negative number ifnearestAvailableTimeTakeOut is later in time than now
                    {
                        takeoutPrepTimeLbl.setVisibility(View.VISIBLE);
                        takeoutPrepTimeLblTv.setText(String.format(getResources().getString(R.string.after), Utils.formatHumanTime(restaurant.getTimeZone(), nearestAvailableTimeTakeOut)));
                        imageViewClockTakeOut.setVisibility(View.GONE);
                    }


                    Date nearestAvailableTime = null;

                    // Stays null when the delivery toggle was not enabled, because delivery is
                    // then still the empty list created above.
                    if (delivery != null && !delivery.isEmpty()) {

                        List<AvailabilitySchedule> availabilitySchedules = delivery.get(0).getAvailabilitySchedule();
                        List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);

                        nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);
                    }

                    // find the earliest available time today over all delivery menus
                    for (Menu m : delivery) {

                        List<AvailabilitySchedule> availabilitySchedules = m.getAvailabilitySchedule();
                        List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);
                        Date nearest = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);

                        if (nearest != null && (nearestAvailableTime == null
                                || nearest.compareTo(nearestAvailableTime) < 0))
                        //for each delivery menu we will get above the earliest available time
                        //so compareTo < 0 means that nearest < nearestAvailableTime
                        // if nearest is less than nearestAvailableTime
                        // replace nearestAvailableTime with nearest
                        {
                            nearestAvailableTime = nearest;
                        }
                    }

                    if (nearestAvailableTime == null) {
                        deliveryPrepTimeLbl.setVisibility(View.GONE);
                    } else if (now.compareTo(nearestAvailableTime) > 0)
                    //Statement to check whether nearestAvailableTime has already passed
                    {
                        // Delivery mirrors takeout but reads getPickUpTimeIncrement(2); an exact
                        // tie with now again leaves the label untouched.
                        deliveryPrepTimeLbl.setVisibility(View.VISIBLE);
                        deliveryPrepTimeLblTv.setText(String.format(getResources().getString(R.string.takes), getRestaurant().getPickUpTimeIncrement(2)));
                    } else if (now.compareTo(nearestAvailableTime) < 0)
                    //Statement to check whether nearestAvailableTime is later in time than now
                    //compareTo < o returns a negative number if nearestAvailableTime is later in time than now
                    {
                        deliveryPrepTimeLbl.setVisibility(View.VISIBLE);
                        deliveryPrepTimeLblTv.setText(String.format(getResources().getString(R.string.after), Utils.formatHumanTime(restaurant.getTimeZone(), nearestAvailableTime)));
                        imageViewClockDelivery.setVisibility(View.GONE);
                    }

                }
                // The scroll view tracks the menu button if it ended up visible, otherwise the
                // floating layout.
                if (mViewMenuButton.getVisibility() == View.VISIBLE) {
                    scrollView.setFloatingButton(mViewMenuButton);
                } else {
                    scrollView.setFloatingButton(floatingLayout);
                }
            }

        }

    }
}
