/*
 * Carries a card's auto-reload settings, which Gson reads under capitalised keys and which pass
 * between components as a Parcelable or Serializable. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them: card id, enabled flag as a byte, threshold, then
 * amount.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AutoReloadSettings implements Parcelable, Serializable {

    public boolean isAutoReloadEnabled() {
        return autoReloadEnabled;
    }

    @Expose
    @SerializedName("CardId")
    private int cardId;
    @Expose
    @SerializedName("AutoReloadEnabled")
    private boolean autoReloadEnabled;
    @Expose
    @SerializedName("BalanceThreshold")
    private double balanceThreshold;
    @Expose
    @SerializedName("ReloadAmount")
    private double reloadAmount;

    /**
     * A single shared instance with card id 0, disabled and with zero amounts; the setters mutate
     * in place, so changing it changes it for every holder.
     */
    public static final AutoReloadSettings EMPTY = new AutoReloadSettings(0);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cardId);
        // The boolean travels as one byte, 1 or 0, and reading treats any non-zero byte as true.
        dest.writeByte((byte) (autoReloadEnabled ? 1 : 0));
        dest.writeDouble(balanceThreshold);
        dest.writeDouble(reloadAmount);
    }

    protected AutoReloadSettings(Parcel in) {
        cardId = in.readInt();
        autoReloadEnabled = in.readByte() != 0;
        balanceThreshold = in.readDouble();
        reloadAmount = in.readDouble();
    }

    /**
     * Sets only the card id; the flag starts false and both amounts start at 0.0 until the setters
     * run.
     */
    public AutoReloadSettings (int cardId) {
        this.cardId = cardId;
    }

    public double getBalanceThreshold() {
        return balanceThreshold;
    }

    public double getReloadAmount() {
        return reloadAmount;
    }

    public void setBalanceThreshold(double balanceThreshold) {
        this.balanceThreshold = balanceThreshold;
    }

    public void setAutoReloadEnabled(boolean autoReloadEnabled) {
        this.autoReloadEnabled = autoReloadEnabled;
    }

    public void setReloadAmount(double reloadAmount) {
        this.reloadAmount = reloadAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AutoReloadSettings> CREATOR = new Creator<AutoReloadSettings>() {
        @Override
        public AutoReloadSettings createFromParcel(Parcel in) {
            return new AutoReloadSettings(in);
        }

        @Override
        public AutoReloadSettings[] newArray(int size) {
            return new AutoReloadSettings[size];
        }
    };
}
