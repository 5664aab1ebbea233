/*
 * Provides a data-binding adapter that renders a list of ingredients into a TextView as one
 * comma-separated sentence.
 */
package com.lorlalin.core.options.tile

import android.databinding.BindingAdapter
import android.widget.TextView
import com.lorlalin.core.api.model.Ingredients

object DetailBindings {

    // Joins the ingredient names with ", " and ends the text with "."
    @JvmStatic
    @BindingAdapter("app:ingredients")
    public fun setItems(textView: TextView,
                        ingredients: List<Ingredients>) {

        // An empty list returns early and leaves the view's previous text untouched, so a lone "."
        // is never shown.
        if (ingredients.isEmpty())
            return

        val textBuilder = StringBuilder()
        var prefix = ""
        ingredients.forEach {
            textBuilder
                .append(prefix)
            prefix = ", "
            textBuilder.append(it.name.trim())
        }
        textBuilder.append(".")
        textView.text = textBuilder.toString()
    }


}
