/*
 * Camera screen that scans a QR code and returns the table it names to the calling activity
 * through setResult. onCreate starts the ZXing scanner through QrScanner, and the scanner calls
 * handleResult with the decoded text. handleResult parses space-separated Key=Value pairs and
 * finishes with either the restaurant id, table and seat, or an invalid-format code carrying the
 * cropped raw text. The camera stops on every pause and restarts on resume, tracked by
 * mCameraStopped. An optional bottom button finishes with QR_RESULT_MANUALLY, and finish applies
 * the caller's PENDING_TRANSITION animations.
 */
package com.lorlalin.core.qrcodescanner;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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

public class QRCodeScannerActivity extends BaseActivity implements Consts,
		ZXingScannerView.ResultHandler {

	private TextView mTitleView;
	private Button mManualEntryBtn;
	private ImageButton mTorchBtn;

	private ZXingScannerView mScannerView;
	/**
	 * Length limit passed to Utils.cropString for the raw text returned with an invalid-format
	 * result.
	 */
	private static final int MAX_QR_CODE_LEN = 70;
	/**
	 * onPause sets this flag so that onResume restarts the camera only after a stop. The first
	 * onResume after onCreate finds it false, because onCreate has already started the camera.
	 */
	private boolean mCameraStopped;

	public void QrScanner() {

		mScannerView = findViewById(R.id.zxing_new);
 
		mScannerView.setResultHandler(this);

		mScannerView.startCamera();

	}

	@Override
	public void onPause() {
		super.onPause();
		mScannerView.stopCamera();
		mCameraStopped = true;
		// When the activity is leaving, the keyboard is hidden and the caller's transition is
		// applied, as finish also does.
		if (this.isFinishing()) {
			Utils.hideKeyboard(this);
			overridePendingTransition();
		}
	}

	@Override
	public void handleResult(Result rawResult) {

		CharSequence displayContents = rawResult.getText();
        if(TextUtils.isEmpty(displayContents)){
            return;
        }
		String qrCode = displayContents.toString();
        // Tokens are split on single spaces, so "Restaurant=12 Table=5 Seat=3" gives three tokens.
        // Text with fewer than two tokens is not parsed at all and ends in the invalid-format
        // result.
        String [] split = qrCode.split(" ");
        String restaurantId = null;
        String tableNum = null;
        String seatingNum = null;
        if(split.length >= 2){
            for(int i = 0; i < split.length; i++){
                String [] keyValuePair = split[i].split("=");
                // A token is used only if it splits into exactly two parts. "Table=5=6" gives
                // three parts, and "Table=" gives just ["Table"] because split drops trailing
                // empty strings. Unknown keys are skipped, and a repeated key overwrites the
                // earlier value.
                if(keyValuePair.length == 2){
                    String key = keyValuePair[0];
                    if("Restaurant".equals(key)){
                        restaurantId = keyValuePair[1];
                    }else if("Table".equals(key)){
                        tableNum = keyValuePair[1];
                    }else if("Seat".equals(key)){
                        seatingNum = keyValuePair[1];
                    }

                    // Once all three values are set, later tokens are not read, so later
                    // duplicates cannot change them.
                    if(restaurantId != null && tableNum != null && seatingNum != null){
                        break;
                    }
                }
            }
        }

        // Restaurant and table are required; the seat is optional.
        if(TextUtils.isEmpty(restaurantId) || TextUtils.isEmpty(tableNum)){
            setResult(QR_RESULT_INVALID_FORMAT, new Intent().putExtra("QR_CODE", Utils.cropString(qrCode, MAX_QR_CODE_LEN)));
            finish();
            return;
        }

		try {
            // The restaurant id must parse as an int. "Restaurant=abc" throws here and ends in the
            // invalid-format result below.
            int rId = Integer.parseInt(restaurantId);
            // A missing seat defaults to "1", so "Restaurant=12 Table=5" returns id 12, table "5"
            // and seat "1".
            String sNum = !TextUtils.isEmpty(seatingNum) ? seatingNum : "1";
			Intent intent = new Intent();
            intent.putExtra("RESTAURANT_ID", rId);
            intent.putExtra("TABLE_NUM", tableNum);
            intent.putExtra("SEATING_NUM", sNum);
			setResult(RESULT_OK, intent);
			finish();
			// Returning here means the code below is reached only after a parse failure.
			return;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
        setResult(QR_RESULT_INVALID_FORMAT, new Intent().putExtra("QR_CODE", Utils.cropString(qrCode, MAX_QR_CODE_LEN)));
        finish();

	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.qr_scanner_view);

		mScannerView = findViewById(R.id.zxing_new);
		QrScanner();
		setActionBarStyle();
		FrameLayout parent = findViewById(R.id.root);
        // The manual entry button is built in code and docked to the bottom of the root
        // FrameLayout, over the scanner, only when the caller passes ALLOW_MANUAL_ENTRY as true.
        boolean allowManualEntry = getIntent().getBooleanExtra("ALLOW_MANUAL_ENTRY", false);
        if(allowManualEntry){
            mManualEntryBtn = new com.lorlalin.core.ui.widgets.Button(this);
            mManualEntryBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.button_text_size));
            mManualEntryBtn.setTextColor(getResources().getColor(R.color.white));
            mManualEntryBtn.setText(getString(R.string.lbl_enter_manually));
            mManualEntryBtn.setBackgroundResource(R.color.mgn_primary);
            mManualEntryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(QR_RESULT_MANUALLY);
                    finish();
                }
            });
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.social_button_height));
            layoutParams.gravity = Gravity.BOTTOM;
            parent.addView(mManualEntryBtn, layoutParams);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true displays the options menu, though nothing is added to it.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCameraStopped) {
			mCameraStopped = false;
			QrScanner();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition();
	}

	/**
	 * Applies the enter and exit animations passed as a PendingTransition extra. Without that
	 * extra, the default transition is kept.
	 */
	private void overridePendingTransition() {
		Intent intent = getIntent();
		if (intent.hasExtra("PENDING_TRANSITION")) {
			PendingTransition pt = intent
					.getParcelableExtra("PENDING_TRANSITION");
			overridePendingTransition(pt.getEnterAnim(), pt.getExitAnim());
		}
	}

	@Override
	protected void setActionBarStyle() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			Drawable mainNavBg = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);

			actionBar.setBackgroundDrawable(mainNavBg);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			View customView = getLayoutInflater().inflate(
					R.layout.action_bar_title_custom, null);
			actionBar.setCustomView(customView, lp);
			actionBar.setDisplayShowCustomEnabled(true);
			findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
			mTitleView = customView
					.findViewById(R.id.title_custom_ab);
			mTitleView.setTypeface(FontFactory.getInstance().getTypeface(this,
					FontFactory.FONT_MAIN_TEXT));
			mTitleView.setText(R.string.title_activity_qr);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Once setActionBarStyle has created the custom title view, titles go there; until then
		// they go to the default activity title.
		if (null != mTitleView) {
			mTitleView.setText(title);
		} else {
			super.setTitle(title);
		}

	}

	@Override
	public void setTitle(int titleId) {
		if (null != mTitleView) {
			mTitleView.setText(getString(titleId));
		} else {
			super.setTitle(titleId);
		}
	}

	@Override
	public String getTrackableName() {
		// Fixed name returned for the getTrackableName hook.
		return "QRCodeScannerActivity";
	}

}
