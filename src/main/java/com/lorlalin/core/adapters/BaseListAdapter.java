/*
 * Base for ListView adapters that keeps the owning BaseActivity for subclasses and exposes the
 * Consts constants.
 */
package com.lorlalin.core.adapters;

import android.widget.BaseAdapter;

import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.app.Consts;

public abstract class BaseListAdapter extends BaseAdapter implements Consts {

    protected final BaseActivity mBaseActivity;

    public BaseListAdapter(final BaseActivity baseActivity) {
        mBaseActivity = baseActivity;
    }
}
