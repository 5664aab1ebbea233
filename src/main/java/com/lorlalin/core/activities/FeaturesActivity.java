/*
 * Lists the current customer's features for one of their restaurants and lets the user open, add
 * or swipe-expire them. Choosing a restaurant adds a headless FeaturesFragment that loads the
 * list. Its result fills mFeatures, the list handed to FeaturesAdapter, and, for point-of-sale
 * connected restaurants, starts a menu hierarchy request. Swipe-to-expire and the menu load run
 * through AsyncResult objects whose listeners are attached only between onResume and onPause.
 * Edits happen in EditFeatureActivity, whose returned FeatureInfo is merged back by id in
 * onActivityResult.
 */
package com.lorlalin.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.fragment.AsyncResultFragment;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.FeaturesAdapter;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.FeatureInfo;
import com.lorlalin.core.api.model.PosMenuItem;
import com.lorlalin.core.api.model.RestaurantEntry;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.requests.FeaturesFragment;
import com.lorlalin.core.ui.listeners.SwipeDismissListViewTouchListener;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FeaturesActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, AsyncResultFragment.Callback {

	private static final String KEY_FEATURES = "FEATURES";
	private static final String KEY_RESTAURANT_INDEX = "RESTAURANT_INDEX";

	private static final int REQUEST_CODE_EDIT_FEATURE = 1001;

	private static final String FRAGMENT_TAG_FEATURES = "FEATURES";
	private static final String FTAG_PROGRESS = "PROGRESS";

	/**
	 * Index into mRestaurantEntries of the restaurant whose features are shown. It is saved across
	 * recreation.
	 */
	private int mRestaurandIndex;
	private ArrayList<FeatureInfo> mFeatures;
	/**
	 * Stays null until the menu hierarchy arrives. While it is null for a point-of-sale connected
	 * restaurant, taps on items and on the add button are ignored.
	 */
	private ArrayList<PosMenuItem> mPosMenuHierarchy;
	/**
	 * Position and original item of the row being expired, kept so the response listener can write
	 * the result back or restore it. They are reset to -1 and null once a response is handled.
	 */
	private int mPositionToExpire;
	private FeatureInfo mFeatureInfoToExpire;

	private FeaturesFragment mFeaturesFragment;
	private AsyncResult<ArrayList<PosMenuItem>> mPosMenuHierarchyAsyncResult;
	private AsyncResult<FeatureInfo> mExpireFeaturesAsyncResult;

	private ListView mListView;
	private FeaturesAdapter mAdapter;
	private List<RestaurantEntry> mRestaurantEntries;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Customer currentCustomer = getCustomerManager().getCustomer();
		mRestaurantEntries = currentCustomer.getRestaurantEntries();

		// Nothing can be shown without at least one restaurant, and later code indexes the list
		// without bounds checks, so the activity closes at once.
		if (mRestaurantEntries == null || mRestaurantEntries.isEmpty()) {
			finish();
			return;
		}

		if (savedInstanceState == null) {
			mRestaurandIndex = 0;
			mFeatures = new ArrayList<FeatureInfo>(0);
		} else {
			mFeatures = savedInstanceState.getParcelableArrayList(KEY_FEATURES);
			mRestaurandIndex = savedInstanceState.getInt(KEY_RESTAURANT_INDEX);
			// The features fragment survives recreation under its tag. It is looked up again
			// rather than re-added, so chooseRestaurant can remove it before adding a replacement.
			mFeaturesFragment = (FeaturesFragment) getSupportFragmentManager()
					.findFragmentByTag(FRAGMENT_TAG_FEATURES);

			if (mFeatures == null) {
				mFeatures = new ArrayList<FeatureInfo>(0);
			}
		}

		setContentView(R.layout.activity_features);
		Spinner spiner = findSpinner(R.id.features_spinner);

		// A picker appears only when there are at least two restaurants. With one restaurant it is
		// hidden and index 0 is loaded directly.
		if (mRestaurantEntries.size() > 1) {
			ArrayAdapter<RestaurantEntry> adapter = new ArrayAdapter<RestaurantEntry>(this,
					R.layout.simple_dropdown_item, mRestaurantEntries);
			spiner.setAdapter(adapter);
			spiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				/*
				 * (non-Javadoc)
				 * @see
				 * android.widget.AdapterView.OnItemSelectedListener#onItemSelected
				 * (android.widget.AdapterView, android.view.View, int, long)
				 */
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int itemPosition, long itemId) {
					// A selection replaces the loaded list by starting a fresh load for the chosen
					// restaurant.
					mRestaurandIndex = itemPosition;
					chooseRestaurant();
				}

				/*
				 * (non-Javadoc)
				 * @see
				 * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected
				 * (android.widget.AdapterView)
				 */
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			spiner.setVisibility(View.GONE);
			chooseRestaurant();
		}

		mAdapter = new FeaturesAdapter(this, mFeatures);
		mListView = findListView(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
				mListView, new SwipeDismissListViewTouchListener.DismissCallbacks() {

					@Override
					public boolean canDismiss(int position) {
						// Rows whose status equals "expired", ignoring case, are locked in place.
						// Any other status may be swiped.
						FeatureInfo featureInfo = mFeatures.get(position);
						return !"expired".equalsIgnoreCase(featureInfo.getStatus());
					}

					@Override
					public void onDismiss(ListView listView,
							int[] reverseSortedPositions) {
						// Only the first dismissed position is used. The position and item are
						// kept so the listener can replace the item on success or restore it
						// on error.
						mPositionToExpire = reverseSortedPositions[0];
						mFeatureInfoToExpire = mFeatures
								.get(mPositionToExpire);
						mAdapter.notifyDataSetChanged();
						RestaurantEntry entry = mRestaurantEntries
								.get(mRestaurandIndex);
						int restaurantId = entry.getId();
						// The restaurant id comes from the currently selected entry. The feature
						// id is a long narrowed to int for the call.
						mExpireFeaturesAsyncResult = getFeatureManager()
								.expireFeature(
										restaurantId,
										(int) mFeatureInfoToExpire.getId(),
										mExpireFeaturesListener);
					}
				});

		// The same object handles touches and, via its scroll listener, scrolling, so the two stay
		// coordinated during a swipe.
		mListView.setOnTouchListener(touchListener);
		mListView.setOnScrollListener(touchListener.makeScrollListener());

		Button addFeatureBtn = (Button) findViewById(R.id.add_feature);
		addFeatureBtn.setOnClickListener(this);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the loaded list lets a recreated activity show it immediately, without waiting
		// for the fragment.
		outState.putParcelableArrayList(KEY_FEATURES, mFeatures);
		outState.putInt(KEY_RESTAURANT_INDEX, mRestaurandIndex);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {

		switch (requestCode) {
		case REQUEST_CODE_EDIT_FEATURE:
			if (resultCode == RESULT_OK) {
				// An edited feature replaces the entry with the same id. An unknown id, such as
				// from the add button, is appended. For example, if ids 3 and 7 are listed and 7
				// comes back, index 1 is overwritten; if 9 comes back, the list grows to three.
				FeatureInfo featureInfo = data
						.getParcelableExtra("FEATURE_INFO");
				boolean found = false;

				for (int i = 0; i < mFeatures.size(); i++) {
					if (mFeatures.get(i).getId() == featureInfo.getId()) {
						mFeatures.set(i, featureInfo);
						found = true;
						break;
					}
				}

				if (!found) {
					mFeatures.add(featureInfo);

				}
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Listeners are re-attached to requests still in flight so results that arrive while
		// paused are delivered on resume. onPreProcessing clears each field when its response is
		// handled, so finished requests are skipped here.
		if (mExpireFeaturesAsyncResult != null) {
			mExpireFeaturesAsyncResult.addListener(mExpireFeaturesListener);
		}

		if (mPosMenuHierarchyAsyncResult != null) {
			mPosMenuHierarchyAsyncResult.addListener(mPosMenuHierarchyListener);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mExpireFeaturesAsyncResult != null) {
			mExpireFeaturesAsyncResult
					.removeListener(mExpireFeaturesListener);
		}

		if (mPosMenuHierarchyAsyncResult != null) {
			mPosMenuHierarchyAsyncResult
					.removeListener(mPosMenuHierarchyListener);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// For point-of-sale connected restaurants the editor needs the menu hierarchy, so clicks
		// are ignored until it has loaded.
		if (mFeaturesFragment.isPosConnected() && mPosMenuHierarchy == null) {
			return;
		}

		RestaurantEntry entry = mRestaurantEntries.get(mRestaurandIndex);
		FeatureInfo featureInfo = mFeatures.get(position);

		// The editor gets the restaurant id, the tapped feature and the menu hierarchy, which may
		// be null for restaurants without a point-of-sale connection.
		startActivityForResult(
				new Intent(this, EditFeatureActivity.class)
						.putExtra("RESTAURANT_ID",
								entry.getId())
						.putExtra("FEATURE_INFO",
								featureInfo)
						.putParcelableArrayListExtra(
								"POS_MENU",
								mPosMenuHierarchy),
				REQUEST_CODE_EDIT_FEATURE);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		if (mFeaturesFragment.isPosConnected() && mPosMenuHierarchy == null) {
			return;
		}

		RestaurantEntry entry = mRestaurantEntries.get(mRestaurandIndex);

		// Same launch as onItemClick but without FEATURE_INFO, so the editor starts empty and its
		// result is appended in onActivityResult.
		startActivityForResult(
				new Intent(this, EditFeatureActivity.class)
						.putExtra("RESTAURANT_ID",
								entry.getId())
						.putParcelableArrayListExtra(
								"POS_MENU",
								mPosMenuHierarchy),
				REQUEST_CODE_EDIT_FEATURE);

	}

	private void chooseRestaurant() {
		RestaurantEntry entry = mRestaurantEntries.get(mRestaurandIndex);

		// The previous restaurant's loader is removed first so its late response cannot overwrite
		// the new list. onResponseReceive also compares against mFeaturesFragment.
		if (mFeaturesFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.remove(mFeaturesFragment).commit();
		}

		mFeaturesFragment = FeaturesFragment.newInstance(entry.getId(),
				entry.isPOSConnected());
		getSupportFragmentManager().beginTransaction()
				.add(mFeaturesFragment, FRAGMENT_TAG_FEATURES).commit();
		// The header text is the label_current_features format string filled with the restaurant's
		// name.
		findTextView(R.id.top_label).setText(
				String.format(getString(R.string.label_current_features),
						entry.getName()));
	}

	public void setActionBarStyle() {
		super.setActionBarStyle();
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x));
		getSupportActionBar().setHomeButtonEnabled(true);
		// The home button stays clickable but shows no up arrow. A home click reaches
		// onOptionsItemSelected and finishes the activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	private final ResponseListener<ArrayList<PosMenuItem>> mPosMenuHierarchyListener = new RequestStateHandler<ArrayList<PosMenuItem>>(
			this) {

		@Override
		protected void onSuccess(ArrayList<PosMenuItem> result) {
			mPosMenuHierarchy = result;
		};

		@Override
		protected void onPreProcessing(Response<ArrayList<PosMenuItem>> response) {
			// Clearing the field here keeps onResume from re-attaching a listener to a request
			// that has already completed.
			mPosMenuHierarchyAsyncResult = null;
		};
	};

	private final ResponseListener<FeatureInfo> mExpireFeaturesListener = new RequestStateHandler<FeatureInfo>(
			this) {

		@Override
		protected void onSuccess(FeatureInfo result) {
			// The server's returned FeatureInfo, presumably now marked expired, replaces the
			// swiped row at its saved position.
			mFeatures.set(mPositionToExpire, result);
			mAdapter.notifyDataSetChanged();
			mListView.smoothScrollToPosition(mPositionToExpire);
		}

		@Override
		protected void onError(RequestContext rCtx, ResponseError error) {
			super.onError(rCtx, error);
			// On failure the saved original item is put back, so the row reappears unchanged.
			mFeatures.set(mPositionToExpire, mFeatureInfoToExpire);
			mAdapter.notifyDataSetChanged();
			mListView.smoothScrollToPosition(mPositionToExpire);
		};

		@Override
		protected void onPreProcessing(Response<FeatureInfo> response) {
			mExpireFeaturesAsyncResult = null;
		};

		@Override
		protected void onPostProcessing(Response<FeatureInfo> response) {
			mPositionToExpire = -1;
			mFeatureInfoToExpire = null;
		};
	};

	@Override
	public void onExecutionStarted(AsyncResultFragment<?> fragment) {
		showProgressDialog();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponseReceive(AsyncResultFragment<?> fragment,
			Response<?> response) {
		if (isFinishing()) {
			return;
		}

		// Only responses from the current features fragment are handled. Each success rebuilds
		// mFeatures in place and clears any menu hierarchy from the previous restaurant.
		if (fragment == mFeaturesFragment) {
			if (response.hasResult()) {
				mFeatures.clear();
				for (FeatureInfo featureInfo : mFeaturesFragment
						.getResponse().getResult()) {
					featureInfo.getStatus();
					mFeatures.add(featureInfo);
				}
				mAdapter.notifyDataSetChanged();
				mPosMenuHierarchy = null;
				// Point-of-sale restaurants then load the menu hierarchy before editing is
				// allowed. Others are ready now, so the progress dialog is hidden.
				if (mFeaturesFragment.isPosConnected()) {
					mPosMenuHierarchyAsyncResult = getFeatureManager()
							.getPosMenuHierarchy(
									(int) mFeaturesFragment.getRestaurantId(),
									mPosMenuHierarchyListener);
				} else {
					hideProgressDialog();
				}
			} else {
				hideProgressDialog();
				// A response without a result shows a generic error alert instead of changing the
				// list.
				AlertFragment.newSomethingWrongInstance().show(getSupportFragmentManager(), "ALERT");
			}
		}
	}

	@Override
	public void onExecutionFinished(AsyncResultFragment<?> fragment) {
		hideProgressDialog();
	}

	@Override
	public void onExecutionInterrupted(AsyncResultFragment<?> fragment) {
		hideProgressDialog();
	}

	private void showProgressDialog() {
		Utils.showProgressDialog(this);
	}

	private void hideProgressDialog() {
		Utils.hideProgressDialog(this);
	}

	@Override
	public String getTrackableName() {
		return "ManageFeatures";
	}
}
