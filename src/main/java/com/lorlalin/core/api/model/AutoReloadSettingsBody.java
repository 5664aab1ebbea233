/*
 * Carries a card's auto-reload settings under camelCase Gson keys, with the same fields, defaults
 * and parcel layout as AutoReloadSettings, which uses capitalised keys. writeToParcel writes card
 * id, enabled flag as a byte, threshold and amount, and the parcel constructor must read them back
 * in that same order.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AutoReloadSettingsBody implements Parcelable, Serializable {

    @Expose
    @SerializedName("cardId")
    private int cardId;
    @Expose
    @SerializedName("autoReloadEnabled")
    private boolean autoReloadEnabled;
    @Expose
    @SerializedName("balanceThreshold")
    private double balanceThreshold;
    @Expose
    @SerializedName("reloadAmount")
    private double reloadAmount;

    /**
     * A shared instance for card id 0 with every other field at its default; calling setters on it
     * changes it for all users.
     */
    public static final AutoReloadSettingsBody EMPTY = new AutoReloadSettingsBody(0);

    /**
     * Any non-zero byte reads as enabled, matching the 1 or 0 that writeToParcel writes.
     */
    protected AutoReloadSettingsBody(Parcel in) {
        cardId = in.readInt();
        autoReloadEnabled = in.readByte() != 0;
        balanceThreshold = in.readDouble();
        reloadAmount = in.readDouble();
    }

    /**
     * Sets only the card id; call the setters to fill in the flag, the threshold and the reload
     * amount.
     */
    public AutoReloadSettingsBody(int cardId) {
        this.cardId = cardId;
    }

    public double getBalanceThreshold() {
        return balanceThreshold;
    }

    public double getReloadAmount() {
        return reloadAmount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cardId);
        dest.writeByte((byte) (autoReloadEnabled ? 1 : 0));
        dest.writeDouble(balanceThreshold);
        dest.writeDouble(reloadAmount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isAutoReloadEnabled() {
        return autoReloadEnabled;
    }

    public void setReloadAmount(double reloadAmount) {
        this.reloadAmount = reloadAmount;
    }

    public void setAutoReloadEnabled(boolean autoReloadEnabled) {
        this.autoReloadEnabled = autoReloadEnabled;
    }

    public void setBalanceThreshold(double balanceThreshold) {
        this.balanceThreshold = balanceThreshold;
    }

    public static final Creator<AutoReloadSettingsBody> CREATOR = new Creator<AutoReloadSettingsBody>() {
        @Override
        public AutoReloadSettingsBody createFromParcel(Parcel in) {
            return new AutoReloadSettingsBody(in);
        }

        @Override
        public AutoReloadSettingsBody[] newArray(int size) {
            return new AutoReloadSettingsBody[size];
        }
    };
}
