/*
 * Shows allergy and nutrition details for one menu item inside a frame. The constructor inflates
 * the detail layout and keeps its note text, allergen text and nutrition row container, and init
 * fills each of the three from a Restaurant and a MenuItem. A section is filled when its list is
 * non-null and non-empty, and is hidden with GONE otherwise.
 */
package com.lorlalin.core.ui.widgets;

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

        // Inflated with attachToRoot false so this view's layout params apply to the root, which
        // addView then attaches.
        View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_item_detail_nutrition, this, false);

        mNoteTextView = (TextView) rootView.findViewById(R.id.noteTextView);
        mAllergyTextView = (TextView) rootView.findViewById(R.id.allergyTextView);
        mNutritionalInfoView = (LinearLayout) rootView.findViewById(R.id.nutritionalView);


        addView(rootView);
    }

    public void init(Restaurant restaurant, MenuItem menuItem){

        if (restaurant.getAllergyFacts() != null && restaurant.getAllergyFacts().size() > 0) {
            boolean first = true;
            // The note starts from the formatted string resource with the restaurant name
            // substituted, then lists every restaurant allergy name; with facts Milk and Eggs it
            // ends in " Milk, Eggs." and is parsed as HTML.
            StringBuilder note = new StringBuilder(String.format(getContext().getString(R.string.msg_nutrition_note), restaurant.getName()));
            for(AllergyFact af : restaurant.getAllergyFacts()){
                // A space goes before the first name and a comma with a space before each later
                // one.
                if(first) note.append(" ");
                else note.append(", ");
                note.append(af.getName());
                first = false;
            }
            note.append(".");
            mNoteTextView.setText(Html.fromHtml(note.toString()));
        }
        else {
            mNoteTextView.setVisibility(GONE);
        }


        if (menuItem.getAllergyFacts() != null && !menuItem.getAllergyFacts().isEmpty()) {
            // Built the same way as the note, but from the item's own allergens and with no
            // closing period.
            StringBuilder allergies = new StringBuilder(getContext().getString(R.string.msg_alergens));
            boolean first = true;
            for (AllergyFact allergyFact : menuItem.getAllergyFacts()) {
                if(first) allergies.append(" ");
                else allergies.append(", ");
                allergies.append(allergyFact.getName());
                first = false;
            }
            mAllergyTextView.setText(Html.fromHtml(allergies.toString()));
        } else {
            mAllergyTextView.setVisibility(GONE);
        }


        if (menuItem.getNutritionFacts() != null && !menuItem.getNutritionFacts().isEmpty()) {
            // Rows are appended to the container, so each call of init adds one row per fact to
            // any rows already there.
            for (NutritionFact fact : menuItem.getNutritionFacts()) {
                View rowView = LayoutInflater.from(getContext()).inflate(R.layout.nutritional_info_row, null, false);
                TextView textView = (TextView) rowView.findViewById(R.id.nameTextView);
                textView.setTypeface(FontFactory.getInstance().getTypeface(getContext(), FontFactory.FONT_MAIN_TEXT));
                textView.setText(fact.getLabel());
                textView = (TextView) rowView.findViewById(R.id.countTextView);
                textView.setTypeface(FontFactory.getInstance().getTypeface(getContext(), FontFactory.FONT_MAIN_TEXT));
                // Zero shows as "0". Other amounts use two decimals with Locale.US, so the
                // separator is a period whatever the device locale, and 3.5 shows as "3.50".
                textView.setText(fact.getDeciamalAmount() == 0 ? "0" : String.format(Locale.US, "%.2f", fact.getDeciamalAmount()));
                mNutritionalInfoView.addView(rowView);
            }
        } else {
            mNutritionalInfoView.setVisibility(GONE);
        }
    }

}
