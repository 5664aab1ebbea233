/*
 * Lets a customer create a loyalty card holder profile, attach an existing card, or edit the
 * profile of a known card, then hands the data to the hosting activity. newInstance packs its
 * inputs into a Bundle, and onCreateView unpacks them, builds the form and picks the mode: the
 * create-mode sign-up button, or Save in edit mode. Birthdate, gender and the birthdate label live
 * in fragment fields that the two inner spinner adapters read and write directly. Clicks copy
 * those fields into CardHolderData or Customer objects. Card verification results come back
 * through onCardHolderProfileVerified and onError, which switch the check and warning icons and
 * enable or disable Save. onAttach must run before onCreateView, because every later step goes
 * through mBaseActivityObj.
 */
package com.lorlalin.core.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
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

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.GenerateLoyaltyCardClieantAppLevelActivity;
import com.lorlalin.core.activities.signup.SignUpActivity;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.CardHolderData;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.LoyaltyProgram;
import com.lorlalin.core.api.model.UpdateLoyaltyCardRequest;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.managers.handlers.VerifyCardHolderProfile;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.Utils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener, as the callback for card holder profile verification, and as the
 * gender spinner's selection listener.
 */
public class FillLoyaltyFragmentGenerate extends BaseFragment implements View.OnClickListener, VerifyCardHolderProfile,
        AdapterView.OnItemSelectedListener
{
    /**
     * Card number passed in for edit mode. It is copied into the editable card field.
     */
    private String mCardNumber;
    /**
     * True only when the edit-card factory set it. It switches onCreateView into edit mode.
     */
    private boolean mEditCardNumberFlag;
    private BaseActivity mBaseActivityObj;
    private TextView text1;
    private Button mButtonSignup;
    private Spinner mGenderSpinner;
    private Spinner mBirtdateSpinner;
    /**
     * Birthdate as a dd-MM-yyyy string, or empty if none has been picked or loaded yet. Every
     * parser in this class splits it on "-" and reads day, month and year in that order.
     */
    private String mBirthdate = "";
    /**
     * Gender is stored as the displayed label text, so it must match an entry of genders for
     * indexOf to find its position.
     */
    private String mGender = "";

    private Customer mCustomer;
    private Button mGetMyCard;
    private EditText mSignupPostalCode;

    private EditText mCardNumberTv;
    private Button mAddLoyaltyCard;
    private Button mSaveButton;
    private RelativeLayout mEmailEditLayout;
    private ImageView mCheckImage;
    private ImageView mWarningIcon;
    private android.widget.TextView mErrorLayout;
    private ArrayList<String> genders;
    /**
     * Readable birthdate label such as "March 7, 1990". The birthday spinner shows it, and it is
     * rebuilt whenever mBirthdate changes here.
     */
    String mCurrentDate;

    private EditTextDialogFragment dialogFragment;

    private SpinnerDropDownAdapterV2 genderAdapter;
    private SpinnerDropDownDatePickerAdapter birthdayAdapter;
    /**
     * Profile sent when a card is generated. After a successful verification it is replaced by the
     * verified data.
     */
    private CardHolderData mCardHolderData;
    private CustomerCard mLoyaltyCard;

    private LoyaltyProgram loyaltyProgram;
    /**
     * False until the first onItemSelected call. The spinner fires that call on its own, so the
     * first call keeps the existing mGender instead of overwriting it with position 0.
     */
    private boolean checkFlag = false;

    private EditText mPassword;
    private EditText mReenterPassword;

    /**
     * Create-mode factory. It stores the customer and program under the keys onCreateView looks
     * for. Without "edit_card_flag" the fragment stays in create mode.
     */
    public static FillLoyaltyFragmentGenerate newInstance(Customer customer, LoyaltyProgram loyaltyProgram, Customer data)
    {
        FillLoyaltyFragmentGenerate fragment = new FillLoyaltyFragmentGenerate();
        Bundle args = new Bundle();
        args.putParcelable("customer", customer);
        args.putParcelable("loyaltyProgram", loyaltyProgram);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Edit-mode factory. It stores no loyalty program, so the password fields stay hidden in this
     * mode.
     */
    public static FillLoyaltyFragmentGenerate newInstance(Customer customer, boolean flag, Customer data,
                                                          boolean editCardFlag, String cardNumber, CustomerCard customerCard)
    {
        FillLoyaltyFragmentGenerate fragment = new FillLoyaltyFragmentGenerate();
        Bundle args = new Bundle();
        args.putParcelable("customer", customer);
        args.putString("card_number", cardNumber);
        args.putBoolean("edit_card_flag", editCardFlag);
        args.putParcelable("loyalty_card", customerCard);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host must be a BaseActivity. A failed cast is rethrown with the context's description so
     * the crash names the wrong host.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            mBaseActivityObj = (BaseActivity) context;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString()
                    + " must implement CreateLoyaltyCardFirstStepFragmentListener");
        }
    }

    /**
     * Each optional key is read only if present, so either factory's Bundle works. Arguments must
     * exist, so the fragment has to be built through newInstance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        mCustomer = args.getParcelable("customer");
        mCustomer = mCustomer;
        if (args.containsKey("card_number"))
        {
            mCardNumber = args.getString("card_number");
        }
        if (args.containsKey("edit_card_flag"))
        {
            mEditCardNumberFlag = args.getBoolean("edit_card_flag");
        }
        if (args.containsKey("loyalty_card"))
        {
            mLoyaltyCard = (CustomerCard) args.getParcelable("loyalty_card");
        }
        if (args.containsKey("loyaltyProgram"))
        {
            loyaltyProgram = args.getParcelable("loyaltyProgram");
        }

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fill_loyalty_generate, container, false);

        mEmailEditLayout = view.findViewById(R.id.edit_lay);
        mCheckImage = view.findViewById(R.id.check_imageview);
        mWarningIcon = view.findViewById(R.id.warning_image_view);
        mErrorLayout = view.findViewById(R.id.error_view);
        mButtonSignup = view.findViewById(R.id.btn_sign_up);
        mGetMyCard = view.findViewById(R.id.get_my_card);
        mAddLoyaltyCard = view.findViewById(R.id.add_my_card);
        mSaveButton = view.findViewById(R.id.save_btn);
        // The add-card button stays hidden until setEmail switches the form into
        // attach-existing-card mode.
        mAddLoyaltyCard.setVisibility(View.GONE);
        mAddLoyaltyCard.setOnClickListener(this);
        mSaveButton.setOnClickListener(this);
        mCardNumberTv = view.findViewById(R.id.email_tv);

        mPassword = view.findViewById(R.id.sign_up_password);
        mReenterPassword = view.findViewById(R.id.sign_up_re_enter_password);
        // Password and confirm fields appear only when the program requires a profile password.
        // onClick checks the same condition before it validates them.
        if (loyaltyProgram != null && loyaltyProgram.isCardHolderProfilePasswordRequired())
        {
            mPassword.setVisibility(View.VISIBLE);
            mReenterPassword.setVisibility(View.VISIBLE);
        }
        else
        {
            mPassword.setVisibility(View.GONE);
            mReenterPassword.setVisibility(View.GONE);
        }

        mButtonSignup.setOnClickListener(this);
        mGetMyCard.setOnClickListener(this);
        prefillData(view);
        mSignupPostalCode = view.findViewById(R.id.sign_up_postal_code_new);
        mBirtdateSpinner = (Spinner) view.findViewById(R.id.sign_up_birthdate);
        mGenderSpinner = (Spinner) view.findViewById(R.id.sign_up_gender);
        // Both spinners start hidden. Their labels below forward taps with performClick, so the
        // lists still open.
        mBirtdateSpinner.setVisibility(View.GONE);
        mGenderSpinner.setVisibility(View.GONE);

        android.widget.TextView mBirtdateSpinnerLay = view.findViewById(R.id.label_birthdate);
        android.widget.TextView mGenderSpinnerLay = view.findViewById(R.id.label_gender);

        // Default create mode shows only the sign-up button. The edit branch below swaps it for
        // Save.
        mGetMyCard.setVisibility(View.GONE);
        mButtonSignup.setVisibility(View.VISIBLE);
        mSaveButton.setVisibility(View.GONE);

        mBirtdateSpinnerLay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mBirtdateSpinner.performClick();
            }
        });

        mGenderSpinnerLay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mGenderSpinner.performClick();
            }
        });

        // Order matters: gender positions are looked up by label with indexOf on this list, and
        // onItemSelected reads it by position.
        genders = new ArrayList<String>();
        genders.add(getResources().getString(R.string.male));
        genders.add(getResources().getString(R.string.female));
        genders.add(getResources().getString(R.string.not_specified));


        genderAdapter = new SpinnerDropDownAdapterV2(mBaseActivityObj, genders);

        mGenderSpinner.setOnItemSelectedListener(this);
        mGenderSpinner.setAdapter(genderAdapter);

        // The adapter copies mCurrentDate into its single item when it is built. In create mode
        // that value is still unset here.
        birthdayAdapter = new SpinnerDropDownDatePickerAdapter(mBaseActivityObj);
        mBirtdateSpinner.setAdapter(birthdayAdapter);

        // Edit mode: the card number becomes editable, Save replaces sign-up, and the form is
        // prefilled from the loyalty card, which must then be non-null.
        if (mEditCardNumberFlag == true)
        {
            mEmailEditLayout.setVisibility(View.VISIBLE);
            mCardNumberTv.setVisibility(View.VISIBLE);
            mCardNumberTv.setText(mCardNumber);
            mCardNumberTv.setSelection(mCardNumber.length());
            mCardNumberTv.setEnabled(true);
            mCardNumberTv.setFocusable(true);
            mCardNumberTv.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mCardNumberTv.setTextColor(mBaseActivityObj.getResources().getColor(R.color.main_text_color));
            mAddLoyaltyCard.setVisibility(View.GONE);
            mButtonSignup.setVisibility(View.GONE);
            mSaveButton.setVisibility(View.VISIBLE);
            mSaveButton.setOnClickListener(this);

            // The card's birthdate is used only when none was chosen yet. The card's gender always
            // replaces mGender.
            if (mBirthdate == null || mBirthdate.isEmpty())
            {
                mBirthdate = mLoyaltyCard.getCardHolderData().getCardHolderBirthDate();
            }
            mGender = mLoyaltyCard.getCardHolderData().getCardHolderGender();

            if (mGender != null && !mGender.isEmpty())
            {
                mGenderSpinner.setSelection(genders.indexOf(mGender));
            }

            if (mBirthdate != null && !mBirthdate.isEmpty())
            {
                // Example: "07-03-1990" splits into "07", "03" and "1990". Month "03" starts with
                // 0, so it becomes "3", and formatMonth(2) gives "March" in an English locale.
                // mCurrentDate becomes "March 07, 1990". For "10" the zero is not at index 0, so
                // it stays "10".
                String arr[] = mBirthdate.split("-");
                if (arr != null && arr.length != 0)
                {
                    String mDay = arr[0];
                    String mMonth = arr[1];
                    if (mMonth.contains("0"))
                    {
                        if (mMonth.indexOf("0") == 0)
                        {
                            mMonth = mMonth.replace("0", "");
                        }
                    }
                    String mYear = arr[2];
                    String monthname = formatMonth(Integer.valueOf(mMonth) - 1, Locale.getDefault());
                    mCurrentDate = monthname + " " + String.valueOf(mDay) + ", " + String.valueOf(mYear);
                }
                // The birthday adapter's getView reads mCurrentDate when it first creates its text
                // view, so the label must be set before the spinner draws.
                birthdayAdapter.notifyDataSetChanged();
            }

            if(mLoyaltyCard != null && mLoyaltyCard.getCardHolderData() != null)
            {
                mSignupPostalCode.setText(mLoyaltyCard.getCardHolderData().getCardHolderPostalCode());
            }

            // Leaving the card field starts verification. Entering it disables Save until
            // onCardHolderProfileVerified enables it again, so an unverified number can't be
            // saved.
            mCardNumberTv.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if (hasFocus == false)
                    {
                        verifyCardProfile();
                    }
                    else
                    {
                        mSaveButton.setEnabled(false);
                        mSaveButton.setAlpha(0.6f);
                    }
                }
            });
        }
        return view;
    }


    /**
     * Fills name, email and phone from the manager's current customer, not from the argument
     * customer. Guests and a missing customer leave the fields empty.
     */
    private void prefillData(View view)
    {
        Customer mCurrentCustomer = mBaseActivityObj.getCustomerManager().getCustomer();
        if (mCurrentCustomer == null || mCurrentCustomer.isGuest())
            return;
        com.lorlalin.core.ui.widgets.EditText mName = view.findViewById(R.id.signup_name);
        com.lorlalin.core.ui.widgets.EditText mEmail = view.findViewById(R.id.signup_email);
        com.lorlalin.core.ui.widgets.EditText mPhone = view.findViewById(R.id.signup_phone);

        // Example: first "Ana" and last "Ruiz" give "Ana Ruiz".
        mName.setText(mCurrentCustomer.getFirst() + " " + mCurrentCustomer.getLast());
        mEmail.setText(mCurrentCustomer.getEmail());
        mPhone.setText(Utils.formatPhoneNumber(mCurrentCustomer.getPhone()));
    }

    /**
     * Dispatches on the clicked view's id. Each branch ends by passing data to the host activity.
     */
    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.btn_sign_up)
        {
            // The field is reused across clicks, so it may already hold data set by a
            // verification.
            if (mCardHolderData == null)
            {
                mCardHolderData = new CardHolderData();
            }
            // Birthdate is copied only if one was picked. Gender and postal code are copied even
            // when empty.
            if (mBirthdate != null && !mBirthdate.isEmpty())
            {
                mCardHolderData.setCardHolderBirthDate(mBirthdate);
            }
            mCardHolderData.setCardHolderGender(mGender);

            mCardHolderData.setCardHolderPostalCode(mSignupPostalCode.getText().toString());

            mCardHolderData.setCardHolderFirstName(mCustomer.getFirst());
            mCardHolderData.setCardHolderLastName(mCustomer.getLast());
            mCardHolderData.setCardHolderEmail(mCustomer.getEmail());
            mCardHolderData.setCardHolderLanguage(Utils.getDeviceLanguage());
            mCardHolderData.setCardHolderPhone(mCustomer.getPhone());

            // A mismatch, or either field left empty, shows an error and returns before any
            // request is made. When both fields are empty, the "should be longer" text joined with
            // "enter info below" replaces the mismatch text.
            if (loyaltyProgram != null && loyaltyProgram.isCardHolderProfilePasswordRequired())
            {
                if (!mPassword.getText().toString().equals(mReenterPassword.getText().toString())
                        || mPassword.getText().toString().isEmpty()
                        || mReenterPassword.getText().toString().isEmpty())
                {
                    mErrorLayout.setVisibility(View.VISIBLE);
                    mErrorLayout.setText(getResources().getText(R.string.pass_dont_match));
                    if (mPassword.getText().toString().isEmpty() && mReenterPassword.getText().toString().isEmpty())
                    {
                        String msg = getResources().getString(R.string.pass_should_be_longer) +
                                getResources().getString(R.string.enter_info_below);
                        mErrorLayout.setText(msg);
                    }
                    else
                    {
                        mErrorLayout.setText(getResources().getText(R.string.pass_dont_match));
                    }
                    return;
                }
                mCardHolderData.setCardHolderProfilePassword(mPassword.getText().toString());
            }

            // Cards are generated only for a non-guest customer with a known program. The host
            // must then be a GenerateLoyaltyCardClieantAppLevelActivity, or the cast throws.
            if (mCustomer != null && !mCustomer.isGuest())
            {
                if (loyaltyProgram != null && mCardHolderData != null)
                {
                    Utils.showProgressDialog(mBaseActivityObj);
                    mBaseActivityObj.getCustomerManager().generateElectronicCustomerCard(
                            (GenerateLoyaltyCardClieantAppLevelActivity) mBaseActivityObj, mCustomer, loyaltyProgram.getProgramId(),
                            mCardHolderData, Card.CardType.Loyalty.name());
                }
            }
            // Sign-up hosts get the form values on the customer and sign up with an empty card
            // number.
            if (mBaseActivityObj instanceof SignUpActivity)
            {
                mCustomer.setBirthdate(mBirthdate);
                mCustomer.setGender(mGender);
                mCustomer.setPostalCode(mSignupPostalCode.getText().toString());
                mCustomer.setBirthdate(mBirthdate);
                mCustomer.setGender(mGender);
                mCustomer.setPostalCode(mSignupPostalCode.getText().toString());
                ((SignUpActivity) mBaseActivityObj).signUp(mCustomer, "");
            }
        }
        else if (view.getId() == R.id.get_my_card)
        {
            // Same sign-up as above, but with no profile or password handling.
            if (mBaseActivityObj instanceof SignUpActivity)
            {
                mCustomer.setBirthdate(mBirthdate);
                mCustomer.setGender(mGender);
                mCustomer.setPostalCode(mSignupPostalCode.getText().toString());
                ((SignUpActivity) mBaseActivityObj).signUp(mCustomer, "");
            }
        }
        else if (view.getId() == R.id.add_my_card)
        {
            // The customer is updated even when the host is not a SignUpActivity. Only a sign-up
            // host receives the typed card number.
            mCustomer.setBirthdate(mBirthdate);
            mCustomer.setGender(mGender);
            mCustomer.setPostalCode(mSignupPostalCode.getText().toString());
            if (mBaseActivityObj instanceof SignUpActivity)
            {
                ((SignUpActivity) mBaseActivityObj).signUp(mCustomer, mCardNumberTv.getText().toString());
            }
        }
        else if (view.getId() == R.id.save_btn)
        {
            // This local object hides the field. Save sends only birthdate, gender and the postal
            // code with spaces removed, keyed by the card number typed in the field.
            CardHolderData mCardHolderData = new CardHolderData();
            mCardHolderData.setCardHolderBirthDate(mBirthdate);
            mCardHolderData.setCardHolderGender(mGender);
            mCardHolderData.setCardHolderPostalCode(mSignupPostalCode.getText().toString().replaceAll(" ", ""));
            UpdateLoyaltyCardRequest updateLoyaltyCardRequest = new UpdateLoyaltyCardRequest(mCardNumberTv.getText().toString(), mCardHolderData);
            // With any other host this click builds the request and sends nothing.
            if (mBaseActivityObj instanceof SignUpActivity)
            {
                ((SignUpActivity) mBaseActivityObj).updateCard(updateLoyaltyCardRequest);
            }
        }
    }

    /**
     * Shows the dialog only while the host is alive. isDestroyed exists only from API 17, so older
     * devices get no dialog.
     */
    private void showProgressDialog()
    {
        if (mBaseActivityObj != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                if (!mBaseActivityObj.isDestroyed())
                {
                    Utils.showProgressDialog(getContext());
                }
            }
        }
    }

    /**
     * Unlike show, this call has no activity check.
     */
    private void hideProgressDialog()
    {
        Utils.hideProgressDialog(getContext());
    }

    /**
     * Each verified value replaces the current one only if it is non-empty. Postal code is the
     * exception: the field is cleared when none comes back.
     */
    @Override
    public void onCardHolderProfileVerified(CardHolderData verified)
    {
        hideProgressDialog();
        String postalCode = "";

        if (verified.getCardHolderBirthDate() != null && !verified.getCardHolderBirthDate().isEmpty())
        {
            mBirthdate = verified.getCardHolderBirthDate();
        }
        if (verified.getCardHolderPostalCode() != null && !verified.getCardHolderPostalCode().isEmpty())
        {
            postalCode = verified.getCardHolderPostalCode();
        }
        if (verified.getCardHolderGender() != null && !verified.getCardHolderGender().isEmpty())
        {
            mGender = verified.getCardHolderGender();
        }
        // Same parse as in onCreateView. Example: "15-11-2001" gives "November 15, 2001".
        if (mBirthdate != null && !mBirthdate.isEmpty())
        {
            String arr[] = mBirthdate.split("-");
            if (arr != null && arr.length != 0)
            {
                String mDay = arr[0];
                String mMonth = arr[1];
                if (mMonth.contains("0"))
                {
                    if (mMonth.indexOf("0") == 0)
                    {
                        mMonth = mMonth.replace("0", "");
                    }
                }
                String mYear = arr[2];
                String monthname = formatMonth(Integer.valueOf(mMonth) - 1, Locale.getDefault());
                mCurrentDate = monthname + " " + String.valueOf(mDay) + ", " + String.valueOf(mYear);
            }
            // A new adapter is needed because the old one keeps its first text view and item. The
            // new one builds its view from the updated mCurrentDate.
            birthdayAdapter = new SpinnerDropDownDatePickerAdapter(mBaseActivityObj);
            mBirtdateSpinner.setAdapter(birthdayAdapter);
        }
        // The gender adapter creates a new view on each getView call, so this refresh makes it
        // redraw with mGender.
        if (mGender != null && !mGender.isEmpty() && genderAdapter != null)
        {
            genderAdapter.notifyDataSetChanged();
        }
        if (mSignupPostalCode != null)
        {
            mSignupPostalCode.setText(postalCode);
        }
        mCheckImage.setVisibility(View.VISIBLE);
        mWarningIcon.setVisibility(View.GONE);

        // Stores the verified profile and enables Save. This undoes the disabled state set when
        // the card field took focus.
        mCardHolderData = verified;
        mSaveButton.setEnabled(true);
        mSaveButton.setAlpha(1f);
    }

    /**
     * Verification failed: shows the warning and keeps Save disabled. An empty message keeps
     * whatever text the error view already had.
     */
    @Override
    public void onError(String errorMessage)
    {
        hideProgressDialog();
        mCheckImage.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        mWarningIcon.setVisibility(View.VISIBLE);
        if (!errorMessage.isEmpty())
        {
            mErrorLayout.setText(errorMessage);
        }
        mSaveButton.setEnabled(false);
        mSaveButton.setAlpha(0.6f);
    }

    /**
     * After the first call, the chosen label becomes mGender. Before it, the collapsed view is
     * only redrawn with the existing mGender.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
    {
        if (checkFlag && view != null)
        {
            mGender = genders.get(position);
            ((android.widget.TextView) view).setText(mGender);
        }
        else if (mGender != null && view != null)
        {
            ((android.widget.TextView) view).setText(mGender);
        }
        checkFlag = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }

    /**
     * month is zero-based: 0 gives January in an English locale. An index outside the months array
     * throws.
     */
    public String formatMonth(int month, Locale locale)
    {
        DateFormatSymbols symbols = new DateFormatSymbols(locale);
        String[] monthNames = symbols.getMonths();
        return monthNames[month];
    }

    /**
     * Only hides the progress dialog, for callers that get a result outside the verification
     * callbacks.
     */
    public void update()
    {
        hideProgressDialog();
    }

    /**
     * Switches to attaching an existing card: the card field shows the number and only the add
     * button stays visible. If verified is non-null, its gender, birthdate and postal code must be
     * non-null, because isEmpty is called on each.
     */
    public void setEmail(CardHolderData verified, String cardNumber)
    {
        mEmailEditLayout.setVisibility(View.VISIBLE);
        mCardNumberTv.setVisibility(View.VISIBLE);
        mCardNumberTv.setText(cardNumber);

        mAddLoyaltyCard.setVisibility(View.VISIBLE);
        mGetMyCard.setVisibility(View.GONE);
        mButtonSignup.setVisibility(View.GONE);

        if (verified != null)
        {
            String gender = verified.getCardHolderGender();
            String birthdate = verified.getCardHolderBirthDate();
            String postalcode = verified.getCardHolderPostalCode();
            if (!gender.isEmpty())
            {
                // The gender label must match an entry of genders exactly.
                mGenderSpinner.setSelection(genders.indexOf(gender));
            }
            if (!birthdate.isEmpty())
            {

            }
            if (!postalcode.isEmpty())
            {
                mSignupPostalCode.setText(postalcode);
            }
        }
    }

    /**
     * Clears the old icons and error first. An empty number sends no request, so Save stays
     * disabled. The result arrives through this fragment's callbacks.
     */
    private void verifyCardProfile()
    {
        if (mBaseActivityObj != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                if (!mBaseActivityObj.isDestroyed())
                {
                    String cardNumber = mCardNumberTv.getText().toString();
                    mErrorLayout.setVisibility(View.GONE);
                    mWarningIcon.setVisibility(View.GONE);
                    mCheckImage.setVisibility(View.GONE);
                    if (!cardNumber.isEmpty())
                    {
                        showProgressDialog();
                        getBaseActivity().getCustomerManager().verifyCardProfile(this, cardNumber);
                    }
                }
            }
        }
    }

    /**
     * Gender spinner adapter. The collapsed view always shows mGender rather than the item at its
     * position. Rows in the open list show each label.
     */
    class SpinnerDropDownAdapterV2 extends BaseAdapter implements SpinnerAdapter
    {
        Context context;
        List<String> mItems = null;


        SpinnerDropDownAdapterV2(Context ctx, List<String> items)
        {
            context = ctx;
            mItems = items;
        }

        @Override
        public int getCount()
        {
            // Three entries, matching the genders list filled in onCreateView.
            return mItems.size();
        }

        @Override
        public String getItem(int pos)
        {
            return mItems.get(pos);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A fresh view each call, so a refresh picks up the current mGender.
            TextView text = new TextView(context);
            text.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Tapping the collapsed view records its position's label and reopens the list
                    // with the keyboard hidden.
                    mGender = mItems.get(position);
                    Utils.hideKeyboard(mBaseActivityObj);
                    mGenderSpinner.performClick();
                }
            });
            text.setPadding(0, 0, 10, 0);
            text.setGravity(Gravity.RIGHT);
            text.setTextColor(context.getResources().getColor(R.color.main_text_color));
            text.setText(mGender);

            return text;
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent)
        {
            TextView text = new TextView(context);
            text.setBackgroundColor(Color.WHITE);
            // Example: a 1080 px wide display at a density of 3 gives a row width of 1080 - 60 =
            // 1020 px. The height comes from the social button dimension.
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
     * Birthdate spinner adapter. It has one item; the collapsed view shows the date label, and the
     * open list is a DatePicker.
     */
    class SpinnerDropDownDatePickerAdapter extends BaseAdapter implements SpinnerAdapter
    {
        Context context;
        TextView text;
        List<String> names = new ArrayList<String>();


        SpinnerDropDownDatePickerAdapter(Context ctx)
        {
            context = ctx;
            // The list always holds one entry, so the spinner has exactly one position.
            names.add(mCurrentDate);
        }

        @Override
        public int getCount()
        {
            return names.size();
        }

        @Override
        public String getItem(int pos)
        {
            return names.get(pos);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // The text view is built once and cached, so the date listener's getView call returns
            // the on-screen view and updates its text.
            if (text == null)
            {
                text = new TextView(context);
                text.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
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
        public View getDropDownView(final int position, View convertView, ViewGroup parent)
        {
            // A fresh picker each time the list opens. The maximum date of now blocks future
            // birthdates.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.date_picker, null);
            DatePicker datePicker = (DatePicker) v.findViewById(R.id.date_picker);
            datePicker.setSpinnersShown(true);
            datePicker.setMaxDate(new Date().getTime());
            Calendar calendar = Calendar.getInstance();
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH);
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            // Starts at today unless a birthdate exists. Example: "07-03-1990" gives d=7, m=2,
            // y=1990, since the picker's months are zero-based.
            if (mBirthdate != null && !mBirthdate.isEmpty())
            {
                String array[] = mBirthdate.split("-");
                if (array[1].contains("0"))
                {
                    if (array[1].indexOf("0") == 0)
                    {
                        array[1] = array[1].replace("0", "");
                    }
                }
                d = Integer.valueOf(array[0]);
                m = Integer.valueOf(array[1]) - 1;
                y = Integer.valueOf(array[2]);
                calendar.set(Calendar.DAY_OF_MONTH, d);
                calendar.set(Calendar.MONTH, m);
                calendar.set(Calendar.YEAR, y);
            }
            datePicker.init(y, m, d, new DatePicker.OnDateChangedListener()
            {
                @Override
                public void onDateChanged(DatePicker datePicker, int y, int m, int d)
                {
                    // Example: picking 5 March 1990 gives "March", mDay "05" and month "03". The
                    // label becomes "March 5, 1990" with no padding, and mBirthdate becomes
                    // "05-03-1990".
                    String monthname = formatMonth(datePicker.getMonth(), Locale.getDefault());
                    int monthDay = datePicker.getDayOfMonth();
                    String mDay = String.valueOf(monthDay);
                    if(monthDay < 10)
                    {
                        mDay = "0" + monthDay;
                    }
                    int mm = datePicker.getMonth() + 1;
                    String month = String.valueOf(mm);
                    if(mm < 10)
                    {
                        month = "0" + mm;
                    }
                    mCurrentDate = monthname + " " + String.valueOf(datePicker.getDayOfMonth()) + ", " + String.valueOf(datePicker.getYear());
                    // Birthdate is kept as dd-MM-yyyy
                    mBirthdate = mDay + "-" + month + "-" + datePicker.getYear();
                    ((android.widget.TextView) getView(position, convertView, parent)).setText(mCurrentDate);
                }
            });
            return v;
        }
    }

}
