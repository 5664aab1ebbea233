package com.lorlalin.core.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.PagerAdapter;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.Favorite;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.RestaurantPreference;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.CardFragment;
import com.lorlalin.core.fragments.DiscountFragment;
import com.lorlalin.core.fragments.EventFragment;
import com.lorlalin.core.fragments.LeftSlideFragment;
import com.lorlalin.core.fragments.controllers.CreditCardDataController;
import com.lorlalin.core.fragments.controllers.DataControllerFragment;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragmentV2;
import com.lorlalin.core.fragments.dialogs.ShowEditCardDialog;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.managers.handlers.CreditCardChoosenListener;
import com.lorlalin.core.managers.handlers.OnUserMembershipCardsChangedListener;
import com.lorlalin.core.managers.handlers.OnUserSignin;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.Utils;
import java.util.List;

/**
 * Detail screen for one restaurant. Most card callbacks below hide the progress dialog, write the
 * result to the signed-in customer and then refresh the cards pager.
 */
public class SinglePageRestaurantDetailActivity extends BaseRestaurantActivity implements View.OnClickListener,
        DataControllerFragment.ActionHandler, EditTextDialogFragment.Callback, OnUserCardsChangedListener, OnUserSignin,
        CreditCardChoosenListener, OnUserMembershipCardsChangedListener,
        EditTextDialogFragmentV2.EditTextDialogFragment2Listener, EventFragment.EventFragmentLister,
        DiscountFragment.DiscountFragmentListener, CardFragment.CardFragmentListener,
        ShowEditCardDialog.ShowEditCardDialogEditListener, LeftSlideFragment.LeftSlideFragmentListener {

    ViewPager cardsPager;
    boolean favoriteFlag = false;
    private DisplayImageOptions mOptions;

    private CustomerCard mCurrentRestaurantSupportedCard;
    private boolean openAddCardDialog = false;

    /**
     * Shows the add-card dialog only when the restaurant has a gift program whose restaurant id is
     * not -1; otherwise it does nothing. The nested checks repeat that condition, so the mask is
     * always the program's card number format. The dialog cannot be cancelled and has no negative
     * text, so the close icon is the only way out.
     */
    private void openAddDialog() {
        String title = getResources().getString(R.string.add_starbucs_card);
        String defaultText = "";

        String mask = "";
        boolean full = getRestaurant().getGiftProgram()!=null && getRestaurant().getGiftProgram().getRestaurantId()!=-1;
        if (full) {

            String positiveBtnText = getResources().getString(R.string.lbl_add);
            if (getRestaurant().getGiftProgram()!=null)
                if (getRestaurant().getGiftProgram().getRestaurantId()!=-1)
                    mask = getRestaurant().getGiftProgram().getCardNumberFormat();

            String negativeBtnText = "";
            boolean cancelable = false;
            boolean maskActive = true;
            EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(title,
                    defaultText, mask, positiveBtnText, negativeBtnText, cancelable, maskActive);
            dialogFragment.setDisplayCloseIcon(true);
            dialogFragment.show(this);
        }
    }

    /**
     * Returns the first card whose program type is exactly "Loyalty" and whose program id equals
     * the restaurant's loyalty program id, and stores it on the customer. With no match or an
     * empty list it returns a new blank CustomerCard and leaves the customer's stored card as it
     * was. The restaurant must have a loyalty program for any card that has a program.
     */
    private CustomerCard selectCurrentRestaurantSupportedCards(List<CustomerCard> cards) {
        CustomerCard card = new CustomerCard();
        for (CustomerCard c : cards) {
            if (c.getPaymentCardProgram() != null && c.getPaymentCardProgram().getProgramType().equals("Loyalty") &&
                    c.getPaymentCardProgram().getProgramId() == getRestaurant().getLoyaltyProgram().getProgramId()) {
                card = c;
                getCustomerManager().getCustomer().setCurrentRestaurantSupportedCard(card);
                break;
            } else if (c.getPaymentCardProgram() != null && c.getPaymentCardProgram().getProgramType().equals("Gift") &&
                    c.getPaymentCardProgram().getProgramId() == getRestaurant().getLoyaltyProgram().getProgramId()) {
            }
        }
        return card;

    }

    /**
     * Matches by card number against mCurrentRestaurantSupportedCard, which must be set before
     * this runs. Only the first match is stored on the customer. With no match it returns a blank
     * balance and stores nothing.
     */
    private PaymentCardBalance selectCurrentRestaurantCardBalance(List<PaymentCardBalance> balances) {
        PaymentCardBalance balance = new PaymentCardBalance();
        for (PaymentCardBalance b : balances) {
            if (b.getNumber().equals(mCurrentRestaurantSupportedCard.getNumber())) {
                balance = b;
                getCustomerManager().getCustomer().setCurrentRestaurantCardBalance(balance);
                break;
            }
        }
        return balance;
    }


    @Override
    public void onUserBalanceChanged(PaymentCardBalance balance) {
        if (balance != null) {
            getCustomerManager().getCustomer().setCurrentRestaurantCardBalance(balance);
            updateUserCards();
        }


    }

    @Override
    public void scanCreditCard() {
        CreditCardDataController dataController = createDataController(CreditCardDataController.class);
        dataController.setAction(new PaymentActivity.CreditCardChosenAction());
        dataController.scanCreditCard(this);
    }

    @Override
    public CustomerServiceManager provideCustomerManager() {
        return super.getCustomerManager();
    }


    @Override
    public void onError(ResponseError error) {
        if (error instanceof ApiError) {
            hideProgressDialog();
            if (error instanceof ApiError) {
                if (((ApiError) error).getCode().equals("ERR076")) {
                    String errorMessage = error.getLocalizedMessage();
                    AlertFragment.newInstance("", errorMessage).setDisplayCloseIcon(false).show(this);
                } else if (((ApiError) error).getCode().startsWith("ERR")) {
                    String errorMessage = error.getLocalizedMessage();
                    AlertFragment.newInstance("", errorMessage).setDisplayCloseIcon(false).show(this);
                }
            }
        }
    }

    @Override
    public void onUserCardUpdated(CustomerCard card, PaymentCardBalance balance) {
        card.setCardNumber(mCardNumber);
        getCustomerManager().getCustomer().setCurrentRestaurantCardBalance(balance);
        updateUserCards();
    }

    @Override
    public void onUserCardRemoved(CustomerCard card, PaymentCardBalance balance, List<CustomerCard> cards) {


        hideProgressDialog();
        if (cards != null && card != null) {
            getCustomerManager().getCustomer().removeCustomerCard(card);
        }

        if (cardsPager != null) {
            PagerAdapter cardsPagerAdapter = (PagerAdapter) cardsPager.getAdapter();
            for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                final CardFragment fragment = (CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, i);
                if (fragment.getCardType().equals(card.getCardType())) {
                    fragment.updateCard(card.getCardType(), card.getPaymentCardProgram().getProgramName());
                }
            }
        }
    }

    @Override
    public void onUserCardsAdded(Customer customer, CustomerCard card) {

        hideProgressDialog();
        if (card != null) {
            getCustomerManager().getCustomer().addCard(card);
        }
        if (cardsPager != null) {
            PagerAdapter cardsPagerAdapter = (PagerAdapter) cardsPager.getAdapter();
            for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                final CardFragment fragment = (CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, i);
                if (fragment.getCardType().equals(card.getCardType())) {
                    fragment.updateCard(card);
                }
            }
        } else {
            initCards();
        }

    }

    private void showProgressDialog() {
        Utils.showProgressDialog(this);
    }

    private void hideProgressDialog() {
        Utils.hideProgressDialog(this);
    }


    @Override
    public void onUserSignin() {
        openAddCardDialog = true;
    }


    /**
     * The reload amount mask comes from a string resource. The dialog cannot be cancelled.
     */
    private void openReloadPopup() {
        String defaultText = "";

        String mask = getResources().getString(R.string.reload_card);
        String title = getResources().getString(R.string.reload_starbucks_card);
        String positiveBtnText = getResources().getString(R.string.reload);
        String negativeBtnText = "";
        boolean cancelable = false;

        EditTextDialogFragmentV2 dialogFragment = EditTextDialogFragmentV2.newInstance(title,
                defaultText, mask, positiveBtnText, negativeBtnText, cancelable);
        dialogFragment.show(this);

    }

    @Override
    public void onReload() {
        openReloadPopup();
    }

    @Override
    public void onRemoved() {
    }

    @Override
    public void onError(String errorMessage) {

        hideProgressDialog();
        AlertFragment.newInstance(errorMessage).show(this);
    }

    /**
     * The fragment argument is ignored; this always returns the discount pager's position, so
     * mDiscountPager must be set.
     */
    public int getCurrentPosition(Fragment fragment) {
        return mDiscountPager.getCurrentItem();
    }

    public void setCard(CustomerCard card) {
        mCustomerCard = card;

    }


    private String mCardNumber = "";
    private ViewPager mDiscountPager;
    private CustomerCard mCustomerCard;


    /**
     * True when at least one of take-out, delivery, quick order or in-restaurant ordering is on.
     * The restaurant must have preferences.
     */
    private boolean hasAcceptedFlows() {
        RestaurantPreference preference = getRestaurant().getPreferences();
        if (!preference.getTakeOutFlag()
                && !preference.getDeliveryFlag()
                && !preference.getQuickOrderFlag()
                && !preference.getInRestaurantOrderFlag()) {
            return false;

        }
        return true;
    }

    private void setActionBarBg() {
        Drawable dr = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);
        // SRC_IN keeps the drawable's alpha and replaces its colour with the bar colour.
        dr.setColorFilter(new PorterDuffColorFilter(Utils.getBarColor(this), PorterDuff.Mode.SRC_IN));
        if (getSupportActionBar() != null) {
        }
    }

    /**
     * Picks the order icon. With in-restaurant ordering on and menu type 0 or 3, it shows a 45x45
     * dp dine-in icon that opens table seating while not checked in, or a 30 dp tall by 17 dp wide
     * icon once checked in. Otherwise the brand shopping bag image is shown when its path
     * resolves.
     */
    private void setActionBarCustomStyle() {

        ImageView orderIcon = (ImageView) findViewById(R.id.order_icon_detailes);
        if (null != orderIcon
        ) {

            orderIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOrder(getMenuType(), false, false);
                }

            });
        }
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) orderIcon.getLayoutParams();

        if (getRestaurant().getPreferences().getInRestaurantOrderFlag() && (getMenuType() == 0 || getMenuType() == 3) && !getOrderManager().isCheckedIn(getRestaurant())) {
            orderIcon.setVisibility(View.VISIBLE);
            params.height = Utils.dpToPx(this, 45.0F);
            params.width = Utils.dpToPx(this, 45.0F);
            orderIcon.setLayoutParams(params);
            orderIcon.setImageResource(R.drawable.ic_dine_in);

            // Replaces the showOrder listener set above, so this icon opens table seating.
            orderIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createTableSeating(ActivityNav.AnimType.SlideFromBottomToTop);

                }

            });
        } else if (getRestaurant().getPreferences().getInRestaurantOrderFlag() && (getMenuType() == 3 || getMenuType() == 0) && getOrderManager().isCheckedIn(getRestaurant())) {
            orderIcon.setImageResource(R.drawable.dine_in);
            params.height = Utils.dpToPx(this, 30.0F);
            params.width = Utils.dpToPx(this, 17.0F);
            orderIcon.setLayoutParams(params);
        } else if (getRestaurant().getCompanyBrand() != null && ImageUtils.getImage2XFullPath(this,
                getRestaurant().getCompanyBrand().getShoppingBagImageLink()) != null) {
            ImageView brandIcon = (ImageView) findViewById(R.id.brand_icon_detailes);

            brandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showOrder(getMenuType(), false, false);

                }

            });
            brandIcon.setVisibility(View.VISIBLE);
            // The brand icon takes over from the order icon; both open the order with the same
            // arguments.
            orderIcon.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(ImageUtils.getImage2XFullPath(this,
                    getRestaurant().getCompanyBrand().getShoppingBagImageLink()), brandIcon, mOptions);

        }

    }


    @Override
    protected void setActionBarStyle() {


        if (getSupportActionBar() != null) {

            super.setTitle("");

        }
    }


    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return true;
    }

    /**
     * Wires the expandable plus menu. Every item colour is taken from the brand active colour.
     */
    private void createPlusControlMenu() {

        final RelativeLayout plusControlMenu = (RelativeLayout) findViewById(R.id.plus_control_menu);
        final ImageView plusControlImg = (ImageView) findViewById(R.id.plus_control);
        final ImageView arrowUp = (ImageView) findViewById(R.id.arrow_view_up);


        RelativeLayout menuItemSearch = (RelativeLayout) findViewById(R.id.menu_item_search);

        RelativeLayout viewMoreCampuses = (RelativeLayout) findViewById(R.id.view_more_campuses);

        // "View more campuses" appears only when the screen was opened with the "landing_detail"
        // extra. It finishes with result code 112213 so the caller can react.
        if (getIntent().hasExtra("landing_detail")) {
            viewMoreCampuses.setVisibility(View.VISIBLE);

            viewMoreCampuses.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(112213);
                    finish();
                }
            });
        }

        RelativeLayout dieatary = (RelativeLayout) findViewById(R.id.diatary_selection);
        RelativeLayout feedbackLay = (RelativeLayout) findViewById(R.id.feedback_lay);
        RelativeLayout favoriteLay = (RelativeLayout) findViewById(R.id.favorite_lay);

        final TextView favoritesTxt = (TextView) findViewById(R.id.favorite_txt);
        final ImageView viewMoresearchIcon = (ImageView) findViewById(R.id.view_more_campuses_icn);
        ImageView searchIcon = (ImageView) findViewById(R.id.search);
        ImageView dietaryIcon = (ImageView) findViewById(R.id.dietary);
        ImageView feedback = (ImageView) findViewById(R.id.feedback);


        final ImageView favorite = (ImageView) findViewById(R.id.favorite);
        final ImageView favoriteIcn = (ImageView) findViewById(R.id.favorite_img);


        if ((getRestaurant().doesDietaryFilterAllowed() && getTacitApp()
                .getSettings().getDietaryPreferences())) {
            dieatary.setVisibility(View.VISIBLE);
        } else {
            dieatary.setVisibility(View.GONE);
        }


        Drawable feedbackDr = getResources().getDrawable(R.drawable.profile_feedback);
        Drawable dietaryDr = getResources().getDrawable(
                R.drawable.profile_filter_icon
        );


        feedbackDr.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
        dietaryDr.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));


        feedbackDr.mutate();
        dietaryDr.mutate();


        searchIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
        viewMoresearchIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));
        feedback.setImageDrawable(feedbackDr);
        dietaryIcon.setImageDrawable(dietaryDr);

        favorite.getDrawable().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(this), PorterDuff.Mode.SRC_IN));

        menuItemSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performMenuCommand(prepareCommand(new SearchMenuCommand(getMenuType())));
            }
        });
        dieatary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOnOffDietaryFilter();
            }
        });

        if (getRestaurant().isFeedbackAllowed(getMenuType())) {
            feedbackLay.setVisibility(View.VISIBLE);
        } else {
            feedbackLay.setVisibility(View.GONE);
        }
        feedbackLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNav.gotoRestaurantFeedback(SinglePageRestaurantDetailActivity.this,
                        getRestaurant());
            }
        });

        // The "favorite_flag" intent extra takes precedence over the restaurant's own flag.
        if (getIntent().hasExtra("favorite_flag")) {
            favoriteFlag = getIntent().getBooleanExtra("favorite_flag", false);
        } else {
            favoriteFlag = getRestaurant().isFavoriteFlag();
        }

        if (favoriteFlag) {
            favoriteIcn.setImageResource(R.drawable.star);
            favoritesTxt.setText(getResources().getString(R.string.remove_from_favorites));
        } else {
            favoriteIcn.setImageResource(R.drawable.star_outline_yellow);
            favoritesTxt.setText(getResources().getString(R.string.tag_favorite));

        }

        favoriteLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                plusControlMenu.setVisibility(View.GONE);
                plusControlImg.setImageResource(R.drawable.plus_control);
                arrowUp.setVisibility(View.GONE);

                // The state is re-read on every tap with the same precedence as above.
                if (getIntent().hasExtra("favorite_flag")) {
                    favoriteFlag = getIntent().getBooleanExtra("favorite_flag", false);
                } else {
                    favoriteFlag = getRestaurant().isFavoriteFlag();
                }
                // Guests, or a missing customer, go to sign-in with request code 112 and nothing
                // is toggled. Signed-in customers get the icon, text and restaurant flag updated
                // right away, then the whole favorites list is sent. Adding and removing both go
                // through addToFavoritesList, with the boolean telling which.
                if (getCustomerManager() != null && getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().isGuest()) {
                    if (!favoriteFlag) {
                        Favorite favorite = new Favorite(getRestaurant().getId(), true);
                        getRestaurantManager().addToFavoritesList(favorite);
                        favoriteIcn.setImageResource(R.drawable.star);
                        favoritesTxt.setText(getResources().getString(R.string.remove_from_favorites));
                        getRestaurant().setFavoriteFlag(true);
                    } else {
                        Favorite favorite = new Favorite(getRestaurant().getId(), false);
                        getRestaurantManager().addToFavoritesList(favorite);

                        favoriteIcn.setImageResource(R.drawable.star_outline);
                        favoritesTxt.setText(getResources().getString(R.string.tag_favorite));
                        getRestaurant().setFavoriteFlag(false);


                    }
                    getRestaurantManager().sendFavorites(SinglePageRestaurantDetailActivity.this,
                            getCustomerManager().getCustomer());
                }  else {
                    ActivityNav.applyAnimAndStartActivityForResult(SinglePageRestaurantDetailActivity.this,
                            new Intent(SinglePageRestaurantDetailActivity.this, SignInActivity.class), 112,
                            ActivityNav.AnimType.SlideFromBottomToTop);
                }

            }
        });


        plusControlImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the menu, the rotated plus image and the arrow together so they stay in
                // step.
                if (plusControlMenu.getVisibility() != View.VISIBLE) {
                    plusControlImg.setImageResource(R.drawable.plus_control_rotated);
                    plusControlMenu.setVisibility(View.VISIBLE);
                    arrowUp.setVisibility(View.VISIBLE);
                } else {
                    plusControlImg.setImageResource(R.drawable.plus_control);
                    plusControlMenu.setVisibility(View.GONE);
                    arrowUp.setVisibility(View.GONE);
                }

            }
        });


        // Any touch on the open menu closes it. Returning false leaves the touch unconsumed, so
        // the view's own handling still runs.
        plusControlMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                plusControlImg.setImageResource(R.drawable.plus_control);
                plusControlMenu.setVisibility(View.GONE);
                arrowUp.setVisibility(View.GONE);
                return false;
            }
        });

    }


    private void turnOnOffDietaryFilter() {


        // When the customer's dietary filter is off, only an alert is shown. Otherwise the stored
        // preference is flipped, and nothing on screen is refreshed here.
        if (Utils.isDietaryFilterOff(getCustomerManager().getCustomer())) {
            showAlert(null,
                    getString(R.string.label_filter_not_available), false);
        } else {

            boolean state = getAppPreferences().isDietaryFilterOn();
            state = !state;
            getAppPreferences().setDietaryFilterOn(state);
        }

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home: {
                // Finishes with the shared-element return transition when there is one.
                supportFinishAfterTransition();

                return true;
            }

        }

        return super.onOptionsItemSelected(item);

    }


}
