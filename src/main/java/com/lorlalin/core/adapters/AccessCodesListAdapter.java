/*
 * Lists the customer's access codes in a RecyclerView, one row per code, each with a delete
 * action. Tapping delete shows a progress dialog and asks the customer manager to delete the code
 * asynchronously. Every response notifies the callback and hides the dialog. Only a true result
 * removes the entry, after which the host either switches to its empty state or refreshes the
 * list. The list passed to the constructor is held by reference, so removals also change the
 * caller's list.
 */
package com.lorlalin.core.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.asyncrequest.ExecutionStateListener;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.AccessCodesActivity;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.AccessCode;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;

public class AccessCodesListAdapter extends RecyclerView.Adapter<AccessCodesListAdapter.ViewHolder> {
    private BaseActivity mBaseActivity;
    /**
     * The same list object the caller passed in, and it is changed in place on successful deletes.
     */
    private ArrayList<AccessCode> mAccessCodeList;
    /**
     * Called on every delete response, whether or not the delete succeeded.
     */
    private AccessCodesAdapterCallback mListener;

    public interface AccessCodesAdapterCallback {
        void onRemoveAccessCode();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private CardView contentItem;
        private TextView accesCodeText;
        private TextView deleteCode;
        private View line;

        public ViewHolder(View v) {
            super(v);
            itemLayout = (RelativeLayout) v.findViewById(R.id.access_codes_layout);
            contentItem = (CardView) v.findViewById(R.id.access_code_content_item);
            accesCodeText = (TextView) v.findViewById(R.id.access_code_text);
            deleteCode = (TextView) v.findViewById(R.id.remove_access_code);
            line = v.findViewById(R.id.view_line);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public AccessCodesListAdapter(BaseActivity activity, ArrayList<AccessCode> AccessCodeList, AccessCodesAdapterCallback listener) {
        mBaseActivity = activity;
        mAccessCodeList = AccessCodeList;
        mListener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AccessCodesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_access_code, parent, false);
        return new AccessCodesListAdapter.ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final AccessCodesListAdapter.ViewHolder holder, final int position) {

        // Guards against binding when the list is null or empty.
        if (getItemCount() > 0) {
            // Only the last row hides its divider line. For example, with three codes, position 2
            // has no line.
            if (position == mAccessCodeList.size() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            // With a single code the delete action is hidden, so the last remaining code is not
            // offered for deletion.
            if (mAccessCodeList.size() == 1) {
                holder.deleteCode.setVisibility(View.GONE);
            }
            holder.accesCodeText.setText(mAccessCodeList.get(position).getAccessCode());
            holder.deleteCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.showProgressDialog(mBaseActivity);
                    // The id is sent as a string built by concatenation. The position is the one
                    // captured when this row was bound.
                    mBaseActivity.getCustomerManager().deleteAccessCode(mAccessCodeList.get(position).getId() + "", new ExecutionStateListener<Boolean>() {
                        @Override
                        public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Boolean> response) {
                            // The callback and the dialog hide run before the result is checked,
                            // so they also happen on a failed or empty response.
                            mListener.onRemoveAccessCode();
                            Utils.hideProgressDialog(mBaseActivity);
                            // The item is removed only when a result exists and that result is
                            // true.
                            if (response.hasResult()) {
                                if (response.getResult()) {
                                    mAccessCodeList.remove(position);
                                    // Removing the last code hands control to the host, and this
                                    // cast requires the host to be an AccessCodesActivity.
                                    if (mAccessCodeList.size() == 0) {
                                        ((AccessCodesActivity) mBaseActivity).setEmptyListVisible();
                                    } else {
                                        // A full refresh rebinds every row, so click listeners
                                        // capture the new positions and the divider and
                                        // single-item rules are applied again.
                                        notifyDataSetChanged();
                                    }

                                }
                            }
                            // Runs after every response, whatever the outcome.
                            Utils.saveAccessCodeID(mBaseActivity, "access_code_id");
                        }
                    });
                }
            });
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list is treated as having no rows.
        return mAccessCodeList == null ? 0 : mAccessCodeList.size();
    }
}
