/*
 * Share screen that also shows the customer's promo code and discounts when they are available.
 * init stores the promo data and restaurant name in the fragment arguments, and onCreateView reads
 * them back to fill the view. The promo parts are shown only when a promo code and an offer
 * discount both exist; otherwise the screen falls back to the plain share messages. Both share
 * buttons build their message in generatePromoMsg, and when the chosen app returns, the host
 * activity finishes. specifyRestaurantName lets subclasses leave the restaurant name out of both
 * the screen and the message.
 */
package com.lorlalin.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerPromoData;
import com.lorlalin.core.api.model.Discount;
import com.lorlalin.core.utils.Utils;

import java.util.List;

public class ShareWithFriendsPromoFragment extends BaseFragment<BaseActivity> implements View.OnClickListener {

    private final static String KEY_PROMO_DATA = "PROMO_DATA";
    private final static String KEY_RESTAURANT_NAME = "RESTAURANT_NAME";

    private CustomerPromoData mPromoData;

    /**
     * Writes into the arguments bundle the fragment already has, so arguments must be set before
     * this call; it returns this for chaining.
     */
    public ShareWithFriendsPromoFragment init(CustomerPromoData promoData, String restaurantName) {
        Bundle args = getArguments();
        args.putParcelable(KEY_PROMO_DATA, promoData);
        args.putString(KEY_RESTAURANT_NAME, restaurantName);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // mPromoData is kept for generatePromoMsg, which the share buttons call; those buttons
        // exist only after this method has run.
        mPromoData = args.getParcelable(KEY_PROMO_DATA);

        ViewGroup promoView = (ViewGroup) inflater.inflate(R.layout.fragment_share_with_friends_promo, container, false);

        ViewGroup promoDiscountFrame = (ViewGroup) promoView.findViewById(R.id.promo_discount_frame);
        TextView topMsg = (TextView) promoView.findViewById(R.id.top_msg);
        TextView middleMsg = (TextView) promoView.findViewById(R.id.middle_msg);
        TextView bottomMsg = (TextView) promoView.findViewById(R.id.bottom_msg);
        TextView promoCodeView = (TextView) promoView.findViewById(R.id.promo_code);
        TextView discountMultiplier = (TextView) promoView.findViewById(R.id.multiplier);
        TextView discountAmount = (TextView) promoView.findViewById(R.id.discount_amount);

        promoView.findViewById(R.id.btn_text).setOnClickListener(this);
        promoView.findViewById(R.id.btn_email).setOnClickListener(this);

        String promoCode = mPromoData.getPromoCode();
        Discount promoOfferDiscount = mPromoData.getPromoOfferDiscount();
        List<Discount> eligibleDiscounts = mPromoData.getEligibleDiscounts();

        // Turns the color resource into "#RRGGBB" for the HTML string by masking off alpha:
        // 0xFFE53935 gives "#E53935".
        String redColor = String.format("#%06X", (0xFFFFFF & getResources().getColor(R.color.share_with_my_friends_active_text_color)));
        // A leading space lets the name be appended straight after a word in the message; it is
        // empty when specifyRestaurantName returns false.
        String restaurantName = (specifyRestaurantName()) ? (" "+args.getString(KEY_RESTAURANT_NAME)) : "";
        String appName = getString(R.string.app_name);

        bottomMsg.setText(getString(R.string.msg_thanks_for_sharing, appName));

        // The promo block needs both a non-empty code and an offer discount; if either is missing,
        // the else branch hides every promo view.
        if(!TextUtils.isEmpty(promoCode) && promoOfferDiscount != null) {
            Customer customer = getBaseActivity().getCustomerManager().getCustomer();

            topMsg.setVisibility(View.VISIBLE);
            middleMsg.setVisibility(View.VISIBLE);
            promoCodeView.setVisibility(View.VISIBLE);

            topMsg.setText(getString(R.string.msg_your_promo_code, customer.getFirst(), appName));
            middleMsg.setText(Html.fromHtml(getString(R.string.msg_share_promo_code, appName, redColor, promoOfferDiscount.getName(), restaurantName)));
            promoCodeView.setText(promoCode);

            // Shows how many eligible discounts there are and the value of the first one only:
            // three discounts show "3 x" and the first discount's price.
            if(eligibleDiscounts.isEmpty()) {
                promoDiscountFrame.setVisibility(View.GONE);
            } else {
                promoDiscountFrame.setVisibility(View.VISIBLE);
                discountMultiplier.setText(String.format("%d x", eligibleDiscounts.size()));
                discountAmount.setText(Utils.formatShortPrice(eligibleDiscounts.get(0).getValue()));
            }
        } else {
            topMsg.setVisibility(View.GONE);
            middleMsg.setVisibility(View.GONE);
            promoCodeView.setVisibility(View.GONE);
            promoDiscountFrame.setVisibility(View.GONE);
        }

        return promoView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        String promoMsg = generatePromoMsg(id);

        if(id == R.id.btn_text) {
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

    private String generatePromoMsg(int shareAction) {
        String promoMsg;

        Bundle args = getArguments();
        String restaurantName = (specifyRestaurantName()) ? (" "+args.getString(KEY_RESTAURANT_NAME)) : "";

        String promoCode = mPromoData.getPromoCode();
        Discount promoOfferDiscount = mPromoData.getPromoOfferDiscount();
        // With a promo, text and email share the same message carrying the code, offer value and
        // restaurant name; without one, btn_text gets the text message and any other id gets the
        // email message with the first name.
        if(!TextUtils.isEmpty(promoCode) && promoOfferDiscount != null) {
            promoMsg = Utils.formatWithAppName(getActivity(), getString(R.string.msg_promo_text, promoCode, Utils.formatShortPrice(promoOfferDiscount.getValue()), restaurantName, getString(R.string.download_link)), false);
        } else {
            if(shareAction == R.id.btn_text) {
                promoMsg = Utils.formatWithAppName(getActivity(), getString(R.string.msg_share_via_text, getString(R.string.download_link)), false);
            } else {
                Customer customer = getBaseActivity().getCustomerManager().getCustomer();
                promoMsg = Utils.formatWithAppName(getActivity(), getString(R.string.msg_share_via_email, getString(R.string.download_link), customer.getFirst()), false);
            }
        }
        return promoMsg;
    }

    /**
     * Returns true here, so the restaurant name appears; a subclass returning false drops it from
     * both the screen and the shared message.
     */
    protected boolean specifyRestaurantName() {
        return true;
    }
}
