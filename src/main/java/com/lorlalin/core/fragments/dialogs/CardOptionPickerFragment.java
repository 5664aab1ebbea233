/*
 * Dialog that offers paying with a saved masked card or scanning a new one, and reports the choice
 * as an int option. The pay button shows the card mask and, when Utils has an image for the card,
 * that image on its right. Choices and cancellation go to a Callback found by getCallback, which
 * checks the target fragment first and then the activity. A button click always dismisses the
 * dialog afterwards.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.MaskedCard;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.utils.Utils;

public class CardOptionPickerFragment extends BaseDialogFragment implements Consts, View.OnClickListener,
        DialogInterface.OnCancelListener {
    /**
     * Despite the key text, it holds the whole MaskedCard parcelable.
     */
    private static final String KEY_CARD_SUFFIX = "CARD_SUFFIX";

    /**
     * Option codes passed to Callback.onCardOptionChosen.
     */
    public static final int OPTION_USE_CURRENT_CARD = 1;
    public static final int OPTION_SCAN_NEW_CARD = 2;

    public static CardOptionPickerFragment newInstance(final MaskedCard paymentInfo) {
        CardOptionPickerFragment fragment = new CardOptionPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_CARD_SUFFIX, paymentInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        MaskedCard paymentInfo = bundle.getParcelable(KEY_CARD_SUFFIX);
        final Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_card_option_picker, null);
        view.findViewById(R.id.dlg_btn_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A plain dismiss is not a cancel, so onCancel is called by hand to report the
                // close.
                dismiss();
                onCancel(dialog);
            }
        });

        Button payWithCurCardBtn = (Button) view.findViewById(R.id.btn_pay_with_cur_card);
        payWithCurCardBtn.setText(getBaseActivity().getString(R.string.btn_pay_with_masked) + " " + Utils.getCardMask(paymentInfo));
        Drawable cardImage = Utils.getCardImage(getResources(), paymentInfo);
        if (cardImage != null) {
            // The left padding leaves room for the drawable plus a gap; textOffset is raw pixels
            // while padding is converted from dp. For example, at density 2 with a 48 px image,
            // left = 40 + 48 + 15 = 103 px and right = 40 px.
            int textOffset = 15;
            int padding = Utils.dpToPx(getActivity(), 20);
            payWithCurCardBtn.setPadding(padding + cardImage.getIntrinsicWidth() + textOffset,
                    0, padding, 0);
            // Places the card image at the right edge at its intrinsic size.
            payWithCurCardBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, cardImage, null);
        }
        payWithCurCardBtn.setOnClickListener(this);
        Button scanNewCardBtn = (Button) view.findViewById(R.id.btn_scan_new_card);
        scanNewCardBtn.setOnClickListener(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        // Sends back-press and outside-touch cancels to this fragment's onCancel.
        dialog.setOnCancelListener(this);
        return dialog;
    }

    public void onClick(View v) {
        // With no callback found, the click still dismisses the dialog but reports nothing; an
        // unrecognised view id likewise only dismisses.
        Callback callback = getCallback(Callback.class);
        if (callback != null) {
            int id = v.getId();

            if (id == R.id.btn_pay_with_cur_card) {
                callback.onCardOptionChosen(this, OPTION_USE_CURRENT_CARD);
            } else if (id == R.id.btn_scan_new_card) {
                callback.onCardOptionChosen(this, OPTION_SCAN_NEW_CARD);
            }
        }
        // Runs after the callback, so the callback receives the dialog while it is still showing.
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Callback callback = getCallback(Callback.class);
        if (callback != null) {
            callback.onCancel(this);
        }
    }

    public interface Callback {
        void onCardOptionChosen(CardOptionPickerFragment dlg, int option);
        void onCancel(CardOptionPickerFragment dlg);
    }
}
