/*
 * A confirmation dialog built from the remove-alert layout, with two modes. With the remove icon
 * flag set, it offers both remove and remove-all. Without it, it shows the yellow icon, relabels
 * the remove button with the update text and hides remove-all. Each button dismisses the dialog
 * first, then reports to a Callback. The host activity is checked before the target fragment, the
 * reverse of QuestionAlertFragment. The remove callback also returns the position given at
 * creation.
 */
package com.lorlalin.core.fragments.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.lorlalin.core.R;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.ui.widgets.Button;
import com.lorlalin.core.ui.widgets.TextView;

public class RemoveAlertFragment extends BaseDialogFragment implements Consts {

    private static final String KEY_MESSAGE_TEXT = "MESSAGE_TEXT";
    private static final String KEY_IS_REMOVE_ICON = "IS_REMOVE_ICON";
    private static final String KEY_ITEM = "item";

    /**
     * pos is not interpreted here; it is stored and handed back unchanged to onRemoveClick.
     */
    public static RemoveAlertFragment newInstance(String msg, boolean isRemoveAlertIcon, int pos) {
        RemoveAlertFragment fragment = new RemoveAlertFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE_TEXT, msg);
        args.putBoolean(KEY_IS_REMOVE_ICON, isRemoveAlertIcon);
        args.putInt(KEY_ITEM, pos);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String msg = getArguments().getString(KEY_MESSAGE_TEXT);
        boolean isAlertIcon = getArguments().getBoolean(KEY_IS_REMOVE_ICON);
        final int pos = getArguments().getInt(KEY_ITEM);
        Dialog dialog = new Dialog(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_remove_alert, null);
        TextView msgTextView = (TextView) view.findViewById(R.id.text);
        msgTextView.setText(msg);
        Button removeBtn = (Button) view.findViewById(R.id.btn_remove);
        Button removeAllBtn = (Button) view.findViewById(R.id.btn_remove_all);

            // In update mode, remove-all gets no listener because it is hidden.
            if(!isAlertIcon) {
                view.findViewById(R.id.alert_icon_red).setVisibility(View.GONE);
                view.findViewById(R.id.alert_icon_yellow).setVisibility(View.VISIBLE);
                removeBtn.setText(getResources().getString(R.string.dialog_updatee_btn));
                removeAllBtn.setVisibility(View.GONE);
            } else {
                removeAllBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // The activity is asked first, and the target fragment only when the
                        // activity is not a Callback. If neither is one, the press just closes the
                        // dialog.
                        if (getBaseActivity() instanceof Callback) {
                            ((Callback) getBaseActivity()).onRemoveAllClick(RemoveAlertFragment.this);
                        } else {
                            if (getTargetFragment() instanceof Callback) {
                                ((Callback) getTargetFragment()).onRemoveAllClick(RemoveAlertFragment.this);
                            }
                        }
                    }
                });
            }

        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the dialog is already closing when the
                // receiver reacts.
                dismiss();
                if (getBaseActivity() instanceof Callback) {
                    ((Callback) getBaseActivity()).onRemoveClick(RemoveAlertFragment.this, pos);
                } else {
                    if (getTargetFragment() instanceof Callback) {
                        ((Callback) getTargetFragment()).onRemoveClick(RemoveAlertFragment.this, pos);
                    }
                }
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        // A cancel from the back key goes to the base class's cancel listener, not to Callback.
        dialog.setOnCancelListener(this);
        return dialog;
    }

    public interface Callback {
        void onRemoveClick(RemoveAlertFragment alertFragment, int pos);

        void onRemoveAllClick(RemoveAlertFragment alertFragment);
    }

}
