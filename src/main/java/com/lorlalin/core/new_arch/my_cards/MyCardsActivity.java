/*
 * Shows the signed-in customer's payment and loyalty cards in a swipeable carousel, with the
 * selected card's balance and a CODE_128 barcode, and passes card actions to the customer manager.
 * onCreate reads the intent flags and, when a customer is present, gets the view model.
 * subscribeUi then loads and sorts the cards, loadPrograms fetches the payment programs, and only
 * after both does initView build the pager and show the balance for the current position. Dialog
 * results reach onPositiveChosen, which picks its action from the mAddCard, isTransferDialog and
 * mEditCardPosition flags. Manager callbacks hide the progress dialog and then either update the
 * views or restart the activity with its own intent.
 */
package com.lorlalin.core.new_arch.my_cards;

import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.ellaza.asyncrequest.ExecutionStateListener;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.requests.task.TaskRequest;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.BrandOffersActivity;
import com.lorlalin.core.activities.PaymentActivity;
import com.lorlalin.core.activities.ReloadCardActivity;
import com.lorlalin.core.activities.TransferFundsActivity;
import com.lorlalin.core.activities.signup.SignUpActivity;
import com.lorlalin.core.adapters.CarouselPagerAdapter;
import com.lorlalin.core.api.model.AddCustomerCard;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.GiftProgram;
import com.lorlalin.core.api.model.LoyaltyAndGiftProgram;
import com.lorlalin.core.api.model.LoyaltyProgram;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.PendingTransition;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.GiftCardFragment;
import com.lorlalin.core.fragments.controllers.CreditCardDataController;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragmentV2;
import com.lorlalin.core.fragments.dialogs.ManageCardDialog;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.managers.handlers.AllBrandsCallback;
import com.lorlalin.core.managers.handlers.CreditCardChoosenListener;
import com.lorlalin.core.new_arch.ViewModelFactory;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.ui.widgets.CirclePageIndicator;
import com.lorlalin.core.utils.OnSwipeTouchListener;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyCardsActivity extends BaseActivity  implements EditTextDialogFragment.Callback,CreditCardChoosenListener, OnUserCardsChangedListener,View.OnClickListener,EditTextDialogFragmentV2.EditTextDialogFragment2Listener,
        ManageCardDialog.ManagerCardDialogListener, CarouselPagerAdapter.CardsOwner {

    private static final String TAG = MyCardsActivity.class.getSimpleName();
    /**
     * Cards of the current customer, sorted with loyalty cards first and indexed by pager position
     * in most handlers; assigned only in subscribeUi's success path when the loaded list is
     * non-empty.
     */
    private List<CustomerCard> mCustomerCards;
    /**
     * Read once in onCreate; when it is null no view model is obtained, so nothing is loaded and
     * initView never runs.
     */
    private Customer mCurrentCustomer;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int RELOAD_CARD = 1;
    private static final int TRANSFER_FUNDS = 2;

    public static final String RESTAURANT_SAMPLE_EXTRA = "restaurant";
    public static final String CUSTOMER_CARDS_EXTRA = "customer_cards_extra";
    /**
     * Static, so it is shared by every instance; it is true from onStart until onPause.
     */
    public static boolean active = false;
    /**
     * Page to reopen at after a restart; onUserCardsAdded writes the same literal key, and
     * loadPrograms reads it.
     */
    private static final String PAGER_POSITION_EXTRA = "pager_position_extra";
    /**
     * The three program fields are filled by loadPrograms according to program type; a later
     * program of the same type overwrites an earlier one, and a type that never arrives leaves its
     * field null.
     */
    private LoyaltyProgram loyaltyProgram = null;
    private LoyaltyAndGiftProgram loyaltyAndGiftProgram = null;
    private GiftProgram giftProgram = null;
    public ViewPager mCardsPager;

    /**
     * Program type strings matched in loadPrograms' switch; PROGRAM_LOYALTY is also compared
     * against card types in isNoDefaultGiftCard.
     */
    public static final String PROGRAM_LOYALTY = "Loyalty";
    public static final String PROGRAM_LOYALTY_AND_GIFT = "LoyaltyAndGift";
    public static final String PROGRAM_GIFT = "Gift";
    public CarouselPagerAdapter mPagerAdapter;
    /**
     * Holds the add or edit dialog so that createGiftCard can read the entered number after the
     * positive button is pressed.
     */
    private EditTextDialogFragment dialogFragment;

    private ImageView reloadBalance;
    private ImageView manageCardsBtn;
    private ImageView barcodeImgView;
    private ProgressBar progressBar;
    private TextView barcodeView;

    private TextView balanceTv;
    private TextView mTitleTv;
    private FrameLayout mCardLayout;
    /**
     * Fallback page used by loadPrograms when the intent carries no PAGER_POSITION_EXTRA.
     */
    private int mCurrentPageNum = 0;
    /**
     * Toggled by setManageBtnAnimation to pick between the plain and rotated plus icon; initView
     * resets it to false.
     */
    private boolean isCardManageDialogOpen;
    /**
     * These three record which action the shared card-number dialog was opened for.
     * onPositiveChosen checks them in this order and onCancel clears all of them; -1 means no edit
     * is pending.
     */
    private boolean isTransferDialog = false;
    private boolean mAddCard=false;
    private int mEditCardPosition = -1;
    Restaurant mRestaurant;
    /**
     * Set from intent extras; either one hides the manage button once the cards have loaded.
     */
    private boolean onlyGift=false, onlyLoyalty=false;
    /**
     * 0 for loyalty, 1 for gift and 2 for loyalty-and-gift, matching the values onClick assigns;
     * passed to ManageCardDialog and read by setActionBarStyle.
     */
    private int cardTypeInfo;
    /**
     * Index into mCustomerCards of the card whose balance and barcode are shown; setBalance sets
     * it, and the refresh, reload, manage and transfer actions read it.
     */
    private int mPosition;

    private MyCardsViewModel mViewModel;

    /**
     * Re-applies the tinted action bar background each time the activity comes back to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setActionBarBg();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cards_activity);
        setActionBarBg();
        // The views are looked up once here; initView and setBalance later reuse these references.
        mTitleTv = (TextView) findViewById(R.id.balance);
        balanceTv = (TextView) findViewById(R.id.balance_text);
        reloadBalance = (ImageView) findViewById(R.id.refresh_balance_icn);
        manageCardsBtn = (ImageView) findViewById(R.id.manage_cards_image);
        barcodeImgView = (ImageView) findViewById(R.id.barcode_img);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        barcodeView = (TextView) findViewById(R.id.barcode);
        mCardLayout=(FrameLayout)findViewById(R.id.main_loyalty_lay);

        // If both extras are present, the gift one is read second, so cardTypeInfo ends up as 1.
        if (getIntent().hasExtra("onlyLoyalty")) {
            onlyLoyalty = getIntent().getBooleanExtra("onlyLoyalty", false);
            cardTypeInfo=0;
        }
        if (getIntent().hasExtra("onlyGift")) {
            onlyGift = getIntent().getBooleanExtra("onlyGift", false);
            cardTypeInfo=1;
        }

        mPosition=0;
        mCardsPager = (ViewPager) findViewById(R.id.myviewpager);
        mCurrentCustomer = getCustomerManager().getCustomer();
        // Without a customer, subscribeUi is never called, so the screen keeps the layout's
        // default state.
        if (mCurrentCustomer != null) {
            mViewModel = obtainViewModel(this);
            subscribeUi();
        }



    }

    /**
     * Does nothing when cards are present. Otherwise it shows the empty-list message, with the app
     * name filled into both placeholders, and hides the balance, barcode, manage, reload and card
     * views.
     */
    protected void showNoCards() {
        if (mCustomerCards == null || mCustomerCards.size() < 1) {
            TextView emptyList = (TextView) findViewById(R.id.empty_card_list);

            emptyList.setVisibility(View.VISIBLE);
            emptyList.setText(String.format(getString(R.string.no_loyalty_card), getTacitApp().getName(), getTacitApp().getName()));
            findViewById(R.id.balance).setVisibility(View.GONE);
            findViewById(R.id.as_of_text).setVisibility(View.GONE);
            manageCardsBtn.setVisibility(View.GONE);
            barcodeImgView.setVisibility(View.GONE);
            barcodeView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            reloadBalance.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The progress dialog opened here is closed on every outcome: the empty and failure paths
     * close it directly, and the success path leaves it for loadPrograms to close.
     */
    private void subscribeUi() {
        Utils.showProgressDialog(this);
        mViewModel.getCustomerCards(new LoadDataCallback<List<CustomerCard>>() {
            @Override
            public void onDataLoaded(List<CustomerCard> cards) {
                // An empty list is handled like a failed load, and mCustomerCards stays unset.
                if (cards.size() == 0) {
                    showNoCards();
                    Utils.hideProgressDialog(MyCardsActivity.this);
                    return;
                }
                mCustomerCards = cards;
                // Loyalty cards come first
                Collections.sort(mCustomerCards, new Comparator<CustomerCard>() {
                    @Override
                    public int compare(final CustomerCard object1, final CustomerCard object2) {
                        // Order depends only on loyalty versus non-loyalty; two cards of the same
                        // kind compare equal, and since Collections.sort is stable they keep their
                        // loaded order. Example: Gift A, Loyalty B, Gift C becomes Loyalty B, Gift
                        // A, Gift C.
                        if(object1.getCardType().equals(Card.CardType.Loyalty.name()) && !object2.getCardType().equals(Card.CardType.Loyalty.name()) ){
                            return -1;
                        }else if(object2.getCardType().equals(Card.CardType.Loyalty.name()) && !object1.getCardType().equals(Card.CardType.Loyalty.name()) ){
                            return 1;
                        }else{
                            return 0;
                        }
                    }
                });

                if (onlyGift || onlyLoyalty) {
                    manageCardsBtn.setVisibility(View.GONE);
                }
                // Programs are fetched only after the cards are sorted, because initView needs
                // both the card list and the program fields.
                loadPrograms();
            }


            @Override
            public void onDataNotAvailable(String message) {
                showNoCards();
                Utils.hideProgressDialog(MyCardsActivity.this);
            }
        });
    }

    private void loadPrograms() {
        mViewModel.getPaymentPrograms(new LoadDataCallback<List<PaymentCardProgram>>() {
            @Override
            public void onDataLoaded(List<PaymentCardProgram> programs) {
                for (PaymentCardProgram program : programs) {
                    // Program types other than the three constants are skipped.
                    switch (program.getProgramType()) {
                        case PROGRAM_GIFT:
                            giftProgram = Utils.toGiftProgram(program);
                            break;
                        case PROGRAM_LOYALTY:
                            loyaltyProgram = Utils.toLoyaltyProgram(program);
                            break;
                        case PROGRAM_LOYALTY_AND_GIFT:
                            loyaltyAndGiftProgram = Utils.toLoyaltyAndGiftProgram(program);
                            // A loyalty-and-gift program forces cardTypeInfo to 2, overriding any
                            // value taken from the intent extras.
                            cardTypeInfo=2;
                            break;
                    }
                }
                // initView sets page 0 itself, so the requested page has to be applied afterwards.
                initView();
                mCardsPager.setCurrentItem(getIntent().getIntExtra(PAGER_POSITION_EXTRA, mCurrentPageNum));
                Utils.hideProgressDialog(MyCardsActivity.this);
            }

            @Override
            public void onDataNotAvailable(String message) {
                // On failure the progress dialog closes but initView does not run, so the carousel
                // stays unbuilt.
                Utils.hideProgressDialog(MyCardsActivity.this);
            }
        });
    }


    /**
     * ViewModelProviders scopes the model to the activity, so repeated calls for the same activity
     * return the same instance; the factory supplies the application and the app instance.
     */
    @NonNull
    public static MyCardsViewModel obtainViewModel(FragmentActivity activity) {
        ViewModelFactory factory = ViewModelFactory.getInstance(
                activity.getApplication(), TacitApp.getInstance(activity));
        return ViewModelProviders.of(activity, factory).get(MyCardsViewModel.class);
    }


    private void initView(){
        TextView lastUpdateTime = findTextView(R.id.as_of_text);
        TextView termsOfService = findTextView(R.id.terms_of_service);
        TextView privacyPolicy = findTextView(R.id.privacy_policy);

        // The opening bracket is prepended to the format string and the closing one is appended
        // after formatting, giving the last update time in parentheses.
        lastUpdateTime.setText(String.format("(" + getString(R.string.reload_activity_as_of), Utils.getLastCardBalanceUpdateTime(this)) + ")");
        manageCardsBtn.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
        reloadBalance.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
        manageCardsBtn.setOnClickListener(this);
        reloadBalance.setVisibility(View.VISIBLE);

        mCardLayout=(FrameLayout)findViewById(R.id.main_loyalty_lay);

        isCardManageDialogOpen=false;
        // Horizontal swipes on the barcode move the carousel: a left swipe goes to the next card
        // and a right swipe to the previous one; vertical swipes do nothing.
        barcodeImgView.setOnTouchListener(new OnSwipeTouchListener(this)
        {
            public void onSwipeTop() {
            }
            public void onSwipeRight() {
                swipePager(false);

            }
            public void onSwipeLeft() {
                swipePager(true);
            }
            public void onSwipeBottom() {
            }

        });


        // The pager spans the display width and 1/2.8 of the display height; on a screen 1920 px
        // tall that is (int) 685.7 = 685 px.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCardsPager.getLayoutParams();
        layoutParams.width = Utils.getDisplayWidth(MyCardsActivity.this);
        layoutParams.height = (int) (Utils.getDisplayHeight(MyCardsActivity.this) / 2.8);
        ArrayList<String> imageLinkList = new ArrayList<>();

        // One image link per sorted card, so adapter page i corresponds to mCustomerCards index i.
        for (int i=0;i<mCustomerCards.size();i++) {
            imageLinkList.add(mCustomerCards.get(i).getPaymentCardProgram().getImageLink());
        }

        if (mCustomerCards == null || mCustomerCards.isEmpty()) {
            findViewById(R.id.check_icn).setVisibility(View.GONE);
            if (loyaltyProgram != null && onlyLoyalty) {
                imageLinkList.add(loyaltyProgram.getImageLink());
            } else if (giftProgram != null && onlyGift){
                imageLinkList.add(giftProgram.getImageLink());
            } else if (loyaltyAndGiftProgram != null){
                imageLinkList.add(loyaltyAndGiftProgram.getImageLink());
            }
        }

        if (imageLinkList.size() > 0) {
            mPagerAdapter=new CarouselPagerAdapter(MyCardsActivity.this, MyCardsActivity.this, getSupportFragmentManager(),imageLinkList);
            mCardsPager.setAdapter(mPagerAdapter);
            mPagerAdapter.notifyDataSetChanged();
            CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator_cards);
            // The dot indicator is shown only when there are two or more cards.
            if (mCustomerCards.size() > 1) {
                pageIndicator.setVisibility(View.VISIBLE);
                pageIndicator.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
                pageIndicator.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));
                pageIndicator.setViewPager(mCardsPager);
                pageIndicator.setRadius(Utils.dpToPx(MyCardsActivity.this, 5));
            } else {
                pageIndicator.setVisibility(View.GONE);
            }
        } else {
            balanceTv.setVisibility(View.GONE);
            reloadBalance.setVisibility(View.GONE);
        }
        // A negative margin of one 4.2th of the display width lets neighbouring cards overlap the
        // centred one; on a 1080 px wide screen it is -257 px.
        mCardsPager.setPageMargin(-(int) (Utils.getDisplayWidth(this) / 4.2));
        // The adapter is registered as the page change listener as well as the pager's data
        // source.
        mCardsPager.addOnPageChangeListener(mPagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so nearby cards are not
        // rebuilt while swiping.
        mCardsPager.setOffscreenPageLimit(3);
        mCardsPager.setCurrentItem(0);
        mCardsPager.setHorizontalFadingEdgeEnabled(true);


        if (mCurrentCustomer!=null) {
            // Requests the balance of the card at mPosition; this activity is passed as the
            // listener for the reply.
            reloadBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressDialog();
                    getCustomerManager().getPaymentCardBalance(mCustomerCards.get(mPosition), MyCardsActivity.this);
                }
            });
        }

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The URL is looked up in the customer's settings by key, with a string
                    // resource as the default; if no app can open it, a toast is shown instead of
                    // leaving the screen.
                    String url = getCustomerManager().getCustomer().findSetting("SignupEmail.PrivacyPolicy.Url", getResources().getString(R.string.url_privacy_policy));
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MyCardsActivity.this, "No application can handle this request."
                            + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
        termsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url = getCustomerManager().getCustomer().findSetting("SignupEmail.TermsAndConditions.Url", getResources().getString(R.string.url_terms_of_service));
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MyCardsActivity.this, "No application can handle this request."
                            + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        // mPosition is 0 on first load, so the first sorted card is shown.
        setBalance(mPosition);
    }
    /**
     * Moves one page forward or back; ViewPager clamps the index to its page range, so a swipe
     * past either end stays on the end page.
     */
    private void swipePager(boolean isSwipeToLeft ){
        mCardsPager.setCurrentItem(mCardsPager.getCurrentItem()+(isSwipeToLeft ? 1 : -1));
    }

    @Override
    public ViewPager getCardsPager() {
        return mCardsPager;
    }

   /**
    * Records the position, titles the view by card type, writes the balance text and starts
    * barcode generation for that card; nothing happens when the list is empty.
    */
   public void setBalance(int position ) {
        mPosition=position;
       if (!mCustomerCards.isEmpty()) {
           CustomerCard customerCard = mCustomerCards.get(position);

           float balanceInPoints = 0;
           float balanceAmount = 0;
           float balanceAllAmount = 0;
           float balanceAllInPoints = 0;
           if (customerCard != null) {
               // Gift and loyalty-and-gift cards use the balance title; every other type gets the
               // earn-points title.
               mTitleTv.setText(customerCard.getCardType().equals(Card.CardType.Gift.name()) || customerCard.getCardType().equals(Card.CardType.LoyaltyAndGift.name())
                       ? R.string.balance : R.string.title_earn_points);
           }

           PaymentCardBalance balance = customerCard.getPaymentCardBalance();
           // Loyalty balances show both money and points, and the text is updated only when the
           // balance number matches the card number.
           if (balance.getCardType()!=null &&
                   balance.getCardType().equals(Card.CardType.Loyalty.name())) {
               if (balance.getNumber().equals(customerCard.getNumber()) ) {

                   balanceInPoints += balance.getTotalAvailableAmountInPoints();
                   balanceAmount += balance.getTotalAvailableAmount();
                   balanceAllAmount += balance.getTotalAmount();
                   balanceAllInPoints += balance.getTotalAmountInPoints();
                  // When the available amount is zero but the total is not, the totals are shown
                  // instead. Example: available 0 and 0 points with total 12.5 and 250 points
                  // shows the 12.5 and 250 figures rather than zeros.
                  if (balanceAmount == 0 && balanceAllAmount != balanceAmount) {
                      balanceTv.setText("$" + Utils.getAmountDecimalFormat().format(balanceAllAmount) + " / " + Utils.getAmountDecimalFormat().format(balanceAllInPoints)+ " Points");
                  } else {
                      balanceTv.setText("$" + Utils.getAmountDecimalFormat().format(balanceAmount) + " / " +Utils.getAmountDecimalFormat().format(balanceInPoints) + " Points");
                  }
               }
           } else {
               // Other card types show money only, and again only when the balance number matches
               // the card number.
               if (balance.getNumber().equals(customerCard.getNumber())) {
                   balanceAmount = (float) balance.getTotalAvailableAmount();
                   // A negative available amount falls back to the card's stored balance, and to
                   // zero if that is also negative, so a balance of -3 is shown as 0.
                   if (balanceAmount < 0) {
                       if (customerCard.getPaymentCardBalance() != null) {
                           balanceAmount = (float) customerCard.getPaymentCardBalance().getTotalAvailableAmount();
                       }
                       if (balanceAmount < 0) {
                           balanceAmount = 0;
                       }
                   }
                   balanceTv.setText("$" + Utils.getAmountDecimalFormat().format(balanceAmount));
                   // Writes the matched number and balance back onto the card object held in
                   // mCustomerCards.
                   customerCard.setCardNumber(balance.getNumber());
                   customerCard.setPaymentCardBalance(balance);
               }
           }
           // The barcode encodes the card's own number, not the number carried in the balance.
           String barcodeStr = mCustomerCards.get(mPosition).getNumber();
           generateBarcodeString(barcodeStr);
       }
    }



    @Override
    public String getTrackableName() {
        return "my_cards_activity";
    }


    @Override
    public void onPositiveChosen(EditTextDialogFragment editTextDialogFragment) {
        // The dialog's purpose is chosen by flags. mAddCard is set by addCard, isTransferDialog by
        // showAddDialog, mEditCardPosition by editCard, and with none set the dialog is only dismissed. Each flag is cleared
        // before the request goes out, so the reply is not treated as a new dialog action.
        if (mAddCard) {
            mAddCard = false;
            // A card is added only in client-app scope; otherwise the positive choice just clears
            // the flag.
            if (getTacitApp().getSettings().isClientAppScope()) {
                showProgressDialog();
                // The program id follows the same order of preference as the program type: gift,
                // then loyalty-and-gift, then loyalty.
                getCustomerManager().addCard(createGiftCard(), getProgramIdByName(selectProgramTypeNameForCreateCard()), this);
            }
        } else if(isTransferDialog){
            isTransferDialog=false;
            String cardNumber = editTextDialogFragment.getEditText().getText().toString();
            // Spaces inserted by the input mask are removed before the number is sent.
            cardNumber = cardNumber.replaceAll(" ", ""); //Remove whitespaces
            // The transfer source is the card at mPosition.
            CustomerCard customerCard = mCustomerCards.get(mPosition);
            Utils.showProgressDialog(this);
            getCustomerManager().addCardForTransfer(customerCard.getPaymentCardProgram().getProgramId(), mCurrentCustomer.getId(), customerCard.getCardId(), cardNumber, new ExecutionStateListener<PaymentCardBalance>() {
                @Override
                public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<PaymentCardBalance> response) {
                    Utils.hideProgressDialog(MyCardsActivity.this);
                    // On success the returned balance of the target card opens the transfer
                    // screen; any error is shown as an alert using its localized message and its
                    // message.
                    if (response.hasResult()) {
                        PaymentCardBalance cardBalance = response.getResult();
                        openTransferFundsActivity(cardBalance);
                    } else if (response.getError() instanceof ApiError) {
                        Utils.showErrorAlert(MyCardsActivity.this, response.getError().getLocalizedMessage(), response.getError().getMessage());
                    } else {
                        Utils.showErrorAlert(MyCardsActivity.this, response.getError().getLocalizedMessage(), response.getError().getMessage());
                    }
                }
            });
        } else if (mEditCardPosition >= 0) {
            // The card is read before the position is reset to -1, because the reset clears the
            // index it needs.
            CustomerCard customerCard = mCustomerCards.get(mEditCardPosition);
            mEditCardPosition = -1;
            String cardNumber = editTextDialogFragment.getEditText().getText().toString().replace(" ", "");
            showProgressDialog();
            // Keeps the card's default flag and type and replaces only its number.
            getCustomerManager().updateCustomerCard(customerCard, new AddCustomerCard(customerCard.getDefaultCardFlag(), cardNumber, customerCard.getCardType()), this);
        } else {
            editTextDialogFragment.dismiss();
        }
    }


    @Override
    public void showAddDialog() {
        isTransferDialog=true;
        String defaultText = "";
        // The input mask is the customer's maximum-length card number format.
        final String mask = getCustomerManager().getCustomer().getMaxLengthCardNumberFormat();
        String loyaltyProgramName ;
        String title;
        CustomerCard selectedCard=mCustomerCards.get(mCardsPager.getCurrentItem());
        loyaltyProgramName = selectedCard.getPaymentCardProgram().getProgramName();
        title = String.format(getResources().getString(R.string.enter_loyalty_card_number), loyaltyProgramName);
        String positiveBtnText = getResources().getString(R.string.btn_add_new_card);
        EditTextDialogFragment dialogFragment = EditTextDialogFragment.newInstance(title, defaultText, mask, positiveBtnText, "", false,true);
        dialogFragment.setDisplayCloseIcon(true);
        dialogFragment.show(this);
    }

    /**
     * Tints the navigation background drawable with the primary colour before setting it on the
     * action bar.
     */
    private void setActionBarBg() {
        if (getSupportActionBar() != null) {

            Drawable background = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);
            background.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
            getSupportActionBar().setBackgroundDrawable(background);
        }
    }

    /**
     * Replaces the action bar content with a custom view that has a back button and an add button;
     * back finishes with RESULT_OK and result imgSelected, the same as the home menu item.
     */
    @Override
    public void setActionBarStyle() {
        super.setActionBarStyle();

        View v = getLayoutInflater().inflate(R.layout.landing_bar_without_padding, null);
        v.findViewById(R.id.button_search).setVisibility(View.GONE);

        if(cardTypeInfo == 2)
            v.findViewById(R.id.addNewcard).setVisibility(View.GONE);
        else
            v.findViewById(R.id.addNewcard).setVisibility(View.VISIBLE);

        v.findViewById(R.id.addNewcard).setVisibility(View.GONE);
        v.findViewById(R.id.addNewcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCard();
            }
        });
        v.findViewById(R.id.back).setVisibility(View.VISIBLE);
        v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result","imgSelected");
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setCustomView(v);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x));
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        }
    }
    /**
     * Reads the number from the dialogFragment field, so it relies on the dialog opened by addCard
     * still being stored there; spaces are removed before the request is built.
     */
    private AddCustomerCard createGiftCard() {
        String programType = selectProgramTypeNameForCreateCard();
        String cardNumber = dialogFragment.getEditText().getText().toString().replace(" ", "");
        return new AddCustomerCard(isNoDefaultGiftCard(), cardNumber, programType);
    }

    /**
     * Returns false as soon as any card whose type is not PROGRAM_LOYALTY has its default flag
     * set, and true otherwise, including for an empty list. Example: a default loyalty card plus a
     * non-default gift card gives true.
     */
    private boolean isNoDefaultGiftCard() {
        for (CustomerCard card : mCustomerCards) {
            if (!card.getCardType().equals(PROGRAM_LOYALTY) && card.getDefaultCardFlag()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prefers the gift program, then loyalty-and-gift, and falls back to loyalty whether or not a
     * loyalty program was loaded.
     */
    private String selectProgramTypeNameForCreateCard() {
        if (giftProgram != null) {
            return PROGRAM_GIFT;
        } else if(loyaltyAndGiftProgram != null){
            return PROGRAM_LOYALTY_AND_GIFT;
        } else {
            return PROGRAM_LOYALTY;
        }
    }

    /**
     * Any name other than the gift and loyalty-and-gift constants maps to loyaltyProgram's id.
     */
    private int getProgramIdByName(String name) {
        switch (name) {
            case PROGRAM_GIFT: {
                return giftProgram.getProgramId();
            }
            case PROGRAM_LOYALTY_AND_GIFT: {
                return loyaltyAndGiftProgram.getProgramId();
            }
            default: {
                return loyaltyProgram.getProgramId();
            }
        }
    }

    /**
     * Clearing all three flags means a later positive choice cannot run a stale add, transfer or
     * edit.
     */
    @Override
    public void onCancel(EditTextDialogFragment fragment) {
        mAddCard = false;
        isTransferDialog = false;
        mEditCardPosition = -1;
    }
    /**
     * Builds the add dialog from the gift program if one was loaded, otherwise from the
     * loyalty-and-gift program; with neither, the mask and title are left as empty strings.
     */
    @Override
    public void addCard() {
        String mask = "";
        String defaultText = "";
        String title = "";

        if(giftProgram!=null) {
            mask = giftProgram.getMaxLengthFormat();
            title = String.format(getResources().getString(R.string.enter_gift_card_number), giftProgram.getProgramName());

        }else if (loyaltyAndGiftProgram!=null){
            mask = loyaltyAndGiftProgram.getCardNumberFormat();
            title = String.format(getResources().getString(R.string.enter_gift_card_number), loyaltyAndGiftProgram.getProgramName());
        }
        String positiveBtnText = getResources().getString(R.string.lbl_add);
        // The flag is set before the dialog is shown so that onPositiveChosen takes the add
        // branch.
        mAddCard = true;
        dialogFragment = EditTextDialogFragment.newInstance(title, defaultText, mask, positiveBtnText, "", false,true);
        dialogFragment.setDisplayCloseIcon(true);
        dialogFragment.show(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result","imgSelected");
                setResult(RESULT_OK,returnIntent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the card layout only when the updated customer holds at least one loyalty card;
     * mCustomerCards itself is not changed here.
     */
    @Override
    public void onUserCardsChanged(final Customer customer) {
        hideProgressDialog();
        List<CustomerCard> loyaltyCards = new ArrayList<>();
        if (customer.getCustomerCards() != null && !customer.getCustomerCards().isEmpty()) {
            for (CustomerCard c : customer.getCustomerCards()) {
                if (c.getCardType().equals(Card.CardType.Loyalty.name())) {
                    loyaltyCards.add(c);
                }
            }
        }
        if (loyaltyCards.isEmpty()) {
            mCardLayout.setVisibility(View.GONE);

        } else {
            mCardLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUserBalanceChanged(PaymentCardBalance paymentCardBalance) {
        Log.e(TAG, "onUserBalanceChanged: " );
    }

    /**
     * A null error only closes the progress dialog.
     */
    @Override
    public void onError(ResponseError responseError) {
        hideProgressDialog();
        if (responseError != null) {
            AlertFragment.newInstance(responseError.getLocalizedMessage()).show(MyCardsActivity.this);
        }
    }

    /**
     * The profile is refreshed only when the update returned a balance.
     */
    @Override
    public void onUserCardUpdated(final CustomerCard customerCard, PaymentCardBalance paymentCardBalance) {
        hideProgressDialog();
        if (paymentCardBalance != null) {
            updateCardProfile(customerCard, paymentCardBalance);
        }
    }

    /**
     * Tells the view model and restarts the activity with its original intent, so the card list is
     * loaded again from the start.
     */
    @Override
    public void onUserCardRemoved(final CustomerCard card, PaymentCardBalance paymentCardBalance, List<CustomerCard> customerCards) {
        hideProgressDialog();
        mViewModel.cardRemoved();
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * The merge runs only while mAddCard is false; onPositiveChosen clears the flag before sending
     * the add request, so the reply to that request is processed.
     */
    @Override
    public void onUserCardsAdded(Customer customer, CustomerCard card) {
        hideProgressDialog();
        if (!mAddCard) {
            List<CustomerCard> customerCards = customer.getCustomerCards();
            CustomerCard cardToRemove = null;
            // The last card with the same id is replaced in place, and a new card is appended.
            // Example: ids 4 and 7 with an added card of id 7 replaces the second entry.
            for (CustomerCard c : customerCards) {
                if (c != null && c.getCardId().equals(card.getCardId())) {
                    cardToRemove = c;
                }
            }

            if (cardToRemove != null) {
                customerCards.set(customerCards.indexOf(cardToRemove), card);
            } else {
                customerCards.add(card);
            }
            // The merged list is copied into an array and stored through Utils with the cache
            // manager before the view model is told about the added card.
            CustomerCard[] customerCardsToSave = new CustomerCard[customerCards.size()];
            customerCardsToSave = customerCards.toArray(customerCardsToSave);
            Utils.saveCustomerCards(this, customerCardsToSave, getCacheManager());
            mViewModel.cardAdded();

            // Restarts the activity on the page that was showing, read back through
            // PAGER_POSITION_EXTRA in loadPrograms.
            Intent intent = getIntent();
            intent.putExtra("pager_position_extra", mCardsPager.getCurrentItem());
            finish();
            startActivity(intent);
        }
    }

    /**
     * Shows the raw double values, unlike setBalance, which uses the shared decimal format; a
     * balance of 12.5 with 250 points reads $12.5 / 250.0 Points.
     */
    private void updateCardProfile(final CustomerCard customerCard, PaymentCardBalance paymentCardBalance) {
            String barcodeString = paymentCardBalance.getNumber();
            generateBarcodeString(barcodeString);
            double balanceAmount = paymentCardBalance.getTotalAvailableAmount();
            double balanceInPoints = paymentCardBalance.getTotalAvailableAmountInPoints();
            balanceTv.setText("$" + balanceAmount + " / "+String.valueOf(balanceInPoints) + " Points");
    }

    private void showProgressDialog() {
        Utils.showProgressDialog(this);
    }

    private void hideProgressDialog() {
        Utils.hideProgressDialog(this);
    }

    /**
     * Before restarting, stores the last index of cards under currentPagePositionRemove; with a
     * null or empty list no extra is added.
     */
    public void removeFragment(GiftCardFragment giftCardFragment, List<CustomerCard> cards) {
        Intent intent = getIntent();
        if (cards != null && !cards.isEmpty()) {
            intent.putExtra("currentPagePositionRemove", cards.size() - 1);
        }
        finish();
        startActivity(intent);
    }

    /**
     * Restarts the activity with its own intent so the cards and programs are loaded again.
     */
    public void update() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onPositiveChosen(EditTextDialogFragmentV2 editTextDialogFragment) {

    }
    @Override
    public void onCancel(EditTextDialogFragmentV2 editTextDialogFragment) {

    }

    @Override
    public void updateBalance(double balance) {

    }

    /**
     * The scan result is handled by a PaymentActivity chosen-card action attached to the
     * controller.
     */
    @Override
    public void scanCreditCard() {
        CreditCardDataController dataController = createDataController(CreditCardDataController.class);
        dataController.setAction(new PaymentActivity.CreditCardChosenAction());
        dataController.scanCreditCard(this);
    }

    @Override
    public CustomerServiceManager provideCustomerManager() {
        return null;
    }

    /**
     * Opens the reload dialog only while a base context is available.
     */
    @Override
    public void onReload() {
        if (getBaseContext() != null) {
            openReloadPopup();
        }
    }

    @Override
    public void onRemoved() {

    }

    @Override
    public void onError(String errorMessage) {
    }

    /**
     * Results from this dialog go to the EditTextDialogFragmentV2 callbacks, which do nothing in
     * this activity.
     */
    private void openReloadPopup() {
        String defaultText = "";
        String mask = getResources().getString(R.string.reload_card);
        String title = getResources().getString(R.string.reload_starbucks_card);
        String positiveBtnText = getResources().getString(R.string.reload);
        EditTextDialogFragmentV2 dialogFragment = EditTextDialogFragmentV2.newInstance(title, defaultText, mask, positiveBtnText, "", false);
        dialogFragment.show(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }


    /**
     * The order and offers rows finish with RESULT_OK and a result string for the caller; the
     * manage button opens ManageCardDialog for the card at mPosition.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.landing_row) {
            showRestaurantDetail((Restaurant) view.getTag());
        } else if (id == R.id.order_bottom_layout) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result","order");
            setResult(RESULT_OK,returnIntent);
            finish();
        } else if (id == R.id.offers_bottom_layout) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result","offers");
            setResult(RESULT_OK,returnIntent);
            finish();
        } else if (id == R.id.manage_cards_image) {
            setManageBtnAnimation();

            // The type comes from the card's balance; anything other than Loyalty or
            // LoyaltyAndGift, including null, counts as gift (1).
            String cardType=mCustomerCards.get(mPosition).getPaymentCardBalance().getCardType();
            if("Loyalty".equals(cardType))
                cardTypeInfo=0;
            else if("LoyaltyAndGift".equals(cardType))
                cardTypeInfo=2;
            else
                cardTypeInfo=1;

            ManageCardDialog dialog = new ManageCardDialog(this,mPosition, mCustomerCards.get(mPosition), cardTypeInfo, this);
            dialog.show();
        }
    }


    /**
     * Each call flips the icon between the plus and rotated plus images; the tint is re-applied
     * after the image changes.
     */
    @Override
    public void setManageBtnAnimation() {
        isCardManageDialogOpen = !isCardManageDialogOpen;
        if (isCardManageDialogOpen) {
            manageCardsBtn.setImageResource(R.drawable.plus_control_rotated);
        } else {
            manageCardsBtn.setImageResource(R.drawable.plus_control);
        }
        manageCardsBtn.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
    }

    /**
     * Encodes the string as a square CODE_128 bitmap, 250 dp on each side, in an asynchronous
     * task. On a WriterException the task returns null, and the views are updated only in
     * onSuccess.
     */
    private void generateBarcodeString(final String barcodeStr) {
        final int barcodeSize = Utils.dpToPx(this, 250);
        new TaskRequest<Bitmap>() {


            @Override
            public Bitmap executeTask(@NonNull RequestContext context, Bundle args) throws ResponseError, RequestCanceledException {
                Bitmap bitmap = null;
                try {
                    bitmap = Utils.encodeAsBitmap(barcodeStr, BarcodeFormat.CODE_128, barcodeSize, barcodeSize);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
        }.executeAsync(new RequestStateHandler<Bitmap>(MyCardsActivity.this, false) {
            @Override
            protected void onSuccess(Bitmap result) {
                progressBar.setVisibility(View.GONE);
                barcodeImgView.setImageBitmap(result);
                barcodeView.setText(barcodeStr);
            }
        });
    }

    /**
     * Same request as the reload icon: the balance of the card at mPosition, with this activity as
     * listener.
     */
    public void refreshBalance() {
        showProgressDialog();
        getCustomerManager().getPaymentCardBalance(mCustomerCards.get(mPosition), this);
    }


    /**
     * Does nothing when there is no customer or when the slot holds null; otherwise it asks the
     * manager to remove the card.
     */
    @Override
    public void deleteCard(int position) {
        if (mCurrentCustomer == null || mCustomerCards.get(position) == null) {

        } else {
            showProgressDialog();
            getCustomerManager().removeCustomerCard(mCustomerCards.get(position), this);
        }
    }

    /**
     * Makes the chosen card the only default among cards of its type in memory, then sends an
     * update for that card alone. Example: with two gift cards, choosing index 1 clears the flag
     * on index 0 locally.
     */
    @Override
    public void setCardDefault(int position) {
        CustomerCard customerCard=mCustomerCards.get(position);
        customerCard.setDefaultCardFlag(true);
        for (CustomerCard card:mCustomerCards) {
           if (customerCard.getCardType().equals(card.getCardType())&&
                   !card.equals(customerCard)) {
                card.setDefaultCardFlag(false);
            }
        }
        AddCustomerCard cardToAdd = new AddCustomerCard(customerCard.getDefaultCardFlag(), customerCard.getNumber(), customerCard.getCardType());
        showProgressDialog();
        getCustomerManager().updateCustomerCard(customerCard, cardToAdd, this);
    }

    /**
     * Passes the customer, the auto-reload choice and the card at mPosition; the result comes back
     * to onActivityResult under RELOAD_CARD.
     */
    @Override
    public void openReloadActivity(boolean isAutoReload) {
        Intent reloadIntnet = new Intent(this, ReloadCardActivity.class);
        reloadIntnet.putExtra("customer", mCurrentCustomer);
        reloadIntnet.putExtra("isAutoReload", isAutoReload);
        reloadIntnet.putExtra("customerCard", (Parcelable) mCustomerCards.get(mPosition));
        startActivityForResult(reloadIntnet, RELOAD_CARD);
    }

    /**
     * The source card is taken from the pager's current item and passed with the target balance;
     * the result returns under TRANSFER_FUNDS.
     */
    public void openTransferFundsActivity(PaymentCardBalance cardBalance) {
        CustomerCard selectedCard=mCustomerCards.get(mCardsPager.getCurrentItem());
        Intent transferIntent = new Intent(this, TransferFundsActivity.class);
        transferIntent.putExtra("customer", mCurrentCustomer);
        transferIntent.putExtra("defaultCard", (Parcelable) selectedCard);
        transferIntent.putExtra("cardBalance", (Parcelable) cardBalance);
        startActivityForResult(transferIntent, TRANSFER_FUNDS);
    }
    /**
     * Loyalty cards are edited in SignUpActivity with the card passed along. Other cards get the
     * number dialog prefilled with the formatted current number, and mEditCardPosition sends the
     * positive choice to updateCustomerCard.
     */
    @Override
    public void editCard(int position) {
        if (mCustomerCards.get(position).getCardType().equals(Card.CardType.Loyalty.name())) {
            Intent intent = new Intent(MyCardsActivity.this, SignUpActivity.class);
            intent.putExtra("orderCount",true);
            intent.putExtra("card_number", mCustomerCards.get(position).getNumber());
            intent.putExtra("loyalty_card", (Parcelable) mCustomerCards.get(position));
            intent.putExtra("isFromCardScreen",true);
            intent.putExtra("PENDING_TRANSITION", new PendingTransition(R.anim.slide_out, R.anim.slide_in_down));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out);

        } else {

            String defaultText = "";
            CustomerCard customerCard=mCustomerCards.get(position);
            final String mask = customerCard.getPaymentCardProgram().getMaxLengthFormat();
            String title;
            final String giftProgramName = customerCard.getPaymentCardProgram().getProgramName();
            title = String.format(getResources().getString(R.string.enter_loyalty_card_number), giftProgramName);
            String positiveBtnText = getResources().getString(R.string.save);

            defaultText = customerCard.getNumber();
            if (!defaultText.isEmpty()) {
                defaultText = Utils.toCreditCardFormat(defaultText);
            }
            mEditCardPosition = position;

            dialogFragment = EditTextDialogFragment.newInstance(title, defaultText, mask, positiveBtnText, "", false,true);
            dialogFragment.setDisplayCloseIcon(true);
            dialogFragment.show(this);

        }
    }

    /**
     * For RELOAD_CARD, RESULT_OK with data refreshes the balance and also restarts if a result
     * string is present, and code 1233 restarts and refreshes. For TRANSFER_FUNDS only 1233
     * refreshes, and other codes are ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (requestCode == RELOAD_CARD) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("result");
                    if (!TextUtils.isEmpty(result)) {
                        update();
                    }
                    refreshBalance();

                }
            } else if (resultCode == 1233) {
                update();
                refreshBalance();
            }
        }else if(TRANSFER_FUNDS==requestCode&&resultCode==1233){
            refreshBalance();
        }
    }
    /**
     * When the brands arrive, BrandOffersActivity opens with a copy of the list; the programs
     * callback is treated as a failure and shows a toast.
     */
    @Override
    public void onClickOffers() {
            getRestaurantManager().getAllBrands(getString(R.string.header), new AllBrandsCallback() {
                @Override
                public void onAllBrandsReceived(List<CompanyBrand> brands) {
                    Intent intent = new Intent(MyCardsActivity.this, BrandOffersActivity.class);
                    intent.putParcelableArrayListExtra("brands_list_bundle", new ArrayList<>(brands));
                    startActivity(intent);
                }

                @Override
                public void onProgramsReceived(List<PaymentCardProgram> programs) {
                    Toast.makeText(MyCardsActivity.this, R.string.msg_cannot_load_offers_from_server,
                            Toast.LENGTH_SHORT).show();
                }
            });

    }

}
