/*
 * Promotion offer mapped by Gson from JSON that exposes itself through OfferBehaviour, turning its
 * list of Triggers into display strings for name, dates and progress. Progress getters walk every
 * trigger and keep the last one that answers, while the threshold type comes from the first
 * trigger only. It also carries Parcel writing and reading code whose field order must match.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Promotions implements Serializable , OfferBehaviour{

    @Expose
    @SerializedName("Description")
    String description;
    @Expose
    @SerializedName("Id")
    int id;
    @Expose
    @SerializedName("ImageUrl")
    String imageUrl;
    @Expose
    @SerializedName("Name")
    String name;
    @Expose
    @SerializedName("Triggers")
    List<Triggers> triggersArrayList;
    @Expose
    @SerializedName("Type")
    String type;
    @Expose
    @SerializedName("StartDate")
    String startDate;
    @Expose
    @SerializedName("EndDate")
    String endDate;

    /**
     * Arguments arrive as id, name, imageUrl, description, so callers must follow this order
     * rather than the field declaration order.
     */
    public Promotions(int id, String name, String imageUrl, String description, List<Triggers> triggersArrayList, String type, String startDate, String endDate) {
        this.description = description;
        this.id = id;
        this.imageUrl = imageUrl;
        this.name = name;
        this.triggersArrayList = triggersArrayList;
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public List<Triggers> getTriggers() {
        return triggersArrayList;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public int getId() {
        return this.id;
    }

    /**
     * The link is the image URL, the same value getImageUrl returns.
     */
    @Override
    public String getLink() {
        return imageUrl;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Uses only the first trigger; a null or empty list yields an empty string rather than null.
     */
    @Override
    public String getThresholdType() {
        String thresholdType = "";
        if (triggersArrayList != null) {
            if (triggersArrayList.size() != 0) {
                thresholdType = triggersArrayList.get(0).getThresholdType();
            }
        }
        return thresholdType;
    }

    /**
     * Each pass overwrites step, so the result is the last trigger's step as text; steps 2 then 5
     * give "5", and no triggers give "0".
     */
    @Override
    public String getProgressStep() {
        int step = 0;
        if (triggersArrayList != null) {
            for (Triggers triggers : triggersArrayList) {
                step = triggers.getStep();
            }
        }

        return String.valueOf(step);
    }

    /**
     * Triggers without a Progress are skipped, and the last one that has one wins; with none the
     * result is "0".
     */
    @Override
    public String getProgressCurrentValue() {
        int value = 0;
        if (triggersArrayList != null) {
            for (Triggers triggers : triggersArrayList) {
                Progress progress = triggers.getProgress();
                if (progress != null) {
                    value = progress.getValue();
                }
            }
        }

        return String.valueOf(value);
    }

    /**
     * Same last-wins walk as the value getter, so value and threshold come from the same trigger.
     */
    @Override
    public String getProgressCurrentThreshold() {
        int threshold = 0;
        if (triggersArrayList != null) {
            for (Triggers triggers : triggersArrayList) {
                Progress progress = triggers.getProgress();
                if (progress != null) {
                    threshold = progress.getThreshold();
                }
            }
        }

        return String.valueOf(threshold);
    }

    /**
     * Percent uses double division, then truncates toward zero: value 3 over threshold 8 gives
     * 37.5, returned as 37. A threshold of 0 gives Integer.MAX_VALUE for a positive value and 0
     * for a zero value, following Java's double-to-int cast.
     */
    @Override
    public int getProgressCurrentValuePercent() {
        int valuePercent = 0;
        if (triggersArrayList != null) {
            for (Triggers triggers : triggersArrayList) {
                Progress progress = triggers.getProgress();
                if (progress != null) {
                    int value = progress.getValue();
                    int threshold = progress.getThreshold();
                    valuePercent = (int) ((double)value/threshold * 100);
                }
            }
        }

        return valuePercent;
    }

    /**
     * Both date getters hand back the raw StartDate and EndDate strings without parsing.
     */
    @Override
    public String getEarnedDateString() {
        return startDate;
    }

    @Override
    public String getExpirationDateString() {
        return endDate;
    }

    @Override
    public boolean isPromotion() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
        dest.writeInt(this.id);
        dest.writeString(this.imageUrl);
        dest.writeString(this.name);
        dest.writeTypedList(this.triggersArrayList);
        dest.writeString(this.type);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
    }

    /**
     * Reads in exactly the order writeToParcel writes; triggersArrayList is rebuilt with
     * Triggers.CREATOR and reads back as null if it was written as null.
     */
    protected Promotions(Parcel in) {
        this.description = in.readString();
        this.id = in.readInt();
        this.imageUrl = in.readString();
        this.name = in.readString();
        this.triggersArrayList = in.createTypedArrayList(Triggers.CREATOR);
        this.type = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
    }

    public static final Parcelable.Creator<Promotions> CREATOR = new Parcelable.Creator<Promotions>() {
        @Override
        public Promotions createFromParcel(Parcel source) {
            return new Promotions(source);
        }

        @Override
        public Promotions[] newArray(int size) {
            return new Promotions[size];
        }
    };
}
