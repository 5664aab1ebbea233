/*
 * Shows one customer's loyalty card: it reads the customer, the card and the program from the
 * fragment arguments, shows the program image in a one-page carousel, shows the card's balance and
 * draws the card number as a CODE_128 barcode. Refreshing, removing and replacing the card are all
 * sent to the customer manager of the hosting MyCardsActivity, so these actions work only when the
 * context is that activity. The manager reports back through the OnUserCardsChangedListener
 * callbacks, which hide the progress dialog and then update the visibility, balance and barcode.
 * mLoyaltyCard, mCustomer and dialogFragment are the shared state that these paths read.
 */
package com.lorlalin.core.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.requests.task.TaskRequest;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.signup.SignUpActivity;
import com.lorlalin.core.adapters.CarouselPagerAdapter;
import com.lorlalin.core.api.model.AddCustomerCard;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.LoyaltyProgram;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.PendingTransition;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.new_arch.my_cards.MyCardsActivity;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener, the edit-text dialog callback and the card-change listener, so a
 * single instance handles a card action from its start to its result.
 */
public class LoyalityCardFragment extends BaseFragment<BaseActivity> implements View.OnClickListener, EditTextDialogFragment.Callback, OnUserCardsChangedListener {
    private static final String FTAG_PROGRESS = "PROGRESS";
    private Context mCtx;

    private TextView balanceTv;
    private LinearLayout mCardLayout;
    private RelativeLayout mFooterLayout;
    private ImageView barcodeImgView;
    private TextView barcodeView;
    private ProgressBar progressBar;
    private Customer mCustomer;
    /**
     * Stays null when no card was passed in, and the layout then hides the card and footer.
     */
    private CustomerCard mLoyaltyCard = null;
    private LoyaltyProgram mProgram;
    public static final int LOOPS = 1000;

    public CarouselPagerAdapter adapter;
    public ViewPager pager;
    public static int count = 1;
    public static int FIRST_PAGE = 1;

    /**
     * Only the first card of the list goes into the arguments. The program is stored only when it
     * is non-null, which lets onCreateView test for it with containsKey.
     */
    public static LoyalityCardFragment newInstance(Context ctx, List<CustomerCard> card, Customer customer, LoyaltyProgram program, boolean mshowEditOptions) {
        LoyalityCardFragment fragment = new LoyalityCardFragment();

        Bundle args = new Bundle();
        if (card != null) {
            args.putParcelable("customerCard", card.get(0));
        }
        args.putParcelable("customer", customer);
        if (program != null) {
            args.putParcelable("program", program);
        }
        fragment.setArguments(args);
        // The flag is stored as given in a static field, so the most recent newInstance call
        // decides the value for every instance, including ones already created.
        hideEditOptions = mshowEditOptions;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getContext may return null here, so the code falls back to the activity further down.
        mCtx = this.getContext();

        final Bundle args = getArguments();
        mCustomer = args.getParcelable("customer");
        if (args.containsKey("customerCard")) {
            mLoyaltyCard = args.getParcelable("customerCard");
        }

        if (args.containsKey("program")) {
            mProgram = args.getParcelable("program");
        }
        View view = inflater.inflate(R.layout.fragment_loyality_card, container, false);

        balanceTv = (TextView) view.findViewById(R.id.balance_text);
        ImageView reloadBalance = (ImageView) view.findViewById(R.id.refresh_balance_icn);
        Button manageCardBtn = (Button)  view.findViewById(R.id.manage_card);
        // Tints the button background with the accent colour; SRC_IN keeps the drawable's shape
        // and swaps its colour.
        manageCardBtn.getBackground().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_accent), PorterDuff.Mode.SRC_IN));

        ImageView restImageView= (ImageView)  view.findViewById(R.id.restaurant_image_view);


            reloadBalance.setVisibility(View.VISIBLE);

        mCardLayout = (LinearLayout) view.findViewById(R.id.main_loyalty_lay);
        mFooterLayout = (RelativeLayout) view.findViewById(R.id.footer_lay);
        TextView privacyPolicy = (TextView) view.findViewById(R.id.privacy_policy);
        TextView  termsOfService = (TextView) view.findViewById(R.id.terms_of_service);
        barcodeImgView = (ImageView) view.findViewById(R.id.barcode_img);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        barcodeView = (TextView) view.findViewById(R.id.barcode);
        pager = (ViewPager) view.findViewById(R.id.myviewpager);

        // Negative page margin, so a part of the next and previous pages is shown
        DisplayMetrics metrics = new DisplayMetrics();
        getBaseActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The integer division runs first, so a 1080 px wide display gives 1080/8 = 135, then 270,
        // and a margin of -270. A 1085 px display also gives 270.
        int pageMargin = ((metrics.widthPixels / 8) * 2);
        pager.setPageMargin(-pageMargin);


        LinearLayout.LayoutParams pagerParams = (LinearLayout.LayoutParams) pager.getLayoutParams();
        pagerParams.width = Utils.getDisplayWidth(mCtx);
        // Makes the carousel a quarter of the display height, so a 1920 px display gives 480.
        pagerParams.height = Utils.getDisplayHeight(mCtx)/4;

        ArrayList<String> imageUrl= new ArrayList<>();
        if (mProgram != null) {
            imageUrl.add(mProgram.getImageLink());
            // One card: no other page is ever selected, so no owner follows the selection.
            adapter = new CarouselPagerAdapter(getBaseActivity(), null, getBaseActivity().getSupportFragmentManager(), imageUrl);



            pager.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            pager.addOnPageChangeListener(adapter);

            pager.setCurrentItem(FIRST_PAGE);

            pager.setOffscreenPageLimit(1);


        }



        manageCardBtn.setOnClickListener(this);
        // Refresh is wired up only when both a customer and a card exist. Without them, tapping
        // the icon does nothing.
        if (mCustomer != null && mLoyaltyCard != null) {
            reloadBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The balance request passes the activity, not this fragment, as its listener,
                    // so the balance result goes to MyCardsActivity.
                    if (mCtx instanceof MyCardsActivity) {
                        showProgressDialog();
                        ((MyCardsActivity) mCtx).getCustomerManager().getPaymentCardBalance(mLoyaltyCard, (MyCardsActivity) mCtx);
                    }
                }
            });

        }


        // Falls back to the hosting activity, so the size and toast calls below have a context to
        // use.
        if (mCtx == null) {
            mCtx = getBaseActivity();
        }
        // With a zero display width the sizes below would be zero, so no view is returned. The
        // listeners set up above then belong to a view that is thrown away.
        if (Utils.getDisplayWidth(mCtx) == 0) {
            return null;
        }
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) restImageView.getLayoutParams();
        p.width = Utils.getDisplayWidth(mCtx);
        // Gives the restaurant image a 3:2 ratio: a 1080 px width becomes a 720 px height.
        p.height = (int) (Utils.getDisplayWidth(mCtx) / 1.5);
        restImageView.setLayoutParams(p);

        // When the flag is false, the privacy-policy link and its "and" separator are shown. When
        // it is true, they keep the visibility set in the layout.
        if(!hideEditOptions) {
            privacyPolicy.setVisibility(View.VISIBLE);
            view.findViewById(R.id.and).setVisibility(View.VISIBLE);
        }

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no app can open a web link, startActivity throws, and the catch shows a toast
                // so the app does not crash.
                try {
                    String url = getResources().getString(R.string.url_privacy_policy);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mCtx,
                            "No application can handle this request."
                                    + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        });
        termsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url =getResources().getString(R.string.url_terms_of_service);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mCtx,
                            "No application can handle this request."
                                    + " Please install a webbrowser",  Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        });

        // INVISIBLE keeps the footer's space in the layout, while GONE also removes the card block
        // from the layout.
        if (mLoyaltyCard == null) {
            mFooterLayout.setVisibility(View.INVISIBLE);
            mCardLayout.setVisibility(View.GONE);
        } else {
            mFooterLayout.setVisibility(View.VISIBLE);
            mCardLayout.setVisibility(View.VISIBLE);

            // Guests and missing customers get no balance text, but they still get the barcode.
            if (mCustomer != null && !mCustomer.isGuest()) {
                float balanceInPoints = 0;
                float balanceAmount = 0;
                float balanceAllAmount = 0;
                float balanceAllInPoints = 0;

                final PaymentCardBalance balance = mLoyaltyCard.getPaymentCardBalance();
                // The balance counts only when it is a Loyalty balance whose number matches this
                // card. In any other case all four totals stay 0 and the text shows zeros.
                if (balance.getCardType() != null && balance.getCardType().equals(Card.CardType.Loyalty.name())) {
                    if (balance.getNumber().equals(mLoyaltyCard.getNumber())) {
                        balanceInPoints += balance.getTotalAvailableAmountInPoints();
                        balanceAmount += balance.getTotalAvailableAmount();
                        balanceAllAmount += balance.getTotalAmount();
                        balanceAllInPoints += balance.getTotalAmountInPoints();
                    }
                }
                // Falls back to the total amounts when nothing is available. For example, with
                // available 0 and total 12.5, the total amount and total points are shown instead
                // of the available ones.
                if (balanceAmount == 0 && balanceAllAmount != balanceAmount) {
                    balanceTv.setText("$" + Utils.getAmountDecimalFormat().format(balanceAllAmount) + " / " + Utils.getAmountDecimalFormat().format(balanceAllInPoints) + " Points");
                } else {
                    balanceTv.setText("$" + Utils.getAmountDecimalFormat().format(balanceAmount) + " / " + Utils.getAmountDecimalFormat().format(balanceInPoints) + " Points");
                }
            }
            // Encodes the card number itself, so the barcode and the text under it match what is
            // printed on the card.
            String barcodeStr = mLoyaltyCard.getNumber();
            generateBarcodeString(barcodeStr);
        }
        return view;
    }

    /**
     * Builds a square barcode 250 dp on each side through a TaskRequest run with executeAsync. The
     * result is applied to the views in onSuccess.
     */
    private void generateBarcodeString(final String barcodeStr) {
        final int barcodeSize = Utils.dpToPx(mCtx, 250);
            new TaskRequest<Bitmap>() {

                @Override
                public Bitmap executeTask(@NonNull RequestContext context, Bundle args) throws ResponseError, RequestCanceledException {
                    Bitmap bmp = null;
                    try {
                        // If encoding throws a WriterException, bmp stays null, and onSuccess then
                        // sets a null image on barcodeImgView.
                        bmp = Utils.encodeAsBitmap(barcodeStr, BarcodeFormat.CODE_128, barcodeSize, barcodeSize);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    return bmp;
                }
            }.executeAsync(new RequestStateHandler<Bitmap>(getActivity(), false) {
                @Override
                protected void onSuccess(Bitmap result) {
                    // prevent app from crashing in case fragment hasn't activity.
                    if(LoyalityCardFragment.this.getActivity() == null){
                        return;
                    }

                    // The spinner is hidden only here, so it keeps showing until an encoding
                    // result arrives.
                    progressBar.setVisibility(View.GONE);
                    barcodeImgView.setImageBitmap(result);
                    barcodeView.setText(barcodeStr);
                }
            });
        }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;

        }
    }

    /**
     * Casts the context, so the caller must be hosted by MyCardsActivity.
     */
    public void addNewCard() {
        ActivityNav.gotoAddNewLoyalty((MyCardsActivity) mCtx);
    }

    /**
     * Also requires a sample restaurant, though it is not used after the check. The removal result
     * arrives in onUserCardRemoved or onError.
     */
    public void deleteCard() {
        final Restaurant sampleRestaurant = Utils.getSampleRestaurant(getContext());
        if (null == mCustomer || mLoyaltyCard == null || sampleRestaurant == null) {
            return;
        }
        showProgressDialog();
        ((MyCardsActivity) mCtx).getCustomerManager().removeCustomerCard((mLoyaltyCard), this);
    }

/**
 * Opens the sign-up screen with the current card and its number. mLoyaltyCard must be non-null,
 * since getNumber is called on it.
 */
public void editCard(){
    Intent intent = new Intent(mCtx, SignUpActivity.class);
    intent.putExtra("orderCount", true);
    intent.putExtra("card_number", mLoyaltyCard.getNumber());
    intent.putExtra("loyalty_card", (Parcelable) mLoyaltyCard);
    intent.putExtra("isFromCardScreen", true);
    intent.putExtra("PENDING_TRANSITION", new PendingTransition(R.anim.slide_out,
            R.anim.slide_in_down));
    startActivity(intent);
    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out);
}


    /**
     * Replaces the current card with the number typed into the dialog. The result arrives in
     * onUserCardUpdated or onError.
     */
    private void click() {
        final Restaurant sampleRestaurant = Utils.getSampleRestaurant(getContext());
        if (null == mCustomer || mLoyaltyCard == null || sampleRestaurant == null) {
            return;
        }
        // dialogFragment is set only in onPositiveChosen, so a call through onCallback before any
        // dialog was confirmed returns here.
        String cardNumber = dialogFragment == null ? null : dialogFragment.getEditText().getText().toString();
        if (cardNumber == null || cardNumber.isEmpty()) {
            return;
        }
        // Builds the new card with type Loyalty, matching the type that the balance and card
        // filters check for.
        final AddCustomerCard newCard = new AddCustomerCard(true, cardNumber, Card.CardType.Loyalty.name());
        if (newCard != null) {
            showProgressDialog();
            ((MyCardsActivity) mCtx).getCustomerManager().updateCustomerCard(mLoyaltyCard, newCard, this);
        }
    }

    /**
     * Only shows or hides the layout. mLoyaltyCard, the balance and the barcode stay as they were.
     */
    @Override
    public void onUserCardsChanged(Customer customer) {
        hideProgressDialog();
        List<CustomerCard> loyaltyCards = new ArrayList<>();
        if (customer.getCustomerCards() != null && !customer.getCustomerCards().isEmpty()) {
            for (CustomerCard c : customer.getCustomerCards()) {
                // equals is called on the card's type, so each card in the list must have a
                // non-null type.
                if (c.getCardType().equals(Card.CardType.Loyalty.name())) {
                    loyaltyCards.add(c);
                }
            }
        }
        if (loyaltyCards.isEmpty()) {
            mCardLayout.setVisibility(View.GONE);
            mFooterLayout.setVisibility(View.INVISIBLE);
        } else {
            mCardLayout.setVisibility(View.VISIBLE);
            mFooterLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUserBalanceChanged(PaymentCardBalance balance) {

    }

    /**
     * A null error still hides the dialog but shows no alert.
     */
    @Override
    public void onError(ResponseError error) {
        hideProgressDialog();
        if (error != null) {
            AlertFragment.newInstance(error.getLocalizedMessage()).show(getFragmentManager());
        }
    }

    /**
     * The card is redrawn only when a balance comes with the update. Otherwise only the progress
     * dialog is dismissed.
     */
    @Override
    public void onUserCardUpdated(CustomerCard card, PaymentCardBalance balance) {
        hideProgressDialog();
        if (balance != null) {
            updateCardProfile(card, balance);
        }
    }

    /**
     * Hides the card, the balance and the footer. mLoyaltyCard still holds the removed card
     * afterwards.
     */
    @Override
    public void onUserCardRemoved(CustomerCard card, PaymentCardBalance balance, List<CustomerCard> cards) {
        hideProgressDialog();
        mCardLayout.setVisibility(View.GONE);
        balanceTv.setVisibility(View.GONE);
        mFooterLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUserCardsAdded(Customer customer, CustomerCard card) {

    }

    /**
     * Uses the balance's number for the barcode, not the card's.
     */
    private void updateCardProfile(CustomerCard card, PaymentCardBalance balance) {
        final String barcodeString = balance.getNumber();
        generateBarcodeString(barcodeString);

        final double balanceAmount = balance.getTotalAvailableAmount();
        final double balanceInPoints = balance.getTotalAvailableAmountInPoints();
        // Concatenates raw doubles instead of using the decimal formatter from onCreateView, so 5
        // and 120 show as "$5.0 / 120.0 Points".
        balanceTv.setText("$" + balanceAmount + " / " + String.valueOf(balanceInPoints) + " Points");
    }

    /**
     * Keeps the dialog so that click can read the typed number from it.
     */
    @Override
    public void onPositiveChosen(EditTextDialogFragment editTextDialogFragment) {
        dialogFragment = editTextDialogFragment;
        click();
    }

    @Override
    public void onCancel(EditTextDialogFragment fragment) {

    }

    /**
     * Runs the same update as a positive dialog choice, reusing the last confirmed dialog.
     */
    @Override
    public void onCallback() {
        super.onCallback();
        click();
    }

    /**
     * Set by onPositiveChosen and read by click.
     */
    private EditTextDialogFragment dialogFragment;
    /**
     * Static, so it is shared by all instances and set by newInstance.
     */
    private static boolean hideEditOptions= false;

    /**
     * Takes the fragment's own context, which must be attached for the dialog to show.
     * hideProgressDialog uses the same context to close it.
     */
    private void showProgressDialog() {
        Utils.showProgressDialog(getContext());
    }

    private void hideProgressDialog() {
        Utils.hideProgressDialog(getContext());
    }
}
