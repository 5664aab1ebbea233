/*
 * Lets the user pick a subset of brands from a grid and returns the new selection to the caller.
 * onCreate reads the full brand list and the current selection from serializable
 * CompassDataWrapper extras and gives copies of both to the adapter, which holds the working
 * selection while the screen is open. A show-all link selects every enabled brand, and the
 * BrandsOperation callbacks hide or show that link. Done reads the adapter's selection and sets
 * RESULT_OK with it only if it differs from the selection passed in, while Cancel just finishes.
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

import com.lorlalin.core.R;
import com.lorlalin.core.adapters.BrandsAdapterOld;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.managers.datasource.CompassDataWrapper;
import com.lorlalin.core.managers.handlers.OnCampusSelected;
import com.lorlalin.core.ui.FontFactory;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BrandsActivity extends BaseActivity implements OnCampusSelected, BrandsOperation {

    public static final String CAMPUSES_BUNDLE = "campuses";
    public static final String SELECTED_CAMPUSES_BUNDLE = "selected_campuses";
    /**
     * Request code for starting this screen for a result.
     */
    public static final int REQUEST_CODE_CHANGED_BRANDS = 552;
    private BrandsAdapterOld mBrandsAdapter;
    private static OnCampusSelected listener;
    private List<CompanyBrand> mCampuses;
    private List<CompanyBrand> mSelectedCampuses;
    /**
     * Snapshot of the selection passed in, used on Done to tell whether the user changed anything;
     * it stays null if no selection extra was given.
     */
    private List<CompanyBrand> mSelectedCampusesWas;
    private TextView mShowAll;

    /**
     * Null arguments are ignored, so this method can replace a stored listener but never clear it.
     */
    public static void setListener(OnCampusSelected listener) {
        if (listener != null) {
            BrandsActivity.listener = listener;
        }
    }

    @Override
    public void onCampusSelected(List<CompanyBrand> selected) {
        // Replaces the field's reference with the given list; Done later overwrites it with the
        // adapter's own selection.
        mSelectedCampuses = selected;
    }

    /**
     * Static, so every instance shares it: it is true from onStart to onStop of whichever instance
     * ran those last.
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

        getTacitApp().getDataManager().getBrandsDataSource();

        // Empty by default, so the adapter still gets a list to copy when no selection extra is
        // passed.
        mSelectedCampuses = new ArrayList<>();

        if (getIntent().hasExtra(CAMPUSES_BUNDLE)) {
            CompassDataWrapper campusesWrapper = (CompassDataWrapper) getIntent().getSerializableExtra(CAMPUSES_BUNDLE);
            mCampuses = campusesWrapper.getCompuses();
        }

        if (getIntent().hasExtra(SELECTED_CAMPUSES_BUNDLE)) {
            CompassDataWrapper selectedCampusesWrapper = (CompassDataWrapper) getIntent().getSerializableExtra(SELECTED_CAMPUSES_BUNDLE);
            mSelectedCampuses = selectedCampusesWrapper.getCompuses();
            mSelectedCampusesWas = new ArrayList<>(mSelectedCampuses);
        }

        // mCampuses is set only from CAMPUSES_BUNDLE, so that extra is required here. Both lists
        // are copied, which keeps the adapter's selection separate from these fields.
        mBrandsAdapter = new BrandsAdapterOld(this, new ArrayList(mCampuses), new ArrayList(mSelectedCampuses), this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        mShowAll = (TextView) findViewById(R.id.show_all);
        TextView mSelectLbl = (TextView) findViewById(R.id.no_location);
        // The no-location label text is replaced only when device location is off and the app name
        // matches the given name, ignoring case; otherwise the layout's own text stays.
        if (!Utils.isDeviceLocationEnabled(BrandsActivity.this)) {
            if (getTacitApp().getName().equalsIgnoreCase("tap2eat")) {
                mSelectLbl.setText(getResources().getString(R.string.no_location_campuses));
            }
        }
        mShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a fresh list of enabled brands only, so show all never selects a disabled
                // brand; for example, A enabled, B disabled and C enabled give [A, C].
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

        // The label is wrapped in <u> tags and rendered through Html.fromHtml so that it appears
        // underlined.
        String htmlString = "<u> " + getString(R.string.show_all) + "</u>";
        mShowAll.setText(Html.fromHtml(htmlString));
    }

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
            // The home item is consumed and does nothing, so it neither navigates up nor closes
            // the screen.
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
                mSelectedCampuses = mBrandsAdapter.getSelectedCampuses();

                // List.equals compares elements in order, so the same brands in a different order
                // count as a change, and a null snapshot makes this check always pass. When
                // nothing changed, no result is set and the caller receives the default canceled
                // result.
                if (!mSelectedCampuses.equals(mSelectedCampusesWas)) {
                    Intent data = new Intent();
                    data.putExtra(SELECTED_CAMPUSES_BUNDLE, new ArrayList(mSelectedCampuses));

                    setResult(Activity.RESULT_OK, data);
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
