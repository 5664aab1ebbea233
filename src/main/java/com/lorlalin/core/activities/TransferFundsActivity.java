/*
 * Moves the balance of one card onto the customer's selected card after the user confirms.
 * onCreate reads the customer, the target card and the source card's balance from the intent,
 * shows both cards, and opens a yes/no dialog at once. Tapping the transfer row opens the dialog
 * again. Choosing yes calls transferCardBalance with the customer id, the target card id and the
 * source number. On success the new balance and the card go back to the caller and the screen
 * closes; on failure an error alert is shown.
 */
package com.lorlalin.core.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellaza.asyncrequest.ExecutionStateListener;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.fragments.dialogs.QuestionAlertFragment;
import com.lorlalin.core.imageutils.ImageLoader;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.Utils;

import java.util.Locale;

/**
 * Transfer funds from other card to default card
 */
public class TransferFundsActivity extends BaseActivity implements QuestionAlertFragment.Callback, View.OnClickListener {

    /**
     * Extra key under which the result intent returns the card the funds went to.
     */
    public static final String SELECTED_CARD_KEY = "selected_card_key";

    /**
     * Extra key under which the result intent returns the balance that transferCardBalance
     * produced.
     */
    public static final String TRANSFERRED_BALANCE_KEY = "transfered_balance";

    private TextView newCardBalance;

    /**
     * Customer whose id is sent with the transfer request, read from the "customer" extra.
     */
    private Customer mCustomer;

    /**
     * Card receiving the funds, read from the "defaultCard" extra; its card id, number, balance
     * and program image are used.
     */
    private CustomerCard selectedCard;

    /**
     * Balance of the card the funds come from, read from the "cardBalance" extra. Its number
     * identifies the source in the transfer, and its available amount is the figure the dialog
     * offers.
     */
    private PaymentCardBalance cardBalance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // With the up arrow hidden but the home button enabled, a tap on home reaches
        // onOptionsItemSelected, which finishes the activity.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);

        setActionBarBg();
        // initView and the dialog below read these fields, so they are loaded first.
        mCustomer = getIntent().getParcelableExtra("customer");
        selectedCard = getIntent().getParcelableExtra("defaultCard");
        cardBalance = getIntent().getParcelableExtra("cardBalance");
        setContentView(R.layout.activity_transfer_funds);
        initView();
        // The confirmation dialog opens at once, without the user first tapping the transfer row.
        showQuestionDialog(Utils.getAmountDecimalFormat().format(cardBalance.getTotalAvailableAmount()),
                Utils.getCardMask(selectedCard.getNumber()));

    }

    private void initView() {

        ImageView newCardImage = findImageView(R.id.new_card_image_view);
        TextView newCardNumber = (TextView)findTextView(R.id.new_card_number_text);
        newCardBalance = (TextView)findViewById(R.id.new_card_balance_text);

        ImageView myCardImage = findImageView(R.id.my_card_image_view);
        TextView myCardNumber = (TextView)findTextView(R.id.my_card_nuber_text);
        TextView myCardBalance = (TextView)findViewById(R.id.my_card_balance_text);

        LinearLayout fromNewToDefaultLayout = findLinearLayout(R.id.from_new_to_default_layout);
        fromNewToDefaultLayout.setOnClickListener(this);

        // Without a source balance, the new-card labels keep their layout text.
        if (cardBalance != null) {

            newCardNumber.setText(Utils.getCardMask(cardBalance.getNumber()));
            newCardBalance.setText("$" + Utils.getAmountDecimalFormat().format(cardBalance.getTotalAvailableAmount()));
        }

        // Both images show the selected card's program image; see setImageUrl.
        setImageUrl(myCardImage);
        setImageUrl(newCardImage);
        // The selected card shows its total amount unformatted, while the source card above shows
        // its available amount through the decimal format.
        myCardBalance.setText("$"+selectedCard.getPaymentCardBalance().getTotalAmount());
        myCardNumber.setText(Utils.getCardMask(selectedCard.getNumber()));
    }

    /**
     * Builds a 2x image path for the selected card's program in the device language. An empty path
     * falls back to loyalty_holder; otherwise an ImageLoader built with loyalty_placeholder
     * displays the URL.
     */
    private void setImageUrl(ImageView image){

        String imageLink = ImageUtils.getImage2XFullPath(this, selectedCard.getPaymentCardProgram().getImageLink(),
                Locale.getDefault().getLanguage());
        if (TextUtils.isEmpty(imageLink)) {

            image.setImageResource(R.drawable.loyalty_holder);
        } else {

            ImageLoader imageLoader = new ImageLoader(this, R.drawable.loyalty_placeholder);
            imageLoader.DisplayImage(imageLink, image);
        }
    }

    @Override
    public String getTrackableName() {
        return "TransferFunds";
    }

    private void setActionBarBg() {

        Drawable dr = getResources().getDrawable(com.lorlalin.core.R.drawable.ic_main_nav_bg_red_2x);
        dr.setColorFilter(new PorterDuffColorFilter(getResources().getColor(com.lorlalin.core.R.color.mgn_primary),
                PorterDuff.Mode.SRC_IN));
        getSupportActionBar().setBackgroundDrawable(dr);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCancel(QuestionAlertFragment editTextDialogFragment) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.from_new_to_default_layout) {

            showQuestionDialog(Utils.getAmountDecimalFormat().format(cardBalance.getTotalAvailableAmount()),
                    Utils.getCardMask(selectedCard.getNumber()));
        }
    }
    /**
     * The transfer_dialog string is formatted with the amount first and the masked card number
     * second. Callers pass the source's available amount and the selected card's mask.
     */
    public void showQuestionDialog(String amount, String cardNumber) {

        String messaage =  String.format(getResources().getString(R.string.transfer_dialog), amount, cardNumber);
        String positiveButtontext =  getResources().getString(R.string.yes);
        String negativeButtontext = getResources().getString(R.string.no);
        QuestionAlertFragment dialogFragment = QuestionAlertFragment.newInstance(messaage,positiveButtontext,
                negativeButtontext);

        dialogFragment.setDisplayCloseIcon(true);
        dialogFragment.show(this);
    }

    @Override
    public void onPositiveChosen(QuestionAlertFragment editTextDialogFragment) {

        // The dialog is hidden at the start of the response handler, for success and failure
        // alike.
        Utils.showProgressDialog(this);
        getCustomerManager().transferCardBalance(mCustomer.getId(), selectedCard.getCardId(),
                cardBalance.getNumber(), new ExecutionStateListener<PaymentCardBalance>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx,
                                                  @NonNull Response<PaymentCardBalance> response) {

                        Utils.hideProgressDialog(TransferFundsActivity.this);
                        if (response.hasResult()) {

                            // This local shadows the cardBalance field, so the caller receives the
                            // balance returned by transferCardBalance, not the one passed in.
                            PaymentCardBalance cardBalance = response.getResult();
                            Intent resultIntent = new Intent();
                            // The Parcelable casts pick the putExtra overload that stores the
                            // objects as parcelables.
                            resultIntent.putExtra(TRANSFERRED_BALANCE_KEY, (Parcelable)cardBalance);
                            resultIntent.putExtra(SELECTED_CARD_KEY, (Parcelable)selectedCard);
                            // The caller receives result code 1233 together with both extras, then
                            // this screen closes.
                            setResult(1233, resultIntent);
                            finish();
                        } else {

                            // The error's localized message is passed for both text arguments of
                            // the alert.
                            Utils.showErrorAlert(TransferFundsActivity.this, response.getError().getLocalizedMessage(),
                                    response.getError().getLocalizedMessage());
                        }
                    }
                });
    }
}
