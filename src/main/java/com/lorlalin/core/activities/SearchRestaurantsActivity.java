/*
 * Searches restaurants by the text typed into a search field and shows the results as an
 * expandable list grouped by company brand. A search starts on the keyboard's search action and
 * goes to the data source. Results come back through the data source handler, which either builds
 * the grouped list or shows the empty view. The criteria and the last results are stored in the
 * SearchData singleton on pause, cancel and state save, and onCreate reads them back so a
 * returning user sees the cached list without a new query. The handler is registered with the data
 * source only between onResume and onPause.
 */
package com.lorlalin.core.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.adapters.RestaurantExpandableListAdapter;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.content.SearchData;
import com.lorlalin.core.managers.datasource.DataSourceV2;
import com.lorlalin.core.managers.datasource.SearchRestaurantsDataSource;
import com.lorlalin.core.utils.DataSourceHandlerV2;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own text watcher, list click listener and button click listener, so all search-field
 * and list events land in the methods below.
 */
public class SearchRestaurantsActivity extends BaseActivity implements TextWatcher,
        ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener,
        View.OnClickListener {
    /**
     * Bundle key for the current search text, written in onSaveInstanceState and read in onCreate.
     */
    private static final String KEY_SEARCH_CRITERIA = "SEARCH_CRITERIA";

    @Override
    public String getTrackableName() {
        return "RestaurantsSearch";
    }

    protected ExpandableListView mRestaurantsListView;

    private EditText mSearch;
    private ImageView mClear;
    private ProgressBar mProgressBar;
    private String mSearchCriteria;
    private Handler mHandler;

    /**
     * Last results from the data source or from the SearchData cache; saved back to the cache on
     * pause and cancel only when non-empty.
     */
    private List<Restaurant> mRestaurants;
    /**
     * True when onCreate showed cached results; the next text change re-shows them once and resets
     * this flag instead of toggling the clear icon.
     */
    private boolean isFromCache = false;

    private final Runnable mSearchingRunnable = new Runnable() {
        public void run() {
            showEmptyList(true);
            mProgressBar.setVisibility(View.VISIBLE);
            searchRestaurants(mSearchCriteria);
        }
    };

    /**
     * Group heads shown as list groups, sorted by distance; each maps in mChildRestaurants to the
     * other restaurants of its brand. formatDataForShow replaces both on every display.
     */
    private List<Restaurant> mGroupRestaurants = new ArrayList<Restaurant>();
    private HashMap<Restaurant, List<Restaurant>> mChildRestaurants = new HashMap<Restaurant, List<Restaurant>>();

    private SearchRestaurantsDataSource mDataSource;
    /**
     * Receives search results from the data source; Arrays.asList wraps the returned array in a
     * fixed-size list, so mRestaurants cannot be added to or removed from.
     */
    private DataSourceHandlerV2<Restaurant[]> mDataSourceHandler = new DataSourceHandlerV2<Restaurant[]>(this, false) {
        @Override
        public void onDataUpdated(DataSourceV2<Restaurant[]> dataSource) {
            mRestaurants = Arrays.asList(dataSource.getData());
            // An empty result shows the no-results text rather than a blank list.
            if (mRestaurants.size() > 0) {
                showRestaurants(mRestaurants);
            } else {
                showEmptyList(false);
            }

        }
    };
    private TextView mCancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        getSupportActionBar().hide();
        setContentView(R.layout.activity_restaurant_list);

        mProgressBar = (ProgressBar)findViewById(R.id.search_progress_bar);

        mSearch = (EditText)findViewById(R.id.search);
        mCancel = (TextView)findViewById(R.id.cancel_search);
        mCancel.setOnClickListener(this);

        mRestaurantsListView = (ExpandableListView)findViewById(R.id.restaurantsListView);

        mClear = ((ImageView)findViewById(R.id.clear_close));
        mClear.setOnClickListener(this);

        mRestaurantsListView.setOnChildClickListener(this);
        mRestaurantsListView.setOnGroupClickListener(this);

        // The watcher is registered before any text is restored below, so each setText in this
        // method fires onTextChanged.
        mSearch.addTextChangedListener(this);

        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action starts a query; returning false lets other
                // actions get their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideKeyboard(mSearch);
                    mSearchCriteria = v.getText().toString();
                    showEmptyList(true);
                    mProgressBar.setVisibility(View.VISIBLE);
                    searchRestaurants(mSearchCriteria);

                    return true;
                }

                return false;

            }

        });

        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Restores text typed before the activity was recreated; setting it fires onTextChanged,
        // which updates the clear icon.
        if (savedInstanceState != null) {
            mSearchCriteria = savedInstanceState.getString(KEY_SEARCH_CRITERIA);
            if (!TextUtils.isEmpty(mSearchCriteria)) {
                mSearch.setText(mSearchCriteria);
            }
        }


        // The data source is created with the criteria from the bundle, which is still null when
        // there is no saved state.
        mDataSource = getDataManager().getSearchRestaurantsDataSource(mSearchCriteria);
        //check for cache
        if (SearchData.getInsansce().getSearchRestaurants() != null &&
                !SearchData.getInsansce().getSearchRestaurants().isEmpty()) {

            // Cached results from an earlier visit are shown at once without a query; isFromCache
            // lets the first text change, caused by restoring the criteria below, keep them on
            // screen.
            mRestaurants = SearchData.getInsansce().getSearchRestaurants();
            if (mRestaurants == null && mRestaurants.size() == 0) {
                showEmptyList(false);
            } else {
                showRestaurants(mRestaurants);
            }

            isFromCache = true;
        } else {
            // Without cached results, a non-empty saved criteria means an earlier search left no
            // stored results, so the no-results text is shown.
            mSearchCriteria = SearchData.getInsansce().getSearchRestaurantCriteria();
            if (!TextUtils.isEmpty(mSearchCriteria)) {
                showEmptyList(false);
            }
        }

        // The cached criteria replaces the one from the bundle; setSelection puts the cursor after
        // the restored text.
        mSearchCriteria = SearchData.getInsansce().getSearchRestaurantCriteria();


        if (!TextUtils.isEmpty(mSearchCriteria)) {
            mSearch.setText(mSearchCriteria);
            mSearch.setSelection(mSearch.getText().length());
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        mDataSource.addListener(mDataSourceHandler);

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stores the criteria and any non-empty results in SearchData so the next onCreate can
        // show them without searching again.
        if (!TextUtils.isEmpty(mSearchCriteria)) {
            SearchData.getInsansce().setSearchRestaurantCriteria(mSearchCriteria);
        }
        if (mRestaurants != null && !mRestaurants.isEmpty())
            SearchData.getInsansce().setSearchRestaurants(mRestaurants);
        mDataSource.removeListener(mDataSourceHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any runnables still posted on the handler so none runs after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the criteria both to the bundle and to SearchData; an empty criteria writes
        // nothing, leaving the previous SearchData value.
        if (!TextUtils.isEmpty(mSearchCriteria)) {
            SearchData.getInsansce().setSearchRestaurantCriteria(mSearchCriteria);
            outState.putString(KEY_SEARCH_CRITERIA, mSearchCriteria);
        }
    }

    /**
     * Returning true consumes the group click, so tapping a group neither collapses nor expands
     * it.
     */
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }

    /**
     * The adapter here is the one set in showRestaurants, so a child click can only happen after
     * results were shown.
     */
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Restaurant restaurant = ((RestaurantExpandableListAdapter)mRestaurantsListView.getExpandableListAdapter()).getChild(groupPosition, childPosition);
        Utils.hideKeyboard(this, mSearch);
        ActivityNav.gotoRestaurantDetail(this, restaurant);
        return false;
    }

    public void onClick(View v) {
        int id = v.getId();
        // The clear icon empties the field; cancel stores the same state as onPause and then
        // closes the screen.
        if (id == R.id.clear_close) {
            clearOrClose();
        } else if (id == R.id.cancel_search) {
            Utils.hideKeyboard(mSearch);

            if (!TextUtils.isEmpty(mSearchCriteria)){
                SearchData.getInsansce().setSearchRestaurantCriteria(mSearchCriteria);
            }
            if (mRestaurants != null && !mRestaurants.isEmpty())
                SearchData.getInsansce().setSearchRestaurants(mRestaurants);

            finish();
        }
    }


    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke updates the criteria but does not search, and cancels any work still
        // posted on the handler.
        mSearchCriteria = s.toString();
        mHandler.removeCallbacksAndMessages(null);
        // Example: with cached results, the setText in onCreate lands here first, re-shows the
        // cache and clears the flag; later edits only show the clear icon for non-empty text and
        // hide it for empty text.
        if (mRestaurants != null && !mRestaurants.isEmpty() && isFromCache){
            showRestaurants(mRestaurants);
            isFromCache = false;
        } else {
            if (!mSearchCriteria.isEmpty()) {
                mClear.setVisibility(View.VISIBLE);
            } else {
                mClear.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An emptied field clears the list and hides the no-results text, since no search applies.
        if (s.toString().isEmpty()){
            showEmptyList(true);
        }
    }
    //*************    Service    ****************
    private void searchRestaurants(String restaurantName) {
        mDataSource.searchRestaurants(restaurantName);
    }

    /**
     * Rebuilds the groups, installs a new adapter from createAdapter, which a subclass may
     * override, and hides the progress bar.
     */
    private void showRestaurants(List<Restaurant> pRestaurants) {
        formatDataForShow(pRestaurants);
        mRestaurantsListView.setAdapter(createAdapter(mGroupRestaurants, mChildRestaurants));
        mProgressBar.setVisibility(View.GONE);
    }

    protected RestaurantExpandableListAdapter createAdapter(List<Restaurant> groupRestaurants, HashMap<Restaurant, List<Restaurant>> childRestaurants) {
        return new RestaurantExpandableListAdapter(this, groupRestaurants, childRestaurants);
    }

    /**
     * Turns each brand's distance-sorted list into one group head, its nearest restaurant, with
     * the rest as children. Example: brand A at 0.5 and 2.0 and brand B at 1.0 give group A(0.5)
     * with child A(2.0), then group B(1.0) with no children.
     */
    private void formatDataForShow(List<Restaurant> pRestaurants) {
        Map<String, List<Restaurant>> groupedRestaurants = groupByCompanyName(pRestaurants);
        HashMap<Restaurant, List<Restaurant>> childRestaurants = new HashMap<Restaurant, List<Restaurant>>();
        Iterator it = groupedRestaurants.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();

            List<Restaurant> groupList = groupedRestaurants.get(pairs.getKey());
            Restaurant keyRestaurant = null;
            for (int i=0; i < groupList.size(); i++) {
                if (keyRestaurant == null) {
                    keyRestaurant = groupList.get(i);
                    childRestaurants.put(keyRestaurant, new ArrayList<Restaurant>());
                } else {
                    childRestaurants.get(keyRestaurant).add(groupList.get(i));
                }
            }

            // Removing each entry after use leaves the temporary map empty when the loop ends.
            it.remove();
        }
        // HashMap key order is arbitrary, so the heads are sorted by distance here.
        mGroupRestaurants = new ArrayList<Restaurant>(childRestaurants.keySet());
        Collections.sort(mGroupRestaurants, COMPARATOR_BY_DISTANCE);
        mChildRestaurants = childRestaurants;
    }

    /**
     * Buckets restaurants by the brand name string; each bucket is re-sorted by distance after
     * every add, so it ends in ascending order.
     */
    private Map<String, List<Restaurant>> groupByCompanyName(List<Restaurant> pRestaurants){
        HashMap<String, String> index = new HashMap<String, String>();
        HashMap<String, List<Restaurant>> groupedData = new HashMap<String, List<Restaurant>>();
        for(Restaurant restaurant : pRestaurants) {
            String companyName = restaurant.getCompanyBrand().getName().toString();

            List<Restaurant> group = groupedData.get(index.get(companyName));

            if (group == null) {
                group = new ArrayList<Restaurant>();
                groupedData.put(companyName, group);
                index.put(companyName, companyName);
            }

            group.add(restaurant);
            Collections.sort(group, COMPARATOR_BY_DISTANCE);
        }
        return groupedData;
    }

    /**
     * Removes the adapter and hides progress; hideEmptyText true (search running or field cleared)
     * hides the no-results text, false shows it.
     */
    private void showEmptyList(boolean hideEmptyText) {
        mRestaurantsListView.setAdapter((ExpandableListAdapter)null);
        mProgressBar.setVisibility(View.GONE);
        mRestaurantsListView.setEmptyView(findTextView(android.R.id.empty));
        findTextView(android.R.id.empty).setVisibility(hideEmptyText ? View.GONE : View.VISIBLE);
    }
    /**
     * Setting empty text goes through onTextChanged and afterTextChanged, which hide the clear
     * icon and clear the list.
     */
    private void clearOrClose(){
        mSearch.setText("");
    }

    /**
     * Orders restaurants by ascending distance. For example, 1.0 against 1.2 gives a negative
     * value.
     */
    private Comparator<Restaurant> COMPARATOR_BY_DISTANCE = new Comparator<Restaurant>() {
        @Override
        public int compare(Restaurant rest1, Restaurant rest2) {
            return Double.compare(rest1.getDistance(), rest2.getDistance());
        }
    };
}
