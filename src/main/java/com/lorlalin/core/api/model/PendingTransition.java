/*
 * Carries an enter and an exit animation ID together and moves them across Android Parcels;
 * writeToParcel and the private Parcel constructor must use the same field order.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A convenience wrapper for a pair of enter and exit animation IDs
 */
public class PendingTransition implements Parcelable {

    private int mEnterAnim;
    private int mExitAnim;

    public PendingTransition(int enterAnim, int exitAnim) {
        this.mEnterAnim = enterAnim;
        this.mExitAnim = exitAnim;
    }

    /**
     * Reads the two ints in the order writeToParcel wrote them; swapping either side would
     * exchange the enter and exit animations.
     */
    private PendingTransition(Parcel in) {
        mEnterAnim = in.readInt();
        mExitAnim = in.readInt();
    }


    public int getEnterAnim() {
        return mEnterAnim;
    }

    public int getExitAnim() {
        return mExitAnim;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mEnterAnim);
        dest.writeInt(mExitAnim);
    }

    /**
     * Used by Parcel reading code; newArray only allocates a null-filled array of the requested
     * size.
     */
    public static final Creator<PendingTransition> CREATOR = new Creator<PendingTransition>() {
        @Override
        public PendingTransition createFromParcel(Parcel in) {
            return new PendingTransition(in);
        }

        @Override
        public PendingTransition[] newArray(int size) {
            return new PendingTransition[size];
        }
    };
}
