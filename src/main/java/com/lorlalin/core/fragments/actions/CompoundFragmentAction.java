/*
 * Extends the parcelable action with one following action that travels with it: writeToParcel
 * appends the next action after the base class and parameters, and init reads it back in that same
 * position, so the pair survives parceling.
 */
package com.lorlalin.core.fragments.actions;

import android.os.Parcel;
import android.support.v4.app.Fragment;

import com.lorlalin.core.activities.BaseActivity;

public abstract class CompoundFragmentAction<A extends BaseActivity, F extends Fragment> extends BaseFragmentAction<A,F> {
    private BaseFragmentAction<?,?> mNextAction;


    public void setNextAction(BaseFragmentAction<?,?> nextAction) {
        this.mNextAction = nextAction;
    }
    
    @Override
    protected void init(Parcel source) {
        super.init(source);
        mNextAction = source.readParcelable(getClass().getClassLoader());
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mNextAction, flags);
    }

}
