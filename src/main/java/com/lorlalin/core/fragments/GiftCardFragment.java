/*
 * Shows one gift card: the program name and image, a Code 128 barcode of the card number, the
 * available balance, and whether the card is the customer's default. onCreateView reads the card,
 * customer and optional program from the arguments bundle and builds the screen. User actions
 * (make default, edit number, delete, reload, refresh balance) go to the customer manager of mCtx
 * cast to MyCardsActivity. Results return through the OnUserCardsChangedListener callbacks, which
 * hide the shared progress dialog, redraw the barcode and balance, and write the new number and
 * balance back into mGiftCard.
 */
package com.lorlalin.core.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.lorlalin.core.api.model.AddCustomerCard;
import com.lorlalin.core.api.model.Amount;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.GiftProgram;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragmentV2;
import com.lorlalin.core.imageutils.ImageLoader;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.new_arch.my_cards.MyCardsActivity;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.util.List;
import java.util.Locale;

public class GiftCardFragment extends BaseFragment implements View.OnClickListener, OnUserCardsChangedListener, EditTextDialogFragmentV2.EditTextDialogFragment2Listener {
    private CustomerCard mGiftCard;
    private Customer mCustomer;
    private TextView mBalanceTv;
    /**
     * Set by the constructor, or taken from getBaseActivity in onCreateView when null. Most
     * actions cast it to MyCardsActivity, so the fragment must be hosted there for them to work.
     */
    private Context mCtx;
    private ImageLoader mImageLoader;
    private ImageView barcodeImgView;
    private ProgressBar progressBar;
    private TextView barcodeView;
    /**
     * Holds the card number editor opened by editCard so that click() can read the typed text
     * later. onCallback therefore relies on editCard having run first.
     */
    private EditTextDialogFragment dialogFragment;
    private static final String FTAG_PROGRESS = "PROGRESS";
    private TextView mMakeDefaultCard;
    private ImageView mCheckDefault;
    private GiftProgram mProgram;
    private boolean flagDefault = false;
    /**
     * Android re-creates fragments through this no-arg constructor and restores only the arguments
     * bundle. After re-creation, mCtx is refilled in onCreateView and onlyGift keeps its default
     * of false.
     */
    public GiftCardFragment() {}

    /**
     * When true, the privacy link, the "and" label and the edit, delete and reload actions are
     * hidden at the end of onCreateView.
     */
    boolean onlyGift = false;
    /**
     * Card, customer and default flag always go into the arguments. The program is stored only
     * when non-null, which is why onCreateView checks containsKey before reading it.
     */
    @SuppressLint("ValidFragment")
    public GiftCardFragment(Context ctx, CustomerCard customerCard, Customer customer, GiftProgram program, boolean flagDefault, boolean onlyGift) {
        this.mCtx = ctx;
        Bundle args = new Bundle();
        args.putParcelable("gift_card", customerCard);
        args.putParcelable("customer", customer);
        args.putBoolean("default", flagDefault);
        if (program != null)
            args.putParcelable("program", program);
        setArguments(args);
        this.onlyGift = onlyGift;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        mGiftCard = args.getParcelable("gift_card");
        mCustomer = args.getParcelable("customer");
        if (args.containsKey("program")) mProgram = args.getParcelable("program");

        View view = inflater.inflate(R.layout.fragment_gift_card, container, false);

        mBalanceTv = (TextView) view.findViewById(R.id.balance_tv);

        mCheckDefault = (ImageView) view.findViewById(R.id.check_default);
        mMakeDefaultCard = (TextView) view.findViewById(R.id.make_default_field);
        mMakeDefaultCard.setOnClickListener(this);

        TextView giftCardName = (TextView) view.findViewById(R.id.card_name);
        if (mCtx == null)
            mCtx = getBaseActivity();
        // The title is first formatted with an empty program name and reformatted with the real
        // name when a program exists.
        String giftName = String.format(mCtx.getResources().getString(R.string.my_gift_card), "");
        if (mProgram != null)
            giftName = String.format(mCtx.getResources().getString(R.string.my_gift_card), mProgram.getProgramName());
        giftCardName.setText(giftName);

        ImageView restaurantImageView = (ImageView)view.findViewById(R.id.restaurant_image_view);
        if (mCtx == null)
            mCtx = getBaseActivity();
        // With no known display width the image cannot be sized, so no view is returned.
        if (Utils.getDisplayWidth(mCtx) == 0)
            return null;
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) restaurantImageView.getLayoutParams();
        p.width = Utils.getDisplayWidth(mCtx);
        // The image keeps a 3:2 ratio; for example, a 1080 px wide display gives a 1080 x 720
        // image.
        p.height = (int)(Utils.getDisplayWidth(mCtx)/1.5);
        restaurantImageView.setLayoutParams(p);

        TextView editCard = (TextView) view.findViewById(R.id.edit);
        TextView deleteCard = (TextView) view.findViewById(R.id.delete);
        TextView updateBalance = (TextView) view.findViewById(R.id.update_balance);
        TextView and = (TextView) view.findViewById(R.id.and);
        editCard.setOnClickListener(this);
        deleteCard.setOnClickListener(this);
        updateBalance.setOnClickListener(this);
        mCheckDefault.setVisibility(View.GONE);
        mMakeDefaultCard.setVisibility(View.VISIBLE);
        // Exactly one of the two default indicators is visible: the check mark for the default
        // card, otherwise the "make default" link.
        if (mGiftCard.getDefaultCardFlag()) {
            mCheckDefault.setVisibility(View.VISIBLE);
            mMakeDefaultCard.setVisibility(View.GONE);
        } else {
            mCheckDefault.setVisibility(View.GONE);
            mMakeDefaultCard.setVisibility(View.VISIBLE);
        }

        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(mCtx, true);
        }
        // The program image is loaded only when a program exists and its link is non-empty.
        // getImageLink must not return null here.
        if (mProgram != null && !mProgram.getImageLink().isEmpty()) {
            String url = ImageUtils.getImage2XFullPath(mCtx, mProgram.getImageLink(), Locale.getDefault().getLanguage());
            mImageLoader.DisplayImage(url, restaurantImageView);
        }

        TextView privacyPolicy = (TextView) view.findViewById(R.id.privacy_policy);
        TextView termsOfService = (TextView) view.findViewById(R.id.terms_of_service);
        ImageView reload = (ImageView) view.findViewById(R.id.refresh_balance_icn);
        // Shows the privacy link and its "and" label for full card screens; the onlyGift block
        // below hides them again.
        if (!onlyGift) {
            privacyPolicy.setVisibility(View.VISIBLE);
            view.findViewById(R.id.and).setVisibility(View.VISIBLE);
        }
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh works only inside MyCardsActivity. The activity, not this fragment, is
                // passed as the balance listener, so the dialog shown here is hidden by whatever
                // that listener does.
                if (mCtx instanceof MyCardsActivity) {
                    showProgressDialog();
                    ((MyCardsActivity) mCtx).getCustomerManager().getPaymentCardBalance(mGiftCard, (MyCardsActivity) mCtx);
                }
            }
        });
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url = getResources().getString(R.string.url_privacy_policy);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mCtx, "No application can handle this request."
                            + " Please install a webbrowser",  Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        termsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url = getResources().getString(R.string.url_terms_of_service);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mCtx, "No application can handle this request."
                            + " Please install a webbrowser",  Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        barcodeImgView = (ImageView) view.findViewById(R.id.barcode_img);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        barcodeView = (TextView) view.findViewById(R.id.barcode);
        String barcodeStr = mGiftCard.getNumber();
        // The barcode is drawn asynchronously; the spinner stays visible until the bitmap arrives.
        generateBarcodeString(barcodeStr);
        // Balance is shown only for signed-in, non-guest customers.
        if (mCustomer != null && !mCustomer.isGuest()) {
            double balanceAmount = 0;
            PaymentCardBalance balance = mGiftCard.getPaymentCardBalance();
            // The balance is taken directly only when it belongs to the shown card number.
            // Otherwise the amount stays 0, and the next check falls back to the card's stored
            // balance. Example: stored balance for another number with total 25 gives 0, then 25.
            if (balance != null && balance.getNumber().equals(mGiftCard.getNumber()))
                balanceAmount = balance.getTotalAvailableAmount();
            if (balanceAmount <= 0 && (mGiftCard != null && mGiftCard.getPaymentCardBalance() != null))
                balanceAmount = mGiftCard.getPaymentCardBalance().getTotalAvailableAmount();
            mBalanceTv.setText("$" + Utils.getAmountDecimalFormat().format(balanceAmount));
        }
        if (onlyGift) {
            and.setVisibility(View.GONE);
            privacyPolicy.setVisibility(View.GONE);
            editCard.setVisibility(View.GONE);
            deleteCard.setVisibility(View.GONE);
            updateBalance.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Encodes the number as a square Code 128 bitmap 250 dp wide. A WriterException is logged and
     * leaves the bitmap null, and that null is still set on the image view.
     */
    private void generateBarcodeString(final String barcodeStr) {
        int barcodeSize = Utils.dpToPx(mCtx,250);
        new TaskRequest<Bitmap>() {
            @Override
            public Bitmap executeTask(@NonNull RequestContext context, Bundle args) throws ResponseError, RequestCanceledException {
                Bitmap barcode = null;
                try {
                    barcode = Utils.encodeAsBitmap(barcodeStr, BarcodeFormat.CODE_128, barcodeSize, barcodeSize);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                return barcode;
            }
        }.executeAsync(new RequestStateHandler<Bitmap>(getActivity(), false) {
            @Override
            protected void onSuccess(Bitmap result) {
                // Skips the view updates when the fragment is no longer attached to an activity.
                if (getActivity() == null)
                    return;
                progressBar.setVisibility(View.GONE);
                barcodeImgView.setImageBitmap(result);
                barcodeView.setText(barcodeStr);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches the shared click listener by view id. The default action shows the progress
        // dialog before the call, and makeCardDefault hides it again on any early exit.
        if (view.getId() == R.id.delete) {
            deleteCard();
        } else if (view.getId() == R.id.edit) {
            editCard();
        } else if (view.getId() == R.id.update_balance) {
            updateBalance();
        } else if (view.getId() == R.id.make_default_field) {
            showProgressDialog();
            makeCardDefault();
        }
    }

    /**
     * Sends an update carrying the card's current number and the Gift card type. The outcome
     * arrives in onUserCardUpdated or onError.
     */
    private void makeCardDefault() {
        Restaurant sampleRestaurant = Utils.getSampleRestaurant(getContext());
        // A sample restaurant is required as a precondition even though it is not part of the
        // request.
        if (mCustomer == null || mGiftCard == null || sampleRestaurant == null) {
            hideProgressDialog();
            return;
        }
        AddCustomerCard newCard = new AddCustomerCard(true, mGiftCard.getNumber(), Card.CardType.Gift.name());
        if (newCard != null)
            ((MyCardsActivity) mCtx).getCustomerManager().updateCustomerCard(mGiftCard, newCard, this);
    }

    /**
     * The outcome arrives in onUserCardRemoved, which asks the activity to drop this fragment
     * using the returned card list.
     */
    private void deleteCard() {
        Restaurant sampleRestaurant = Utils.getSampleRestaurant(getContext());
        if (mCustomer == null || mGiftCard == null || sampleRestaurant == null)
            return;
        showProgressDialog();
        ((MyCardsActivity) mCtx).getCustomerManager().removeCustomerCard(mGiftCard, this);
    }

    private void editCard() {
        String defaultText = "";
        String mask = mGiftCard.getPaymentCardProgram().getMaxLengthFormat();
        String giftProgramName = mGiftCard.getPaymentCardProgram().getProgramName();
        String title = String.format(mCtx.getResources().getString(R.string.enter_loyalty_card_number), giftProgramName);
        String positiveBtnText = mCtx.getResources().getString(R.string.save);

        if (mGiftCard != null) {
            defaultText = mGiftCard.getNumber();
            // The current number is prefilled in grouped credit card format; click() strips the
            // spaces again before comparing.
            if (!defaultText.isEmpty()) defaultText = Utils.toCreditCardFormat(defaultText);
        }
        dialogFragment = EditTextDialogFragment.newInstance(title, defaultText, mask, positiveBtnText, "", false, true);
        dialogFragment.setDisplayCloseIcon(true);
        dialogFragment.show(getFragmentManager());
    }

    /**
     * Runs when the editor dialog confirms, after the base class handling, and submits the entered
     * number.
     */
    @Override
    public void onCallback() {
        super.onCallback();
        click();
    }

    private void click() {
        Restaurant sampleRestaurant = Utils.getSampleRestaurant(getContext());
        if (mCustomer == null || mGiftCard == null || sampleRestaurant == null)
            return;
        // Removes the grouping spaces, so "1234 5678" becomes "12345678".
        String cardNumber = dialogFragment.getEditText().getText().toString().replaceAll(" ", "");
        if (cardNumber == null || cardNumber.isEmpty())
            return;
        // An unchanged number sends no request and shows no progress dialog.
        if (cardNumber.equals(mGiftCard.getNumber()))
            return;
        AddCustomerCard newCard = new AddCustomerCard(true, cardNumber, Card.CardType.Gift.name());
        if (newCard != null) {
            showProgressDialog();
            ((MyCardsActivity) mCtx).getCustomerManager().updateCustomerCard(mGiftCard, newCard, this);
        }
    }

    private void showProgressDialog() {
        Utils.showProgressDialog(getContext());
    }

    private void hideProgressDialog() {
        Utils.hideProgressDialog(getContext());
    }


    @Override
    public void onUserCardsChanged(Customer customer) {

    }

    /**
     * Redraws the barcode from the number in the refreshed balance, then shows the amount. A
     * negative amount falls back to the card's stored balance, and a value still negative becomes
     * 0. Example: new -1 with stored 12.5 shows 12.5; stored -3 shows 0.
     */
    @Override
    public void onUserBalanceChanged(PaymentCardBalance balance) {
        if (balance != null)
            generateBarcodeString(balance.getNumber());
        hideProgressDialog();
        if (balance != null) {
            Double balanceAmount = balance.getTotalAvailableAmount();
            if (balanceAmount < 0) {
                if (mGiftCard != null && mGiftCard.getPaymentCardBalance() != null)
                    balanceAmount = mGiftCard.getPaymentCardBalance().getTotalAvailableAmount();
                if (balanceAmount < 0)
                    balanceAmount = 0D;
            }
            mBalanceTv.setText("$" + balanceAmount);
            // The card keeps the returned number and balance, so later edits, deletes and reloads
            // use them.
            mGiftCard.setCardNumber(balance.getNumber());
            mGiftCard.setPaymentCardBalance(balance);
        }
    }

    /**
     * Any failed request lands here: the progress dialog is hidden and a non-null error is shown
     * in an alert.
     */
    @Override
    public void onError(ResponseError error) {
        hideProgressDialog();
        if (error != null) {
            AlertFragment.newInstance(error.getLocalizedMessage()).show(getFragmentManager());
        }
    }

    /**
     * The screen and the activity are refreshed only when the update returns a balance; otherwise
     * only the dialog is hidden.
     */
    @Override
    public void onUserCardUpdated(CustomerCard card, PaymentCardBalance balance) {
        hideProgressDialog();
        if (balance != null) {
            updateCardProfile(card, balance);
            ((MyCardsActivity) mCtx).update();
        }
    }

    @Override
    public void onUserCardRemoved(CustomerCard card, PaymentCardBalance balance, List<CustomerCard> cards) {
        hideProgressDialog();
        ((MyCardsActivity) mCtx).removeFragment(this, cards);
    }

    @Override
    public void onUserCardsAdded(Customer customer, CustomerCard card) {

    }

    /**
     * Redraws the barcode from the balance number. The default indicator follows the balance's
     * default flag, not the card's. Negative amounts use the same fallback and clamping to 0 as
     * onUserBalanceChanged.
     */
    private void updateCardProfile(CustomerCard card, PaymentCardBalance balance) {
        String barcodeString = balance.getNumber();
        generateBarcodeString(barcodeString);
        double balanceAmount = balance.getTotalAvailableAmount();
        if (balance.getDefaultCardFlag()) {
            mCheckDefault.setVisibility(View.VISIBLE);
            mMakeDefaultCard.setVisibility(View.GONE);
        } else {
            mCheckDefault.setVisibility(View.GONE);
            mMakeDefaultCard.setVisibility(View.VISIBLE);
        }
        if (balanceAmount < 0) {
            if (mGiftCard != null && mGiftCard.getPaymentCardBalance() != null)
                balanceAmount = mGiftCard.getPaymentCardBalance().getTotalAvailableAmount();
            if (balanceAmount < 0)
                balanceAmount = 0D;
        }
        mBalanceTv.setText("$" + balanceAmount);
    }

    /**
     * Opens the amount dialog for a reload. The entered amount returns through
     * updateBalance(double), not through onPositiveChosen.
     */
    private void updateBalance() {
        String defaultText = "";
        String mask = getResources().getString(R.string.reload_card);
        String title = getResources().getString(R.string.reload_starbucks_card);
        String positiveBtnText = getResources().getString(R.string.reload);

        EditTextDialogFragmentV2 dialogFragment = EditTextDialogFragmentV2.newInstance(title, defaultText, mask, positiveBtnText, "", false);
        dialogFragment.show((MyCardsActivity) mCtx);
    }

    @Override
    public void onPositiveChosen(EditTextDialogFragmentV2 editTextDialogFragment) {
    }

    @Override
    public void onCancel(EditTextDialogFragmentV2 fragment) {

    }

    /**
     * Sends a reload of the given amount for this card through the sample restaurant. Nothing
     * happens when there is no card or no sample restaurant.
     */
    @Override
    public void updateBalance(double balance) {
        if (mGiftCard != null) {
            Restaurant restaurant = Utils.getSampleRestaurant(getContext());
            if (restaurant != null) {
                showProgressDialog();
                ((MyCardsActivity) mCtx).getCustomerManager().reloadCustomerCard(restaurant, mGiftCard, new Amount(balance), this);
            }
        }
    }

    @Override
    public void scanCreditCard() {

    }

    /**
     * Hands the base activity's customer manager to the dialog that asks for it.
     */
    @Override
    public CustomerServiceManager provideCustomerManager() {
        return getBaseActivity().getCustomerManager();
    }
}
