/*
 * Builds a new MGNCustomerInfo from an existing one in which no scalar entry and no address list
 * is null, so later readers can skip null checks. The input object's fields are not reassigned.
 */
package com.lorlalin.core.sdk;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class MGNCustomerInfoNotNullWrap {

    /**
     * A null input throws NullPointerException at the first getter. A present address list is
     * reused rather than copied. Validation has to run before this, because wrapping replaces null
     * values on required entries and the validator would then pass them.
     */
    public MGNCustomerInfo wrap(MGNCustomerInfo additionalCustomerInfo) {
        MGNDataExchangeObject customerExternalId = wrapField(additionalCustomerInfo.getCustomerExternalId());
        MGNDataExchangeObject email = wrapField(additionalCustomerInfo.getEmail());
        MGNDataExchangeObject firstName = wrapField(additionalCustomerInfo.getFirstName());
        MGNDataExchangeObject lastName = wrapField(additionalCustomerInfo.getLastName());
        MGNDataExchangeObject middleName = wrapField(additionalCustomerInfo.getMiddleName());
        MGNDataExchangeObject avatarURL = wrapField(additionalCustomerInfo.getAvatarURL());
        MGNDataExchangeObject phone = wrapField(additionalCustomerInfo.getPhone());

        List<MGNAddressInfo> deliveryAddresses =
                (additionalCustomerInfo.getDeliveryAddresses() != null) ?
                        additionalCustomerInfo.getDeliveryAddresses() :
                        new ArrayList<MGNAddressInfo>();

        return new MGNCustomerInfo(
                customerExternalId,
                email,
                firstName,
                lastName,
                middleName,
                avatarURL,
                phone,
                deliveryAddresses,
                additionalCustomerInfo.isDeliveryAddressRequired());
    }

    @NonNull
    private MGNDataExchangeObject wrapField(MGNDataExchangeObject exchangeObject) {
        // There are three cases. A null object gives a non-required empty entry, and an object
        // with a null value gives an empty entry that keeps its required flag. Otherwise the
        // original object is returned unchanged.
        return (exchangeObject != null) ?
                (exchangeObject.getValue() != null) ? exchangeObject : getEmptyDataExchangeObject(exchangeObject.isRequired()) :
                getEmptyDataExchangeObject(false);
    }

    /**
     * Creates a new object on each call, so wrapped entries never share an instance.
     */
    private MGNDataExchangeObject getEmptyDataExchangeObject(boolean isRequired) {
        return new MGNDataExchangeObject("", isRequired);
    }

}
