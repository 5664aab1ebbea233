/*
 * Connects the card pages of a details screen to the customer service layer. Card pages call it to
 * add, edit or open loyalty, gift and membership cards, and it then starts another activity, shows
 * a number dialog or sends an add or update request. Dialog answers come back through
 * onPositiveChosen, which depends on mCardType, mCustomerCard and memberShipCard having been set
 * by the method that opened the dialog. Server responses come back through the card listener
 * callbacks. These hide the progress dialog, update the cached customer and push the new card into
 * each pager page of the same type, or notify the restaurant observable so bound views redraw.
 */
package com.lorlalin.core.new_arch.details.controller;

import android.content.Intent;
import android.databinding.ObservableField;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.util.ResponseHandler;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.GenerateLoyaltyCardClieantAppLevelActivity;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.adapters.PagerAdapter;
import com.lorlalin.core.api.model.AddCustomerCard;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.CardHolderData;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.CustomerMembership;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.fragments.CardFragment;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.ShowEditCardDialog;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.managers.handlers.OnUserMembershipCardsChangedListener;
import com.lorlalin.core.new_arch.data.source.CustomerDataSource;
import com.lorlalin.core.new_arch.my_cards.MyCardsActivity;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.utils.Utils;

import java.util.List;

/**
 * Serves as the card page listener, the response listener for card and membership requests, and
 * the callback for both dialog kinds, so it passes itself wherever a listener is needed.
 */
public class CardFragmentController implements CardFragment.CardFragmentListener,
        OnUserCardsChangedListener, OnUserMembershipCardsChangedListener,
        ShowEditCardDialog.ShowEditCardDialogEditListener,
        EditTextDialogFragment.Callback {

    @NonNull
    private final BaseActivity mActivity;
    /**
     * Holder of the restaurant on screen. It is read through getRestaurant() at each use, so a
     * later set is seen, and notifyChange() forces bound views to redraw when no pager page can be
     * updated directly.
     */
    private ObservableField<Restaurant> mRestaurant;
    /**
     * Card type of the dialog now open; set when a dialog is shown and read by onPositiveChosen
     * and createAddCard to choose the request kind.
     */
    private String mCardType;
    private Integer mAccentColor;
    private CustomerDataSource mCustomerRepository;
    /**
     * Number of the pending request; onUserCardUpdated writes it back onto the updated card, so it
     * must be set before the request is sent.
     */
    private String mCardNumber = "";
    /**
     * Null when the activity layout has no cards_pager view; the callbacks then fall back to
     * mRestaurant.notifyChange().
     */
    private ViewPager cardsPager;
    /**
     * When true, the next onUserCardsChanged opens the edit dialog if the customer has cards, or
     * the add dialog if not, and then clears the flag.
     */
    private boolean openAddCardDialog = false;
    /**
     * Customer read from the repository at construction and replaced in onUserCardsChanged;
     * createAddCard takes the card holder email from it.
     */
    private Customer mCurrentCustomer;
    /**
     * Card being edited, set by editCard, onEditCard or onUpdateBalance; editCardNumberV2 sends
     * its update when the dialog is confirmed.
     */
    private CustomerCard mCustomerCard;
    /**
     * Membership set through onEditCardMemberShip and handed to editMemberShip when the number
     * dialog is confirmed.
     */
    private CustomerMembership memberShipCard;
    @NonNull
    private final Settings mSettings;

    /**
     * Must be created after the activity has set its content view, because the cards pager is
     * looked up there. The customer is read from the repository once, at this point.
     */
    public CardFragmentController(final BaseActivity activity,
                                  ObservableField<Restaurant> restaurant,
                                  CustomerDataSource customerRepository,
                                  @NonNull final Settings settings) {

        mActivity = activity;
        mRestaurant = restaurant;
        mCustomerRepository = customerRepository;
        cardsPager = (ViewPager) mActivity.findViewById(R.id.cards_pager);
        mSettings = settings;
        mCurrentCustomer = mCustomerRepository.getCustomer();

    }

    private Restaurant getRestaurant() {
        return mRestaurant.get();
    }

    private CustomerServiceManager getCustomerManager() {
        return mCustomerRepository.getCustomerServiceManager();
    }

    /**
     * Membership cards are ignored. A Loyalty card goes to the generate-card activity when the
     * electronic loyalty setting is on. Every other case edits or submits the number; for example,
     * a Gift card that already has number 1234 is sent at once by editCardNumber.
     */
    @Override
    public void addLoyalty(String cardType, CustomerCard card) {

        if (!cardType.equals(Card.CardType.MemberShip.name())) {
            if (mSettings.getGenerateElectronicLoyaltyFlag() &&
                    cardType.equals(Card.CardType.Loyalty.name())) {
                startGenerateLoyaltyCard();
            } else {
                editCardNumber(card, cardType);
            }
        }
    }

    /**
     * Starts card generation with request code 111 and passes the restaurant as a Parcelable. When
     * a fragment sits in detail_fl, that fragment launches it, so the result reaches the
     * fragment's onActivityResult instead of the activity's.
     */
    void startGenerateLoyaltyCard() {
        Intent intent = new Intent(mActivity, GenerateLoyaltyCardClieantAppLevelActivity.class);
        intent.putExtra("restaurant", (Parcelable) getRestaurant());
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.detail_fl);
        if (fragment != null) {
            fragment.startActivityForResult(intent, 111);
        } else {
            mActivity.startActivityForResult(intent, 111);
        }
    }

    /**
     * Guests go to sign-in with request code 112 instead. Signed-in users take one of three paths:
     * Loyalty with a program that issues electronic cards starts generation, MemberShip opens the
     * membership dialog, and anything else goes through editCardNumber. Unlike addLoyalty, the
     * choice here rests on the restaurant's loyalty program, not on the settings flag.
     */
    @Override
    public void addLoyaltyCard(CustomerCard card, String cardType) {
        if (getCustomerManager().getCustomer().isGuest()) {
            ActivityNav.applyAnimAndStartActivityForResult(mActivity, new Intent(mActivity, SignInActivity.class),
                    112, ActivityNav.AnimType.SlideFromBottomToTop);
        } else {
            if (getRestaurant().getLoyaltyProgram() != null && cardType.equals(Card.CardType.Loyalty.name()) &&
                    getRestaurant().getLoyaltyProgram().isGetElectronicLoyaltyCard()) {
                startGenerateLoyaltyCard();
            } else if (cardType.equals(Card.CardType.MemberShip.name())) {
                addMembershipDialog();
            } else {
                editCardNumber(card, cardType);
            }
        }

    }

    /**
     * Builds the dialog variant for the card type. Loyalty is used when the program issues
     * electronic cards automatically, MemberShip uses the membership object, and every other type
     * uses the customer card. The controller fills each listener slot of the dialog.
     */
    @Override
    public void onEditCard(String cardType, CustomerCard customerCard, CustomerMembership customerMembership) {
        ShowEditCardDialog showEditCardDialog = null;
        if (cardType.equals(Card.CardType.Loyalty.name()) && getRestaurant().getLoyaltyProgram() != null &&
                getRestaurant().getLoyaltyProgram().isGetElectronicLoyaltyCard() &&
                getRestaurant().getLoyaltyProgram().isGetLoyaltyCardAutomatically()) {
            showEditCardDialog = new ShowEditCardDialog(mActivity, mActivity.getSupportFragmentManager(), getRestaurant(), getCustomerManager(),
                    customerCard, false, this, this, this);
        } else if (cardType.equals(Card.CardType.MemberShip.name())) {
            showEditCardDialog = new ShowEditCardDialog(mActivity, mActivity.getSupportFragmentManager(), getRestaurant(), getCustomerManager(),
                    customerMembership, this, this, this);
        } else {
            showEditCardDialog = new ShowEditCardDialog(mActivity, mActivity.getSupportFragmentManager(), getRestaurant(), getCustomerManager(),
                    getCustomerManager(), customerCard, false, this, this, this);

        }
        showEditCardDialog.show();
    }

    /**
     * Shows an empty number dialog titled with the membership program name and masked by its
     * format. mCardType is set to MemberShip so onPositiveChosen sends the number to
     * editMemberShip, and the Add label makes it take the add branch.
     */
    public void addMembershipDialog() {
        String title;
        String inputType = "";
        String defaultText = "";
        String mask = "";

        String programName = getRestaurant().getMembershipProgramName();
        title = String.format(mActivity.getResources().getString(R.string.enter_card_number_program_name), programName);
        String positiveBtnText = mActivity.getResources().getString(R.string.lbl_add);
        mask = getRestaurant().getMembershipProgramFormat();

        EditTextDialogFragment fragment =
                EditTextDialogFragment.newInstance(
                        title, defaultText, mask, positiveBtnText, inputType, false, true);
        fragment.setDisplayCloseIcon(true);
        mCardType = Card.CardType.MemberShip.name();
        fragment.show(mActivity);
    }

    /**
     * With no card, or a card with an empty number, the user is asked for one. Otherwise the
     * existing number is sent at once as a Gift update, and mCardNumber is set first so
     * onUserCardUpdated can copy it back.
     */
    public void editCardNumber(CustomerCard card, String cardType) {
        if (card == null || card.getNumber().isEmpty()) {
            editCard(card, cardType);
        } else {
            mCardNumber = card.getNumber();
            if (card != null) {
                showProgressDialog(getAccentColor(getRestaurant()));
                getCustomerManager().updateCustomerCard(card, new AddCustomerCard(true,
                        mCardNumber, "Gift"), this);
            }

        }
    }

    /**
     * Prepares the number dialog. A program name is looked up only when adding (no card), so an
     * edit shows the title with an empty name. The button reads Save for edits and Add for new
     * cards, and onPositiveChosen uses that label to tell the two apart.
     */
    private void editCard(CustomerCard customerCard, String cardType) {
        String title;
        String defaultText = "";
        String mask = "";
        String programName = "";
        if (customerCard == null) {
            if (cardType.equals(Card.CardType.Gift.name())) {
                if (getRestaurant().getGiftProgram() != null) {
                    programName = getRestaurant().getGiftProgram().getProgramName();
                }
            } else if (cardType.equals(Card.CardType.Loyalty.name())) {
                if (getRestaurant().getLoyaltyProgram() != null) {
                    programName = getRestaurant().getLoyaltyProgram().getProgramName();
                }
            }

        }
        title = String.format(mActivity.getResources().getString(R.string.enter_card_number_program_name), programName);
        String positiveBtnText = mActivity.getResources().getString(R.string.save);
        if (customerCard == null) {
            positiveBtnText = mActivity.getResources().getString(R.string.lbl_add);
        }
        // The mask is the program's card number format when a program with a nonzero id exists for
        // the type; otherwise the dialog has no mask.
        if (cardType.equals(Card.CardType.Gift.name()) && getRestaurant().getGiftProgram().getProgramId() != 0) {
            mask = getRestaurant().getGiftProgram().getCardNumberFormat();
        } else if (cardType.equals(Card.CardType.Loyalty.name()) && getRestaurant().getLoyaltyProgram() != null
                && getRestaurant().getLoyaltyProgram().getProgramId() != 0) {
            mask = getRestaurant().getLoyaltyProgram().getCardNumberFormat();
        }

        if (customerCard != null) {
            // An existing number is shown in credit card grouping; onPositiveChosen removes the
            // grouping again with fromCreditCardFormat.
            defaultText = customerCard.getNumber();
            if (!defaultText.isEmpty()) {
                defaultText = Utils.toCreditCardFormat(defaultText);
            }
        }

        EditTextDialogFragment fragment =
                EditTextDialogFragment.newInstance(
                        title, defaultText, mask, positiveBtnText, "", false, true);
        fragment.setDisplayCloseIcon(true);
        // When adding, mCustomerCard keeps any earlier value, while mCardType is always
        // overwritten. Both must be set before show() for the confirm callback.
        if (customerCard != null) {
            mCustomerCard = customerCard;
        }

        mCardType = cardType;

        fragment.show(mActivity);
    }

    private void showProgressDialog(int accentColor) {
        Utils.showProgressDialog(mActivity, accentColor);
    }

    /**
     * Returns the cached color once set, so the restaurant argument is used only on the first
     * call.
     */
    public int getAccentColor(Restaurant restaurant) {
        if (mAccentColor == null) {
            mAccentColor = Utils.getAccentColor(mActivity, restaurant);
        }
        return mAccentColor;
    }

    /**
     * Stores the new customer, opens a pending dialog if one was requested, then refreshes the
     * pages. For each of the customer's cards, each pager page of the same type gets the card's
     * program name, or an empty name when the card has no program. With no card list or no pager,
     * the restaurant observable is notified instead. The progress dialog is hidden at the end on
     * every path.
     */
    @Override
    public void onUserCardsChanged(Customer customer) {
        mCurrentCustomer = customer;
        if (openAddCardDialog) {
            hideProgressDialog();
            if (mCurrentCustomer.getCustomerCards().size() != 0) {
                openEditDialog();
            } else {
                openAddDialog();
            }

            openAddCardDialog = false;
        }

        if (cardsPager != null) {
            final PagerAdapter cardsPagerAdapter = (PagerAdapter) cardsPager.getAdapter();

            if (customer.getCustomerCards() != null) {
                for (int i = 0; i < customer.getCustomerCards().size(); i++) {
                    CustomerCard customerCard = customer.getCustomerCards().get(i);
                    if (cardsPagerAdapter != null) {
                        for (int j = 0; j < cardsPagerAdapter.getCount(); j++) {
                            // Each page is cast to CardFragment, so the adapter must hold only
                            // CardFragment pages.
                            CardFragment cardFragment = (CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, j);
                            if (cardFragment.getCardType() != null) {
                                if (cardFragment.getCardType().equals(customerCard.getCardType())) {
                                    cardFragment.updateCard(customerCard.getCardType(), customerCard.getPaymentCardProgram() != null
                                            ? customerCard.getPaymentCardProgram().getProgramName() : "");
                                }
                            }

                        }
                    }

                }
            } else {
                mRestaurant.notifyChange();
            }
        } else {
            mRestaurant.notifyChange();
        }

        updateUserCards();

        hideProgressDialog();
    }

    /**
     * A null balance is ignored; otherwise it becomes the customer's current restaurant card
     * balance.
     */
    @Override
    public void onUserBalanceChanged(PaymentCardBalance paymentCardBalance) {
        if (paymentCardBalance != null) {
            getCustomerManager().getCustomer().setCurrentRestaurantCardBalance(paymentCardBalance);
            updateUserCards();
        }
    }

    @Override
    public void onError(ResponseError error) {
        // Every error hides the progress dialog; errors other than ApiError show their localized
        // message. ERR076 and other codes
        // starting with ERR both show the localized message without a close icon. Other codes only
        // hide the progress dialog.
        hideProgressDialog();
        if (error instanceof ApiError) {
            if (error instanceof ApiError) {
                ApiError apiError = (ApiError) error;
                if (apiError.getCode().equals("ERR076")) {
                    String message = error.getLocalizedMessage();
                    AlertFragment alertFragment = AlertFragment.newInstance("", message);
                    alertFragment.setDisplayCloseIcon(false);
                    alertFragment.show(mActivity);
                } else if (apiError.getCode().startsWith("ERR")) {
                    String message = error.getLocalizedMessage();
                    AlertFragment alertFragment = AlertFragment.newInstance("", message);
                    alertFragment.setDisplayCloseIcon(false);
                    alertFragment.show(mActivity);
                }
            }
        } else {
            AlertFragment alertFragment = AlertFragment.newInstance("", error.getLocalizedMessage());
            alertFragment.setDisplayCloseIcon(false);
            alertFragment.show(mActivity);
        }
    }

    /**
     * The returned card takes the number in mCardNumber, which is set before each update is sent;
     * the returned balance replaces the current one.
     */
    @Override
    public void onUserCardUpdated(CustomerCard customerCard, PaymentCardBalance card) {
        customerCard.setCardNumber(mCardNumber);
        getCustomerManager().getCustomer().setCurrentRestaurantCardBalance(card);
        updateUserCards();
    }

    /**
     * The card is removed from the cached customer only when the server returned a card list.
     * Pages of the same type are then refreshed, with an empty program name when the card has
     * none.
     */
    @Override
    public void onUserCardRemoved(CustomerCard customerCard, PaymentCardBalance paymentCardBalance, List<CustomerCard> cards) {
        hideProgressDialog();
        if (cards != null && customerCard != null) {
            getCustomerManager().getCustomer().removeCustomerCard(customerCard);
        }
        if (cardsPager != null && customerCard != null) {
            PagerAdapter cardsPagerAdapter = (PagerAdapter) cardsPager.getAdapter();
            for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                CardFragment cardFragment = (CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, i);
                if (cardFragment.getCardType() != null && cardFragment.getCardType().equals(customerCard.getCardType())) {
                    cardFragment.updateCard(customerCard.getCardType(), customerCard.getPaymentCardProgram() != null
                            ? customerCard.getPaymentCardProgram().getProgramName() : "");
                }
            }
        }
    }

    /**
     * Adds the new card to the cached customer and passes the whole card to each page of its type.
     * With no card or no pager, the restaurant observable is notified instead.
     */
    @Override
    public void onUserCardsAdded(Customer customer, CustomerCard customerCard) {
        hideProgressDialog();
        if (customerCard != null) {
            getCustomerManager().getCustomer().addCard(customerCard);
        }

        if (cardsPager != null && customerCard != null) {
            PagerAdapter cardsPagerAdapter = (PagerAdapter) cardsPager.getAdapter();

            for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                CardFragment cardFragment = (CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, i);
                if (cardFragment.getCardType() != null && cardFragment.getCardType().equals(customerCard.getCardType())) {
                    cardFragment.updateCard(customerCard);
                }
            }
        } else {
            mRestaurant.notifyChange();
        }
    }

    private void hideProgressDialog() {
        Utils.hideProgressDialog(mActivity);
    }

    private void updateUserCards() {

    }


    /**
     * Edit dialog for the gift card. The mask is applied when the gift program's restaurant id is
     * not -1. The current number is prefilled from the customer's card that matches the
     * restaurant's loyalty program.
     */
    private void openEditDialog() {
        String title;
        String defaultText = "";
        String mask = "";
        title = mActivity.getResources().getString(R.string.enter_starbucks_card_number);
        String positiveBtnText = mActivity.getResources().getString(R.string.save);
        if (getRestaurant().getGiftProgram().getRestaurantId() != -1) {
            mask = getRestaurant().getGiftProgram().getCardNumberFormat();
        }

        if (getCustomerManager().getCustomer() != null) {
            if (getCustomerManager().getCustomer().getCustomerCards().size() != 0) {
                // With no match, the call returns a new empty CustomerCard instead of null, so the
                // prefill then comes from that empty card's number.
                CustomerCard customerCard = selectCurrentRestaurantSupportedCards(getCustomerManager().getCustomer().getCustomerCards());
                if (customerCard != null) {
                    defaultText = Utils.toCreditCardFormat(customerCard.getNumber());
                }

            }
        }

        EditTextDialogFragment fragment =
                EditTextDialogFragment.newInstance(
                        title, defaultText, mask, positiveBtnText, "", false, true);
        fragment.setDisplayCloseIcon(true);
        fragment.show(mActivity);
    }

    /**
     * The dialog appears only when the restaurant has a gift program whose restaurant id is not
     * -1; otherwise nothing is shown.
     */
    private void openAddDialog() {
        String title;
        String mask = "";
        String defaultText = "";
        String programName = mActivity.getResources().getString(R.string.add_starbucs_card);

        if (getRestaurant().getGiftProgram() != null && (getRestaurant().getGiftProgram().getRestaurantId() != -1)) {
            mask = "";
            if (getRestaurant().getGiftProgram().getRestaurantId() != -1) {
                mask = getRestaurant().getGiftProgram().getCardNumberFormat();
            }

            title = programName;
            String positiveBtnText = mActivity.getResources().getString(R.string.lbl_add);
            EditTextDialogFragment fragment =
                    EditTextDialogFragment.newInstance(
                            title, defaultText, mask, positiveBtnText, "", false, true);
            fragment.setDisplayCloseIcon(true);
            fragment.show(mActivity);
        }
    }


    /**
     * Returns the first card whose program is Loyalty and whose program id equals the restaurant's
     * loyalty program id, and records it on the customer as the current supported card. The
     * restaurant must have a loyalty program for the comparison.
     */
    private CustomerCard selectCurrentRestaurantSupportedCards(List<CustomerCard> customerCardList) {
        CustomerCard customerCard = new CustomerCard();

        for (CustomerCard card : customerCardList) {
            if (card.getPaymentCardProgram() != null) {
                if (card.getPaymentCardProgram().getProgramType().equals(Card.CardType.Loyalty.name())
                        && card.getPaymentCardProgram().getProgramId() == getRestaurant().getLoyaltyProgram().getProgramId()) {
                    customerCard = card;
                    getCustomerManager().getCustomer().setCurrentRestaurantSupportedCard(customerCard);

                    break;
                }
                if (card.getPaymentCardProgram().getProgramType().equals(Card.CardType.Gift.name())
                        && card.getPaymentCardProgram().getProgramId() == getRestaurant().getLoyaltyProgram().getProgramId()) {
                }
            }
        }


        return customerCard;
    }

    /**
     * Looks up the customer's membership for this restaurant id and gives it, or null when there
     * is none, to each membership page with the program name, so a removed membership clears the
     * page. When the pager is missing or has no pages, the restaurant observable is notified
     * instead. Any open dialog tagged ALERT is dismissed last.
     */
    @Override
    public void onUserMemberShipCardsChanged(Customer customer) {
        hideProgressDialog();

        if (cardsPager != null && cardsPager.getAdapter().getCount() > 0) {
            if (Utils.findCustomerMembership(customer, getRestaurant().getId()) != null) {
                CustomerMembership customerMembership = Utils
                        .findCustomerMembership(customer, getRestaurant().getId());

                if (cardsPager != null) {
                    final PagerAdapter cardsPagerAdapter = (PagerAdapter) cardsPager.getAdapter();

                    for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                        CardFragment cardFragment = (CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, i);
                        if (cardFragment.getCardType() == null) {
                            continue;
                        }
                        if (cardFragment.getCardType().equals(Card.CardType.MemberShip.name())) {
                            cardFragment.updateCard(Card.CardType.MemberShip.name(), customerMembership,
                                    getRestaurant().getMembershipProgramName());
                        }
                    }
                }
            } else {
                if (cardsPager != null) {
                    final PagerAdapter cardsPagerAdapter = (PagerAdapter) cardsPager.getAdapter();
                    for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                        CardFragment cardFragment = (CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, i);
                        if (cardFragment.getCardType() == null) {
                            continue;
                        }
                        if (cardFragment.getCardType().equals(Card.CardType.MemberShip.name())) {
                            cardFragment.updateCard(Card.CardType.MemberShip.name(), null,
                                    getRestaurant().getMembershipProgramName());
                        }
                    }
                } else {
                    mRestaurant.notifyChange();
                }
            }
        } else {
            mRestaurant.notifyChange();
        }
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag("ALERT");
        if (fragment != null) {
            ((DialogFragment) fragment).dismiss();
        }
    }

    /**
     * Only records the card; no request is sent here.
     */
    @Override
    public void onUpdateBalance(CustomerCard customerCard) {
        setCard(customerCard);
    }

    /**
     * The given membership becomes the one editMemberShip updates on confirm; the passed type is
     * ignored and MemberShip is stored.
     */
    @Override
    public void onEditCardMemberShip(CustomerMembership customerMembership, String cardType) {
        setMemberShipCard(customerMembership);
        setCardType(Card.CardType.MemberShip.name());
    }

    /**
     * Records the card and type, so a later Save in the number dialog updates this card through
     * editCardNumberV2.
     */
    @Override
    public void onEditCard(CustomerCard customerCard, String cardType) {
        setCard(customerCard);
        setCardType(cardType);
    }

    /**
     * Opens the card list screen. A Loyalty or Gift card limits it to that type and passes the
     * restaurant; a null card or any other type opens it unfiltered and without the restaurant.
     */
    @Override
    public void onClickCardView(CustomerCard card) {
        Intent intent = new Intent(mActivity, MyCardsActivity.class);
        if (card != null) {
            if (card.getCardType().equals("Loyalty")) {
                intent.putExtra("onlyLoyalty", true);
                intent.putExtra("restaurant", (Parcelable) getRestaurant());
            } else if (card.getCardType().equals("Gift")) {
                intent.putExtra("onlyGift", true);
                intent.putExtra("restaurant", (Parcelable) getRestaurant());
            }
        }

        mActivity.startActivity(intent);
    }

    public void setCard(CustomerCard customerCard) {
        mCustomerCard = customerCard;
    }

    public void setCardType(String cardType) {
        mCardType = cardType;
    }

    public void setMemberShipCard(CustomerMembership customerMembership) {
        memberShipCard = customerMembership;
    }

    /**
     * Removes the display grouping from the entered text. When the button reads Add, a card is
     * created (or, for MemberShip, the membership number is set), and an empty entry dismisses and
     * reshows the dialog. Any other label counts as an edit of mCustomerCard or of the membership.
     * Routing depends on the label string, so reusing R.string.lbl_add on an edit dialog would
     * send it down the add path.
     */
    @Override
    public void onPositiveChosen(EditTextDialogFragment fragment) {
        if (fragment.getEditText() != null) {
            mCardNumber = Utils.fromCreditCardFormat(fragment.getEditText().getText().toString());
            if (fragment.getPositiveButtonText().equals(mActivity.getResources().getString(R.string.lbl_add))) {
                if (mCardNumber.isEmpty()) {
                    fragment.dismiss();
                    fragment.show(mActivity);
                } else {
                    if (!mCardType.equals(Card.CardType.MemberShip.name())) {
                        showProgressDialog(getAccentColor(mRestaurant.get()));
                        // The add request uses the raw text with only spaces removed, and
                        // createAddCard then overwrites mCardNumber with it; for example, "1234
                        // 5678" is sent as "12345678".
                        getCustomerManager().addCustomerCard(getRestaurant(),
                                createAddCard(fragment.getEditText().getText().toString().replace(" ", "")), this);
                    } else {

                        editMemberShip(memberShipCard, mCardNumber, this);
                    }
                }

            } else {
                if (!mCardType.equals(Card.CardType.MemberShip.name())) {
                    editCardNumberV2(mCustomerCard, mCardNumber);
                } else {
                    editMemberShip(memberShipCard, mCardNumber, this);
                }

            }
        }
    }

    /**
     * A null or empty number is dropped without a message, and nothing is sent when there is no
     * card. Otherwise the progress dialog stays up until a response callback hides it.
     */
    public void editCardNumberV2(CustomerCard customerCard, String cardNumber) {
        if (cardNumber == null || cardNumber.isEmpty()) {
            return;
        }
        if (customerCard != null) {
            showProgressDialog(getAccentColor(mRestaurant.get()));
            getCustomerManager().updateCustomerCard(customerCard, createAddCard(cardNumber), this);
        }
    }

    /**
     * Cancelling leaves mCardType, mCustomerCard and memberShipCard as they were.
     */
    @Override
    public void onCancel(EditTextDialogFragment fragment) {

    }


    /**
     * Stores the number in mCardNumber so onUserCardUpdated can copy it back. The request is built
     * from mCardType and the holder email of mCurrentCustomer, so mCardType must be set first.
     */
    private AddCustomerCard createAddCard(String cardNumber) {
        this.mCardNumber = cardNumber;
        return new AddCustomerCard(true, this.mCardNumber, mCardType, new
                CardHolderData(mCurrentCustomer.getEmail()));
    }

    /**
     * Sends the membership number for the current customer and restaurant; an empty number sends
     * nothing. On success with a non-null array, the membership pages are refreshed through
     * onUserMemberShipCardsChanged. The listener is handed to the manager as well.
     */
    public void editMemberShip(CustomerMembership memberShipCard, String cardNumber,
                               OnUserMembershipCardsChangedListener listener) {
        if (cardNumber == null || cardNumber.isEmpty()) {
            return;
        }
        showProgressDialog(getAccentColor(mRestaurant.get()));
        getCustomerManager().addOrUpdateMembershipNum(getCustomerManager()
                        .getCustomer(), getRestaurant(), cardNumber,
                new ResponseHandler<CustomerMembership[]>() {
                    @Override
                    protected void onSuccess(RequestContext request, CustomerMembership[] cards) {
                        if (cards != null) {
                            onUserMemberShipCardsChanged(
                                    getCustomerManager().getCustomer());
                        }
                    }
                }, listener);
    }
}
