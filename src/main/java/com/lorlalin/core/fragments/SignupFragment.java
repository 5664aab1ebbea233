/*
 * A sign-up form that collects first and last name, email, a password typed twice and a phone
 * number, checks them, and then either hands the filled Customer to the host's signUp or moves to
 * a loyalty or access-code screen. The host activity must implement both SignupFragmentListener
 * and FragmentsInteraction: onAttach casts it to both, and onActivityCreated takes from it the
 * Customer object that onClick later fills in. When the loyalty sign-up setting is on, the email
 * is checked first for format and then on the server against a loyalty program. The Next button
 * stays disabled until that check passes. The fields mEmailIsValid, mEmailValidated and
 * messageIsShown carry that state between the listeners, the validator and the server callback.
 */
package com.lorlalin.core.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.SigninActivityFirstScreen;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.managers.handlers.AllBrandsCallback;
import com.lorlalin.core.managers.handlers.EmailValidationHandler;
import com.lorlalin.core.ui.widgets.EditText;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.PhoneNumberFilter;
import com.lorlalin.core.utils.PhoneNumberTextWatcher;
import com.lorlalin.core.utils.Utils;

import java.util.List;

/**
 * Clicks on Next, the create-loyalty-card button and the create-account button all come to
 * onClick, which acts only on R.id.next. As an EmailValidationHandler, the fragment receives the
 * server's answer about the email in onEmailValidated.
 */
public class SignupFragment extends BaseFragment implements View.OnClickListener, EmailValidationHandler {
    /**
     * newInstance stores the Customer under this key, but the fragment itself reads its Customer
     * from the host in onActivityCreated.
     */
    private final static String EXTRA_CUSTOMER = "extra_customer";
    private final static String EMAIL_ARG = "email_arg";

    private EditText mFirstNameEditText, mLastNameEditText;
    private EditText mEmailEditText, mPasswordEditText, mReEnterPasswordEditText, mPhoneEditText;
    private Button mNextBtn;
    private TextView mCheckingEmailTxt;
    private RelativeLayout mErrorLayout;
    private android.widget.TextView mErrorTextField;
    private View mVerticalLine;
    private android.widget.TextView mSignin;
    private ScrollView root;
    private Customer mCustomerData;
    private ImageView mWarningIcon, mCheckIcon;
    private Context mCtx;

    /**
     * Prefill values read in onCreateView from the "CUSTOMER_EMAIL" and "CUSTOMER_PASS" arguments
     * and written into the email and password fields by init.
     */
    private String mEmail, mPass;
    /**
     * Set to the email text at the start of each check, and read later by the async program
     * callback. It is static, so every instance of this fragment shares it.
     */
    private static String email;
    /**
     * isValidValues sets this whenever it writes its own message into the error banner, so that
     * onClick does not replace that message with the generic one.
     */
    private boolean messageIsShown = false;
    private SignupFragmentListener mListener;

    /**
     * Attached to the email field only when loyalty sign-up is on. When the field loses focus,
     * Next is disabled and a new check runs (for non-empty text) if the email has not passed yet
     * or has changed since it last passed. Otherwise the passed state is restored: warning hidden,
     * Next enabled and check icon shown.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (!mEmailIsValid || !mEmailEditText.getText().toString().equals(mEmailValidated)) {
                    disableNextButton();
                    if (mEmailEditText.getText().length() > 0) {
                        checkingEmailValidation();
                    }
                } else {
                    hideWarningMessage();
                    enableNextButton();
                    mCheckIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Read from the app settings in init. It decides whether the email check runs at all and
     * whether the Next button is relabelled.
     */
    private boolean mIsSignUpWithLoyalty;
    /**
     * Becomes true only when checkingEmailValidation accepts the format. Any edit away from
     * mEmailValidated, a failed format check, or a server answer of "already used" sets it back to
     * false.
     */
    private boolean mEmailIsValid;

    /**
     * Enabled and disabled states differ in alpha as well (1.0 versus 0.6), so the disabled button
     * looks dimmed.
     */
    protected void enableNextButton() {
        mNextBtn.setEnabled(true);
        mNextBtn.setAlpha(1.0f);
    }

    protected void disableNextButton() {
        mNextBtn.setEnabled(false);
        mNextBtn.setAlpha(0.6f);
    }

    /**
     * The last email text that passed the format check. The text watcher and the focus listener
     * compare the current text with it to tell whether the email was edited after it passed.
     */
    private String mEmailValidated = "";

    /**
     * The host activity, cast in onAttach, which supplies the Customer object that this form
     * fills.
     */
    private FragmentsInteraction customerDataProvider;

    /**
     * The arguments must be set through this factory: onCreateView calls getString on
     * getArguments() without a null check.
     */
    public static SignupFragment newInstance(String extraCustomerEmail, String extraCustomerPassword, Customer data) {
        SignupFragment fragment = new SignupFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_CUSTOMER, data);
        args.putString("CUSTOMER_EMAIL", extraCustomerEmail);
        args.putString("CUSTOMER_PASS", extraCustomerPassword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Both casts share one catch. A host that lacks FragmentsInteraction also fails here, with
        // a message that names only SignupFragmentListener.
        super.onAttach(context);
        try {
            mListener = (SignupFragmentListener) context;
            customerDataProvider = (FragmentsInteraction) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SignupFragmentListener");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host's own Customer instance is kept, and onClick writes the form values into it, so
        // the host sees the edits before it is called back.
        mCustomerData = customerDataProvider.getCustomer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        mEmail = args.getString("CUSTOMER_EMAIL");
        mPass = args.getString("CUSTOMER_PASS");
        mCtx = getContext();
        // Views are looked up in init straight after inflation. Every field used by the listeners
        // is assigned there before any user input can fire them.
        View view = inflater.inflate(R.layout.signup_v_f, container, false);
        init(view);
        initDebugInfo();
        getBaseActivity().getCustomerManager();
        return view;
    }

    private void initDebugInfo() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Finds the views and wires every listener. mNextBtn is looked up first because the
     * non-loyalty branch further down enables it. The email field is prefilled before its text
     * watcher is added, so prefilling does not clear the email's valid state.
     */
    private void init(View view) {
        mNextBtn = (Button) view.findViewById(R.id.next);
        mNextBtn.setOnClickListener(this);

        // Without loyalty sign-up, this button submits the account directly, so its label switches
        // to the create-account string.
        mIsSignUpWithLoyalty = getBaseActivity().getTacitApp().getSettings().getSignUpWithLoyalty();
        if (!mIsSignUpWithLoyalty) {
            mNextBtn.setText(getResources().getString(R.string.create_account));
        }
        root = (ScrollView) view.findViewById(R.id.root);
        mFirstNameEditText = (EditText) view.findViewById(R.id.sign_up_first_name);
        Button mCreateLoyaltyCardBtn = (Button) view.findViewById(R.id.sign_up_create_loyalty_card);
        mCreateLoyaltyCardBtn.setOnClickListener(this);
        android.widget.TextView termsTextView = (android.widget.TextView) view.findViewById(R.id.sign_in_terms);
        android.widget.TextView privacyTextView = (android.widget.TextView) view.findViewById(R.id.sign_in_privacy);
        android.widget.TextView readMoreTextView = (android.widget.TextView) view.findViewById(R.id.learn_more);

        // The app name is compared to "xa connect" ignoring case. In that branch formatWithAppName
        // is given false, only the formatted part goes through Html.fromHtml, and the terms part
        // is appended as plain text with no space. The other branch joins the two parts with a
        // space and parses the whole string as HTML. In both branches String.format fills the
        // format with the package name.
        if (getBaseActivity().getTacitApp() != null && getBaseActivity().getTacitApp().getName().equalsIgnoreCase("xa connect")) {
            termsTextView.setText(Html.fromHtml(String.format(Utils.formatWithAppName(mCtx, getString(R.string.hint_sign_in_terms), false), mCtx.getPackageName())) +
                    getResources().getString(R.string.hint_term_of_services_part));
        } else {
            String format = String.format(Utils.formatWithAppName(mCtx, getString(R.string.hint_sign_in_terms)), mCtx.getPackageName());
            String source = format + " " + getResources().getString(R.string.hint_term_of_services_part);

            Spanned text = Html.fromHtml(source);
            termsTextView.setText(text);
        }
        // Opens the terms URL resource with ACTION_VIEW. If no installed app can handle it,
        // startActivity throws ActivityNotFoundException, which becomes a long toast. The privacy
        // and read-more handlers below work the same way with their own URLs.
        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url = getResources().getString(R.string.url_terms_of_service);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mCtx, "No application can handle this request." + " Please install a webbrowser", Toast.LENGTH_LONG)
                            .show();
                    e.printStackTrace();
                }
            }
        });
        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url = getResources().getString(R.string.url_privacy_policy);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mCtx, "No application can handle this request." + " Please install a webbrowser", Toast.LENGTH_LONG)
                            .show();
                    e.printStackTrace();
                }
            }
        });
        readMoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url = getResources().getString(R.string.url_read_more);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mCtx, "No application can handle this request." + " Please install a webbrowser", Toast.LENGTH_LONG)
                            .show();
                    e.printStackTrace();
                }
            }
        });
        RelativeLayout backButton = (RelativeLayout) view.findViewById(R.id.back_btn);
        // Back closes the whole host activity, not just this fragment.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        mLastNameEditText = (EditText) view.findViewById(R.id.sign_up_last_name);
        mEmailEditText = (EditText) view.findViewById(R.id.sign_up_email);
        mCheckIcon = (ImageView) view.findViewById(R.id.check_icon);
        mWarningIcon = (ImageView) view.findViewById(R.id.warning_icon);
        mEmailEditText.setText(mEmail);
        mEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs only with loyalty sign-up. Any edit that makes the text differ from
                // mEmailValidated clears validity, hides the check icon and disables Next. Typing
                // back to exactly the validated text changes nothing here; the focus listener
                // restores the passed state when the field loses focus.
                if (mIsSignUpWithLoyalty && !s.toString().equals(mEmailValidated)) {
                    mEmailIsValid = false;
                    mCheckIcon.setVisibility(View.GONE);
                    disableNextButton();
                }
            }
        });
        if (mIsSignUpWithLoyalty) {
            // Returning true marks the IME action as handled, so pressing Next on the keyboard
            // starts the email check and focus stays in the field.
            mEmailEditText.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        checkingEmailValidation();
                    }
                    return true;
                }
            });
            mEmailEditText.setOnFocusChangeListener(mOnFocusChangeListener);
        } else {
            // Without loyalty sign-up there is no email check to wait for, so Next is enabled from
            // the start.
            enableNextButton();
        }
        mPasswordEditText = (EditText) view.findViewById(R.id.sign_up_password);
        mCheckingEmailTxt = (TextView) view.findViewById(R.id.check_email_txt);
        mPasswordEditText.setText(mPass);
        mErrorLayout = (RelativeLayout) view.findViewById(R.id.error_layout);
        // Tints the error banner's background with the error colour. SRC_IN keeps the drawable's
        // shape and alpha and replaces only its colour.
        Drawable bg = mErrorLayout.getBackground();
        bg.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.error_color), PorterDuff.Mode.SRC_IN));
        mErrorTextField = (android.widget.TextView) view.findViewById(R.id.error_text_field);
        mVerticalLine = view.findViewById(R.id.line_vertical);
        mSignin = (android.widget.TextView) view.findViewById(R.id.sign_in_tv);
        // Shown only after the server reports the email as already used. It opens the sign-in
        // screen with the typed email in the "email" extra and finishes this activity.
        mSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx, SigninActivityFirstScreen.class);
                intent.putExtra("email", mEmailEditText.getText().toString());
                mCtx.startActivity(intent);
                getActivity().finish();
            }
        });

        mReEnterPasswordEditText = (EditText) view.findViewById(R.id.sign_up_re_enter_password);
        mPhoneEditText = (EditText) view.findViewById(R.id.sign_up_phone);

        // Once the second password equals the first (for example both read "secret1"), focus jumps
        // to the phone field if that field is empty; otherwise the keyboard is hidden.
        mReEnterPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mReEnterPasswordEditText.getText().toString().equals(mPasswordEditText.getText().toString())) {
                    if (mPhoneEditText.getText().length() == 0) {
                        mPhoneEditText.requestFocus();
                    } else {
                        Utils.hideKeyboard(getBaseActivity());
                    }
                }
            }
        });
        // Formats the phone number as it is typed. The filters then pass input through
        // PhoneNumberFilter and cap it at 12 characters, and isValidValues requires exactly 12
        // characters.
        mPhoneEditText.addTextChangedListener(new PhoneNumberTextWatcher(getBaseActivity()));

        mPhoneEditText.setFilters(new InputFilter[] {new PhoneNumberFilter(), new InputFilter.LengthFilter(12) });

        Button mAccountTextView = (Button) view.findViewById(R.id.sign_up_create_account_text);
        mAccountTextView.setOnClickListener(this);
        // On the keyboard Next action, a password shorter than 6 characters shows the "should be
        // longer" banner. Before that, the banner text's right margin is set to 0, the keyboard is
        // hidden, focus moves to the inflated root view, and the form scrolls to the top.
        // Otherwise the two passwords are compared only if the second one is filled in. Returning
        // false lets the default focus move happen as well.
        mPasswordEditText.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (mPasswordEditText.getText().toString().length() < 6) {
                        Utils.hideKeyboard(getBaseActivity());
                        view.requestFocus();
                        mErrorLayout.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mErrorTextField.getLayoutParams();
                        p.rightMargin = 0;
                        mErrorTextField.setLayoutParams(p);
                        mErrorTextField.setText(getResources().getString(R.string.pass_should_be_longer));
                        root.smoothScrollTo(0, 0);
                    } else {
                        if (!mReEnterPasswordEditText.getText().toString().isEmpty()) {
                            if (!mPasswordEditText.getText().toString().equals(mReEnterPasswordEditText.getText().toString())) {
                                mErrorLayout.setVisibility(View.VISIBLE);
                                mErrorTextField.setText(getResources().getString(R.string.pass_dont_match));
                                Utils.hideKeyboard(getBaseActivity());
                                root.smoothScrollTo(0, 0);
                            } else {
                                mErrorLayout.setVisibility(View.GONE);
                            }
                        } else {
                            mErrorLayout.setVisibility(View.GONE);
                        }
                    }
                }
                return false;
            }
        });
        // Compares the two passwords when the keyboard's Next is pressed in the second field,
        // showing or hiding the mismatch banner. Returning false keeps the default focus move.
        mReEnterPasswordEditText.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (!mPasswordEditText.getText().toString().equals(mReEnterPasswordEditText.getText().toString())) {
                        mErrorLayout.setVisibility(View.VISIBLE);
                        mErrorTextField.setText(getResources().getString(R.string.pass_dont_match));
                        Utils.hideKeyboard(getBaseActivity());
                        root.smoothScrollTo(0, 0);
                    } else {
                        mErrorLayout.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Returns true only when all six fields are non-empty, the passwords match, the password is at
     * least 6 characters, the email format passes Utils.checkEmailIsValid and the phone is 12
     * characters. It returns at the first password or phone failure. An invalid email only clears
     * the field and flags the result, and in that case messageIsShown is left as it is.
     */
    private boolean isValidValues() {
        boolean isValid = true;
        if (!mFirstNameEditText.getText().toString().equalsIgnoreCase("")
                && !mLastNameEditText.getText().toString().equalsIgnoreCase("")
                && !mEmailEditText.getText().toString().equalsIgnoreCase("")
                && !mPasswordEditText.getText().toString().equalsIgnoreCase("")
                && !mReEnterPasswordEditText.getText().toString().equalsIgnoreCase("")
                && !mPhoneEditText.getText().toString().equalsIgnoreCase("")) {

            // This first comparison ignores case. If it fails, both password fields are cleared
            // and the mismatch message is shown.
            if (!mPasswordEditText.getText().toString().equalsIgnoreCase(mReEnterPasswordEditText.getText().toString())) {
                mPasswordEditText.setText("");
                mReEnterPasswordEditText.setText("");
                mErrorLayout.setVisibility(View.VISIBLE);
                messageIsShown = true;
                mPasswordEditText.setHint(getString(R.string.hint_sign_up_password));
                mPasswordEditText.setHintTextColor(getResources().getColor(R.color.error_color));
                mReEnterPasswordEditText.setHint(R.string.hint_change_password_re_enter_password);
                mReEnterPasswordEditText.setHintTextColor(getResources().getColor(R.color.error_color));
                mErrorTextField.setText(getResources().getString(R.string.pass_dont_match));
                return false;
            } else if (mPasswordEditText.getText().toString().isEmpty()) {
                mPasswordEditText.setText("");
                mPasswordEditText.setHint(getString(R.string.hint_sign_up_password));
                mReEnterPasswordEditText.setHint(R.string.hint_change_password_re_enter_password);
                isValid = false;
            }
            // Checked after the mismatch test, so a password such as "abc" typed the same way
            // twice reaches this length error.
            if (mPasswordEditText.getText().toString().length() < 6) {
                mErrorLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mErrorTextField.getLayoutParams();
                p.rightMargin = 0;
                mErrorTextField.setLayoutParams(p);
                mPasswordEditText.setHintTextColor(getResources().getColor(R.color.error_color));
                mPasswordEditText.setHint(getString(R.string.hint_sign_up_password));
                mErrorTextField.setText(getResources().getString(R.string.pass_should_be_longer));
                root.smoothScrollTo(0, 0);
                messageIsShown = true;
                return false;
            } else if (!mReEnterPasswordEditText.getText().toString().isEmpty()) {
                // An exact, case-sensitive comparison. "Secret1" against "secret1" passes the
                // equalsIgnoreCase test above but fails here, and the fields are kept rather than
                // cleared.
                if (!mPasswordEditText.getText().toString().equals(mReEnterPasswordEditText.getText().toString())) {
                    mErrorLayout.setVisibility(View.VISIBLE);
                    mErrorTextField.setText(getResources().getString(R.string.pass_dont_match));
                    root.smoothScrollTo(0, 0);
                    messageIsShown = true;
                    return false;
                } else {
                    mErrorLayout.setVisibility(View.GONE);
                }
            }
            // A bad email clears the field and marks the form invalid, but checking goes on so
            // that the phone can still be checked and the hints coloured.
            if (!Utils.checkEmailIsValid(mEmailEditText.getText().toString())) {
                mEmailEditText.setText("");
                isValid = false;
            }
            // A phone of any length other than 12, for example a 10-character entry, is cleared
            // and its hint turns red. The method returns at once, so the other hints are not
            // recoloured.
            if (mPhoneEditText.getText().toString().length() != 12 && !mPhoneEditText.getText().toString().isEmpty()) {
                isValid = false;
                mPhoneEditText.setText("");
                mPhoneEditText.setHint(getResources().getString(R.string.hint_sign_up_phone));
                mPhoneEditText.setHintTextColor(getResources().getColor(R.color.error_color));
                return isValid;
            }
            if (!isValid) {
                mFirstNameEditText.setHintTextColor(getResources().getColor(R.color.error_color));
                mLastNameEditText.setHintTextColor(getResources().getColor(R.color.error_color));
                mEmailEditText.setHintTextColor(getResources().getColor(R.color.error_color));
                mPasswordEditText.setHintTextColor(getResources().getColor(R.color.error_color));
                mReEnterPasswordEditText.setHintTextColor(getResources().getColor(R.color.error_color));
                mPhoneEditText.setHintTextColor(getResources().getColor(R.color.error_color));
            }
        } else {
            // Reached when any of the six fields is empty. The banner adds the password-length
            // message in front of the general "enter info" text when the password is the empty
            // one.
            mErrorLayout.setVisibility(View.VISIBLE);
            if (mPasswordEditText.getText().toString().isEmpty()) {
                mPasswordEditText.setHint(getString(R.string.hint_sign_up_password));
                mReEnterPasswordEditText.setHint(R.string.hint_change_password_re_enter_password);

                String message = getResources().getString(R.string.pass_should_be_longer) + " " + getResources().getString(R.string.enter_info_below);
                mErrorTextField.setText(message);
            } else {
                mErrorTextField.setText(getResources().getString(R.string.enter_info_below));

            }
            messageIsShown = true;
            isValid = false;
            if (!isValid) {
                mFirstNameEditText.setHintTextColor(getResources().getColor(R.color.error_color));
                mLastNameEditText.setHintTextColor(getResources().getColor(R.color.error_color));
                mEmailEditText.setHintTextColor(getResources().getColor(R.color.error_color));
                mPasswordEditText.setHintTextColor(getResources().getColor(R.color.error_color));
                mReEnterPasswordEditText.setHintTextColor(getResources().getColor(R.color.error_color));
                mPhoneEditText.setHintTextColor(getResources().getColor(R.color.error_color));
            }
        }
        return isValid;
    }

    @Override
    public void onClick(View view) {
        // Only the Next button acts here. The other buttons registered with this listener fall
        // through with no effect.
        if (view.getId() == R.id.next) {
            if (isValidValues()) {
                // The form values go into the host's Customer object before any listener call, so
                // the next screen or signUp reads them from that object.
                mCustomerData.setFirst(mFirstNameEditText.getText().toString());
                mCustomerData.setLast(mLastNameEditText.getText().toString());
                mCustomerData.setEmail(mEmailEditText.getText().toString());
                mCustomerData.setPhone(mPhoneEditText.getText().toString());
                // This re-reads the loyalty setting instead of using mIsSignUpWithLoyalty. Direct
                // sign-up stores the result of Utils.getMD5EncryptedString as the password and
                // passes an empty string as signUp's second argument. The loyalty path keeps the
                // typed password and goes to the access-code screen or the loyalty screen,
                // depending on the access-code setting.
                if (!getBaseActivity().getTacitApp().getSettings().getSignUpWithLoyalty()) {
                    mCustomerData.setPassword(Utils.getMD5EncryptedString(mPasswordEditText.getText().toString()));
                    mListener.signUp(mCustomerData, "");
                } else {
                    mCustomerData.setPassword(mPasswordEditText.getText().toString());
                    if(getBaseActivity().getTacitApp().getSettings().getUseAccessCodes()){
                        mListener.gotoCreateAdAccessCodeFirstScreen();
                    }else {
                        mListener.gotoCreateLoyaltyFirstScreen(mEmailEditText.getText().toString());
                    }
                }
            } else if (!messageIsShown) {
                mErrorLayout.setVisibility(View.VISIBLE);
                mErrorTextField.setText(getResources().getString(R.string.enter_info_below));
                Utils.hideKeyboard(getBaseActivity());
                root.smoothScrollTo(0, 0);
            }
        }
    }

    /**
     * Captures the email for the async callback and hides the banner. A bad format shows the
     * warning icon and red text. A good format records the text as validated, enables Next and
     * starts the server check, so Next stays enabled while the server answers, until
     * onEmailValidated disables it.
     */
    private void checkingEmailValidation() {
        email = mEmailEditText.getText().toString();
        mErrorLayout.setVisibility(View.GONE);
        if (!Utils.checkEmailIsValid(mEmailEditText.getText().toString())) {
            mWarningIcon.setVisibility(View.VISIBLE);
            mEmailEditText.setTextColor(getResources().getColor(R.color.error_color));
            mEmailIsValid = false;
        } else {
            mEmailIsValid = true;
            mEmailValidated = mEmailEditText.getText().toString();
            hideWarningMessage();
            enableNextButton();
            if (!email.isEmpty()) {
                checkEmailWithLoyaltyProgram();
            }
        }
    }

    /**
     * Besides clearing the warning, this shows the "checking email" text, which stays visible
     * until onEmailValidated hides it.
     */
    private void hideWarningMessage() {
        mEmailEditText.setTextColor(getResources().getColor(R.color.main_text_color));
        mCheckingEmailTxt.setVisibility(View.VISIBLE);
        mWarningIcon.setVisibility(View.GONE);
    }

    private void checkEmailWithLoyaltyProgram() {
        // Asks for payment programs filtered by the header string and the two type names,
        // "Loyalty" and "LoyaltyAndGift". Only onProgramsReceived acts: it checks the email
        // against the first program's name.
        getBaseActivity().getRestaurantManager().getPaymentProgramsByFilter(getString(R.string.header), new AllBrandsCallback() {
            @Override
            public void onAllBrandsReceived(List<CompanyBrand> brands) {
            }

            @Override
            public void onProgramsReceived(List<PaymentCardProgram> programs) {
                // Skips the server request if the fragment is no longer attached when the programs
                // arrive. It uses the static email captured when the check began.
                if (getActivity() != null)
                    getBaseActivity().getCustomerManager().validateCustomerEmail(programs.get(0).getProgramName(), SignupFragment.this, email);
            }
        }, "Loyalty", "LoyaltyAndGift");
    }

    /**
     * Receives the server's answer. If the email is already used, it becomes invalid, Next is
     * disabled and the banner names the program, with the sign-in link and divider revealed.
     * Otherwise the check icon appears and focus moves to the first-name field.
     */
    @Override
    public void onEmailValidated(boolean isAlreadyUsed, String error, String programName) {
        mCheckingEmailTxt.setVisibility(View.GONE);
        if (isAlreadyUsed) {
            mEmailIsValid = false;
            disableNextButton();
            mWarningIcon.setVisibility(View.VISIBLE);
            mErrorLayout.setVisibility(View.VISIBLE);
            mErrorTextField.setText(getResources().getString(R.string.this_email_is_already,programName));
            mVerticalLine.setVisibility(View.VISIBLE);
            mSignin.setVisibility(View.VISIBLE);
        } else {
            mCheckIcon.setVisibility(View.VISIBLE);
            if (mFirstNameEditText != null) {
                mFirstNameEditText.requestFocus();
            }
        }
    }

    /**
     * Must be implemented by host Activity
     */
    public interface SignupFragmentListener {
        /**
         * Called from onClick only when loyalty sign-up is off, with the Customer already holding
         * the hashed password and an empty string as the second argument.
         */
        void signUp(Customer customer, String password);

        /**
         * Receives the email currently in the field when loyalty sign-up is on and access codes
         * are off.
         */
        void gotoCreateLoyaltyFirstScreen(String email);

        /**
         * Used instead of the loyalty screen when the access-code setting is on.
         */
        void gotoCreateAdAccessCodeFirstScreen();
    }
}
