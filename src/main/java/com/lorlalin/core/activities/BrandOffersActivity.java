/*
 * Shows a grid of brands passed in through the intent and, on request, loads one brand's card
 * offers to show them in a dialog. onCreate fills the grid from the EXTRA_BRANDS_LIST parcelable
 * list. getOffers fetches a brand's offers through a data source whose listener chooses between
 * the offers dialog and a no-offers alert. The custom action bar's only active control is cancel,
 * which closes the screen.
 */
package com.lorlalin.core.activities;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.adapters.BrandsSelectAdapter;
import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.api.model.CardReward;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Promotions;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.OffersDialog;
import com.lorlalin.core.managers.datasource.DataSourceV2;
import com.lorlalin.core.managers.datasource.OffersAndRewardsDataSource;
import com.lorlalin.core.ui.FontFactory;
import com.lorlalin.core.utils.DataSourceHandlerV2;

import java.util.ArrayList;
import java.util.List;

public class BrandOffersActivity extends BaseActivity {
    /**
     * Intent key for the parcelable list of CompanyBrand items shown in the grid.
     */
    public static final String EXTRA_BRANDS_LIST = "brands_list_bundle";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.brand_offers_activity);

        GridView grid = (GridView) findViewById(R.id.campuses_grid);

        // Defaults to an empty list, so the grid is empty when the intent has no extras or lacks
        // this key.
        List<CompanyBrand> brands = new ArrayList<>();
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_BRANDS_LIST)) {
            brands = getIntent().getExtras().getParcelableArrayList(EXTRA_BRANDS_LIST);
        }

        final BrandsSelectAdapter adapter = new BrandsSelectAdapter(this, brands);
        grid.setAdapter(adapter);
    }

    @Override
    public String getTrackableName() {
        return "BrandOffersActivity";
    }

    @Override
    public void setActionBarStyle() {
        super.setActionBarStyle();
        // The custom bar layout is shared with the brand picker; here Done and Back are hidden, so
        // Cancel, which just finishes the activity, is the only action left.
        View view = getLayoutInflater().inflate(R.layout.campus_bar, null);
        TextView mTitleView = (TextView) view.findViewById(R.id.title_custom_ab);
        mTitleView.setTypeface(FontFactory.getInstance().getTypeface(this, FontFactory.FONT_MAIN_TEXT));
        getSupportActionBar().setCustomView(view);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        view.findViewById(R.id.button_done).setVisibility(View.GONE);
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

    /**
     * The listener is attached before reloadData so that the update produced by the reload is
     * delivered to it.
     */
    public void getOffers(final CompanyBrand brand) {
        OffersAndRewardsDataSource dataSource = getCustomerManager().getCardOffersDataSource(brand);
        dataSource.addListener(new DataSourceHandlerV2<CardOffers>(this) {
            @Override
            public void onDataUpdated(DataSourceV2<CardOffers> dataSource) {
                CardOffers result = dataSource.getData();

                // A null result is ignored without any message, while a result with a null
                // promotions list counts as having no offers.
                if (result != null) {
                    if (result.getPromotionsArrayList() != null) {
                        openPromoDialog(result.getRewardsArrayList(), result.getPromotionsArrayList(), brand);
                    } else {
                        showNoOffers(brand);
                    }
                }
            }
        });
        dataSource.reloadData();
    }

    private void showNoOffers(CompanyBrand brand) {
        // The localized message is a format string that receives the brand's name as its argument.
        String message = String.format(getResources().getString(R.string.no_offers_promos), brand.getName());
        AlertFragment.newInstance(message).show(this);
    }

    /**
     * Rewards are passed on as given and may be null; only the promotions list decides whether
     * anything is shown.
     */
    private void openPromoDialog(List<CardReward> rewardList, List<Promotions> promos, CompanyBrand brand) {
        // An empty promotions list gets the same no-offers alert as a missing one, so the dialog
        // opens only when there is at least one promotion.
        if (promos.size() > 0) {
            OffersDialog offersDialog = new OffersDialog();
            offersDialog.setPromos(promos);
            offersDialog.setRewardList(rewardList);
            offersDialog.setBrand(brand);
            offersDialog.show(getSupportFragmentManager(), "Offers dialog");
        } else {
            showNoOffers(brand);
        }
    }
}
