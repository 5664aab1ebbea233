package com.lorlalin.core.activities;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.util.ResponseHandler;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.PagerAdapter;
import com.lorlalin.core.api.model.AddCustomerCard;
import com.lorlalin.core.api.model.Amount;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.CardHolderData;
import com.lorlalin.core.api.model.CurrentEvent;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.CustomerMembership;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.api.model.SpecialEvent;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.CardFragment;
import com.lorlalin.core.fragments.DiscountFragment;
import com.lorlalin.core.fragments.EventFragment;
import com.lorlalin.core.fragments.LeftSlideFragment;
import com.lorlalin.core.fragments.controllers.DataControllerFragment;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragmentV2;
import com.lorlalin.core.fragments.dialogs.ShowEditCardDialog;
import com.lorlalin.core.managers.handlers.CreditCardChoosenListener;
import com.lorlalin.core.managers.handlers.OnUserMembershipCardsChangedListener;
import com.lorlalin.core.managers.handlers.OnUserSignin;
import com.lorlalin.core.ui.FixedSpeedScroller;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.ui.widgets.CirclePageIndicator;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.Utils;
import java.util.ArrayList;
import java.util.List;

public class SinglePageRestaurantDetailActivity extends BaseRestaurantActivity implements View.OnClickListener
		, DataControllerFragment.ActionHandler
		, EditTextDialogFragment.Callback
		, OnUserCardsChangedListener
		, OnUserSignin, CreditCardChoosenListener
		, OnUserMembershipCardsChangedListener
		, EditTextDialogFragmentV2.EditTextDialogFragment2Listener, EventFragment.EventFragmentLister, DiscountFragment.DiscountFragmentListener, CardFragment.CardFragmentListener, ShowEditCardDialog.ShowEditCardDialogEditListener, LeftSlideFragment.LeftSlideFragmentListener {
    /**
     * Stays null when the layout has no cards pager. initCards then does nothing.
     */
    ViewPager cardsPager;
	private boolean openAddCardDialog = false;

	private String mCardType;
	private Customer mCurrentCustomer;
	private CustomerMembership memberShipCard;
	private ArrayList<Fragment> cardFragments;
    private CustomerCard mCustomerCard;
    private String mCardNumber = "";

	/**
	 * Builds the card pages in a fixed order: loyalty first, then gift, then membership. It
	 * returns early when the layout has no cards pager.
	 */
	private void initCards(){
        LinearLayout cardsLayout = (LinearLayout) findViewById(R.id.cards_layout);
        cardsPager = (ViewPager) findViewById(R.id.cards_pager);

        if(cardsPager == null)
            return;
		TextView programNamesTxt = findTextView(R.id.program_names);
		cardFragments = new ArrayList<>();
		String programNames = "";
		CustomerCard cardGift = null;
		CustomerCard cardLoyalty = null;
		boolean giftExists = false, loyaltyExists = false;

		if(mCurrentCustomer != null && mCurrentCustomer.getCustomerCards() != null && !mCurrentCustomer.getCustomerCards().isEmpty()){
			for (CustomerCard curCard: mCurrentCustomer.getCustomerCards()) {
				//support gift
				if(curCard.getCardType().equals(Card.CardType.Gift.name()) && getRestaurant().getGiftProgram() != null){
					// Only the customer's default gift card counts, and only if its program id
					// equals the restaurant's gift program id.
					if(curCard.getDefaultCardFlag() && curCard.getPaymentCardProgram() != null && getRestaurant().getGiftProgram() != null &&
							curCard.getPaymentCardProgram().getProgramId() == getRestaurant().getGiftProgram().getProgramId()){
						cardGift = curCard;
						giftExists = true;
					}
				//support loyalty
				}else if(curCard.getCardType().equals(Card.CardType.Loyalty.name()) && getRestaurant().getLoyaltyProgram() != null){
					if(curCard.getPaymentCardProgram() != null && getRestaurant().getLoyaltyProgram() != null &&
							curCard.getPaymentCardProgram().getProgramId() == getRestaurant().getLoyaltyProgram().getProgramId()){
						cardLoyalty = curCard;
						loyaltyExists = true;
					}
				}
			}
		}

		//are we going to try and display membership? Not if it's not supported
		boolean showMembership = false;
		// Membership is offered only to a known customer whose restaurant accepts membership
		// payment for the current menu type.
		if(mCurrentCustomer != null && getRestaurant().getSupportedPaymentTypes(getMenuType()).contains(Restaurant.PaymentType.Membership))
			showMembership = true;

		//restaurant has a loyalty program, but the customer has no loyalty card for it
		if(!loyaltyExists && getRestaurant().getLoyaltyProgram() != null && getRestaurant().getLoyaltyProgram().getProgramId() != 0 &&
                (getRestaurant().getLoyaltyProgram().getClientAppName() == null || getRestaurant().getLoyaltyProgram().getClientAppName().isEmpty())) {
            cardsLayout.setVisibility(View.VISIBLE);
            programNames += getRestaurant().getLoyaltyProgram().getProgramName();
			cardFragments.add(CardFragment.newInstance(null, null, Card.CardType.Loyalty.name(), getRestaurant().getLoyaltyProgram().getProgramName(), getRestaurant()));
		}else if(getRestaurant().getLoyaltyProgram() != null && getRestaurant().getLoyaltyProgram().getProgramId() != 0 &&
                (getRestaurant().getLoyaltyProgram().getClientAppName() == null || getRestaurant().getLoyaltyProgram().getClientAppName().isEmpty())) {
            cardsLayout.setVisibility(View.VISIBLE);
            programNames += getRestaurant().getLoyaltyProgram().getProgramName();
			// mCurrentCustomer is non-null in this branch, since loyaltyExists can only be true if
			// the card loop ran.
			if(mCurrentCustomer.getCustomerCardsBalance() != null) {
				for(PaymentCardBalance curBal: mCurrentCustomer.getCustomerCardsBalance()){
					if(curBal.getCardType() != null && curBal.getCardType().equals(Card.CardType.Loyalty.name())){
						// cardLoyalty is non-null here because this branch runs only when the loop
						// above found a matching loyalty card. Only the first loyalty balance
						// entry is compared, and the loop stops there whether or not its number
						// matched.
						if(curBal.getNumber().equals(cardLoyalty.getNumber()))
							cardLoyalty.setPaymentCardBalance(curBal);
						break;
					}
				}
			}
            cardsLayout.setVisibility(View.VISIBLE);
			cardFragments.add(CardFragment.newInstance(cardLoyalty, null, Card.CardType.Loyalty.name(), getRestaurant().getLoyaltyProgram().getProgramName(), getRestaurant()));
		}else{
            // The layout is hidden when there is no usable loyalty program. The gift and
            // membership blocks below can make it visible again.
            cardsLayout.setVisibility(View.GONE);
        }

        //restaurant has a gift program, but the customer has no default gift card for it
		if(!giftExists && getRestaurant().getGiftProgram() != null && getRestaurant().getGiftProgram().getProgramId() != 0 &&
                (getRestaurant().getLoyaltyProgram().getClientAppName() == null || getRestaurant().getLoyaltyProgram().getClientAppName().isEmpty())) {
            if(cardsLayout.getVisibility() == View.GONE)
                cardsLayout.setVisibility(View.VISIBLE);
			// The names are joined with the part_and string, so "Rewards" plus a gift program
			// "Gift" becomes "Rewards <part_and> Gift".
			if(programNames.isEmpty())
				programNames = getRestaurant().getGiftProgram().getProgramName();
			else
				programNames += " " + getString(R.string.part_and) + " " + getRestaurant().getGiftProgram().getProgramName();
			cardFragments.add(CardFragment.newInstance(null, null, Card.CardType.Gift.name(), getRestaurant().getGiftProgram().getProgramName(), getRestaurant()));
		}else if(getRestaurant().getGiftProgram() != null && getRestaurant().getGiftProgram().getProgramId() != 0 &&
                (getRestaurant().getLoyaltyProgram().getClientAppName() == null || getRestaurant().getLoyaltyProgram().getClientAppName().isEmpty())) {
			if(mCurrentCustomer.getCustomerCardsBalance() != null) {
				for(PaymentCardBalance curBal: mCurrentCustomer.getCustomerCardsBalance()){
					if(curBal.getCardType() != null && curBal.getCardType().equals(Card.CardType.Gift.name()) && curBal.getDefaultCardFlag()){
						// cardGift is non-null here because giftExists was set with it. Only the
						// first default gift balance is checked, and the loop stops after it even
						// on a mismatch.
						if(curBal.getNumber().equals(cardGift.getNumber()))
							cardGift.setPaymentCardBalance(curBal);
						break;
					}
				}
			}
			if(programNames.isEmpty())
				programNames = getRestaurant().getGiftProgram().getProgramName();
			else
				programNames += " " + getString(R.string.part_and) + " " + getRestaurant().getGiftProgram().getProgramName();

            if(cardsLayout.getVisibility() == View.GONE)
                cardsLayout.setVisibility(View.VISIBLE);
            cardFragments.add(CardFragment.newInstance(cardGift, null, Card.CardType.Gift.name(), getRestaurant().getGiftProgram().getProgramName(), getRestaurant()));
		}

		//membership card goes last
		if(showMembership){
            cardsLayout.setVisibility(View.VISIBLE);
			// A signed-in, non-guest customer gets their stored membership for this restaurant on
			// the card. Otherwise the membership page is shown empty.
			if(getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().isGuest()) {
				CustomerMembership membership = Utils.findCustomerMembership(getCustomerManager().getCustomer(), getRestaurant().getId());
				cardFragments.add(CardFragment.newInstance(null, membership, Card.CardType.MemberShip.name(), getRestaurant().getMembershipProgramName(), getRestaurant()));
			}else
				cardFragments.add(CardFragment.newInstance(null, null, Card.CardType.MemberShip.name(), getRestaurant().getMembershipProgramName(), getRestaurant()));


		}
		if(programNames != null && !programNames.isEmpty())
			programNamesTxt.setText(programNames);


        FixedSpeedScroller scroller = new FixedSpeedScroller(this);
        scroller.applyTo(cardsPager);
		PagerAdapter multipagerAdapter = new PagerAdapter(getSupportFragmentManager() , cardFragments);
        multipagerAdapter.setWidth(true);

        if (cardsPager != null)
            cardsPager.setAdapter(multipagerAdapter);

        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator_cards);
        // Dots are shown only when there is more than one card to swipe between.
        if (cardFragments.size() > 1) {
			pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
            pageIndicator.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));
            pageIndicator.setViewPager(cardsPager);
            pageIndicator.setRadius(Utils.dpToPx(this, 5.0F));
		}else{
			pageIndicator.setVisibility(View.GONE);
		}

        // Every card page is kept alive, so onUserCardsChanged can reach each CardFragment by
        // position without it being recreated.
        cardsPager.setOffscreenPageLimit(multipagerAdapter.getCount());
        cardsPager.setCurrentItem(0);
        cardsPager.setHorizontalFadingEdgeEnabled(true);
    }

	// / Events Fragment implementation

	@Override
	public void showDetails(CurrentEvent currentEvent) {
        // If the event has no image, the restaurant logo is used, if there is one.
        Restaurant restaurant = getRestaurant();
        DigitalAsset da = currentEvent.getDigitalAsset();

        Intent intent = new Intent(this, EventDetailActivity.class);
        intent.putExtra("EventName", currentEvent.getName());
        intent.putExtra("EventDescription", currentEvent.getDescription());
        intent.putExtra("restaurant", (Parcelable) restaurant);
        intent.putExtra("menuType", getMenuType());
        if (da != null)
            intent.putExtra("EventAssetsLink", ImageUtils.getImageD2XFullPath(this, da));
        else if(restaurant.getLogoDigitalAssets() != null)
            intent.putExtra("EventAssetsLink", ImageUtils.getImageD2XFullPath(this, restaurant.getLogoDigitalAssets()));

        startActivity(intent);
    }

	@Override
	public void showDetails(SpecialEvent event) {
		List<Integer> types = getOrderManager().getAvailableOrderTypes(getRestaurant());
		int menuType = getOrderManager().getMenuType(getRestaurant());
		// A menu type of 0 means none is selected. If exactly one order type is available, that
		// type is used: 1 take out, 2 delivery, 3 dine in, as in onToggleClick.
		if (menuType == 0 && !types.isEmpty()) {
			boolean isEmptySelectedTypeAndOnlyOne = types.size() == 1;

			if (isEmptySelectedTypeAndOnlyOne) {
				if (types.contains(1))
					menuType = 1;
				else if (types.contains(2))
					menuType = 2;
				else if (types.contains(3))
					menuType = 3;
			}
		}

        int itemId = event.getId();
		// pass RestaurantDiscount if exists
        RestaurantDiscount discount = getRestaurant().getDiscount(menuType);
        // A discount is passed only when it applies to items rather than the whole order, and when
        // it covers this item.
        boolean addDiscount = discount != null && !discount.isOrderDiscount()
				&& discount.checkMenuItemDiscount(itemId);

        ActivityNav.gotoSpecialDetail(this, getRestaurant(), menuType, itemId, addDiscount);
	}
	@Override
	public void addMenuItemClick(View v, SpecialEvent event) {
	}

	@Override
	public void onClick(AlertFragment alert, DialogInterface dialog, int which) {
		// A failed details load closes the screen. Other alerts go to the base handling.
		if ("RestaurantDetailActivity.LOAD_DETAILS_ERROR".equals(alert.getTag()))
			supportFinishAfterTransition();
		else
			super.onClick(alert, dialog, which);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.restaurant_address) {
			Restaurant restaurant = getRestaurant();
			Utils.navigateToRestaurant(this, restaurant);
		} else
			onToggleClick(id);
	}

	private void onToggleClick(int id) {
		if (id == R.id.take_out_layout || id == R.id.take_out_layout_single_flow)
			performMenuCommand(prepareCommand(new ViewMenuCommand(1)));
		else if (id == R.id.delivery_layout || id == R.id.delivery_layout_single_flow)
			performMenuCommand(prepareCommand(new ViewMenuCommand(2)));
		else if (id == R.id.dine_in_layout || id == R.id.dine_in_layout_single_flow)
			performMenuCommand(prepareCommand(new ViewMenuCommand(3)));
	}
	
	@Override
	public String getTrackableName() {
		return "RestaurantDetails";
	}

    @Override
    public void onPositiveChosen(EditTextDialogFragment dialog) {
        if (dialog.getEditText() != null) {
			mCardNumber = Utils.fromCreditCardFormat(dialog.getEditText().getText().toString());
            // The button text tells the add dialog from the edit dialog: editCard uses "save" for
            // an existing card and "add" for a new one.
            if(dialog.getPositiveButtonText().equals(getResources().getString(R.string.lbl_add))){
				// An empty number reopens the same dialog instead of sending a request.
				if (mCardNumber.isEmpty()) {
					dialog.dismiss();
					dialog.show(this);
				} else {
				    if(!mCardType.equals(Card.CardType.MemberShip.name())){
						showProgressDialog();
						// The raw text with spaces removed is sent, not mCardNumber. createAddCard
						// then overwrites mCardNumber with it.
						getCustomerManager().addCustomerCard(getRestaurant(), createAddCard(dialog.getEditText ().getText ().toString().replace(" ", "")), this);
					}else{
						editMemberShip(memberShipCard, mCardNumber, this);
				    }
				}
            }else {
                if(!mCardType.equals(Card.CardType.MemberShip.name())) {
					editCardNumberV2(mCustomerCard, mCardNumber);
        		}else{
					editMemberShip(memberShipCard, mCardNumber, this);
        		}
            }
        }
    }

	/**
	 * This must be set before a dialog's positive button is handled, since onPositiveChosen routes
	 * on mCardType.
	 */
	public void setCardType(String cardType){
		mCardType = cardType;
	}

	/**
	 * This also sets mCardNumber as a side effect. It depends on mCardType being set already and
	 * on mCurrentCustomer being non-null, because of the email.
	 */
	private AddCustomerCard createAddCard(String cardNumber){
		mCardNumber = cardNumber;
		return new AddCustomerCard(true, mCardNumber, mCardType, new CardHolderData(mCurrentCustomer.getEmail()));
	}

	public void editCardNumberV2(CustomerCard customerCard, String cardNumber){
		// Nothing is sent when there is no number or no card to update.
		if(cardNumber != null && !cardNumber.isEmpty() && customerCard != null){
			showProgressDialog();
			getCustomerManager().updateCustomerCard(customerCard, createAddCard(cardNumber), this);
		}
	}

	public void editMemberShip(CustomerMembership customerCard, String cardNumber, OnUserMembershipCardsChangedListener listener){
		if(cardNumber != null && !cardNumber.isEmpty()){
			showProgressDialog();
			getCustomerManager().addOrUpdateMembershipNum(getCustomerManager().getCustomer(), getRestaurant(), cardNumber, new ResponseHandler<CustomerMembership[]>() {
				@Override
				protected void onSuccess(RequestContext context, CustomerMembership[] customerMemberships) {
					// A null result skips the membership refresh.
					if(customerMemberships != null)
						onUserMemberShipCardsChanged(getCustomerManager().getCustomer());
				}
			}, listener);
		}
	}

    public void addMembershipDialog(){
        String name = "";
        String hint = "";
        String title = "";
        String placeHolder = "";
        String buttonText = "";


		name = getRestaurant().getMembershipProgramName();
		title = String.format(getResources().getString(R.string.enter_card_number_program_name), name);
		buttonText =  getResources().getString(R.string.lbl_add);
		hint = getRestaurant().getMembershipProgramFormat();

        EditTextDialogFragment f = EditTextDialogFragment.newInstance(title, placeHolder, hint, buttonText, "", false, true);
        f.setDisplayCloseIcon(true);
		// This routes the dialog's positive result to editMemberShip.
		mCardType = Card.CardType.MemberShip.name();
        f.show(this);
    }

    public void editCardNumber(CustomerCard customerCard, String cardType){
        // A missing card or an empty number opens the entry dialog. Otherwise the existing number
        // is resent as a Gift card, whatever cardType is.
        if(customerCard == null || customerCard.getNumber().isEmpty()){
            editCard(customerCard, cardType);
        }else{
            mCardNumber = customerCard.getNumber();
            if(customerCard != null){
                showProgressDialog();
                getCustomerManager().updateCustomerCard(customerCard, createAddStarBucsObject(), this);
            }
        }
    }

    private void editCard(CustomerCard customerCard, String cardType){
        String name = "";
        String hint = "";
        String title = "";
        String placeHolder = "";
        String buttonText = "";


        //assign name to show on the title
        if(customerCard == null) {
            if(cardType.equals(Card.CardType.Gift.name())){
                if(getRestaurant().getGiftProgram() != null)
                    name = getRestaurant().getGiftProgram().getProgramName();
            }else if(cardType.equals(Card.CardType.Loyalty.name()))
                if(getRestaurant().getLoyaltyProgram() != null)
                    name = getRestaurant().getLoyaltyProgram().getProgramName();
        }

        //set the title text and button text
        title = String.format(getResources().getString(R.string.enter_card_number_program_name), name);
        buttonText =  getResources().getString(R.string.save);
        if(customerCard == null)
            buttonText = getResources().getString(R.string.lbl_add);

        // The format hint is shown only when the matching program has a non-zero id.
        if(cardType.equals(Card.CardType.Gift.name()) && getRestaurant().getGiftProgram().getProgramId() != 0)
            hint = getRestaurant().getGiftProgram().getCardNumberFormat();
        else if(cardType.equals(Card.CardType.Loyalty.name()) && getRestaurant().getLoyaltyProgram().getProgramId() != 0)
            hint = getRestaurant().getLoyaltyProgram().getCardNumberFormat();

        if(customerCard != null) {
            placeHolder = customerCard.getNumber();
            if(!placeHolder.isEmpty())
                placeHolder = Utils.toCreditCardFormat(placeHolder);
        }

        EditTextDialogFragment f = EditTextDialogFragment.newInstance(title, placeHolder, hint, buttonText, "", false, true);
        f.setDisplayCloseIcon(true);
        // For a new card, the mCustomerCard stored earlier is left unchanged.
        if(customerCard != null)
            mCustomerCard = customerCard;
        mCardType = cardType;
        f.show(this);
    }

    /**
     * Built from mCardNumber with the Gift type and no card holder data.
     */
    private AddCustomerCard createAddStarBucsObject(){
        return new AddCustomerCard(true, mCardNumber, Card.CardType.Gift.name());
    }

    @Override
    public void onPositiveChosen(EditTextDialogFragmentV2 dialog) {

    }

    @Override
    public void onCancel(EditTextDialogFragmentV2 dialog) {

    }

	@Override
	public void updateBalance(double newBalance) {
        // A reload needs a selected card. Without one, the call does nothing.
        if (mCustomerCard != null) {
            showProgressDialog();
            getCustomerManager().reloadCustomerCard(getRestaurant(), mCustomerCard, new Amount(newBalance), this);
        }

	}

	@Override
	public void onUserCardsChanged(Customer user) {
		mCurrentCustomer = user;

		// A pending dialog opens once the cards arrive: the edit dialog if the customer has any
		// card, the add dialog if not. The flag is then cleared so it opens only once.
		if(openAddCardDialog) {
			hideProgressDialog();
			if(mCurrentCustomer.getCustomerCards().size() != 0)
				openEditDialog();
			else
				openAddDialog();

			openAddCardDialog = false;
		}
        // With a pager and a card list, the existing pages are updated in place by matching card
        // type. Otherwise the pages are rebuilt.
        if(cardsPager != null){
            PagerAdapter cardsPagerAdapter = ((PagerAdapter) cardsPager.getAdapter());
            if(user.getCustomerCards() != null){
                for(int i = 0; i < user.getCustomerCards().size(); i++){
                    CustomerCard curCard = user.getCustomerCards().get(i);

                    if(cardsPagerAdapter != null){
                        for(int j = 0; j < cardsPagerAdapter.getCount(); j++) {
                            // Every page is a CardFragment, because initCards adds only those.
                            CardFragment curCardFrag = ((CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, j));
                            if(curCardFrag.getCardType() != null){
                                if(curCardFrag.getCardType().equals(curCard.getCardType()))
                                    curCardFrag.updateCard(curCard.getCardType(), curCard.getPaymentCardProgram().getProgramName());
                            }
                        }
                    }
                }
            }else{
                initCards();
            }
        }else
            initCards();

		updateUserCards();
		hideProgressDialog();
	}

}
