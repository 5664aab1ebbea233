/*
 * Binding adapters for the restaurant details screen that data binding calls whenever the named
 * layout attributes change: a pulsing share icon, a notice about order flows that have stopped, a
 * specials pager or list, an offers, rewards and discounts pager, a pager of loyalty, gift and
 * membership cards, and the plus-control menu. Each adapter is static and keeps no fields, so any
 * state between calls lives in the views: the adapters already set on pagers and lists, and the
 * discount pager's tag, which records that its scale-in animation has run. Several adapters cast
 * the view's context to FragmentActivity to get the support FragmentManager or to find views, and
 * specials clicks cast it to ControllerInteraction, so the host must be such an activity.
 */
package com.lorlalin.core.new_arch.details;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.databinding.BindingAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorlalin.core.R;
import com.lorlalin.core.adapters.EventItemsListAdapter;
import com.lorlalin.core.adapters.PagerStateAdapter;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.api.model.CardReward;
import com.lorlalin.core.api.model.CurrentEvent;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.CustomerMembership;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.Promotions;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.api.model.Reward;
import com.lorlalin.core.api.model.SpecialEvent;
import com.lorlalin.core.api.model.SpecialHolder;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.fragments.CardFragment;
import com.lorlalin.core.fragments.DiscountFragment;
import com.lorlalin.core.fragments.EventFragment;
import com.lorlalin.core.fragments.OfferAndRewardIconFragment;
import com.lorlalin.core.fragments.RewardsFragment;
import com.lorlalin.core.new_arch.details.controller.ControllerInteraction;
import com.lorlalin.core.ui.AnimatedScaleDrawable;
import com.lorlalin.core.ui.FixedSpeedScroller;
import com.lorlalin.core.ui.widgets.CirclePageIndicator;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bindings for Restaurant Details View
 */
public class DetailBindings {
    /**
     * Log tag built from the class name, used by the logging in the offers and discounts adapter.
     */
    private static final String TAG = DetailBindings.class.getSimpleName();

    /**
     * When the bound visibility is VISIBLE the share icon is drawn at full alpha; any other value
     * sets alpha to 0, which hides the image while the view keeps its place in the layout, because
     * the view's own visibility is never changed.
     */
    @BindingAdapter("animatedPulseVisibility")
    public static void setAnimatedPulseVisibility(ImageView view, int visibility) {
        if (visibility == View.VISIBLE) {
            boolean mock = "".equals("mock");
            if (mock) {

                view.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.share_btn));
                view.setAlpha(1f);

            } else {

                // Alpha is restored first so an icon that was earlier hidden by the else branch
                // below becomes visible again.
                view.setAlpha(1f);

                // The drawable wraps the share button image and is told to scale from 1.1 down to
                // 1 on each run.
                AnimatedScaleDrawable pulseDrawable = new AnimatedScaleDrawable(
                        ContextCompat.getDrawable(view.getContext(), R.drawable.share_btn));
                pulseDrawable.setFromScale(1.1f);
                pulseDrawable.setToScale(1f);
                // The interpolator multiplies progress by cycles and keeps the fraction, so one
                // run plays two accelerated pulses: input 0.25 gives 0.5, 0.5 wraps back to 0, and
                // 0.75 gives 0.5 again, each value then passed through AccelerateInterpolator.
                pulseDrawable.setInterpolator(new Interpolator() {
                    float cycles = 2f;
                    Interpolator interpolator = new AccelerateInterpolator();

                    @Override
                    public float getInterpolation(float input) {
                        input = (cycles * input) % 1f;
                        return interpolator.getInterpolation(input);
                    }
                });
                // With two cycles in 500 ms each pulse lasts about 250 ms.
                pulseDrawable.setDuration(500);
                // A new drawable is built and started on every VISIBLE bind, so a rebind restarts
                // the pulse from the beginning.
                view.setImageDrawable(pulseDrawable);
                pulseDrawable.start();
            }

        } else {
            view.setAlpha(0f);
        }
    }

    /**
     * Shows a notice naming the order types the restaurant has stopped accepting for now; the nine
     * attributes must all be bound together for data binding to call it.
     */
    @BindingAdapter({"isTakeOutFlowNotEnd", "isDeliveryFlowNotEnd","isDineInOrQuickOrderFlowNotEnd",
            "isDeliveryFlowEnabled","isDineInOrQuickOrderFlowEnabled","isTakeOutFlowEnabled","isClosed",
            "restaurantName", "isLoading"})
    public static void setMessageForFinishFlow(TextView isOpenMsg, boolean isTakeOutFlowNotEnd, boolean isDeliveryFlowNotEnd,
                                               boolean isDineInOrQuickOrderFlowNotEnd, boolean isDeliveryFlowEnabled,
                                               boolean isDineInOrQuickOrderFlowEnabled, boolean isTakeOutFlowEnabled, boolean isClosed, String restaurantName, boolean isLoading) {

        // While loading, the notice is made INVISIBLE rather than GONE, so it keeps its space and
        // the layout does not jump when loading ends; the text is left as it was.
        if (isLoading) {
            isOpenMsg.setVisibility(View.INVISIBLE);
            return;
        }

        // The notice shows only when the restaurant is open and at least one enabled flow has
        // ended. For example, take-out enabled and ended with delivery enabled and still running
        // makes it VISIBLE; a closed restaurant always makes it GONE.
        boolean isHiddenAboutOrderingNow = !isClosed && ( (isTakeOutFlowEnabled && !isTakeOutFlowNotEnd)
                || (isDeliveryFlowEnabled && !isDeliveryFlowNotEnd) || (isDineInOrQuickOrderFlowEnabled && !isDineInOrQuickOrderFlowNotEnd));
        isOpenMsg.setVisibility(isHiddenAboutOrderingNow ? View.VISIBLE : View.GONE);
        // Builds a comma-separated list of the ended, enabled flows in a fixed order: take out,
        // delivery, dine in. It uses the same tests as the visibility rule, so whenever the notice
        // is visible the list holds at least one label; e.g. take out and dine in ended gives
        // "take-out label, dine-in label".
        StringBuilder ordersType = new StringBuilder();
        if(!isTakeOutFlowNotEnd && isTakeOutFlowEnabled) {
            ordersType.append(isOpenMsg.getContext().getResources().getString(R.string.label_take_out));
        }
        if(!isDeliveryFlowNotEnd && isDeliveryFlowEnabled) {
            if(ordersType.length() > 0) {
                ordersType.append(", ");
            }
            ordersType.append(isOpenMsg.getContext().getResources().getString(R.string.label_delivery));
        }
        if(!isDineInOrQuickOrderFlowNotEnd && isDineInOrQuickOrderFlowEnabled) {
            if(ordersType.length() > 0) {
                ordersType.append(", ");
            }
            ordersType.append(isOpenMsg.getContext().getResources().getString(R.string.label_dine_in));
        }

        // The text is formatted even when the notice is GONE, so a later change that only flips
        // visibility still shows current wording.
        isOpenMsg.setText(isOpenMsg.getContext().getString(R.string.msg_not_accept_right_now, restaurantName, ordersType.toString()));
    }

    /**
     * Fills the specials area either as a vertical list (expanded) or as a horizontal pager of
     * event pages (collapsed); a null holder returns at once and leaves every view as it was.
     */
    @BindingAdapter({"specialHolder", "isExpanded", "isTimeSlotsEnded"})
    public static void initSpecials(LinearLayout view, SpecialHolder specialHolder,
                                    final boolean isExpanded, boolean isTimeSlotsForCurrentDayEnded) {

        if(specialHolder == null) {
            return;
        }
        List<CurrentEvent> currentEventsFromRestaurant = specialHolder.getCurrentEvents();

        List<SpecialEvent> specials = specialHolder.getSpecials();

        List<CurrentEvent> currentEvents = null;
        boolean isWasChanging = false;
        // When the day's time slots have ended, every current event and special is marked disabled
        // in place on the holder's own objects; isWasChanging turns true only if at least one such
        // item exists, and is used later to refresh an existing pager.
        if(isTimeSlotsForCurrentDayEnded){
            if(currentEventsFromRestaurant!=null) {
                for (CurrentEvent currentEvent : currentEventsFromRestaurant) {
                    isWasChanging = true;
                    currentEvent.setDisabled(true);
                }
            }
            if(specials != null){
                for(SpecialEvent special : specials){
                    isWasChanging = true;
                    special.setDisabled(true);
                }
            }
        }
        // All views are looked up inside the bound layout, so it must contain the events pager,
        // the page indicator and the expanded recycler view.
        final Context context = view.getContext();
        final ViewPager specialsPager = (ViewPager) view.findViewById(R.id.events_pager);
        CirclePageIndicator pageIndicator = (CirclePageIndicator) view.findViewById(R.id.pageIndicator);
        // The layout manager and the disabled nested scrolling are applied on every bind, so the
        // list scrolls with its parent instead of on its own.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayout.VERTICAL, false);
        final RecyclerView expandedSpecylRecyclerView = (RecyclerView) view.findViewById(R.id.expanded_specials_rv);
        expandedSpecylRecyclerView.setLayoutManager(linearLayoutManager);
        expandedSpecylRecyclerView.setNestedScrollingEnabled(false);

        // Expanded mode shows only the specials list; current events are not placed in the list
        // and the pager and its indicator are hidden.
        if(isExpanded) {
            expandedSpecylRecyclerView.setVisibility(View.VISIBLE);
            specialsPager.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
            // The list adapter is created once, on the first expanded bind with specials; later
            // binds only notify it so changed flags such as disabled are redrawn. The container's
            // visibility is set only at creation.
            if(expandedSpecylRecyclerView.getAdapter() == null && specials.size() > 0) {

                final EventItemsListAdapter adapter = new EventItemsListAdapter(context, specials);

                expandedSpecylRecyclerView.setAdapter(adapter);

                view.setVisibility(specials.size() == 0 ? View.GONE : View.VISIBLE);

                // Clicks go through the activity as ControllerInteraction to the special-event
                // controller, each resolving the tapped event by its adapter position, with the
                // add button handled separately from a tap on the row.
                adapter.setOnItemClickListener(new EventItemsListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        ((ControllerInteraction) context).getSpecialEventController().showDetails(adapter.getEventWithPosition(position));
                    }

                    @Override
                    public void onAddItemClick(View view, int position) {
                        ((ControllerInteraction) context).getSpecialEventController().addMenuItemClick(view, adapter.getEventWithPosition(position));
                    }
                });
            }
            else if(expandedSpecylRecyclerView.getAdapter() != null) {
                expandedSpecylRecyclerView.getAdapter().notifyDataSetChanged();
            }

        }
        else {
            // Collapsed mode shows the pager and indicator and hides the list.
            expandedSpecylRecyclerView.setVisibility(View.GONE);
            specialsPager.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility(View.VISIBLE);
            PagerAdapter adapter = specialsPager.getAdapter();

            // The pager is built once, only when it has no adapter and there is a current event or
            // special to show. Its height is set to 22 percent of the display height, e.g. 1920 px
            // gives 422 px after truncation.
            if(adapter == null && (specials.size() > 0
                    || (currentEventsFromRestaurant != null && currentEventsFromRestaurant.size() > 0))) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) specialsPager.getLayoutParams();
                lp.height = (int)(Utils.getDisplayHeight(context) * 0.22);
                specialsPager.setLayoutParams(lp);

                // Pages are ordered current events first, then specials; eventsCount tracks how
                // many pages were added.
                final List<Fragment> fragments = new ArrayList<>();

                int eventsCount = 0;
                if (null != currentEventsFromRestaurant && currentEventsFromRestaurant.size() > 0) {
                    currentEvents = currentEventsFromRestaurant;
                    eventsCount += currentEventsFromRestaurant.size();

                    for (CurrentEvent currentEvent : currentEvents) {
                        fragments.add(EventFragment.newInstance(false, currentEvent, null));
                    }
                }


                if (specials.size() > 0) {
                    for (SpecialEvent specialEvent : specials) {
                        // Specials whose status is "Expired", compared without case, get no page
                        // and are not counted.
                        if (!specialEvent.getStatus().equalsIgnoreCase("Expired")) {
                            specialEvent.getName();
                            fragments.add(EventFragment.newInstance(true, null, specialEvent));
                            eventsCount++;
                        }
                    }

                }

                FixedSpeedScroller scroller = new FixedSpeedScroller(context);
                scroller.applyTo(specialsPager);

                // The fragment adapter uses the activity's support FragmentManager, which is why
                // the context must be a FragmentActivity.
                final com.lorlalin.core.adapters.PagerAdapter fragmentAdapter = new com.lorlalin.core.adapters.PagerAdapter(((FragmentActivity) context).getSupportFragmentManager(), fragments);
                fragmentAdapter.setWidth(true);
                fragmentAdapter.setWidthSize(0.8f);
                specialsPager.setAdapter(fragmentAdapter);

                // The dot indicator is attached only when there are at least two pages; a single
                // page needs no dots.
                if (fragments.size() > 1) {
                    pageIndicator.setVisibility(View.VISIBLE);
                    pageIndicator.setFillColor(context.getResources().getColor(R.color.option_selected_dot_color));
                    pageIndicator.setPageColor(context.getResources().getColor(R.color.option_unselected_dot_color));
                    pageIndicator.setViewPager(specialsPager);
                    pageIndicator.setRadius(Utils.dpToPx(context, 5));

                } else {
                    pageIndicator.setVisibility(View.GONE);
                }
                specialsPager.setCurrentItem(0);
                specialsPager.setHorizontalFadingEdgeEnabled(true);
                // When every special was expired and there were no current events, eventsCount is
                // 0 and the whole specials container is hidden even though an empty adapter was
                // set.
                view.setVisibility(eventsCount == 0 ? View.GONE : View.VISIBLE);
            }
            // An already built pager is refreshed only after items were just disabled, so its
            // pages can redraw in the disabled state.
            if(isWasChanging && adapter!=null) {
                adapter.notifyDataSetChanged();
            }

        }




    }

    /**
     * Builds one pager combining card offers with either restaurant rewards or discounts; returns
     * with no change while offers are loading or when the restaurant is null.
     */
    @BindingAdapter({"restaurantForOffers", "cardOffers", "isOffersLoading", "hidePromoAndRewards"})
    public static void initOffersDiscountsAndSirCorp(RelativeLayout view, Restaurant restaurant, CardOffers cardOffers,
                                                     boolean isOffersLoading, boolean hidePromoAndRewards) {

        if(isOffersLoading) {
            return;
        }
        final Context context = view.getContext();

        if (restaurant == null) {
            return;
        }


        List<Fragment> mOffersFragments = new ArrayList<>();

        // Offers come first, card rewards before promotions, each page built with the restaurant's
        // company brand; they are left out when hidePromoAndRewards is set.
        if (!hidePromoAndRewards && cardOffers != null) {

            List<Promotions> promos = cardOffers.getPromotionsArrayList();
            List<CardReward> rewardList = cardOffers.getRewardsArrayList();

            for (CardReward cardReward : rewardList) {
                OfferAndRewardIconFragment discountFragment = OfferAndRewardIconFragment.newInstance(restaurant.getCompanyBrand(), cardReward);
                mOffersFragments.add(discountFragment);
            }
            for (Promotions promo : promos) {
                OfferAndRewardIconFragment discountFragment = OfferAndRewardIconFragment.newInstance(restaurant.getCompanyBrand(), promo);
                mOffersFragments.add(discountFragment);
            }
        }

        List<Fragment> mRewardsFragments = new ArrayList<>();

        List<Reward> rewards = restaurant.getRewards();

        // When the restaurant has rewards the container is shown; if it was GONE before this bind
        // it slides down from above by its own height while fading in over 1000 ms.
        if(!rewards.isEmpty()) {
            final boolean needToAnimate = view.getVisibility() == View.GONE;
            view.setVisibility(View.VISIBLE);

            if (rewards.size() > 0) {

                if(needToAnimate) {
                    int viewHeight = view.getHeight();
                    // A view that has not been laid out reports height 0, so it is measured at an
                    // exact width of half the display with unspecified height; e.g. a 1080 px
                    // display measures at 540 px wide.
                    if(viewHeight == 0) {
                        view.measure(View.MeasureSpec.makeMeasureSpec(Utils.getDisplayWidth(context) / 2, View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        viewHeight = view.getMeasuredHeight();
                    }

                    view.setTranslationY(-viewHeight);
                    view.setAlpha(0f);
                    view.animate().translationY(0).alpha(1).setDuration(1000);
                }

                // One rewards page per restaurant reward, in list order.
                for (int i = 0; i < rewards.size(); i++) {
                    Reward reward = rewards.get(i);
                    mRewardsFragments.add(RewardsFragment.newInstance(reward));
                }


            }
        }

        // The discount list starts with a built "Promo1" entry when the gift program supports
        // promos, followed by the restaurant's promos and then its discounts.
        List<RestaurantDiscount> discounts = new ArrayList<>();
        if(restaurant.getGiftProgram() != null && restaurant.getGiftProgram().isSupportPromosFlag()) {
            RestaurantDiscount promoDiscount = new RestaurantDiscount();
            promoDiscount.setType("Promo1");
            discounts.add(0, promoDiscount);
        }

        if (restaurant.getPromos() != null && !restaurant.getPromos().isEmpty()) {
            discounts.addAll(restaurant.getPromos());
        }

        if (!restaurant.getDiscounts().isEmpty()) {
            discounts.addAll(restaurant.getDiscounts());
        }

        if(!discounts.isEmpty()) {

            // Discount pages are made only when the restaurant has no rewards, so rewards take the
            // place of discounts; each page gets the full list and its own index.
            if(rewards.isEmpty()) {
                view.setVisibility(View.VISIBLE);
                for (int i = 0; i < discounts.size(); i++) {
                    RestaurantDiscount discount = discounts.get(i);
                    mRewardsFragments.add(DiscountFragment.newInstance(restaurant, discount, discounts, i));
                }
            }

        }

        final ViewPager discountPager = (ViewPager) view.findViewById(R.id.discount_pager);

        PagerStateAdapter discountPagerAdapter = (PagerStateAdapter)discountPager.getAdapter();

        // Final page order: offers, then either rewards or discounts.
        List<Fragment> discountsFragments = new ArrayList<>();
        discountsFragments.addAll(mOffersFragments);
        discountsFragments.addAll(mRewardsFragments);


        // With no pages the method returns without hiding the container, so whatever was shown
        // before stays.
        if(discountsFragments.size() == 0) {
            return;
        }


        boolean needToRecreateFragmentsAdapter = false;

        if(isOffersLoading) {
            discountsFragments.add(0, OfferAndRewardIconFragment.newInstance(restaurant.getCompanyBrand()));
            Log.d(TAG, "initOffersDiscountsAndSirCorp: adding loading offers. Discount fragment size = " + discountsFragments.size());
        }
        else {

            // If the pager's first page is the loading placeholder, the adapter must be rebuilt
            // even when the page count matches, so the placeholder is replaced.
            PagerStateAdapter adapter = (PagerStateAdapter) discountPager.getAdapter();
            if(adapter != null && adapter.getCount() > 0 && adapter.getItem(0) instanceof OfferAndRewardIconFragment
                    && ((OfferAndRewardIconFragment)adapter.getItem(0)).isLoadingFragment()) {
                needToRecreateFragmentsAdapter = true;
                Log.d(TAG, "initOffersDiscountsAndSirCorp: adding loading offers. stopped = " + discountsFragments.size());
            }
        }

        if(discountsFragments.size() > 0) {

            // The pager is updated only when it has no adapter, the page count changed, or a
            // placeholder must go. E.g. an adapter with 3 pages and a new list of 3 real pages is
            // left untouched even if their contents differ.
            if(discountPagerAdapter == null || (discountsFragments.size() != discountPagerAdapter.getCount()) || needToRecreateFragmentsAdapter) {

                view.setVisibility(View.VISIBLE);
                FixedSpeedScroller scroller = new FixedSpeedScroller(context);
                scroller.applyTo(discountPager);

                Log.d(TAG, "Updating");
                // The first bind creates the adapter; later binds swap the fragment list into the
                // existing adapter and notify it.
                if (discountPager.getAdapter() == null) {
                    discountPagerAdapter = new PagerStateAdapter(((FragmentActivity) context).getSupportFragmentManager(), discountsFragments);
                } else if(discountPagerAdapter != null){
                    discountPagerAdapter.setFragments(discountsFragments);
                    discountPagerAdapter.notifyDataSetChanged();
                }

                discountPagerAdapter.setWidth(true);

                discountPager.setAdapter(discountPagerAdapter);

                // The offscreen limit equals the page count, so every page stays alive instead of
                // being rebuilt while swiping.
                discountPager.setOffscreenPageLimit(discountPagerAdapter.getCount());

                if(needToRecreateFragmentsAdapter) {
                    discountPagerAdapter.notifyDataSetChanged();
                }
                // The pager's tag holds a counter that is 0 until the scale-in animation has
                // played; it is set to 2, so later binds skip the animation. The catch guards
                // against a tag that is not an Integer.
                int mCounterShowOffersAnimation = 0;

                try {
                    if(discountPager.getTag() != null) {
                        mCounterShowOffersAnimation = (int) discountPager.getTag();
                    }
                } catch (Exception e){
                    Log.e(TAG, "initOffersDiscountsAndSirCorp: error get tag from discountPager");
                }
                if(mCounterShowOffersAnimation == 0) {
                    mCounterShowOffersAnimation++;
                    //this mark we already show such view
                    mCounterShowOffersAnimation++;
                    discountPager.setTag(mCounterShowOffersAnimation);
                    // After a 700 ms delay the pager scales from 0 to 1 on both axes; the listener
                    // sets scale 0 and makes the pager visible at start, and sets exact scale 1
                    // when the animation ends.
                    AnimatorSet scaleUpOfOffersView = new AnimatorSet();
                    scaleUpOfOffersView.playTogether(ObjectAnimator.ofFloat(discountPager,
                            View.SCALE_X, 0, 1), ObjectAnimator
                            .ofFloat(discountPager, View.SCALE_Y, 0, 1));
                    scaleUpOfOffersView.setStartDelay(700);

                    scaleUpOfOffersView.addListener(new android.animation.Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(android.animation.Animator animator) {
                            discountPager.setScaleX(0);
                            discountPager.setScaleY(0);
                            discountPager.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(android.animation.Animator animator) {
                            discountPager.setScaleX(1);
                            discountPager.setScaleY(1);

                        }

                        @Override
                        public void onAnimationCancel(android.animation.Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(android.animation.Animator animator) {

                        }
                    });
                    scaleUpOfOffersView.start();
                }

                // The discount indicator gets a transparent stroke and, like the other indicators,
                // is shown only for two or more pages.
                CirclePageIndicator pageIndicator = (CirclePageIndicator) view.findViewById(R.id.pageIndicator_discount);

                if (discountsFragments.size() > 1) {
                    pageIndicator.setVisibility(View.VISIBLE);
                    pageIndicator.setFillColor(context.getResources().getColor(R.color.option_selected_dot_color));
                    pageIndicator.setPageColor(context.getResources().getColor(R.color.option_unselected_dot_color));
                    pageIndicator.setStrokeColor(context.getResources().getColor(android.R.color.transparent));
                    pageIndicator.setViewPager(discountPager);
                    pageIndicator.setRadius(Utils.dpToPx(context, 5));

                } else {
                    pageIndicator.setVisibility(View.GONE);
                }

                discountPager.setHorizontalFadingEdgeEnabled(true);
                // Visibility is applied again by looking the indicator up by id, with the same
                // two-page rule.
                view.findViewById(R.id.pageIndicator_discount).setVisibility(discountsFragments.size() > 1 ? View.VISIBLE : View.GONE);
            }
        }
        else {
            view.setVisibility(View.GONE);
        }



    }


    /**
     * Builds a pager of program cards for loyalty, gift and membership, and a label naming the
     * programs; it returns when the restaurant is null or the layout has no cards pager.
     */
    @BindingAdapter({"restaurant", "customer"})
    public static void initMemberShipAndCards(LinearLayout cardsLayout, Restaurant restaurant, Customer customer) {
        if(restaurant == null) {
            return;
        }

        final Context context = cardsLayout.getContext();
        final ViewPager cardsPager = (ViewPager) cardsLayout.findViewById(R.id.cards_pager);

        if(cardsPager == null) {
            return;
        }
        android.widget.TextView programNamesTxt = (android.widget.TextView) cardsLayout.findViewById(R.id.program_names);
        ArrayList<Fragment> cardFragments = new ArrayList<>();
        String programNames = "";

        // add different program fragments

        boolean giftPaymentCardExists = false;
        boolean loyaltyPaymentCardExists = false;


        CustomerCard giftPaymentCard = null;
        CustomerCard loyaltyPaymentCard = null;
        // A customer card counts as the gift card only when it is a default card whose program id
        // equals the restaurant's gift program id; a loyalty card needs only a matching program
        // id. If several cards match, the last one in the list wins.
        if(customer != null && customer.getCustomerCards() != null && !customer.getCustomerCards().isEmpty()) {
            for(CustomerCard restaurantCard : customer.getCustomerCards()) {
                if(restaurantCard.getCardType().equals(Card.CardType.Gift.name()) && restaurant.getGiftProgram() != null) {


                        if (restaurantCard.getDefaultCardFlag() && restaurantCard.getPaymentCardProgram() != null && restaurant.getGiftProgram() != null &&
                                restaurantCard.getPaymentCardProgram().getProgramId() == (restaurant.getGiftProgram().getProgramId())) {
                            giftPaymentCard = restaurantCard;
                            giftPaymentCardExists = true;

                        }


                }
                else if(restaurantCard.getCardType().equals(Card.CardType.Loyalty.name()) && restaurant.getLoyaltyProgram() != null &&
                        restaurantCard.getPaymentCardProgram() != null && restaurant.getLoyaltyProgram() != null &&
                        restaurantCard.getPaymentCardProgram().getProgramId() == restaurant.getLoyaltyProgram().getProgramId()) {
                    loyaltyPaymentCard = restaurantCard;
                    loyaltyPaymentCardExists = true;

                }
            }
        }

        boolean displayMembershipCard = false;

        // The membership card is shown only for a known customer, guest or not, when the
        // restaurant supports Membership payments for MENU_TYPE_NONE.
        if(customer != null) {
            List<Restaurant.PaymentType> typesList = restaurant.getSupportedPaymentTypes(Consts.MENU_TYPE_NONE);
            if(typesList.contains(Restaurant.PaymentType.Membership)) {
                displayMembershipCard = true;
            }
        }


        // A loyalty page is added when the restaurant has a loyalty program with a nonzero id and
        // no client app name; without a matching customer card the page gets no card and only the
        // program name.
        if(!loyaltyPaymentCardExists && restaurant.getLoyaltyProgram() != null && restaurant.getLoyaltyProgram().getProgramId() != 0 &&
                (restaurant.getLoyaltyProgram().getClientAppName() == null ||  restaurant.getLoyaltyProgram().getClientAppName().isEmpty())) {
            cardsLayout.setVisibility(View.VISIBLE);
            programNames += restaurant.getLoyaltyProgram().getProgramName();

            cardFragments.add(CardFragment.newInstance(null, null, Card.CardType.Loyalty.name(),
                    restaurant.getLoyaltyProgram().getProgramName(), restaurant));
        }
        else if(restaurant.getLoyaltyProgram() != null && restaurant.getLoyaltyProgram().getProgramId() != 0 &&
                (restaurant.getLoyaltyProgram().getClientAppName() == null ||  restaurant.getLoyaltyProgram().getClientAppName().isEmpty())){
            cardsLayout.setVisibility(View.VISIBLE);
            programNames += restaurant.getLoyaltyProgram().getProgramName();
            // This branch runs only when a matching loyalty card was found, which required a
            // customer, so customer is not null here.
            if(customer.getCustomerCardsBalance() != null) {
                // only the first loyalty balance is matched against the card
                for(PaymentCardBalance restaurantCardsBalance : customer.getCustomerCardsBalance()) {
                    if((restaurantCardsBalance.getCardType()) != null && (restaurantCardsBalance.getCardType().equals(Card.CardType.Loyalty.name()))) {
                        if(restaurantCardsBalance.getNumber().equals(loyaltyPaymentCard.getNumber())) {
                            loyaltyPaymentCard.setPaymentCardBalance(restaurantCardsBalance);
                        }
                        break;
                    }
                }
            }

            // The loyalty page carries the customer's card, with its balance attached when the
            // first loyalty balance matched its number.
            cardsLayout.setVisibility(View.VISIBLE);
            cardFragments.add(CardFragment.newInstance(loyaltyPaymentCard, null, Card.CardType.Loyalty.name(),
                    restaurant.getLoyaltyProgram().getProgramName(), restaurant));

        }
        else {
            // No usable loyalty program hides the layout; the gift and membership steps below can
            // show it again.
            cardsLayout.setVisibility(View.GONE);

        }

        // A gift page also requires that the loyalty program is absent or has no client app name;
        // the layout is reshown if the loyalty step hid it.
        if(!giftPaymentCardExists && restaurant.getGiftProgram() != null && restaurant.getGiftProgram().getProgramId() != 0 &&
                (restaurant.getLoyaltyProgram() == null || restaurant.getLoyaltyProgram().getClientAppName() == null ||  restaurant.getLoyaltyProgram().getClientAppName().isEmpty())) {
            if(cardsLayout.getVisibility() == View.GONE) {
                cardsLayout.setVisibility(View.VISIBLE);
            }
            // Program names are joined with the localized "and" word, e.g. a loyalty name, a
            // space, the and-word, a space, then the gift name; with no loyalty name the gift name
            // stands alone.
            programNames = programNames.isEmpty() ? restaurant.getGiftProgram().getProgramName() : programNames + " " +
                    context.getResources().getString(R.string.part_and) + " " + restaurant.getGiftProgram().getProgramName();

            cardFragments.add(CardFragment.newInstance(null, null, Card.CardType.Gift.name(),
                    restaurant.getGiftProgram().getProgramName(), restaurant));
        }
        else if(restaurant.getGiftProgram() != null && restaurant.getGiftProgram().getProgramId() != 0
                && (restaurant.getLoyaltyProgram() == null || restaurant.getLoyaltyProgram().getClientAppName() == null ||  restaurant.getLoyaltyProgram().getClientAppName().isEmpty())){
            // Balances are matched only when there is a customer; giftPaymentCard is checked for
            // null before it is used.
            if(customer != null && customer.getCustomerCardsBalance() != null) {
                // only the first default gift balance is matched against the card
                for(PaymentCardBalance restaurantCardsBalance : customer.getCustomerCardsBalance()) {
                    if(restaurantCardsBalance.getCardType() != null && restaurantCardsBalance.getCardType().equals(Card.CardType.Gift.name())) {
                        if(restaurantCardsBalance.getDefaultCardFlag()) {
                            if(giftPaymentCard != null && restaurantCardsBalance.getNumber().equals(giftPaymentCard.getNumber())) {
                                giftPaymentCard.setPaymentCardBalance(restaurantCardsBalance);
                            }
                            break;
                        }
                    }
                }
            }

            // Same name joining as in the branch above, then the layout is shown and a gift page
            // is added with the matched card.
            programNames = programNames.isEmpty() ? restaurant.getGiftProgram().getProgramName() : programNames + " " +
                    context.getResources().getString(R.string.part_and) + " " + restaurant.getGiftProgram().getProgramName();
            if(cardsLayout.getVisibility() == View.GONE) {
                cardsLayout.setVisibility(View.VISIBLE);
            }
            cardFragments.add(CardFragment.newInstance(giftPaymentCard, null, Card.CardType.Gift.name(),
                    restaurant.getGiftProgram().getProgramName(), restaurant));

        }

        // if restaurant supports membership payments
        if(displayMembershipCard) {
            // A non-guest customer's page gets their membership looked up by restaurant id; a
            // guest gets a membership page with no membership data.
            cardsLayout.setVisibility(View.VISIBLE);

            if(!customer.isGuest()) {
                CustomerMembership customerMembership = Utils.findCustomerMembership(customer, restaurant.getId());

                cardFragments.add(CardFragment.newInstance(null, customerMembership, Card.CardType.MemberShip.name(),
                        restaurant.getMembershipProgramName(), restaurant));

            } else {


                cardFragments.add(CardFragment.newInstance(null, null, Card.CardType.MemberShip.name(),
                        restaurant.getMembershipProgramName(), restaurant));
            }


        }

        // The label is updated only when some program name was collected, so an empty result keeps
        // the previous text.
        if (programNames != null && !programNames.isEmpty()) {
            programNamesTxt.setText(programNames);
        }

        FixedSpeedScroller scroller = new FixedSpeedScroller(context);
        scroller.applyTo(cardsPager);
        // Unlike the other pagers, a new adapter is created on every bind, so the card pages are
        // fully rebuilt each time the restaurant or customer changes.
        com.lorlalin.core.adapters.PagerAdapter multipagerAdapter = new com.lorlalin.core.adapters.PagerAdapter(((FragmentActivity) context)
                .getSupportFragmentManager(), cardFragments);
        multipagerAdapter.setWidth(true);
        cardsPager.setAdapter(multipagerAdapter);

        CirclePageIndicator pageIndicator = ((CirclePageIndicator) cardsLayout.findViewById(R.id.pageIndicator_cards));

        if (cardFragments.size() > 1) {
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setFillColor(context.getResources().getColor(R.color.option_selected_dot_color));
            pageIndicator.setPageColor(context.getResources().getColor(R.color.option_unselected_dot_color));
            pageIndicator.setViewPager(cardsPager);
            pageIndicator.setRadius(Utils.dpToPx(context, 5));

        } else {
            pageIndicator.setVisibility(View.GONE);
        }

        // Every page is kept alive offscreen and the pager is reset to its first page.
        cardsPager.setOffscreenPageLimit(multipagerAdapter.getCount());
        cardsPager.setCurrentItem(0);

        cardsPager.setHorizontalFadingEdgeEnabled(true);
    }


    /**
     * Sets up the plus-control menu rows for dietary selection, feedback and favorites, and closes
     * the menu on touch; a null restaurant returns with no change.
     */
    @BindingAdapter({"restaurantObservable", "isDietryPreferences"})
    public static void initPlusControlMenu(final RelativeLayout plusControlMenu, Restaurant restaurant ,boolean isDietrySettings) {
        if(restaurant == null) {
            return;
        }

        final Context context = plusControlMenu.getContext();

        // The plus button and arrow are looked up in the whole activity rather than in the menu
        // layout, so they must exist in the activity's view tree.
        final ImageView plusControlImg = (ImageView) ((FragmentActivity) context).findViewById(R.id.plus_control);
        final ImageView arrowUp = (ImageView) ((FragmentActivity) context).findViewById(R.id.arrow_view_up);

        RelativeLayout dieatary = (RelativeLayout) plusControlMenu.findViewById(R.id.diatary_selection);
        RelativeLayout  feedbackLay = (RelativeLayout) plusControlMenu.findViewById(R.id.feedback_lay);
        RelativeLayout  favoriteLay = (RelativeLayout) plusControlMenu.findViewById(R.id.favorite_lay);
        android.widget.TextView favoritesTxt = (android.widget.TextView) plusControlMenu.findViewById(R.id.favorite_txt);

        boolean dietarySettingsAllowed = restaurant.doesDietaryFilterAllowed();
        // The dietary row needs both the restaurant's permission and the bound flag; either one
        // false hides it.
        if(dietarySettingsAllowed && isDietrySettings) {
            dieatary.setVisibility(View.VISIBLE);
        } else {
            dieatary.setVisibility(View.GONE);
        }


        if(restaurant.isFeedbackAllowed(Consts.MENU_TYPE_NONE)) {
            feedbackLay.setVisibility(View.VISIBLE);
        } else {
            feedbackLay.setVisibility(View.GONE);
        }

        ImageView favoriteIcn = (ImageView) plusControlMenu.findViewById(R.id.favorite_img);

        // A favorite restaurant shows the filled star with remove-from-favorites text; otherwise
        // the outlined star with the add-to-favorites tag text.
        if(restaurant.isFavoriteFlag()) {
            favoriteIcn.setImageResource(R.drawable.star);
            favoritesTxt.setText(context.getResources().getString(R.string.remove_from_favorites));
        } else {
            favoriteIcn.setImageResource(R.drawable.star_outline_yellow);
            favoritesTxt.setText(context.getResources().getString(R.string.tag_favorite));
        }

        // Any touch on the menu, including the first press, resets the plus icon and hides the
        // menu and arrow; returning false leaves the event unconsumed so it can still be handled
        // elsewhere.
        plusControlMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                plusControlImg.setImageResource(R.drawable.plus_control);

                plusControlMenu.setVisibility(View.GONE);
                arrowUp.setVisibility(View.GONE);
                return false;
            }
        });
    }


}
