/*
 * Error values reported by the SDK, each holding up to two enum codes: a general failure kind and
 * a data-exchange field code. Each enum constant carries a fixed integer returned by getCode(), so
 * callers can report numbers rather than names. MGNValidateCustomerInfo builds instances that set
 * only the data-exchange code, leaving the general code null.
 */
package com.lorlalin.core.sdk;

import java.io.Serializable;

public class MGNErrorCode implements Serializable{

    public MGNErrorCodes getCode() {
        return code;
    }

    public void setCode(MGNErrorCodes code) {
        this.code = code;
    }


    public MGNDataExchangeErrorCodes getDataExchangeErrorCode() {
        return dataExchangeErrorCode;
    }

    public void setDataExchangeErrorCode(MGNDataExchangeErrorCodes dataExchangeErrorCode) {
        this.dataExchangeErrorCode = dataExchangeErrorCode;
    }

    /**
     * General failure kinds numbered 1 to 4. The number comes from the constructor argument, not
     * from the constant's ordinal, so reordering the constants keeps each value.
     */
    public enum MGNErrorCodes{
        MGNErrorCodeIncorrectCredentials(1),
        MGNErrorCodeServer(2),
        MGNErrorCodeNetwork(3),
        MGNErrorCodeInvalidSession(4);

        int mCode;
        public int getCode() {
            return mCode;
        }
        MGNErrorCodes(int code) {
            mCode = code;
        }
    }

    /**
     * Field-level codes: 1 marks missing input as a whole, 2–9 are customer fields, 10–18 address
     * fields and 19–24 payment fields. The validator's exception message quotes this number.
     */
    public enum MGNDataExchangeErrorCodes {
        MGNDataExchangeErrorCodeInvalidData(1),

        MGNDataExchangeErrorCodeCustomerExternalId(2),
        MGNDataExchangeErrorCodeCustomerEmail(3),
        MGNDataExchangeErrorCodeCustomerFirstName(4),
        MGNDataExchangeErrorCodeCustomerLastName(5),
        MGNDataExchangeErrorCodeCustomerMiddleName(6),
        MGNDataExchangeErrorCodeCustomerAvatarURL(7),
        MGNDataExchangeErrorCodeCustomerPhone(8),
        MGNDataExchangeErrorCodeCustomerDeliveryAddress(9),

        MGNDataExchangeErrorCodeAddressStreetName(10),
        MGNDataExchangeErrorCodeAddressStreetNumber(11),
        MGNDataExchangeErrorCodeAddressSuiteNumber(12),
        MGNDataExchangeErrorCodeAddressBuzzCode(13),
        MGNDataExchangeErrorCodeAddressCity(14),
        MGNDataExchangeErrorCodeAddressPostalCode(15),
        MGNDataExchangeErrorCodeAddressState(16),
        MGNDataExchangeErrorCodeAddressProvice(17),
        MGNDataExchangeErrorCodeAddressCountry(18),

        MGNDataExchangeErrorCodePaymentPan(19),
        MGNDataExchangeErrorCodePaymentExpDate(20),
        MGNDataExchangeErrorCodePaymentCVD(21),
        MGNDataExchangeErrorCodePaymentCardType(22),
        MGNDataExchangeErrorCodePaymentCardholderName(23),
        MGNDataExchangeErrorCodePaymentAddress(24);

        int mCode;
        public int getCode() {
            return mCode;
        }
        MGNDataExchangeErrorCodes(int code) {
            mCode = code;
        }
    }

    /**
     * Both fields start null and are filled only through the setters. Java serialization writes
     * them as enum names.
     */
    MGNErrorCodes code;
    MGNDataExchangeErrorCodes dataExchangeErrorCode;
}
