/*
 * Backs the data-binding "distance" attribute. A positive value in meters is divided by 1000,
 * passed through Utils.approximate and shown with a formatted string resource. Zero or a negative
 * value hides the view but keeps its layout space.
 */
package com.lorlalin.core.new_arch.search;

import android.databinding.BindingAdapter;
import android.view.View;

import com.lorlalin.core.R;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.Utils;

import java.math.BigDecimal;

public class DistanceBinding {

    @BindingAdapter("distance")
    public static void showDistanceInKm(TextView textView, double meters) {
        if (meters > 0) {
            BigDecimal bigDecimal = Utils.approximate(meters / 1000);
            textView.setText(textView.getContext()
                    .getString(R.string.part_landing_value_distance_measuring_inline, bigDecimal.toString()));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }
}
