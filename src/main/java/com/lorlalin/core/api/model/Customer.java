package com.lorlalin.core.api.model;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The app user's account, as returned by the customer service (guest, signed-in or OAuth) and sent
 * back under "customerData" when signing up or updating the profile. Only the Expose fields are
 * sent.
 *
 * Next to the profile it holds client-side state that the server sends through other calls and
 * that is never serialized to JSON: the payment cards and their balances, the client app's payment
 * programs, the credit card mask, the avatar bitmap and the loading flag of the placeholder
 * customer used until the server has answered.
 */
public class Customer implements Parcelable {

    @Expose
    @SerializedName("Id")
    int id;

    @SerializedName("Token")
    String token;

    @SerializedName("IsGuest")
    boolean guest;

    @SerializedName("ExternalId")
    String externalId;

    @Expose
    @SerializedName("First")
    String first;

    @Expose
    @SerializedName("Middle")
    String middle;

    @Expose
    @SerializedName("Last")
    String last;

    @Expose
    @SerializedName("Email")
    String email;

    @Expose
    @SerializedName("Phone")
    String phone;

    /**
     * Only sent (sign-up, sign-in); the server does not return it.
     */
    @Expose
    @SerializedName("Password")
    String password;

    @Expose
    @SerializedName("BirthDate")
    String birthdate;

    @Expose
    @SerializedName("Gender")
    String gender;

    @Expose
    @SerializedName("PostalCode")
    String postalCode;

    @Expose
    @SerializedName("AvatarUrl")
    String avatarUrl;

    /**
     * Sent on sign-up with a loyalty card, so the server can merge the guest account into the new
     * one.
     */
    @Expose
    @SerializedName("GuestCustomerId")
    int guestCustomerId;

    @Expose
    @SerializedName("ReceiveTexts")
    Boolean receiveTexts;

    @Expose
    @SerializedName("ReceiveEmails")
    Boolean receiveEmails;

    @Expose
    @SerializedName("DeliveryAddresses")
    List<Address> deliveryAddresses = new ArrayList<>();

    @Expose
    @SerializedName("AllergyProfile")
    CustomerAllergyProfile allergyProfile;

    @Expose
    @SerializedName("DietaryProfile")
    CustomerDietaryProfile dietaryProfile;

    @SerializedName("ResetPasswordRequiredFlag")
    boolean resetPasswordRequiredFlag;

    @SerializedName("HasCardInVaultFlag")
    boolean hasCardInVaultFlag;

    @SerializedName("HasPayPalInVault")
    boolean hasPayPalInVault;

    @SerializedName("CustomerMemberships")
    List<CustomerMembership> customerMemberships = new ArrayList<>();

    /**
     * Restaurants whose specials ("features") this customer manages.
     */
    @SerializedName("RestaurantEntries")
    List<RestaurantEntry> restaurantEntries = new ArrayList<>();

    @SerializedName("OAuth")
    OpenProviderAuth oAuth;

    /**
     * Client app settings by name, e.g. "CCPaymentProcessor".
     */
    @SerializedName("Settings")
    List<RestaurantSettings> settings = new ArrayList<>();

    @SerializedName("ProcessingMessage")
    String processingMessage;

    // Client-side state below: transient, so Gson neither reads nor writes it.

    private transient boolean mLoading;

    private transient Bitmap mAvatarBitmap;

    private transient String mCreditCardMask;

    private transient List<CustomerCard> mCustomerCards = new ArrayList<>();

    private transient List<PaymentCardBalance> mCustomerCardsBalance = new ArrayList<>();

    private transient List<PaymentCardProgram> mAllPaymentPrograms = new ArrayList<>();

    private transient CustomerCard mCurrentRestaurantSupportedCard;

    private transient PaymentCardBalance mDefaultGiftCardBalance;

    public Customer() {
    }

    /**
     * The placeholder used until the server has returned the real customer: a guest that is still
     * loading, so requests needing a loaded customer wait for it.
     */
    public static Customer createDefaultCustomer() {
        Customer customer = new Customer();
        customer.guest = true;
        customer.mLoading = true;
        return customer;
    }

    /**
     * The part of the customer kept on disk between runs (see CustomerStateManager). The rest is
     * loaded again from the server with the token.
     */
    public Object getPersistableState() {
        CustomerState state = new CustomerState();
        state.mId = id;
        state.mFirstName = first;
        state.mLastName = last;
        state.mEmail = email;
        state.mPhone = phone;
        state.mAvatarUrl = avatarUrl;
        state.mExternalId = externalId;
        state.mToken = token;
        state.mGuest = guest;
        state.mHasCardInVaultFlag = hasCardInVaultFlag;
        return state;
    }

    /**
     * Rebuilds a customer from what getPersistableState returned. Anything else, or a state
     * without a token, gives null, so the caller starts over with a new guest.
     */
    public static Customer restoreCustomer(Object state) {
        if (!(state instanceof CustomerState)) {
            return null;
        }
        CustomerState s = (CustomerState) state;
        if (TextUtils.isEmpty(s.mToken)) {
            return null;
        }
        Customer customer = new Customer();
        customer.id = s.mId;
        customer.first = s.mFirstName;
        customer.last = s.mLastName;
        customer.email = s.mEmail;
        customer.phone = s.mPhone;
        customer.avatarUrl = s.mAvatarUrl;
        customer.externalId = s.mExternalId;
        customer.token = s.mToken;
        customer.guest = s.mGuest;
        customer.hasCardInVaultFlag = s.mHasCardInVaultFlag;
        return customer;
    }

    /**
     * Fallback for installs that kept the customer in shared preferences instead of the state
     * file. The keys are the JSON names of the same fields. Without a stored token this gives
     * null.
     */
    public static Customer restoreCustomer(SharedPreferences prefs) {
        if (prefs == null) {
            return null;
        }
        CustomerState state = new CustomerState();
        state.mToken = prefs.getString("Token", null);
        state.mId = prefs.getInt("Id", 0);
        state.mFirstName = prefs.getString("First", null);
        state.mLastName = prefs.getString("Last", null);
        state.mEmail = prefs.getString("Email", null);
        state.mPhone = prefs.getString("Phone", null);
        state.mAvatarUrl = prefs.getString("AvatarUrl", null);
        state.mExternalId = prefs.getString("ExternalId", null);
        state.mGuest = prefs.getBoolean("IsGuest", true);
        state.mHasCardInVaultFlag = prefs.getBoolean("HasCardInVaultFlag", false);
        return restoreCustomer(state);
    }

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isGuest() {
        return guest;
    }

    /**
     * True only for the placeholder from createDefaultCustomer.
     */
    public boolean isLoading() {
        return mLoading;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getMiddle() {
        return middle;
    }

    public void setMiddle(String middle) {
        this.middle = middle;
    }

    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Bitmap getAvatarBitmap() {
        return mAvatarBitmap;
    }

    public void setAvatarBitmap(Bitmap avatarBitmap) {
        mAvatarBitmap = avatarBitmap;
    }

    public void setGuestCustomerId(int guestCustomerId) {
        this.guestCustomerId = guestCustomerId;
    }

    /**
     * Null when the customer never chose; the caller then falls back to the app preference.
     */
    public Boolean getReceiveTexts() {
        return receiveTexts;
    }

    public void setReceiveTexts(Boolean receiveTexts) {
        this.receiveTexts = receiveTexts;
    }

    public Boolean getReceiveEmails() {
        return receiveEmails;
    }

    public void setReceiveEmails(Boolean receiveEmails) {
        this.receiveEmails = receiveEmails;
    }

    /**
     * Never null.
     */
    public List<Address> getDeliveryAddresses() {
        if (deliveryAddresses == null) {
            deliveryAddresses = new ArrayList<>();
        }
        return deliveryAddresses;
    }

    public void setDeliveryAddresses(List<Address> deliveryAddresses) {
        this.deliveryAddresses = deliveryAddresses;
    }

    public CustomerAllergyProfile getAllergyProfile() {
        return allergyProfile;
    }

    public CustomerDietaryProfile getDietaryProfile() {
        return dietaryProfile;
    }

    public boolean hasCardInVaultFlag() {
        return hasCardInVaultFlag;
    }

    public void setHasCardInVaultFlag(boolean hasCardInVaultFlag) {
        this.hasCardInVaultFlag = hasCardInVaultFlag;
    }

    public boolean hasPayPalInVault() {
        return hasPayPalInVault;
    }

    public void setHasPayPalInVault(boolean hasPayPalInVault) {
        this.hasPayPalInVault = hasPayPalInVault;
    }

    /**
     * Masked number of the card in the vault, e.g. "**** 1234"; null when there is none.
     */
    public String getCreditCardMask() {
        return mCreditCardMask;
    }

    public void setCreditCardMask(String creditCardMask) {
        mCreditCardMask = creditCardMask;
    }

    public boolean getResetPasswordRequiredFlag() {
        return resetPasswordRequiredFlag;
    }

    public List<CustomerMembership> getCustomerMemberships() {
        return customerMemberships;
    }

    public void setCustomerMemberships(List<CustomerMembership> customerMemberships) {
        this.customerMemberships = customerMemberships;
    }

    /**
     * The membership this customer holds at the given restaurant, or null.
     */
    public CustomerMembership getCurrentRestaurantCustomerMembership(Restaurant restaurant) {
        if (restaurant == null || customerMemberships == null) {
            return null;
        }
        for (CustomerMembership membership : customerMemberships) {
            if (membership != null && membership.getRestaurantId() == restaurant.getId()) {
                return membership;
            }
        }
        return null;
    }

    /**
     * Never null.
     */
    public List<RestaurantEntry> getRestaurantEntries() {
        if (restaurantEntries == null) {
            restaurantEntries = new ArrayList<>();
        }
        return restaurantEntries;
    }

    public OpenProviderAuth getOAuth() {
        return oAuth;
    }

    public String getProcessingMessage() {
        return processingMessage;
    }

    /**
     * Value of the named client app setting (names compared ignoring case), or defaultValue when
     * the customer has no such setting or its value is empty.
     */
    public String findSetting(String name, String defaultValue) {
        if (settings != null && name != null) {
            for (RestaurantSettings setting : settings) {
                if (setting != null && name.equalsIgnoreCase(setting.getName())
                        && !TextUtils.isEmpty(setting.getValue())) {
                    return setting.getValue();
                }
            }
        }
        return defaultValue;
    }

    /**
     * First name, last name, e-mail and phone are all required for a complete profile.
     */
    public boolean isAllMandatoryFieldsEntered() {
        return !TextUtils.isEmpty(first)
                && !TextUtils.isEmpty(last)
                && !TextUtils.isEmpty(email)
                && !TextUtils.isEmpty(phone);
    }

    // ---- payment programs ----

    public List<PaymentCardProgram> getAllPaymentPrograms() {
        return mAllPaymentPrograms;
    }

    public void setAllPaymentPrograms(List<PaymentCardProgram> allPaymentPrograms) {
        mAllPaymentPrograms = allPaymentPrograms;
    }

    /**
     * The client app's loyalty program: the first program of type "Loyalty", else the first of
     * type "LoyaltyAndGift"; null when there is none.
     */
    private PaymentCardProgram getLoyaltyProgram() {
        if (mAllPaymentPrograms == null) {
            return null;
        }
        PaymentCardProgram loyaltyAndGift = null;
        for (PaymentCardProgram program : mAllPaymentPrograms) {
            if (program == null) {
                continue;
            }
            if (Card.CardType.Loyalty.name().equals(program.getProgramType())) {
                return program;
            }
            if (loyaltyAndGift == null && Card.CardType.LoyaltyAndGift.name().equals(program.getProgramType())) {
                loyaltyAndGift = program;
            }
        }
        return loyaltyAndGift;
    }

    public String getLoyaltyProgramName() {
        PaymentCardProgram program = getLoyaltyProgram();
        return program == null ? null : program.getProgramName();
    }

    /**
     * Longest card number format of the loyalty program, used as the input mask for a card
     * number; null without a loyalty program.
     */
    public String getMaxLengthCardNumberFormat() {
        PaymentCardProgram program = getLoyaltyProgram();
        return program == null ? null : program.getMaxLengthFormat();
    }

    // ---- payment cards ----

    /**
     * Never null.
     */
    public List<CustomerCard> getCustomerCards() {
        return mCustomerCards;
    }

    /**
     * Keeps a modifiable copy, so cards can be added and removed later.
     */
    public void setCustomerCards(List<CustomerCard> customerCards) {
        mCustomerCards = customerCards == null ? new ArrayList<CustomerCard>() : new ArrayList<>(customerCards);
    }

    public void addCard(CustomerCard card) {
        if (card == null) {
            return;
        }
        int index = indexOfCard(card);
        if (index >= 0) {
            mCustomerCards.set(index, card);
        } else {
            mCustomerCards.add(card);
        }
    }

    public void addCustomerCard(CustomerCard card) {
        addCard(card);
    }

    /**
     * Replaces the card with the same id; an unknown card is ignored.
     */
    public void updateCustomerCard(CustomerCard card) {
        if (card == null) {
            return;
        }
        int index = indexOfCard(card);
        if (index >= 0) {
            mCustomerCards.set(index, card);
        }
    }

    /**
     * Removes the card with the same id, its balance, and the current or default card state that
     * pointed at it.
     */
    public void removeCustomerCard(CustomerCard card) {
        if (card == null) {
            return;
        }
        int index = indexOfCard(card);
        if (index >= 0) {
            mCustomerCards.remove(index);
        }
        PaymentCardBalance balance = findBalance(card.getNumber());
        if (balance != null) {
            mCustomerCardsBalance.remove(balance);
        }
        if (mCurrentRestaurantSupportedCard != null
                && TextUtils.equals(mCurrentRestaurantSupportedCard.getCardId(), card.getCardId())) {
            mCurrentRestaurantSupportedCard = null;
        }
        if (mDefaultGiftCardBalance != null && card.getNumber() != null
                && card.getNumber().equals(mDefaultGiftCardBalance.getNumber())) {
            mDefaultGiftCardBalance = null;
        }
    }

    private int indexOfCard(CustomerCard card) {
        for (int i = 0; i < mCustomerCards.size(); i++) {
            if (TextUtils.equals(mCustomerCards.get(i).getCardId(), card.getCardId())) {
                return i;
            }
        }
        return -1;
    }

    private static int programIdOf(CustomerCard card) {
        return card.getPaymentCardProgram() == null ? 0 : card.getPaymentCardProgram().getProgramId();
    }

    /**
     * Gift cards of any program: type Gift or LoyaltyAndGift.
     */
    public List<CustomerCard> getCustomerGifCards() {
        List<CustomerCard> giftCards = new ArrayList<>();
        for (CustomerCard card : mCustomerCards) {
            if (Card.CardType.Gift.name().equals(card.getCardType())
                    || Card.CardType.LoyaltyAndGift.name().equals(card.getCardType())) {
                giftCards.add(card);
            }
        }
        return giftCards;
    }

    /**
     * Gift cards usable at the restaurant: Gift cards of its gift program, and LoyaltyAndGift
     * cards.
     */
    public List<CustomerCard> getCustomerGiftCards(Restaurant restaurant) {
        List<CustomerCard> giftCards = new ArrayList<>();
        if (restaurant == null) {
            return giftCards;
        }
        int giftProgramId = restaurant.getGiftProgram() == null ? 0 : restaurant.getGiftProgram().getProgramId();
        for (CustomerCard card : mCustomerCards) {
            if ((Card.CardType.Gift.name().equals(card.getCardType()) && giftProgramId != 0
                    && programIdOf(card) == giftProgramId)
                    || Card.CardType.LoyaltyAndGift.name().equals(card.getCardType())) {
                giftCards.add(card);
            }
        }
        return giftCards;
    }

    /**
     * Loyalty cards of the restaurant's loyalty program.
     */
    public List<CustomerCard> getCustomerLoyaltyCards(Restaurant restaurant) {
        List<CustomerCard> loyaltyCards = new ArrayList<>();
        if (restaurant == null || restaurant.getLoyaltyProgram() == null) {
            return loyaltyCards;
        }
        int loyaltyProgramId = restaurant.getLoyaltyProgram().getProgramId();
        for (CustomerCard card : mCustomerCards) {
            if (Card.CardType.Loyalty.name().equals(card.getCardType()) && loyaltyProgramId != 0
                    && programIdOf(card) == loyaltyProgramId) {
                loyaltyCards.add(card);
            }
        }
        return loyaltyCards;
    }

    /**
     * The default gift card: the gift card flagged as default, else the first gift card; null
     * when the customer has none.
     */
    public CustomerCard getCustomerDefaultGifCard() {
        List<CustomerCard> giftCards = getCustomerGifCards();
        for (CustomerCard card : giftCards) {
            if (card.getDefaultCardFlag()) {
                return card;
            }
        }
        return giftCards.isEmpty() ? null : giftCards.get(0);
    }

    public void setCurrentRestaurantSupportedCard(CustomerCard card) {
        mCurrentRestaurantSupportedCard = card;
    }

    /**
     * The customer's card the restaurant takes: the card set with setCurrentRestaurantSupportedCard
     * if it belongs to one of the restaurant's programs, else a card of the restaurant's gift
     * program (the default one first), else a card of its loyalty program; null when none fits.
     */
    public CustomerCard getCurrentRestaurantSupportedCard(Restaurant restaurant) {
        if (restaurant == null) {
            return null;
        }
        int giftProgramId = restaurant.getGiftProgramId();
        int loyaltyProgramId = restaurant.getLoyaltyProgram() == null ? 0 : restaurant.getLoyaltyProgram().getProgramId();

        if (mCurrentRestaurantSupportedCard != null) {
            int programId = programIdOf(mCurrentRestaurantSupportedCard);
            if (programId != 0 && (programId == giftProgramId || programId == loyaltyProgramId)) {
                return mCurrentRestaurantSupportedCard;
            }
        }

        CustomerCard giftCard = null;
        CustomerCard loyaltyCard = null;
        for (CustomerCard card : mCustomerCards) {
            int programId = programIdOf(card);
            if (programId == 0) {
                continue;
            }
            if (programId == giftProgramId) {
                if (giftCard == null || (card.getDefaultCardFlag() && !giftCard.getDefaultCardFlag())) {
                    giftCard = card;
                }
            } else if (programId == loyaltyProgramId && loyaltyCard == null) {
                loyaltyCard = card;
            }
        }
        return giftCard != null ? giftCard : loyaltyCard;
    }

    // ---- card balances ----

    /**
     * Never null.
     */
    public List<PaymentCardBalance> getCustomerCardsBalance() {
        return mCustomerCardsBalance;
    }

    /**
     * Keeps a modifiable copy of the balances.
     */
    public void setCustomerCardsBalance(List<PaymentCardBalance> customerCardsBalance) {
        mCustomerCardsBalance = customerCardsBalance == null
                ? new ArrayList<PaymentCardBalance>() : new ArrayList<>(customerCardsBalance);
    }

    private PaymentCardBalance findBalance(String cardNumber) {
        if (cardNumber == null) {
            return null;
        }
        for (PaymentCardBalance balance : mCustomerCardsBalance) {
            if (cardNumber.equals(balance.getNumber())) {
                return balance;
            }
        }
        return null;
    }

    /**
     * Balance of the customer's card in the given program: the loaded balance with that card's
     * number, else the balance the card came with; null when the customer has no card in the
     * program.
     */
    public PaymentCardBalance getCurrentRestaurantCardBalance(int programId) {
        for (CustomerCard card : mCustomerCards) {
            if (programId != 0 && programIdOf(card) == programId) {
                PaymentCardBalance balance = findBalance(card.getNumber());
                return balance != null ? balance : card.getPaymentCardBalance();
            }
        }
        return null;
    }

    /**
     * A fresh balance of the restaurant's card: stored with the balances and on the card with the
     * same number.
     */
    public void setCurrentRestaurantCardBalance(PaymentCardBalance balance) {
        updateCardBalance(balance);
    }

    /**
     * Puts the balance on every customer card with the same number.
     */
    public void updateCustomerCardBalance(PaymentCardBalance balance) {
        if (balance == null || balance.getNumber() == null) {
            return;
        }
        for (CustomerCard card : mCustomerCards) {
            if (balance.getNumber().equals(card.getNumber())) {
                card.setPaymentCardBalance(balance);
            }
        }
    }

    /**
     * Replaces (or adds) the loaded balance with the same card number, puts it on the matching
     * card, and on the default gift balance when that is the same card.
     */
    public void updateCardBalance(PaymentCardBalance balance) {
        if (balance == null || TextUtils.isEmpty(balance.getNumber())) {
            return;
        }
        PaymentCardBalance old = findBalance(balance.getNumber());
        if (old != null) {
            mCustomerCardsBalance.set(mCustomerCardsBalance.indexOf(old), balance);
        } else {
            mCustomerCardsBalance.add(balance);
        }
        updateCustomerCardBalance(balance);
        if (mDefaultGiftCardBalance != null && balance.getNumber().equals(mDefaultGiftCardBalance.getNumber())) {
            mDefaultGiftCardBalance = balance;
        }
    }

    public PaymentCardBalance getDefaultGiftCardBalance() {
        return mDefaultGiftCardBalance;
    }

    public void setDefaultCardBalance(PaymentCardBalance balance) {
        mDefaultGiftCardBalance = balance;
    }

    /**
     * Works out the default gift balance from the loaded balances: the one of the default gift
     * card, else the gift (or LoyaltyAndGift) balance flagged as default, else the default gift
     * card's own balance. It becomes null when none of these exists.
     */
    public void setDefaultCardBalance() {
        CustomerCard defaultCard = getCustomerDefaultGifCard();
        PaymentCardBalance balance = defaultCard == null ? null : findBalance(defaultCard.getNumber());
        if (balance == null) {
            for (PaymentCardBalance b : mCustomerCardsBalance) {
                if (b.getDefaultCardFlag() && (Card.CardType.Gift.name().equals(b.getCardType())
                        || Card.CardType.LoyaltyAndGift.name().equals(b.getCardType()))) {
                    balance = b;
                    break;
                }
            }
        }
        if (balance == null && defaultCard != null) {
            balance = defaultCard.getPaymentCardBalance();
        }
        mDefaultGiftCardBalance = balance;
    }

    // ---- Parcelable ----

    /**
     * Reads the fields in the order writeToParcel writes them. The avatar bitmap is not parceled.
     */
    protected Customer(Parcel in) {
        ClassLoader classLoader = getClass().getClassLoader();
        id = in.readInt();
        token = in.readString();
        guest = in.readInt() > 0;
        externalId = in.readString();
        first = in.readString();
        middle = in.readString();
        last = in.readString();
        email = in.readString();
        phone = in.readString();
        password = in.readString();
        birthdate = in.readString();
        gender = in.readString();
        postalCode = in.readString();
        avatarUrl = in.readString();
        guestCustomerId = in.readInt();
        receiveTexts = (Boolean) in.readValue(classLoader);
        receiveEmails = (Boolean) in.readValue(classLoader);
        deliveryAddresses = in.createTypedArrayList(Address.CREATOR);
        allergyProfile = in.readParcelable(classLoader);
        dietaryProfile = in.readParcelable(classLoader);
        hasCardInVaultFlag = in.readInt() > 0;
        resetPasswordRequiredFlag = in.readInt() > 0;
        hasPayPalInVault = in.readInt() > 0;
        customerMemberships = in.createTypedArrayList(CustomerMembership.CREATOR);
        restaurantEntries = in.createTypedArrayList(RestaurantEntry.CREATOR);
        oAuth = in.readParcelable(classLoader);
        settings = in.createTypedArrayList(RestaurantSettings.CREATOR);
        processingMessage = in.readString();
        mLoading = in.readInt() > 0;
        mCreditCardMask = in.readString();
        setCustomerCards(in.createTypedArrayList(CustomerCard.CREATOR));
        setCustomerCardsBalance(in.createTypedArrayList(PaymentCardBalance.CREATOR));
        mAllPaymentPrograms = in.createTypedArrayList(PaymentCardProgram.CREATOR);
        mCurrentRestaurantSupportedCard = in.readParcelable(classLoader);
        mDefaultGiftCardBalance = in.readParcelable(classLoader);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(token);
        dest.writeInt(guest ? 1 : 0);
        dest.writeString(externalId);
        dest.writeString(first);
        dest.writeString(middle);
        dest.writeString(last);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(password);
        dest.writeString(birthdate);
        dest.writeString(gender);
        dest.writeString(postalCode);
        dest.writeString(avatarUrl);
        dest.writeInt(guestCustomerId);
        dest.writeValue(receiveTexts);
        dest.writeValue(receiveEmails);
        dest.writeTypedList(deliveryAddresses);
        dest.writeParcelable(allergyProfile, flags);
        dest.writeParcelable(dietaryProfile, flags);
        dest.writeInt(hasCardInVaultFlag ? 1 : 0);
        dest.writeInt(resetPasswordRequiredFlag ? 1 : 0);
        dest.writeInt(hasPayPalInVault ? 1 : 0);
        dest.writeTypedList(customerMemberships);
        dest.writeTypedList(restaurantEntries);
        dest.writeParcelable(oAuth, flags);
        dest.writeTypedList(settings);
        dest.writeString(processingMessage);
        dest.writeInt(mLoading ? 1 : 0);
        dest.writeString(mCreditCardMask);
        dest.writeTypedList(mCustomerCards);
        dest.writeTypedList(mCustomerCardsBalance);
        dest.writeTypedList(mAllPaymentPrograms);
        dest.writeParcelable(mCurrentRestaurantSupportedCard, flags);
        dest.writeParcelable(mDefaultGiftCardBalance, flags);
    }

    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel source) {
            return new Customer(source);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };
}
