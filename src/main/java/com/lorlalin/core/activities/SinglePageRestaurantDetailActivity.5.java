package com.lorlalin.core.activities;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.PagerAdapter;
import com.lorlalin.core.api.model.AvailabilitySchedule;
import com.lorlalin.core.api.model.CurrentEvent;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.SpecialEvent;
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
import com.lorlalin.core.ui.FixedSpeedScroller;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.ui.widgets.CirclePageIndicator;
import com.lorlalin.core.ui.widgets.PullToZoomScrollViewEx;
import com.lorlalin.core.utils.RestaurantUtils;
import com.lorlalin.core.utils.Utils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class SinglePageRestaurantDetailActivity extends BaseRestaurantActivity implements View.OnClickListener,
                             DataControllerFragment.ActionHandler,
                             EditTextDialogFragment.Callback, OnUserCardsChangedListener, OnUserSignin,
                             CreditCardChoosenListener, OnUserMembershipCardsChangedListener, EditTextDialogFragmentV2.EditTextDialogFragment2Listener,
                             EventFragment.EventFragmentLister, DiscountFragment.DiscountFragmentListener, CardFragment.CardFragmentListener,
                             ShowEditCardDialog.ShowEditCardDialogEditListener, LeftSlideFragment.LeftSlideFragmentListener {

  /**
   * Cleared when the expanded plus control is tapped.
   */
  boolean isCardManageDialogOpen = false;

  private View mViewMenuButton;

  /**
   * Starts true. Pay-at-counter options are offered only while this is set.
   */
  private boolean mShowPayButton = true;

  private PullToZoomScrollViewEx scrollView;

  /**
   * Customize the drawables on the bottom bar using the brand of this restaurant.  Also check
   * to see what menus are available and that the restaurant is loaded.
   */
  private void initBottomBar() {
    OrderServiceManager orderManager = getOrderManager();
    Restaurant restaurant = getRestaurant();

    final View plusControl = findViewById(R.id.manage_flows);

    final ImageView plusIcon = (ImageView) findViewById(R.id.plus_control_icn);
    Drawable plus = getResources().getDrawable(R.drawable.plus_control);
    // mutate() gives this drawable its own state, so the brand tint does not spread to other
    // drawables loaded from the same resource.
    plus.mutate();
    plus.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(SinglePageRestaurantDetailActivity.this), PorterDuff.Mode.SRC_IN));

    plusIcon.setImageDrawable(plus);
    plusControl.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Tapping the expanded control closes it and clears the dialog flag.
        isCardManageDialogOpen = false;
        plusControl.setVisibility(View.GONE);
        plusIcon.setImageResource(R.drawable.plus_control);
      }
    });

    plusIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        // setImageResource loads an untinted drawable, so the tint is set on the ImageView itself.
        // It then stays applied to images set later, including the one restored on close.
        plusIcon.setImageResource(R.drawable.plus_control_rotated);
        plusControl.setVisibility(View.VISIBLE);
              plusIcon.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(SinglePageRestaurantDetailActivity.this),
                      PorterDuff.Mode.SRC_IN));
      }
    });

    Drawable drawable2 = getResources().getDrawable(R.drawable.order_button_round);
    drawable2.mutate();
    drawable2.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(SinglePageRestaurantDetailActivity.this),
            PorterDuff.Mode.SRC_IN));

    View closedLayout = findViewById(R.id.closed_layout);

    closedLayout.setVisibility(View.GONE);

    // Until all restaurant info is loaded, the menu button stays hidden and nothing else in the
    // bar is set up. The closed banner was already hidden above.
    if (!restaurant.isAllInfoLoaded()) {
      // hide menu toggle button
      mViewMenuButton.setVisibility(View.GONE);
      return;
    }
    mViewMenuButton.setVisibility(View.VISIBLE);
    // set width of menu toggle
    ViewGroup.LayoutParams params = mViewMenuButton.getLayoutParams();
    // The cast requires the menu button's parent to be a CoordinatorLayout.
    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) params;
    // On a 1080 px wide display, the button is 540 px wide and (1080 / 3.3) / 2.63 ≈ 124 px high.
    layoutParams.width = Utils.getDisplayWidth(this) / 2;
    layoutParams.height = (int) ((Utils.getDisplayWidth(this) / 3.3) / 2.63);
    mViewMenuButton.setLayoutParams(layoutParams);
    mViewMenuButton.setBackground(drawable2);

    final ImageView menuIcon = (ImageView) findViewById(R.id.view_menu_image);
    RelativeLayout.LayoutParams menuIconLayoutParams = (RelativeLayout.LayoutParams) menuIcon.getLayoutParams();
    // On a 1080 px display, the icon is about 54 px wide and 54.5 × 1.42 ≈ 77 px high.
    menuIconLayoutParams.width = (int) ((Utils.getDisplayWidth(this) / 3.3) / 6.0);
    menuIconLayoutParams.height = (int) (((Utils.getDisplayWidth(this)) / 3.3) / 6.0 * 1.42);
    menuIcon.setLayoutParams(menuIconLayoutParams);
    menuIcon.setVisibility(View.GONE);
    closedLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.mgn_primary));

    TextView viewMenuTxt = (TextView) findViewById(R.id.view_menu_text);
    TextView closedText = (TextView) findViewById(R.id.bar_closed_text);
    TextView operationHours = (TextView) findViewById(R.id.bar_operation_hours);
    viewMenuTxt.setText(R.string.label_browse_menus);

    List<Integer> menuTypes = RestaurantUtils.getAvailableMenuTypes(orderManager, restaurant);

    setMenuType(0);

    // A closed restaurant shows the closed banner. The hours line appears only when the order
    // manager returns hours.
    if (RestaurantUtils.restaurantIsClosed(restaurant)) {
      closedLayout.setVisibility(View.VISIBLE);
      closedText.setText(restaurant.getName().toUpperCase(Locale.getDefault()) + " " + getString(R.string.part_currently_closed));

      Pair<Date, Date> hours = orderManager.getOperationHours(restaurant);

      if (hours == null) {
        operationHours.setVisibility(View.GONE);
      } else {
        StringBuilder closedTime = new StringBuilder();
        closedTime.append(String.format(getString(R.string.label_operation_hours), Utils.formatHumanTime(getRestaurant().getTimeZone(), hours.first),
                Utils.formatHumanTime(getRestaurant().getTimeZone(), hours.second)));
        // The zone ID is appended only when the restaurant is in another time zone than the
        // device.
        if (getRestaurant().isInAnotherTimeZone()) {
          closedTime.append("(" + getRestaurant().getTimeZone().getID() + ")");
        }
        operationHours.setVisibility(View.VISIBLE);
        operationHours.setText(closedTime.toString());
      }
    } else if (getRestaurant() != null && getRestaurant().getPreferences() != null) {
      // The browse-only message shows only while the closed flag is off. A set closed flag shows
      // the closed message instead.
      if (getRestaurant().getPreferences().getBrowseOnlyFlag() && !getRestaurant().getClosedFlag()) {
        closedLayout.setVisibility(View.VISIBLE);
        operationHours.setVisibility(View.GONE);
        closedText.setText(String.format(getString(R.string.does_not_accept), restaurant.getName().toUpperCase()));
      } else if (getRestaurant().getClosedFlag()) {
        closedLayout.setVisibility(View.VISIBLE);
        operationHours.setVisibility(View.GONE);
        closedText.setText(restaurant.getName().toUpperCase(Locale.getDefault()) + " " + getString(R.string.part_currently_closed));
      }
    }

    TextView orderTypeDineinTxt = findTextView(R.id.dine_in_text_plus);
    TextView orderTypeTakeoutTxt = findTextView(R.id.take_out_text_plus);
    TextView orderTypeDeliveryTxt = findTextView(R.id.delivery_text_plus);
    TextView payButtonText = findTextView(R.id.pay_button_text_plus);

    ImageView orderTypeDineInIcn = findImageView(R.id.dine_in_image_plus);
    ImageView orderTypeTakeoutIcn = findImageView(R.id.take_out_image_plus);
    ImageView orderTypeDeliveryIcn = findImageView(R.id.delivery_image_plus);
    ImageView payButtonIcn = findImageView(R.id.pay_icon_image_plus);

    Drawable dineInIcn = getResources().getDrawable(R.drawable.dine_in);
    Drawable takeoutIcn = getResources().getDrawable(R.drawable.take_out_menu);
    Drawable deliveryIcn = getResources().getDrawable(R.drawable.ordertype_delivery);
    Drawable payIcn = getResources().getDrawable(R.drawable.pay_icon_menu);

    orderTypeDineinTxt.setTextColor(Utils.getBrandActiveColor(this));
    orderTypeTakeoutTxt.setTextColor(Utils.getBrandActiveColor(this));
    orderTypeDeliveryTxt.setTextColor(Utils.getBrandActiveColor(this));
    payButtonText.setTextColor(Utils.getBrandActiveColor(this));

    dineInIcn.mutate();
    dineInIcn.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));

    takeoutIcn.mutate();
    takeoutIcn.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));

    deliveryIcn.mutate();
    deliveryIcn.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));

    payIcn.mutate();
    payIcn.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));

    orderTypeDineInIcn.setImageDrawable(dineInIcn);
    orderTypeDeliveryIcn.setImageDrawable(deliveryIcn);
    orderTypeTakeoutIcn.setImageDrawable(takeoutIcn);
    payButtonIcn.setImageDrawable(payIcn);

    findTextView(R.id.browse_in_text);


    final View takeOutToggle = plusControl.findViewById(R.id.take_out_layout);
    final View deliveryToggle = plusControl.findViewById(R.id.delivery_layout);
    // used for dine-in and quick order toggles
    final View inRestaurantToggle = plusControl.findViewById(R.id.dine_in_layout);
    final View payLayout = plusControl.findViewById(R.id.layout_pay_button);

    List<Menu> takeout = new ArrayList<>();
    List<Menu> delivery = new ArrayList<>();
    // With no menu types, only pay-at-counter can offer an action. The menu button stays hidden
    // unless the restaurant is browse-only.
    if (menuTypes.isEmpty()) {
      if (!hasAcceptedFlows() && mShowPayButton && getRestaurant().getPreferences().getPayAtCounterFlag()) {
        mViewMenuButton.setVisibility(View.GONE);
        if (getRestaurant() != null && getRestaurant().getPreferences() != null &&
                getRestaurant().getPreferences().getBrowseOnlyFlag()) {
          mViewMenuButton.setVisibility(View.VISIBLE);
        }
        showHideSingleOrderFlowsButtons(menuTypes);
      } else if (mShowPayButton && getRestaurant().getPreferences().getPayAtCounterFlag()) {
        plusIcon.setVisibility(View.VISIBLE);
      }
    } else {
      // Every toggle is hidden first, so only the flows enabled below end up visible.
      mViewMenuButton.setVisibility(View.GONE);
      takeOutToggle.setVisibility(View.GONE);
      deliveryToggle.setVisibility(View.GONE);
      inRestaurantToggle.setVisibility(View.GONE);
      payLayout.setVisibility(View.GONE);

      // One menu type with no pay-at-counter uses the single-flow buttons instead of the plus
      // menu.
      if (menuTypes != null && menuTypes.size() == 1 && !restaurant.getPreferences().getPayAtCounterFlag()) {
        showHideSingleOrderFlowsButtons(menuTypes);
      } else {
        if (restaurant.getPreferences().getPayAtCounterFlag() && mShowPayButton) {
          payLayout.setVisibility(View.VISIBLE);
        } else {
          payLayout.setVisibility(View.GONE);
        }
        // Menu type 1 is takeout, 2 is delivery and 3 is in-restaurant or quick order. Other
        // values show no toggle. Each toggle appears only if its preference flag allows it.
        for (Integer menuType : menuTypes) {
          switch (menuType) {
            case 1:
              if (getRestaurant().getPreferences().getTakeOutFlag()) {
                takeOutToggle.setOnClickListener(this);
                takeOutToggle.setVisibility(View.VISIBLE);
                takeout = RestaurantUtils.getFilteredMenus(orderManager, restaurant, menuType, false);
              }
              break;
            case 2:
              if (getRestaurant().getPreferences().getDeliveryFlag()) {
                deliveryToggle.setOnClickListener(this);
                deliveryToggle.setVisibility(View.VISIBLE);
                delivery = RestaurantUtils.getFilteredMenus(orderManager, restaurant, menuType, false);
              }
              break;
            case 3:
              if (getRestaurant().getPreferences().getQuickOrderFlag() ||
                      getRestaurant().getPreferences().getInRestaurantOrderFlag()) {
                inRestaurantToggle.setOnClickListener(this);
                inRestaurantToggle.setVisibility(View.VISIBLE);
              }
              if (restaurant.isAllInfoLoaded()) {
                if (!restaurant.getPreferences().getInRestaurantOrderFlag()) {
                  TextView orderTypeTextPlus = (TextView) inRestaurantToggle.findViewById(R.id.dine_in_text_plus);
                  // When in-restaurant ordering is off, the toggle is reached only through the
                  // quick order flag, so it shows the quick order type in place of the dine-in
                  // text.
                  orderTypeTextPlus.setText(restaurant.getQuickOrderType().toString());
                }
              }
              break;
          }
        }

        // A single check with argument 1 decides the prep-time labels for both takeout and
        // delivery.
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

          // Compute nearest available times for takeout and delivery.  For each type of ordering we
          // check if it is available based on these times and determine whether its label
          // should be hidden or not.

          Date nearestAvailableTimeTakeOut = null;


          // The takeout list is filled only when the takeout flag allowed the toggle. For a
          // disabled flow the list stays empty, the nearest time stays null, and the label is
          // hidden.
          if (takeout != null && !takeout.isEmpty()) {
            List<AvailabilitySchedule> availabilitySchedules = takeout.get(0).getAvailabilitySchedule();
            List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);
            nearestAvailableTimeTakeOut = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);
          }

          for (Menu m : takeout) {
            List<AvailabilitySchedule> availabilitySchedules = m.getAvailabilitySchedule();
            List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);
            Date nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);

            // Seeded with the first takeout menu's time, so the loop keeps the earliest
            // nearest-available time across all takeout menus. The first menu compares equal to
            // itself and leaves the seed unchanged.
            if (nearestAvailableTime.compareTo(nearestAvailableTimeTakeOut) < 0) {
              nearestAvailableTimeTakeOut = nearestAvailableTime;
            }
          }
          // Date holds an instant with no zone, so the restaurant zone here does not change the
          // comparisons below. It matters only where times are formatted.
          Calendar c = new GregorianCalendar(restaurant.getTimeZone());
          Date now = c.getTime();
          // A null nearest time hides the label. If now is after it, the label shows the pickup
          // increment for type 1. If now is before it, the label shows the time ordering opens. If
          // now equals it exactly, neither branch runs and the label keeps whatever state it had.
          if (nearestAvailableTimeTakeOut == null) {
            takeoutPrepTimeLbl.setVisibility(View.GONE);
          } else if (now.compareTo(nearestAvailableTimeTakeOut) > 0) {
            takeoutPrepTimeLbl.setVisibility(View.VISIBLE);
            takeoutPrepTimeLblTv.setText(String.format(getResources().getString(R.string.takes),
                    getRestaurant().getPickUpTimeIncrement(1)));
          } else if (now.compareTo(nearestAvailableTimeTakeOut) < 0) {
            takeoutPrepTimeLbl.setVisibility(View.VISIBLE);
            takeoutPrepTimeLblTv.setText(String.format(getResources().getString(R.string.after),
                    Utils.formatHumanTime(restaurant.getTimeZone(), nearestAvailableTimeTakeOut)));
          }

          Date nearestAvailableTime = null;

          if (delivery != null && !delivery.isEmpty()) {
            List<AvailabilitySchedule> availabilitySchedules = delivery.get(0).getAvailabilitySchedule();
            List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);
            nearestAvailableTime = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);
          }

          for (Menu m : delivery) {
            List<AvailabilitySchedule> availabilitySchedules = m.getAvailabilitySchedule();
            List<Pair<Date, Date>> timeFrames = RestaurantUtils.getTimeFramesForToday(getRestaurant(), availabilitySchedules);
            Date nearest = RestaurantUtils.getNearestAvailableTime(getRestaurant(), timeFrames);
            // Same earliest-time scan as for takeout, applied to the delivery menus.
            if (nearest.compareTo(nearestAvailableTime) < 0) {
              nearestAvailableTime = nearest;
            }
          }

          // Same four outcomes as takeout, using the pickup increment for type 2.
          if (nearestAvailableTime == null) {
            deliveryPrepTimeLbl.setVisibility(View.GONE);
          } else if (now.compareTo(nearestAvailableTime) > 0) {
            deliveryPrepTimeLbl.setVisibility(View.VISIBLE);
            deliveryPrepTimeLblTv.setText(String.format(getResources().getString(R.string.takes),
                    getRestaurant().getPickUpTimeIncrement(2)));
          } else if (now.compareTo(nearestAvailableTime) < 0) {
            deliveryPrepTimeLbl.setVisibility(View.VISIBLE);
            deliveryPrepTimeLblTv.setText(String.format(getResources().getString(R.string.after),
                    Utils.formatHumanTime(restaurant.getTimeZone(), nearestAvailableTime)));
          }
        }
        // The floating plus button is attached to the scroll view only on the multi-flow path.
        scrollView.setFloatingButton(plusIcon);
      }

    }


  }


  /**
   * Populate the chef specials pager with the current events and the specials that are not expired.
   */
  private void initChefSpecials() {
    LinearLayout featuresLayout = (LinearLayout) findViewById(R.id.features_layout);

    ViewPager specialsPager = (ViewPager) findViewById(R.id.events_pager);
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) specialsPager.getLayoutParams();
    // The pager is 18% of the display height, e.g. 1920 px gives 345 px.
    params.height = (int) (Utils.getDisplayHeight(this) * 0.18);
    specialsPager.setLayoutParams(params);

    List<CurrentEvent> currentEvents;
    List<Fragment> fragments = new ArrayList<>();
    int eventsCount = 0;
    Restaurant restaurant = getRestaurant();
    currentEvents = null;
    // Current events come first and specials after, which fixes the page order.
    if (null != restaurant.getCurrentEvents() && restaurant.getCurrentEvents().size() > 0) {
      currentEvents = restaurant.getCurrentEvents();
      eventsCount += restaurant.getCurrentEvents().size();
      for (CurrentEvent currentEvent : currentEvents) {
        fragments.add(EventFragment.newInstance(false, currentEvent, null));
      }
    }

    if (null != restaurant.getSpecials() && restaurant.getSpecials().size() > 0) {
      for (SpecialEvent specialEvent : restaurant.getSpecials()) {
        // Only a status of "Expired", in any letter case, is left out. Every other status gets a
        // page.
        if (!specialEvent.getStatus().equalsIgnoreCase("Expired")) {
          specialEvent.getName();
          fragments.add(EventFragment.newInstance(true, null, specialEvent));
          eventsCount++;
        }
      }


    }

    new FixedSpeedScroller(this).applyTo(specialsPager);

    PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);
    specialsPager.setAdapter(pagerAdapter);

    CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
    // The indicator appears only when there are two or more pages to move between.
    if (fragments != null && fragments.size() > 1) {
      pageIndicator.setVisibility(View.VISIBLE);
      pageIndicator.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
      pageIndicator.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));
      pageIndicator.setViewPager(specialsPager);
      pageIndicator.setRadius(Utils.dpToPx(this, 5.0F));
    } else {
      pageIndicator.setVisibility(View.GONE);
    }
    specialsPager.setCurrentItem(0);
    // The negative margin is 28% of the display width, e.g. -302 px at 1080 px, so neighbouring
    // pages overlap the current one.
    specialsPager.setPageMargin(-1 * (int) (Utils.getDisplayWidth(this) * 0.28));
    specialsPager.setHorizontalFadingEdgeEnabled(true);

    // eventsCount matches the number of pages, so the section is hidden when there is nothing to
    // show.
    featuresLayout.setVisibility(eventsCount == 0 ? View.GONE : View.VISIBLE);
  }

}
