/*
 * Lets the user search a restaurant's menu of one menu type and shows the matching items grouped
 * by menu and category. Typing is debounced: each text change cancels the pending search and
 * schedules a new one, which runs after the typing pauses and calls the restaurant manager with
 * the order's pick-up time. Each request is tagged with a running counter, so only the latest
 * response reaches showMenuItems, which groups the items, sorts badged items first, applies the
 * dietary filter if enabled and installs a fresh adapter. Tapping an item opens its detail screen,
 * and the add action puts it into the order using cached item details.
 */
package com.lorlalin.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.MenuItemSearchListAdapter;
import com.lorlalin.core.api.model.Badge;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.new_arch.data.source.mappers.MenuItemFullMapper;
import com.lorlalin.core.ui.listeners.MenuItemActionListener;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MenuItemSearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private static final String KEY_SEARCH_CRITERIA = "SEARCH_CRITERIA";
    private static final String KEY_CHOSEN_ITEM_ID = "CHOSEN_ITEM_ID";

    private Restaurant mRestaurant;
    private int mMenuType;
    private String mSearchCriteria;
    private ListView mListView;
    private MenuItemSearchListAdapter mAdapter;
    private EditText mSearch;
    private ImageView mClear;

    private List<String> mCategories = new ArrayList<>();
    /**
     * Category label such as "Lunch > Salads" mapped to its items; replaced on each successful
     * search.
     */
    private HashMap<String, List<MenuItem>> mMenuItems = new HashMap<>();
    private List<MenuItem> mMenuItemsList;
    private Handler mHandler;
    private ProgressBar mProgressBar;

    /**
     * Increments on every search and every clear; responses carrying an older value are dropped.
     */
    private int mCurrentRequestIndex;
    /**
     * Restored from saved state and handed to each new adapter; stays 0 when nothing was saved.
     */
    private int mChosenItemId;
    private TextView mCancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();

        getSupportActionBar().hide();
        if (savedInstanceState != null) {
            // getInt yields 0 when onSaveInstanceState ran without an adapter and so stored no id.
            mChosenItemId = savedInstanceState.getInt(KEY_CHOSEN_ITEM_ID);
        }
        setContentView(R.layout.activity_menu_item_search);

        mProgressBar = (ProgressBar) findViewById(R.id.searchProgressBar);

        getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);

        mSearch = (EditText) findViewById(R.id.search_item);
        mListView = (ListView) findViewById(R.id.itemSearchListView);

        mClear = (ImageView) findViewById(R.id.item_search_clear_close);
        mCancel = (TextView) findViewById(R.id.cancel_search);
        mCancel.setOnClickListener(this);
        mClear.setOnClickListener(this);

        mSearch.addTextChangedListener(this);
        mRestaurant = getIntent().getParcelableExtra("restaurant");
        mMenuType = getIntent().getIntExtra("menuType", -1);

        // -1 is the default used when the "menuType" extra is absent, so a missing extra stops the
        // activity here.
        if (mMenuType == -1) throw new RuntimeException(getString(R.string.msg_exception_menuitimid_extra_is_required));

        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only hides the keyboard and consumes the action; the search itself is driven by
                // the text watcher.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideKeyboard(mSearch);
                    return true;
                }

                return false;
            }
        });

        if(savedInstanceState != null) {
            mSearchCriteria = savedInstanceState.getString(KEY_SEARCH_CRITERIA);

            if (!TextUtils.isEmpty(mSearchCriteria)) {
                // The text watcher is already attached, so restoring the text schedules a fresh
                // search after the debounce delay.
                mSearch.setText(mSearchCriteria);
            }
        }


        LinearLayout searchItemLayout = (LinearLayout) findViewById(R.id.search_item_layout);
        RelativeLayout bgLayout = (RelativeLayout) findViewById(R.id.bg_lay_txt);
        searchItemLayout.setBackgroundColor(Utils.getBrandActiveColor(this));
        bgLayout.setBackgroundColor(Utils.getBrandActiveColor(this));


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebinds rows on return so they reflect the current order.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mAdapter != null) {
            // Taken from the adapter so the user's latest choice survives recreation, not the
            // value it started with.
            outState.putInt(KEY_CHOSEN_ITEM_ID, mAdapter.getChosenItemId());
        }

        if (!TextUtils.isEmpty(mSearchCriteria)) {
            outState.putString(KEY_SEARCH_CRITERIA, mSearchCriteria);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending search so it cannot run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.item_search_clear_close) {
            clearOrClose();
        } else if (id == R.id.cancel_search) {
            Utils.hideKeyboard(mSearch);
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Null is impossible here because toString is called on the text, so the null check below
        // always passes.
        mSearchCriteria = s.toString();

        if (mSearchCriteria != null) {
            mSearchCriteria = mSearchCriteria.trim();
        }

        // Cancels any search scheduled by earlier keystrokes, so only the last change within 1500
        // ms triggers a request.
        mHandler.removeCallbacksAndMessages(null);


        // debounce: search only after typing pauses
        if (!TextUtils.isEmpty(mSearchCriteria)) {
            mHandler.postDelayed(mSearchingRunnable, 1500);
        }
        // Uses the trimmed text, so whitespace-only input hides the clear icon and schedules no
        // search, while the shown list stays as it was.
        if (!mSearchCriteria.isEmpty()) {
            mClear.setVisibility(View.VISIBLE);
        } else {
            mClear.setVisibility(View.GONE);
        }
    }

    private final Runnable mSearchingRunnable = new Runnable() {
        @Override
        public void run() {
            showEmptyList(false, true);
            mProgressBar.setVisibility(View.VISIBLE);
            // Reads the field at run time, so the query is the trimmed text as of the last change.
            searchMenuItems(mSearchCriteria);
        }
    };

    private void searchMenuItems(String menuItemName) {
        mCurrentRequestIndex++;
        // Example: typing "piz" sends request 3, then "pizza" sends request 4; if the reply to 3
        // arrives later, 3 != 4 and it is ignored.
        final int curRequestIndex = mCurrentRequestIndex;
        Date time = getOrderManager().getPickUpTime(mRestaurant, mMenuType);
        getRestaurantManager().searchMenuItems(mRestaurant, menuItemName, mMenuType, time, new ResponseListener<MenuItem[]>() {
                    @Override
                    public void onResponseReceive(RequestContext rCtx, Response<MenuItem[]> response) {
                        // ignore responses of outdated requests
                        if (curRequestIndex != mCurrentRequestIndex) {
                            return;
                        }

                        if (response.hasResult()) {
                            // Arrays.asList gives a fixed-size view over the result array; the
                            // size check below routes zero results to the search-empty view.
                            mMenuItemsList = Arrays.asList(response.getResult());
                            if(mMenuItemsList.size() > 0) {
                                showMenuItems(mMenuItemsList);
                            }else{
                                showEmptyList(false, false);
                            }
                        } else {
                            showEmptyList(false, false);
                        }
                    }
                }
        );
    }

    private void showMenuItems(List<MenuItem> pMenuItemsList) {


        if (pMenuItemsList != null && pMenuItemsList.size() > 0) {
            mMenuItems = (HashMap<String, List<MenuItem>>) groupByCategory(pMenuItemsList);

            // Grouping only drops items through the dietary filter, so an empty map means the
            // filter removed all matches and the filter-empty view is shown.
            if(mMenuItems.size() == 0)
                showEmptyList(true, false);
            else {
                // Categories come from a HashMap key set, so their order on screen is not
                // alphabetical or request order.
                mCategories = new ArrayList<>(mMenuItems.keySet());
                mListView.setAdapter(mAdapter = new MenuItemSearchListAdapter(this, mCategories, mMenuItems, mRestaurant, mMenuType, mChosenItemId, new MenuItemActionListener() {
                    @Override
                    public void onItemClick(MenuItem menuItem) {
                        // Only the older detail screen uses this flag.
                        boolean browseOnly = getOrderManager().isMenuItemBrowseOnly(mRestaurant, mMenuType, menuItem);
                        Utils.hideKeyboard(MenuItemSearchActivity.this);
                        if (getTacitApp().IsNewSearchBrowsing) {
                            ActivityNav.gotoDetailNew(MenuItemSearchActivity.this, mRestaurant, mMenuType, menuItem.getId(), menuItem.hasDiscount(), new MenuItemFullMapper().toOldMenuItem(menuItem));
                        } else {
                            ActivityNav.gotoMenuItemDetail(MenuItemSearchActivity.this, null, menuItem.getId(), mRestaurant, mMenuType, browseOnly, menuItem.hasDiscount());
                        }
                    }

                    @Override
                    public void onItemClick(MenuItem menuItem, View image) {

                    }

                    @Override
                    public void onAddClick(MenuItem menuItem, int quantity, View addView) {
                        MenuItemDetails item = loadMenuItemFromCache(menuItem.getId());

                        // When details are not cached, the add does nothing; options are copied
                        // onto the item only when the cached details have them.
                        if (item != null) {
                            // set selected options
                            if (item.getOptions() != null) {
                                menuItem.setOptions(item.getOptions());
                                addToOrder(mRestaurant, mMenuType, menuItem, null, addView);
                            } else {
                                addToOrder(mRestaurant, mMenuType, menuItem, null, addView);
                            }
                        }
                    }
                }));

                // Hidden here because this path does not go through showEmptyList, which also
                // hides it.
                mProgressBar.setVisibility(View.GONE);
            }
        } else {
            showEmptyList(false, false);
        }
    }

    /**
     * Refreshes the search results list.
     *
     * @param intent Intent received
     */
    @Override
    protected void onOrderChanged(Intent intent) {
        super.onOrderChanged(intent);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private Map<String, List<MenuItem>> groupByCategory(List<MenuItem> menuItems) {
        Map<String, String> index = new HashMap<>();
        Map<String, List<MenuItem>> groupedData = new HashMap<>();

        for (MenuItem menuItem : menuItems) {
            String category = menuItem.getMenu() + " > " + menuItem.getCategory();
            // On a category's first occurrence index has no entry, so get(null) on the HashMap
            // returns null and a new group is created; later items join it.
            List<MenuItem> group = groupedData.get(index.get(category)); // get group with specified category

            // in case of absence group with specified category
            if (group == null)
            {
                // put new group against index
                group = new ArrayList<>();
                groupedData.put(category, group);
                // add new index category => category if there are no such index
                index.put(category, category);
            }
            group.add(menuItem);

            // Re-sorted after every addition; the sort is stable and the comparator returns 0 for
            // ties, so items keep their response order within each badge class.
            Collections.sort(group, COMPARATOR_BY_OK);
        }



        // filter by dietary
        if (getAppPreferences().isDietaryFilterOn()) {
            Map<String, List<MenuItem>> filteredData = new HashMap<>();
            Iterator it = groupedData.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                // Each entry is removed from groupedData through the iterator, and only groups
                // with at least one badged item are copied into filteredData.
                List<MenuItem> curGroup = filterMenuItemsOnOk(groupedData.get(pairs.getKey().toString()));

                it.remove();

                if (curGroup.size() != 0) {
                    filteredData.put(pairs.getKey().toString(), curGroup);
                }
            }
            groupedData = filteredData;
        }
        return groupedData;
    }

    private List<MenuItem> filterMenuItemsOnOk(List<MenuItem> pMenuItems) {
        List<MenuItem> filteredList = new ArrayList<>();

        for (MenuItem item: pMenuItems) {
            if (hasOk(item.getBadges())) {
                filteredList.add(item);
            }
        }

        return filteredList;
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Checks the untrimmed text, so this runs only when the field is truly empty, for example
        // after the clear icon is tapped.
        if (s.toString().isEmpty()) {
            // Bumping the counter makes any reply still in flight stale, so it cannot refill the
            // list after clearing.
            mCurrentRequestIndex++;
            showEmptyList(false, true);
        }
    }

    private void showEmptyList(boolean filtered, boolean hideEmptyText) {
        // Nulls mAdapter too, so onSaveInstanceState, onRestart and onOrderChanged skip it until a
        // new search succeeds.
        mListView.setAdapter(mAdapter = null);
        mProgressBar.setVisibility(View.GONE);
        View filterEmpty = findViewById(R.id.item_filter_empty);
        filterEmpty.setVisibility(View.GONE);
        View searchEmpty = findViewById(R.id.item_search_empty);
        searchEmpty.setVisibility(View.GONE);
        // Both empty views are hidden first; the chosen one becomes the list's empty view,
        // filtered picking the dietary-filter message.
        mListView.setEmptyView(filtered ? filterEmpty : searchEmpty);
        // hideEmptyText is true while loading or after clearing, so no "no results" text flashes
        // before a response arrives.
        mListView.getEmptyView().setVisibility(hideEmptyText ? View.GONE : View.VISIBLE);
    }

    /**
     * Clears the search input query.
     */
    private void clearOrClose() {
            // Setting empty text fires the watcher: onTextChanged cancels any pending search and
            // hides this icon, and afterTextChanged empties the list.
            mSearch.setText("");
    }

    @Override
    public String getTrackableName() {
        return "MenuItemsSearch";
    }

    private boolean hasOk(List<Badge> badges) {
        for (Badge badge : badges) {
            // Case-insensitive match on the badge name; the first match returns true.
            if (badge.getName().equalsIgnoreCase("badgeok.png")) {
                return true;
            }
        }

        return false;
    }

    private Comparator<MenuItem> COMPARATOR_BY_OK = new Comparator<MenuItem>() {
        @Override
        public int compare(final MenuItem item1, final MenuItem item2) {
            // Items with the badge sort before those without; two items of the same kind compare
            // equal. Example: [plain, badged] sorts to [badged, plain].
            if (hasOk(item1.getBadges()) && !hasOk(item2.getBadges())) {
                return -1;
            } else if (!hasOk(item1.getBadges()) && hasOk(item2.getBadges())) {
                return 1;
            } else {
                return 0;
            }
        }
    };
}
