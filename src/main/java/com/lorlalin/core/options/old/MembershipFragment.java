package com.lorlalin.core.options.old;

import android.os.Bundle;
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

/**
 * The Membership fragment.
 *
 */
public class MembershipFragment extends BaseFragment<BaseActivity>
        implements View.OnClickListener, TextWatcher {

    /**
     * The restaurant is stored under this key and read again on every text change and toggle, not
     * only when the view is created.
     */
    private static final String KEY_RESTAURANT = "RESTAURANT";
    private static final String KEY_ORDER_ITEM = "ORDER_ITEM";

    private TextView mTitle;
    private String mTitleMessage;
    private EditText mEditText;
    private CheckBox mCheckBox;
    private TextView mDefMNumTxt;

    /**
     * Create the support fragment.
     * @param restaurant the restaurant, required
     * @param orderItem the order item options
     * @param title the title for this fragment, if any
     * @return the fragment
     */
    public static MembershipFragment newInstance(Restaurant restaurant,
                                                     OrderMenuItem orderItem,
                                                     String title) {
        MembershipFragment fragment = new MembershipFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_RESTAURANT, restaurant);
        args.putParcelable(KEY_ORDER_ITEM, orderItem);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Get the contents of the membership number.
     * @return a nullable membership number
     */
    public String getMNum() {
        // Returns null until onCreateView has assigned the field; after that it returns the
        // current text, possibly empty.
        return null == mEditText ? null : mEditText.getText().toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        Restaurant restaurant = args.getParcelable(KEY_RESTAURANT);

        View view = inflater.inflate(
                R.layout.fragment_membership,
                container,
                false);

        mEditText = (EditText) view.findViewById(R.id.txt_mnum);
        // The listener is attached before the field is cleared below, so that clearing runs
        // afterTextChanged and the checkbox state is worked out afresh.
        mEditText.addTextChangedListener(this);
        mTitle = (TextView) view.findViewById(R.id.option_title);
        mTitle.setText(args.getString("title"));

        mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
        // The box does not take taps itself; the surrounding checkbox_layout handles them, toggles
        // the box and then calls update().
        mCheckBox.setClickable(false);
        mCheckBox.setButtonDrawable(R.drawable.selector_checkbox);
        mDefMNumTxt = (TextView) view.findViewById(R.id.label_def_mnum);

        view.findViewById(R.id.checkbox_layout).setOnClickListener(this);

        // The field is cleared only on first creation. After a restore the EditText keeps its own
        // text. The message and the default-number label are set every time.
        {
            String msg = String.format(
                    getString(R.string.msg_enter_membership_code),
                    restaurant.getCompanyBrand() == null ? restaurant.getName() : restaurant.getCompanyBrand().getName());

            TextView msgView = (TextView) view.findViewById(R.id.msg);
            msgView.setText(msg);

            if (null == savedInstanceState) {
                mEditText.setText("");
            }

            OrderServiceManager orderManager = getBaseActivity().getOrderManager();

            String defMNum = orderManager.getMembershipCode(restaurant);
            if (defMNum != null) {
                // The label is set only when the order manager holds a code for this restaurant;
                // otherwise the layout's text stays.
                mDefMNumTxt.setText(getString(R.string.label_def_mnum) + " "  + defMNum);
            }
        }

        return view;
    }

    /**
     * Update the membership text.
     */
    private void update() {
        Bundle args = getArguments();

        Restaurant restaurant = args.getParcelable(KEY_RESTAURANT);

        OrderServiceManager orderManager = getBaseActivity().getOrderManager();

        String cachedMNum = orderManager.getMembershipCode(restaurant);

        // When checked, the stored code fills the field with the cursor at its end; a null or
        // empty stored code leaves the field as it is and unchecks the box. When unchecked, the
        // field is cleared.
        if (mCheckBox.isChecked()) {
            if (!TextUtils.isEmpty(cachedMNum)) {
                mEditText.setText(cachedMNum);
                mEditText.setSelection(mEditText.length());
            } else {
                mCheckBox.setChecked(false);
            }
        } else {
            mEditText.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // The box is toggled first because update() reads the new state.
        mCheckBox.setChecked(!mCheckBox.isChecked());
        update();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        /* do nothing */
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        /* do nothing */
    }

    @Override
    public void afterTextChanged(Editable s) {
        Bundle args = getArguments();

        Restaurant restaurant = args.getParcelable(KEY_RESTAURANT);

        OrderServiceManager orderManager = getBaseActivity().getOrderManager();

        String cachedMNum = orderManager.getMembershipCode(restaurant);

        // The box is checked only while the typed text exactly equals the stored code, so editing
        // a filled-in code unchecks it.
        mCheckBox.setChecked(cachedMNum != null && cachedMNum.equals(s.toString()));
    }
}
