package com.lorlalin.core.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a card reload request: the amount to add to the card.
 */
public class Amount {

    @Expose
    @SerializedName("amount")
    double amount;

    public Amount(double amount) {
        this.amount = amount;
    }
}
