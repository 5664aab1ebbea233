/*
 * Holds one trigger entry that Gson reads from JSON through the @SerializedName keys: its
 * progress, a list of rewards, a step, and a threshold given as a type string and an integer
 * value. The same fields can also travel in an Android Parcel. writeToParcel writes id, progress,
 * rewards, step, threshold type and threshold value in that order, and the parcel constructor,
 * reached through CREATOR, reads them back in the same order.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Triggers implements Parcelable, Serializable {

    @Expose
    @SerializedName("Id")
    int id;

    @Expose
    @SerializedName("Progress")
    Progress progress;

    @Expose
    @SerializedName("Rewards")
    List<Rewards> rewardsArrayList;

    @Expose
    @SerializedName("Step")
    int step;



    @Expose
    @SerializedName("ThresholdType")
    String thresholdType;

    @Expose
    @SerializedName("ThresholdValue")
    int thresholdValue;

    protected Triggers(Parcel in) {
        id = in.readInt();
        // Progress is read as a nested Parcelable, so it must implement Parcelable itself. Its
        // class loader is passed so the parceled type can be resolved.
        progress = in.readParcelable(Progress.class.getClassLoader());
        // The list is created before readList because readList fills an existing list instead of
        // returning a new one.
        rewardsArrayList = new ArrayList<Rewards>();
        in.readList(rewardsArrayList, getClass().getClassLoader());
        step = in.readInt();
        thresholdType = in.readString();
        thresholdValue = in.readInt();
    }

    public List<Rewards> getRewardsArrayList() {
        return rewardsArrayList;
    }
    public int getStep() {
        return step;
    }
    public Progress getProgress() {
        return progress;
    }
    public int getThresholdValue() {
        return thresholdValue;
    }

    public String getThresholdType() {
        return thresholdType;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeParcelable(progress, i);
        parcel.writeList(rewardsArrayList);
        parcel.writeInt(step);
        parcel.writeString(thresholdType);
        parcel.writeInt(thresholdValue);
    }

    public static final Creator<Triggers> CREATOR = new Creator<Triggers>() {
        @Override
        public Triggers createFromParcel(Parcel in) {
            return new Triggers(in);
        }

        @Override
        public Triggers[] newArray(int size) {
            return new Triggers[size];
        }
    };
}
