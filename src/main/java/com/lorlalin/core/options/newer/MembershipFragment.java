/*
 * Shows a field for a membership code tied to one restaurant, with a checkbox that shows whether
 * the typed text matches the code the order manager holds for that restaurant. Clicking the
 * checkbox row toggles the box, then either copies the stored code into the field or clears it.
 * Each text change recomputes the box, so both paths end with the box and the field agreeing. The
 * restaurant argument must be present before onCreateView builds the message, because mRestaurant
 * is read there without a null check. getMNum gives callers the current text.
 */
package com.lorlalin.core.options.newer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.BaseFragment;
import com.lorlalin.core.managers.OrderServiceManager;

public class MembershipFragment
        extends BaseFragment<BaseActivity>
        implements View.OnClickListener, TextWatcher {

    private static final String KEY_RESTAURANT = "RESTAURANT";
    private static final String KEY_ORDER_ITEM = "ORDER_ITEM";

    private CheckBox mCheckBox;
    private EditText mEditText;
    private Restaurant mRestaurant;

    public static MembershipFragment newInstance(Restaurant restaurant, OrderMenuItem orderItem, String title) {
        MembershipFragment fragment = new MembershipFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_RESTAURANT, restaurant);
        args.putParcelable(KEY_ORDER_ITEM, orderItem);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null until onCreateView has assigned mEditText; after that it returns the field's
     * current text, which may be empty.
     */
    public String getMNum() {
        return mEditText == null ? null : mEditText.getText().toString();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final Bundle args = getArguments();
        View view = inflater.inflate(R.layout.fragment_membership, container, false);
        if (args != null) {
            mRestaurant = args.getParcelable(KEY_RESTAURANT);
            TextView title = view.findViewById(R.id.option_title);
            title.setText(args.getString("title"));
        }

        mEditText = (EditText) view.findViewById(R.id.txt_mnum);
        mEditText.addTextChangedListener(this);

        mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
        // The box ignores direct taps; the checkbox_layout row below receives the clicks, so
        // onClick is the only way to toggle it.
        mCheckBox.setClickable(false);
        mCheckBox.setButtonDrawable(R.drawable.selector_checkbox);

        final TextView defMNumTxt = view.findViewById(R.id.label_def_mnum);

        view.findViewById(R.id.checkbox_layout).setOnClickListener(this);

        // The code starts empty only on first creation. After a restore the EditText keeps its
        // own text. The message and default-code label are filled in every time.
        {
            // The format argument is the company brand's name when the restaurant has a brand,
            // otherwise the restaurant's own name.
            final String msg = String.format(getString(R.string.msg_enter_membership_code),
                    mRestaurant.getCompanyBrand() == null ?
                            mRestaurant.getName() :
                            mRestaurant.getCompanyBrand().getName());

            TextView msgView = view.findViewById(R.id.msg);
            msgView.setText(msg);

            if (savedInstanceState == null) {
                mEditText.setText("");
            }
            final OrderServiceManager orderManager = getBaseActivity().getOrderManager();

            String defMNum = orderManager.getMembershipCode(mRestaurant);
            // The label is only changed when a stored code exists; otherwise it keeps the text
            // from the layout.
            if (defMNum != null) {
                defMNumTxt.setText(getString(R.string.label_def_mnum_membership, defMNum));
            }
        }

        return view;
    }

    /**
     * Reads the restaurant again from the arguments instead of mRestaurant. When the box is
     * checked, the stored code is copied in with the cursor at its end, or the box is unchecked if
     * no non-empty code exists. When the box is unchecked, the field is cleared.
     */
    private void update() {
        final Bundle args = getArguments();
        Restaurant restaurant = null;
        if (args != null) {
            restaurant = args.getParcelable(KEY_RESTAURANT);
        }

        final OrderServiceManager orderManager = getBaseActivity().getOrderManager();
        String cachedMNum = orderManager.getMembershipCode(restaurant);

        if (mCheckBox.isChecked()) {
            if (!TextUtils.isEmpty(cachedMNum)) {
                // setText triggers afterTextChanged, which compares the new text with the stored
                // code; because they are now equal, the box stays checked.
                mEditText.setText(cachedMNum);
                mEditText.setSelection(mEditText.length());
            } else {
                mCheckBox.setChecked(false);
            }

        }
        else {
            mEditText.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Toggling first lets update act on the new state.
        mCheckBox.setChecked(!mCheckBox.isChecked());
        update();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        final OrderServiceManager orderManager = getBaseActivity().getOrderManager();
        String cachedMNum = orderManager.getMembershipCode(mRestaurant);

        // The box is checked only when a code is stored and equals the whole text exactly. For
        // example, with "A12" stored, typing "A1" unchecks it and typing "A12" checks it.
        mCheckBox.setChecked(cachedMNum != null && cachedMNum.equals(s.toString()));
    }
}
