/*
 * Shows one customer's loyalty card as a barcode image, a balance line and add, edit and delete
 * actions. onCreateView reads the card, customer and program from the arguments and binds the
 * views. Edits and deletes go through the host activity's customer manager, which reports back
 * through the OnUserCardsChangedListener methods here. Most of those callbacks hide the progress
 * dialog shown before the request and then switch the card, add and footer layouts. mCtx is cast
 * to MyCardsActivity for these actions, so the fragment must be hosted by that activity.
 */
package com.lorlalin.core.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.requests.task.TaskRequest;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.signup.SignUpActivity;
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
import com.lorlalin.core.imageutils.ImageLoader;
import com.lorlalin.core.new_arch.my_cards.MyCardsActivity;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MembershipRestaurantFragment extends BaseFragment<BaseActivity> implements View.OnClickListener, EditTextDialogFragment.Callback, OnUserCardsChangedListener {
    private static final String FTAG_PROGRESS = "PROGRESS";
    private ProgressBar progressBar;
    private ImageView barcodeImgView;
    private TextView barcodeView;
    private EditTextDialogFragment dialogFragment;
    private TextView balanceTv;
    private TextView balanceType;
    private Customer mCustomer;
    private ImageLoader mImageLoader = null;
    private LinearLayout mAddLoyaltyCardView;
    private LinearLayout mCardLayout;
    private RelativeLayout mFooterLayout;
    private CustomerCard mLoyaltyCard = null;
    private LoyaltyProgram mProgram;
    private ImageView moreInfo;
    private Context mCtx;
    /**
     * Static, so every instance shares one value and the most recent newInstance call sets it for
     * all of them.
     */
    private static boolean hideEditOptions = false;

    /**
     * The card and program go into the arguments only when non-null, and onCreateView checks
     * containsKey, so a missing card or program stays null. The boolean goes into the static field
     * rather than the bundle.
     */
    public static MembershipRestaurantFragment newInstance(Context ctx, CustomerCard card, Customer customer, LoyaltyProgram program, boolean mshowEditOptions) {
        MembershipRestaurantFragment loyaltyCardFragment = new MembershipRestaurantFragment();
        Bundle args = new Bundle();
        if (card != null) {
            args.putParcelable("customerCard", card);
        }
        args.putParcelable("customer", customer);
        if (program != null) {
            args.putParcelable("program", program);
        }
        loyaltyCardFragment.setArguments(args);
        hideEditOptions = mshowEditOptions;
        return loyaltyCardFragment;
    }

    @Override
    public @NonNull
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Cached because addNewCard, deleteCard and click cast this context to MyCardsActivity.
        mCtx = getContext();
        // Dereferenced without a null check, so the fragment must be created through newInstance.
        Bundle args = getArguments();
        mImageLoader = new ImageLoader(getContext(), R.drawable.loyalty_placeholder);
        mCustomer = args.getParcelable("customer");

        if (args.containsKey("customerCard")) {
            mLoyaltyCard = args.getParcelable("customerCard");
        }
        if (args.containsKey("program")) {
            mProgram = args.getParcelable("program");
        }

        View view = inflater.inflate(R.layout.fragment_loyality_card, container, false);

        balanceTv = (TextView) view.findViewById(R.id.balance_text);
        balanceType = (TextView) view.findViewById(R.id.balance_type);
        mAddLoyaltyCardView = (LinearLayout) view.findViewById(R.id.add_card_lay);
        mCardLayout = (LinearLayout) view.findViewById(R.id.main_loyalty_lay);
        mFooterLayout = (RelativeLayout) view.findViewById(R.id.footer_lay);
        barcodeImgView = (ImageView) view.findViewById(R.id.barcode_img);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        barcodeView = (TextView) view.findViewById(R.id.barcode);
        // Only the add-card layout is wired to onClick in this method.
        mAddLoyaltyCardView.setOnClickListener(this);

        return view;
    }


    /**
     * Turns the string into a Barcode and sets it to an image view
     *
     * @param string The string to be converted into a barcode
     */
    private void generateBarcodeString(final String string) {
        // 250dp is converted to pixels and used for both width and height, so the barcode bitmap
        // is square.
        int barcodeSize = Utils.dpToPx(mCtx, 250.0F);

        // Encoding runs inside a TaskRequest started with executeAsync, and the bitmap reaches the
        // handler's onSuccess. If encoding throws WriterException, null is returned and
        // setImageBitmap(null) leaves the image empty while the text is still set.
        new TaskRequest<Bitmap>() {
            @Override
            public Bitmap executeTask(@NonNull RequestContext context, Bundle args) throws ResponseError, RequestCanceledException {
                Bitmap barcode = null;
                try {
                    barcode = Utils.encodeAsBitmap(string, BarcodeFormat.CODE_128, barcodeSize, barcodeSize);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                return barcode;
            }
        }.executeAsync(new RequestStateHandler<Bitmap>(getActivity(), false) {
            @Override
            protected void onSuccess(Bitmap result) {
                // If the fragment was detached while encoding, the view update is skipped.
                if (MembershipRestaurantFragment.this.getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                barcodeImgView.setImageBitmap(result);
                barcodeView.setText(string);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; other ids are ignored.
        if (v.getId() == R.id.edit) {
            editCard();
        } else if (v.getId() == R.id.delete) {
            deleteCard();
        } else if (v.getId() == R.id.add_card_lay) {
            addNewCard();
        }


    }


    /**
     * Open the view to add a new card
     */
    private void addNewCard() {
        ActivityNav.gotoAddNewLoyalty((MyCardsActivity) mCtx);
    }

    /**
     * Attempts to delete the card for a customer.
     */
    private void deleteCard() {
        // The sample restaurant is only a precondition: a null value stops the delete before any
        // dialog or request.
        final Restaurant sampleRestaurant = Utils.getSampleRestaurant(getContext());
        if (mCustomer == null || mLoyaltyCard == null || sampleRestaurant == null) {
            return;
        }
        // The dialog shown here is hidden by onUserCardRemoved or onError when the customer
        // manager reports back.
        showProgressDialog();

        ((MyCardsActivity) mCtx).getCustomerManager().removeCustomerCard(mLoyaltyCard, this);
    }


    /**
     * Opens the view to edit a card
     */
    private void editCard() {
        // mLoyaltyCard is read without a null check, so editing needs a card to be present. The
        // card and its number are passed as extras, and the PendingTransition extra carries the
        // animations for leaving the next screen.
        Intent intent = new Intent(mCtx, SignUpActivity.class);
        intent.putExtra("orderCount", true);
        intent.putExtra("card_number", mLoyaltyCard.getNumber());
        intent.putExtra("loyalty_card", (Parcelable) mLoyaltyCard);
        PendingTransition pendingTransition = new PendingTransition(R.anim.slide_out, R.anim.slide_in_down);

        intent.putExtra("PENDING_TRANSITION", pendingTransition);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out);
    }


    /**
     * Reads the new number from the last dialog passed to onPositiveChosen and asks the customer
     * manager to update the card. The result arrives in onUserCardUpdated or onError.
     */
    private void click() {

        final Restaurant sampleRestaurant = Utils.getSampleRestaurant(getContext());
        if (mCustomer == null || mLoyaltyCard == null || sampleRestaurant == null) {
            return;
        }

        String newCardNumber = dialogFragment.getEditText().getText().toString();
        // Empty input returns quietly, with no progress dialog and no request.
        if (newCardNumber == null || newCardNumber.isEmpty()) {
            return;
        }

        // The new card is always typed as Loyalty, using the enum constant's name as the string.
        AddCustomerCard addCustomerCard = new AddCustomerCard(true, newCardNumber, Card.CardType.Loyalty.name());
        if (addCustomerCard != null) {
            showProgressDialog();
            ((MyCardsActivity) mCtx).getCustomerManager().updateCustomerCard(mLoyaltyCard, addCustomerCard, this);
        }
    }

    /**
     * Keeps only cards whose type string equals the Loyalty name. For example, a customer with
     * only a payment card gives an empty list, which hides the card layout and makes the footer
     * INVISIBLE. The add-card view is hidden in both branches.
     */
    @Override
    public void onUserCardsChanged(Customer customer) {

        hideProgressDialog();
        List<CustomerCard> mCards = new ArrayList<>();
        if(customer.getCustomerCards() != null && !customer.getCustomerCards().isEmpty()) {
            for (CustomerCard c : customer.getCustomerCards()) {
                // Every card's type must be non-null, because equals is called on it.
                if (c.getCardType().equals(Card.CardType.Loyalty.name())) {
                    mCards.add(c);
                }
            }
        }

        if (mCards.isEmpty()) {
            mAddLoyaltyCardView.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.GONE);
            mFooterLayout.setVisibility(View.INVISIBLE);
        } else {
            mAddLoyaltyCardView.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.VISIBLE);
            mFooterLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Balance changes are ignored here; the balance text changes only through onUserCardUpdated.
     */
    @Override
    public void onUserBalanceChanged(PaymentCardBalance paymentCardBalance) {

    }

    @Override
    public void onError(ResponseError error) {
        // The dialog is hidden for every error, but an alert is shown only when an error object is
        // present.
        hideProgressDialog();
        if (error != null) {
            AlertFragment.newInstance(error.getLocalizedMessage()).show(getFragmentManager());
        }
    }

    @Override
    public void onUserCardUpdated(CustomerCard card, PaymentCardBalance paymentCardBalance) {
        hideProgressDialog();
        // With no balance the barcode and balance text keep their earlier content.
        if (paymentCardBalance != null) {
            updateCardProfile(card, paymentCardBalance);
        }
    }

    @Override
    public void onUserCardRemoved(CustomerCard customerCard, PaymentCardBalance paymentCardBalance, List<CustomerCard> mCards) {
        hideProgressDialog();
        // After a removal the card, add view and both balance texts are hidden. The footer is made
        // INVISIBLE so it keeps its space in the layout.
        mAddLoyaltyCardView.setVisibility(View.GONE);
        mCardLayout.setVisibility(View.GONE);
        balanceTv.setVisibility(View.GONE);
        balanceType.setVisibility(View.GONE);
        mFooterLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUserCardsAdded(Customer customer, CustomerCard card) {

    }

    /**
     * The barcode is built from the balance's number, not from the CustomerCard.
     */
    private void updateCardProfile(CustomerCard card, PaymentCardBalance paymentCardBalance) {

        String barcodeString = paymentCardBalance.getNumber();
        generateBarcodeString(barcodeString);

        double balance = paymentCardBalance.getTotalAvailableAmount();
        double mPoints = paymentCardBalance.getTotalAvailableAmountInPoints();

        // Both doubles print with Java's default formatting. For example, 12.5 and 250.0 give
        // "$12.5 / 250.0 Points".
        balanceTv.setText("$" + balance + " / " + String.valueOf(mPoints) + " Points");

    }

    @Override
    public void onPositiveChosen(EditTextDialogFragment editTextDialogFragment) {
        // Stored so that click, and any later onCallback, can read this dialog's edit text.
        dialogFragment = editTextDialogFragment;
        click();
    }

    @Override
    public void onCancel(EditTextDialogFragment editTextDialogFragment) {

    }

    @Override
    public void onCallback() {
        super.onCallback();
        // Reuses the dialog stored by the last onPositiveChosen, so one must have run first or
        // click fails on a null dialogFragment.
        click();
    }

    /**
     * Both helpers pass the current context to Utils, so show and hide must run while the fragment
     * is attached.
     */
    private void showProgressDialog() {
        Utils.showProgressDialog(getContext());

    }

    private void hideProgressDialog() {
        Utils.hideProgressDialog(getContext());
    }
}
