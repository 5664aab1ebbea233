/*
 * Holds the state of a restaurant detail screen as observable fields and flags, plus single-shot
 * events that tell the view which flow to start. setRestaurantCriteria pushes a RestaurantTrigger,
 * and two switchMaps turn it into restaurant and specials loads from the menu repository. A third
 * switchMap chains off each restaurant result to load that restaurant's menus by id. setRestaurant
 * and setMenuData copy loaded data into the fields. setMenuData reads the stored restaurant and
 * the flow flags that setRestaurant writes, so a restaurant must be set before it runs.
 */
package com.lorlalin.core.new_arch.details;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.content.Context;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.util.Log;
import android.util.Pair;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.AvailabilitySchedule;
import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantPreference;
import com.lorlalin.core.api.model.SpecialHolder;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.SingleLiveEvent;
import com.lorlalin.core.new_arch.binding.TimeBinding;
import com.lorlalin.core.new_arch.data.source.CustomerDataSource;
import com.lorlalin.core.new_arch.data.source.MenusRepository;
import com.lorlalin.core.new_arch.data.source.RestaurantsRepository;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.utils.AbsentLiveData;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Screen state lives in public observable fields, while navigation events stay private behind
 * getters and are fired by the action methods below.
 */
public class DetailViewModel extends AndroidViewModel {


    private static final String TAG = DetailViewModel.class.getSimpleName();
    /**
     * The restaurant being shown. setRestaurant replaces it, and setMenuData and the favourite
     * callback change it in place. ObservableField.set only notifies when the reference differs,
     * so in-place changes need an explicit notifyChange.
     */
    public final ObservableField<Restaurant> mRestaurant = new ObservableField<>();
    /**
     * Filled only by loadCardOffers when the loyalty program setting is on; otherwise it stays
     * null.
     */
    public final ObservableField<CardOffers> cardOffers = new ObservableField<>();

    public final ObservableBoolean isButtonsExpanded = new ObservableBoolean();
    /**
     * The three flow flags come from restaurant preferences in setRestaurant. The dine-in flag is
     * true when either in-restaurant ordering or quick order is enabled.
     */
    public final ObservableBoolean isTakeOutFlowEnabled = new ObservableBoolean();
    public final ObservableBoolean isDeliveryFlowEnabled = new ObservableBoolean();
    public final ObservableBoolean isDineInOrQuickOrderFlowEnabled = new ObservableBoolean();

    public final ObservableBoolean mIsDietryFilterActive = new ObservableBoolean();
    //need to rifactor this spaghetti code to concrete names
    public final ObservableBoolean isTakeOutFlowNotEnd = new ObservableBoolean(false);
    /**
     * Written by setMenuData only for flows that are enabled. Each is true when that flow's
     * schedule state is neither closed nor closed today. They default to false, so a disabled flow
     * never counts as open.
     */
    public final ObservableBoolean isDeliveryFlowNotEnd = new ObservableBoolean(false);
    public final ObservableBoolean isDineInOrQuickOrderFlowNotEnd = new ObservableBoolean(false);
    public final ObservableBoolean isTakeOutNotOpenedYet = new ObservableBoolean(false);
    public final ObservableBoolean isDeliveryNotOpenedYet = new ObservableBoolean(false);
    public final ObservableBoolean isDineInOrQuickOrderNotOpenedYet = new ObservableBoolean(false);
    /**
     * Earliest start time as H:mm. It is written only when the flow's state is not opened yet;
     * otherwise it keeps its previous value, which starts empty.
     */
    public final ObservableField<String> takeOutStartTime = new ObservableField<>("");
    public final ObservableField<String> deliveryStartTime = new ObservableField<>("");

    public final ObservableBoolean isAnotherTimeZone = new ObservableBoolean();
    public final ObservableBoolean isPayAtTheCounter = new ObservableBoolean();
    public final ObservableBoolean isRestaurantPhonePresent = new ObservableBoolean();

    public final ObservableBoolean isRestaurantNotOpenedYet = new ObservableBoolean();
    public final ObservableBoolean isSpecialsExpanded = new ObservableBoolean();
    public final ObservableBoolean isRestaurantWithTimeSlots = new ObservableBoolean();
    public final ObservableBoolean isTimeSlotsEnded = new ObservableBoolean();
    public final ObservableBoolean isPlusControlExpanded = new ObservableBoolean();
    public final ObservableBoolean isRestaurantClosed = new ObservableBoolean(false);
    /**
     * Starts true and stays so until setIsDataLoading clears it.
     */
    public final ObservableBoolean isDataLoading = new ObservableBoolean(true);
    /**
     * Starts true; every branch of loadCardOffers, including failure, sets it back to false.
     */
    public final ObservableBoolean isOffersLoading = new ObservableBoolean(true);
    /**
     * Read once from settings in the constructor.
     */
    public final boolean mIsDietryPreferences;


    /**
     * Defaults to true. setRestaurant sets it true if any of the take-out, delivery or dine-in
     * menu types has a variable lead time, and time increments are read only when it is false.
     */
    public final ObservableBoolean isVarLeadTime = new ObservableBoolean(true);
    public final ObservableField<String> address = new ObservableField<>();
    public final ObservableField<String > about = new ObservableField<>();
    public final ObservableField<String> news = new ObservableField<>("");
    public final ObservableField<String> restaurantName = new ObservableField<>();
    public final ObservableField<String> ourSpecialText = new ObservableField<>();
    public final ObservableField<List<AvailabilitySchedule>> currentDaySchedule = new ObservableField<>();
    public final ObservableField<Integer> specials = new ObservableField<>();
    /**
     * Number of flows that are both enabled and not ended, so 0 to 3; recomputed by setMenuData.
     */
    public final ObservableInt countFlow = new ObservableInt();
    public final ObservableInt menuCount = new ObservableInt(0);
    public final ObservableInt pickupIncrement = new ObservableInt();
    public final ObservableInt deliveryIncrement = new ObservableInt();

    /**
     * Taken from the customer repository once in the constructor; onFavouriteClicked checks it for
     * guest status.
     */
    public Customer mCustomer;

    private final boolean mIsClientAppLoyaltyProgram;
    private final boolean mHideOffersAndPromoInRestaurantPage;
    /**
     * Shared by the add and remove favourite calls. On success it collapses the plus control,
     * writes the returned flag into the current restaurant and calls notifyChange, because the
     * restaurant object itself is unchanged. A failure changes no state.
     */
    private final LoadDataCallback<Boolean> favouriteInteractionListener = new LoadDataCallback<Boolean>() {
        @Override
        public void onDataLoaded(Boolean favorite) {
            isPlusControlExpanded.set(false);
            mRestaurant.get().setFavoriteFlag(favorite);
            mRestaurant.notifyChange();
        }

        @Override
        public void onDataNotAvailable(String errorMessage) {

        }
    };

    @SuppressLint("StaticFieldLeak")
    private Context mContext;

    /**
     * Browse events carry a pair of the restaurant id and a fixed Integer array chosen by the
     * browse method that fires it.
     */
    private SingleLiveEvent<Pair<Integer, Integer[]>> mStartBrowseAllFlowOrderFlowCommand = new SingleLiveEvent<>();
    private SingleLiveEvent<Pair<Integer, Integer[]>> mStartDeliveryFlowOrderFlowCommand = new SingleLiveEvent<>();
    private SingleLiveEvent<Pair<Integer, Integer[]>> mStartTakeOutFlowOrderFlowCommand = new SingleLiveEvent<>();
    private SingleLiveEvent<Pair<Integer, Integer[]>> mStartDineInFlowOrderFlowCommand = new SingleLiveEvent<>();
    private SingleLiveEvent<Void> mStartOrderFlowCommand = new SingleLiveEvent<>();
    private SingleLiveEvent<Void> mStartSignInFlowCommand = new SingleLiveEvent<>();

    private SingleLiveEvent<Void> mStartPayFlowCommand = new SingleLiveEvent<>();
    private SingleLiveEvent<Address> mStartCallFlowCommand = new SingleLiveEvent<>();
    private SingleLiveEvent<Address> mStartSearchMenuFlowCommand = new SingleLiveEvent<>();

    private SingleLiveEvent<Restaurant> mStartFeedBackFlowCommand = new SingleLiveEvent<>();
    private SingleLiveEvent<Restaurant> mStartShareWithFriendFlowCommand = new SingleLiveEvent<>();
    private SingleLiveEvent<Restaurant> mShowMapFlowCommand = new SingleLiveEvent<>();
    private SingleLiveEvent<Restaurant> mOldCompatabilityFlowCommand = new SingleLiveEvent<>();


    private final CustomerDataSource mCustomerRepository;
    private final Settings mSettings;
    /**
     * Set by setMenuData. setRestaurant reattaches these to a newly set restaurant, and
     * getSchedulesByMenuType yields an empty list while this is null.
     */
    protected Menu[] mMenus;






    private RestaurantsRepository mRestaurantsRepository;

    /**
     * Both brand colours are copied from the short-form restaurant in setInitialRestaurantData.
     */
    public String companyAccentColor;
    public String companyPrimaryColor;

    public boolean isHideOffersAndPromoInRestaurantPage() {
        return mHideOffersAndPromoInRestaurantPage;
    }

    public LiveData<Resource<SpecialHolder>> getObservableRestaurantSpecials() {
        return mObservableRestaurantSpecials;
    }

    LiveData<Resource<List<Menu>>> getObservableMenus() {
        return mObservableMenus;
    }

    LiveData<Resource<Restaurant>> getObservableRestaurant() {
        return mObservableRestaurant;
    }

    public int getSpecials() {
        // Returns 0 before setRestaurant has filled the count, which avoids unboxing a null
        // Integer.
        return specials.get() == null ? 0 : specials.get();
    }


    public CardOffers getCardOffers() {
        return cardOffers.get();
    }

    public SingleLiveEvent<Restaurant> getOldCompatabilityFlowCommand() {
        return mOldCompatabilityFlowCommand;
    }

    public SingleLiveEvent<Void> getStartSignInFlowCommand() {
        return mStartSignInFlowCommand;
    }

    public SingleLiveEvent<Void> getStartPayFlowCommand() {
        return mStartPayFlowCommand;
    }

    public SingleLiveEvent<Restaurant> getStartFeedBackFlowCommand() {
        return mStartFeedBackFlowCommand;
    }

    public SingleLiveEvent<Address> getStartSearchMenuFlowCommand() {
        return mStartSearchMenuFlowCommand;
    }

    public SingleLiveEvent<Pair<Integer, Integer[]>> getStartBrowseAllFlowOrderFlowCommand() {
        return mStartBrowseAllFlowOrderFlowCommand;
    }

    public SingleLiveEvent<Pair<Integer, Integer[]>> getStartDeliveryFlowOrderFlowCommand() {
        return mStartDeliveryFlowOrderFlowCommand;
    }

    public SingleLiveEvent<Pair<Integer, Integer[]>> getStartTakeOutFlowOrderFlowCommand() {
        return mStartTakeOutFlowOrderFlowCommand;
    }

    public SingleLiveEvent<Pair<Integer, Integer[]>> getStartDineInFlowOrderFlowCommand() {
        return mStartDineInFlowOrderFlowCommand;
    }

    public Settings getSettings() {
        return mSettings;
    }

    public CustomerDataSource getCustomerRepository() {
        return mCustomerRepository;
    }

    /**
     * Returns the same Settings instance as getSettings.
     */
    public Settings getAppSettings() {
        return mSettings;
    }

    public boolean isDisplayAsCampus() {
        return mSettings.isDisplayAsCampus();
    }

    public boolean isOrderFlowTextOnly() {
        return mSettings.getOrderFlowTextOnly();
    }

    public boolean isShareWithFriendsAvailable() {
        return mSettings.isShareWithFriendsRestaurantLevel();
    }

    public android.databinding.ObservableField<Restaurant> getObservableRestaurantOld() {
        return mRestaurant;
    }

    /**
     * A null restaurant clears mRestaurant and leaves every other field as it was. When menus are
     * already loaded, they are attached to the new restaurant and the compatibility event fires,
     * so a restaurant that arrives after its menus still carries them. Preferences and address are
     * dereferenced, so both must be non-null.
     */
    void setRestaurant(Restaurant restaurant, boolean isRestaurantShortForm) {
        mRestaurant.set(restaurant);
        if (restaurant != null) {
            if (mMenus != null) {
                restaurant.setMenus(Arrays.asList(mMenus));
                mOldCompatabilityFlowCommand.setValue(restaurant);
            }

            RestaurantPreference preferences = restaurant.getPreferences();
            isPayAtTheCounter.set(preferences.getPayAtCounterFlag());
            address.set(restaurant.getAddress().getAddressLine1());
            restaurantName.set(restaurant.getName());
            // A phone counts as present only when it is non-null and non-empty.
            isRestaurantPhonePresent.set((restaurant.getAddress().getPhoneNumber() != null) && (!restaurant.getAddress().getPhoneNumber().isEmpty()));

            isTakeOutFlowEnabled.set(preferences.getTakeOutFlag());
            isDeliveryFlowEnabled.set(preferences.getDeliveryFlag());
            isDineInOrQuickOrderFlowEnabled.set(preferences.getInRestaurantOrderFlag() || preferences.getQuickOrderFlag());

            // The short form stops after name, address, phone and flow flags, so news, schedule
            // status, specials and increments keep their previous values.
            if (isRestaurantShortForm) {
                return;
            }
            news.set(restaurant.getNewsText());
            about.set(restaurant.getAboutMessage());

            String specialsLabel = mSettings.isLocaleFrench() ? restaurant.getSpecialsLabelFr() : restaurant.getSpecialsLabelEn();
            // The specials label is picked by locale; a null or empty label falls back to the
            // our_specials string resource.
            ourSpecialText.set(specialsLabel != null && !specialsLabel.isEmpty() ? specialsLabel : mContext.getString(R.string.our_specials));
            // With time slots, the ended state comes from ScheduleTimeSlotStatus. Otherwise it
            // comes from TimeBinding.isOrderDisabled over the restaurant's own availability
            // schedule.
            if (restaurant.isRestaurantWithTimeSlots()){
                isRestaurantWithTimeSlots.set(true);
                isTimeSlotsEnded.set(new ScheduleTimeSlotStatus(restaurant).isTimeSlotsEnded());
            } else {
                isTimeSlotsEnded.set(TimeBinding.isOrderDisabled(restaurant, restaurant.getAvailabilitySchedule()));
            }
            isAnotherTimeZone.set(restaurant.isInAnotherTimeZone());
            isVarLeadTime.set(restaurant.getVarLeadTime(Consts.MENU_TYPE_TAKE_OUT) || restaurant.getVarLeadTime(Consts.MENU_TYPE_DELIVERY) || restaurant.getVarLeadTime(Consts.MENU_TYPE_DINE_IN) );
            specials.set(restaurant.getSpecials().size());

            // Pickup and delivery increments are read only when no menu type has a variable lead
            // time; otherwise they keep their earlier values.
            if (!isVarLeadTime.get()) {
                pickupIncrement.set(restaurant.getTimeIncrement(Consts.MENU_TYPE_TAKE_OUT));
                deliveryIncrement.set(restaurant.getTimeIncrement(Consts.MENU_TYPE_DELIVERY));
            }
        }
    }

    //TODO need remove this logic from DetailViewModel class
    void setMenuData(List<Menu> data) {
        // A restaurant must already be set and data must be non-null, since both are dereferenced
        // without checks.
        Restaurant restaurant = mRestaurant.get();
        restaurant.setMenus(data);
        // The menus are kept as an array so a later setRestaurant can reattach them.
        mMenus = data.toArray(new Menu[data.size()]);
        menuCount.set(mMenus.length);
        mOldCompatabilityFlowCommand.setValue(restaurant);

        // The Date is the current instant. The restaurant zone is passed to ScheduleStatus
        // separately so states are judged by the restaurant's local time.
        TimeZone timeZone = restaurant.getTimeZone();
        Date currentTime = new GregorianCalendar(timeZone).getTime();
        ScheduleStatus statusCalculator = new ScheduleStatus(currentTime, timeZone);

        //TODO refactor in future to DRY creation of AvailabilitySchedule Object
        if (isTakeOutFlowEnabled.get()) {
            // Each enabled flow merges the schedules of all menus of its type and asks
            // ScheduleStatus for the current state. For example, a take-out state of not opened
            // yet leaves isTakeOutFlowNotEnd true and fills takeOutStartTime.
            List<AvailabilitySchedule> takeOutSchedules = getSchedulesByMenuType(Consts.MENU_TYPE_TAKE_OUT);
            int status = statusCalculator.getCurrentState(takeOutSchedules);
            isTakeOutFlowNotEnd.set(status != ScheduleStatus.STATE_CLOSED && status != ScheduleStatus.STATE_CLOSED_TODAY);
            // Only the schedules in the not-opened-yet state are passed on, and getFirstStartTime
            // throws if that filtered list is empty.
            if (status == ScheduleStatus.STATE_NOT_OPENED_YET) {
                takeOutStartTime.set(getFirstStartTime(statusCalculator.filterSchedulesByState(takeOutSchedules, ScheduleStatus.STATE_NOT_OPENED_YET), currentTime,
                        timeZone));
            }
        }
        if (isDeliveryFlowEnabled.get()) {
            List<AvailabilitySchedule> deliverySchedules = getSchedulesByMenuType(Consts.MENU_TYPE_DELIVERY);
            int status = statusCalculator.getCurrentState(deliverySchedules);
            isDeliveryFlowNotEnd.set(status != ScheduleStatus.STATE_CLOSED && status != ScheduleStatus.STATE_CLOSED_TODAY);
            if (status == ScheduleStatus.STATE_NOT_OPENED_YET) {
                deliveryStartTime.set(getFirstStartTime(statusCalculator.filterSchedulesByState(deliverySchedules, ScheduleStatus.STATE_NOT_OPENED_YET), currentTime,
                        timeZone));
            }
        }

        // Dine-in uses only MENU_TYPE_DINE_IN menu schedules and sets no start time.
        if (isDineInOrQuickOrderFlowEnabled.get()) {
            List<AvailabilitySchedule> dineInSchedules = getSchedulesByMenuType(Consts.MENU_TYPE_DINE_IN);
            int status = statusCalculator.getCurrentState(dineInSchedules);
            isDineInOrQuickOrderFlowNotEnd.set(status != ScheduleStatus.STATE_CLOSED && status != ScheduleStatus.STATE_CLOSED_TODAY);
        }


        // For example, take-out enabled and open, delivery enabled but closed today, and dine-in
        // disabled give a count of 1.
        int countFlow = 0;
        if (isTakeOutFlowEnabled.get() && isTakeOutFlowNotEnd.get()) {
            countFlow += 1;
        }
        if (isDeliveryFlowEnabled.get() && isDeliveryFlowNotEnd.get()) {
            countFlow += 1;
        }
        if (isDineInOrQuickOrderFlowEnabled.get() && isDineInOrQuickOrderFlowNotEnd.get()) {
            countFlow += 1;
        }
        this.countFlow.set(countFlow);
        // Restaurant-level status uses the restaurant's own schedule rather than the menu
        // schedules. It yields today's schedule and separate closed and not-opened-yet flags.
        List<AvailabilitySchedule> restaurantSchedules = restaurant.getAvailabilitySchedule();
        currentDaySchedule.set(statusCalculator.getCurrentDayRestaurantSchedule(restaurantSchedules));
        isRestaurantClosed.set(statusCalculator.getCurrentState(restaurantSchedules) == ScheduleStatus.STATE_CLOSED);
        isRestaurantNotOpenedYet.set(statusCalculator.getCurrentState(restaurantSchedules) == ScheduleStatus.STATE_NOT_OPENED_YET);
    }

    /**
     * Parses each start time against the current time in the restaurant zone, keeps the earliest,
     * and formats it as an unpadded 24-hour hour, a colon and two-digit minutes. For example,
     * parsed starts of 17:30 and 9:05 give "9:05". An empty list throws a RuntimeException.
     */
    private String getFirstStartTime(List<AvailabilitySchedule> schedules, Date currentTime, TimeZone restaurantTimeZone) {
        if (schedules.size() == 0) {
            //Should not be zero
            throw new RuntimeException("Should schedules should not be zero");
        }
        Date minStartTime = null;
        for (AvailabilitySchedule schedule : schedules) {
            Date time =  Utils.parseTime(currentTime, restaurantTimeZone, schedule.getStartTime());
            // The strict after comparison keeps the first schedule when two start times are equal.
            if (minStartTime == null || minStartTime.after(time)) {
                minStartTime = time;
            }
        }
        Calendar c = new GregorianCalendar(restaurantTimeZone);
        c.setTime(minStartTime);

        // Pad single-digit minutes with a leading zero, e.g. 1:5 -> 1:05
        String minutes = String.valueOf(c.get(Calendar.MINUTE));
        return String.valueOf(c.get(Calendar.HOUR_OF_DAY)) + ":" + (minutes.length() == 1 ? "0" +minutes : minutes);
    }

    /**
     * Concatenates the schedules of every loaded menu whose type matches, skipping null or empty
     * lists. It returns an empty list when no menus are loaded or none match.
     */
    private List<AvailabilitySchedule> getSchedulesByMenuType(int menuType) {
        List<AvailabilitySchedule> list = new ArrayList<>();
        if (mMenus != null) {
            for (Menu menu : mMenus) {
                if (menu.getMenuType() == menuType) {
                    ArrayList<AvailabilitySchedule> schedules = menu.getAvailabilitySchedule();
                    if (schedules != null && !schedules.isEmpty()) {
                        list.addAll(schedules);
                    }
                }
            }
        }
        return list;
    }

    public SingleLiveEvent<Void> getStartOrderFlow() {
        return mStartOrderFlowCommand;
    }

    public SingleLiveEvent<Restaurant> getStartShareWithFriendFlow() {
        return mStartShareWithFriendFlowCommand;
    }

    public SingleLiveEvent<Restaurant> getShowMapFlowCommand() {
        return mShowMapFlowCommand;
    }

    public SingleLiveEvent<Address> getCallRestaurantFlowCommand() {
        return mStartCallFlowCommand;
    }

    /**
     * Toggles the expanded state of the complex buttons.
     */
    void changeComplexButtonState() {
        isButtonsExpanded.set(!isButtonsExpanded.get());
    }

    /**
     * Loads offers only when the loyalty program is on, using the restaurant's company brand. A
     * failure keeps any earlier offers and only clears the loading flag.
     */
    public void loadCardOffers(Restaurant restaurant) {
        if (mIsClientAppLoyaltyProgram) {
            isOffersLoading.set(true);
            mCustomerRepository.getCardOffers(restaurant.getCompanyBrand(), new LoadDataCallback<CardOffers>() {

                @Override
                public void onDataLoaded(CardOffers cardOffers) {
                    isOffersLoading.set(false);
                    DetailViewModel.this.cardOffers.set(cardOffers);
                }

                @Override
                public void onDataNotAvailable(String errorMessage) {
                    isOffersLoading.set(false);
                    //add Toast TODO
                }
            });
        } else {
            isOffersLoading.set(false);
        }
    }

    /**
     * Lets the caller end, or restart, the loading indicator.
     */
    void setIsDataLoading(boolean isDataLoading) {
        this.isDataLoading.set(isDataLoading);
    }

    /**
     * Starts the restaurant and specials loads first, then fills the short-form fields. The
     * restaurant and its company brand must be non-null.
     */
    void setInitialRestaurantData(Restaurant restaurantShortInfo) {
        setRestaurantCriteria(restaurantShortInfo.getId(), restaurantShortInfo.getLastUpdatedDatetime());
        setRestaurant(restaurantShortInfo, true);
        companyAccentColor = restaurantShortInfo.getCompanyBrand().getAccentColor();
        companyPrimaryColor = restaurantShortInfo.getCompanyBrand().getPrimaryColor();
    }

    /**
     * Toggles whether the specials section is expanded.
     */
    void changeSpecialExpandState() {
        isSpecialsExpanded.set(!isSpecialsExpanded.get());
    }

    /**
     * Toggles the plus control.
     */
    void changePlusExpandState() {
        isPlusControlExpanded.set(!isPlusControlExpanded.get());
    }

    /**
     * Fires the pay event, which carries no payload.
     */
    public void pay() {
        mStartPayFlowCommand.call();
    }

    /**
     * Sends the current restaurant id with a fixed four-value array. Like the other browse
     * methods, it needs mRestaurant to be set.
     */
    void browseAllMenu() {
        mStartBrowseAllFlowOrderFlowCommand.setValue(Pair.create(mRestaurant.get().getId(),
                new Integer[]{1, 2, 3, 4}));
    }

    /**
     * Sends the current restaurant id with its own fixed two-value array.
     */
    void browseDineIn() {
        mStartDineInFlowOrderFlowCommand.setValue(Pair.create(mRestaurant.get().getId(),
                new Integer[]{4, 3}));
    }

    /**
     * Sends the current restaurant id with a single-value array; browseDelivery below does the
     * same with its own value.
     */
    void browseTakeOut() {
        mStartTakeOutFlowOrderFlowCommand.setValue(Pair.create(mRestaurant.get().getId(),
                new Integer[]{1}));
    }

    void browseDelivery() {
        mStartDeliveryFlowOrderFlowCommand.setValue(Pair.create(mRestaurant.get().getId(),
                new Integer[]{2}));
    }


    /**
     * Fires the order event, which carries no payload.
     */
    public void order() {
        mStartOrderFlowCommand.call();
    }

    /**
     * Fires the search event through call(), with no address attached.
     */
    void searchMenu() {
        mStartSearchMenuFlowCommand.call();
    }

    /**
     * Flips the stored dietary filter preference, then reads it back into the observable so both
     * match, and collapses the plus control.
     */
    void changeDietrySelection() {
        mSettings.getAppPreferences().setDietaryFilterOn(!mSettings.getAppPreferences().isDietaryFilterOn());
        mIsDietryFilterActive.set(mSettings.getAppPreferences().isDietaryFilterOn());
        isPlusControlExpanded.set(false);
    }

    /**
     * Sends the current restaurant, which may be null if none is set yet.
     */
    void startFeedback() {
        mStartFeedBackFlowCommand.setValue(mRestaurant.get());
    }

    /**
     * A guest is sent to sign-in. Otherwise the current favourite flag picks add or remove, and
     * favouriteInteractionListener applies the result. It uses the customer captured in the
     * constructor unless mCustomer is reassigned.
     */
    void onFavouriteClicked() {
        if (mCustomer.isGuest()) {
            mStartSignInFlowCommand.call();
        } else {
            Restaurant restaurant = mRestaurant.get();
            if (!restaurant.isFavoriteFlag()) {
                mRestaurantsRepository.addToFavourites(restaurant, favouriteInteractionListener);
            } else {
                mRestaurantsRepository.removeFromFavourites(restaurant, favouriteInteractionListener);
            }
        }

    }

    /**
     * One trigger drives both the restaurant and the specials loads; every new value restarts
     * both.
     */
    final MutableLiveData<RestaurantTrigger> mRestaurantTrigger = new MutableLiveData<>();
    private LiveData<Resource<Restaurant>> mObservableRestaurant;
    private LiveData<Resource<SpecialHolder>> mObservableRestaurantSpecials;
    private LiveData<Resource<List<Menu>>> mObservableMenus;

    /**
     * Settings flags and the customer are read once here. The LiveData chain is only built here;
     * switchMap subscribes to its source only while the result has active observers.
     */
    public DetailViewModel(Application application, RestaurantsRepository restaurantsRepository, MenusRepository menuRepository, Settings settings, CustomerDataSource customerRepository) {
        super(application);
        mContext = application.getApplicationContext();
        this.mRestaurantsRepository = restaurantsRepository;

        this.mSettings = settings;
        mIsClientAppLoyaltyProgram = mSettings.getClientAppLoyaltyProgram();
        mIsDietryPreferences = mSettings.getDietaryPreferences();
        mIsDietryFilterActive.set(mSettings.getAppPreferences().isDietaryFilterOn());
        mHideOffersAndPromoInRestaurantPage = mSettings.isHideOffersAndPromoInRestaurantPage();
        mCustomerRepository = customerRepository;
        mCustomer = mCustomerRepository.getCustomer();


        mObservableRestaurant = Transformations.switchMap(
                mRestaurantTrigger,
                new Function<RestaurantTrigger, LiveData<Resource<Restaurant>>>() {
                    @Override
                    public LiveData<Resource<Restaurant>> apply(RestaurantTrigger input) {
                        // An empty trigger yields AbsentLiveData instead of querying the
                        // repository.
                        if (input.isEmpty()) {
                            return AbsentLiveData.create();
                        } else {
                            Log.d(TAG, "start load restaurant");
                            return menuRepository.getRestaurant(input.mRestaurantId, input.mLastUpdateTime);
                        }
                    }
                });

        // Specials are keyed by restaurant id alone, but any new trigger, including a new
        // timestamp for the same id, reloads them.
        mObservableRestaurantSpecials = Transformations.switchMap(
          mRestaurantTrigger,
                new Function<RestaurantTrigger, LiveData<Resource<SpecialHolder>>>() {
                    @Override
                    public LiveData<Resource<SpecialHolder>> apply(RestaurantTrigger input) {
                        if (input.isEmpty()) {
                            return AbsentLiveData.create();
                        } else {
                            Log.d(TAG, "start load specials");
                            return menuRepository.getSpecialEvents(input.mRestaurantId);
                        }
                    }
                }
        );

        // Menus chain off the restaurant result. Each emission carrying restaurant data requests
        // menus for that id, and a null resource or null data yields AbsentLiveData.
        mObservableMenus = Transformations.switchMap(
                mObservableRestaurant,
                new Function<Resource<Restaurant>, LiveData<Resource<List<Menu>>>>() {
                    @Override
                    public LiveData<Resource<List<Menu>>> apply(Resource<Restaurant> restaurant) {
                        if (restaurant != null && restaurant.data != null) {
                            Log.d(TAG, "start load menus");
                            return menuRepository.getMenus(restaurant.data.getId());
                        } else {
                            return AbsentLiveData.create();
                        }
                    }
                }
        );
    }

    /**
     * Returns early when Utils.equals matches the new trigger with the current one. Otherwise
     * setting the value restarts the restaurant and specials loads.
     */
    public void setRestaurantCriteria(Integer restaurantId, String lastUpdateTime) {
        RestaurantTrigger update = new RestaurantTrigger(restaurantId, lastUpdateTime);
        if (Utils.equals(mRestaurantTrigger.getValue(), update)) {
            return;
        }
        mRestaurantTrigger.setValue(update);
    }

    /**
     * Value holder for the restaurant id and last-update timestamp that key the loads.
     */
    static class RestaurantTrigger {
        Integer mRestaurantId;
        String mLastUpdateTime;

        RestaurantTrigger(Integer restaurantId, String lastUpdateTime) {
            this.mRestaurantId = restaurantId;
            this.mLastUpdateTime = lastUpdateTime;
        }

        public boolean isEmpty() {
            // A null id, a null timestamp or an id of 0 counts as empty. For example, (0, "t") is
            // empty and loads nothing.
            return mRestaurantId == null || mLastUpdateTime == null || mRestaurantId == 0;
        }
    }
}
