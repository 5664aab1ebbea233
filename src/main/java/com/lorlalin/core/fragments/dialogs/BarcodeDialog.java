/*
 * Shows the current customer's id as a CODE_128 barcode in a full-screen, transparent, undimmed
 * dialog. onCreateDialog inflates the layout and starts a background task that renders the id as a
 * bitmap. When that task succeeds, it hides the progress bar and fills in the image and the text.
 * The Done button and the Back key both go through finishWithDialog, which tells the host activity
 * and then dismisses the dialog. onAttach requires the host to implement onBarcodeInterAction,
 * because finishWithDialog calls it unchecked.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.requests.task.TaskRequest;
import com.lorlalin.core.R;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

public class BarcodeDialog extends BaseDialogFragment {

    private ImageView mBarcodeImgView;
    /**
     * Host context cast in onAttach; finishWithDialog calls it on every close.
     */
    private onBarcodeInterAction mListener;
    private ProgressBar progressBar;
    /**
     * Text under the barcode; it receives the id text only when the bitmap task succeeds.
     */
    TextView barcodeView;

    public static BarcodeDialog newInstance() {
        BarcodeDialog instance = new BarcodeDialog();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        FragmentActivity activity = getActivity();


        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The id from the base activity's customer manager is encoded as its decimal string, so id
        // 1234 becomes the barcode text "1234".
        final int id = getBaseActivity().getCustomerManager().getCustomer().getId();

        // 250 dp converted to pixels for this screen, used as both bitmap width and height.
        final int barcodeSize = Utils.dpToPx(activity, 250.0F);
        final String barcode = Integer.toString(id);

        Dialog dialog = new Dialog(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_barcode, null);

        mBarcodeImgView = (ImageView) dialogView.findViewById(R.id.barcode_img);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);

        // the barcode bitmap is rendered off the main thread
        TaskRequest<Bitmap> codeRequest = new TaskRequest<Bitmap>() {
            @Override
            public Bitmap executeTask(@NonNull RequestContext requestContext, Bundle args) throws ResponseError, RequestCanceledException {
                Bitmap bitmap = null;
                try {

                    bitmap = Utils.encodeAsBitmap(barcode, BarcodeFormat.CODE_128, barcodeSize, barcodeSize);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
        };


        codeRequest.executeAsync(new RequestStateHandler<Bitmap>(getActivity(),false) {
            @Override
            protected void onSuccess(Bitmap result) {
                // The task can finish after the fragment is detached; getActivity() is then null
                // and the views are left alone.
                if(BarcodeDialog.this.getActivity()==null){
                    return;
                }
                progressBar.setVisibility(View.GONE);
                mBarcodeImgView.setImageBitmap(result);
                barcodeView.setText(barcode);
            }
        });


        barcodeView = (TextView) dialogView.findViewById(R.id.barcode);

        dialogView.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithDialog();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Every key is consumed by returning true, so Back never triggers the default
                // cancel. The dialog closes only when the Back key is released, through
                // finishWithDialog, which also notifies the listener.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    finishWithDialog();
                }
                return true;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background, so only the inflated layout is visible, and with no dimming
        // behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(dialogView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        // Makes the window itself fill the screen in both directions, in addition to the
        // MATCH_PARENT parameters given to the content view.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    protected void finishWithDialog() {
        mListener.onBarcodeDone();
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the interface fails here at attach time, with a
            // message naming the context, instead of on the first close.
            mListener = (onBarcodeInterAction) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onBarcodeInterAction");
        }
    }

    public interface onBarcodeInterAction {

        void onBarcodeDone();
    }
}
