/*
 * Pairs a program id with a double amount under the keys "ProgramId" and "Amount"; because it is a
 * SecureRequestAble, it can be used wherever that marker type is accepted.
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SecureCardRequestCardProgram implements Serializable, SecureRequestAble {

    @Expose @SerializedName("ProgramId")
    int programId;

    @Expose @SerializedName("Amount")
    double amount;

    public SecureCardRequestCardProgram(int programId, double amount) {
        this.programId = programId;
        this.amount = amount;
    }
}
