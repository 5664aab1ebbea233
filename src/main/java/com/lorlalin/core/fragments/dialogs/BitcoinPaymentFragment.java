/*
 * Dialog that shows the bitcoin amount and address for a Coinbase order, lets the user copy the
 * address, and asks the server whether payment has arrived. newInstance packs the access token,
 * order info and restaurant into arguments. onCreateDialog reads the token and order back into
 * fields each time it builds the dialog. Confirming fetches the order again through the host's
 * payment manager: a completed status tells the activity Callback and dismisses, while any other
 * status opens an AlertFragment asking the user to wait. Closing or cancelling reports onCancel to
 * the activity only.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.CoinbaseOrderInfo;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.utils.RequestStateHandler;

public class BitcoinPaymentFragment extends BaseDialogFragment implements Consts, View.OnClickListener,
        DialogInterface.OnCancelListener {
    private static final String KEY_ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String KEY_ORDER_INFO = "ORDER_INFO";
    private static final String KEY_RESTAURANT = "RESTAURANT";
    /**
     * The order status that counts as paid; it is compared with equals, so the case must match
     * exactly.
     */
    private static final String STATUS_COMPLETED = "completed";

    private String mAccessToken;
    private CoinbaseOrderInfo mOrderInfo;

    public static BitcoinPaymentFragment newInstance(String accessToken, Restaurant restaurant,
                                                     CoinbaseOrderInfo orderInfo) {
        BitcoinPaymentFragment fragment = new BitcoinPaymentFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ACCESS_TOKEN, accessToken);
        args.putParcelable(KEY_ORDER_INFO, orderInfo);
        args.putParcelable(KEY_RESTAURANT, restaurant);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        mAccessToken = args.getString(KEY_ACCESS_TOKEN);
        mOrderInfo = args.getParcelable(KEY_ORDER_INFO);
        final Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_bitcoin_payment, null);

        view.findViewById(R.id.dlg_btn_close).setOnClickListener(new View.OnClickListener() {
            // A plain dismiss is not a cancel, so the close button calls onCancel itself to notify
            // the activity.
            public void onClick(View view) {
                dismiss();
                onCancel(dialog);
            }
        });

        TextView msgTxt = (TextView) view.findViewById(R.id.txt_msg);
        // The message format receives the order's BTC total as its single argument.
        msgTxt.setText(String.format(getBaseActivity().getString(R.string.msg_send_exactly),
                mOrderInfo.getTotalInBTC()));
        TextView addressTxt = (TextView) view.findViewById(R.id.txt_bitcoin_address);
        addressTxt.setText(mOrderInfo.getAddress());
        Button copyBtn = (Button) view.findViewById(R.id.btn_copy_address);
        copyBtn.setOnClickListener(this);
        Button confirmBtn = (Button) view.findViewById(R.id.btn_confirm_payment);
        confirmBtn.setOnClickListener(this);
        // Must come before setContentView, since window features can only be requested before
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, so only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        return dialog;
    }

    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_copy_address) {
            // Copies only the address, as plain text under a label string.
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getBaseActivity().getString(R.string.label_clipboard_label),
                    mOrderInfo.getAddress());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), getBaseActivity().getString(R.string.msg_copied_to_clipboard), Toast.LENGTH_SHORT).show();

        } else if (id == R.id.btn_confirm_payment) {
            // Re-fetches the order by id using the stored access token. onSuccess runs later, when
            // the fragment may already be detached.
            getBaseActivity().getPaymentManager().getCoinbaseOrder(mAccessToken, mOrderInfo.getOrderId(),
                    new RequestStateHandler<CoinbaseOrderInfo>(getActivity()) {
                        @Override
                        protected void onSuccess(CoinbaseOrderInfo orderInfo) {
                            // Any status other than exactly "completed" goes to the waiting
                            // branch.
                            if (STATUS_COMPLETED.equals(orderInfo.getStatus())) {
                                FragmentActivity activity = BitcoinPaymentFragment.this.getActivity();
                                if (activity instanceof Callback) {
                                    ((Callback) activity).onOrderComplete(BitcoinPaymentFragment.this, orderInfo);
                                }

                                BitcoinPaymentFragment.this.dismiss();
                            } else {
                                FragmentActivity activity = BitcoinPaymentFragment.this.getActivity();
                                // Stops if the fragment lost its activity while the request was in
                                // flight.
                                if (activity == null) {
                                    return;
                                }
                                // Reloads the order from arguments rather than using the fetched
                                // one, so the alert shows the total and address passed to
                                // newInstance.
                                mOrderInfo = BitcoinPaymentFragment.this.getArguments().getParcelable(KEY_ORDER_INFO);
                                AlertFragment.newInstance(String.format(mActivity.getString(R.string.msg_we_are_awaiting_receipt),
                                        mOrderInfo.getTotalInBTC(), mOrderInfo.getAddress()))
                                        .show(activity.getSupportFragmentManager(), "Alert");
                            }
                        }
                    });
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only the activity is checked for Callback; a target fragment is not consulted here.
        super.onCancel(dialog);
        FragmentActivity activity = getActivity();
        if (activity instanceof Callback) {
            ((Callback) activity).onCancel(this);
        }
    }

    /**
     * Implemented by the host activity to learn that the payment completed or that the dialog was
     * cancelled.
     */
    public interface Callback {
        void onOrderComplete(BitcoinPaymentFragment dlg, CoinbaseOrderInfo orderInfo);
        void onCancel(BitcoinPaymentFragment dlg);
    }
}
