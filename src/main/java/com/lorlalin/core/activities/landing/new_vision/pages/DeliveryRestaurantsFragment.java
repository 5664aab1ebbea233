/*
 * Shows the delivery restaurant list from the base fragment together with a postal-code bar made
 * of a location button, a text field, a cancel label and an empty-list message. Taps and the
 * keyboard's Enter or Done go to mPresenter, and the presenter answers through the view methods
 * below by changing the field's text, its hint and which controls are visible. The view fields are
 * set only in onCreateView, and only when the base returned a view. Most of the view methods use
 * those fields without a null check, so the presenter must call them only after the view has been
 * created.
 */
package com.lorlalin.core.activities.landing.new_vision.pages;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.ui.widgets.EditText;

public class DeliveryRestaurantsFragment extends BaseRestaurantsListFragment
        implements View.OnClickListener, TextView.OnEditorActionListener, DeliveryRestaurantsContract.View {

    private View postalLocationButton;
    private EditText postalCodeEditText;
    private com.lorlalin.core.ui.widgets.TextView cancelPostalTextView;
    private com.lorlalin.core.ui.widgets.TextView emptyTextView;

    public static DeliveryRestaurantsFragment newInstance() {
        return new DeliveryRestaurantsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The base class inflates the shared list layout. If it returns null, none of the fields
        // below are set and the view methods that use them would throw.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            super.setListVisible(true);

            // The postal bar is part of the layout the base inflates, and this page switches it
            // on.
            view.findViewById(R.id.postal_layout).setVisibility(View.VISIBLE);

            postalLocationButton = view.findViewById(R.id.postal_location);
            postalLocationButton.setOnClickListener(this);

            postalCodeEditText = (EditText) view.findViewById(R.id.enter_postal_code_edit_text);
            // Uses plain text input rather than a number class, so letters can be typed, and asks
            // the soft keyboard to start in capitals. Typed text is not converted, and the
            // presenter only trims it.
            postalCodeEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            postalCodeEditText.setOnEditorActionListener(this);

            cancelPostalTextView = (com.lorlalin.core.ui.widgets.TextView) view.findViewById(R.id.postal_cancel_tv);
            cancelPostalTextView.setOnClickListener(this);

            emptyTextView = (com.lorlalin.core.ui.widgets.TextView) view.findViewById(R.id.empty_tv);
        }

        return view;
    }

    @Override
    @StringRes
    public int getPageTitle() {
        return R.string.lbl_delivery;
    }

    @Override
    public int getViewId() {
        return ViewTypes.DELIVERY_RESTAURANTS_VIEW;
    }

    @Override
    public void onClick(View v) {
        // Routes the location button and the cancel label to their presenter actions. Clicks from
        // any other view are ignored.
        if (v.getId() == (R.id.postal_location)) {
            mPresenter.getPostalCodeByLocation();
        } else if (v.getId() == R.id.postal_cancel_tv) {
            mPresenter.cancelPostalLocation();
        }
    }

    @Override
    public void showErrorCannotGetPostalCode() {
        // This is the only view method here that guards against the field not having been created
        // yet.
        if (postalCodeEditText != null) {
            // The error is written as the field's hint, not its text.
            postalCodeEditText.setText("");
            // The text is cleared first because a hint is only drawn while the field is empty.
            postalCodeEditText.setHint(getString(R.string.msg_cannot_retrieve_location));
        }
    }

    @Override
    public void showPostalCode(String postalCode) {
        postalCodeEditText.setText(postalCode);
    }

    @Override
    public void showRetrievingLocation() {
        postalCodeEditText.setHint(getString(R.string.retrieving_postal_code));
    }

    @Override
    public void hideButtonRetrieveLocation() {
        // INVISIBLE keeps the button's space in the bar, whereas the cancel label below uses GONE
        // and gives its space up.
        postalLocationButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showButtonRetrieveLocation() {
        postalLocationButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearEditText() {
        postalCodeEditText.setText("");
        // Restores the default prompt and replaces any "retrieving" or error hint left by an
        // earlier location lookup.
        postalCodeEditText.setHint(getString(R.string.enter_postal_code));
    }

    @Override
    public void hideCancelButton() {
        cancelPostalTextView.setVisibility(View.GONE);
    }

    @Override
    public void showCancelButton() {
        cancelPostalTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Reacts either to a hardware Enter key, for which event is non-null, or to the IME Done
        // action. Other editor actions do nothing.
        if (((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden and focus cleared before filtering, so the refreshed list is
            // not covered by the keyboard.
            imm.hideSoftInputFromWindow(postalCodeEditText.getWindowToken(), 0);
            postalCodeEditText.clearFocus();
            // The presenter trims the text again and ignores it if it is empty.
            mPresenter.filterDeliveryByPostalCode(postalCodeEditText.getText().toString().trim());
        }
        // Returns true for every action, so the event is consumed even when no filter was run.
        return true;
    }

    @Override
    public void showEmptyList() {
        // The presenter calls this when the filtered page is empty, which can happen even though
        // the unfiltered page had restaurants.
        emptyTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyList() {
        emptyTextView.setVisibility(View.GONE);
    }
}
