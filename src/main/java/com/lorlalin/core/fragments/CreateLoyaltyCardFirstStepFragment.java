/*
 * Runs the first step of adding a loyalty card: a program title plus two buttons, one to create a
 * digital card and one to enter an existing card number. The host activity must implement the
 * nested listener, which onAttach checks. Back, create and the final card number are all handed to
 * that listener. The title comes from stored payment programs unless a LoyaltyProgram arrives in
 * the arguments; that program then also decides which buttons show. The add button opens an
 * EditTextDialogFragment. Its positive result leads to addCustomerCard, which reads the dialog's
 * text, so the dialog must have been shown first.
 */
package com.lorlalin.core.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.LoyaltyProgram;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.utils.Utils;

import java.util.List;

public class CreateLoyaltyCardFirstStepFragment extends BaseFragment implements View.OnClickListener,
        EditTextDialogFragment.Callback {

    private CreateLoyaltyCardFirstStepFragmentListener mListener;
    String loyaltyProgramName = "";
    private EditTextDialogFragment dialogFragment;
    private String cardNumber;
    private Button mCreateLoyaltyCardButton;
    private Button mAddLoyaltyCardButton;
    private LoyaltyProgram loyaltyProgram;

    public CreateLoyaltyCardFirstStepFragment() {}

    public static CreateLoyaltyCardFirstStepFragment newInstance() {
        CreateLoyaltyCardFirstStepFragment fragment = new CreateLoyaltyCardFirstStepFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static CreateLoyaltyCardFirstStepFragment newInstance(LoyaltyProgram loyaltyProgram) {
        CreateLoyaltyCardFirstStepFragment fragment = new CreateLoyaltyCardFirstStepFragment();
        Bundle args = new Bundle();
        args.putParcelable("loyaltyProgram", loyaltyProgram);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the listener, the cast fails and is rethrown with the
            // host's name in the message, so the problem surfaces at attach time.
            mListener = (CreateLoyaltyCardFirstStepFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CreateLoyaltyCardFirstStepFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();

        View view = inflater.inflate(R.layout.fragment_create_loyalty_card, container, false);
        mCreateLoyaltyCardButton = (Button) view.findViewById(R.id.create_digital_card);
        // These are the defaults: create shown, add hidden. They change only when a LoyaltyProgram
        // was passed in the arguments.
        mCreateLoyaltyCardButton.setVisibility(View.VISIBLE);
        mAddLoyaltyCardButton = (Button) view.findViewById(R.id.add_loyalty_card);
        mAddLoyaltyCardButton.setVisibility(View.GONE);
        RelativeLayout backBtn = (RelativeLayout) view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onBackBtnCreateLoyaltyClicked();
            }
        });

        TextView mProgramNameTxt = (TextView) view.findViewById(R.id.program_name_tv);

        // Each of these calls reloads the stored program list through Utils.getPaymentProgram and
        // scans it again.
        if (getLoyaltyProgram() != null){
            mProgramNameTxt.setText(String.format(getResources().getString(R.string.add_a_programm),
                    getLoyaltyProgram().getProgramName()));
        } else if (getLoyaltyProgram() != null) {
            mProgramNameTxt.setText(String.format(getResources().getString(R.string.add_a_programm),
                    getLoyaltyProgram().getProgramName()));
        } else if (getLoyaltyAndGiftProgram() != null) {
            mProgramNameTxt.setText(String.format(getResources().getString(R.string.add_a_programm),
                    getLoyaltyAndGiftProgram().getProgramName()));
        } else {
            mProgramNameTxt.setText(String.format(getResources().getString(R.string.add_a_programm), ""));
        }

        // A missing key yields null with no exception. A null Bundle throws here, and the catch
        // then takes the name from the stored programs. Without a name the stored-program title
        // above is kept; showAddDialog sets loyaltyProgramName from the customer for its title.
        try {
            loyaltyProgram = args.getParcelable("loyaltyProgram");
        } catch (Exception e) {
            if (getLoyaltyProgram() != null) {
                loyaltyProgramName = getLoyaltyProgram().getProgramName();
            }
        }

        if (loyaltyProgram != null){
            mProgramNameTxt.setText(String.format(getResources().getString(R.string.add_a_programm), loyaltyProgram.getProgramName()));
            // The program's flags decide the buttons. An electronic-card program shows create. A
            // program that issues cards automatically hides add; otherwise add is shown so a
            // number can be typed in.
            mCreateLoyaltyCardButton.setVisibility(loyaltyProgram.isGetElectronicLoyaltyCard() ?
                    View.VISIBLE : View.GONE);
            mAddLoyaltyCardButton.setVisibility(loyaltyProgram.isGetLoyaltyCardAutomatically() ?
                    View.GONE : View.VISIBLE);
        } else if (!loyaltyProgramName.isEmpty()) {
            mProgramNameTxt.setText(String.format(getResources().getString(R.string.add_a_programm),
                    loyaltyProgramName));
        }

        mCreateLoyaltyCardButton.setOnClickListener(this);
        mAddLoyaltyCardButton.setOnClickListener(this);

        return view;
    }

    /**
     * A linear scan that returns the first program whose type is exactly "LoyaltyAndGift", or null
     * when the list has none.
     */
    public PaymentCardProgram getLoyaltyAndGiftProgram() {
        PaymentCardProgram pcp = null;
        List<PaymentCardProgram> paymentCardPrograms = Utils.getPaymentProgram(getContext());
        for (int i = 0; i < paymentCardPrograms.size(); i++) {
            if (paymentCardPrograms.get(i).getProgramType().equals("LoyaltyAndGift")) {
                pcp = paymentCardPrograms.get(i);
                break;
            }
        }
        return pcp;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.create_digital_card) {
            mListener.onCreateDigitalClicked();
        } else if (view.getId() == R.id.add_loyalty_card) {
            showAddDialog();
        }
    }

    private void showAddDialog() {
        String defaultText = "";
        String mask = getBaseActivity().getCustomerManager().getCustomer().getMaxLengthCardNumberFormat();
        loyaltyProgramName = getBaseActivity().getCustomerManager().getCustomer().getLoyaltyProgramName();
        String title = String.format(getContext().getResources().getString(R.string.enter_loyalty_card_number), loyaltyProgramName);
        String positiveBtnText = getContext().getResources().getString(R.string.btn_add_new_card);
        // The customer's card-number format is passed as the dialog's input mask, and the title is
        // filled with the customer's loyalty program name.
        dialogFragment = EditTextDialogFragment.newInstance(title, defaultText, mask, positiveBtnText, "", false, true);
        dialogFragment.setDisplayCloseIcon(true);
        dialogFragment.show(getFragmentManager());
    }

    @Override
    public void onPositiveChosen(EditTextDialogFragment editTextDialogFragment) {
        // The dialog reports its positive button through the Callback interface this fragment
        // implements. The card is added from the text still held in dialogFragment.
        addCustomerCard();
    }

    @Override
    public void onCancel(EditTextDialogFragment editTextDialogFragment) {}

    /**
     * Returns the first program, in stored order, whose type is "Loyalty" or "LoyaltyAndGift", or
     * null if neither appears.
     */
    public PaymentCardProgram getLoyaltyProgram() {
        PaymentCardProgram pcp = null;
        List<PaymentCardProgram> paymentCardPrograms = Utils.getPaymentProgram(getContext());
        for (int i = 0; i < paymentCardPrograms.size(); i++) {
            if (paymentCardPrograms.get(i).getProgramType().equals("Loyalty") ||
                    paymentCardPrograms.get(i).getProgramType().equals("LoyaltyAndGift")) {
                pcp = paymentCardPrograms.get(i);
                break;
            }
        }
        return pcp;
    }

    /**
     * Returns silently in three cases: the fragment is detached, there is neither a customer nor a
     * sample restaurant, or the entered text is empty. Only in the remaining case is the listener
     * called.
     */
    private void addCustomerCard() {
        if (getContext() != null) {
            Restaurant restaurant = Utils.getSampleRestaurant(getContext());
            if (getBaseActivity().getCustomerManager().getCustomer() == null && restaurant == null) {
                return;
            }
            cardNumber = dialogFragment.getEditText().getText().toString();
            if (cardNumber.isEmpty()) {
                return;
            }
            // Only spaces are removed, so "1234 5678 9012" becomes "123456789012", while dashes or
            // other characters pass through unchanged.
            cardNumber = cardNumber.replaceAll(" ", "");
            mListener.onAddCustomerCard(cardNumber);
        }
    }

    /**
     * This public entry runs the same path as the dialog's positive button. It reads
     * dialogFragment, so showAddDialog must already have run.
     */
    public void click() {
        addCustomerCard();
    }

    public interface CreateLoyaltyCardFirstStepFragmentListener {
        void onCreateDigitalClicked();
        void onBackBtnCreateLoyaltyClicked();
        void onAddCustomerCard(String cardNumber);
    }

}
