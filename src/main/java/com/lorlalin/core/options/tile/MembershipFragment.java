/*
 * Collects a membership code for a restaurant passed in the arguments, keeping a checkbox in step
 * with the code that the order manager has stored for that restaurant. Clicking the checkbox row
 * toggles the box and then either fills the field with the stored code or clears it. Each text
 * change re-ticks the box only when the text equals the stored code. getMNum exposes whatever is
 * currently typed.
 */
package com.lorlalin.core.options.tile;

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

public class MembershipFragment extends BaseFragment<BaseActivity> implements View.OnClickListener,
        TextWatcher {

    private static final String KEY_RESTAURANT = "RESTAURANT";
    private static final String KEY_ORDER_ITEM = "ORDER_ITEM";

    private Restaurant mRestaurant;
    private EditText mEditText;
    private CheckBox mCheckBox;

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
     * Returns null until the view has been created.
     */
    public String getMNum() {
        return mEditText == null ? null : mEditText.getText().toString();
    }

    /**
     * Create the view for entering the membership code.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.fragment_membership, container, false);

        if (args != null) {
            mRestaurant = args.getParcelable(KEY_RESTAURANT);

            TextView title = (TextView) view.findViewById(R.id.option_title);
            title.setText(args.getString("title"));
        }

        mEditText = (EditText) view.findViewById(R.id.txt_mnum);
        mEditText.addTextChangedListener(this);

        mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
        // The box ignores direct taps; clicks on the surrounding layout go to onClick, which
        // toggles it and runs update together.
        mCheckBox.setClickable(false);
        mCheckBox.setButtonDrawable(R.drawable.selector_checkbox);

        TextView defMNumTxt = (TextView) view.findViewById(R.id.label_def_mnum);

        view.findViewById(R.id.checkbox_layout).setOnClickListener(this);

        // The code starts empty only on first creation. After a restore the EditText keeps its
        // own text. The message uses the company brand name when there is one, else the
        // restaurant name.
        {
            // default message
            String msg = String.format(getString(R.string.msg_enter_membership_code),
                    mRestaurant.getCompanyBrand() == null ?
                            mRestaurant.getName() : mRestaurant.getCompanyBrand().getName());
            TextView msgView = (TextView)view.findViewById(R.id.msg);
            msgView.setText(msg);

            // start with an empty code
            if (savedInstanceState == null) {
                mEditText.setText("");
            }

            // get default MNum
            OrderServiceManager orderManager = getBaseActivity().getOrderManager();
            String defMNum = orderManager.getMembershipCode(mRestaurant);

            if (defMNum != null) {
                // The default-code label is filled only when a stored code exists; otherwise it
                // keeps the layout's text.
                defMNumTxt.setText(getString(R.string.label_def_mnum_membership, defMNum));
            }
        }

        return view;
    }

    /**
     * Reads the restaurant again from the arguments. When the box is ticked it shows the stored
     * code, or re-checks the tick against the current text if there is none. When the box is
     * unticked it clears the field, and the text watcher then recomputes the tick.
     */
    private void update() {
        Bundle args = getArguments();
        Restaurant restaurant = null;
        if (args != null) {
            restaurant = args.getParcelable(KEY_RESTAURANT);
        }

        OrderServiceManager orderManager = getBaseActivity().getOrderManager();
        String cachedMNum = orderManager.getMembershipCode(restaurant);

        if (mCheckBox.isChecked()) {
            if (!TextUtils.isEmpty(cachedMNum)) {
                // setText fires afterTextChanged, which keeps the box ticked because the text now
                // equals the stored code; the cursor then moves to the end.
                mEditText.setText(cachedMNum);
                mEditText.setSelection(mEditText.length());
            } else {
                afterTextChanged(mEditText.getText());
            }
        } else {
            mEditText.setText("");
        }
    }

    @Override
    public void onClick(View v) {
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
        OrderServiceManager orderManager = getBaseActivity().getOrderManager();
        String cachedMNum = orderManager.getMembershipCode(mRestaurant);

        // With a stored code "A12", typing "A1" unticks the box and "A12" ticks it; a null stored
        // code always leaves it unticked.
        mCheckBox.setChecked((cachedMNum != null) && cachedMNum.equals(s.toString()));
    }
}
