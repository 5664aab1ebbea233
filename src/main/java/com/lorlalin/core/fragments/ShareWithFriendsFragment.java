/*
 * Shows a message inviting the customer, greeted by first name, to share the app by text or email.
 * Each button builds a message from string resources with the app name inserted and opens an app
 * chooser. When the chooser returns, the host activity finishes.
 */
package com.lorlalin.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.utils.Utils;

public class ShareWithFriendsFragment extends BaseFragment<BaseActivity> implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Customer customer = getBaseActivity().getCustomerManager().getCustomer();

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_share_with_friends, container, false);

        TextView msgView = (TextView) view.findViewById(R.id.msg);
        // The greeting uses the current customer's first name, so a customer must be available
        // when the view is created.
        msgView.setText(Utils.formatWithAppName(getActivity(), getString(R.string.msg_share_with_friends, customer.getFirst()), false));

        view.findViewById(R.id.btn_text).setOnClickListener(this);
        view.findViewById(R.id.btn_email).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        String promoMsg = generatePromoMsg(id);

        if(id == R.id.btn_text) {
            // Request code 0 is not checked: onActivityResult finishes the activity whatever code
            // or result comes back, a cancelled share included.
            startActivityForResult(Utils.createSmsChooserIntent(getActivity(), getString(R.string.title_select_text_app), promoMsg), 0);

        } else if(id == R.id.btn_email) {
            startActivityForResult(Utils.createEmailChooserIntent(getString(R.string.title_select_email_app), "", Utils.formatWithAppName(getActivity(), getString(R.string.msg_share_via_email_subject), false), promoMsg), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity().finish();
    }

    /**
     * Only btn_text gets the text message; any other id, including btn_email, gets the email
     * message, which also carries the customer's first name.
     */
    private String generatePromoMsg(int shareAction) {
        String promoMsg;
        if(shareAction == R.id.btn_text) {
            promoMsg = Utils.formatWithAppName(getActivity(), getString(R.string.msg_share_via_text, getString(R.string.download_link)), false);
        } else {
            Customer customer = getBaseActivity().getCustomerManager().getCustomer();
            promoMsg = Utils.formatWithAppName(getActivity(), getString(R.string.msg_share_via_email, getString(R.string.download_link), customer.getFirst()), false);
        }
        return promoMsg;
    }
}
