/*
 * Shows feature entries with an image, a name, a description and a badge for expired features.
 * ArrayAdapter's getView inflates or reuses the feature_item row, and this adapter then fills in
 * the image, title, description and badge. The context must be a BaseActivity, because the
 * constructor casts it to get the default image options.
 */
package com.lorlalin.core.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.FeatureInfo;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.utils.ImageUtils;

import java.util.List;

public class FeaturesAdapter extends ArrayAdapter<FeatureInfo> implements Consts {

    private DisplayImageOptions mOptions;

    public FeaturesAdapter(Context context, List<FeatureInfo> objects) {
        // ArrayAdapter fills android.R.id.text1 in the row with the item's string form, so the
        // layout must have a TextView with that id; getView then overwrites it with the name.
        super(context, R.layout.feature_item, android.R.id.text1, objects);
        mOptions = ((BaseActivity) context).getDefaultImageOptions();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeatureInfo featureInfo = getItem(position);
        View view = super.getView(position, convertView, parent);

        ImageView imgView = (ImageView) view.findViewById(R.id.feature_image);
        TextView titleView = (TextView) view.findViewById(android.R.id.text1);
        TextView descView = (TextView) view.findViewById(android.R.id.text2);

        // A feature with no digital asset passes a null path to the image loader.
        String imgPath = featureInfo.getDigitalAsset() == null ? null : ImageUtils.getImageL2XFullPath(view.getContext(), featureInfo.getDigitalAsset());

        // The badge shows only when the status equals "expired", ignoring case; a null status
        // hides it.
        view.findViewById(R.id.feature_label_image).setVisibility(
                "expired".equalsIgnoreCase(featureInfo.getStatus()) ? View.VISIBLE : View.GONE);


        // The image loads through the shared ImageLoader instance with the options taken from the
        // activity.
        ImageLoader.getInstance().displayImage(imgPath, imgView, mOptions);
        titleView.setText(featureInfo.getName());
        descView.setText(featureInfo.getDescription());

        return view;
    }
}
