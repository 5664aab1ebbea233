/*
 * Describes one availability window with an id, start and end time strings and a list of weekday
 * names. Gson fills it from capitalised keys, or it is rebuilt from a Parcel. writeToParcel and
 * the parcel constructor must keep the same field order: id, start, end, days.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AvailabilitySchedule implements Parcelable,Serializable{

    @SerializedName("Id")
    int mId;
    @SerializedName("StartTime")
    String mStartTime;
    @SerializedName("EndTime")
    String mEndTime;
    @SerializedName("DaysOfWeek")
    List<String> mDaysOfWeek;

    public  AvailabilitySchedule(int id,String startTime,String endTime,List<String> days){
        mId = id;
        mStartTime = startTime;
        mEndTime = endTime;
        mDaysOfWeek = days;
    }

    /**
     * Leaves every field at null or 0, so getDaysOfWeek returns null until something fills it.
     */
    public AvailabilitySchedule(){

    }

    public AvailabilitySchedule(Parcel parcel){
        mId = parcel.readInt();
        mStartTime = parcel.readString();
        mEndTime = parcel.readString();
        // readStringList fills an existing list rather than creating one, so an empty list has to
        // exist first.
        mDaysOfWeek = new ArrayList<String>();
        parcel.readStringList(mDaysOfWeek);

    }

    public int getId(){
        return  mId;
    }
    public String getStartTime(){
        return mStartTime;
    }
    public String getEndTime(){
        return  mEndTime;
    }
    /**
     * Returns the stored list itself, so a caller's changes to it show up in this object.
     */
    public List<String> getDaysOfWeek(){
        return mDaysOfWeek;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(mId);
        dest.writeString(mStartTime);
        dest.writeString(mEndTime);
        dest.writeStringList(mDaysOfWeek);

    }

    public static final Creator<AvailabilitySchedule> CREATOR = new Creator<AvailabilitySchedule>() {
        @Override
        public AvailabilitySchedule createFromParcel(Parcel source) {
            return new AvailabilitySchedule(source);
        }

        @Override
        public AvailabilitySchedule[] newArray(int size) {
            return new AvailabilitySchedule[size];
        }
    };
}
