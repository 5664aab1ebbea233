/*
 * Shows a small dialog offering three actions on one order menu item, and forwards the user's
 * choice to the host activity. newInstance stores the item in the fragment arguments, and
 * onCreateDialog reads it back and hands it to each button listener. Each button first dismisses
 * the dialog and then reports through the activity's Callback. Closing the dialog and cancelling
 * it both reach onCancel. An activity that does not implement Callback gets no events.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.app.Consts;

public class TableOrderDialogFragment extends BaseDialogFragment implements Consts,
                                                                            DialogInterface.OnCancelListener {
    /**
     * Bundle key under which newInstance stores the item and onCreateDialog reads it back.
     */
    private static final String KEY_MENU_ITEM = "ORDER_ITEM";

    /**
     * The item goes into the arguments bundle, which the framework restores when it recreates the
     * fragment, so onCreateDialog can rebuild the dialog from it.
     */
    public static TableOrderDialogFragment newInstance(OrderMenuItem orderItem) {
        TableOrderDialogFragment fragment = new TableOrderDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_MENU_ITEM, orderItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Declared final so the anonymous button listeners below can capture it.
        final OrderMenuItem orderItem = args.getParcelable(KEY_MENU_ITEM);
        final Dialog dialog = new Dialog(getActivity());
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_table_order_reorder_type, null);
        // dismiss() does not fire the dialog's OnCancelListener, so the close button calls
        // onCancel itself to report the cancellation.
        view.findViewById(R.id.dlg_btn_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                TableOrderDialogFragment.this.onCancel(dialog);
            }
        });
        view.findViewById(R.id.btn_place_order).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                onPlaceOrder(orderItem);
            }
        });
        view.findViewById(R.id.btn_getting_few).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
               onGettingFew(orderItem);
            }
        });
        // requestWindowFeature must run before setContentView, or the window rejects the feature
        // request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        // Back presses and other cancels reach onCancel, the same path the close button uses.
        dialog.setOnCancelListener(this);
        return dialog;
    }

    /**
     * Skipped silently when the host activity is not a Callback.
     */
    protected void onGettingFew(OrderMenuItem orderItem) {
        FragmentActivity activity = getActivity();
        if (activity instanceof Callback) {
            ((Callback)activity).onGettingFew(this, orderItem);
        }
    }

    protected void onPlaceOrder(OrderMenuItem orderItem) {
        FragmentActivity activity = getActivity();
        if (activity instanceof Callback) {
            ((Callback)activity).onPlaceOrder(this, orderItem);
        }
    }

    /**
     * Reached both from a system cancel and from the close button; the base handling runs before
     * the activity is told.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        FragmentActivity activity = getActivity();
        if (activity instanceof Callback) {
            ((Callback)activity).onCancel(this);
        }
    }

    /**
     * An interface to notify about this dialog's events.
     */
    public interface Callback {
        void onGettingFew(TableOrderDialogFragment dlg, OrderMenuItem orderItem);
        void onPlaceOrder(TableOrderDialogFragment dlg, OrderMenuItem orderItem);
        void onCancel(TableOrderDialogFragment dlg);
    }
}
