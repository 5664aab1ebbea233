/*
 * Shows each trigger as a row with "Level" plus the trigger's step number, and the label of its
 * first reward. The trigger list must be non-null, and so must each trigger's reward list.
 */
package com.lorlalin.core.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Triggers;

import java.util.List;

public class OffersRecyclerAdapter extends RecyclerView.Adapter<OffersRecyclerAdapter.OffersViewHolder> {

    private List<Triggers> triggerList;
    private Context context;

    /**
     * The list is kept by reference, so the adapter has to be notified after it changes.
     */
    public OffersRecyclerAdapter(Context context, List<Triggers> triggerList) {
        this.context = context;
        this.triggerList = triggerList;

    }

    @Override
    public OffersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_offers_recycler, parent, false);
        return new OffersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OffersViewHolder holder, int position) {

        Triggers triggers = triggerList.get(position);

        // A trigger with no rewards clears the row's text, so get(0) below never sees an empty list. The
        // reward list itself must not be null.
        if (triggers.getRewardsArrayList().size() == 0) {
            // Both fields are cleared because the holder may be recycled and would otherwise keep
            // the previous row's text.
            holder.level.setText("");
            holder.label.setText("");
            return;
        }

        TextView level = holder.level;
        TextView label = holder.label;

        // The number comes from the trigger's step, not the position: a step of 3 shows "Level 3".
        // String.format uses the default locale, which decides how the digits are written.
        level.setText(String.format("Level %d", triggers.getStep()));
        label.setText(triggers.getRewardsArrayList().get(0).getLabel());
    }

    @Override
    public int getItemCount() {
        // Throws if the list is null.
        return triggerList.size();
    }

    class OffersViewHolder extends RecyclerView.ViewHolder {

        TextView level;
        TextView label;

        public OffersViewHolder(View itemView) {
            super(itemView);

            level = (TextView) itemView.findViewById(R.id.level);
            label = (TextView) itemView.findViewById(R.id.label);
        }
    }
}
