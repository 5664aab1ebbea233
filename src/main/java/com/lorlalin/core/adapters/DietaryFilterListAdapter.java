/*
 * Shows a list of customer facts, each row holding the fact's name, an optional type icon and a
 * checkbox image that reflects the fact's value. getView builds every row from scratch and finds
 * the icon at run time by building a drawable name from the fact's id through getResourceId. Row
 * ids come from Utils.getId on the fact.
 */
package com.lorlalin.core.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.CustomerFact;
import com.lorlalin.core.utils.Utils;

import java.util.List;

public class DietaryFilterListAdapter extends BaseListAdapter {

    /**
     * Held by reference as passed in, so the count and the rows follow whatever the caller later
     * does to that list.
     */
    private List<CustomerFact> mPreferencesList;

    public DietaryFilterListAdapter(BaseActivity activity, List<CustomerFact> pList) {
        super(activity);
        mPreferencesList = pList;
    }

    @Override
    public int getCount() {
        return mPreferencesList.size();
    }

    @Override
    public CustomerFact getItem(int position) {
        return mPreferencesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return Utils.getId(mPreferencesList.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerFact customerFact = getItem(position);
        LayoutInflater inflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call; convertView is never reused.
        View item = inflater.inflate(R.layout.dietary_filter_item, null);
        TextView nameTextView = (TextView) item.findViewById(R.id.filter_glucose);
        nameTextView.setText(customerFact.getName());
        ImageView checkboxImageView = (ImageView) item.findViewById(R.id.filter_glucose_checkbox);

        Log.e("id", "" + customerFact.getId());


        ImageView typeImageView = (ImageView) item.findViewById(R.id.filter_type);

        // For example, a fact with id 7 looks up a drawable named "dietary_7"; a result of 0 means
        // no match, and the icon keeps whatever the layout gives it.
        int resourceId = getResourceId(customerFact.getId());

        if (resourceId != 0) {
            typeImageView.setImageResource(resourceId);
        }

        // Both branches make the checkbox visible; only the image differs, check_on for a true
        // value and check_off for false.
        if (customerFact.getValue()) {
            checkboxImageView.setVisibility(View.VISIBLE);
            checkboxImageView.setImageResource(R.drawable.check_on);
        } else {
            checkboxImageView.setVisibility(View.VISIBLE);
            checkboxImageView.setImageResource(R.drawable.check_off);
        }
        return item;
    }

    /**
     * getIdentifier returns 0 when no drawable has the name, and any exception from the lookup
     * also leaves the result at 0, so callers only need to test for 0.
     */
    private int getResourceId(int id) {
        int rid = 0;

        String resourceName = "dietary_" + id;

        try {
            rid = mBaseActivity.getResources().getIdentifier(resourceName, "drawable", mBaseActivity.getPackageName());
        } catch (Exception e) {
            //do nothing
        }

        return rid;
    }

}
