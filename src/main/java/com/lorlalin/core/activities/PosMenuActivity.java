/*
 * Shows one level of a menu tree as a list and returns the entry the user finally picks to whoever
 * started it. The entries arrive as a parcelable list under EXTRA_POS_MENU_ITEMS. Tapping a
 * category starts another instance of this activity with that category's children. Tapping a leaf
 * sets it as the result under EXTRA_SELECTED_ITEM and finishes. Each level passes a successful
 * result from the level below straight up and finishes too, so one pick closes the whole chain
 * back to the first caller.
 */
package com.lorlalin.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.PosMenuItem;
import com.lorlalin.core.ui.FontFactory;

import java.util.ArrayList;
import java.util.Locale;

public class PosMenuActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Intent key for the parcelable list of entries that this level shows.
     */
    public static final String EXTRA_POS_MENU_ITEMS = "POS_MENU_ITEMS";
    /**
     * Result key that holds the picked leaf entry; it is set only by the level where the leaf was
     * tapped.
     */
    public static final String EXTRA_SELECTED_ITEM = "SELECTED_ITEM";
    /**
     * Request code used for every nested level started from onItemClick.
     */
    private static final int REQUEST_CODE_SELECT_PRICE = 1001;

    private ArrayList<PosMenuItem> mPosMenuItems;
    private ListView mListView;
    private ArrayAdapter<PosMenuItem> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mPosMenuItems = intent.getParcelableArrayListExtra(EXTRA_POS_MENU_ITEMS);

        setContentView(R.layout.activity_pos_menu);

        // A missing or empty list leaves the screen with no adapter and no click listener, so
        // onItemClick can never run against a null list.
        if (mPosMenuItems != null && mPosMenuItems.size() > 0) {
            // The first entry alone decides the row layout for every row: two-line rows with a
            // price when it has neither subcategories nor items, and single-line rows otherwise.
            boolean priceView = !mPosMenuItems.get(0).hasSubCategories() && !mPosMenuItems.get(0).hasItems();
            mAdapter = new ArrayAdapter<PosMenuItem>(PosMenuActivity.this, priceView ?
                    android.R.layout.simple_list_item_2 : android.R.layout.simple_list_item_1, android.R.id.text1, mPosMenuItems) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The base ArrayAdapter fills text1 with each entry's toString(); this
                    // override only restyles that text and adds the price.
                    View view = super.getView(position, convertView, parent);
                    TextView titleView = (TextView) view.findViewById(android.R.id.text1);
                    titleView.setTextColor(getResources().getColor(R.color.gray));
                    titleView.setTypeface(FontFactory.getInstance().getTypeface(PosMenuActivity.this, FontFactory.FONT_MAIN_TEXT));

                    TextView priceView = (TextView) view.findViewById(android.R.id.text2);

                    // text2 exists only in the two-line layout, so in a category list this is null
                    // and no price is drawn.
                    if (priceView != null) {
                        PosMenuItem item = mPosMenuItems.get(position);
                        priceView.setTextColor(getResources().getColor(R.color.gray));
                        priceView.setTypeface(FontFactory.getInstance().getTypeface(PosMenuActivity.this, FontFactory.FONT_MAIN_TEXT));
                        // Locale.US keeps a period as the decimal separator, so a price of 4.5
                        // shows as "$ 4.50".
                        priceView.setText(String.format(Locale.US, "$ %.2f", item.getPrice()));
                    }
                    return view;
                }
            };
            mListView = (ListView) findViewById(R.id.list);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SELECT_PRICE:
                // If a nested level is cancelled, this level stays open so the user can choose
                // again from it.
                if (resultCode == Activity.RESULT_OK) {
                    // The child's result Intent is forwarded unchanged, so the EXTRA_SELECTED_ITEM
                    // set by the deepest level reaches the original caller.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PosMenuItem item = mPosMenuItems.get(position);
        // A category opens its subcategories, or else its items, in a nested list whose pick
        // comes back through REQUEST_CODE_SELECT_PRICE.
        ArrayList<PosMenuItem> children = item.getSubCategoriesHierarchy() != null ? item.getSubCategoriesHierarchy() : item.getItems();
        // Both child lists are null only for a leaf, which ends the drill-down here.
        if (children != null) {
            startActivityForResult(new Intent(this, PosMenuActivity.class).putParcelableArrayListExtra(EXTRA_POS_MENU_ITEMS, children),
                    REQUEST_CODE_SELECT_PRICE);
            return;
        }
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_SELECTED_ITEM, item));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing without setResult gives the caller RESULT_CANCELED, which closes only
                // this level and leaves the parent list open.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setActionBarStyle() {
        super.setActionBarStyle();
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setTitle(getString(R.string.title_activity_pos_menu));
    }

    @Override
    public String getTrackableName() {
        return "FeaturePrices";
    }

}
