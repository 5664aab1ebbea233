/*
 * Holds one restaurant record that Gson fills from the annotated fields and that moves between
 * Android components as a Parcelable. The raw name/value settings list is parsed once, on the
 * first lookup, into a map keyed by menu type. Menu type 0 holds values shared by all menu types,
 * and a lookup for a specific type falls back to it. The typed getters, flag checks and
 * payment-type queries all read from that one map. Discounts are split lazily into regular ones
 * and a share-with-friends one, and a default is picked at the same moment. setMenus groups menus
 * by type, and writeToParcel and the Parcel constructor must write and read the fields in the same
 * order.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ellaza.asyncrequest.util.CommonUtils;
import com.ellaza.asyncrequest.util.ParcelUtils;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.utils.IntMap;
import com.lorlalin.core.utils.RestaurantUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Implements both Serializable and Parcelable. Under Java serialization the transient fields below
 * are skipped and come back null instead of taking their initializers. The Parcel path writes the
 * non-transient caches mMenus, mTimeZone and mSettingMap explicitly.
 */
@SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal"})
public class Restaurant implements Serializable, Identifiable, Parcelable {

    // Starts as an empty list from the no-argument constructor. The Parcel constructor takes
    // whatever createTypedArrayList returns.
    @Expose
    @SerializedName("ServiceCharges")
    public java.util.List<ServiceCharge> serviceCharges;

    // getGiftProgramName and getGiftProgramId prefer this combined program over giftProgram
    // whenever its program id is non-zero.
    @Expose
    @SerializedName("LoyaltyAndGiftProgram")
    LoyaltyAndGiftProgram loyaltyAndGiftProgram = LoyaltyAndGiftProgram.EMPTY;


    @SerializedName("Id")
     int id;

    @SerializedName("FavoriteFlag")
     boolean favoriteFlag;
    @SerializedName("HasRewards")
     boolean hasRewards;

    @SerializedName("Distance")
     double distance;

    @SerializedName("Name")
     String name;

    @SerializedName("Address")
     Address address;

    @SerializedName("NewsText")
     String newsText;

    @SerializedName("NewsExpiryDatetime")
     String newsExpiryDatetime;

    @SerializedName("Description")
     String description;

    @SerializedName("CurrencyCode")
     String currencyCode;

    @SerializedName("AboutMesssage")
     String aboutMessage;

    // A Boxed Boolean defaulting to false; writeToParcel uses writeValue so that a null value
    // survives the round trip.
    @SerializedName("ClosedFlag")
     Boolean closedFlag = false;

    @SerializedName("CompanyBrand")
     CompanyBrand companyBrand;

    @SerializedName("FacebookURL")
     String facebookURL;

    @SerializedName("TwitterHandle")
     String twitterHandle;

    @SerializedName("YelpURL")
     String yelpURL;

    // The Collections.emptyList() defaults here and below spare the getters null checks, but they
    // are immutable. Adding to one before a real list is assigned throws
    // UnsupportedOperationException.
    @SerializedName("DeliveryAddresses")
     List<DeliveryAddress> deliveryAddresses = Collections.emptyList();

    @SerializedName("AllergyFacts")
     List<AllergyFact> allergyFacts = Collections.emptyList();

    // isAllInfoLoaded treats a value equal to RestaurantPreference.EMPTY as preferences not yet
    // loaded.
    @SerializedName("Preferences")
     RestaurantPreference preferences = RestaurantPreference.EMPTY;

    @SerializedName("GeoCoordinate")
     GeoLocationCoordinate geoCoordinate;

    @SerializedName("GiftProgram")
     GiftProgram giftProgram = GiftProgram.EMPTY;

    @SerializedName("LoyaltyProgram")
     LoyaltyProgram loyaltyProgram = LoyaltyProgram.EMPTY;

    @SerializedName("Specials")
     List<SpecialEvent> specials = Collections.emptyList();

    @SerializedName("RestaurantCurrentEvents")
     List<CurrentEvent> currentEvents = Collections.emptyList();

    // Raw settings with name, value and order type. findSetting parses them once into mSettingMap,
    // while getTipOptions scans this list directly by exact name.
    @SerializedName("RestaurantSettings")
     List<RestaurantSettings> restaurantSettings = Collections.emptyList();

    // Position matters here. Index 0 is read as the logo and index 1 as the landing-page logo.
    // getDigitalAssets returns everything from index 1 on.
    @SerializedName("DigitalAssets")
     List<DigitalAsset> digitalAssets = Collections.emptyList();

    @SerializedName("Rating")
     double rating;

    @SerializedName("AvailabilitySchedules")
     List<AvailabilitySchedule> availabilitySchedule = Collections.emptyList();

    @SerializedName("FoursquareVenueId")
     String foursquareVenueId;

    // The zone ID text that getTimeZone turns into a TimeZone and caches in mTimeZone.
    @SerializedName("Timezone")
     String timezone;

    // The selected discount. The first discount lookup runs analyzeDiscounts, which may fill this
    // from discounts or replace a share-with-friends discount, so its value can change at that
    // point.
    @SerializedName("Discount")
     RestaurantDiscount discount;

    // The source list for analyzeDiscounts, which iterates it directly. It must hold a list when
    // any discount getter first runs.
    @SerializedName("Discounts")
    java.util.List<RestaurantDiscount> discounts = Collections.emptyList();


    // getPromos swaps a null here for a new mutable list.
    @SerializedName("Promos")
    java.util.List<RestaurantDiscount> promos = Collections.emptyList();

    @SerializedName("Rewards")
    java.util.List<Reward> rewards = Collections.emptyList();

    // Defaults to an empty string rather than null.
    @SerializedName("LastUpdatedDatetime")
    private String lastUpdatedDatetime = "";

    // Menus grouped by their menu type, built by setMenus. The field is not transient, so Java
    // serialization and writeToParcel both carry it.
    private IntMap<List<Menu>> mMenus;

    // Set only by setMenus with a non-null list, and that method does not clear it.
    // isAllInfoLoaded requires it.
    private boolean mIsMenuLoaded;
    // isCached treats null or false as cached, and getRestaurantDiscount, getDiscount and
    // getRewards then hide discounts and rewards. The initializer runs in both constructors, but
    // Java deserialization leaves this transient field null.
    private transient Boolean mNotCached = true;
    // Takes effect only if it is true before the first analyzeDiscounts run. It then stops that
    // run from picking the first regular discount as the default. Because the analysis runs only
    // once, later changes do nothing.
    private transient Boolean noDiscountSelected = false;
    // Null means analyzeDiscounts has not run yet. After it runs, this is non-null, possibly an
    // empty immutable list, and that is what limits the analysis to a single run.
    private transient List<RestaurantDiscount> mRestaurantDiscounts;
    // The last discount of type ShareWithFriends seen by analyzeDiscounts, or null if there was
    // none.
    private transient RestaurantDiscount mShareWithFriendsDiscount;

    public void setCurrentEvents(List<CurrentEvent> currentEvents) {
        this.currentEvents = currentEvents;
    }

    public String getLastUpdatedDatetime() {
        return this.lastUpdatedDatetime;
    }

    // Only builds and returns a RestaurantDiscount copied from the promo, with the id the server
    // knows it by on an order, its amount-or-percent flag and its minimum order. Neither promos
    // nor discounts is changed.
    public RestaurantDiscount addPromos(Promo promo) {
        RestaurantDiscount discount = new RestaurantDiscount();
        discount.setId(promo.getId());
        discount.valueIsAmount = promo.isValueIsAmount();
        discount.minOrderAmount = (float) promo.minOrderAmount;
        discount.setDescription(promo.getDescription());
        discount.setType(promo.getType());
        discount.setName(promo.getName());
        discount.setValue(promo.getValue());
        discount.setLegal(promo.getLegal());
        return discount;
    }

    // findSetting stores only TableSeat, RoamingTableSeat or Table for DineInFlow, not Unknown.
    // getDiningFlow falls back to TableSeat when nothing is stored.
    public enum DiningFlow {
        Unknown,
        TableSeat,
        RoamingTableSeat,
        Table
    }

    // getTableNumEntryType returns Unknown when no CheckIn setting matched any of the other four
    // names.
    public enum TableNumEntryType {
        Unknown,
        QRCode,
        Table,
        TableSeat,
        TableCode
    }

    // Boolean options stored as settings. A setting sets a flag when its name equals a constant
    // here, ignoring case, and its trimmed value is exactly "1". Any other value leaves the flag
    // absent, which the getters read as false.
    private enum SettingFlag {
        SendSurvey,
		QuickOrdersRequireCheckIn,
        PickUpAtBar,
        TakeOutOrdersTipsAllowed,
        InRestaurantOrdersTipsAllowed,
		DisplayPickUpTimer,
		DisplayDeliveryTimer,
		DisplayQuickOrdersTimePicker,
		DeliveryOrdersTipsAllowed,
        PromptUpsell,
        CouponCodeFlag,
        VarLeadTime,
        DisplayPriceOptionsFirst,
        TimePickerForQuickOrders,
        CardValidationRequired,
        TimeSlotAvailabilityFlag
    }
	 public void setNews(String news) {
		  this.newsText = news;
	 }

    // Keys of the parsed setting map. Most match the raw setting name, ignoring case. Flags,
    // SupportedPaymentTypes, SupportedPaymentMethods, CheckTableNumOnly and ManualTableCodeEntry
    // are filled from other settings instead.
    private enum SettingName {
        PickUpTimeIncrement,
		  DeliveryTimeIncrement,
        SupportedPaymentTypes,
        SupportedPaymentMethods,
        ManualTableCodeEntry,
        CheckTableNumOnly,
        CheckIn,
        TimeZone,
        MinClientAppVersionForTakeOutOrders,
        MinClientAppVersionForDeliveryOrders,
        MinClientAppVersionForQuickOrders,
        RestaurantFeedback,
        DineInFlow,
        Flags,
        MinOrderAmount,
		  QuickOrderType,
		  QuickOrderMessage,
        DisplayAddToOrder,
        MenuCacheExpireTime,
        MembershipProgramName,
        MembershipProgramFormat,
        TimeIntervals,
        DineInOrderMessage,
        ClearOrderOnSwitch,
        AdvancedPreorderDays,
        OrderConfirmationRequired,
        SpecialsLabel_en,
        SpecialsLabel_fr
    }

    // Cache for getTimeZone; it is written to and restored from the Parcel.
    private TimeZone mTimeZone;
    // Built once by findSetting on the first lookup and reused afterwards, so later changes to
    // restaurantSettings are not seen. The Parcel constructor restores it as written.
    private SettingMap mSettingMap;

    public List<ServiceCharge> getServiceCharges() {
        return serviceCharges;
    }
    public LoyaltyAndGiftProgram getLoyaltyAndGiftProgram() {
        return loyaltyAndGiftProgram;
    }

    public void setLoyaltyAndGiftProgram(LoyaltyAndGiftProgram loyaltyAndGiftProgram) {
        this.loyaltyAndGiftProgram = loyaltyAndGiftProgram;
    }

    public List<RestaurantSettings> getRestaurantSettings() {
        return restaurantSettings;
    }

    @Override
    public int getId() {
        return id;
    }

    public boolean isFavoriteFlag() {
        return favoriteFlag;
    }

    public void setFavoriteFlag(boolean favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
    }

    public boolean hasRewards() {
        return hasRewards;
    }

    public double getDistance() {
        return distance;
    }

    public String getName() {
        return name;
    }

    public String getNewsText() {
        return newsText;
    }

    // Returns true exactly when allergyFacts is non-null and has at least one entry.
    public boolean doesDietaryFilterAllowed() {
        if (null == allergyFacts || allergyFacts.size() == 0) {
            //No allergy filters are present
            return false;
        }

        return true;
    }

    // Returns a new list, empty when currentEvents is null. It holds the asset name of each event
    // in order, and events without a digital asset are skipped, so it can be shorter than
    // currentEvents.
    public List<String> getEventImagesNames() {
        List<String> list = new ArrayList<String>();
        if (null != currentEvents) {
            for (CurrentEvent currentEvent : currentEvents) {
                DigitalAsset asset = currentEvent.getDigitalAsset();
                if (null != asset) {
                    list.add(asset.getName());
                }
            }
        }

        return list;
    }

    public String getNewsExpiryDatetime() {
        return newsExpiryDatetime;
    }

    public CompanyBrand getCompanyBrand() {
        return companyBrand;
    }

    public String getDescription() {
        return description;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getAboutMessage() {
        return aboutMessage;
    }

    public String getFacebookURL() {
        return facebookURL;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    public String getYelpURL() {
        return yelpURL;
    }

    public Address getAddress() {
        return address;
    }

    public List<DeliveryAddress> getDeliveryAddresses() {
        return deliveryAddresses;
    }

    public List<AllergyFact> getAllergyFacts() {
        return allergyFacts;
    }

    public RestaurantPreference getPreferences() {
        return preferences;
    }

    public GeoLocationCoordinate getGeoCoordinate() {
        return geoCoordinate;
    }

    public List<SpecialEvent> getSpecials() {
        return specials;
    }

    // Skips index 0, the logo. With assets [logo, landing, a, b] it returns a view of [landing, a,
    // b] backed by digitalAssets. With zero or one asset it returns null, not an empty list.
    public List<DigitalAsset> getDigitalAssets() {
        if (null != digitalAssets && digitalAssets.size() > 1) {
            return digitalAssets.subList(1, digitalAssets.size());
        }
        return null;
    }

    public String getAddDisplayOrder() {
        // findSetting stores DisplayAddToOrder under the take-out key whatever the setting's order
        // type, so this lookup always sees it. It returns "0" when the setting is absent.
        return CommonUtils.defaultIfNull((String) findSetting(SettingName.DisplayAddToOrder, Consts.MENU_TYPE_TAKE_OUT), "0");
    }

    // This and the three getters below look up with menu type 0, which has no further fallback.
    // Only settings whose order type maps to menu type 0 count, and an absent value gives an empty
    // string.
    public String getMembershipProgramName() {
        return CommonUtils.defaultIfNull((String) findSetting(SettingName.MembershipProgramName, 0), "");
    }

    public String getMembershipProgramFormat() {
        return CommonUtils.defaultIfNull((String) findSetting(SettingName.MembershipProgramFormat, 0), "");
    }

    public String getSpecialsLabelEn() {
        return CommonUtils.defaultIfNull((String) findSetting(SettingName.SpecialsLabel_en, 0), "");
    }

    public String getSpecialsLabelFr() {
        return CommonUtils.defaultIfNull((String) findSetting(SettingName.SpecialsLabel_fr, 0), "");
    }

    // A missing setting becomes "", and Integer.valueOf("") throws. Absent, empty or non-numeric
    // values therefore all end in the catch and give 0, while a value such as "20" gives 20.
    public int getStrictTimeIntervals(int menuType) {
        try {
            String timeIntervals = CommonUtils.defaultIfNull((String) findSetting(SettingName.TimeIntervals, menuType), "");
            return Integer.valueOf(timeIntervals);

        } catch (Exception e) {
            return 0;
        }
    }

    // The value is stored under the take-out key only. A missing or empty value gives 900000, the
    // product 15 * 60 * 1000. A number such as "600000" is returned as is. Text that is not a
    // decimal integer makes Integer.valueOf throw NumberFormatException, which this method does
    // not catch.
    public long getMenuCacheExpireTime() {
        if (findSetting(SettingName.MenuCacheExpireTime, Consts.MENU_TYPE_TAKE_OUT) == null) {
            return 15 * 60 * 1000;
        } else if (((String) findSetting(SettingName.MenuCacheExpireTime, Consts.MENU_TYPE_TAKE_OUT)).isEmpty()) {
            return 15 * 60 * 1000;
        } else {
            return CommonUtils.defaultIfNull(Integer.valueOf((String) findSetting(SettingName.MenuCacheExpireTime, Consts.MENU_TYPE_TAKE_OUT)), 15 * 60 * 1000);
        }
    }

    // Tests the take-out flags merged with the shared ones.
    public boolean isRestaurantWithTimeSlots() {
        Set<SettingFlag> flags = getSettingFlags(Consts.MENU_TYPE_TAKE_OUT);
        return flags.contains(SettingFlag.TimeSlotAvailabilityFlag);
    }

    // Index 0 of digitalAssets, or null when the list is null or empty.
    public DigitalAsset getLogoDigitalAssets() {
        if (null != digitalAssets && digitalAssets.size() > 0) {
            return digitalAssets.get(0);
        }
        return null;
    }

    // Index 1 of digitalAssets, or null when there are fewer than two assets. This is also the
    // first element of getDigitalAssets.
    public DigitalAsset getLandingPageLogoDigitalAssets() {
        if (null != digitalAssets && digitalAssets.size() > 1) {
            return digitalAssets.get(1);
        }
        return null;
    }

    public List<CurrentEvent> getCurrentEvents() {
        return currentEvents;
    }

    public double getRating() {
        return rating;
    }

    public boolean getClosedFlag() {
        return closedFlag;
    }

    // A null schedule list is reported as an empty immutable list.
    public List<AvailabilitySchedule> getAvailabilitySchedule() {
        if (availabilitySchedule == null) {
            return Collections.emptyList();
        }
        return availabilitySchedule;
    }

    public String getFoursquareVenueId() {
        return foursquareVenueId;
    }

    // When not cached, returns the field as it stands. It neither runs analyzeDiscounts nor
    // filters by menu type, unlike getDiscount, so it can still be null before the first analysis
    // picks a default.
    public RestaurantDiscount getRestaurantDiscount() {
        return isCached() ? null : discount;
    }

    public void setRestaurantDiscount(RestaurantDiscount discount) {
        this.discount = discount;
    }

    // The same field without the cached check.
    public RestaurantDiscount getRestaurantWithoutCacheCheck() {
        return discount;
    }

    // The steps run in this order: hide everything for a cached restaurant, run the one-time
    // analysis that may pick a default, then reject a discount tied to another menu type. For
    // example, a discount whose order type maps to delivery gives null when asked for with the
    // take-out type. It is returned when asked for with 0, or when its own order type maps to 0.
    public RestaurantDiscount getDiscount(int menuType) {
        if (isCached()) {
            return null;
        }

        if (null == mRestaurantDiscounts) {
            analyzeDiscounts();
        }

        // menu type 0 applies to all menus
        if (null != discount && menuType != 0) {
            OrderType orderType = discount.getOrderType();
            int mt = RestaurantUtils.orderTypeToMenuType(orderType);
            if (mt != 0 && mt != menuType)
                return null;
        }

        return discount;
    }

    public GiftProgram getGiftProgram() {
        return giftProgram;
    }

    public void setGiftProgram(GiftProgram giftProgram) {
        this.giftProgram = giftProgram;
    }

    // Uses giftProgram only when its id is non-zero and the combined program is null or has id 0;
    // otherwise it uses the combined program if its id is non-zero. Gift id 5 with combined id 0
    // gives the gift name, gift 5 with combined 9 gives the combined name, and both 0 give "".
    // getGiftProgramId uses the same tests, so the name and the id come from the same program.
    public String getGiftProgramName() {

        if(giftProgram!=null && giftProgram.getProgramId()!=0 && (loyaltyAndGiftProgram==null || loyaltyAndGiftProgram.getProgramId()==0)) {
            return giftProgram.getProgramName();
        }else if (loyaltyAndGiftProgram!=null && loyaltyAndGiftProgram.getProgramId()!=0){
            return loyaltyAndGiftProgram.getProgramName();
        }
        return "";
    }
    public int getGiftProgramId(){
        if(giftProgram!=null && giftProgram.getProgramId()!=0 && (loyaltyAndGiftProgram==null || loyaltyAndGiftProgram.getProgramId()==0)) {
            return giftProgram.getProgramId();
        }else if (loyaltyAndGiftProgram!=null && loyaltyAndGiftProgram.getProgramId()!=0){
            return loyaltyAndGiftProgram.getProgramId();
        }
        return 0;
    }


    public LoyaltyProgram getLoyaltyProgram() {
        return loyaltyProgram;
    }

    public void setLoyaltyProgram(LoyaltyProgram loyaltyProgram) {
        this.loyaltyProgram = loyaltyProgram;
    }

    public void setRestaurantDiscountFlag(boolean noDiscountSelected) {
        this.noDiscountSelected = noDiscountSelected;
    }

    // Returns the regular discounts, with ShareWithFriends ones left out, in the order of
    // discounts. Unlike getDiscount it ignores the cached state. The result may be
    // Collections.emptyList(), which cannot be modified.
    public java.util.List<RestaurantDiscount> getDiscounts() {
        if (null == mRestaurantDiscounts) {
            analyzeDiscounts();
        }

        return mRestaurantDiscounts;
    }

    // Returns an empty list for a cached restaurant, otherwise the rewards field as it stands.
    public List<Reward> getRewards() {
        if (isCached()) {
            return Collections.emptyList();
        }
        return rewards;
    }

    // Runs the same one-time analysis as getDiscounts. When several discounts have type
    // ShareWithFriends, the last one in discounts is returned.
    public Discount getShareWithFriendsDiscount() {
        if (null == mRestaurantDiscounts) {
            analyzeDiscounts();
        }
        return mShareWithFriendsDiscount;
    }

    // Returns true when mNotCached is null, which happens after Java deserialization of this
    // transient field, or when it is false.
    private boolean isCached() {
        return null == mNotCached || !mNotCached;
    }

    // For discounts [A regular, S ShareWithFriends, B regular], with discount null and no opt-out,
    // this gives mRestaurantDiscounts [A, B], mShareWithFriendsDiscount S and discount A. If
    // discount was S, it becomes A. If there were no regular discounts, S is replaced with null. A
    // regular discount already selected is kept even if it is not in the list.
    private void analyzeDiscounts() {
        for (RestaurantDiscount d : discounts) {
            if ("ShareWithFriends".equals(d.getType())) {
                mShareWithFriendsDiscount = d;
            } else {
                if (null == mRestaurantDiscounts) {
                    mRestaurantDiscounts = new ArrayList<RestaurantDiscount>(discounts.size());
                }
                mRestaurantDiscounts.add(d);
            }
        }

        if (null == mRestaurantDiscounts) {
            mRestaurantDiscounts = Collections.emptyList();
        }

        // A null noDiscountSelected counts as no opt-out here.
        if (null == discount && (null == noDiscountSelected || !noDiscountSelected)) {
            if (!mRestaurantDiscounts.isEmpty()) {
                discount = mRestaurantDiscounts.get(0);
            }
        } else if (null != discount && "ShareWithFriends".equals(discount.getType())) {
            if (mRestaurantDiscounts.isEmpty()) {
                discount = null;
            } else {
                discount = mRestaurantDiscounts.get(0);
            }
        }
    }

    // Builds a new list that concatenates every menu-type group in the IntMap's iteration order.
    // Changing it does not touch mMenus.
    public List<Menu> getAllMenus() {
        if (null == mMenus) {
            return Collections.emptyList();
        }

        ArrayList<Menu> result = new ArrayList<>();
        for (Map.Entry<Integer, List<Menu>> entry : mMenus.entrySet()) {
            result.addAll(entry.getValue());
        }

        return result;
    }

    // Returns the stored group list itself, so changes a caller makes reach mMenus. An unknown
    // menu type, or menus not yet set, gives an empty immutable list.
    public List<Menu> getMenus(int menuType) {
        if (null == mMenus) {
            return Collections.emptyList();
        }

        return CommonUtils.defaultIfNull(mMenus.get(menuType), Collections.<Menu>emptyList());
    }

    // Replaces any previous grouping. Menus a (type 1), b (type 2) and c (type 1) give {1: [a, c],
    // 2: [b]}, keeping input order inside each group. A null argument clears the menus but leaves
    // mIsMenuLoaded as it was. An empty list marks the menus as loaded with no groups.
    public void setMenus(List<Menu> menus) {
        if (null == menus) {
            mMenus = null;
            return;
        }

        mMenus = new IntMap<>();

        for (Menu menu : menus) {
            int menuType = menu.getMenuType();

            List<Menu> menuList = mMenus.get(menuType);
            if (null == menuList) {
                menuList = new ArrayList<>();
                mMenus.put(menuType, menuList);
            }

            menuList.add(menu);
        }

        mIsMenuLoaded = true;
    }

    // Common flags {SendSurvey} and delivery flags {PromptUpsell} give {SendSurvey, PromptUpsell}
    // for the delivery type. The union is built in a new HashSet so the stored EnumSets stay
    // unchanged, and when only one side exists that stored set itself is returned. The unchecked
    // casts hold because Flags entries are written only by addFlag.
    private Set<SettingFlag> getSettingFlags(int menuType) {
        Set<SettingFlag> commonFlags = (Set<SettingFlag>) findSetting(SettingName.Flags, 0);
        if (0 == menuType) {
            if (null == commonFlags) {
                return Collections.emptySet();
            }
            return commonFlags;
        }

        Set<SettingFlag> flags = (Set<SettingFlag>) findSetting(SettingName.Flags, menuType);
        if (null == commonFlags) {
            if (null == flags) {
                return Collections.emptySet();
            }

            return flags;
        }

        if (null == flags) {
            return commonFlags;
        }

        flags = new HashSet<SettingFlag>(flags);
        flags.addAll(commonFlags);

        return flags;
    }

    // This and the flag getters below differ only in the flag tested and the menu type used. Those
    // that pass a fixed menu type ignore flags set for other order types, apart from the shared
    // ones.
    public boolean getCouponCodeFlag(int menuType) {
        Set<SettingFlag> flags = getSettingFlags(menuType);
        return flags.contains(SettingFlag.CouponCodeFlag);
    }

    public boolean getVarLeadTime(int menuType) {
        Set<SettingFlag> flags = getSettingFlags(menuType);
        return flags.contains(SettingFlag.VarLeadTime);
    }

    public boolean getDisplayPriceOptionsFirst(int menuType) {
        Set<SettingFlag> flags = getSettingFlags(menuType);
        return flags.contains(SettingFlag.DisplayPriceOptionsFirst);
    }

    public boolean getPromptUpsellFlag(int menuType) {
        Set<SettingFlag> flags = getSettingFlags(menuType);
        return flags.contains(SettingFlag.PromptUpsell);
    }

    public boolean getDisplayPickUpTimer() {
        Set<SettingFlag> flags = getSettingFlags(Consts.MENU_TYPE_TAKE_OUT);
        return flags.contains(SettingFlag.DisplayPickUpTimer);
    }

    public boolean getDisplayDeliveryTimer() {
        Set<SettingFlag> flags = getSettingFlags(Consts.MENU_TYPE_DELIVERY);
        return flags.contains(SettingFlag.DisplayDeliveryTimer);
    }

    // The flag consulted is TimePickerForQuickOrders, looked up under the dine-in type plus the
    // shared flags.
    public boolean displayQuickOrdersTimePicker() {
        Set<SettingFlag> flags = getSettingFlags(Consts.MENU_TYPE_DINE_IN);
        return flags.contains(SettingFlag.TimePickerForQuickOrders);
    }

    public boolean isCardValidationRequired(int menuType) {
        Set<SettingFlag> flags = getSettingFlags(menuType);
        return flags.contains(SettingFlag.CardValidationRequired);
    }

    // This and the next two private checks feed only getTipOptions, which passes them the menu
    // type it is handling.
    private boolean getTakeOutOrdersTipsAllowed(int menuType) {
        Set<SettingFlag> flags = getSettingFlags(menuType);
        return flags.contains(SettingFlag.TakeOutOrdersTipsAllowed);
    }

    private boolean getDeliveryOrdersTipsAllowed(int menuType) {
        Set<SettingFlag> flags = getSettingFlags(menuType);
        return flags.contains(SettingFlag.DeliveryOrdersTipsAllowed);
    }

    private boolean getInRestaurantOrdersTipsAllowed(int menuType) {
        Set<SettingFlag> flags = getSettingFlags(menuType);
        return flags.contains(SettingFlag.InRestaurantOrdersTipsAllowed);
    }

    public boolean isPickUpAtBarEnabled(int menuType) {
        Set<SettingFlag> flags = getSettingFlags(menuType);
        return flags.contains(SettingFlag.PickUpAtBar);
    }

    public boolean isQuickOrdersRequireCheckIn(int menuType) {
        Set<SettingFlag> flags = getSettingFlags(menuType);
        return flags.contains(SettingFlag.QuickOrdersRequireCheckIn);
    }


    public boolean isSurveyAllowed(int menuType) {
        Set<SettingFlag> flags = getSettingFlags(menuType);
        return flags.contains(SettingFlag.SendSurvey);
    }



    // Take-out reads PickUpTimeIncrement and delivery reads DeliveryTimeIncrement, each falling
    // back to 15. Any other menu type returns 0 without a lookup. Stored values were clamped to at
    // least 0 when parsed.
    public int getPickUpTimeIncrement(int menuTyp) {
        switch (menuTyp) {
            case Consts.MENU_TYPE_TAKE_OUT:
                return CommonUtils.defaultIfNull((Integer) findSetting(SettingName.PickUpTimeIncrement, Consts.MENU_TYPE_TAKE_OUT), 15);

            case Consts.MENU_TYPE_DELIVERY:

                return CommonUtils.defaultIfNull((Integer) findSetting(SettingName.DeliveryTimeIncrement, Consts.MENU_TYPE_DELIVERY), 15);

        }
        return  0;

    }

    // Reads the same two settings as getPickUpTimeIncrement, but falls back to 30 for take-out and
    // 60 for delivery; any other type still gives 0.
    public int getTimeIncrement(int menuTyp) {
        switch (menuTyp) {
            case Consts.MENU_TYPE_TAKE_OUT:
                return CommonUtils.defaultIfNull((Integer) findSetting(SettingName.PickUpTimeIncrement, Consts.MENU_TYPE_TAKE_OUT), 30);

            case Consts.MENU_TYPE_DELIVERY:

                return CommonUtils.defaultIfNull((Integer) findSetting(SettingName.DeliveryTimeIncrement, Consts.MENU_TYPE_DELIVERY), 60);

        }
        return  0;

    }



    // Looks up the given menu type first, then the shared type, and returns TableSeat when neither
    // has a recognised DineInFlow value.
    public DiningFlow getDiningFlow(int menuType) {
        return CommonUtils.defaultIfNull((DiningFlow) findSetting(SettingName.DineInFlow, menuType), DiningFlow.TableSeat);
    }

    // Each of these three version getters uses a fixed menu type plus the shared one.
    // AppVer.UNKNOWN is the fallback when no setting exists.
    public AppVer getMinClientAppVersionForTakeOutOrders() {
        return CommonUtils.defaultIfNull((AppVer) findSetting(SettingName.MinClientAppVersionForTakeOutOrders, Consts.MENU_TYPE_TAKE_OUT), AppVer.UNKNOWN);
    }

    public AppVer getMinClientAppVersionForDeliveryOrders() {
        return CommonUtils.defaultIfNull((AppVer) findSetting(SettingName.MinClientAppVersionForDeliveryOrders, Consts.MENU_TYPE_DELIVERY), AppVer.UNKNOWN);
    }

    public AppVer getMinClientAppVersionForQuickOrders() {
        return CommonUtils.defaultIfNull((AppVer) findSetting(SettingName.MinClientAppVersionForQuickOrders, Consts.MENU_TYPE_DINE_IN), AppVer.UNKNOWN);
    }

    // Stored values were clamped to at least 0 when parsed, so "-5" is stored as 0.0 and "12.5" as
    // 12.5. Unparsable text stores nothing, and this method then returns 0.
    public float getMinOrderAmount(int menuType) {
        return CommonUtils.defaultIfNull((Float) findSetting(SettingName.MinOrderAmount, menuType), 0f);
    }

    // Falls back to 7 when nothing is stored. Parsed values are not clamped, so a negative number
    // is returned as given.
    public int getAdvancedPreorderDays(int menuType){
        return CommonUtils.defaultIfNull((Integer) findSetting(SettingName.AdvancedPreorderDays, menuType), 7);
    }



    // A stored value of 1 or more gives true. A stored 0, a negative value or a missing setting
    // gives false.
    public boolean getOrderConfirmationRequired(int menuType){
        return CommonUtils.defaultIfNull((Integer) findSetting(SettingName.OrderConfirmationRequired, menuType), 0) > 0;
    }


    // Uses the same merge rule as getSettingFlags for the list stored under settingName. When only
    // one side exists, the stored list itself is returned with duplicates and order intact. When
    // both exist, the union goes through a HashSet, which drops duplicates and does not keep
    // order.
    private List<PaymentType> findSupportedPaymentTypes(SettingName settingName, int menuType) {
        PaymentTypeList commonPaymentTypes = (PaymentTypeList) findSetting(settingName, 0);

        if (0 == menuType) {
            if (null == commonPaymentTypes) {
                return Collections.emptyList();
            }

            return commonPaymentTypes;
        }

        PaymentTypeList paymentTypes = (PaymentTypeList) findSetting(settingName, menuType);
        if (null == commonPaymentTypes) {
            if (null == paymentTypes) {
                return Collections.emptyList();
            }

            return paymentTypes;
        }

        if (null == paymentTypes) {
            return commonPaymentTypes;
        }

        // combine common payment types with current payment types
        HashSet<PaymentType> paymentTypeSet = new HashSet<PaymentType>(paymentTypes);
        paymentTypeSet.addAll(commonPaymentTypes);

        return new ArrayList<PaymentType>(paymentTypeSet);
    }

    // GiftCard and LoyaltyCard are parsed only from PaymentMethod settings. The setting parser
    // produces neither Unknown nor Starbucs.
    public enum PaymentType implements Parcelable {
        Unknown,
        CreditCard,
        Cash,
        Bitcoin,
        Membership,
        Starbucs,
        GiftCard,
        LoyaltyCard,
        PayPal;


        public static final Creator<PaymentType> CREATOR = new Creator<PaymentType>() {
            public PaymentType createFromParcel(Parcel in) {
                return ParcelUtils.readEnum(PaymentType.class, in);
            }

            public PaymentType[] newArray(int size) {
                return new PaymentType[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelUtils.writeEnum(this, dest);
        }

        /**
         * valueOf is case-sensitive, so "cash" gives Unknown. A null name makes valueOf throw
         * NullPointerException, which is also caught and gives Unknown.
         */
        public static PaymentType toPaymentType(String paymentTypeName) {
            try {
                return PaymentType.valueOf(paymentTypeName);
            } catch (Exception ex) {
                return Unknown;
            }
        }
    }

    // Lower-cased once so they can be compared with name.toLowerCase() in findSetting. A name such
    // as "PaymentType2" matches the first prefix and "PaymentMethod1" the second.
    private static final String PREFIX_PAYMENT_TYPE = "PaymentType".toLowerCase();
    private static final String PREFIX_PAYMENT_METHOD = "PaymentMethod".toLowerCase();
    // Returned for exclusive locations. It is unmodifiable, so a caller cannot alter this shared
    // instance.
    private static final List<PaymentType> MEMBERSHIP_PAYMENT_TYPE_LIST = Collections.unmodifiableList(Collections.singletonList(PaymentType.Membership));


    // PaymentMethod settings take priority, and PaymentType settings are read only when the merged
    // method list is empty. Methods [CreditCard] with types [Cash] give [CreditCard]. At an
    // exclusive location whose list contains Membership, only Membership is offered.
    public List<PaymentType> getSupportedPaymentTypes(int menuType) {
        List<PaymentType> result = findSupportedPaymentTypes(SettingName.SupportedPaymentMethods, menuType);
        if (result.isEmpty()) {
            result = findSupportedPaymentTypes(SettingName.SupportedPaymentTypes, menuType);
        }

        boolean exclusiveLocationFlag = getPreferences().getExclusiveLocationFlag();
        if (exclusiveLocationFlag && result.contains(PaymentType.Membership)) {
            return MEMBERSHIP_PAYMENT_TYPE_LIST;
        }

        return result;
    }

    // Parsing stores true for any non-empty value, whatever its text.
    public boolean isFeedbackAllowed(int menuType) {
        return CommonUtils.defaultIfNull((Boolean) findSetting(SettingName.RestaurantFeedback, menuType), false);
    }

    // Returns true only when the dine-in or shared CheckIn value was Table.
    public boolean getCheckTableNumOnlyFlag() {
        return CommonUtils.defaultIfNull((Boolean) findSetting(SettingName.CheckTableNumOnly, Consts.MENU_TYPE_DINE_IN), false);
    }

    // Returns true only for a stored integer of 1 or more. A missing or unparsable setting gives
    // false.
    public boolean isClearOnSwitch(int menuType) {
        Integer setting = (Integer) findSetting(SettingName.ClearOrderOnSwitch, menuType);
        return null != setting && setting > 0;
    }

    // Reads the CheckIn value under the dine-in type or the shared type.
    public TableNumEntryType getTableNumEntryType() {
        return CommonUtils.defaultIfNull((TableNumEntryType) findSetting(SettingName.CheckIn, Consts.MENU_TYPE_DINE_IN), TableNumEntryType.Unknown);
    }


    public enum QuickOrderType{
        Default,
        RoomService
    }



    // Returns the raw trimmed setting text and does not use the QuickOrderType enum. "ORDER IN" is
    // returned when no dine-in or shared value exists.
    public String getQuickOrderType(){
        if(null==findSetting(SettingName.QuickOrderType, Consts.MENU_TYPE_DINE_IN)){
            return "ORDER IN";
        }else {
            return findSetting(SettingName.QuickOrderType, Consts.MENU_TYPE_DINE_IN).toString();
        }
    }

    // Returns null when neither the dine-in nor the shared type has this setting;
    // getDineInOrderMessage behaves the same way.
    public String getQuickOrderMessage(){
        return (String) findSetting(SettingName.QuickOrderMessage,Consts.MENU_TYPE_DINE_IN);
    }
    public String getDineInOrderMessage(){
        return (String) findSetting(SettingName.DineInOrderMessage,Consts.MENU_TYPE_DINE_IN);
    }



    // Three outcomes must be kept apart. An empty array means the menu type is not take-out,
    // delivery or dine-in, or its tips-allowed flag is off. {0} means tips are allowed but the
    // first tip setting is missing or unparsable. Otherwise the parsed values come back in order.
    // Dine-in reads InRestaurantTip settings when the in-restaurant order preference is on, and
    // QuickOrderTip settings when it is not.
    public double[] getTipOptions(int menuType) {
        int start = 1;

        String tipSettingPrefix;
        boolean showTips = true;

        switch (menuType) {
            case Consts.MENU_TYPE_TAKE_OUT:
                tipSettingPrefix = "PickUpTip";

                showTips = getTakeOutOrdersTipsAllowed(menuType);
                break;
            case Consts.MENU_TYPE_DELIVERY:
                tipSettingPrefix = "DeliveryTip";

                showTips = getDeliveryOrdersTipsAllowed(menuType);
                break;
            case Consts.MENU_TYPE_DINE_IN:
                showTips = getInRestaurantOrdersTipsAllowed(menuType);
                if (getPreferences().getInRestaurantOrderFlag()) {
                    tipSettingPrefix = "InRestaurantTip";
                } else {
                    tipSettingPrefix = "QuickOrderTip";
                }

                break;
            default:

                return new double[0];
        }


        if (!showTips) {
            return new double[0];
        }


        String settingName;
        List<Double> tipOptions = new ArrayList<>();

        // read numbered tip settings until one is missing or unparsable
        while (true) {
            // Names are built as the prefix plus 1, 2, 3 and so on. PickUpTip1 = "10" and
            // PickUpTip2 = "15" with no PickUpTip3 give {10.0, 15.0}. If PickUpTip2 were "abc",
            // the loop would stop after {10.0} even if PickUpTip3 existed.
            settingName = tipSettingPrefix + start;

            String tipStr = null;
            boolean found = false;

            // This scan matches names exactly, case-sensitive and untrimmed, and takes the first
            // setting with that name. findSetting, by contrast, ignores case and lets the last
            // setting win.
            for (RestaurantSettings setting : restaurantSettings) {

                if (settingName.equals(setting.getName())) {
                    tipStr = setting.getValue();

                    try {

                        double tipOption = Double.parseDouble(tipStr);
                        tipOptions.add(tipOption);
                        found = true;

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    break;
                }
            }

            if (!found) {
                break;
            }

            ++start;
        }


        // Distinct from the empty arrays above: callers get one zero option when tips are allowed
        // but none are configured.
        if (tipOptions.isEmpty()) {
            return new double[]{0};
        }

        int size = tipOptions.size();
        double[] result = new double[size];
        for (int i = 0; i < size; i++) {
            result[i] = tipOptions.get(i);
        }

        return result;
    }

    // Java's TimeZone.getTimeZone returns GMT for an ID it does not recognise. An unknown ID, and
    // also a literal "GMT", therefore falls back to the device default. The result is cached,
    // fallback included.
    public TimeZone getTimeZone() {
        if (null == mTimeZone) {
            if (!TextUtils.isEmpty(timezone)) {
                TimeZone tz = TimeZone.getTimeZone(timezone);
                if (null != tz && !tz.getID().equals("GMT")) {
                    mTimeZone = tz;
                }
            }

            if (null == mTimeZone) {
                mTimeZone = TimeZone.getDefault();
            }
        }

        return mTimeZone;
    }

    // True only after setMenus received a non-null list and preferences holds something other than
    // RestaurantPreference.EMPTY.
    public boolean isAllInfoLoaded() {
        return mIsMenuLoaded && !RestaurantPreference.EMPTY.equals(preferences);
    }

    // The device offset includes daylight saving when it is in effect now. The restaurant side
    // uses its current offset, which includes daylight saving as well.
    public boolean isInAnotherTimeZone() {
        TimeZone defTimeZone = TimeZone.getDefault();
        int curTimeOffset = defTimeZone.getRawOffset();
        if (defTimeZone.useDaylightTime() && defTimeZone.inDaylightTime(new Date())) {
            curTimeOffset += defTimeZone.getDSTSavings();
        }

        // A device at UTC+1 with daylight saving active, so an offset of +2h, and a restaurant
        // zone currently at +2h compare equal, giving false.
        int restaurantOffset = this.getTimeZone().getOffset(System.currentTimeMillis());
        return restaurantOffset != curTimeOffset;
    }

    // The first call parses every raw setting into mSettingMap under the menu type derived from
    // its order type; later calls only look up. Names are trimmed and compared ignoring case, and
    // values are trimmed. A repeated name for the same menu type overwrites the earlier value,
    // except for payment settings and flags, which accumulate.
    private Object findSetting(SettingName settingName, int settingMenuType) {
        if (null == mSettingMap) {
            mSettingMap = new SettingMap();

            SettingFlag[] settingFlags = SettingFlag.values();

            String value;
            OrderType orderType;
            int menuType;
            for (RestaurantSettings setting : restaurantSettings) {
                String name = setting.getName().trim();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                value = setting.getValue();

                // A value may be null. Trimming is skipped then, and most branches below treat
                // null as unmatched or unparsable.
                if (null != value) {
                    value = value.trim();
                }

                orderType = setting.getOrderType();

                // Menu type 0 marks a setting shared by every menu type; the lookup at the end
                // falls back to it.
                menuType = RestaurantUtils.orderTypeToMenuType(orderType);

                // An unparsable number, including a null value, throws inside Integer.parseInt,
                // and the setting is skipped with a printed stack trace. The other integer and
                // float branches below follow the same pattern.
                if (SettingName.DeliveryTimeIncrement.name().equalsIgnoreCase(name)) {
                    try {
                        Integer deliveryTimeIncrement = Integer.parseInt(value);
                        deliveryTimeIncrement = validateTimeIncrement(deliveryTimeIncrement);
                        putSetting(mSettingMap, menuType, SettingName.DeliveryTimeIncrement, deliveryTimeIncrement);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (SettingName.PickUpTimeIncrement.name().equalsIgnoreCase(name)) {
                    try {
                        Integer pickUpTimeIncrement = Integer.parseInt(value);
                        pickUpTimeIncrement = validateTimeIncrement(pickUpTimeIncrement);
                        putSetting(mSettingMap, menuType, SettingName.PickUpTimeIncrement, pickUpTimeIncrement);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (SettingName.DineInFlow.name().equalsIgnoreCase(name)) {
                    // Unrecognised values store nothing, so getDiningFlow then uses the shared
                    // value or TableSeat.
                    if (DiningFlow.TableSeat.name().equalsIgnoreCase(value)) {
                        putSetting(mSettingMap, menuType, SettingName.DineInFlow, DiningFlow.TableSeat);
                    } else if (DiningFlow.RoamingTableSeat.name().equalsIgnoreCase(value)) {
                        putSetting(mSettingMap, menuType, SettingName.DineInFlow, DiningFlow.RoamingTableSeat);
                    } else if (DiningFlow.Table.name().equalsIgnoreCase(value)) {
                        putSetting(mSettingMap, menuType, SettingName.DineInFlow, DiningFlow.Table);
                    }
                } else if (SettingName.MinClientAppVersionForDeliveryOrders.name().equalsIgnoreCase(name)) {
                    AppVer minClientAppVersionForDeliveryOrders = AppVer.parse(value);
                    putSetting(mSettingMap, menuType, SettingName.MinClientAppVersionForDeliveryOrders, minClientAppVersionForDeliveryOrders);
                } else if (SettingName.MinClientAppVersionForQuickOrders.name().equalsIgnoreCase(name)) {
                    AppVer minClientAppVersionForQuickOrders = AppVer.parse(value);
                    putSetting(mSettingMap, menuType, SettingName.MinClientAppVersionForQuickOrders, minClientAppVersionForQuickOrders);
                } else if (SettingName.MinClientAppVersionForTakeOutOrders.name().equalsIgnoreCase(name)) {
                    AppVer minClientAppVersionForTakeOutOrders = AppVer.parse(value);
                    putSetting(mSettingMap, menuType, SettingName.MinClientAppVersionForTakeOutOrders, minClientAppVersionForTakeOutOrders);
                } else if (SettingName.RestaurantFeedback.name().equalsIgnoreCase(name)) {
                    // Any non-empty value counts as true. An empty or missing value stores false,
                    // and because false is not null it blocks the fallback to the shared menu
                    // type.
                    putSetting(mSettingMap, menuType, SettingName.RestaurantFeedback, !TextUtils.isEmpty(value));
                } else if (SettingName.MinOrderAmount.name().equalsIgnoreCase(name)) {
                    try {
                        Float minOrderAmount = Float.parseFloat(value);
                        if (minOrderAmount < 0) {
                            minOrderAmount = 0f;
                        }
                        putSetting(mSettingMap, menuType, SettingName.MinOrderAmount, minOrderAmount);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (SettingName.CheckIn.name().equalsIgnoreCase(name)) {
                    TableNumEntryType tableNumEntryType = null;
                    if (TableNumEntryType.QRCode.name().equalsIgnoreCase(value)) {
                        tableNumEntryType = TableNumEntryType.QRCode;
                        putSetting(mSettingMap, menuType, SettingName.CheckIn, tableNumEntryType);
                    } else if (TableNumEntryType.Table.name().equalsIgnoreCase(value)) {
                        tableNumEntryType = TableNumEntryType.Table;
                        putSetting(mSettingMap, menuType, SettingName.CheckIn, tableNumEntryType);
                    } else if (TableNumEntryType.TableSeat.name().equalsIgnoreCase(value)) {
                        tableNumEntryType = TableNumEntryType.TableSeat;
                        putSetting(mSettingMap, menuType, SettingName.CheckIn, tableNumEntryType);
                    } else if (TableNumEntryType.TableCode.name().equalsIgnoreCase(value)) {
                        tableNumEntryType = TableNumEntryType.TableCode;
                        putSetting(mSettingMap, menuType, SettingName.CheckIn, tableNumEntryType);
                    }


                    // Both derived settings are written even when the value matched nothing.
                    // "Table" gives CheckTableNumOnly true and ManualTableCodeEntry true,
                    // "TableSeat" gives false and true, and "QRCode" or an unknown value gives
                    // false and false. A stored false stops the fallback to the shared type.
                    Boolean checkTableNumOnly = (tableNumEntryType == TableNumEntryType.Table);
                    Boolean manualTableCodeEntry = checkTableNumOnly || (tableNumEntryType == TableNumEntryType.TableSeat);

                    putSetting(mSettingMap, menuType, SettingName.CheckTableNumOnly, checkTableNumOnly);
                    putSetting(mSettingMap, menuType, SettingName.ManualTableCodeEntry, manualTableCodeEntry);
                } else if (SettingName.QuickOrderType.name().equalsIgnoreCase(name)) {
                    putSetting(mSettingMap, menuType, SettingName.QuickOrderType, value);
                } else if (SettingName.DisplayAddToOrder.name().equalsIgnoreCase(name)) {
                    // Stored under the take-out key whatever the setting's order type, matching
                    // the take-out lookups in getAddDisplayOrder and getMenuCacheExpireTime.
                    putSetting(mSettingMap, Consts.MENU_TYPE_TAKE_OUT, SettingName.DisplayAddToOrder, value);
                } else if (SettingName.MembershipProgramName.name().equalsIgnoreCase(name)) {
                    putSetting(mSettingMap, menuType, SettingName.MembershipProgramName, value);
                } else if (SettingName.MembershipProgramFormat.name().equalsIgnoreCase(name)) {
                    putSetting(mSettingMap, menuType, SettingName.MembershipProgramFormat, value);
                } else if (SettingName.SpecialsLabel_en.name().equalsIgnoreCase(name)) {
                    putSetting(mSettingMap, menuType, SettingName.SpecialsLabel_en, value);
                } else if (SettingName.SpecialsLabel_fr.name().equalsIgnoreCase(name)) {
                    putSetting(mSettingMap, menuType, SettingName.SpecialsLabel_fr, value);
                } else if (SettingName.MenuCacheExpireTime.name().equalsIgnoreCase(name)) {
                    putSetting(mSettingMap, Consts.MENU_TYPE_TAKE_OUT, SettingName.MenuCacheExpireTime, value);
                } else if (SettingName.TimeIntervals.name().equalsIgnoreCase(name)) {
                    // Logs every TimeIntervals setting and its menu type at error level while
                    // parsing.
                    Log.e("menu type", menuType + "");
                    Log.e("TimeIntervals", value + "");
                    putSetting(mSettingMap, menuType, SettingName.TimeIntervals, value);
                } else if (SettingName.QuickOrderMessage.name().equalsIgnoreCase(name)) {
                    putSetting(mSettingMap, menuType, SettingName.QuickOrderMessage, value);
                }else if (SettingName.DineInOrderMessage.name().equalsIgnoreCase(name)) {
                    putSetting(mSettingMap, menuType, SettingName.DineInOrderMessage, value);
                } else if (name.toLowerCase().startsWith(PREFIX_PAYMENT_TYPE)) {
                    if (PaymentType.CreditCard.name().equalsIgnoreCase(value)) {
                        addPaymentType(mSettingMap, menuType, PaymentType.CreditCard);
                    } else if (PaymentType.Cash.name().equalsIgnoreCase(value)) {
                        addPaymentType(mSettingMap, menuType, PaymentType.Cash);
                    } else if (PaymentType.Bitcoin.name().equalsIgnoreCase(value)) {
                        addPaymentType(mSettingMap, menuType, PaymentType.Bitcoin);
                    } else if (PaymentType.Membership.name().equalsIgnoreCase(value)) {
                        addPaymentType(mSettingMap, menuType, PaymentType.Membership);
                    } else if (PaymentType.PayPal.name().equalsIgnoreCase(value)) {
                        addPaymentType(mSettingMap, menuType, PaymentType.PayPal);
                    }

                } else if (name.toLowerCase().startsWith(PREFIX_PAYMENT_METHOD)) {
                    if (PaymentType.CreditCard.name().equalsIgnoreCase(value)) {
                        addPaymentMethod(mSettingMap, menuType, PaymentType.CreditCard);
                    } else if (PaymentType.Cash.name().equalsIgnoreCase(value)) {
                        addPaymentMethod(mSettingMap, menuType, PaymentType.Cash);
                    } else if (PaymentType.Bitcoin.name().equalsIgnoreCase(value)) {
                        addPaymentMethod(mSettingMap, menuType, PaymentType.Bitcoin);
                    } else if (PaymentType.Membership.name().equalsIgnoreCase(value)) {
                        addPaymentMethod(mSettingMap, menuType, PaymentType.Membership);
                    } else if (PaymentType.GiftCard.name().equalsIgnoreCase(value)) {
                        addPaymentMethod(mSettingMap, menuType, PaymentType.GiftCard);
                    } else if (PaymentType.LoyaltyCard.name().equalsIgnoreCase(value)) {
                        addPaymentMethod(mSettingMap, menuType, PaymentType.LoyaltyCard);
                    } else if (PaymentType.PayPal.name().equalsIgnoreCase(value)) {
                        addPaymentMethod(mSettingMap, menuType, PaymentType.PayPal);
                    }

                } else if (SettingName.ClearOrderOnSwitch.name().equalsIgnoreCase(name)) {
                    try {
                        Integer valueOrderOnSwitch = Integer.parseInt(value);
                        putSetting(mSettingMap, menuType, SettingName.ClearOrderOnSwitch, valueOrderOnSwitch);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (SettingName.AdvancedPreorderDays.name().equalsIgnoreCase(name))
                {
                    try {
                        Integer advancedPreorderDays = Integer.parseInt(value);
                        putSetting(mSettingMap, menuType, SettingName.AdvancedPreorderDays , advancedPreorderDays);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (SettingName.OrderConfirmationRequired.name().equalsIgnoreCase(name))
                {
                    try {
                        Integer orderConfirmationRequired = Integer.parseInt(value);
                        putSetting(mSettingMap, menuType, SettingName.OrderConfirmationRequired, orderConfirmationRequired);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // A name not handled above is compared with every SettingFlag, and only an
                    // exact "1" sets the flag. Names that match neither a SettingName branch nor a
                    // flag are ignored.
                    for (SettingFlag settingFlag : settingFlags) {
                        String flagName = settingFlag.name();

                        if (flagName.equalsIgnoreCase(name) && "1".equals(value)) {
                            addFlag(mSettingMap, menuType, settingFlag);
                        }
                    }
                }
            }

        }

        Object settingValue = null;

        // If MinOrderAmount is set only for the shared type 0 as "10", a delivery lookup returns
        // 10.0. If delivery also has "20", delivery gets 20.0 and other types still get 10.0. Only
        // a null result triggers the fallback, so a stored false or empty string hides the shared
        // value.
        Map<SettingName, Object> settingsByMenuType = mSettingMap.get(settingMenuType);
        if (null == settingsByMenuType || null == (settingValue = settingsByMenuType.get(settingName))) {
            // fall back to the settings shared by all menu types
            if (0 != settingMenuType) {
                settingsByMenuType = mSettingMap.get(0);
                if (null != settingsByMenuType) {
                    settingValue = settingsByMenuType.get(settingName);
                }
            }
        }

        return settingValue;
    }


    // Creates the per-menu-type map and its EnumSet on first use. The EnumSet keeps flags unique
    // and in declaration order.
    private static void addFlag(SettingMap settingMap, int menuType, SettingFlag settingFlag) {
        HashMap<SettingName, Object> settings = settingMap.get(menuType);
        if (null == settings) {
            settingMap.put(menuType, settings = new HashMap<>());
            EnumSet<SettingFlag> flags = EnumSet.noneOf(SettingFlag.class);
            flags.add(settingFlag);

            settings.put(SettingName.Flags, flags);
        } else {
            @SuppressWarnings("unchecked")
            EnumSet<SettingFlag> flags = (EnumSet<SettingFlag>) settings.get(SettingName.Flags);
            if (null == flags) {
                settings.put(SettingName.Flags, flags = EnumSet.noneOf(SettingFlag.class));
            }
            flags.add(settingFlag);
        }
    }

    // Uses the same lazy creation as addFlag, but appends to a PaymentTypeList under
    // SupportedPaymentTypes, so duplicates are kept. Each call also logs the type at error level.
    private static void addPaymentType(SettingMap settingMap, int menuType, Restaurant.PaymentType paymentType) {
        HashMap<SettingName, Object> settings = settingMap.get(menuType);
        Log.e("paymentType", paymentType+"");
        if (null == settings) {
            settingMap.put(menuType, settings = new HashMap<>());
            PaymentTypeList paymentTypeList = new PaymentTypeList();
            paymentTypeList.add(paymentType);

            settings.put(SettingName.SupportedPaymentTypes, paymentTypeList);
        } else {
            PaymentTypeList paymentTypeList = (PaymentTypeList) settings.get(SettingName.SupportedPaymentTypes);
            if (null == paymentTypeList) {
                settings.put(SettingName.SupportedPaymentTypes, paymentTypeList = new PaymentTypeList());
            }
            paymentTypeList.add(paymentType);
        }
    }

    // Mirrors addPaymentType for the SupportedPaymentMethods list, without logging.
    private static void addPaymentMethod(SettingMap settingMap, int menuType, Restaurant.PaymentType paymentType) {
        HashMap<SettingName, Object> settings = settingMap.get(menuType);
        if (null == settings) {
            settingMap.put(menuType, settings = new HashMap<>());
            PaymentTypeList paymentTypeList = new PaymentTypeList();
            paymentTypeList.add(paymentType);

            settings.put(SettingName.SupportedPaymentMethods, paymentTypeList);
        } else {
            PaymentTypeList paymentTypeList = (PaymentTypeList) settings.get(SettingName.SupportedPaymentMethods);

            if (null == paymentTypeList) {
                settings.put(SettingName.SupportedPaymentMethods, paymentTypeList = new PaymentTypeList());
            }

            paymentTypeList.add(paymentType);
        }
    }

    // Clamps negatives to 0: -10 becomes 0 and 20 stays 20.
    private static Integer validateTimeIncrement(Integer timeIncrement){
        if (timeIncrement < 0) {
            timeIncrement = 0;
        }
        return timeIncrement;
    }

    // Overwrites any earlier value for the same name and menu type. With two MinOrderAmount
    // settings for delivery, the later one in restaurantSettings wins.
    private static void putSetting(SettingMap settingMap, int menuType, SettingName name, Object value) {
        HashMap<SettingName, Object> settings = settingMap.get(menuType);
        if (null == settings) {
            settingMap.put(menuType, settings = new HashMap<>());
        }
        settings.put(name, value);
    }

    // A named subclass, so the map can go through writeSerializable and be cast back after
    // readSerializable. HashMap and enums are Serializable, and every stored value must be too for
    // that write to succeed.
    private static final class SettingMap extends HashMap<Integer, HashMap<SettingName, Object>> {
    }

    // A distinct list type, so stored payment lists can be cast back without unchecked generic
    // casts.
    private static final class PaymentTypeList extends ArrayList<PaymentType> {
    }

    // Replaces a null promos with a new mutable list and keeps it, so later calls return the same
    // list. The initial Collections.emptyList() is returned as is.
    public List<RestaurantDiscount> getPromos() {
        if (promos == null) {
            promos = new ArrayList<>();
        }
        return promos;
    }

    public void setPromos(List<RestaurantDiscount> promos) {
        this.promos = promos;
    }

    public static final Parcelable.Creator<Restaurant> CREATOR = new Parcelable.Creator<Restaurant>() {
        public Restaurant createFromParcel(Parcel source) {
            return new Restaurant(source);
        }

        public Restaurant[] newArray(int size) {
            return new Restaurant[size];
        }
    };


    // Reads the layout writeIntMap produces: an entry count, where -1 means null, then for each
    // entry an int key followed by a menu list.
    private IntMap<List<Menu>> readIntMap(Parcel in, ClassLoader classLoader) {
        int N = in.readInt();
        if (N < 0) {
            return null;
        }
        IntMap<List<Menu>> sa = new IntMap<>(N);

        while (N > 0) {
            int key = in.readInt();
            List<Menu> value = new ArrayList<>();
            readList(in, value, classLoader);
            sa.put(key, value);
            N--;
        }
        return sa;

    }

    // Reads a count followed by that many Parcelable menus. A count of -1, which writeList writes
    // for a null list, leaves outVal empty rather than null.
    private void readList(Parcel in, List<Menu> outVal,ClassLoader classLoader) {
        int N = in.readInt();

        while (N > 0) {
            Menu value = in.readParcelable(classLoader);
            outVal.add(value);
            N--;
        }

    }


    // Writes -1 for a null map, otherwise the size and then each key with its list through
    // writeList.
    private void writeIntMap(Parcel dest, IntMap<List<Menu>> val, int flags) {
        if (val == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(val.size());
        for (Map.Entry<Integer,List<Menu>> entry : val.entrySet()) {
            dest.writeInt(entry.getKey());
            writeList(dest, entry.getValue(),flags);
        }

    }
    // Starts serviceCharges as an empty list; the other defaults come from the field initializers.
    public Restaurant() {
        serviceCharges = Collections.emptyList();
    }

    // Writes -1 for a null list, otherwise the size and then each menu as a Parcelable.
    private void writeList(Parcel dest, List<Menu> val,int flags) {
        if (val == null) {
            dest.writeInt(-1);
            return;
        }
        int N = val.size();
        int i=0;
        dest.writeInt(N);
        while (i<N) {
            dest.writeParcelable(val.get(i),flags);
            i++;
        }
    }




    // Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
    // reordering a field in one method but not the other misaligns every later read. Transient
    // fields are not in the parcel, and their initializers run first, so mNotCached is true and
    // mRestaurantDiscounts null, and the discount analysis runs again on first use.
    protected Restaurant(Parcel in) {
        this.serviceCharges = in.createTypedArrayList(ServiceCharge.CREATOR);
        this.id = in.readInt();
        this.name = in.readString();
        this.address = in.readParcelable(Address.class.getClassLoader());
        this.newsText = in.readString();
        this.newsExpiryDatetime = in.readString();
        this.description = in.readString();
        this.currencyCode = in.readString();
        this.aboutMessage = in.readString();
        // readValue returns null when writeToParcel stored a null closedFlag.
        this.closedFlag = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.companyBrand = in.readParcelable(CompanyBrand.class.getClassLoader());
        this.facebookURL = in.readString();
        this.twitterHandle = in.readString();
        this.yelpURL = in.readString();
        this.favoriteFlag = in.readByte() != 0;
        this.hasRewards = in.readByte() != 0;
        this.deliveryAddresses = in.createTypedArrayList(DeliveryAddress.CREATOR);
        this.allergyFacts = in.createTypedArrayList(AllergyFact.CREATOR);
        this.preferences = in.readParcelable(RestaurantPreference.class.getClassLoader());
        this.geoCoordinate = in.readParcelable(GeoLocationCoordinate.class.getClassLoader());
        this.giftProgram = in.readParcelable(GiftProgram.class.getClassLoader());
        this.loyaltyProgram = in.readParcelable(LoyaltyProgram.class.getClassLoader());
        this.loyaltyAndGiftProgram = in.readParcelable(LoyaltyAndGiftProgram.class.getClassLoader());
        this.specials = in.createTypedArrayList(SpecialEvent.CREATOR);
        this.currentEvents = in.createTypedArrayList(CurrentEvent.CREATOR);
        this.restaurantSettings = in.createTypedArrayList(RestaurantSettings.CREATOR);
        this.digitalAssets = in.createTypedArrayList(DigitalAsset.CREATOR);
        this.distance = in.readDouble();
        this.rating = in.readDouble();
        this.availabilitySchedule = in.createTypedArrayList(AvailabilitySchedule.CREATOR);
        this.foursquareVenueId = in.readString();
        this.timezone = in.readString();
        this.discount = in.readParcelable(RestaurantDiscount.class.getClassLoader());
        this.discounts = in.createTypedArrayList(RestaurantDiscount.CREATOR);
        this.promos = in.createTypedArrayList(RestaurantDiscount.CREATOR);
        this.rewards = in.createTypedArrayList(Reward.CREATOR);
        this.lastUpdatedDatetime = in.readString();
        // mMenus, mTimeZone and mSettingMap travel as Java-serialized blobs, so every class held
        // inside them must stay Serializable.
        this.mMenus=(IntMap) in.readSerializable();
        this.mIsMenuLoaded = in.readByte() != 0;
        this.mTimeZone = (TimeZone) in.readSerializable();
        this.mSettingMap = (Restaurant.SettingMap) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Keep this order in step with the Parcel constructor. Transient fields are left out.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(serviceCharges);
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeParcelable(this.address, flags);
        dest.writeString(this.newsText);
        dest.writeString(this.newsExpiryDatetime);
        dest.writeString(this.description);
        dest.writeString(this.currencyCode);
        dest.writeString(this.aboutMessage);
        // writeValue keeps a null Boolean distinct from false, and readValue restores it.
        dest.writeValue(this.closedFlag);
        dest.writeParcelable(this.companyBrand, flags);
        dest.writeString(this.facebookURL);
        dest.writeString(this.twitterHandle);
        dest.writeString(this.yelpURL);
        dest.writeByte(this.favoriteFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasRewards ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.deliveryAddresses);
        dest.writeTypedList(this.allergyFacts);
        dest.writeParcelable(this.preferences, flags);
        dest.writeParcelable(this.geoCoordinate, flags);
        dest.writeParcelable(this.giftProgram, flags);
        dest.writeParcelable(this.loyaltyProgram, flags);
        dest.writeParcelable(this.loyaltyAndGiftProgram, flags);
        dest.writeTypedList(this.specials);
        dest.writeTypedList(this.currentEvents);
        dest.writeTypedList(this.restaurantSettings);
        dest.writeTypedList(this.digitalAssets);
        dest.writeDouble(this.distance);
        dest.writeDouble(this.rating);
        dest.writeTypedList(this.availabilitySchedule);
        dest.writeString(this.foursquareVenueId);
        dest.writeString(this.timezone);
        dest.writeParcelable(this.discount, flags);
        dest.writeTypedList(this.discounts);
        dest.writeTypedList(this.promos);
        dest.writeTypedList(this.rewards);
        dest.writeString(this.lastUpdatedDatetime);
        dest.writeSerializable(this.mMenus);
        dest.writeByte(this.mIsMenuLoaded ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.mTimeZone);
        dest.writeSerializable(this.mSettingMap);
    }


    // Keys item groups by name across all menus. When two groups share a name, the first one met
    // in getAllMenus order is kept and later ones are dropped.
    public Map<String,MenuItemGroup> getAllItemGroups(){
        Map<String,MenuItemGroup> map=new HashMap<>();
        List<Menu> menus=getAllMenus();
        for (Menu menu:menus) {
            List<MenuItemGroup> itemGroups=menu.getMenuItemGroups();
            for (MenuItemGroup itemGroup:itemGroups) {
                String name=itemGroup.getName();
                if(!map.containsKey(name)){
                    map.put(name,itemGroup);
                }
            }
        }
        return map;
    }

}
