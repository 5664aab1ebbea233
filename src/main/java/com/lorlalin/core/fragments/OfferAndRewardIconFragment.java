/*
 * Renders one tile for a promotion, a card reward or a loading placeholder, chosen by which
 * newInstance overload built it. onCreate copies the arguments into fields. onCreateView inflates
 * either the loading layout or the tile layout, sizing it to 45% of the display width. Promotions
 * get a progress bar and a level line, while rewards get a red centred congratulation text and a
 * corner star. Tapping the tile opens an OffersDialog for that single item and the brand.
 */
package com.lorlalin.core.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.CardReward;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Progress;
import com.lorlalin.core.api.model.Promotions;
import com.lorlalin.core.fragments.dialogs.OffersDialog;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class OfferAndRewardIconFragment extends BaseFragment implements View.OnClickListener {

    private static final String BUNDLE_BRAND = "bundle_brand";
    private static final String BUNDLE_REWARD = "bundle_reward";
    private static final String BUNDLE_PROMO = "bundle_promo";
    private static final String BUNDLE_LOADING_FRAGMENT = "bundle_loading_fragment";

    private TextView progressTv;
    private ProgressBar progressPb;
    private TextView titleTv;
    private TextView levelTv;
    private ImageView imageOffer;
    private ImageView imageCorner;

    private Promotions mPromo;

    private CardReward mReward;

    private CompanyBrand mBrand;

    /**
     * Lets callers tell placeholder tiles apart from real promo or reward tiles.
     */
    public boolean isLoadingFragment() {
        return mIsLoadingFragment;
    }

    private boolean mIsLoadingFragment;

    public static OfferAndRewardIconFragment newInstance(CompanyBrand brand, Promotions promo) {
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_BRAND, brand);
        args.putParcelable(BUNDLE_PROMO, promo);
        OfferAndRewardIconFragment fragment = new OfferAndRewardIconFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The promo key is left unset, so mPromo reads back as null and the tile renders as a reward.
     */
    public static OfferAndRewardIconFragment newInstance(CompanyBrand brand, CardReward reward) {
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_BRAND, brand);
        args.putParcelable(BUNDLE_REWARD, reward);
        OfferAndRewardIconFragment fragment = new OfferAndRewardIconFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only this overload sets the loading flag; neither a promo nor a reward is stored.
     */
    public static OfferAndRewardIconFragment newInstance(CompanyBrand brand) {
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_BRAND, brand);
        args.putBoolean(BUNDLE_LOADING_FRAGMENT, true);
        OfferAndRewardIconFragment fragment = new OfferAndRewardIconFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPromo = getArguments().getParcelable(BUNDLE_PROMO);
            mReward = getArguments().getParcelable(BUNDLE_REWARD);
            mBrand = getArguments().getParcelable(BUNDLE_BRAND);
            // Defaults to false, so tiles from the promo and reward overloads take the full-layout
            // branch.
            mIsLoadingFragment = getArguments().getBoolean(BUNDLE_LOADING_FRAGMENT, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The width is 45% of the display width, so 1080px gives (int)(0.45 * 1080) = 486px. The
        // cast needs discount_main_lay's parent in the layout to be a FrameLayout.
        if (mIsLoadingFragment) {
            View view = inflater.inflate(R.layout.part_loading_offers, null);
            LinearLayout lay = view.findViewById(R.id.discount_main_lay);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lay.getLayoutParams();
            lp.width = (int) (0.45 * (double) Utils.getDisplayWidth(getContext()));
            lay.setLayoutParams(lp);
            return view;
        } else {
            View view = inflater.inflate(R.layout.offer_and_reward_fragment, null);
            LinearLayout lay = view.findViewById(R.id.discount_main_lay);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lay.getLayoutParams();
            lp.width = (int) (0.45 * (double) Utils.getDisplayWidth(getContext()));
            lay.setLayoutParams(lp);
            view.findViewById(R.id.cardview).setOnClickListener(this);
            progressPb = view.findViewById(R.id.progress_pb);
            progressTv = view.findViewById(R.id.progress_tv);
            titleTv = view.findViewById(R.id.title_tv);
            levelTv = view.findViewById(R.id.level_tv);
            imageOffer = view.findViewById(R.id.image_iv);
            imageCorner = view.findViewById(R.id.item_offers_star);

            // Anything without a promotion is treated as a reward. The promo overload therefore
            // needs a non-null promo, and the reward overload needs a non-null reward.
            if (isFragmentForPromo()) {
                fillTitle(mPromo.getName());
                fillProgress();
                fillMainImage(mPromo.getImageUrl());
                // The level number is derived by Utils from a copy of the promotion's triggers.
                fillText(getString(R.string.level_of,
                        Utils.getLevel(new ArrayList<>(mPromo.getTriggers()))));
                setTextMaxLinesSize(1);
                setCornerVisibility(false);
            } else {
                // The reward branch hides the progress views and shows a congratulation text on up
                // to three lines, centred and red.
                fillTitle(mReward.getRuleName());
                hideProgressInfo();
                fillMainImage(mReward.getImageUrl());
                fillText(getString(R.string.reward_congratulations));
                setTextMaxLinesSize(3);
                setTextColor(android.R.color.holo_red_light);
                setTextGravity(Gravity.CENTER_HORIZONTAL);
                setCornerVisibility(true);
            }
            return view;
        }
    }

    private void setCornerVisibility(boolean isVisible) {
        imageCorner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void setTextGravity(int gravity) {
        levelTv.setGravity(gravity);
    }

    private void setTextColor(@ColorRes int color) {
        levelTv.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    private void setTextMaxLinesSize(int lines) {
        levelTv.setMaxLines(lines);
    }

    private boolean isFragmentForPromo() {
        return mPromo != null;
    }

    private void fillTitle(String name) {
        titleTv.setText(name);
    }

    /**
     * The bar's max is the threshold and its value is the current value. The label shows the float
     * ratio times 100, truncated, so 3 of 4 gives 75.
     */
    private void fillProgress() {
        Progress progress = Utils.getProgress(new ArrayList<>(mPromo.getTriggers()));
        // A null progress leaves the bar and label at their layout defaults.
        if (progress != null) {
            progressPb.setMax(progress.getThreshold());
            progressPb.setProgress(progress.getValue());
            // With a threshold of 0, a positive value gives Infinity, which the int cast turns
            // into Integer.MAX_VALUE. A value of 0 gives NaN, which casts to 0.
            int value = (int) (((float) progress.getValue() / progress.getThreshold()) * 100);
            progressTv.setText(getString(R.string.lbl_my_progress, value));
        }
    }

    private void hideProgressInfo() {
        progressPb.setVisibility(View.GONE);
        progressTv.setVisibility(View.GONE);
    }

    private void fillText(String text) {
        levelTv.setText(text);
    }

    private void fillMainImage(String url) {
        // The placeholder is shown directly when the URL is null or empty, and is Picasso's error
        // image when loading fails.
        Drawable defaultDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_offer_placeholder_2);
        if (url != null && !url.isEmpty()) {
            Picasso.with(getContext()).load(url).error(defaultDrawable).into(imageOffer);
        } else {
            imageOffer.setImageDrawable(defaultDrawable);
        }
    }

    /**
     * Only the non-null item is passed as a one-element list, and the brand is set in every case.
     */
    public void openDetail() {
        OffersDialog offersDialog = new OffersDialog();
        if (mPromo != null) {
            offersDialog.setPromos(Collections.singletonList(mPromo));
        }
        if (mReward != null) {
            offersDialog.setRewardList(Collections.singletonList(mReward));
        }
        offersDialog.setBrand(mBrand);

        offersDialog.show(getFragmentManager(), "Offers dialog");
    }

    @Override
    public void onClick(View v) {
        // Only the card view is wired to this listener in onCreateView, so any click opens the
        // detail dialog.
        openDetail();
    }
}
