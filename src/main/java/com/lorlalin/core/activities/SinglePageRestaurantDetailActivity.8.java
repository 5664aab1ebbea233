package com.lorlalin.core.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.PagerAdapter;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.CustomerMembership;
import com.lorlalin.core.api.model.LoadPromo;
import com.lorlalin.core.api.model.PromoResult;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.CardFragment;
import com.lorlalin.core.fragments.DiscountFragment;
import com.lorlalin.core.fragments.EventFragment;
import com.lorlalin.core.fragments.LeftSlideFragment;
import com.lorlalin.core.fragments.controllers.DataControllerFragment;
import com.lorlalin.core.fragments.controllers.PromoCodeDataController;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragmentV2;
import com.lorlalin.core.fragments.dialogs.ShowEditCardDialog;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.managers.handlers.CreditCardChoosenListener;
import com.lorlalin.core.managers.handlers.OnUserMembershipCardsChangedListener;
import com.lorlalin.core.managers.handlers.OnUserSignin;
import com.lorlalin.core.new_arch.my_cards.MyCardsActivity;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.ui.widgets.CirclePageIndicator;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SinglePageRestaurantDetailActivity extends BaseRestaurantActivity
        implements View.OnClickListener, DataControllerFragment.ActionHandler, EditTextDialogFragment.Callback,
        OnUserCardsChangedListener, OnUserSignin, CreditCardChoosenListener, OnUserMembershipCardsChangedListener,
        EditTextDialogFragmentV2.EditTextDialogFragment2Listener, EventFragment.EventFragmentLister,
        DiscountFragment.DiscountFragmentListener, CardFragment.CardFragmentListener,
        ShowEditCardDialog.ShowEditCardDialogEditListener, LeftSlideFragment.LeftSlideFragmentListener {

    private CustomerMembership memberShipCard;
    private Customer mCurrentCustomer;
    ViewPager cardsPager;
    private PagerAdapter pagerAdapter;
    private PagerAdapter discountPagerAdapter;
    private RelativeLayout floatingLayout;
    private ViewPager mDiscountPager;
    private ImageView blurredImage;

    /**
     * Hides the check mark only on the discount page at pos. If pos is outside the list, nothing
     * changes. A page whose fragment view is not created yet is skipped.
     */
    public void unCheckDiscount(List<RestaurantDiscount> discounts, int pos) {
        // Falls back to the discount pager's adapter when the field is unset, so mDiscountPager
        // must already have an adapter for any mark to be cleared.
        if (pagerAdapter == null && mDiscountPager != null)
            pagerAdapter = (PagerAdapter) mDiscountPager.getAdapter();
        for (int i = 0; i < discounts.size(); i++) {
            if (i == pos) {
                if (pagerAdapter != null) {
                    // instantiateItem hands back the fragment already attached for that position,
                    // so the visible page is the one updated.
                    DiscountFragment fr = (DiscountFragment) pagerAdapter.instantiateItem(mDiscountPager, pos);
                    View v = null;
                    if (fr != null)
                        v = fr.mView;
                    if (v != null) {
                        ImageView checkImage = (ImageView) v.findViewById(R.id.discount_check_mark);
                        checkImage.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void currentPosition(int pos) {
        mDiscountPager.setCurrentItem(pos, true);
    }

    @Override
    public void storeOffersInCacheAsync(RestaurantDiscount promotions, String discountID) {
        getRestaurantManager().storeOffersInCacheAsync(promotions, discountID);
    }

    private View restoPrefsLayout;

    private void addOnOffsetListenerToAppBar() {
    }

    /**
     * Limits the input length and groups the entered digits in blocks of four separated by spaces.
     */
    public static class FourDigitCardFormatWatcher implements TextWatcher {
        private final int mFormat;
        private final static char space = ' ';

        public FourDigitCardFormatWatcher(int format) {
            mFormat = format;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming first keeps every later check within mFormat characters. Changing the
            // Editable here calls this watcher again, so each step must leave text the next call
            // accepts.
            if (s.length() > mFormat)
                s.delete(mFormat, s.length());
            // A space at a length that is a multiple of five sits where a digit belongs, for
            // example one typed by the user at position 5. It is dropped so the block stays at
            // four digits.
            if (s.length() > 0 && (s.length() % 5) == 0) {
                final char c = s.charAt(s.length() - 1);
                if (space == c) {
                    s.delete(s.length() - 1, s.length());
                }
            }
            // When a fifth digit lands after a full block, a space goes in before it. For example
            // "12345" becomes "1234 5". Because the block above already removed a trailing space,
            // this only fires on a digit.
            if (s.length() > 0 && (s.length() % 5) == 0) {
                final char c = s.charAt(s.length() - 1);
                // At most three separators are inserted, so the text never grows past four groups.
                // "1234 5678 90123" (three parts) becomes "1234 5678 9012 3", but a fourth split
                // part stops any further insertion.
                if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                    s.insert(s.length() - 1, String.valueOf(space));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back closes the preferences panel first and brings back the floating layout. Only a second
     * Back finishes the activity with its shared-element transition. Every key returns true, so
     * none reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (restoPrefsLayout != null && restoPrefsLayout.getVisibility() == View.VISIBLE) {
                restoPrefsLayout.setVisibility(View.GONE);
                floatingLayout.setVisibility(View.VISIBLE);
                return true;

            }
            supportFinishAfterTransition();
        }
        return true;

    }

    public void setMemberShipCard(CustomerMembership card) {
        this.memberShipCard = card;
    }

    @Override
    public void onUserMemberShipCardsChanged(Customer customer) {
        hideProgressDialog();
        // A missing or empty cards pager cannot be updated in place, so the cards are built from
        // scratch instead.
        if (cardsPager != null && cardsPager.getAdapter().getCount() > 0) {

                if (Utils.findCustomerMembership(customer, getRestaurant().getId()) != null) {
                    CustomerMembership card = Utils.findCustomerMembership(customer, getRestaurant().getId());
                    if (cardsPager != null) {
                        PagerAdapter cardsPagerAdapter = (PagerAdapter) cardsPager.getAdapter();
                        for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                            // Every membership-typed page is refreshed. It gets the customer's
                            // membership for this restaurant, or null to clear it when none is
                            // found.
                            CardFragment fragment = (CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, i);

                            if (fragment.getCardType() != null && fragment.getCardType().equals(Card.CardType.MemberShip.name())) {
                                fragment.updateCard(Card.CardType.MemberShip.name(), card, getRestaurant().getMembershipProgramName());
                            }
                        }
                    }
                } else {

                    if (cardsPager != null) {
                        PagerAdapter cardsPagerAdapter = (PagerAdapter) cardsPager.getAdapter();
                        for (int i = 0; i < cardsPagerAdapter.getCount(); i++) {
                            CardFragment fragment = (CardFragment) cardsPagerAdapter.instantiateItem(cardsPager, i);

                            if (fragment.getCardType() != null && fragment.getCardType().equals(Card.CardType.MemberShip.name())) {
                                fragment.updateCard(Card.CardType.MemberShip.name(), null, getRestaurant().getMembershipProgramName());
                            }

                        }
                    } else {
                        initCards();
                    }
                }

        } else {
            initCards();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is also the request code used to start GenerateLoyaltyCardClieantAppLevelActivity.
        // This result carries the new card under the "CustomerCard" extra. Guests, customers
        // without a card list, and results without data are ignored.
        if (resultCode == 111) {
            if (getCustomerManager().getCustomer() != null) {
                mCurrentCustomer = getCustomerManager().getCustomer();
                if (mCurrentCustomer != null && !mCurrentCustomer.isGuest()
                        && mCurrentCustomer.getCustomerCards() != null && data != null) {
                    CustomerCard card = data.getExtras().getParcelable("CustomerCard");
                    onUserCardsAdded(mCurrentCustomer, card);
                }

            }
        } else if (resultCode == RESULT_OK)
            getCustomerManager().getCustomerCardsWithBalance(SinglePageRestaurantDetailActivity.this, getCustomerManager().getCustomer());


    }

    @Override
    public void setRestaurantDiscount(RestaurantDiscount restaurantDiscount, boolean flagColor) {
        getRestaurant().setRestaurantDiscount(restaurantDiscount);
        getRestaurant().setRestaurantDiscountFlag(flagColor);
    }

    @Override
    public void createPromoCode() {
        // Only signed-in non-guest customers can scan. Others go to sign-in with "open_scanner"
        // set, and this activity is registered as the sign-in listener before the screen starts.
        if (getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().isGuest()) {
            PromoCodeDataController mController = createDataController(PromoCodeDataController.class);
            mController.setAction(new RestaurantDetailActivity.PromoCodeReceivedAction());
            mController.scanQRCode(getRestaurant(), true, ActivityNav.AnimType.SlideFromBottomToTop,
                    new RestaurantDetailActivity.PromoCodeReceivedAction()
                            .setParam("restaurant", getRestaurant()));
        } else {
            Intent intent = new Intent(this, SignInActivity.class);
            SigninActivityFirstScreen.setUserSigninListener(this);
            intent.putExtra("open_scanner", true);
            startActivity(intent);
        }
    }

    @Override
    public void unCheckDiscountExcept(RestaurantDiscount discount) {

    }

    private void setPromoCode(int promoProgramId, String promoCode, final String brandId) {
        OrderServiceManager orderServiceManager = getOrderManager();
        LoadPromo promoSent = new LoadPromo(promoProgramId, promoCode);
        orderServiceManager.setPromoCode(promoSent, brandId, new RequestStateHandler<PromoResult>(this) {
            @Override
            protected void onSuccess(PromoResult result) {
                if (result.getPromo() != null) {
                    RestaurantDiscount restResult = getRestaurant().addPromos(result.getPromo());
                    // Page order is an optional "Promo1" entry (only when the gift program
                    // supports promos), then promos including the one just added, then discounts.
                    // Each page receives the whole list and its last index.
                    List<RestaurantDiscount> dseeAlso = new ArrayList<>();
                    if (getRestaurant().getGiftProgram() != null && getRestaurant().getGiftProgram().isSupportPromosFlag()){
                        RestaurantDiscount dsss = new RestaurantDiscount();
                        dsss.setType("Promo1");
                        dseeAlso.add(dsss);
                    }

                    List<RestaurantDiscount> p = getRestaurant().getPromos();
                    p.add(restResult);
                    if (p != null && !p.isEmpty()) {
                        dseeAlso.addAll(p);
                    }
                    if (getRestaurant().getDiscounts() != null && !getRestaurant().getDiscounts().isEmpty()) {
                        dseeAlso.addAll(getRestaurant().getDiscounts());
                    }
                    // The updated promo list is stored back on the restaurant, so later rebuilds
                    // include the new promo.
                    getRestaurant().setPromos(p);
                    List<Fragment> fragments = new ArrayList<>();
                    for (int i = 0; i < dseeAlso.size(); i++) {
                            RestaurantDiscount discount = dseeAlso.get(i);
                            fragments.add(DiscountFragment.newInstance(getRestaurant(), discount,dseeAlso,dseeAlso.size() - 1));
                    }
                    discountPagerAdapter = (PagerAdapter) mDiscountPager.getAdapter();

                    discountPagerAdapter.setFragments(fragments);
                    discountPagerAdapter.notifyDataSetChanged();

                    CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator_discount);
                    // Page dots only make sense with two or more pages. A single page hides the
                    // indicator.
                    if (fragments.size() > 1) {
                        pageIndicator.setVisibility(View.VISIBLE);
                        pageIndicator.setFillColor(SinglePageRestaurantDetailActivity.this.getResources().getColor(R.color.option_selected_dot_color));
                        pageIndicator.setPageColor(SinglePageRestaurantDetailActivity.this.getResources().getColor(R.color.option_unselected_dot_color));
                        pageIndicator.setViewPager(mDiscountPager);
                        pageIndicator.setRadius(Utils.dpToPx(SinglePageRestaurantDetailActivity.this, 5));
                    } else {
                        pageIndicator.setVisibility(View.GONE);
                    }

                } else if (!TextUtils.isEmpty(result.getValidationMessage())) {
                    showErrorAlert(result.getValidationMessage());
                }
            }

            @Override
            protected void onError(RequestContext rCtx, ResponseError error) {
                super.onError(rCtx, error);
            }
        });
    }

    @Override
    public void addLoyalty(String cardType, CustomerCard card) {
        // Membership cards are not handled here. Loyalty cards go to the generator when the app
        // setting allows electronic cards, and everything else goes to manual number entry.
        if (cardType.equals(Card.CardType.MemberShip.name())) {

        } else {
            if (getTacitApp().getSettings().getGenerateElectronicLoyaltyFlag() && cardType.equals("Loyalty")) {
                Intent intent = new Intent(this, GenerateLoyaltyCardClieantAppLevelActivity.class);
                intent.putExtra("restaurant", (Parcelable) getRestaurant());
                startActivityForResult(intent, 111);
            } else {
                editCardNumber(card, cardType);
            }
        }
    }

    @Override
    public void addLoyaltyCard(CustomerCard card, String cardType) {
        // Guests must sign in first, via request 112. After that, loyalty programs that issue
        // electronic cards use the generator, membership opens its own dialog, and other cards
        // take a typed number.
        if (getCustomerManager().getCustomer().isGuest()) {
            Intent signIntent = new Intent(this, SignInActivity.class);
            ActivityNav.applyAnimAndStartActivityForResult(this, signIntent,
                    112,
                    ActivityNav.AnimType.SlideFromBottomToTop);
        } else {
            if (getRestaurant().getLoyaltyProgram() != null && cardType.equals("Loyalty") && getRestaurant().getLoyaltyProgram().isGetElectronicLoyaltyCard()) {
                Intent intent = new Intent(this, GenerateLoyaltyCardClieantAppLevelActivity.class);
                intent.putExtra("restaurant", (Parcelable) getRestaurant());
                startActivityForResult(intent, 111);
            } else {
                if (cardType.equals(Card.CardType.MemberShip.name())) {
                    addMembershipDialog();
                } else {
                    editCardNumber(card, cardType);
                }
            }


        }
    }

    @Override
    public void onEditCard(String cardType, CustomerCard card, CustomerMembership customerMembership) {
        ShowEditCardDialog sh = null;
        // For a "Loyalty" card the restaurant must have a loyalty program, because it is read
        // without a null check. Automatically issued electronic loyalty cards, membership cards
        // and all other cards each get a different dialog variant.
        if (cardType.equals("Loyalty") && getRestaurant().getLoyaltyProgram().isGetElectronicLoyaltyCard() && getRestaurant().getLoyaltyProgram().isGetLoyaltyCardAutomatically()) {
            sh = new ShowEditCardDialog(this, getSupportFragmentManager(), getRestaurant(), getCustomerManager(), card, false, this, this, this);

        } else {
            if (cardType.equals(Card.CardType.MemberShip.name())) {
                sh = new ShowEditCardDialog(this, getSupportFragmentManager(), getRestaurant(), getCustomerManager(), customerMembership, this, this, this);
            } else {
                sh = new ShowEditCardDialog(this, getSupportFragmentManager(), getRestaurant(), getCustomerManager(), getCustomerManager(), card, false, this, this, this);
            }
        }
        sh.show();
    }

    @Override
    public void onUpdateBalance(CustomerCard card) {
        setCard(card);
    }

    @Override
    public void onEditCardMemberShip(CustomerMembership customerMembership, String cardType) {
        setMemberShipCard(customerMembership);
        setCardType(Card.CardType.MemberShip.name());
    }

    @Override
    public void onEditCard(CustomerCard card, String cardType) {
        setCard(card);
        setCardType(cardType);
    }

    @Override
    public void onClickCardView(CustomerCard card) {
        Intent cardIntent = new Intent(this, MyCardsActivity.class);
        // A loyalty or gift card limits the cards screen to that type for this restaurant. A null
        // card or any other type opens it unfiltered.
        if (card != null && card.getCardType().equals("Loyalty")) {
            cardIntent.putExtra("onlyLoyalty", true);
            cardIntent.putExtra("restaurant", (Parcelable) getRestaurant());
        } else if (card != null && card.getCardType().equals("Gift")) {
            cardIntent.putExtra("onlyGift", true);
            cardIntent.putExtra("restaurant", (Parcelable) getRestaurant());
        }
        startActivity(cardIntent);
    }

    @Override
    public void onSelectLeftMenu(View view) {
        // Only the access-codes entry acts here. It returns RESULT_OK to the caller and closes
        // this screen.
        if (view.getId() == R.id.left_menu_access_codes) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onLoyaltySelect() {
    }

    @Override
    public void onLogout() {
        // The caller receives result code 4233 when the user logs out from this screen.
        setResult(4233);
        finish();
    }

    /**
     * Downloads the image at the given URL and blurs it; falls back to a bundled background on I/O errors.
     */
    public class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bmp = null;
            try {
                // Only the first URL is used. A malformed URL is an IOException too, so it also
                // falls back to the bundled background, which is returned unblurred.
                URL url = new URL(urls[0]);
                bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());

                RenderScript rs = RenderScript.create(SinglePageRestaurantDetailActivity.this);

                if (bmp != null) {

                    final Allocation input = Allocation.createFromBitmap(rs, bmp);
                    final Allocation output = Allocation.createTyped(rs, input.getType());
                    // U8_4 matches the four 8-bit channels of an ARGB_8888 bitmap. The radius must
                    // lie in the intrinsic's allowed range of above 0 up to 25.
                    final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                    script.setRadius(20.0f);
                    script.setInput(input);
                    script.forEach(output);
                    // The blurred pixels overwrite the downloaded bitmap, so no second bitmap is
                    // returned.
                    output.copyTo(bmp);
                }
            } catch (IOException e) {
                e.printStackTrace();
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.blurred_bg_temp);
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A stream that cannot be decoded yields null, and the current image is left as it is.
            if (result != null) {
                blurredImage.setImageBitmap(result);
            }
        }
    }


}
