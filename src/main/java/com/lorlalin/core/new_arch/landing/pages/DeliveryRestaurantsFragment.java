/*
 * Delivery page of the restaurant list, adding a postal code bar above the list inherited from the
 * base fragment. onCreateView reveals the bar and wires the location button and cancel text to
 * onClick, and the edit text to onEditorAction. These forward to the presenter's postal methods.
 * The presenter in turn calls the show and hide methods below to change the field's text and hint,
 * the visibility of the buttons and the empty-list message.
 */
package com.lorlalin.core.new_arch.landing.pages;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.ui.widgets.EditText;

/**
 * Show all restaurants with delivery option.
 */
public class DeliveryRestaurantsFragment extends BaseRestaurantsListFragment
        implements DeliveryRestaurantsContract.View, View.OnClickListener, TextView.OnEditorActionListener {
    private static final String TAG = DeliveryRestaurantsFragment.class.getSimpleName();

    private EditText mPostalCodeEt;
    private View mPostalLocationIv;
    private com.lorlalin.core.ui.widgets.TextView mPostalCancelTv;
    private com.lorlalin.core.ui.widgets.TextView mEmptyListTv;
    /**
     * Root view returned by the base onCreateView. When it is null, no postal widgets are looked
     * up and their fields stay null.
     */
    private View mView;

    public static DeliveryRestaurantsFragment newInstance() {
        return new DeliveryRestaurantsFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void logChild(String msg) {
        Log.d(TAG, "logChild: " + DeliveryRestaurantsFragment.class.getSimpleName() + ": " +msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        if (mView == null) {
            return null;
        }

        // The list is made visible as soon as the view exists.
        super.setListVisible(true);

        View postalLayout = mView.findViewById(R.id.postal_layout);
        postalLayout.setVisibility(View.VISIBLE);
        mPostalLocationIv = mView.findViewById(R.id.postal_location);
        mPostalLocationIv.setOnClickListener(this);

        mPostalCodeEt = (EditText) mView.findViewById(R.id.enter_postal_code_edit_text);
        // The capitalised-characters flag asks the keyboard to type postal codes in capitals.
        mPostalCodeEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        mPostalCodeEt.setOnEditorActionListener(this);
        mPostalCancelTv = (com.lorlalin.core.ui.widgets.TextView) mView.findViewById(R.id.postal_cancel_tv);
        mPostalCancelTv.setOnClickListener(this);

        mEmptyListTv = (com.lorlalin.core.ui.widgets.TextView) mView.findViewById(R.id.empty_tv);

        return mView;
    }

    @StringRes
    @Override
    public int getPageTitle() {
        return R.string.lbl_delivery;
    }

    @Override
    public int getViewId() {
        return ViewTypes.DELIVERY_RESTAURANTS_VIEW;
    }

    @Override
    public void onClick(View v) {
        // Routed by view id: the location icon calls the presenter's no-argument
        // getPostalCodeByLocation, and the cancel text calls cancelPostalLocation.
        if (v.getId() == R.id.postal_location) {
            super.mPresenter.getPostalCodeByLocation();
        } else if (v.getId() == R.id.postal_cancel_tv) {
            super.mPresenter.cancelPostalLocation();
        }
    }

    @Override
    public void showErrorCannotGetPostalCode() {
        // Skipped if called before onCreateView sets the field. The error is shown as the field's
        // hint, not its text.
        if (mPostalCodeEt != null) {
            mPostalCodeEt.setText("");
            mPostalCodeEt.setHint(getString(R.string.msg_cannot_retrieve_location));
        }
    }

    @Override
    public void showPostalCode(String postalCode) {
        // Only the text changes. A hint set earlier stays and shows again once the text is
        // cleared.
        mPostalCodeEt.setText(postalCode);
    }

    @Override
    public void showRetrievingLocation() {
        // Only the hint changes, so it is visible only while the field is empty.
        mPostalCodeEt.setHint(getString(R.string.retrieving_postal_code));
    }

    @Override
    public void hideButtonRetrieveLocation() {
        // INVISIBLE keeps the icon's layout space, whereas the cancel text uses GONE and
        // collapses.
        mPostalLocationIv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showButtonRetrieveLocation() {
        mPostalLocationIv.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearEditText() {
        // Restores the default hint, replacing any error or retrieving hint.
        mPostalCodeEt.setText("");
        mPostalCodeEt.setHint(getString(R.string.enter_postal_code));
    }

    @Override
    public void hideCancelButton() {
        mPostalCancelTv.setVisibility(View.GONE);
    }

    @Override
    public void showCancelButton() {
        mPostalCancelTv.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The code continues when the event is an Enter key or the action is DONE. For example, a
        // null event with DONE continues, while a null event with NEXT returns at once without
        // filtering. The method returns true in every case, so the event is always consumed.
        if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
            if (actionId != EditorInfo.IME_ACTION_DONE) {
                return true;
            }
        }

        // hide the keyboard and apply the entered postal code
        InputMethodManager imm = (InputMethodManager) getContext
                ().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the field's window token, then drops focus from the field.
        imm.hideSoftInputFromWindow(mPostalCodeEt.getWindowToken(), 0);
        mPostalCodeEt.clearFocus();

        // Blank input reaches the presenter as "", which DeliveryRestaurantsPresenter treats as
        // cancelling the filter.
        mPresenter.filterDeliveryByPostalCode(mPostalCodeEt.getText().toString().trim());

        return true;
    }

    @Override
    public void showEmptyList() {
        // Shows or hides the empty message only; the list itself is left as it is.
        mEmptyListTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyList() {
        mEmptyListTv.setVisibility(View.GONE);
    }
}
