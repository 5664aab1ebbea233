/*
 * Holds one restaurant's order history: its id, name, image link, address, the list of customer
 * orders and a timezone string. getTimeZone turns the string into a TimeZone on first call and
 * caches it. Only the string is parceled, not the cache, so a copy rebuilt from a Parcel resolves
 * the zone again on first use.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class OrderHistory implements Parcelable {

    @SerializedName("Id")
    int mId;

    @SerializedName("Name")
    String mName;

    @SerializedName("ImageLink")
    String mImageLink;

    @SerializedName("Address")
    HistoryRestaurantAddress mAddress;

    @SerializedName("CustomerOrders")
    List<HistoryCustomerOrder> mCustomerOrders;

    @SerializedName("Timezone")
    String mTimezoneString;

    /**
     * This is a cache filled only by getTimeZone, and it is never written to the Parcel.
     */
    private TimeZone mTimeZone;

    public List<HistoryCustomerOrder> getCustomerOrders() {
        return mCustomerOrders;
    }

    public void setCustomerOrders(List<HistoryCustomerOrder> customerOrders) {
        this.mCustomerOrders = customerOrders;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getImageLink() {
        return mImageLink;
    }

    public void setImageLink(String imageLink) {
        this.mImageLink = imageLink;
    }

    public HistoryRestaurantAddress getAddress() {
        return mAddress;
    }

    public void setAddress(HistoryRestaurantAddress address) {
        this.mAddress = address;
    }

    /**
     * TimeZone.getTimeZone returns GMT for an ID it does not recognize, so the GMT check treats
     * unknown strings, and a literal GMT, as unresolved and falls back to the device default. For
     * example, "America/Chicago" gives that zone, while "Foo/Bar" gives GMT and so the default.
     * The result is cached, so this lookup happens only once per instance.
     */
    public TimeZone getTimeZone() {
        if (mTimeZone == null) {
            if (!TextUtils.isEmpty(mTimezoneString)) {
                final TimeZone tz = TimeZone.getTimeZone(mTimezoneString);
                if (tz != null && !tz.getID().equals("GMT")) {
                    mTimeZone = tz;
                }
            }
            if (mTimeZone == null) {
                mTimeZone = TimeZone.getDefault();
            }
        }
        return mTimeZone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mImageLink);
        // writeParcelable also writes the class name, and readParcelable in the constructor uses
        // it to find the matching CREATOR.
        dest.writeParcelable(mAddress, flags);
        // A null list is written as a negative length, which readList treats as having no
        // elements, so mCustomerOrders comes back as an empty list instead of null.
        dest.writeList(mCustomerOrders);
        dest.writeString(mTimezoneString);
    }

    /**
     * This constructor is private, so only CREATOR can build instances from a Parcel. Its reads
     * follow writeToParcel's order.
     */
    private OrderHistory(Parcel source) {
        mId = source.readInt();
        mName = source.readString();
        mImageLink = source.readString();
        mAddress = source.readParcelable(this.getClass()
                .getClassLoader());
        mCustomerOrders = new ArrayList<HistoryCustomerOrder>();
        source.readList(mCustomerOrders, this.getClass()
                .getClassLoader());
        mTimezoneString = source.readString();
    }

    public static final Creator<OrderHistory> CREATOR = new Creator<OrderHistory>() {
        @Override
        public OrderHistory[] newArray(int size) {
            return new OrderHistory[size];
        }

        @Override
        public OrderHistory createFromParcel(Parcel source) {
            return new OrderHistory(source);
        }
    };
}
