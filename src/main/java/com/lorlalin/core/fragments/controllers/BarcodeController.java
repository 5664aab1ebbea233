/*
 * Walks the current customer through what showing the payment barcode needs: being signed in, a
 * phone number on the profile, and a card in the vault. Each unmet requirement starts the screen
 * that supplies it, and onActivityResult calls showBarcode again so the chain resumes at the next
 * unmet step. Only once all three hold is BarcodeDialog shown in this fragment's child manager.
 */
package com.lorlalin.core.fragments.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.ProfileActivity;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.dialogs.BarcodeDialog;
import com.lorlalin.core.utils.Utils;

import io.card.payment.CardIOActivity;

public class BarcodeController extends DataControllerFragment {
    
    /**
     * Shared by the sign-in and profile screens, so one result case resumes after either.
     */
    private static final int REQUEST_CODE_PROFILE = 1;
    private static final int REQUEST_CODE_CREATE_CARD = 2;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    public void showBarcode() {
        final Customer customer = getCurCustomer();
        
        // The checks run in a fixed order and each returns after starting its screen, so at most
        // one screen is launched per call.
        if(customer.isGuest()) {
            ActivityNav.applyAnimAndStartActivityForResult(this,
                    new Intent(getActivity(), SignInActivity.class)
                            .putExtra("POPUP_INFO", getString(R.string.msg_sign_in_to_pay)),
                    REQUEST_CODE_PROFILE, ActivityNav.AnimType.SlideFromBottomToTop);
            
            return;
        }
        
        // A null or empty phone counts as missing. The profile screen gets the message plus a flag
        // asking it to require the number.
        if(TextUtils.isEmpty(customer.getPhone())) {
            final String formattedRequirements = Utils.formatProfileRequirements(getActivity(), customer, true, false);
            final String msg = String.format(getString(R.string.msg_specify_phone_num_to_pay),
                    Utils.cropString(customer.getFirst(),25), formattedRequirements);
            final Intent intent = new Intent(getActivity(), ProfileActivity.class);
            
            intent.putExtra("POPUP_INFO", msg);
            intent.putExtra("PHONE_NUM_REQUIRED", true);
            
            ActivityNav.applyAnimAndStartActivityForResult(this,intent,
                    REQUEST_CODE_PROFILE, ActivityNav.AnimType.SlideFromBottomToTop);
            
            return;
        }
        
        // Without a vaulted card the card entry opens, which stores the card; its result comes back
        // under REQUEST_CODE_CREATE_CARD.
        if(!customer.hasCardInVaultFlag()) {
            ActivityNav.gotoCreditCardScanner(this, REQUEST_CODE_CREATE_CARD,
                    getBaseActivity().getTacitApp().getSettings().getCardioToken(),
                    false);
            
            return;
        }
        
        // Shown through the child fragment manager, so the dialog belongs to this controller and
        // goes away with it.
        BarcodeDialog.newInstance().show(getChildFragmentManager());
    }
    
    /**
     * Read anew from the customer manager on every call rather than cached, so each result handler
     * sees the customer as it is at that moment.
     */
    private Customer getCurCustomer() {
        return getBaseActivity().getCustomerManager().getCustomer();
    }
    
    @Override
    @SuppressWarnings("incomplete-switch")
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        final Customer customer = getCurCustomer();
        
        switch (requestCode) {
            case REQUEST_CODE_PROFILE: {
                // A cancelled screen, or one that left the customer a guest, ends the flow without
                // reopening anything.
                if(resultCode == Activity.RESULT_OK && !customer.isGuest()) {
                    showBarcode();
                }
                break;
            }
            
            case REQUEST_CODE_CREATE_CARD: {
                // still a guest, so restart the flow from sign-in
                if(customer.isGuest()) {
                    showBarcode();
                    break;
                }
                
                // Without the intent or its scan extra the flow stops here and no barcode is
                // shown.
                if(data == null || !data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                    break;
                }
                
                // The card entry screen has stored the card and flagged the customer.
                showBarcode();
                
                break;
            }
        }
    }
}
