/*
 * Camera screen that scans a code and returns its raw text to the caller as the PROMO_CODE extra.
 * The lifecycle matches QRCodeScannerActivity: onCreate starts the ZXing scanner through
 * QrScanner, onPause stops it and sets mCameraStopped, and onResume restarts it only when that
 * flag is set. When ALLOW_MANUAL_ENTRY is true, a bottom button finishes with QR_RESULT_MANUALLY.
 * finish applies the caller's PENDING_TRANSITION animations.
 */
package com.lorlalin.core.qrcodescanner;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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

public class QRCodeScannerActivity2 extends BaseActivity implements Consts,
		ZXingScannerView.ResultHandler {

	private TextView mTitleView;
	private Button mManualEntryBtn;
	private ImageButton mTorchBtn;

	private ZXingScannerView mScannerView;
	private static final int MAX_QR_CODE_LEN = 70;
	/**
	 * True between a pause and the next resume, so onResume does not start a camera that onCreate
	 * has just started.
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
		// The camera is started from onCreate through QrScanner and restarted in onResume. It is
		// stopped on every pause.
		mScannerView.stopCamera();
		mCameraStopped = true;
		// Only when the activity is finishing: hides the keyboard and applies the caller's
		// transition, which finish also does.
		if (this.isFinishing()) {
			Utils.hideKeyboard(this);
			overridePendingTransition();
		}
	}

	@Override
	public void handleResult(Result rawResult) {

        // The text is not parsed or checked. Any decoded text, including an empty one, is returned
        // with RESULT_OK, and the screen closes after the first scan.
        try {
            Intent intent = new Intent();
            intent.putExtra("PROMO_CODE", rawResult.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
        }

	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.qr_scanner_view);

		mScannerView = findViewById(R.id.zxing_new);
		QrScanner();
		setActionBarStyle();
		FrameLayout parent = findViewById(R.id.root);
        // Same bottom button as in QRCodeScannerActivity, added over the scanner only when the
        // caller sets ALLOW_MANUAL_ENTRY.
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
		// Returning true displays the options menu, though it has no items.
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
	 * Uses the enter and exit animations from the PendingTransition extra if the caller passed
	 * one; otherwise the default transition stays.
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
			// The title here is a literal string, where QRCodeScannerActivity uses
			// R.string.title_activity_qr.
			mTitleView.setText("Scan Promo");

		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Titles go to the custom title view once it exists, and otherwise to the default activity
		// title.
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
		// Returns the same name as QRCodeScannerActivity.
		return "QRCodeScannerActivity";
	}

}
