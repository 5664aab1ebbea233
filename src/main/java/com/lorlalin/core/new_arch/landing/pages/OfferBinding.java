/*
 * Data-binding adapters that fill the custom TextView with reward and offer-progress text built
 * from string resources and the bound values.
 */
package com.lorlalin.core.new_arch.landing.pages;

import android.content.Context;
import android.databinding.BindingAdapter;

import com.lorlalin.core.R;
import com.lorlalin.core.new_arch.data.source.local.db.Offer;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.Utils;

import java.util.Date;

public class OfferBinding {
    /**
     * The rewardFormat attribute supplies the date and timeZone supplies the zone name. The text
     * always starts with the congratulations string, and the use-by label and date are appended
     * only when a date is bound.
     */
    @BindingAdapter({"rewardFormat", "timeZone"})
    public static void showTimeInterval(TextView view,
                                    Date activeFrom,
                                    String timeZone) {

        String dateFormat = "MM/dd/yy";
        String values = view.getContext().getString(R.string.reward_congratulations);
        if (activeFrom != null) {
            values += " " + view.getContext().getString(R.string.title_use_by) + " " +
                    Utils.formatHumanTime(dateFormat, Utils.getTimeZone(timeZone), activeFrom);
        }
        view.setText(values);
    }

    @BindingAdapter("progressFormat")
    public static void formatProgressInfo(TextView view,
                                          Offer offer) {

        if (offer == null)
            return;
        Context context = view.getContext();
        String values;
        // Spend offers show progress as a percentage, and any other threshold type shows value out
        // of threshold. For example, step 2, value 3 and threshold 5 give the level line with 2,
        // then progress 3 out of 5.
        if (!offer.getThresholdType().equals("Spend")) {
            values = context.getString(R.string.level) + " " + offer.getProgressStep() +
                    "\n" + context.getString(R.string.my_progress) + " " + offer.getProgressCurrentValue()
                    + " " + context.getString(R.string.out_of) + " " + offer.getProgressCurrentThreshold();
        } else {
            values = context.getString(R.string.level) + " " + offer.getProgressStep() +
                    "\n" + context.getString(R.string.my_progress) + " " + offer.getProgressCurrentValuePercent() + "%";
        }
        view.setText(values);
    }
}
