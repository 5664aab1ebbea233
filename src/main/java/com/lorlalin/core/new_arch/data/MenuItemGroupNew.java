/*
 * Holds a menu item group read by Gson from the JSON keys Id, DigitalAssets and Sequence, and
 * passes it between Android components as a Parcel. The Parcel carries only id and then sequence,
 * so digitalAssets is null on any copy rebuilt through CREATOR.
 */
package com.lorlalin.core.new_arch.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.DigitalAsset;

import java.util.List;

public class MenuItemGroupNew  implements Parcelable {

        @SerializedName("Id")
        int id;

        @SerializedName("DigitalAssets")
        List<DigitalAsset> digitalAssets;

        @SerializedName("Sequence")
        int sequence;

        public MenuItemGroupNew(int id,int sequence){
            this.id = id;
            this.sequence = sequence;
        }

        public MenuItemGroupNew() {

        }


        /**
         * Reads the fields in the same order that writeToParcel writes them; reordering only one
         * side would swap id and sequence.
         */
        protected MenuItemGroupNew(Parcel in) {
            id = in.readInt();
            sequence = in.readInt();
        }

        /**
         * Found by reflection when MenuItemNew reads its menuItemGroups with readList.
         */
        public static final Creator<MenuItemGroupNew> CREATOR = new Creator<MenuItemGroupNew>() {
            @Override
            public MenuItemGroupNew createFromParcel(Parcel in) {
                return new MenuItemGroupNew(in);
            }

            @Override
            public MenuItemGroupNew[] newArray(int size) {
                return new MenuItemGroupNew[size];
            }
        };

        public int getId() {
            return this.id;
        }



        public int getSequence() {
            return this.sequence;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeInt(this.sequence);
        }
}
