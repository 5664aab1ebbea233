/*
 * Loads one restaurant's feature list through the host activity's feature manager and keeps that
 * list across saved state. newInstance stores the restaurant id and POS flag in the arguments
 * bundle, and both the getters and onCreateAsyncResult read them back, so the fragment must be
 * built through newInstance. onSaveResult and onRestoreResult carry the list under one bundle key.
 */
package com.lorlalin.core.fragments.requests;

import android.os.Bundle;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.fragment.AsyncResultFragment;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.FeatureInfo;

import java.util.ArrayList;

public class FeaturesFragment extends AsyncResultFragment<ArrayList<FeatureInfo>> {

    private static final String KEY_RESTAURANT_ID = "RESTAURANT_ID";
    private static final String KEY_FEATURES = "FEATURES";
    private static final String KEY_POS_CONNECTED = "POS_CONNECTED";

    public FeaturesFragment() {
    }

    public static FeaturesFragment newInstance(long restaurantId, boolean posConnected) {
        Bundle args = new Bundle();
        args.putLong(KEY_RESTAURANT_ID, restaurantId);
        args.putBoolean(KEY_POS_CONNECTED, posConnected);
        FeaturesFragment fragment = new FeaturesFragment();
        fragment.setAutoExecute(true);
        fragment.setArguments(args);
        return fragment;
    }

    public long getRestaurantId() {
        return getArguments().getLong(KEY_RESTAURANT_ID);
    }

    public boolean isPosConnected() {
        return getArguments().getBoolean(KEY_POS_CONNECTED);
    }

    @Override
    protected AsyncResult<ArrayList<FeatureInfo>> onCreateAsyncResult() {
        long restaurantId = getArguments().getLong(KEY_RESTAURANT_ID);
        // The host activity must be a BaseActivity, or the cast throws ClassCastException. Only
        // the restaurant id reaches the request; the POS flag is not passed on.
        return ((BaseActivity) getActivity()).getFeatureManager().getFeatures(restaurantId, null);
    }

    @Override
    protected ArrayList<FeatureInfo> onRestoreResult(Bundle savedInstanceState) {
        return savedInstanceState.getParcelableArrayList(KEY_FEATURES);
    }

    @Override
    protected void onSaveResult(Bundle outState, ArrayList<FeatureInfo> result) {
        outState.putParcelableArrayList(KEY_FEATURES, result);
    }
}
