/*
 * Builds a price label from a list of PriceNew entries and writes it into a TextView through a
 * data binding adapter. showPrice picks a layout by list size: one price, two sized prices joined
 * by a slash, or a min-to-max range for longer lists. Calorie text is computed across the whole
 * list, not per price, and is added once at the end of the label.
 */
package com.lorlalin.core.new_arch.binding;

import android.databinding.BindingAdapter;

import com.lorlalin.core.new_arch.data.source.PriceNew;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.Utils;

import java.util.List;

public class PriceBinding {
    @BindingAdapter({"prices", "displayCalories"})
    public static void showPrice(TextView textView, List<PriceNew> priceList, boolean displayCalories) {
        // A null list leaves the view's current text; an empty list reaches the range branch,
        // finds neither a min nor a max, and clears the text.
        if (priceList == null) {
            return;
        }

        StringBuilder textBuilder = new StringBuilder();
        if (priceList.size() == 1) {
            PriceNew price = priceList.get(0);
            appendOnePrice(priceList, displayCalories, textBuilder, price);
        } else if (priceList.size() == 2) {
            // Two entries render as "size amount / size amount". The first amount is always
            // formatted, even when zero, while the second goes through appendOnePrice and falls
            // back to its size when its amount is not positive.
            textBuilder.append(priceList.get(0).getSize());
            textBuilder.append(" ");
            textBuilder.append(Utils.formatShortPrice(priceList.get(0).getAmount()));
            textBuilder.append(" / ");
            textBuilder.append(priceList.get(1).getSize());
            textBuilder.append(" ");
            // Calories are appended only after the second price, so the note appears once for the
            // pair.
            appendOnePrice(priceList, displayCalories, textBuilder, priceList.get(1));
        } else {
            // With three or more entries both lookups return an entry, so the range or
            // single-price branch below runs.
            PriceNew minPrice = getMinPrice(priceList);
            PriceNew maxPrice = getMaxPrice(priceList);
            if (minPrice == null && maxPrice != null) {
                appendOnePrice(priceList, displayCalories, textBuilder, maxPrice);
            } else if (maxPrice == null && minPrice != null) {
                appendOnePrice(priceList, displayCalories, textBuilder, minPrice);
            } else if (minPrice != null) {
                // Equal extremes, e.g. amounts 4, 4, 4, collapse to one price instead of a range.
                if (minPrice.getAmount() == maxPrice.getAmount()) {
                    appendOnePrice(priceList, displayCalories, textBuilder, minPrice);
                } else {
                    // Calories are left off both ends and added once after the range, so amounts
                    // 3, 5, 4 give formatted 3, " to ", formatted 5, then one calorie note.
                    appendOnePrice(priceList, false, textBuilder, minPrice);
                    textBuilder.append(" to ");
                    appendOnePrice(priceList, false, textBuilder, maxPrice);
                    textBuilder.append(appendCalories(displayCalories, priceList));
                }
            }
        }
        textView.setText(textBuilder.toString());
    }

    private static void appendOnePrice(List<PriceNew> priceList, boolean displayCalories, StringBuilder textBuilder, PriceNew price) {
        // A non-positive amount shows the size text in place of a price. The calories appended
        // after it come from the whole list.
        textBuilder.append(price.getAmount() > 0 ? Utils.formatShortPrice(price.getAmount()) : price.getSize());
        textBuilder.append(appendCalories(displayCalories, priceList));
    }

    /**
     * Returns an empty string when calories are disabled or no entry has a count; entries with a
     * null count are skipped.
     */
    private static String appendCalories(boolean displayCalories, List<PriceNew> priceList) {
        if (!displayCalories) {
            return "";
        }
        Integer maxCalories = getMaxCalories(priceList);
        Integer minCalories = getMinCalories(priceList);

        String calories = "";
        if (minCalories == null && maxCalories == null) {
            //NOP
        } else if (minCalories == null) {
            calories = " (" + maxCalories + " Cals)";
        } else if (maxCalories == null) {
            calories = " (" + minCalories + " Cals)";
        } else if (maxCalories.equals(minCalories)) {
            calories = " (" + maxCalories + " Cals)";
        } else {
            // Different extremes give a range, e.g. counts 200 and 350 produce " (200Cals -
            // 350Cals)"; a single known value gives " (200 Cals)".
            calories = " (" + minCalories + "Cals - " + maxCalories + "Cals)";
        }
        return calories;
    }

    /**
     * The first non-null count seeds the minimum; returns null if every count is null or the list
     * is empty.
     */
    private static Integer getMinCalories(List<PriceNew> priceList) {
        Integer minValue= null;
        for (PriceNew item : priceList) {
            Integer calories = item.getCalCount();
            if(null == calories) continue;
            if (null == minValue || calories < minValue) {
                minValue = calories;
            }
        }
        return minValue;
    }

    private static Integer getMaxCalories(List<PriceNew> priceList) {
        Integer maxValue= null;
        for (PriceNew item : priceList) {
            Integer calories = item.getCalCount();
            if(null == calories) continue;
            if (null == maxValue || calories > maxValue) {
                maxValue = calories;
            }
        }
        return maxValue;
    }

    /**
     * A single entry yields null here, while getMaxPrice returns that entry. Strict less-than
     * keeps the earliest of equal amounts.
     */
    private static PriceNew getMinPrice(List<PriceNew> priceList) {
        if (priceList != null && !priceList.isEmpty()) {
            if (priceList.size() == 1) {
                return null;
            }

            PriceNew minValue = priceList.get(0);
            for (int i = 1; i < priceList.size(); i++) {
                if (priceList.get(i).getAmount() < minValue.getAmount()) {
                    minValue = priceList.get(i);
                }
            }
            return minValue;
        }
        return null;
    }

    /**
     * Returns the entry with the largest amount, or the earliest one on ties; returns null for a
     * null or empty list.
     */
    private static PriceNew getMaxPrice(List<PriceNew> priceList) {
        if (priceList != null && !priceList.isEmpty()) {
            if (priceList.size() == 1) {
                return priceList.get(0);
            }

            PriceNew maxValue = priceList.get(0);
            for (int i = 1; i < priceList.size(); i++) {
                if (priceList.get(i).getAmount() > maxValue.getAmount()) {
                    maxValue = priceList.get(i);
                }
            }
            return maxValue;
        }
        return null;
    }
}
