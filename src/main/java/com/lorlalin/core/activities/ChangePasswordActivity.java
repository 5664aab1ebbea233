package com.lorlalin.core.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.utils.RequestStateHandler;

/**
 * Changes the customer's password. Opened from the profile (signed-in customer, by id) or after a
 * password reset from the sign-in screens, which pass the customer's e-mail in "CUSTOMER_EMAIL";
 * the temporary password, when known, comes in "TEMP_PASS" and fills the current-password field.
 * A successful change closes the screen with RESULT_OK.
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mOldPasswordText;
    private EditText mNewPasswordText;
    private EditText mReEnterPasswordText;
    private String mEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        mEmail = getIntent().getStringExtra(EXTRA_CUSTOMER_EMAIL);

        mOldPasswordText = findEditText(R.id.change_password_old);
        mNewPasswordText = findEditText(R.id.change_password_new);
        mReEnterPasswordText = findEditText(R.id.change_password_re_enter);

        String tempPassword = getIntent().getStringExtra(EXTRA_TEMP_PASS);
        if (savedInstanceState == null && tempPassword != null) {
            mOldPasswordText.setText(tempPassword);
        }

        findViewById(R.id.change_password_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String oldPassword = mOldPasswordText.getText().toString();
        String newPassword = mNewPasswordText.getText().toString();
        String reEnteredPassword = mReEnterPasswordText.getText().toString();

        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(reEnteredPassword)) {
            showAlert(null, getString(R.string.msg_change_password_fill_all_fields), false);
            return;
        }
        if (!newPassword.equals(reEnteredPassword)) {
            mNewPasswordText.setText("");
            mReEnterPasswordText.setText("");
            showAlert(null, getString(R.string.pass_dont_match), false);
            return;
        }

        RequestStateHandler<Customer> handler = new RequestStateHandler<Customer>(this) {
            @Override
            protected void onSuccess(Customer result) {
                showToast(R.string.msg_password_changed);
                setResult(RESULT_OK);
                finish();
            }
        };

        // After a reset the customer is known by e-mail; from the profile, by the signed-in id.
        if (mEmail != null) {
            getCustomerManager().changePassword(mEmail, oldPassword, newPassword, handler);
        } else {
            getCustomerManager().changePassword(getCustomerManager().getCustomer().getId(), oldPassword, newPassword, handler);
        }
    }

    @Override
    public String getTrackableName() {
        return "ChangePassword";
    }
}
