/*
 * Package-private holder pairing a payment method with a paid amount, both kept as strings and
 * mapped by Gson to the JSON keys PaymentMethod and PaidAmount.
 */
package com.lorlalin.core.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class PaymentUnit {

	@SerializedName("PaymentMethod")
	@Expose
	String paymentMethod;
	@SerializedName("PaidAmount")
	@Expose
	String paidAmount;

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public String getPaidAmount() {
		return paidAmount;
	}

	public PaymentUnit(String paymentMethod, String paidAmount) {
		this.paymentMethod=paymentMethod;
		this.paidAmount=paidAmount;
	}

}
