/*
 * Shows each trigger in a list as a numbered level row. The level number comes from the row's
 * position, not from the trigger, and the description is the label of the trigger's first reward.
 * A null list yields no rows.
 */
package com.lorlalin.core.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Triggers;
import com.lorlalin.core.ui.widgets.TextView;

import java.util.List;

public class OffersLevelListAdapter extends RecyclerView.Adapter<OffersLevelListAdapter.ViewHolder> {
    private List<Triggers> descList;
    private Context mContext;

    /**
     * The list is kept by reference as given, so the adapter has to be notified after it changes.
     */
    public OffersLevelListAdapter(Context context, List<Triggers> descList) {
        this.descList = descList;
        this.mContext = context;
    }

    @Override
    public OffersLevelListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_offers_level_list, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (getItemCount() > 0) {
            // Position is zero-based, so position 0 shows the level string followed by " 1",
            // position 1 by " 2", and so on.
            holder.levelTxt.setText(mContext.getString(R.string.level) + " " + (position + 1));
            // Each trigger must carry at least one reward. Only the first one is shown.
            holder.descTxt.setText(descList.get(position).getRewardsArrayList().get(0).getLabel());
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing, so no rows are bound for it.
        return (descList != null) ? descList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView levelTxt, descTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            levelTxt = (TextView) itemView.findViewById(R.id.item_offers_level);
            descTxt = (TextView) itemView.findViewById(R.id.item_offers_level_desc);
        }
    }
}
