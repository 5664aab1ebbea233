/*
 * Shows a dialog with a title and one text field, configured from an arguments bundle that init
 * fills and onCreateDialog reads back, so a newInstance call must come before the dialog is
 * created. onCreateDialog finds the views and applies the default text, hint and input type. It
 * then attaches either a card-number formatter or, in postal mode, a delivery-address list, and
 * sizes the window. Button presses go to an attached action if there is one, else to a chain of
 * Callback receivers. In postal mode each text change is pushed to PostalCodeChooserFragment.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;
import com.lorlalin.core.new_arch.details.controller.ControllerInteraction;
import com.lorlalin.core.ui.widgets.phlv.DeliveryAddressesView;
import com.lorlalin.core.utils.Utils;

public class EditTextDialogFragment extends AlertFragment implements TextWatcher, DeliveryAddressesView.OnPostalChoosed {
    /**
     * Keys into the fragment's arguments bundle; values stored under them survive recreation,
     * unlike the static fields below.
     */
    private static final String KEY_TITLE = "EditTextDialogFragment.TITLE";
    private static final String KEY_DEFAULT_TEXT = "EditTextDialogFragment.DEFAULT_TEXT";
    private static final String KEY_HINT = "EditTextDialogFragment.HINT";
    private static final String KEY_INPUT_TYPE = "EditTextDialogFragment.INPUT_TYPE";
    private static final String KEY_POSITIVE_TEXT = "EditTextDialogFragment.POSITIVE_TEXT";
    private static final String KEY_POSTAL = "EditTextDialogFragment.POSTAL";
    /**
     * Kept per instance and read back from the arguments, so recreation keeps the flag.
     */
    private boolean mPostal = false;
    /**
     * These two are static, so every instance shares them: the most recent newInstance or init
     * call sets them for all dialogs, and they are not kept when the fragment is recreated.
     */
    private static boolean mIsCard  =false;
    private static String mPositiveButtonText = "";
    private TextView mTitleView;
    protected EditText mEditText;
    private EditText mEditText2;
    private FrameLayout mEditTextFrame;
    private LinearLayout mEditTextStack;

    private DeliveryAddressesView deliveryAddressesView;

    /**
     * Set only through setCustomCallback and not kept in the arguments, so it is null after
     * recreation until set again.
     */
    private Callback mCustomCallback;

    /**
     * Title, default text and hint go into the arguments bundle, which is read back in
     * onCreateDialog. The button texts are handed to AlertFragment, the positive text is also kept
     * in the arguments, the postal flag is kept in the arguments too and the card flag is cleared.
     */
    protected static void init(EditTextDialogFragment fragment, String title, String defaultText, String hint, String positiveBtnText, String negativeBtnText, String neutralBtnText, boolean postal) {

        AlertFragment.init(fragment, null, null);
        fragment.mPostal = postal;
        // Reset here so a dialog built by the six-argument newInstance does not inherit card
        // formatting from an earlier seven-argument call; that overload sets the flag again after
        // init returns.
        mIsCard = false;
        fragment.setDisplayCloseIcon(false);
        fragment.setViewId(R.layout.dialog_edit_text);
        fragment.setPositiveButtonText(positiveBtnText);
        fragment.setNegativeButtonText(negativeBtnText);
        fragment.setNeutralButtonText(neutralBtnText);
        mPositiveButtonText = positiveBtnText;
        Bundle args = fragment.getArguments();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_DEFAULT_TEXT, defaultText);
        args.putString(KEY_HINT, hint);
        args.putString(KEY_POSITIVE_TEXT, positiveBtnText);
        args.putBoolean(KEY_POSTAL, postal);

    }

    /**
     * This overload clears mIsCard, so the dialog does not format card numbers.
     */
    public static EditTextDialogFragment newInstance(String title, String defaultText, String hint, String positiveBtnText, String negativeBtnText, boolean postal) {
        EditTextDialogFragment fragment = new EditTextDialogFragment();

        init(fragment, title, defaultText, hint, positiveBtnText, negativeBtnText, null, postal);

        return fragment;
    }

    public static EditTextDialogFragment newInstance(String title, String defaultText, String hint, String positiveBtnText, String negativeBtnText, boolean postal, boolean isCard) {
        EditTextDialogFragment fragment = new EditTextDialogFragment();
        init(fragment, title, defaultText, hint, positiveBtnText, negativeBtnText, null, postal);
        // Must follow init, which clears the shared flag; any instance whose onCreateDialog runs
        // while it is true gets the card formatter, not only this one.
        mIsCard = isCard;

        return fragment;
    }

    public interface Callback {
        void onPositiveChosen(EditTextDialogFragment editTextDialogFragment);

        void onCancel(EditTextDialogFragment editTextDialogFragment);
    }

    public void setCustomCallback(Callback custCall) {
        this.mCustomCallback = custCall;

    }


    /**
     * Receives the code from the DeliveryAddressesView that onCreateDialog registers this fragment
     * with; setText fires afterTextChanged, which in postal mode forwards the code to
     * PostalCodeChooserFragment. Does nothing before onCreateDialog has bound the field.
     */
    @Override
    public void onPostalChoosed(String postal) {
        if (mEditText != null) {
            mEditText.setText(postal);
        }
    }


    /**
     * Read from the arguments rather than from the static mPositiveButtonText, so the value
     * belongs to this instance.
     */
    public String getPositiveButtonText() {
        return getArguments().getString(KEY_POSITIVE_TEXT);
    }

    /**
     * Returns an empty string until onCreateDialog has bound the title view.
     */
    public String getTitle() {
        if (mTitleView != null) {
            return mTitleView.getText().toString();
        }
        return "";
    }


    /**
     * Only stores the value; onCreateDialog applies it, so call this before the dialog is created.
     * In postal mode onCreateDialog later replaces it with capitalised text input.
     */
    public EditTextDialogFragment setInputType(int inputType) {
        getArguments().putInt(KEY_INPUT_TYPE, inputType);
        return this;
    }

    //region Public / Protected Methods

    /**
     * @return {@link android.widget.FrameLayout} with the {@link LinearLayout}
     * that contains one or more {@link EditText}
     */
    protected FrameLayout getEditTextFrame() {
        return mEditTextFrame;
    }

    /**
     * Use this to get at the main {@link LinearLayout} that contains the one or two edit text
     * views.
     * @return {@link LinearLayout}
     */
    protected LinearLayout getEditTextStack() {
        return mEditTextStack;
    }

    /**
     * Use this to get at the EditText that is being used.
     * @return {@link EditText}
     */
    public EditText getEditText() {
        return mEditText;
    }

    protected EditText getEditText2() {
        return mEditText2;
    }

    /**
     * Null until onCreateDialog binds the field.
     */
    public String getText() {
        return mEditText == null ? null : mEditText.getText().toString();
    }


    public String getDefaultText() {
        return getArguments().getString(KEY_DEFAULT_TEXT);
    }
    //endregion

    //region Public / Protected Methods
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomAlertDialog dialog = (CustomAlertDialog) super.onCreateDialog(savedInstanceState);

        View view = dialog.getContentView();

        Bundle args = getArguments();
        // Restored from the arguments so a recreated fragment, whose field starts false, has the
        // flag before the text listener added below first fires.
        mPostal = args.getBoolean(KEY_POSTAL, false);
        String title = args.getString(KEY_TITLE, null);

        mEditTextFrame = (FrameLayout) view.findViewById(R.id.edit_text_frame);
        mEditTextStack = (LinearLayout) view.findViewById(R.id.edit_text_stack);

        mTitleView = (TextView) view.findViewById(R.id.lbl_title);
        if (TextUtils.isEmpty(title)) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setText(title);
        }

        mEditText = (EditText) mEditTextStack.findViewById(R.id.edit_text);

        // Added before the default text is set, so that setText also reaches afterTextChanged; in
        // postal mode the default text is pushed to PostalCodeChooserFragment this way.
        mEditText.addTextChangedListener(this); //listen to changes

        // The maximum length comes from the hint's length, or is 30 when the hint is missing or
        // empty; e.g. a 19-character hint caps input at 19 characters. The formatter is also added
        // before the default text, so that text is truncated and spaced too.
        if(mIsCard == true){
            int formatLength = 30;
            if(args.getString(KEY_HINT) == null || args.getString(KEY_HINT).isEmpty()){
                formatLength = 30;
            }
            else{
                formatLength = args.getString(KEY_HINT).length();
            }
            mEditText.addTextChangedListener(new FourDigitCardFormatWatcher(formatLength));
        }


        if (args.containsKey(KEY_DEFAULT_TEXT)) {
            mEditText.setText(args.getString(KEY_DEFAULT_TEXT));
            // Puts the cursor after the default text.
            mEditText.setSelection(mEditText.length());
        }

        if (args.containsKey(KEY_HINT)) {
            mEditText.setHint(args.getString(KEY_HINT));
        }

        if (args.containsKey(KEY_INPUT_TYPE)) {
            mEditText.setInputType(args.getInt(KEY_INPUT_TYPE));
        }

        //adds the delivery addresses list below the edit text for postal input
        LayoutInflater inflate = getBaseActivity().getLayoutInflater();
        Customer customer =  getBaseActivity().getCustomerManager().getCustomer();
        if (mPostal) {
            // Postal mode sets the default text again, upper-cased, replacing the one set above
            // and firing the text listeners a second time.
            String defaultTExt = args.getString(KEY_DEFAULT_TEXT);
            if (!TextUtils.isEmpty(defaultTExt)) {
                mEditText.setText(defaultTExt.toUpperCase());
                mEditText.setSelection(mEditText.getText().length());
            }

            deliveryAddressesView = new DeliveryAddressesView(inflate, customer, getBaseActivity(),this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            lp.gravity = Gravity.TOP;
            // Weight 1 with MATCH_PARENT height lets the address list take the stack's remaining
            // space below the field.
            mEditTextStack.addView(deliveryAddressesView, lp);

            InputMethodManager inputManager = (InputMethodManager)
                    getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(
                    mEditText.getWindowToken(), 0);

        }else{
            mEditText.requestFocus();           // It works only for comman PIN etc. Not for postal code screen
        }

        mEditText.setEnabled(true);


        mEditText2 = (EditText) mEditTextStack.findViewById(R.id.edit_text2);


        if (mPostal) {
            // For postal dialogs this overrides any type given through setInputType and forces
            // capital letters.
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            mEditText.clearFocus();
            mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                }
            });
            InputMethodManager inputManager = (InputMethodManager)
                    getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(
                    mEditTextStack.getWindowToken(), 0);
        }
        else{
            // Only non-postal dialogs ask for the keyboard on open, matching the focus requested
            // above.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        }
        //setting animation for dialog to be loaded
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        // The display height divided by 1.5, truncated: a 1920-pixel display gives 1280. Width
        // wraps the content.
        lp.height = (int) (height / 1.5);
        dialog.getWindow().setAttributes(lp);


        return dialog;
    }

    @Override
    public void dismiss() {
        // Hides the keyboard for the field before the parent dismisses the dialog.
        Utils.hideKeyboard(mEditText);
        super.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // With an attached action no Callback is called; the dialog is still dismissed at the end.
        BaseFragmentAction<?, ?> fAction = getAction();
        if(fAction != null) {
            fAction.performAction(getBaseActivity(), getTargetFragment(), this, ClickAction.createArgs(which));
        }
        else{

            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    // Only postal dialogs have the address view; its setDefaultDeliveryAddress
                    // runs before any receiver is told.
                    if (deliveryAddressesView != null) {
                        deliveryAddressesView.setDefaultDeliveryAddress();
                    }

                    // Receivers are tried in order: target fragment, custom callback, the cards
                    // controller of a ControllerInteraction activity, then an activity Callback.
                    // The custom-callback and controller branches return before the closing
                    // dismiss().
                    Fragment fragment = getTargetFragment();
                    if (fragment instanceof Callback) {
                        ((Callback) fragment).onPositiveChosen(this);
                    } else {
                        FragmentActivity activity = getActivity();
                        if (mCustomCallback != null){
                            mCustomCallback.onPositiveChosen(this);
                            return;
                        }  else if (getActivity() instanceof ControllerInteraction) {
                            ((ControllerInteraction)getActivity()).getCardsController().onPositiveChosen(this);
                            return;
                        } else if(activity instanceof Callback) {
                            ((Callback) activity).onPositiveChosen(this);
                        }
                    }
                    break;
                case Dialog.BUTTON_NEGATIVE:
                    fragment = getTargetFragment();
                    // For cancel the custom callback comes before the target fragment, the reverse
                    // of the positive order, and its branch returns before the closing dismiss().
                    if (mCustomCallback !=null){
                        mCustomCallback.onCancel(this);
                        return;
                    }
                    else if (fragment instanceof Callback) {
                        ((Callback) fragment).onCancel(this);
                    }
                    else {

                        FragmentActivity activity = getActivity();
                        if(activity instanceof Callback) {
                            ((Callback) activity).onCancel(this);
                        }
                    }
                    break;
                case Dialog.BUTTON_NEUTRAL:
                    //NOT Implemented
                    break;

            }
        }

        dismiss();
    }

    //region Text Watcher Implementation
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        //DO NOTHING
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        //DO NOTHING
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs on every change, programmatic setText calls included, and pushes the whole text;
        // non-postal dialogs ignore changes here.
        if (mPostal) {
            PostalCodeChooserFragment.setPostalCode(null, mEditText.getText().toString());
        }
    }
    //endregion

    public static class FourDigitCardFormatWatcher implements TextWatcher {
        /**
         * Maximum text length, spaces included.
         */
        private final int mFormat;

        // Change this to what you want... ' ', '-' etc..
        private static final char space = ' ';

        public FourDigitCardFormatWatcher(int formatLength) {
            mFormat = formatLength;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Runs after each edit, and its own delete and insert calls run it again. Truncation comes
         * first. Then a trailing space at a length that is a multiple of 5 is dropped, which
         * handles backspacing onto a group boundary: "1234 " becomes "1234".
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Cut text longer than the allowed length
            if (s.length() > mFormat ){
                s.delete(mFormat,s.length());
            }
            // Remove spacing char
            if (s.length() > 0 && (s.length() % 5) == 0) {
                final char c = s.charAt(s.length() - 1);
                if (space == c) {
                    s.delete(s.length() - 1, s.length());
                }
            }
            // Insert char where needed.
            if (s.length() > 0 && (s.length() % 5) == 0) {
                char c = s.charAt(s.length() - 1);
                // Insert a space only while there are at most three groups
                if (TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                    s.insert(s.length() - 1, String.valueOf(space));
                }
            }
        }
    }

}
