package com.lorlalin.core.api.model;

/**
 * Credit card as scanned or typed in (card.io), before it is stored in the customer's vault. The
 * expiry year has two digits. CardType names the kinds of payment cards a customer holds; the code
 * compares CustomerCard card types against their names.
 */
public class Card {

    public enum CardType {
        Gift,
        Loyalty,
        LoyaltyAndGift,
        MemberShip
    }

    private final String number;
    private final int expMonth;
    private final int expYear;
    private final String cvc;
    private final String name;
    private final String addressLine1;
    private final String addressLine2;
    private final String addressCity;
    private final String addressState;
    private final String addressZip;
    private final String addressCountry;
    private final String postalCode;
    private final String cardHoldersName;

    public Card(String number, int expMonth, int expYear, String cvc, String name,
                String addressLine1, String addressLine2, String addressCity, String addressState,
                String addressZip, String addressCountry, String postalCode, String cardHoldersName) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
        this.name = name;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.addressCity = addressCity;
        this.addressState = addressState;
        this.addressZip = addressZip;
        this.addressCountry = addressCountry;
        this.postalCode = postalCode;
        this.cardHoldersName = cardHoldersName;
    }

    public String getNumber() {
        return number;
    }

    public int getExpMonth() {
        return expMonth;
    }

    /**
     * Two digits, e.g. 27 for 2027.
     */
    public int getExpYear() {
        return expYear;
    }

    public String getCVC() {
        return cvc;
    }

    public String getAddressZip() {
        return addressZip;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCardHoldersName() {
        return cardHoldersName;
    }
}
