/*
 * Collects the loyalty card holder's profile fields (postal code, gender and birth date) either
 * during sign-up or when editing an existing loyalty card, and sends them to the host
 * SignUpActivity. A factory method puts the customer, program and optional edit-mode values into
 * the arguments. onCreateView reads them and hides most controls. onActivityCreated pulls the
 * customer from the host and calls setFields, which shows each field only when the program's
 * CardHolderProfileFields defines it. The fragment and its two inner spinner adapters share
 * mutable state: mBirthdate (day-month-year with dashes), mGender and the display string
 * mCurrentDate. Card-number verification goes out through the customer manager and returns through
 * onCardHolderProfileVerified or onError.
 */
package com.lorlalin.core.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.signup.SignUpActivity;
import com.lorlalin.core.api.model.AddCustomerCard;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.CardHolderData;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.UpdateLoyaltyCardRequest;
import com.lorlalin.core.api.model.loyaltyProgram.CardHolderProfileFields;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.managers.handlers.VerifyCardHolderProfile;
import com.lorlalin.core.utils.Utils;

import java.lang.reflect.Field;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for every button, as the callback for card-holder verification and as
 * the selection listener for the gender spinner. It therefore routes all user actions and server
 * results through the methods below.
 */
public class FillLoyaltyCardFieldsFragment extends BaseFragment implements View.OnClickListener, VerifyCardHolderProfile, AdapterView.OnItemSelectedListener {
    private static final String TAG = FillLoyaltyCardFieldsFragment.class.getSimpleName();
    /**
     * Set from the arguments in onCreateView, then replaced in onActivityCreated by the customer
     * the host activity returns. The host's copy is the one the sign-up buttons fill in.
     */
    private Customer customerData;
    /**
     * Source of the CardHolderProfileFields that decide which inputs appear and which are
     * required. setFields, showErrorFields and isValidValues all read it without a null check.
     */
    private PaymentCardProgram mProgram;
    private Spinner mBirtdateSpinner;
    private TextView mBirtdateSpinnerLabel;
    private RelativeLayout mBirthDateSpinnerLayout;
    private Spinner mGenderSpinner;
    private TextView mGenderSpinnerLay;
    private RelativeLayout mGenderSpinnerLayout;
    BaseActivity mBaseActivityObj;
    private Button mButtonSignup;
    private Button mGetMyCard;
    private Button mAddLoyaltyCard;
    private Button mSaveButton;
    /**
     * Stored as day-month-year joined by dashes, e.g. "05-03-1990". It stays empty until the date
     * picker, the edited card or a verification result supplies a value.
     */
    private String mBirthdate = "";
    /**
     * Text shown in the collapsed birth date spinner. The date adapter copies it into its single
     * list entry when constructed, and into its cached view when that view is first built.
     */
    String mCurrentDate;
    /**
     * Holds one of the localized labels in genders once the user picks one. It may also hold the
     * raw gender string that came from the card holder data.
     */
    private String mGender = "";
    /**
     * True selects edit mode, in which the card number is editable, the save button replaces the
     * sign-up buttons, and the fields are prefilled from mLoyaltyCard.
     */
    private boolean mEditCardNumberFlag;
    private EditText mSignupPostalCode;
    private View mView;
    private String mCardNumber;
    private EditTextDialogFragment dialogFragment;
    private EditText mCardNumberTv;
    private RelativeLayout mEmailEditLayout;
    private ImageView mCheckImage, mWarningIcon;
    private TextView mErrorLayout;
    /**
     * Supplies the existing holder data in edit mode. setFields reads it there without checking it
     * for null first.
     */
    private CustomerCard mLoyaltyCard;
    private SpinnerDropDownAdapterV2 genderAdapter;
    private SpinnerDropDownDatePickerAdapter birthdayAdapter;
    /**
     * Built in setFields in a fixed order: male, female, not specified. Spinner positions and
     * indexOf lookups depend on this order.
     */
    private ArrayList<String> genders;
    /**
     * When true, the fragment is shown inside the card screen: its action bar is hidden, and
     * focusing the card number no longer disables the save button.
     */
    private boolean isCardScreen;
    /**
     * The host activity seen through FragmentsInteraction; used only to fetch the current
     * customer.
     */
    FragmentsInteraction customerDataProvider;

    /**
     * Creates the sign-up variant. No card number, edit flag or loyalty card is stored, so
     * onCreateView leaves those fields at their defaults (null or false).
     */
    public static FillLoyaltyCardFieldsFragment newInstance(Customer data, PaymentCardProgram programData, boolean isFromCardScreen) {
        FillLoyaltyCardFieldsFragment f = new FillLoyaltyCardFieldsFragment();
        Bundle args = new Bundle();
        args.putParcelable("customer", data);
        args.putParcelable("customerProgram", programData);
        args.putBoolean("isFromCardScreen", isFromCardScreen);
        f.setArguments(args);
        return f;
    }

    public FillLoyaltyCardFieldsFragment() {

    }

    /**
     * Creates the variant that can edit an existing card. The program is passed as a bare
     * Parcelable, and onCreateView reads it back as a PaymentCardProgram.
     */
    public static FillLoyaltyCardFieldsFragment newInstance(Customer customer, Parcelable parcelable, boolean editCardNumber, boolean isFromCardScreen, String cardNumber, CustomerCard loyaltyCard) {
        FillLoyaltyCardFieldsFragment f = new FillLoyaltyCardFieldsFragment();
        Bundle args = new Bundle();
        args.putParcelable("customer", customer);
        args.putParcelable("customerProgram", parcelable);
        args.putBoolean("isFromCardScreen", isFromCardScreen);
        args.putString("card_number", cardNumber);
        args.putBoolean("edit_card_flag", editCardNumber);
        args.putParcelable("loyalty_card", loyaltyCard);
        f.setArguments(args);
        return f;
    }

    /**
     * The host must be both a BaseActivity and a FragmentsInteraction. If either cast fails, a new
     * ClassCastException with a descriptive message is thrown, so the fragment cannot attach to
     * any other activity.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        try {
            mBaseActivityObj = (BaseActivity) activity;
            customerDataProvider = (FragmentsInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CreateLoyaltyCardFirstStepFragmentListener and FillLoyaltyInteraction");
        }
    }

    /**
     * Runs after onCreateView, so mView is already inflated. setFields is deferred to this point
     * because it needs the host's customer and mBaseActivityObj, and both are available by now.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        customerData = customerDataProvider.getCustomer();
        if (mView != null) {
            setFields(mView);
        }
    }

    /**
     * Optional arguments are read only when present, so the sign-up variant keeps the null and
     * false defaults for its card number, edit flag and loyalty card.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        customerData = args.getParcelable("customer");
        mProgram = args.getParcelable("customerProgram");
        if(args.containsKey("card_number"))
        mCardNumber = args.getString("card_number");
        if(args.containsKey("edit_card_flag"))
        mEditCardNumberFlag = args.getBoolean("edit_card_flag");
        if(args.containsKey("loyalty_card"))
        mLoyaltyCard = args.getParcelable("loyalty_card");
        if(args.containsKey("isFromCardScreen"))
        isCardScreen = args.getBoolean("isFromCardScreen");

        // The root view is kept in mView so that onActivityCreated can hand it to setFields later.
        mView = inflater.inflate(R.layout.fragment_fill_loyalty_fields, container, false);

        com.lorlalin.core.ui.widgets.TextView title = (com.lorlalin.core.ui.widgets.TextView) mView.findViewById(R.id.title_custom_ab);
        title.setText(R.string.new_loyalty_card);

            mEmailEditLayout = (RelativeLayout) mView.findViewById(R.id.edit_lay);
            mCheckImage = (ImageView) mView.findViewById(R.id.check_imageview);
            mWarningIcon =(ImageView) mView.findViewById(R.id.warning_image_view);
            mErrorLayout =(TextView) mView.findViewById(R.id.error_view);

        mButtonSignup = (Button) mView.findViewById(R.id.btn_sign_up);
        mGetMyCard = (Button) mView.findViewById(R.id.get_my_card);
        mAddLoyaltyCard = (Button) mView.findViewById(R.id.add_my_card);
            mSaveButton = (Button) mView.findViewById(R.id.save_btn);
        mSaveButton.setOnClickListener(this);
            mButtonSignup.setOnClickListener(this);
        mAddLoyaltyCard.setOnClickListener(this);

        mCardNumberTv = (EditText) mView.findViewById(R.id.email_tv);
        mSignupPostalCode = (EditText) mView.findViewById(R.id.sign_up_postal_code_new);
        mBirtdateSpinner = (Spinner) mView.findViewById(R.id.sign_up_birthdate);
        mBirthDateSpinnerLayout=(RelativeLayout)mView.findViewById(R.id.birthdate_spinner_lay);
        mGenderSpinner = (Spinner) mView.findViewById(R.id.sign_up_gender);
        RelativeLayout actionBar = (RelativeLayout) mView.findViewById(R.id.action_bar);
        // On the card screen the text colors switch to the main text color, the background becomes
        // a flat color, and save starts enabled. Otherwise only the back button needs a listener,
        // since the action bar stays visible.
        if (isCardScreen) {
            ((com.lorlalin.core.ui.widgets.TextView) mView.findViewById(R.id.to_redeem)).setTextColor(getResources().getColor(R.color.main_text_color));
            ((com.lorlalin.core.ui.widgets.TextView) mView.findViewById(R.id.send_your_relevant_offers)).setTextColor(getResources().getColor(R.color.main_text_color));
            mView.findViewById(R.id.root_s).setBackground(null);
            mView.findViewById(R.id.root_s).setBackgroundColor(getResources().getColor(R.color.menu_item_bg));
                mSaveButton.setAlpha(1f);
                mSaveButton.setEnabled(true);
            actionBar.setVisibility(View.GONE);
        } else {
            RelativeLayout backBtn = (RelativeLayout) mView.findViewById(R.id.back_btn);
            backBtn.setOnClickListener(this);
        }
        mBirtdateSpinnerLabel = (TextView) mView.findViewById(R.id.label_birthdate);
        mGenderSpinnerLay = (TextView) mView.findViewById(R.id.label_gender);

        // Every button and the gender controls start hidden. setFields later decides which of them
        // to show, based on the program and the edit mode.
        mGetMyCard.setVisibility(View.GONE);
        mButtonSignup.setVisibility(View.GONE);
            mSaveButton.setVisibility(View.GONE);
        mBirtdateSpinnerLabel.setVisibility(View.VISIBLE);
        mBirtdateSpinner.setVisibility(View.VISIBLE);
        mGenderSpinnerLayout = (RelativeLayout)mView.findViewById(R.id.gender_spinner_lay);
        mGenderSpinner.setVisibility(View.GONE);
        mGenderSpinnerLay.setVisibility(View.GONE);

        return mView;
    }

    /**
     * Configures the form in three phases: identity display and postal code depending on the app
     * settings, then the gender and birth date controls depending on the program's profile fields,
     * then edit-mode wiring. The phases must stay in this order, because edit mode uses the
     * genders list and the birthday adapter created before it.
     */
    protected void setFields(View view) {
        CardHolderProfileFields cardHolderProfileFields = mProgram.getCardHolderProfileFields();

        // With access codes in use, the postal code and the offers text are hidden. The customer's
        // name, email and phone appear as read-only labels on a disabled-looking background.
        if (mBaseActivityObj.getTacitApp().getSettings().getUseAccessCodes()) {
            mAddLoyaltyCard.setVisibility(View.VISIBLE);
            mGetMyCard.setVisibility(View.GONE);
            mSignupPostalCode.setVisibility(View.GONE);
            com.lorlalin.core.ui.widgets.TextView text = (com.lorlalin.core.ui.widgets.TextView) view.findViewById(R.id.send_your_relevant_offers);
                text.setVisibility(View.GONE);
            com.lorlalin.core.ui.widgets.TextView nameText = (com.lorlalin.core.ui.widgets.TextView) view.findViewById(R.id.label_name);
            com.lorlalin.core.ui.widgets.TextView emailText = (com.lorlalin.core.ui.widgets.TextView) view.findViewById(R.id.label_email);
            com.lorlalin.core.ui.widgets.TextView phoneText = (com.lorlalin.core.ui.widgets.TextView) view.findViewById(R.id.label_phone);

            if (customerData != null) {
                nameText.setVisibility(View.VISIBLE);
                emailText.setVisibility(View.VISIBLE);
                phoneText.setVisibility(View.VISIBLE);
                nameText.setText(customerData.getFirst() + " " + customerData.getLast());
                emailText.setText(customerData.getEmail());
                phoneText.setText(customerData.getPhone());
                phoneText.setBackground(getResources().getDrawable(R.drawable.disabled_round_corner));
                nameText.setBackground(getResources().getDrawable(R.drawable.disabled_round_corner));
                emailText.setBackground(getResources().getDrawable(R.drawable.disabled_round_corner));
            }
        } else if (mBaseActivityObj.getTacitApp().getName().toLowerCase().equals("bonapp")) {
            if (isNeedPostalCodeShow(cardHolderProfileFields)) {
                mSignupPostalCode.setVisibility(View.VISIBLE);
            } else {
                mSignupPostalCode.setVisibility(View.GONE);
            }
            com.lorlalin.core.ui.widgets.TextView nameText = (com.lorlalin.core.ui.widgets.TextView) view.findViewById(R.id.label_name);
            com.lorlalin.core.ui.widgets.TextView emailText = (com.lorlalin.core.ui.widgets.TextView) view.findViewById(R.id.label_email);
            com.lorlalin.core.ui.widgets.TextView phoneText = (com.lorlalin.core.ui.widgets.TextView) view.findViewById(R.id.label_phone);
            if (customerData != null) {
                nameText.setVisibility(View.VISIBLE);
                emailText.setVisibility(View.VISIBLE);
                phoneText.setVisibility(View.VISIBLE);
                nameText.setText(customerData.getFirst() + " " + customerData.getLast());
                emailText.setText(customerData.getEmail());
                phoneText.setText(customerData.getPhone());
                phoneText.setBackground(getResources().getDrawable(R.drawable.disabled_round_corner));
                nameText.setBackground(getResources().getDrawable(R.drawable.disabled_round_corner));
                emailText.setBackground(getResources().getDrawable(R.drawable.disabled_round_corner));
            }
        }
        // These lines run after both branches, so each path reaches this point with the add button
        // hidden and the get-my-card button shown. Edit mode below then replaces both with the
        // save button.
        mAddLoyaltyCard.setVisibility(View.GONE);
        mGetMyCard.setVisibility(View.VISIBLE);
        mGetMyCard.setOnClickListener(this);

        // Rebuilt on every call. The position of each label here is the position the gender
        // spinner reports to onItemSelected.
        genders = new ArrayList<>();
        genders.add(getResources().getString(R.string.male));
        genders.add(getResources().getString(R.string.female));
        genders.add(getResources().getString(R.string.not_specified));
        if (isNeedGenderSelectShow(cardHolderProfileFields)) {
            genderAdapter = new SpinnerDropDownAdapterV2(mBaseActivityObj, genders);
            mGenderSpinner.setOnItemSelectedListener(this);
            mGenderSpinner.setAdapter(genderAdapter);
            mGenderSpinnerLayout.setVisibility(View.VISIBLE);
            mGenderSpinner.setVisibility(View.VISIBLE);
            mGenderSpinnerLay.setVisibility(View.VISIBLE);
            // Tapping the label opens the spinner, so the whole row behaves as one control.
            mGenderSpinnerLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mGenderSpinner.performClick();
                }
            });

        } else {
            mGenderSpinnerLayout.setVisibility(View.GONE);
            mGenderSpinner.setVisibility(View.GONE);
            mGenderSpinnerLay.setVisibility(View.GONE);
        }

        // The adapter is built from the mCurrentDate value current at this moment. In edit mode
        // that value is still unset here, because the parsing further down runs after this point.
        if (isNeedBirthDateShow(cardHolderProfileFields)) {
            birthdayAdapter = new SpinnerDropDownDatePickerAdapter(mBaseActivityObj);
            mBirtdateSpinner.setAdapter(birthdayAdapter);
            mBirtdateSpinnerLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBirtdateSpinner.performClick();
                }
            });
            mBirtdateSpinnerLabel.setVisibility(View.VISIBLE);
            mBirtdateSpinner.setVisibility(View.VISIBLE);
            mBirthDateSpinnerLayout.setVisibility(View.VISIBLE);

        } else {
            mBirtdateSpinnerLabel.setVisibility(View.GONE);
            mBirtdateSpinner.setVisibility(View.GONE);
            mBirthDateSpinnerLayout.setVisibility(View.GONE);
        }
            // Edit mode: the card number becomes editable, the save button is the only action, and
            // the saved holder data is loaded into the form.
            if (mEditCardNumberFlag) {

                mEmailEditLayout.setVisibility(View.VISIBLE);
                mCardNumberTv.setVisibility(View.VISIBLE);
                mCardNumberTv.setText(mCardNumber);
                if (mCardNumber != null) {
                    mCardNumberTv.setSelection(mCardNumber.length());
                }

                mCardNumberTv.setEnabled(true);
                mCardNumberTv.setFocusable(true);
                mCardNumberTv.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                mCardNumberTv.setTextColor(mBaseActivityObj.getResources().getColor(R.color.main_text_color));
                mAddLoyaltyCard.setVisibility(View.GONE);
                mButtonSignup.setVisibility(View.GONE);
                mGetMyCard.setVisibility(View.GONE);
                    mSaveButton.setVisibility(View.VISIBLE);
                mSaveButton.setOnClickListener(this);

                // A birth date already held is kept; one is loaded from the card only when none is
                // set. The gender, by contrast, is always overwritten from the card's holder data
                // when that data exists.
                if ((mBirthdate == null || mBirthdate.isEmpty()) && mLoyaltyCard.getCardHolderData() != null) {
                    mBirthdate = mLoyaltyCard.getCardHolderData().getCardHolderBirthDate();
                }
                if (mLoyaltyCard.getCardHolderData() != null) {
                    mGender = mLoyaltyCard.getCardHolderData().getCardHolderGender();
                }
                // The stored gender is looked up by exact text among the localized labels to
                // choose the spinner position.
                if (mGender != null && !mGender.isEmpty()) {
                    mGenderSpinner.setSelection(genders.indexOf(mGender));
                }
                // Example: "05-03-1990" splits into day "05", month "03" and year "1990". The
                // month becomes "3", formatMonth(2) gives "March" in an English locale, and
                // mCurrentDate becomes "March 05, 1990".
                if (mBirthdate != null && !mBirthdate.isEmpty()) {
                    String[] arr = mBirthdate.split("-");
                    if (arr != null && arr.length != 0) {
                        String mDay = arr[0];
                        String mMonth = arr[1];
                        // A leading zero is stripped only when the month string begins with "0".
                        // For example, "10" is left alone because its zero is at index 1.
                        if (mMonth.contains("0")) {
                            if (mMonth.indexOf("0") == 0) {
                                mMonth = mMonth.replace("0", "");
                            }
                        }
                        String mYear = arr[2];

                        String monthname = formatMonth((Integer.valueOf(mMonth)) - 1, Locale.getDefault());
                        mCurrentDate = (String.valueOf(monthname) + " " + String.valueOf(mDay) + ", " + String.valueOf(mYear));
                    }
                    // Asks the birth date spinner to redraw after mCurrentDate has changed.
                    if (birthdayAdapter != null) {
                        birthdayAdapter.notifyDataSetChanged();
                    }
                }
                if (mLoyaltyCard != null) {
                    if (mLoyaltyCard.getCardHolderData() != null) {
                        mSignupPostalCode.setText(mLoyaltyCard.getCardHolderData().getCardHolderPostalCode());
                    }
                }
                // This later call replaces the Next action set above, so the keyboard shows Done
                // for the card number.
                mCardNumberTv.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // Pressing Done on the keyboard starts card verification. It reports the action as
                // handled only for Done, so other editor actions follow the default behaviour.
                mCardNumberTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            verifyCardProfile();
                            handled = true;
                        }
                        return handled;
                    }
                });
                // Leaving the card number field starts verification. Entering it outside the card
                // screen dims and disables save until onCardHolderProfileVerified enables it
                // again.
                mCardNumberTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            verifyCardProfile();
                        } else {
                            if (!isCardScreen) {

                                    mSaveButton.setEnabled(false);
                                    mSaveButton.setAlpha(0.6f);
                            }
                        }
                    }
                });
            } else {
                // Outside edit mode the save button stays hidden, so only the sign-up buttons
                // remain.
                mSaveButton.setVisibility(View.GONE);
        }
    }

    /**
     * A field counts as shown whenever the program supplies its definition object. A null
     * CardHolderProfileFields hides all three optional fields.
     */
    private boolean isNeedPostalCodeShow(CardHolderProfileFields cardHolderProfileFields) {
        return cardHolderProfileFields != null && cardHolderProfileFields.getCardHolderPostalCode() != null;
    }

    private boolean isNeedBirthDateShow(CardHolderProfileFields cardHolderProfileFields) {
        return cardHolderProfileFields != null && cardHolderProfileFields.getCardHolderBirthDate() != null;
    }

    private boolean isNeedGenderSelectShow(CardHolderProfileFields cardHolderProfileFields) {
        return cardHolderProfileFields != null && cardHolderProfileFields.getCardHolderGender() != null;
    }

    /**
     * Each button copies the collected values somewhere different. Sign-up copies them unchecked
     * and passes an empty card number. Get-my-card validates first. Add-my-card also passes the
     * typed card number. Save builds an update request for the card. Each path calls the activity
     * only after checking it is a SignUpActivity.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_sign_up) {
            customerData.setBirthdate(mBirthdate);
            customerData.setGender(mGender);
            customerData.setPostalCode(mSignupPostalCode.getText().toString());
            if (mBaseActivityObj instanceof SignUpActivity) {
                ((SignUpActivity) mBaseActivityObj).signUp(customerData, "");
            }
        } else if (view.getId() == R.id.get_my_card) {
            if (isValidValues()) {
                customerData.setBirthdate(mBirthdate);
                customerData.setGender(mGender);
                // The postal code is copied only when something was typed, so a postal code the
                // customer already holds is kept.
                if (mSignupPostalCode.getText().toString() != null && !mSignupPostalCode.getText().toString().isEmpty()) {
                    customerData.setPostalCode(mSignupPostalCode.getText().toString());
                }
                if (mBaseActivityObj instanceof SignUpActivity)
                    ((SignUpActivity) mBaseActivityObj).signUp(customerData, "");
            } else {
                showErrorFields();
            }
        } else if (view.getId() == R.id.add_my_card) {
            if (isValidValues()) {
                customerData.setBirthdate(mBirthdate);
                customerData.setGender(mGender);
                customerData.setPostalCode(mSignupPostalCode.getText().toString());
                if (mBaseActivityObj instanceof SignUpActivity) {
                    ((SignUpActivity) mBaseActivityObj).signUp(customerData, mCardNumberTv.getText().toString());
                }
            } else {
                showErrorFields();
            }
        } else if (view.getId() == R.id.save_btn) {
            CardHolderData data = new CardHolderData();
            data.setCardHolderBirthDate(mBirthdate);
            data.setCardHolderGender(mGender);
            // Spaces are removed from the postal code before sending, e.g. "H2X 1Y4" becomes
            // "H2X1Y4".
            data.setCardHolderPostalCode(mSignupPostalCode.getText().toString().replaceAll(" ", ""));
            UpdateLoyaltyCardRequest update = new UpdateLoyaltyCardRequest(mCardNumberTv.getText().toString(), data);
            if (mBaseActivityObj instanceof SignUpActivity) {
                ((SignUpActivity) mBaseActivityObj).updateCard(update);
            }
        }else if(view.getId()==R.id.back_btn){
            // Forgets the card number both in the field and in the view before returning to the
            // add-existing-card screen.
            clearDataCardNumberData();
            ((SignUpActivity)mBaseActivityObj).gotoAddExistingCardtScreen();
        }
    }

    private void clearDataCardNumberData() {
        mCardNumber=null;
        mCardNumberTv.setText("");
    }

    /**
     * This returns quietly when there is no customer, no sample restaurant, no card number dialog
     * or an empty card number.
     */
    public void click() {
        // Reads the card number from the dialog's edit text and registers it as a Loyalty card
        // through the customer manager. The SignUpActivity itself is passed as the result
        // callback, and the progress dialog stays up until that side responds.
        Restaurant data = Utils.getSampleRestaurant(getContext());
        if (customerData == null || data == null || dialogFragment == null) {
            return;
        }
        String cardNumber = dialogFragment.getEditText().getText().toString();

        if (cardNumber == null || cardNumber.isEmpty()) {
            return;
        }
        AddCustomerCard newCard = new AddCustomerCard(true, cardNumber, Card.CardType.Loyalty.name());
        showProgressDialog();
        if (mBaseActivityObj instanceof SignUpActivity) {
            ((SignUpActivity) mBaseActivityObj).getCustomerManager().addCustomerCard(data, newCard, ((SignUpActivity) mBaseActivityObj));
        }
    }

    private void showProgressDialog() {
        // Activity.isDestroyed only exists from API 17 onward. On older devices, or once the
        // activity is gone, no dialog is shown.
        if (mBaseActivityObj != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !mBaseActivityObj.isDestroyed()) {
            Utils.showProgressDialog(getContext());
        }
    }

    private void hideProgressDialog() {
        Utils.hideProgressDialog(getContext());
    }

    /**
     * Merges the verified holder data into the form. An empty or missing birth date or gender
     * keeps the current value. The postal code field, however, is always rewritten and is cleared
     * when the data has none. It then shows the check icon and enables save.
     */
    @Override
    public void onCardHolderProfileVerified(CardHolderData data) {
        String postalCode;
        hideProgressDialog();
            if (data.getCardHolderBirthDate() != null && !data.getCardHolderBirthDate().isEmpty()) {
                mBirthdate = data.getCardHolderBirthDate();
            }
            postalCode = "";
            if (data.getCardHolderPostalCode() != null && !data.getCardHolderPostalCode().isEmpty()) {
                postalCode = data.getCardHolderPostalCode();
            }
            if (data.getCardHolderGender() != null && !data.getCardHolderGender().isEmpty()) {
                mGender = data.getCardHolderGender();
            }
            if (mBirthdate != null && !mBirthdate.isEmpty()) {
                String[] arr = mBirthdate.split("-");
                if (arr != null && arr.length != 0) {
                    String mDay = arr[0];

                    String mMonth = arr[1];
                    if (mMonth.contains("0")) {
                        if (mMonth.indexOf("0") == 0) {
                            mMonth = mMonth.replace("0", "");
                        }
                    }

                    String mYear = arr[2];

                    String monthname = formatMonth((Integer.valueOf(mMonth)) - 1, Locale.getDefault());
                    mCurrentDate = (String.valueOf(monthname) + " " + String.valueOf(mDay) + ", " + String.valueOf(mYear));
                }
                // The date adapter is rebuilt rather than refreshed, because it copies
                // mCurrentDate into its list and its cached view only once, when constructed.
                birthdayAdapter = new SpinnerDropDownDatePickerAdapter(mBaseActivityObj);
                mBirtdateSpinner.setAdapter(birthdayAdapter);
            }
            if (mGender != null && !mGender.isEmpty()) {
                if (genderAdapter != null) {
                    genderAdapter.notifyDataSetChanged();
                }
            }
            if (mSignupPostalCode != null) {
                mSignupPostalCode.setText(postalCode);
            }
            mCheckImage.setVisibility(View.VISIBLE);
            mWarningIcon.setVisibility(View.GONE);
                mSaveButton.setEnabled(true);
                mSaveButton.setAlpha(1f);
    }

    /**
     * Shows the warning state and disables save. An empty message leaves whatever text the error
     * view already showed.
     */
    @Override
    public void onError(String errorMessage) {
        hideProgressDialog();
        mCheckImage.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        mWarningIcon.setVisibility(View.VISIBLE);
        // The message is dereferenced directly, so it must not be null.
        if (!errorMessage.isEmpty()) {
            mErrorLayout.setText(errorMessage);
        }
            mSaveButton.setEnabled(false);
            mSaveButton.setAlpha(0.6f);
    }

    /**
     * Colors only the fields that are required but still missing, then shows the generic prompt in
     * the error view.
     */
    private void showErrorFields() {
        CardHolderProfileFields cardHolderProfileFields = mProgram.getCardHolderProfileFields();
        if (isPostalCodeRequired(cardHolderProfileFields)) {
            mSignupPostalCode.setHintTextColor(ContextCompat.getColor(getContext(), R.color.error_color));
        }
        if (isBirthdayRequired(cardHolderProfileFields)) {
            mBirtdateSpinnerLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.error_color));
        }
        if (isGenderRequired(cardHolderProfileFields)) {
            mGenderSpinnerLay.setTextColor(ContextCompat.getColor(getContext(), R.color.error_color));
        }
        mErrorLayout.setVisibility(View.VISIBLE);
        mErrorLayout.setText(R.string.enter_info_below);
    }

    /**
     * Valid when none of the three required-but-missing checks fires. A field the program does not
     * define can never block submission.
     */
    private boolean isValidValues() {
        CardHolderProfileFields cardHolderProfileFields = mProgram.getCardHolderProfileFields();
        return !isPostalCodeRequired(cardHolderProfileFields) &&
                !isBirthdayRequired(cardHolderProfileFields) &&
                !isGenderRequired(cardHolderProfileFields);
    }

    /**
     * Gender counts as missing only when no gender has been picked.
     */
    private boolean isGenderRequired(CardHolderProfileFields cardHolderProfileFields) {
        // Also requires that the program both defines the gender field and marks it as required.
        return (isNeedGenderSelectShow(cardHolderProfileFields)
                && cardHolderProfileFields.getCardHolderGender().isRequired()
                && (mGender == null || mGender.isEmpty()));
    }

    /**
     * Checks the spinner's selected item, not mBirthdate. That item is the single entry the date
     * adapter stored at construction, so it counts as missing when mCurrentDate was null at that
     * moment.
     */
    private boolean isBirthdayRequired(CardHolderProfileFields cardHolderProfileFields) {
        return isNeedBirthDateShow(cardHolderProfileFields)
                && cardHolderProfileFields.getCardHolderBirthDate().isRequired()
                && mBirtdateSpinner.getSelectedItem() == null;
    }


    /**
     * Missing means the postal code text is empty. Whitespace alone still counts as filled.
     */
    private boolean isPostalCodeRequired(CardHolderProfileFields cardHolderProfileFields) {
        return isNeedPostalCodeShow(cardHolderProfileFields)
                && cardHolderProfileFields.getCardHolderPostalCode().isRequired()
                && mSignupPostalCode.getText().toString().isEmpty();
    }

    /**
     * False until the first onItemSelected call. That first call comes from the spinner itself
     * when its adapter is set, so it is not treated as a user choice.
     */
    private boolean checkFlag = false;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (checkFlag && view != null) {
            mGender = genders.get(position);
            ((TextView) view).setText(mGender);
        } else if (mGender != null && view != null) {
            ((TextView) view).setText(mGender);
        }
        checkFlag = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * The collapsed view always shows mGender rather than the item at its position, while each
     * drop-down row shows its own label.
     */
    class SpinnerDropDownAdapterV2 extends BaseAdapter implements SpinnerAdapter {
        Context context;
        List<String> mItems = null;

        SpinnerDropDownAdapterV2(Context ctx, List<String> items) {
            context = ctx;
            this.mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public String getItem(int pos) {
            return mItems.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A new view is created on every call. Tapping it records the label at this position as
         * the gender, hides the keyboard and reopens the spinner.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            com.lorlalin.core.ui.widgets.TextView text1 = new com.lorlalin.core.ui.widgets.TextView(context);
            text1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mGender = mItems.get(position);
                    Utils.hideKeyboard(mBaseActivityObj);
                    mGenderSpinner.performClick();
                }
            });
            text1.setPadding(0, 0, 10, 0);
            text1.setGravity(Gravity.RIGHT);
            text1.setTextColor(context.getResources().getColor(R.color.main_text_color));
            text1.setText(mGender);
            return text1;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            com.lorlalin.core.ui.widgets.TextView text = new com.lorlalin.core.ui.widgets.TextView(context);
            text.setBackgroundColor(Color.WHITE);
            // Each row spans the display width minus 20dp, with the height taken from the
            // social_button_height dimension.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(Utils.getDisplayWidth(context)
                    - Utils.dpToPx(context, 20),
                    (int) context.getResources().getDimension(R.dimen.social_button_height));
            text.setGravity(Gravity.CENTER);
            text.setTextColor(context.getResources().getColor(R.color.main_text_color));
            text.setText(mItems.get(position));
            text.setLayoutParams(params);
            return text;
        }
    }


    /**
     * Holds a single entry whose drop-down is a full DatePicker rather than a list of items.
     * Picking a date writes mBirthdate and mCurrentDate directly.
     */
    class SpinnerDropDownDatePickerAdapter extends BaseAdapter implements SpinnerAdapter {
        Context context;
        com.lorlalin.core.ui.widgets.TextView text;

        /**
         * names is declared below this constructor, but field initializers run before the
         * constructor body, so the list already exists when mCurrentDate is added.
         */
        SpinnerDropDownDatePickerAdapter(Context ctx) {
            context = ctx;
            names.add(mCurrentDate);
        }

        List<String> names = new ArrayList<>();

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public String getItem(int pos) {
            return names.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        /**
         * The collapsed view is built once and then reused. Its text is set only on creation, and
         * later changes reach it through onDateChanged.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            if (text == null) {
                text = new com.lorlalin.core.ui.widgets.TextView(context);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.hideKeyboard(mBaseActivityObj);
                        mBirtdateSpinner.performClick();
                    }
                });
                text.setPadding(0, 0, 10, 0);
                text.setGravity(Gravity.RIGHT);
                text.setTextColor(context.getResources().getColor(R.color.main_text_color));
                text.setText(mCurrentDate);

            }

            return text;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Decides whether the picker shows a real year or hides the year field.
            boolean collectBirthYear = mBaseActivityObj.getAppSettings().isCollectLoyaltyProgramBirthYear();

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            // A fresh picker is inflated on each call, and dates after the current moment cannot
            // be chosen.
            View v = inflater.inflate(R.layout.date_picker, null);
            final DatePicker picker = (DatePicker) v.findViewById(R.id.date_picker);
            picker.setMaxDate(new Date().getTime());
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Starts the picker at the stored date. For example, "05-03-1990" gives day 5, month
            // index 2 and year 1990. Without a stored date, the picker starts at today.
            if (mBirthdate != null && !mBirthdate.isEmpty()) {
                String[] array = mBirthdate.split("-");
                if (array[1].contains("0")) {
                    if (array[1].indexOf("0") == 0) {
                        array[1] = array[1].replace("0", "");
                    }
                }
                day = Integer.valueOf(array[0]);
                month = Integer.valueOf(array[1]) - 1;
                year = Integer.valueOf(array[2]);
                calendar.set(Calendar.DATE, day);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.YEAR, year);
            }
            // When the year is not collected, the starting year moves back 100 years, e.g. 1990
            // becomes 1890.
            int yearToSet = collectBirthYear ? year : year - 100;
            // Each change rewrites both shared values. For example, picking 5 March 1890 stores
            // mBirthdate "05-03-1890" and mCurrentDate "March 5" without the year. The cached
            // collapsed view is then updated with the new text.
            picker.init(yearToSet, month, day, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                    String monthname = formatMonth(datePicker.getMonth(), Locale.getDefault());
                    int day = datePicker.getDayOfMonth();
                    String dayName = String.valueOf(day);
                    if (day < 10) {
                        dayName = "0" + day;
                    }

                    int month = datePicker.getMonth() + 1;
                    String monthname2 = String.valueOf(month);
                    if (month < 10) {
                        monthname2 = "0" + month;
                    }
                    mCurrentDate = String.valueOf(monthname) + " " + String.valueOf(datePicker.getDayOfMonth());
                    mBirthdate = dayName + "-" + monthname2 + "-" + datePicker.getYear();
                    ((TextView) getView(position, convertView, parent)).setText(mCurrentDate);
                }
            });
            // Hide the year field when the birth year is not collected
            if (!collectBirthYear) {
                // Before Lollipop, the year control is found by reflection on the picker class's
                // declared fields named mYearPicker or mYearSpinner, and is hidden.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Field[] f = picker.getClass().getDeclaredFields();
                    for (Field field : f) {
                        if (field.getName().equals("mYearPicker") || field.getName().equals("mYearSpinner")) {
                            field.setAccessible(true);
                            Object yearPicker = new Object();
                            try {
                                yearPicker = field.get(picker);
                            } catch (IllegalAccessException e) {
                                Log.d(TAG, "getDropDownView: ");
                            }
                            ((View) yearPicker).setVisibility(View.GONE);
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop onward, the platform's "year" view id is looked up. The view
                    // is hidden only when both the id and the view exist.
                    int yearSpinnerId = Resources.getSystem().getIdentifier("year", "id", "android");
                    if (yearSpinnerId != 0) {
                        View yearSpinner = picker.findViewById(yearSpinnerId);
                        if (yearSpinner != null) {
                            yearSpinner.setVisibility(View.GONE);
                        }
                    }
                }
            }
            return v;

        }
    }

    /**
     * month is zero-based, matching Calendar and DatePicker, e.g. 2 gives "March" in an English
     * locale. The names come from DateFormatSymbols for the given locale.
     */
    public String formatMonth(int month, Locale locale) {
        DateFormatSymbols symbols = new DateFormatSymbols(locale);
        String[] monthNames = symbols.getMonths();
        return monthNames[month];
    }

    /**
     * Only dismisses the progress dialog started by click or verifyCardProfile.
     */
    public void update() {
        hideProgressDialog();
    }


    /**
     * Switches the form to adding a known card: it shows the card number and the add button in
     * place of the sign-up buttons. From the verified data it preselects the gender and fills the
     * postal code, but only when those values are non-empty.
     */
    public void setEmail(CardHolderData verified, String cardNumber) {
        mEmailEditLayout.setVisibility(View.VISIBLE);
        mCardNumberTv.setVisibility(View.VISIBLE);
        mCardNumberTv.setText(cardNumber);
        mAddLoyaltyCard.setVisibility(View.VISIBLE);
        mGetMyCard.setVisibility(View.GONE);
        mButtonSignup.setVisibility(View.GONE);
        if (verified != null) {
            String gender = verified.getCardHolderGender();
            String birthdate = verified.getCardHolderBirthDate();
            String postalCode = verified.getCardHolderPostalCode();
            if (gender != null && !gender.isEmpty()) {
                mGenderSpinner.setSelection(genders.indexOf(gender));
            }
            if (birthdate != null && !birthdate.isEmpty()) {
            }
            if (postalCode != null && !postalCode.isEmpty()) {
                mSignupPostalCode.setText(postalCode);
            }
        }
    }

    /**
     * Does nothing on API levels below 17 or once the activity is destroyed, the same guard
     * showProgressDialog uses. It clears the three status indicators and, when a card number was
     * entered, shows progress and starts verification. The result comes back through
     * onCardHolderProfileVerified or onError.
     */
    private void verifyCardProfile() {
        if (mBaseActivityObj == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || mBaseActivityObj.isDestroyed()) {
            return;
        }
        String cardNumber =  mCardNumberTv.getText().toString();
        mErrorLayout.setVisibility(View.GONE);
        mWarningIcon.setVisibility(View.GONE);
        mCheckImage.setVisibility(View.GONE);
        if (!cardNumber.isEmpty()) {
            showProgressDialog();
            getBaseActivity().getCustomerManager().verifyCardProfile(this, cardNumber);
        }
    }

}
