package com.lorlalin.core.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body holding only a card number, used for the balance check and the balance transfer of a card.
 */
public class CardNumberRequest {

    @Expose
    @SerializedName("cardNumber")
    String cardNumber;

    public CardNumberRequest(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
