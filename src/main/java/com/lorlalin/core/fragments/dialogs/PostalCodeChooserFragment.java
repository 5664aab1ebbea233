/*
 * A dialog with one text field where the user types a postal code, optionally filled in from the
 * device's saved location. onCreateDialog reads the saved location. When one exists it lays a
 * location button and a hidden spinner over the field, and starts a lookup right away if there is
 * no default text. Each lookup hands the saved coordinates to the Google API manager with this
 * fragment as listener, and onResponseReceive puts back the postal code or the default text. The
 * chosen address, postal code and wrong-code flag are static, so every instance and any caller
 * share one copy through the static accessors.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.GoogleAddressInfo;
import com.lorlalin.core.app.Trackable;
import com.lorlalin.core.utils.Utils;

public class PostalCodeChooserFragment extends EditTextDialogFragment implements Trackable, View.OnClickListener, ResponseListener<GoogleAddressInfo> {

    /**
     * Set in onCreateDialog. When it is null, no location button or spinner is built, so
     * mProgressBar and mImgBtn stay null.
     */
    private Location mLocation;
    private ProgressBar mProgressBar;
    private ImageView mImgBtn;
    /**
     * Static, so the value outlives any single dialog instance and is read and written through the
     * static getters and setters below.
     */
    private static boolean mPostalCodeIsWrong = false;
    private static Address mAddress = null;
    private static String mPostalCode = null;

    /**
     * Passes the title, default text, field label and OK text from resources to init, then shows
     * the close icon and asks for capital-letter input.
     */
    public static PostalCodeChooserFragment newInstance(Context context, String defaultText, Resources resources) {
        PostalCodeChooserFragment fragment = new PostalCodeChooserFragment();
        init(fragment, resources.getString(R.string.title_were_can_we_find)
                , defaultText
                , resources.getString(R.string.label_new_postal_code)
                , resources.getString(R.string.ok)
                , null, null, true);
        fragment.setDisplayCloseIcon(true);
        fragment.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        return fragment;
    }

    /**
     * Fills the field, moves the cursor to the end (for "AB1" the selection goes to 3), then drops
     * focus, hides the cursor and closes the keyboard. This keeps a filled-in value from leaving
     * the keyboard open. It does nothing if the field does not exist yet.
     */
    private void setText(String text) {
        if (mEditText == null) return;
        mEditText.setText(text);
        mEditText.setSelection(mEditText.getText().length());
        mEditText.clearFocus();
        mEditText.setCursorVisible(false);
        if (getContext() != null)
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    public static Address getAddress() {

        return PostalCodeChooserFragment.mAddress;
    }

    public static String getPostalCode() {
        return mPostalCode;
    }

    /**
     * Stores the address and the postal code together, so getAddress and getPostalCode always come
     * from the same call.
     */
    public static void setPostalCode(Address address, String postal) {
        PostalCodeChooserFragment.mPostalCode = postal;
        PostalCodeChooserFragment.mAddress = address;
    }

    public static boolean getPostalCodeIsWrong() {
        return mPostalCodeIsWrong;
    }

    public static void setPostalCodeIsWrong(boolean isPostalWrong) {
        PostalCodeChooserFragment.mPostalCodeIsWrong = isPostalWrong;
    }

    /**
     * Turns a null default into "", so setText and the TextUtils.isEmpty check in onCreateDialog
     * never see null.
     */
    @Override
    public String getDefaultText() {
        String defaultText = super.getDefaultText();
        if (defaultText == null) return "";
        return defaultText;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        mLocation = Utils.getSavedLocation(getBaseActivity());
        String defaultText = getDefaultText();

        // Without a saved location the dialog is a plain text field holding the default text.
        if (mLocation == null) {
            setText(defaultText);
        } else {
            final FrameLayout editTextFrame = getEditTextFrame();
            // 5dp in pixels, reused for the button padding and the right margin.
            int _5dp = Utils.dpToPx(getActivity(), 5);
            mImgBtn = new ImageView(getActivity());
            mImgBtn.setImageResource(R.drawable.ic_location);
            mImgBtn.setOnClickListener(this);
            mImgBtn.setPadding(_5dp, _5dp, _5dp, _5dp);

            mProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleSmall);
            mProgressBar.setVisibility(View.GONE);

            // The button and the spinner get the same 18x28dp top-right slot. Toggling their
            // visibility makes the spinner take the button's place during a lookup.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.dpToPx(getActivity(), 18), Utils.dpToPx(getActivity(), 28));
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            lp.rightMargin = _5dp;
            lp.setMargins(0, 30, _5dp, 0);
            editTextFrame.addView(mImgBtn, lp);
            editTextFrame.addView(mProgressBar, lp);
            // An empty default starts a lookup at once. A non-empty default is kept, and the user
            // can still tap the icon to look it up.
            if (TextUtils.isEmpty(defaultText)) {
                findPostalCodeFromGeoLocation();
                // Set after the lookup call, so this hint replaces the "retrieving" hint that
                // findPostalCodeFromGeoLocation has just set.
                setHint(getResources().getString(R.string.enter_postal_code));

            } else {
                setText(defaultText);
            }
        }

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;
    }

    /**
     * Tapping the field forces the keyboard open and shows the cursor again, undoing what setText
     * hid.
     */
    private void initEditField() {
        mEditText = getEditText();
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                mEditText.setCursorVisible(true);
            }
        });
    }

    /**
     * Needs mLocation, mProgressBar and mImgBtn, which exist only after onCreateDialog took the
     * saved-location branch. It swaps the icon for the spinner and empties the field; the result
     * arrives in onResponseReceive because this fragment is passed as the listener.
     */
    private void findPostalCodeFromGeoLocation() {
        mProgressBar.setVisibility(View.VISIBLE);
        mImgBtn.setVisibility(View.GONE);
        setText("");
        setHint(getString(R.string.retrieving_postal_code));
        getBaseActivity().getGoogleApiManager().getAddress(mLocation.getLatitude(), mLocation.getLongitude(), this);
    }

    @Override
    public void onClick(View v) {
        findPostalCodeFromGeoLocation();
    }

    @Override
    public void onResponseReceive(RequestContext rCtx, Response<GoogleAddressInfo> response) {
        // A response that arrives after the fragment is detached is dropped without touching the
        // views.
        if (isDetached()) return;
        mProgressBar.setVisibility(View.GONE);
        mImgBtn.setVisibility(View.VISIBLE);
        // The default text is restored when there is no result, when the status is not OK, or when
        // the returned postal code is empty.
        if (response.hasResult() && response.getResult().hasOKStatus()) {
            String postalCode = response.getResult().getPostalCode();
            if (!TextUtils.isEmpty(postalCode)) {
                setText(postalCode);
            } else {
                setText(getDefaultText());
            }
        } else {
            setText(getDefaultText());
        }
    }

    private void setHint(String hint) {
        if (mEditText != null) mEditText.setHint(hint);
    }

    @Override
    public String getTrackableName() {
        // Fixed name reported through the Trackable interface.
        return "PostalCode";
    }
}
