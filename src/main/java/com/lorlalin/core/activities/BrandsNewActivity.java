/*
 * Same brand picker as the intent-only version, except that the full brand list is loaded from the
 * app's BrandsDataSource. Loaded brands are sorted with enabled ones first, the selection comes
 * from the SELECTED_CAMPUSES_BUNDLE extra, and initAdapters then builds the grid, the show-all
 * link and its handler. If loading fails, an error toast is shown and the grid is built from an
 * intent-supplied brand list when one exists. Done returns the adapter's selection with RESULT_OK
 * only when it differs from the selection passed in, and only closes the screen if the grid was
 * never built.
 */
package com.lorlalin.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlalin.core.R;
import com.lorlalin.core.adapters.BrandsAdapter;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.managers.datasource.CompassDataWrapper;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.managers.handlers.OnCampusSelected;
import com.lorlalin.core.new_arch.data.source.BrandsDataSource;
import com.lorlalin.core.ui.FontFactory;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrandsNewActivity extends BaseActivity implements OnCampusSelected, BrandsOperation {

    public static final String CAMPUSES_BUNDLE = "campuses";
    public static final String SELECTED_CAMPUSES_BUNDLE = "selected_campuses";
    public static final int REQUEST_CODE_CHANGED_BRANDS = 552;
    private BrandsAdapter mBrandsAdapter;
    private static OnCampusSelected listener;
    private List<CompanyBrand> mCampuses;
    private List<CompanyBrand> mSelectedCampuses;
    /**
     * Snapshot of the incoming selection for the change check on Done; null when no selection
     * extra was passed.
     */
    private List<CompanyBrand> mSelectedCampusesWas;
    /**
     * Null until initAdapters runs, so the BrandsOperation toggles rely on the grid having been
     * built.
     */
    private TextView mShowAll;

    public static void setListener(OnCampusSelected listener) {
        if (listener != null) {
            BrandsNewActivity.listener = listener;
        }
    }

    @Override
    public void onCampusSelected(List<CompanyBrand> selected) {
        mSelectedCampuses = selected;
    }

    /**
     * Static and shared by all instances; true between onStart and onStop.
     */
    static boolean active = false;

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.campus_activity);

        BrandsDataSource brandsDataSource = getTacitApp().getDataManager().getBrandsDataSource();

        mSelectedCampuses = new ArrayList<>();


        brandsDataSource.getBrands(new LoadDataCallback<List<CompanyBrand>>() {
            @Override
            public void onDataLoaded(List<CompanyBrand> allCampuses) {

                // Orders enabled brands before disabled ones. Collections.sort is stable, so
                // brands keep their loaded order within each group; for example, [A off, B on, C
                // on] becomes [B, C, A].
                Collections.sort(allCampuses, new Comparator<CompanyBrand>() {
                    @Override
                    public int compare(CompanyBrand item1, CompanyBrand item2) {

                        if (item2.isEnabled() && ( ! item1.isEnabled())) {
                            // the 2nd line item is greater
                            return 1;

                        } else if( ! item2.isEnabled() && item1.isEnabled()) {
                            // the 1st line item is greater
                            return -1;
                        }
                        // equal or does not matter
                        return 0;
                    }
                });

                mCampuses = allCampuses;

                // The extra is read directly and checked for null, so a missing selection leaves
                // the empty list set in onCreate.
                CompassDataWrapper selectedCampusesWrapper = (CompassDataWrapper) getIntent().getSerializableExtra(SELECTED_CAMPUSES_BUNDLE);
                if (selectedCampusesWrapper != null) {
                    mSelectedCampuses = selectedCampusesWrapper.getCompuses();
                    mSelectedCampusesWas = new ArrayList<>(mSelectedCampuses);
                }
                // The grid, the show-all link and its click handler are set up here. If the
                // load fails, they are set up only from brands passed in the intent.
                initAdapters();
            }

            @Override
            public void onDataNotAvailable(String error) {
                Toast.makeText(BrandsNewActivity.this, error, Toast.LENGTH_LONG).show();
                if (mCampuses != null) {
                    initAdapters();
                }
            }
        });

        // These extras are read after getBrands has started. If the callback has already run, they
        // overwrite mCampuses and the selection fields, while the adapter keeps the copies it was
        // built with. If the callback runs later, the failure path relies on the mCampuses value
        // set here.
        if (getIntent().hasExtra(CAMPUSES_BUNDLE)) {
            CompassDataWrapper campusesWrapper = (CompassDataWrapper) getIntent().getSerializableExtra(CAMPUSES_BUNDLE);
            mCampuses = campusesWrapper.getCompuses();
        }

        if (getIntent().hasExtra(SELECTED_CAMPUSES_BUNDLE)) {
            CompassDataWrapper selectedCampusesWrapper = (CompassDataWrapper) getIntent().getSerializableExtra(SELECTED_CAMPUSES_BUNDLE);
            mSelectedCampuses = selectedCampusesWrapper.getCompuses();
            mSelectedCampusesWas = new ArrayList<>(mSelectedCampuses);
        }


    }

    private void initAdapters() {
        // Both lists are copied, so the adapter owns its selection. mCampuses must be set when
        // this runs: the load callback assigns it first, and the failure path checks it for null.
        mBrandsAdapter = new BrandsAdapter(this, new ArrayList(mCampuses), new ArrayList(mSelectedCampuses), this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        mShowAll = (TextView) findViewById(R.id.show_all);
        TextView mSelectLbl = (TextView) findViewById(R.id.no_location);
        // The label is replaced only when location is off and the app name matches, ignoring case.
        if (!Utils.isDeviceLocationEnabled(BrandsNewActivity.this)) {
            if (getTacitApp().getName().equalsIgnoreCase("tap2eat")) {
                mSelectLbl.setText(getResources().getString(R.string.no_location_campuses));
            }
        }
        mShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only enabled brands are collected, so show all never selects a disabled one.
                mSelectedCampuses = new ArrayList<>();
                for (CompanyBrand campus : mCampuses) {
                    if (campus.isEnabled())
                        mSelectedCampuses.add(campus);
                }
                mBrandsAdapter.selectAll(mSelectedCampuses);

            }
        });
        GridView campusesGrid = (GridView) findViewById(R.id.campuses_grid);
        campusesGrid.setAdapter(mBrandsAdapter);

        // Underlined through <u> tags rendered by Html.fromHtml.
        String htmlString = "<u> " + getString(R.string.show_all) + "</u>";
        mShowAll.setText(Html.fromHtml(htmlString));
    }

    /**
     * This activity is passed to the adapter as its last argument to receive these BrandsOperation
     * calls, and both toggles assume initAdapters has already set mShowAll.
     */
    @Override
    public void hideSelectAllText() {
        mShowAll.setVisibility(View.GONE);
    }

    @Override
    public void showSelectAllText() {
        mShowAll.setVisibility(View.VISIBLE);
    }

    @Override
    public String getTrackableName() {
        return getString(R.string.brands);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Consumed with no action, so home neither navigates up nor closes the screen.
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setActionBarStyle() {
        super.setActionBarStyle();
        View view = getLayoutInflater().inflate(R.layout.campus_bar, null);
        TextView mTitleView = (TextView) view.findViewById(R.id.title_custom_ab);
        mTitleView.setTypeface(FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT));
        getSupportActionBar().setCustomView(view);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        view.findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is null until loading succeeds or the failure path builds the grid;
                // in that case Done sets no result and just closes.
                if (mBrandsAdapter != null) {
                    mSelectedCampuses = mBrandsAdapter.getSelectedCampuses();

                    // Order-sensitive List.equals; a null snapshot always counts as changed, and
                    // an unchanged selection leaves the default canceled result.
                    if (!mSelectedCampuses.equals(mSelectedCampusesWas)) {
                        Intent data = new Intent();
                        data.putExtra(SELECTED_CAMPUSES_BUNDLE, new ArrayList(mSelectedCampuses));

                        setResult(Activity.RESULT_OK, data);
                    }
                }
                finish();
            }
        });
        view.findViewById(R.id.ic_back_button_campus).setVisibility(View.GONE);
        view.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x));

        Drawable dr = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);
        dr.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }
}
