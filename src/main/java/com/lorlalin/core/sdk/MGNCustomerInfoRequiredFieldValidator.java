/*
 * Rejects an MGNCustomerInfo with a missing required entry by reflecting over its declared fields.
 * It throws IllegalArgumentException at the first violation it finds.
 */
package com.lorlalin.core.sdk;

import java.lang.reflect.Field;

class MGNCustomerInfoRequiredFieldValidator {

    void validate(MGNCustomerInfo additionalCustomerInfo) {
        Field[] declaredFields = additionalCustomerInfo.getClass().getDeclaredFields();
        for (Field field : declaredFields) {
            Class<?> type = field.getType();
            field.setAccessible(true);
            // A null field passes even if it would be required; only a present object whose
            // isRequired is true and whose value is null fails.
            if (type == MGNDataExchangeObject.class) {
                try {
                    MGNDataExchangeObject value = (MGNDataExchangeObject) field.get(additionalCustomerInfo);
                    if (value != null && value.isRequired() && value.getValue() == null) {
                        throwException();
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        // Required addresses fail only when the list is null; an empty list passes.
        if (additionalCustomerInfo.isDeliveryAddressRequired() && additionalCustomerInfo.getDeliveryAddresses() == null) {
            throwException();
        }
    }

    private void throwException() {
        throw new IllegalArgumentException("Required fields should not be null in MGNCustomerInfo");
    }
}
