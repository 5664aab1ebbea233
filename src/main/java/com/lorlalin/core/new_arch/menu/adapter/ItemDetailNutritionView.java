/*
 * Builds the nutrition page of a menu item's detail screen as a FrameLayout that inflates one
 * layout and then fills three sections from a restaurant and a menu item when init is called. The
 * note sentence lists the restaurant's allergy facts after a formatted message, and the allergen
 * line lists the item's own allergy facts. The nutritional section gets one inflated row per
 * nutrition fact, and each section is hidden with GONE when its source list is null or empty. The
 * constructor must run before init, since init writes into the views it looks up.
 */
package com.lorlalin.core.new_arch.menu.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.AllergyFact;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.NutritionFact;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.ui.FontFactory;

import java.util.Locale;

public class ItemDetailNutritionView extends FrameLayout implements Consts {

    private TextView mNoteTextView;
    private TextView mAllergyTextView;
    private LinearLayout mNutritionalInfoView;

    public ItemDetailNutritionView(Context context) {
        super(context);

        // Inflated with attachToRoot false so the layout is attached exactly once, by addView
        // after its three child views have been found.
        View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_item_detail_nutrition, this, false);
        mNoteTextView = (TextView) rootView.findViewById(R.id.noteTextView);
        mAllergyTextView = (TextView) rootView.findViewById(R.id.allergyTextView);
        mNutritionalInfoView = (LinearLayout) rootView.findViewById(R.id.nutritionalView);
        addView(rootView);
    }

    public void init(Restaurant pRestaurant, MenuItem pMenuItem) {
        //NOTES
        if (pRestaurant.getAllergyFacts() != null && pRestaurant.getAllergyFacts().size() > 0) {
            // The note format string takes the restaurant name, then names are joined with a
            // leading space before the first, ", " between the rest and a final period, e.g. two
            // facts give "<note> Nuts, Soy.".
            StringBuilder sb = new StringBuilder(String.format(getContext().getString(R.string.msg_nutrition_note), pRestaurant.getName()));
            for (int i = 0; i < pRestaurant.getAllergyFacts().size(); i++) {
                AllergyFact allergyFact = pRestaurant.getAllergyFacts().get(i);

                if (i == 0)
                    sb.append(" ");
                else
                    sb.append(", ");

                sb.append(allergyFact.getName());
            }

            sb.append(".");

            // Html.fromHtml parses the built string, so any markup in the string resources or fact
            // names renders as styled text instead of raw tags.
            mNoteTextView.setText(Html.fromHtml(sb.toString()));
        } else {
            // init only ever hides sections and never sets them visible again, so a view keeps a
            // section hidden by an earlier call.
            mNoteTextView.setVisibility(View.GONE);
        }

        //ALLERGY FACTS
        if (pMenuItem.getAllergyFacts() != null && !pMenuItem.getAllergyFacts().isEmpty()) {
            // Uses the same joining as the note above, but without the trailing period, e.g. one
            // fact gives "<allergens> Gluten".
            StringBuilder allergy = new StringBuilder(getContext().getString(R.string.msg_alergens));

            for (int i = 0; i < pMenuItem.getAllergyFacts().size(); i++) {
                AllergyFact allergyFact = pMenuItem.getAllergyFacts().get(i);

                if (i == 0)
                    allergy.append(" ");
                else
                    allergy.append(", ");

                allergy.append(allergyFact.getName());
            }

            mAllergyTextView.setText(Html.fromHtml(allergy.toString()));
        } else {
            mAllergyTextView.setVisibility(View.GONE);
        }

        //NUTRITIONAL INFO
        if (pMenuItem.getNutritionFacts() != null && !pMenuItem.getNutritionFacts().isEmpty()) {
            for (NutritionFact fact : pMenuItem.getNutritionFacts()) {
                // Inflated without a parent, so the row's root layout params from XML are dropped
                // and addView gives it the container's defaults; rows are appended to whatever the
                // container already holds.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.nutritional_info_row, null, false);

                TextView textView = (TextView) view.findViewById(R.id.nameTextView);
                textView.setTypeface(FontFactory.getInstance().getTypeface(getContext(), FontFactory.FONT_MAIN_TEXT));
                textView.setText(fact.getLabel());

                textView = (TextView) view.findViewById(R.id.countTextView);
                textView.setTypeface(FontFactory.getInstance().getTypeface(getContext(), FontFactory.FONT_MAIN_TEXT));
                // Zero is shown as "0"; any other amount uses the US locale with two decimals so
                // the separator is a dot regardless of device locale, e.g. 12.5 becomes "12.50".
                textView.setText(fact.getDeciamalAmount() == 0.0 ? "0" : String.format(Locale.US, "%.2f", fact.getDeciamalAmount()));

                mNutritionalInfoView.addView(view);
            }
        } else {
            mNutritionalInfoView.setVisibility(View.GONE);
        }
    }
}
