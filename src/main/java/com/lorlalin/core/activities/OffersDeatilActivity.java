/*
 * Shows the detail of one offer passed in the intent under "CardOffer", read as a Promotions
 * object when the boolean extra "isPromotion" is true and as a CardReward otherwise. onCreate sets
 * the enter transition, binds the shared name, description and image views, then calls
 * initPromotionView or initCardView, and both end in showExpireDate. Promotions also get a level
 * list and a progress bar built from their triggers. The custom back button clears any stored
 * selected offer id, returns RESULT_OK and finishes after the exit transition.
 */
package com.lorlalin.core.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.Explode;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorlalin.core.R;
import com.lorlalin.core.adapters.OffersLevelListAdapter;
import com.lorlalin.core.api.model.CardReward;
import com.lorlalin.core.api.model.Promotions;
import com.lorlalin.core.api.model.Triggers;
import com.lorlalin.core.imageutils.ImageLoader;
import com.lorlalin.core.ui.widgets.Button;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.Utils;

public class OffersDeatilActivity extends BaseActivity {

    private Promotions mPromotions;
    private CardReward mCardReward;
    private Button orderNowBtn;
    private ImageView imageView;
    private TextView nameText, descText;
    private ImageLoader mImageLoader;
    /**
     * Picks which of mPromotions or mCardReward is filled; the other stays null.
     */
    private boolean isPromotion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transition is set before setContentView so the window uses it on entry.
        setupWindowAnimation();
        setContentView(R.layout.activity_offers_deatil);
        orderNowBtn = (Button) findButton(R.id.btn_order_now);
        orderNowBtn.getBackground().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_accent), PorterDuff.Mode.SRC_IN));
        // The order button is hidden and nothing in this class shows it again.
        orderNowBtn.setVisibility(View.GONE);
        imageView = findImageView(R.id.activity_offers_deatil_image);
        nameText = (TextView) findTextView(R.id.activity_offers_deatil_name);
        descText = (TextView) findTextView(R.id.activity_offers_deatil_desc);
        mImageLoader = new ImageLoader(this, true);

        isPromotion = getIntent().getBooleanExtra("isPromotion", false);
        if (isPromotion) {
            // One extra key carries either type, so the flag decides which class it is read as.
            mPromotions = getIntent().getParcelableExtra("CardOffer");
            initPromotionView();
        } else {
            mCardReward = getIntent().getParcelableExtra("CardOffer");
            initCardView();
        }
    }

    private void initPromotionView() {

        nameText.setText(mPromotions.getName());
        LinearLayout progressInfo = findLinearLayout(R.id.activity_offers_deatil_progress_info);
        View lineTop = findViewById(R.id.top_line);
        View lineBottom = findViewById(R.id.bottom_line);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.activity_offers_deatil_progressBar);
        TextView progressText = (TextView) findTextView(R.id.activity_offers_deatil_progress_text);
        TextView currentLevelText = (TextView) findTextView(R.id.activity_offers_deatil_current_level);
        TextView showLevel = (TextView) findTextView(R.id.activity_offers_deatil_level);
        RecyclerView levelRecyclerView = (RecyclerView) findViewById(R.id.levels_list);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Replaces the loader made in onCreate with one that uses the offer placeholder image.
        mImageLoader = new ImageLoader(this, R.drawable.ic_offer_placeholder_2);
        progressBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_accent), PorterDuff.Mode.SRC_IN));
        descText.setText(mPromotions.getDescription());

        // With more than one trigger a level list is shown plus progress; with one, only that
        // trigger's progress is shown.
        if (mPromotions.getTriggers().size() > 1) {

            OffersLevelListAdapter offersLevelListAdapter = new OffersLevelListAdapter(this, mPromotions.getTriggers());

            levelRecyclerView.setAdapter(offersLevelListAdapter);
            levelRecyclerView.setLayoutManager(mLayoutManager);

            // Each trigger that has progress writes into the same views, so the last such trigger
            // in the list is what remains on screen.
            for (int index = 0; index < mPromotions.getTriggers().size(); index++) {

                if (mPromotions.getTriggers().get(index).getProgress() != null) {
                    progressInfo.setVisibility(View.VISIBLE);
                    lineTop.setVisibility(View.VISIBLE);
                    lineBottom.setVisibility(View.VISIBLE);

                    int value = mPromotions.getTriggers().get(index).getProgress().getValue();
                    int threshold = mPromotions.getTriggers().get(index).getProgress().getThreshold();
                    // Percent of the threshold reached: value 30, threshold 120 gives 0.25 × 100 =
                    // 25; the int cast truncates, so 119 of 120 shows 99.
                    int progress = (int) (((double) value / (double) threshold) * 100);
                    currentLevelText.setVisibility(View.VISIBLE);
                    showLevel.setVisibility(View.VISIBLE);
                    currentLevelText.setText(getString(R.string.you_are_level) + " " + mPromotions.getTriggers().get(index).getStep());

                    // For "Spend" thresholds the percentage is shown; any other type shows the raw
                    // "value out of threshold" count.
                    if (!mPromotions.getTriggers().get(index).getThresholdType().equals("Spend")) {
                        progressText.setText(getString(R.string.my_progress) + " " + value + " " + getString(R.string.out_of) + " " + threshold);
                    } else {
                        progressText.setText(getString(R.string.my_progress) + " " + progress + "%");
                    }

                    progressBar.setProgress(progress);
                }
            }
        } else {
            // Reads the first trigger directly, so the list must hold at least one.
            if (mPromotions.getTriggers().get(0).getProgress() != null) {
                progressInfo.setVisibility(View.VISIBLE);
                lineTop.setVisibility(View.VISIBLE);
                lineBottom.setVisibility(View.VISIBLE);
                int value = mPromotions.getTriggers().get(0).getProgress().getValue();
                int threshold = mPromotions.getTriggers().get(0).getProgress().getThreshold();
                int progress = (int) (((double) value / (double) threshold) * 100);

                progressBar.setProgress(progress);

                if (!mPromotions.getTriggers().get(0).getThresholdType().equals("Spend")) {
                    progressText.setText(getString(R.string.my_progress) + " " + value + " " + getString(R.string.out_of) + " " + threshold);
                } else {
                    progressText.setText(getString(R.string.my_progress) + " " + progress + "%");
                }

                progressBar.setProgress(progress);
            } else {
                // Only the bar is hidden; the progress info block and lines keep their layout
                // visibility.
                progressBar.setVisibility(View.GONE);
            }
        }
        if (mPromotions.getImageUrl() != null) {
            mImageLoader.DisplayImage(mPromotions.getImageUrl(), imageView);
        }
        showExpireDate(mPromotions.getExpirationDateString());
    }

    /**
     * The placeholder is set first so an image shows when there is no URL or while the remote one
     * loads.
     */
    private void initCardView() {
        imageView.setImageResource(R.drawable.ic_reward_placeholder_2);
        nameText.setText(mCardReward.getRuleName());
        descText.setText(mCardReward.getRuleDescription());
        if (mCardReward.getImageUrl() != null) {
            mImageLoader.DisplayImage(mCardReward.getImageUrl(), imageView);
        }
        showExpireDate(mCardReward.getExpirationDateString());
    }

    /**
     * A null or empty string leaves the ends label as the layout set it; otherwise the date is
     * formatted as MM/dd/yy in a time zone derived from the same string.
     */
    private void showExpireDate(String expirationDate) {
        if (expirationDate != null && !expirationDate.isEmpty()) {
            String ends = Utils.formatHumanTime("MM/dd/yy", Utils.getTimeZone(Utils.getZone(expirationDate)), Utils.parseDate(expirationDate));
            ((TextView) findViewById(R.id.ends_on_tv)).setText(getString(R.string.title_ends_on_mm_dd_yy, ends));
        }
    }

    @Override
    public void setActionBarStyle() {
        super.setActionBarStyle();
        View view = getLayoutInflater().inflate(R.layout.landing_bar, null);
        view.findViewById(R.id.button_search).setVisibility(View.GONE);
        view.findViewById(R.id.back).setVisibility(View.VISIBLE);
        view.findViewById(R.id.p_l).setPadding(0,0,0,0);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an offer id is stored as selected, it is removed and the offers cache is
                // stored again for that id before returning.
                String discountId = Utils.getSelectedOfferID(OffersDeatilActivity.this);
                if(!TextUtils.isEmpty(discountId)){
                    Utils.removeSelectedOfferId(OffersDeatilActivity.this, discountId);
                    getRestaurantManager().storeOffersInCacheAsync(null, discountId);
                }
                // The caller receives RESULT_OK with "result" set to "imgSelected".
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result","imgSelected");
                setResult(RESULT_OK,returnIntent);
                // Runs the exit transition before the activity closes.
                supportFinishAfterTransition();
            }
        });
        getSupportActionBar().setCustomView(view);

        Drawable header = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);
        header.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
        getSupportActionBar().setBackgroundDrawable(header);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

    }

    @Override
    public String getTrackableName() {
        return "offers_detail_activty";
    }

    /**
     * Window transitions exist from Lollipop on, so older versions open with the default
     * animation.
     */
    private void setupWindowAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition enterTransition = new Explode();
            enterTransition.setDuration(300);
            getWindow().setEnterTransition(enterTransition);
        }
    }
}
