/*
 * Scans a QR code with the camera and returns what it found to the calling activity as a result.
 * onCreate inflates the layout, starts the camera through QrScanner, styles the action bar and may
 * add a manual-entry button. Scan results arrive in handleResult, which returns restaurant, table
 * and seat extras with RESULT_OK, or returns the cropped raw text with QR_RESULT_INVALID_FORMAT.
 * onPause and onResume share the cameraStopped flag so the camera restarts only after a pause, and
 * closing goes through finish, which applies the caller's optional animations.
 */
package com.lorlalin.core.qrcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.Result;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.PendingTransition;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.ui.FontFactory;
import com.lorlalin.core.utils.Utils;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRCodeScannerActivityNew extends BaseActivity implements Consts, me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler {


    /**
     * Length limit handed to Utils.cropString for the raw code returned when a scan cannot be
     * parsed.
     */
    private static final int MAX_CROP_LENGTH = 70;
    private ImageButton backButton;
    private TextView titleView;
    private Button manualEntryButton;
    private me.dm7.barcodescanner.zxing.ZXingScannerView scannerView;
    /**
     * Set in onPause and cleared in onResume; it stays false on the first onResume after onCreate
     * because QrScanner has already started the camera by then.
     */
    private boolean cameraStopped;
    /**
     * Registers this activity for decoded results and starts the camera; it must run after
     * setContentView so R.id.zxing_new can be found.
     */
    public void QrScanner() {
        scannerView = findViewById(R.id.zxing_new);
        scannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        scannerView.startCamera();
    }
    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera(); // Stop camera on pause
        cameraStopped = true;
        // When the activity is finishing, the keyboard is hidden and the exit animation is applied
        // here as well as in finish.
        if (isFinishing()) {

                Utils.hideKeyboard(this);
            applyPendingTransition();
        }
    }
    @Override
    public void handleResult(final com.google.zxing.Result rawResult) {
        CharSequence data = rawResult.getText();

        // An empty decode is ignored without setting a result or finishing.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        String qrData = data.toString();

        // Qr code needs to be in the form: Restaurant=XXX Table=YYY Seat=ZZZ
        String restaurantId = null;
        String tableNum = null;
        String seatingNum = null;

        // Tokens are split on single spaces, and fewer than two tokens skips parsing, so
        // "Restaurant=12" alone falls through to the invalid-format result.
        String[] parts = qrData.split(" ");
        if (parts.length >= 2) {
            for (int i = 0; i < parts.length; i++) {
                String[] pair = parts[i].split("=");

                // Only tokens with exactly one '=' and a non-empty value count: "Table=" splits to
                // one part and "a=b=c" to three, so both are skipped. A repeated key overwrites
                // the earlier value until all three keys have been found.
                if (pair.length == 2) {
                    String key = pair[0];
                    if ("Restaurant".equals(key)) {
                        restaurantId = pair[1];
                    } else if ("Table".equals(key)) {
                        tableNum = pair[1];
                    } else if ("Seat".equals(key)) {
                        seatingNum = pair[1];
                    }
                    if (restaurantId != null && tableNum != null && seatingNum != null) {
                        break;
                    }
                }
            }
        }

        // Restaurant and table are required but seat is optional: "Restaurant=12 Table=5" yields
        // restaurant id 12, table "5" and seat "1", returned with RESULT_OK.
        if (!TextUtils.isEmpty(restaurantId) && !TextUtils.isEmpty(tableNum)) {
            try {
                // A non-numeric restaurant, as in "Restaurant=ab Table=5", throws here, is logged,
                // and falls through to the invalid-format result.
                int restId = Integer.parseInt(restaurantId);

                if (TextUtils.isEmpty(seatingNum)) {
                    seatingNum = "1";
                }

                Intent intent = new Intent();
                intent.putExtra("RESTAURANT_ID", restId);
                intent.putExtra("TABLE_NUM", tableNum);
                intent.putExtra("SEATING_NUM", seatingNum);
                setResult(Activity.RESULT_OK, intent);

                finish();

                return;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Return the raw (cropped) code to the caller
        setResult(QR_RESULT_INVALID_FORMAT, new Intent().putExtra("QR_CODE", Utils.cropString(qrData, MAX_CROP_LENGTH)));

        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_scanner_view);
        scannerView = findViewById(R.id.zxing_new);
        QrScanner();
        setActionBarStyle();


        FrameLayout root = findViewById(R.id.root);

        // The button exists only when the caller passes ALLOW_MANUAL_ENTRY as true; it is laid
        // over the scanner at the bottom of the root FrameLayout, full width and
        // social_button_height tall.
        if (getIntent().getBooleanExtra("ALLOW_MANUAL_ENTRY", false)) {

            manualEntryButton = new com.lorlalin.core.ui.widgets.Button(this);
            manualEntryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.button_text_size));
            manualEntryButton.setTextColor(getResources().getColor(R.color.white));
            manualEntryButton.setText(getString(R.string.lbl_enter_manually));
            manualEntryButton.setBackgroundResource(R.color.mgn_primary);
            manualEntryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns QR_RESULT_MANUALLY with no data intent.
                    setResult(QR_RESULT_MANUALLY);

                    finish();
                }
            });
            root.addView(manualEntryButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.social_button_height), Gravity.BOTTOM));
        }
    }
    /**
     * Returns true without adding any items to the menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    protected void onResume() {
        super.onResume();
        // Re-registers the handler and restarts the camera that onPause stopped.
        if (cameraStopped) {
            cameraStopped = false;
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
    }
    @Override
    public void finish() {
        super.finish();

        // overridePendingTransition takes effect when called right after finish, so the caller's
        // animation is applied after super.finish.
        applyPendingTransition();
    }

    private void applyPendingTransition() {
        Intent intent = getIntent();
        // Without the PENDING_TRANSITION extra, the default close animation is kept.
        if (intent.hasExtra("PENDING_TRANSITION")) {
            PendingTransition pendingTransition = intent.getParcelableExtra("PENDING_TRANSITION");
            overridePendingTransition(pendingTransition.getEnterAnim(), pendingTransition.getExitAnim());
        }
    }
    @Override
    protected void setActionBarStyle() {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            // Set action bar background
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x));

            // Enable action bar transparent up navigator
            actionBar.setHomeButtonEnabled(true);

            // Hide the default title
            actionBar.setDisplayShowTitleEnabled(false);

            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            View customView = getLayoutInflater().inflate(R.layout.action_bar_title_custom, null);
            actionBar.setCustomView(customView, layout);
            actionBar.setDisplayShowCustomEnabled(true);

            // The back button is looked up through the activity rather than customView; tapping it
            // goes through finish, so the pending transition is applied.
            View btn = findViewById(R.id.back);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            // Once titleView is set, the setTitle overrides below route titles into it; with no
            // action bar it stays null and they fall back to the default title.
            titleView = customView.findViewById(R.id.title_custom_ab);
            titleView.setTypeface(FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT));
            titleView.setText(R.string.title_activity_qr);

        }
    }
    @Override
    public void setTitle(CharSequence title) {
        if (null != titleView) {
            titleView.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (null != titleView) {
            titleView.setText(getString(titleId));
        } else {
            super.setTitle(titleId);
        }
    }

    @Override
    public String getTrackableName() {
        return "QRCodeScannerActivityNew";
    }
}
