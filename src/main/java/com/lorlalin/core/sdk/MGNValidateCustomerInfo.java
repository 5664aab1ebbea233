/*
 * Checks a caller's customer info against a template of required flags and throws when any
 * required value is missing. The template mCustomerInfo starts with empty values and fixed
 * per-field required flags, and each field that passes is copied from the input into it. All
 * failures are collected first. Then one IllegalArgumentException reports only the first code
 * found.
 */
package com.lorlalin.core.sdk;

import android.text.TextUtils;

import java.util.ArrayList;

public class MGNValidateCustomerInfo {

    // init with default data exchange setting
    private MGNCustomerInfo mCustomerInfo = new MGNCustomerInfo(
            new MGNDataExchangeObject("", false),
            new MGNDataExchangeObject("", true),
            new MGNDataExchangeObject("", false),
            new MGNDataExchangeObject("", false),
            new MGNDataExchangeObject("", false),
            new MGNDataExchangeObject("", false),
            new MGNDataExchangeObject("", true),
            new ArrayList<>(), false);

    /**
     * Package-private. Fields are checked in the order avatar, first name, last name, external id,
     * delivery addresses, email, phone, which differs from the enum numbering. For example, if
     * both first name and email fail, codes holds 4 then 3 and the message ends with 4.
     */
    void validate(MGNCustomerInfo customerInfo) throws IllegalArgumentException{


        // Collects every failing field before throwing, so the first failure in check order
        // decides the reported number.
        ArrayList<MGNErrorCode> codes = new ArrayList<>();

        //should validate
        if (customerInfo != null){

            // check mandatory fields are set

            boolean errorFlag = false;

            // A field fails only when the template marks it required and the input object is null
            // or its value is null or empty per TextUtils.isEmpty. Otherwise the input's object is
            // passed to the template's setter, even when that object is null.
            if (mCustomerInfo.getAvatarURL().isRequired() && (customerInfo.getAvatarURL()==null || TextUtils.isEmpty(customerInfo.getAvatarURL().getValue()))) {
                MGNErrorCode code = new MGNErrorCode();
                code.setDataExchangeErrorCode(MGNErrorCode.MGNDataExchangeErrorCodes.MGNDataExchangeErrorCodeCustomerAvatarURL);
                errorFlag = true;
                codes.add(code);
            } else mCustomerInfo.setAvatarURL(customerInfo.getAvatarURL());

            if (mCustomerInfo.getFirstName().isRequired() && (customerInfo.getFirstName()==null || TextUtils.isEmpty(customerInfo.getFirstName().getValue()))) {
                MGNErrorCode code = new MGNErrorCode();
                code.setDataExchangeErrorCode(MGNErrorCode.MGNDataExchangeErrorCodes.MGNDataExchangeErrorCodeCustomerFirstName);
                errorFlag = true;
                codes.add(code);
            } else mCustomerInfo.setFirstName(customerInfo.getFirstName());
            if (mCustomerInfo.getLastName().isRequired() && (customerInfo.getLastName()==null || TextUtils.isEmpty(customerInfo.getLastName().getValue()))) {
                MGNErrorCode code = new MGNErrorCode();
                code.setDataExchangeErrorCode(MGNErrorCode.MGNDataExchangeErrorCodes.MGNDataExchangeErrorCodeCustomerLastName);
                errorFlag = true;
                codes.add(code);
            } else mCustomerInfo.setLastName(customerInfo.getLastName());
            if (mCustomerInfo.getCustomerExternalId().isRequired() && (customerInfo.getCustomerExternalId()==null || TextUtils.isEmpty(customerInfo.getCustomerExternalId().getValue()))) {
                MGNErrorCode code = new MGNErrorCode();
                code.setDataExchangeErrorCode(MGNErrorCode.MGNDataExchangeErrorCodes.MGNDataExchangeErrorCodeCustomerExternalId);
                errorFlag = true;
                codes.add(code);
            } else mCustomerInfo.setCustomerExternalId(customerInfo.getCustomerExternalId());

            // Addresses use the template's own boolean rather than a per-field flag, and fail on a
            // null or empty list. The list's contents are not checked.
            if (mCustomerInfo.isDeliveryAddressRequired() && (customerInfo.getDeliveryAddresses()==null || customerInfo.getDeliveryAddresses().isEmpty())) {
                MGNErrorCode code = new MGNErrorCode();
                code.setDataExchangeErrorCode(MGNErrorCode.MGNDataExchangeErrorCodes.MGNDataExchangeErrorCodeCustomerDeliveryAddress);
                codes.add(code);
                errorFlag = true;
            } else mCustomerInfo.setDeliveryAddresses(customerInfo.getDeliveryAddresses());

            if (mCustomerInfo.getEmail().isRequired() && (customerInfo.getEmail()==null || TextUtils.isEmpty(customerInfo.getEmail().getValue()))) {
                MGNErrorCode code = new MGNErrorCode();
                code.setDataExchangeErrorCode(MGNErrorCode.MGNDataExchangeErrorCodes.MGNDataExchangeErrorCodeCustomerEmail);
                errorFlag = true;
                codes.add(code);
            } else mCustomerInfo.setEmail(customerInfo.getEmail());
            if (mCustomerInfo.getPhone().isRequired() && (customerInfo.getPhone()==null || TextUtils.isEmpty(customerInfo.getPhone().getValue()))) {
                MGNErrorCode code = new MGNErrorCode();
                code.setDataExchangeErrorCode(MGNErrorCode.MGNDataExchangeErrorCodes.MGNDataExchangeErrorCodeCustomerPhone);
                errorFlag = true;
                codes.add(code);
            } else mCustomerInfo.setPhone(customerInfo.getPhone());

        } else{
            // A null input yields only the invalid-data code 1 and skips all field checks and
            // template updates.
            MGNErrorCode code = new MGNErrorCode();
            code.setDataExchangeErrorCode(MGNErrorCode.MGNDataExchangeErrorCodes.MGNDataExchangeErrorCodeInvalidData);
            codes.add(code);
        }

        // The message carries just the first code's number and the rest of the list is discarded.
        // The template keeps any fields copied before the throw.
        if(codes.size() != 0)
            throw new IllegalArgumentException("Illegal argument in MGNCustomerInfo error with code:" + codes.get(0).getDataExchangeErrorCode().getCode());

    }

}
