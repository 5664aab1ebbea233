/*
 * Shows the landing screen's restaurant list. The list is fed by a restaurants data source whose
 * updates arrive through a handler that is attached in onResume and detached in onPause. Each
 * update replaces mRestaurants and redraws it through showRestaurants, which also posts
 * ACTION_RESTAURANTS_LOADED. Pull-to-refresh, account changes and changed location or radius
 * preferences trigger reloads, but refresh first requires the customer profile to be loaded.
 * onCreate must run init before showRestaurants, because init builds the list, header and adapter
 * that showRestaurants touches.
 */
package com.lorlalin.core.activities;

import android.support.v7.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.RestaurantsAdapter;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.AppPreferences;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.datasource.DataSourceV2;
import com.lorlalin.core.managers.datasource.RestaurantsDataSource;
import com.lorlalin.core.managers.preload.RestaurantsDataPreloader;
import com.lorlalin.core.utils.DataSourceHandlerV2;
import com.lorlalin.core.utils.DbgUtils;
import com.lorlalin.core.utils.NetworkUtil;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class LandingActivity extends BaseActivity implements View.OnClickListener, PullToRefreshAttacher.OnRefreshListener {

	public static final String ACTION_RESTAURANTS_LOADED = "LandingActivity.ACTION_RESTAURANTS_LOADED";
	private LayoutInflater mLayoutInflater;
	private ListView mListView;
	private View mHeader;
	private View mFooter;
	private View mRestaurantsBar;
	private RestaurantsAdapter mRestaurantsAdapter;
	private ImageView mLandingBlurred;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	/**
	 * Starts empty so the showRestaurants call in onCreate can run before any data has arrived.
	 */
	private ArrayList<Restaurant> mRestaurants = new ArrayList<Restaurant>(0);
	private RestaurantsDataSource mRestaurantsDataSource;
	private RestaurantsDataPreloader mRestaurantsPreloader;
	/**
	 * Preference values captured in onCreate; onResume compares the current preferences against
	 * them to decide whether to reload.
	 */
	private boolean mUseLocToFindRestaurants;
	private int mRadiusInKm;
	
	private final DataSourceHandlerV2<Restaurant[]> mDataSourceHandler = new DataSourceHandlerV2<Restaurant[]>(this, false) {
		@Override
		public void onUpdateStarted(DataSourceV2<Restaurant[]> dataSource) {
			super.onUpdateStarted(dataSource);
			mPullToRefreshAttacher.setRefreshing(true);
		}
		@Override
		public void onDataUpdated(DataSourceV2<Restaurant[]> dataSource) {
			// Wrapping the Arrays.asList view in a new ArrayList gives the activity a resizable
			// list of its own, which later updates replace wholesale.
			final Restaurant[] restaurants = dataSource.getData();
			mRestaurants = new ArrayList<Restaurant>(Arrays.asList(restaurants));
			// The spinner turned on in onUpdateStarted is switched off here once data arrives.
			mPullToRefreshAttacher.setRefreshing(false);
			showRestaurants();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landing_v2);
		
		final Settings settings = getAppSettings();
		if (settings.isConfigSwapAllowed()) {
			DbgUtils.addDebugMsg((FrameLayout) findViewById(R.id.landing_frame));
		}
		
		mRestaurantsDataSource = getDataManager().getRestaurantsDataSource(null, 0);
		mRestaurantsPreloader = new RestaurantsDataPreloader(mTacitApp, null); 
		
		final AppPreferences appPreferences = getAppPreferences();
		mUseLocToFindRestaurants = getAppPreferences().isUseLocToFindRestaurantsOn();
		// When the radius preference is disabled the fixed value 20000 is used. onResume uses the
		// same fallback, so an unchanged preference never looks like a change.
		mRadiusInKm = appPreferences.isFindRestaurantsInRadiusEnabled() ? appPreferences.getFindRestaurantsRadius() : 20000;
		
		init();
		
		CustomerServiceManager customerManager = getCustomerManager();
		Customer customer = customerManager.getCustomer();
		// While the profile is still loading there are three outcomes: network up and the manager
		// not initializing shows a service error, network up and initializing shows nothing, and
		// no network shows a no-network toast. The reset-password check runs only once the profile
		// is loaded.
		if (customer.isLoading()) {
			if (NetworkUtil.isNetworkAvailable(this)) {
				if (!customerManager.isInitializing()) {
					showToast(Utils.formatWithAppName(this,
							getString(R.string.label_service_error)));
				}
			} else {
				showToast(getString(R.string.label_no_network));
			}
		} else {
			checkResetPasswordRequiredFlag(null);
		}
		

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		// The background image is decoded at exactly the screen size without memory or disk
		// caching. RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, so a 1080x1920
		// screen needs about 4 MB rather than 8 MB.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisk(false)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		final ImageView blurryImageView = (ImageView)findViewById(R.id.blurry_img);
		final Bitmap blurryImage = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.blurry_food, new ImageSize(size.x, size.y), options);
		blurryImageView.setBackgroundDrawable( new BitmapDrawable(blurryImage) );
		
		// With the list still empty, this hides the restaurants bar and zeroes the divider height
		// until the first update.
		showRestaurants();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mRestaurantsPreloader.resume();
		mRestaurantsDataSource.addListener(mDataSourceHandler);
		// Updates that arrived while paused were not delivered, so the spinner is resynced with
		// whatever the data source is doing now.
		mPullToRefreshAttacher.setRefreshing(mRestaurantsDataSource.getState().isDataRetrieving());
		
		
		final AppPreferences appPreferences = getAppPreferences();
		boolean reload = false;
		final boolean useLocToFindRestaurantsOn = appPreferences.isUseLocToFindRestaurantsOn();
		if (mUseLocToFindRestaurants != useLocToFindRestaurantsOn) {
			mUseLocToFindRestaurants = useLocToFindRestaurantsOn;
			reload = true;
		}
		// If either setting changed while the activity was away, both snapshots are refreshed
		// first and then a single reload is issued.
		final int curRadius = appPreferences.isFindRestaurantsInRadiusEnabled() ? appPreferences.getFindRestaurantsRadius() : 20000;
		if (mRadiusInKm != curRadius) {
			mRadiusInKm = curRadius;
			reload = true;
		}
		
		if (reload) {
			mRestaurantsDataSource.reloadData(true, true);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mRestaurantsPreloader.suspend();
		// Detaching here pairs with addListener in onResume, so the handler never touches views
		// while the activity is paused.
		mRestaurantsDataSource.removeListener(mDataSourceHandler);
	}
	
	@Override
	protected void onUserAccountChanged(Customer customerProfile, boolean signedIn, boolean signedOut) {
		super.onUserAccountChanged(customerProfile, signedIn, signedOut);
		
		// Restaurant data may depend on the signed-in account, so any account change forces a
		// reload.
		mRestaurantsDataSource.reloadData();
		
		checkResetPasswordRequiredFlag(null);
		
	}

	@Override
	protected void onTableSeatingCreated(Restaurant restaurant, TableOrder tableOrder) {
		
	}

	@Override
	public void setActionBarStyle() {
		super.setActionBarStyle();
		// Replaces the standard action bar content with a custom view whose search button opens
		// the search activity only when a network is available.
		final View view = getLayoutInflater().inflate(R.layout.landing_bar, null);
		view.findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetworkAvailable(LandingActivity.this)) {
					startActivity(new Intent(LandingActivity.this, mTacitApp.getSearchRestaurantsActivityClass()));
				} else {
					showToast(getString(R.string.label_no_network));
				}
			}
		});
		getSupportActionBar().setCustomView(view);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x));
		getSupportActionBar().setIcon(R.drawable.ic_menu_icon);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}
	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		// The home item is consumed without further action, so the base class never handles it.
		case android.R.id.home:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		
		// A pull during a running load is ignored, and the spinner stays tied to that load.
		if (mRestaurantsDataSource.getState().isDataRetrieving()) {
			return;
		}
		
		final CustomerServiceManager customerManager = getCustomerManager();
		if (customerManager.getCustomer().isLoading()) {
			// No reload starts in this branch, so the spinner is stopped at once. If the profile
			// is not already initializing, init is asked to start loading it; otherwise the user
			// is told it is still being retrieved.
			mPullToRefreshAttacher.setRefreshing(false);
			if (NetworkUtil.isNetworkAvailable(this)) {
				if (customerManager.isInitializing()) {
					showToast(getString(R.string.msg_retrieving_profile_info));
				} else {
					customerManager.getInitializer().init();
				}
			} else {
				showToast(getString(R.string.label_no_network));
			}
		} else {
			mRestaurantsDataSource.reloadData(false, false);
		}
	}
	

	public ArrayList<Restaurant> getRestaurants() {
		return mRestaurants;
	}

	
	public void init() {
		// Must run before the refresh layout is wired at the end of init and before any handler
		// callback, since both use the attacher.
		mPullToRefreshAttacher = PullToRefreshAttacher.get(this);
		
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHeader = mLayoutInflater.inflate(R.layout.list_header_landing, null);
		
		mFooter = new View(this);
		// The footer is an empty view whose only job is to add 5 dp of top padding below the last
		// row.
		mFooter.setPadding(0, Utils.dpToPx(this, 5), 0, 0);
		
		mRestaurantsBar = mHeader.findViewById(R.id.restaurants_bar);
		
	    mRestaurantsAdapter = new RestaurantsAdapter(this, mRestaurantsPreloader);
	    
		mListView = (ListView) findViewById(R.id.landing_listView);
		mListView.addHeaderView(mHeader);
		mListView.addFooterView(mFooter);
		mListView.setAdapter(mRestaurantsAdapter);
		mListView.setSelector(getResources().getDrawable(R.color.transparent));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Skip the header (first row) and the footer (after the last restaurant)
				if (position == 0 || position > mRestaurants.size()) {
					return;
				}
				
				// The header takes row 0, so each row maps to index position - 1. With 3
				// restaurants, positions 1 to 3 map to indexes 0 to 2, and position 4, the footer,
				// was already rejected above.
				Restaurant restaurant = mRestaurants.get(position - 1);
				
				showRestaurantDetail(restaurant);
 			}
		});
		
		final Settings appSettings = getAppSettings();
		final boolean isCheckInEnabled = appSettings.isCheckInEnabled();

		PullToRefreshLayout ptrLayout = (PullToRefreshLayout) findViewById(R.id.landing_main_layout);  
		// Registers this activity as the refresh listener, so a pull arrives in onRefreshStarted.
		ptrLayout.setPullToRefreshAttacher(mPullToRefreshAttacher, this);
		
	}
	
	
	public View getHeader() {
		return mHeader;
	}

	
	private void showRestaurants() {
		// INVISIBLE rather than GONE keeps the bar's space in the header, so the layout does not
		// shift when data arrives.
		mRestaurantsBar.setVisibility(mRestaurants.isEmpty() ? View.INVISIBLE : View.VISIBLE);
		mListView.setDividerHeight(mRestaurants.isEmpty() ? 0 : Utils.dpToPx(this, 2));
		
		mRestaurantsAdapter.update(mRestaurants);

		// Posted after every redraw, including the first one with an empty list from onCreate.
		postAction(ACTION_RESTAURANTS_LOADED, null);
	}

	
	@Override
	public String getTrackableName() {
		return "Landing";
	}

}
