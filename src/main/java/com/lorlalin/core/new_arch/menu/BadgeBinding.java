/*
 * Data-binding adapter that shows the badge at a given index of a list as a drawable in an
 * ImageView, and hides the view when the list has no entry at that index.
 */
package com.lorlalin.core.new_arch.menu;

import android.databinding.BindingAdapter;
import android.view.View;
import android.widget.ImageView;

import com.lorlalin.core.api.model.Badge;

import java.util.List;

public class BadgeBinding {

    @BindingAdapter({"badges", "position"})
    public static void showBadge(ImageView view, List<Badge> badges, int position) {
        if (badges.size() > position) {
            // The drawable name is the badge name up to its first dot, so "star.png" gives "star".
            // A name with no dot makes substring throw, and getIdentifier returns 0 when no
            // drawable has that name.
            int resId = view.getContext().getResources().getIdentifier(
                    badges.get(position).getName().substring(0, badges.get(position).getName().indexOf(".")),
                    "drawable", view.getContext().getPackageName());
            view.setImageResource(resId);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
