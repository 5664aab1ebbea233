/*
 * Shows a brand's offer screen in one of two modes, chosen by which factory built the fragment: a
 * promotion with its triggers, level and progress, or a single card reward. Each factory stores
 * the brand plus either a promotion or a reward in the arguments bundle. onCreate reads them back
 * and copies the promotion's triggers into a list. onViewCreated binds the views, applies the
 * brand colour and then branches on whether a promotion is present. The promotion path fills the
 * image, header, trigger list and a read-only progress bar, while the reward path hides the level
 * widgets and shows a congratulation message instead.
 */
package com.lorlalin.core.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.OffersRecyclerAdapter;
import com.lorlalin.core.api.model.CardReward;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Progress;
import com.lorlalin.core.api.model.Promotions;
import com.lorlalin.core.api.model.Triggers;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;

/**
 * @see OffersFragment#newInstance(CompanyBrand, Promotions)
 * A simple {@link Fragment} subclass.
 */
public class OffersFragment extends Fragment {

    /**
     * Keys for the arguments bundle. A factory writes BRAND_KEY plus only one of REWARD_KEY or
     * PROMOTIONS_KEY, so reading the other key in onCreate yields null.
     */
    private static final String BRAND_KEY = "brand_key";
    private static final String REWARD_KEY = "reward_key";
    private static final String PROMOTIONS_KEY = "promotions_key";

    /**
     * onViewCreated treats a non-null promotions as promotion mode and otherwise reads reward
     * directly.
     */
    private CompanyBrand brand;
    private Promotions promotions;
    private CardReward reward;

    /**
     * Set only when a promotion was passed, and used both by initLevels for level and progress and
     * by the list adapter for its rows.
     */
    private ArrayList<Triggers> triggers;

    private ImageView imageOffer;
    private ScrollView scroll;
    private TextView header;
    private TextView yourLevel;
    private TextView rewards;
    private SeekBar level;
    private TextView sub;
    private RecyclerView rewardsList;
    private TextView rewardsLevels;
    private LinearLayout levelLayout;

    public OffersFragment() {
        // Required empty public constructor
    }

    /**
     * @param brand      {@link CompanyBrand}
     * @param promotions {@link Promotions}
     * @return A new instance of fragment {@link OffersFragment}.
     */
    public static OffersFragment newInstance(CompanyBrand brand, Promotions promotions) {
        // Leaves REWARD_KEY absent, so reward stays null in onCreate and onViewCreated takes the
        // promotion path.
        Bundle args = new Bundle();
        args.putParcelable(BRAND_KEY, brand);
        args.putParcelable(PROMOTIONS_KEY, promotions);
        OffersFragment fragment = new OffersFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * @param brand  {@link CompanyBrand}
     * @param reward {@link CardReward}
     * @return A new instance of fragment {@link OffersFragment}.
     */
    public static OffersFragment newInstance(CompanyBrand brand, CardReward reward) {
        // Leaves PROMOTIONS_KEY absent, so promotions and triggers stay null and onViewCreated
        // takes the reward path.
        Bundle args = new Bundle();
        args.putParcelable(BRAND_KEY, brand);
        args.putParcelable(REWARD_KEY, reward);
        OffersFragment fragment = new OffersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read here, before any view exists, so that every field that
        // onViewCreated branches on is already set.
        if (getArguments() != null) {
            brand = getArguments().getParcelable(BRAND_KEY);
            reward = getArguments().getParcelable(REWARD_KEY);
            promotions = getArguments().getParcelable(PROMOTIONS_KEY);

            if (promotions != null) {
                // A new list is built from the promotion's triggers, so the adapter and the level
                // helpers share this list object rather than the promotion's own collection.
                triggers = new ArrayList<>(promotions.getTriggers());
            }
        }
    }

    @SuppressWarnings("RedundantCast")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This method only inflates the layout, and views are looked up in onViewCreated.
        // attachToRoot is false because the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageOffer = (ImageView) view.findViewById(R.id.offer_iv);
        scroll = (ScrollView) view.findViewById(R.id.scroll);
        header = (TextView) view.findViewById(R.id.header);
        yourLevel = (TextView) view.findViewById(R.id.your_level);
        rewards = (TextView) view.findViewById(R.id.rewards);
        sub = (TextView) view.findViewById(R.id.sub);
        rewardsList = (RecyclerView) view.findViewById(R.id.rewards_list);
        rewardsLevels = (TextView) view.findViewById(R.id.reward_levels);
        level = (SeekBar) view.findViewById(R.id.level);
        levelLayout = (LinearLayout) view.findViewById(R.id.level_layout);

        // Initialize colors
        String hexColor = brand.getPrimaryColor();
        // An empty or missing brand colour falls back to the app primary colour. Color.parseColor
        // accepts forms such as "#RRGGBB" and throws IllegalArgumentException on other text.
        int primCol;
        if (hexColor != null && !hexColor.isEmpty()) {
            primCol = Color.parseColor(hexColor);
        } else {
            primCol = ContextCompat.getColor(getContext(), R.color.mgn_primary);
        }
        // One rounded drawable in the brand colour becomes the background of the level badge,
        // while the same colour tints the levels heading text.
        PaintDrawable drawable = new PaintDrawable(primCol);
        drawable.setCornerRadius(100);

        rewardsLevels.setTextColor(primCol);
        yourLevel.setBackground(drawable);

        if (promotions != null) {

            fillMainImage(promotions.getImageUrl());
            fillPromotionsData();
            initLevels();
        } else {
            // Reward mode hides the bar and the badge, puts a congratulation in a red system
            // colour into the main text, and then fillRewardList sets the header and subtitle from
            // the reward.
            fillMainImage(reward.getImageUrl());
            hideLevels();
            setMainText(getString(R.string.reward_congratulations));
            setMainTextColor(android.R.color.holo_red_light);
            fillRewardList();
        }


    }

    /**
     * Picasso scales the image to fit the view with a centre crop. A null or empty URL shows the
     * placeholder at once, and a failed load falls back to the same placeholder.
     */
    private void fillMainImage(String url) {
        Drawable def = ContextCompat.getDrawable(getContext(), R.drawable.ic_offer_placeholder_2);
        if (url != null && !url.isEmpty()) {
            Picasso.with(getContext())
                    .load(url)
                    .fit()
                    .centerCrop()
                    .error(def)
                    .into(imageOffer);
        } else {
            imageOffer.setImageDrawable(def);
        }
    }

    /**
     * Only the bar and the badge are hidden; the rewards text view stays visible because reward
     * mode writes its message there.
     */
    private void hideLevels() {
        level.setVisibility(View.GONE);
        yourLevel.setVisibility(View.GONE);
    }

    /**
     * With no triggers the method returns early, leaving the badge, the bar and the main text as
     * the layout set them.
     */
    private void initLevels() {
        if (triggers.size() == 0) {
            return;
        }
        yourLevel.setText(getString(R.string.you_are_level_of, Utils.getLevel(triggers)));
        // A null progress leaves the bar and the main text untouched, though the level text has
        // already been set.
        Progress progress = Utils.getProgress(triggers);
        if (progress != null) {
            level.setMax(progress.getThreshold());
            level.setProgress(progress.getValue());
            // The listener consumes every touch, so the SeekBar works as a read-only progress bar.
            // For example, value 3 with threshold 10 places the thumb at 30% and sets the text to
            // "My progress: 3 out of 10".
            level.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            String text = "My progress: " + progress.getValue() + " out of " + progress.getThreshold();
            setMainText(text);
        }
    }

    private void setMainText(String text) {
        rewards.setText(text);
    }

    /**
     * This takes a colour resource id rather than a colour int, and resolves it against the
     * current context.
     */
    private void setMainTextColor(@ColorRes int color) {
        rewards.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    private void fillPromotionsData() {
        if (promotions == null) {
            return;
        }
        header.setText(promotions.getName());
        sub.setText(promotions.getDescription());

        // The layout manager reports that horizontal scrolling is impossible, and
        // OffersRecyclerAdapter turns the triggers into the list's rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        rewardsList.setLayoutManager(linearLayoutManager);
        rewardsList.setAdapter(new OffersRecyclerAdapter(getActivity(), triggers));
        // The view's bottom edge within its parent is used as the target y offset for the outer
        // ScrollView.
        scroll.smoothScrollTo(0, scroll.getBottom());
    }

    /**
     * This is the reward-mode counterpart of fillPromotionsData: the header and subtitle come from
     * the reward's rule, and the levels heading is hidden because no trigger list is shown.
     */
    private void fillRewardList() {
        if (reward == null) {
            return;
        }
        header.setText(reward.getRuleName());
        sub.setText(reward.getRuleDescription());
        rewardsLevels.setVisibility(View.GONE);
        scroll.smoothScrollTo(0, scroll.getBottom());
    }


}
