/*
 * Shows a dialog for entering a numeric balance, built from an arguments bundle that newInstance
 * fills and onCreateDialog reads back. The hosting activity must implement
 * EditTextDialogFragment2Listener. onAttach captures it, and the dialog uses it to get the
 * customer, to report a valid balance and to start a card scan. The customer's vault flag decides
 * whether a pay-with button or an add-card entry is shown. Postal mode adds the delivery-address
 * list and forwards each text change to PostalCodeChooserFragment. The positive button reopens the
 * dialog until the text is accepted.
 */
package com.lorlalin.core.fragments.dialogs;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.ui.widgets.phlv.DeliveryAddressesView;
import com.lorlalin.core.utils.Utils;

public class EditTextDialogFragmentV2 extends AlertFragment implements TextWatcher,EditTextDialogFragment.Callback, DeliveryAddressesView.OnPostalChoosed {
    /**
     * The first four keys share EditTextDialogFragment's strings; the postal key has its own.
     */
    private static final String KEY_TITLE = "EditTextDialogFragment.TITLE";
    private static final String KEY_DEFAULT_TEXT = "EditTextDialogFragment.DEFAULT_TEXT";
    private static final String KEY_HINT = "EditTextDialogFragment.HINT";
    private static final String KEY_INPUT_TYPE = "EditTextDialogFragment.INPUT_TYPE";
    private static final String KEY_POSTAL = "EditTextDialogFragmentV2.POSTAL";
    private EditText mEditText;
    /**
     * Kept per instance and read back from the arguments, so recreation keeps the flag.
     */
    private boolean mPostal = false;
    /**
     * The hosting activity, set in onAttach; onCreateDialog and onClick use it without a null
     * check, so onAttach must have run first.
     */
    private EditTextDialogFragment2Listener mListener;

    public static EditTextDialogFragmentV2 newInstance(String title, String defaultText, String hint, String positiveBtnText, String negativeBtnText, boolean postal){
        EditTextDialogFragmentV2 fragment = new EditTextDialogFragmentV2();
        fragment.mPostal = postal;
        // Unlike EditTextDialogFragment, the close icon is shown and no positive text is kept in
        // the arguments.
        init(fragment, null, null);
        fragment.setDisplayCloseIcon(true); //display close icon
        fragment.setViewId(R.layout.dialog_edit_text);
        fragment.setPositiveButtonText(positiveBtnText);
        fragment.setNegativeButtonText(negativeBtnText);
        Bundle args = fragment.getArguments();

        args.putString(KEY_TITLE, title);
        args.putString(KEY_DEFAULT_TEXT, defaultText);
        args.putString(KEY_HINT, hint);
        args.putBoolean(KEY_POSTAL, postal);

        return fragment;
    }

    public interface EditTextDialogFragment2Listener{
        void onPositiveChosen(EditTextDialogFragmentV2 dialog);
        void onCancel(EditTextDialogFragmentV2 dialog);
        void updateBalance(double balance);
        void scanCreditCard();
        CustomerServiceManager provideCustomerManager();
    }

    /**
     * Used when an EditTextDialogFragment targets this fragment. The balance comes from this
     * fragment's own field, not from the passed dialog's. An empty text dismisses and re-shows the
     * passed dialog instead of reporting a balance.
     */
    @Override
    public void onPositiveChosen(EditTextDialogFragment dialog) {
        String balance = getEditText().getText().toString();
        if(!balance.isEmpty()){
            mListener.updateBalance(Double.valueOf(balance));
            dialog.dismiss();
        }else{
            dialog.dismiss();
            dialog.show(getActivity());
        }
    }

    /**
     * Cancelling such a dialog does nothing here.
     */
    @Override
    public void onCancel(EditTextDialogFragment dialog) {

    }

    /**
     * Same as in EditTextDialogFragment: setText also triggers the postal forwarding in
     * afterTextChanged.
     */
    @Override
    public void onPostalChoosed(String postal) {
        if (mEditText!=null){
            mEditText.setText(postal);
        }
    }

    /**
     * Only stores the value; onCreateDialog applies it after its own digit-only setup and so
     * replaces that setup. Postal mode replaces it again.
     */
    public EditTextDialogFragmentV2 setInputType(int inputType){
        getArguments().putInt(KEY_INPUT_TYPE, inputType);
        return this;
    }

    //region Public / Protected Methods_________________________________________________________________________________________
    public EditText getEditText(){
        return mEditText;
    }

    public String getText(){
        return mEditText == null ? null : mEditText.getText().toString();
    }



    public String getDefaultText(){
        return getArguments().getString(KEY_DEFAULT_TEXT);
    }
    //endregion

    //region Public / Protected Methods____________________________________________________________________________________

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        CustomAlertDialog dialog = (CustomAlertDialog) super.onCreateDialog(savedInstanceState);

        View view = dialog.getContentView();

        Bundle args = getArguments();
        mPostal = args.getBoolean(KEY_POSTAL, false);
        String title = args.getString(KEY_TITLE, null);



        LinearLayout mEditTextStack = (LinearLayout) view.findViewById(R.id.edit_text_stack);
        Button mButtonPayWith = (Button)view.findViewById(R.id.btn_pay_with);
        LinearLayout mButtonAddNewCard = (LinearLayout)view.findViewById(R.id.add_starbucs_card);


        Button mPositiveButton = (Button)view.findViewById(R.id.dlg_btn_positive);

        // Depends on mListener from onAttach. Without a vault card the positive button is disabled
        // and the add-card entry is shown instead of pay-with.
        if(!mListener.provideCustomerManager().getCustomer().hasCardInVaultFlag()) {
            mButtonPayWith.setVisibility(View.GONE);
            mButtonAddNewCard.setVisibility(View.VISIBLE);
            mPositiveButton.setEnabled(false);
        }else{
            mButtonPayWith.setVisibility(View.VISIBLE);
        }

        mButtonPayWith.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Dismisses first, then hands over to the activity to scan a card.
        mButtonAddNewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.scanCreditCard();
            }
        });

        TextView mTitleView = (TextView) view.findViewById(R.id.lbl_title);
        if (TextUtils.isEmpty(title)){
            mTitleView.setVisibility(View.GONE);
        }else{
            mTitleView.setText(title);
        }

        mEditText = (EditText) mEditTextStack.findViewById(R.id.edit_text);
        // TYPE_NULL plus a key listener that accepts only digits and '.'. Text such as "1.2.3" can
        // still be typed, and isNumber rejects it.
        mEditText.setInputType(InputType.TYPE_NULL);
        mEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        // Added before the default text is set, so setText already reaches afterTextChanged.
        mEditText.addTextChangedListener(this);

        if (args.containsKey(KEY_DEFAULT_TEXT)){
            mEditText.setText(args.getString(KEY_DEFAULT_TEXT));
            mEditText.setSelection(mEditText.length());
        }

        if (args.containsKey(KEY_HINT)){
            mEditText.setHint(args.getString(KEY_HINT));
        }

        if (args.containsKey(KEY_INPUT_TYPE)){
            mEditText.setInputType(args.getInt(KEY_INPUT_TYPE));
        }

        //adds the delivery addresses list below the edit text for postal input
        LayoutInflater inflate = getBaseActivity().getLayoutInflater();
        Customer customer =  getBaseActivity().getCustomerManager().getCustomer();

        if (mPostal) {
            // Postal mode sets the default text again, upper-cased.
            String defaultTExt = args.getString(KEY_DEFAULT_TEXT);
            if (!TextUtils.isEmpty(defaultTExt)) {
                mEditText.setText(defaultTExt.toUpperCase());
                mEditText.setSelection(mEditText.getText().length());
            }

            DeliveryAddressesView deliveryAddressesView = new DeliveryAddressesView(inflate, customer, getBaseActivity(),EditTextDialogFragmentV2.this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            lp.gravity = Gravity.TOP;
            // Weight 1 lets the address list fill the stack's remaining height below the field.
            mEditTextStack.addView(deliveryAddressesView, lp);

            InputMethodManager inputManager = (InputMethodManager)
                    getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(
                    mEditText.getWindowToken(), 0);

        }else{
            mEditText.requestFocus();           // It works only for comman PIN etc. Not for postal code screen
        }

        mEditText.setEnabled(true);

        if (mPostal) {
            // Replaces the digit-only setup with capitalised text input for postal dialogs.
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
        else if(dialog.getWindow()!=null)
        {
            // Only non-postal dialogs ask for the keyboard on open.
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
        // Same sizing as EditTextDialogFragment: two thirds of the display height, truncated.
        lp.height= (int) (height / 1.5);
        dialog.getWindow().setAttributes(lp);

        return dialog;
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before the parent dismisses the dialog.
        Utils.hideKeyboard(mEditText);
        super.dismiss();
    }

    /**
     * Accepts whatever Double.parseDouble parses, e.g. "12.50" gives true; "." or "1.2.3" throw
     * and give false.
     */
    private static boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
            try {
                // Fails at attach time with a readable message if the host does not implement the
                // listener, before onCreateDialog needs it.
                mListener = (EditTextDialogFragment2Listener)context;
            }catch(ClassCastException ex){
                throw new ClassCastException(context.toString() + " must implement EditTextDialogFragment2Listener");
            }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // With an attached action no listener is called; the dialog is still dismissed at the end.
        BaseFragmentAction<?, ?> fAction = getAction();
        if(fAction != null) {
            fAction.performAction(getBaseActivity(), getTargetFragment(), this, ClickAction.createArgs(which));
        }
        else{

            switch (which) {
                case Dialog.BUTTON_POSITIVE:

                    String balance = getEditText().getText().toString();
                    // Only "", exactly "0" and text that is not a number reopen the dialog. "0.0"
                    // or "00" are passed on as 0.0. A lone "." also reopens the dialog.
                    if(!balance.isEmpty() && !balance.equals("0") && isNumber(balance)) {
                        // e.g. "12.50" reports 12.5 to the activity.
                        mListener.updateBalance(Double.parseDouble(balance));
                        dismiss();
                    }else{
                        // Invalid text closes the dialog and shows it again at once; the return
                        // skips the dismiss() after the switch.
                        dismiss();
                        show(getActivity());
                        return;
                    }



                    break;
                case Dialog.BUTTON_NEGATIVE:
                    // Cancel goes to the target fragment if it implements the listener, else to
                    // the activity; mListener is not used here.
                    Fragment fragment = getTargetFragment();
                    if (fragment instanceof EditTextDialogFragment2Listener) {
                        ((EditTextDialogFragment2Listener) fragment).onCancel(this);
                    } else {
                        FragmentActivity activity = getActivity();
                        if(activity instanceof EditTextDialogFragment2Listener) {
                            ((EditTextDialogFragment2Listener) activity).onCancel(this);
                        }
                    }
                    break;

            }
        }
        dismiss();
    }

    //region Text Watcher Implementation_______________________________________________________________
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
        // In postal mode each change, programmatic ones included, pushes the whole text to
        // PostalCodeChooserFragment.
        if (mPostal) {
            PostalCodeChooserFragment.setPostalCode(null, mEditText.getText().toString());
        }
    }
    //endregion
}
