/*
 * Binds a list of payment card transactions to list rows, one row per transaction at the same
 * index. getView reuses row views through a ViewHolder kept in each row's tag. It then fills in
 * the date, the operation name with its time, the dollar amount and a tinted card icon. The
 * adapter holds the caller's list by reference, not as a copy.
 */
package com.lorlalin.core.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.PaymentCardTransaction;
import com.lorlalin.core.utils.Utils;

import java.util.Date;
import java.util.List;

public class TransactionHistoryAdapter extends BaseAdapter {

    /**
     * This is the same list object the constructor received, and getTransactions returns it
     * unchanged, so the caller and the adapter share it.
     */
    List<PaymentCardTransaction> transactions;

    public List<PaymentCardTransaction> getTransactions() {
        return transactions;
    }

    Context mContext;

    /**
     * The dataset must not be null, because getCount calls size on it directly.
     */
    public TransactionHistoryAdapter(Context context, List<PaymentCardTransaction> dataset) {
        this.transactions = dataset;
        mContext = context;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public PaymentCardTransaction getItem(int position) {
        return transactions.get(position);
    }

    /**
     * The row position doubles as the id, so an id names a slot rather than a particular
     * transaction and changes when items move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no row is available for reuse, so one is inflated and its child
        // views are cached in a ViewHolder set as the tag; later reuse skips the findViewById
        // lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.transaction_item_row, parent, false);
            holder = new ViewHolder();
            holder.transactionType = (TextView) convertView
                    .findViewById(R.id.transact_type);
            holder.transactionAmount = (TextView) convertView
                    .findViewById(R.id.transact_amount);
            holder.transactionData = (TextView) convertView
                    .findViewById(R.id.transact_date);
            holder.transactionImage = (ImageView) convertView
                    .findViewById(R.id.card_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The date is parsed once so that the same Date feeds both the date text and the time
        // shown after the operation name.
        Date transactionDate = Utils.parseDate(getItem(position).getTransactionTime());


        String transactionDateString = Utils.formatHumanDate(transactionDate);
        holder.transactionData.setText(transactionDateString);

        holder.transactionAmount.setText("$" + Utils.formatPrice(getItem(position).getTotalAvailableAmount(),true));

        holder.transactionType.setText(getItem(position).getOperationName() + " at " + Utils.formatHumanTime(transactionDate));

        Drawable icon = mContext.getResources().getDrawable(R.drawable.loyalty_card_icon_blue);
        icon.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.mgn_accent), PorterDuff.Mode.SRC_IN));
        holder.transactionImage.setImageDrawable(icon);

        return convertView;
    }

    class ViewHolder {
        public TextView transactionData;
        public TextView transactionType;
        public TextView transactionAmount;
        public ImageView transactionImage;
    }

}
