/*
 * Carries one event record, with an optional DigitalAsset and a YouTube video id, which Gson fills
 * from keys such as "Title" and "EffectiveDatetime" and which is parcelled for passing between
 * Android components. writeToParcel and the protected Parcel constructor share one fixed field
 * order. That order includes the two local flags isMenuItemFlag and isDisabled, which have no JSON
 * key but do survive parcelling.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurrentEvent implements Serializable, Parcelable {
    @SerializedName("Id")
    long id;
    @SerializedName("DigitalAsset")
    DigitalAsset digitalAsset;
    @SerializedName("Seq")
    private int seq;
    @SerializedName("Title")
    private String title;
    @SerializedName("Description")
    private String description;
    @SerializedName("EffectiveDatetime")
    private String effectiveDatetime;
    @SerializedName("Name")
    String name;
    @SerializedName("YouTubeVideoId")
    String youTubeVideoId;
    boolean isMenuItemFlag = false;
    boolean isDisabled;

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean disabled) {
        isDisabled = disabled;
    }

    /**
     * seq and effectiveDatetime are not set here, so they keep their defaults of 0 and null.
     */
    public CurrentEvent(long id, DigitalAsset digitalAsset, String title, String description, String name) {
        this.id = id;
        this.digitalAsset = digitalAsset;
        this.title = title;
        this.description = description;
        this.name = name;
    }

    public CurrentEvent() {

    }

    public long getId() {
        return id;
    }

    public DigitalAsset getDigitalAsset() {
        return digitalAsset;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isMenuItem() {
        return isMenuItemFlag;
    }

    public String getYouTubeVideoId() {
        return youTubeVideoId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        // writeParcelable accepts a null asset, and the constructor then reads it back as null,
        // using DigitalAsset's class loader to resolve the class.
        dest.writeParcelable(this.digitalAsset, flags);
        dest.writeInt(this.seq);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.effectiveDatetime);
        dest.writeString(this.name);
        dest.writeString(this.youTubeVideoId);
        // Each boolean goes as a single byte of 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.isMenuItemFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDisabled ? (byte) 1 : (byte) 0);
    }

    protected CurrentEvent(Parcel in) {
        this.id = in.readLong();
        this.digitalAsset = in.readParcelable(DigitalAsset.class.getClassLoader());
        this.seq = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.effectiveDatetime = in.readString();
        this.name = in.readString();
        this.youTubeVideoId = in.readString();
        this.isMenuItemFlag = in.readByte() != 0;
        this.isDisabled = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CurrentEvent> CREATOR = new Parcelable.Creator<CurrentEvent>() {
        @Override
        public CurrentEvent createFromParcel(Parcel source) {
            return new CurrentEvent(source);
        }

        @Override
        public CurrentEvent[] newArray(int size) {
            return new CurrentEvent[size];
        }
    };
}
