/*
 * Public counterpart of PaymentUnit that keeps the paid amount as a boxed Double, so the
 * PaidAmount key maps to a number that may be null.
 */
package com.lorlalin.core.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentUnitDouble {

	@SerializedName("PaymentMethod")
	@Expose
	String paymentMethod;
	@SerializedName("PaidAmount")
	@Expose
	Double paidAmount;

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public Double getPaidAmount() {
		return paidAmount;
	}

	public PaymentUnitDouble(String paymentMethod, Double paidAmount) {
		this.paymentMethod=paymentMethod;
		this.paidAmount=paidAmount;
	}

}
