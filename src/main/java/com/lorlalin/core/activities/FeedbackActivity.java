/*
 * Lets the customer write free-text feedback to a restaurant and posts it through the customer
 * manager. The restaurant id, and an optional table order id, come from the launching intent. The
 * text is entered in a TextAreaFragment placed in R.id.root. It can be submitted from the check
 * menu item or from the done button in the custom action bar. A successful post shows a thank-you
 * toast and closes the screen; a failed one leaves it open so the text is kept.
 */
package com.lorlalin.core.activities;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.asyncrequest.Response;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.fragments.TextAreaFragment;
import com.lorlalin.core.ui.FontFactory;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

public class FeedbackActivity extends BaseActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback);

		// The text fragment is added only on first creation. After recreation the fragment manager
		// restores it with its text.
		if (savedInstanceState == null) {
			Fragment textFragment = TextAreaFragment.newInstance("", 255, "");
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.root, textFragment).commit();
		}
		setActionBarBg();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.app.FragmentActivity#onOptionsItemSelected(android
	 * .view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.button_check) {
			Intent intent = getIntent();
			// A missing extra yields -1, which is passed on to postFeedback unchanged.
			int restaurantId = intent.getIntExtra("RESTAURANT_ID", -1);
			Customer customer = getCustomerManager().getCustomer();
			TextAreaFragment textFragment = (TextAreaFragment) getSupportFragmentManager()
					.findFragmentById(R.id.root);
			final String text = textFragment.getText();
			RequestStateHandler<Boolean> callback = new RequestStateHandler<Boolean>(
					this) {
				@Override
				protected void onSuccess(Boolean result) {
					FeedbackActivity.this.showToast(String.format("\u2713 %s",
							FeedbackActivity.this.getString(R.string.msg_thank_you)));
				};

				@Override
				protected void onPostProcessing(Response<Boolean> response) {
					super.onPostProcessing(response);
					// The screen closes only when the response carries a result, so after an error
					// the user can retry with the same text.
					if (response.hasResult()) {
						FeedbackActivity.this.finish();
					}
				}
			};

			// With a table order id the feedback is posted with the order id. Otherwise the
			// restaurant-only overload is used.
			if (intent.hasExtra("TABLE_ORDER_ID")) {
				int orderId = intent.getIntExtra("TABLE_ORDER_ID", -1);
				getCustomerManager().postFeedback(customer.getId(), restaurantId,
						orderId, text, callback);
			} else {
				getCustomerManager().postFeedback(customer.getId(), restaurantId,
						text, callback);
			}
			return true;
		}
		// Any item other than the check button closes the screen before the default handling runs.
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getTrackableName() {
		return "FeedbackToRestaurant";
	}

	@Override
	public void setActionBarStyle() {
		super.setActionBarStyle();

		// The inflated campus_bar layout becomes the whole action bar, with the title stretched
		// across it and the done and back controls inside.
		View view = getLayoutInflater().inflate(R.layout.campus_bar, null);
		RelativeLayout main = (RelativeLayout) view
				.findViewById(R.id.main_lay);
		main.setBackgroundColor(Utils.getBarColor(this));

		final TextView mTitleView = (TextView) view
				.findViewById(R.id.title_custom_ab);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mTitleView
				.getLayoutParams();
		p.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		mTitleView.setLayoutParams(p);
		mTitleView
				.setTypeface(FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT));
		mTitleView.setText(getResources().getString(
				R.string.btn_feedback_to_restaurant));

		getSupportActionBar().setCustomView(view);
		// show only the custom view
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// Unlike the check menu item, this button closes the screen without posting when the text
		// is null or empty.
		final TextView saveBtn = (TextView) findViewById(R.id.button_done);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = getIntent();
				int restaurantId = intent.getIntExtra("RESTAURANT_ID", -1);
				Customer customer = getCustomerManager().getCustomer();
				TextAreaFragment textFragment = (TextAreaFragment) getSupportFragmentManager()
						.findFragmentById(R.id.root);
				String text = textFragment.getText();

				if (text == null || text.isEmpty()) {
					finish();
					return;
				}

				RequestStateHandler<Boolean> callback = new RequestStateHandler<Boolean>(
						FeedbackActivity.this) {
					@Override
					protected void onSuccess(Boolean result) {
						FeedbackActivity.this.showToast(String.format("\u2713 %s",
								FeedbackActivity.this.getString(R.string.msg_thank_you)));
					};

					@Override
					protected void onPostProcessing(Response<Boolean> response) {
						super.onPostProcessing(response);
						if (response.hasResult()) {
							FeedbackActivity.this.finish();
						}
					}
				};

				if (intent.hasExtra("TABLE_ORDER_ID")) {
					int orderId = intent.getIntExtra("TABLE_ORDER_ID", -1);
					getCustomerManager().postFeedback(customer.getId(),
							restaurantId, orderId, text, callback);
				} else {
					getCustomerManager().postFeedback(customer.getId(),
							restaurantId, text, callback);
				}
			}
		});

		// The cancel button in the custom bar is hidden, and the back icon takes its place for
		// closing the screen.
		TextView closeBtn = (TextView) view.findViewById(R.id.button_cancel);
		closeBtn.setVisibility(View.GONE);
		findViewById(R.id.ic_back_button_campus).setVisibility(View.VISIBLE);
		findViewById(R.id.ic_back_button_campus).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x));
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		Display display = getWindowManager().getDefaultDisplay();
		final Point size = new Point();
		display.getSize(size);
		final int deviceScreenWidth = size.x;

		// shrink the title and save button text until the title fits beside the buttons
		{
			// measure(0, 0) uses unspecified specs, so each view reports the width its text wants,
			// not a constrained width.
			mTitleView.measure(0, 0);
			closeBtn.measure(0, 0);
			saveBtn.measure(0, 0);
			int mTitleViewWidth = mTitleView.getMeasuredWidth();
			int saveViewWidth = saveBtn.getMeasuredWidth();
			int newTextSize = (int) (mTitleView.getTextSize());
			// The loop runs until half the space left beside the title, minus 50, exceeds the save
			// button's width. For example, on a 1080 px screen with a 600 px title, (1080 - 600) /
			// 2 - 50 = 190, so a 200 px button shrinks the text by one pixel per pass. Widths are
			// read before the smaller size is applied, so each check uses the previous pass's
			// size.
			while ((deviceScreenWidth - mTitleViewWidth) / 2 - 50 <= saveViewWidth) {
				--newTextSize;
				mTitleView.measure(0, 0);
				closeBtn.measure(0, 0);
				saveBtn.measure(0, 0);
				mTitleViewWidth = mTitleView.getMeasuredWidth();
				saveViewWidth = saveBtn.getMeasuredWidth();
				mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
				saveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
			}
		}

	}

	private void setActionBarBg() {
		// SRC_IN keeps the drawable's shape and alpha but replaces its colour with the bar colour
		// from Utils.getBarColor.
		Drawable dr = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);
		dr.setColorFilter(new PorterDuffColorFilter(
				Utils.getBarColor(this), PorterDuff.Mode.SRC_IN));
		getSupportActionBar().setBackgroundDrawable(dr);
	}
}
