/*
 * Fills a grid with offer tiles, placing card rewards first and promotions after them. A position
 * below the reward count is a reward, and any later position indexes the promotions after
 * subtracting that count. Each tile is inflated and sized from the screen dimensions on every
 * call. It shows an image, a name and either a congratulation label or progress, and tapping it
 * opens a detail screen. Selecting an offer fades in an overlay, and when the fade ends the chosen
 * reward or discount promotion becomes a RestaurantDiscount that replaces any earlier saved
 * selection, after which the landing activity moves to its order screen.
 */
package com.lorlalin.core.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Parcelable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.OffersDeatilActivity;
import com.lorlalin.core.activities.landing.afv.LandingActivityAFV;
import com.lorlalin.core.api.model.CardReward;
import com.lorlalin.core.api.model.Promotions;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.api.model.Rewards;
import com.lorlalin.core.api.model.Triggers;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.imageutils.ImageLoader;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Offers in the AFV Landing Activity Grid View
 */

public class OffersGridAdapter extends BaseAdapter {

    /**
     * The selection flow casts this to LandingActivityAFV and the detail screen casts it to
     * BaseActivity, so any other context throws ClassCastException there.
     */
    private Context mContext;
    private List<Promotions> promotionsArrayList;
    private List<CardReward> cardRewardArrayList;
    private ImageLoader mImageLoader;
    /**
     * The last count computed by getCount, which overwrites it whenever at least one list is set.
     */
    private int listSize = 0;
    private LayoutInflater inflater;
    /**
     * The overlay fade-in. This field is replaced on every getView call, and click listeners read
     * it at click time, so they use the latest instance.
     */
    private Animation fadeIn;

    public OffersGridAdapter(Context context,
                             List<CardReward> cardRewardArrayList, List<Promotions> promotionsArrayList) {
        this.mContext = context;
        this.promotionsArrayList = promotionsArrayList;
        this.cardRewardArrayList = cardRewardArrayList;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The default loader for reward images. getView replaces this field with a placeholder
        // loader when it binds a promotion, and the field keeps that loader afterwards.
        mImageLoader = new ImageLoader(mContext, true);
    }

    /**
     * Holder for grid items
     */
    public class Holder {
        ImageView offersImage, offersStarImage;
        TextView offersDescText, offersProgressText, selectText, rewardText;
        RelativeLayout campusRoot, selectedLayout;
        ProgressBar progressBar;
        FrameLayout rootLayout;
    }

    @Override
    public int getCount() {
        // The count is the sum of both lists, treating a null list as empty. For example, 2
        // rewards and 3 promotions give 5.
        if (promotionsArrayList != null) {
            if (cardRewardArrayList != null) {
                listSize = cardRewardArrayList.size() + promotionsArrayList.size();
            } else {
                listSize = promotionsArrayList.size();
            }
        } else if (cardRewardArrayList != null) {
            listSize = cardRewardArrayList.size();
        }
        return listSize;
    }

    @Override
    public Object getItem(int i) {
        // Items are not exposed through getItem or getItemId; getView reads the two lists
        // directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder = new Holder();
        View rowView;
        // A fresh row is inflated on every call and convertView is not used, so each row gets its
        // own holder and listeners.
        rowView = inflater.inflate(R.layout.item_offers, null);
        // Locate the views in item_offers.xml
        holder.campusRoot = (RelativeLayout) rowView.findViewById(R.id.item_offers_root);
        holder.offersImage = (ImageView) rowView.findViewById(R.id.item_offers_image);
        holder.selectText = (TextView) rowView.findViewById(R.id.select_text);
        holder.rewardText = (TextView) rowView.findViewById(R.id.reward_text);
        // The select button background and the progress bar are tinted with the accent color.
        holder.selectText.getBackground().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.mgn_accent), PorterDuff.Mode.SRC_IN));
        holder.selectText.setVisibility(View.GONE);
        holder.selectedLayout = (RelativeLayout) rowView.findViewById(R.id.select_layout);
        holder.offersStarImage = (ImageView) rowView.findViewById(R.id.item_offers_star);
        holder.offersDescText = (TextView) rowView.findViewById(R.id.item_offers_description);
        holder.offersProgressText = (TextView) rowView.findViewById(R.id.item_offers_progress_info_text);
        holder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
        holder.progressBar.setMax(100);
        holder.progressBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.mgn_accent), PorterDuff.Mode.SRC_IN));
        holder.rootLayout = (FrameLayout) rowView.findViewById(R.id.frame);

        int width = Utils.getDisplayWidth(mContext);
        int height = Utils.getDisplayHeight(mContext);

        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) holder.campusRoot.getLayoutParams();
        // The tile is half the screen width less 30 pixels, with a height of the screen height
        // divided by 2.3. The image takes 55% of that height and the selection overlay 60%. For
        // example, 1080 by 1920 gives a 510 by 834 tile, a 458-pixel image and a 500-pixel
        // overlay.
        p.width = (width / 2) - 30;
        p.height = (int)(height / 2.3);
        holder.offersImage.getLayoutParams().height = (int)(p.height * 0.55);
        holder.selectedLayout.getLayoutParams().height = (int)(p.height * 0.6);

        fadeIn = new AlphaAnimation(0.0f , 1.0f );
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1000);

        // Rewards fill the first positions, so mCardReward stays null for any position at or past
        // the reward count. That null is what marks the row as a promotion later on.
        CardReward mCardReward = null;
        if(!cardRewardArrayList.isEmpty()){
            if(position < cardRewardArrayList.size()){
                mCardReward = cardRewardArrayList.get(position);
            }
        }
        final CardReward finalMCardReward = mCardReward;

        holder.selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is shown at once, and the selection work waits for onAnimationEnd.
                holder.selectedLayout.startAnimation(fadeIn);
                holder.selectedLayout.setVisibility(View.VISIBLE);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        RestaurantDiscount discount = null;
                        String discountId = Utils.getSelectedOfferID(mContext);
                        if (finalMCardReward == null) {
                            // For example, with 2 rewards, position 3 maps to promotion 1.
                            Promotions p = promotionsArrayList.get(position - cardRewardArrayList.size());
                            // Only promotions whose type is exactly "Discount" build a discount.
                            // Other types leave it null, so nothing is saved, but the grid still
                            // refreshes and the order screen opens.
                            if (p.getType().equals("Discount")) {
                                holder.selectedLayout.setVisibility(View.VISIBLE);
                                // The id defaults to the promotion id and is replaced by the first
                                // reward's id of the first trigger when one exists. The amount is
                                // that trigger's threshold value.
                                int i = p.getId();
                                int value = 0;
                                if(p.getTriggers() != null && !p.getTriggers().isEmpty()){
                                    Triggers t = p.getTriggers().get(0);
                                    value = t.getThresholdValue();
                                    if(t.getRewardsArrayList() != null && !t.getRewardsArrayList().isEmpty()){
                                        Rewards r = t.getRewardsArrayList().get(0);
                                        i = r.getId();
                                    }
                                }

                                // The amount comes from the first trigger, or is 0 when the
                                // promotion has no trigger.
                                discount = new RestaurantDiscount(String.valueOf(i), p.getName(), "Promotion", Float.valueOf(value));
                                // The earlier selection is removed from preferences and the cache
                                // before the new one is stored, so only one offer stays selected.
                                if (!TextUtils.isEmpty(discountId)) {
                                    Utils.removeSelectedOfferId(mContext, discountId);
                                    ((LandingActivityAFV) mContext).getRestaurantManager().storeOffersInCacheAsync(null, discountId);
                                }
                            }
                        } else {

                            if (!TextUtils.isEmpty(discountId)) {
                                Utils.removeSelectedOfferId(mContext, discountId);
                                ((LandingActivityAFV) mContext).getRestaurantManager().storeOffersInCacheAsync(null, discountId);
                            }

                            // A reward always produces a discount, built from its discount's
                            // external id, name and value and typed "Reward".
                            discount = new RestaurantDiscount(String.valueOf(finalMCardReward.getDiscount().getExternalId()), finalMCardReward.getDiscount().getName(), "Reward", Float.valueOf(finalMCardReward.getDiscount().getValue()));

                        }
                        // The saved id and the cache key are both the discount's external id,
                        // which is the id the next selection reads back and clears.
                        if (discount != null) {
                            Utils.saveSelectedOfferId(mContext, discount.getExternalId());
                            ((LandingActivityAFV) mContext).getRestaurantManager().storeOffersInCacheAsync(discount, discount.getExternalId());
                        }
                        // The grid is redrawn and then the landing activity switches to its order
                        // screen.
                        notifyDataSetChanged();
                        ((LandingActivityAFV) mContext).setOrderScreen();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });

        Promotions mPromotions = null;
        if (position >= cardRewardArrayList.size()) {
            mPromotions = promotionsArrayList.get(position - cardRewardArrayList.size());
            // Promotions load through a loader that uses the offer placeholder image.
            mImageLoader = new ImageLoader(mContext, R.drawable.ic_offer_placeholder_2);
            if (mPromotions != null) {
                if (mPromotions.getImageUrl() != null)
                    mImageLoader.DisplayImage(mPromotions.getImageUrl(), holder.offersImage);
                holder.offersStarImage.setVisibility(View.GONE);
                if (mPromotions.getName() != null) holder.offersDescText.setText(mPromotions.getName());

                // Promotions whose type matches the offers_discount string hide the progress bar,
                // though the progress text below may still be set.
                if(mPromotions.getType().equals(mContext.getString(R.string.offers_discount))){
                    holder.progressBar.setVisibility(View.GONE);
                }

                // With several triggers, each trigger that has progress overwrites the text and
                // bar in turn, so the last such trigger is what shows. The text is prefixed with
                // that trigger's level step.
                if (mPromotions.getTriggers().size() > 1) {
                    for (int j = 0; j < mPromotions.getTriggers().size(); j++) {
                        if (mPromotions.getTriggers().get(j).getProgress() != null) {
                            int value = mPromotions.getTriggers().get(j).getProgress().getValue();

                            int threshold = mPromotions.getTriggers().get(j).getProgress().getThreshold();

                            // The percentage is truncated. For example, a value of 30 against a
                            // threshold of 120 gives 25. "Spend" triggers show "25%", while others
                            // show the raw "30 out of 120" form.
                            int progress = (int) (((double) value / (double) threshold) * 100);
                            if (!mPromotions.getTriggers().get(j).getThresholdType().equals("Spend")) {
                                holder.offersProgressText.setText(mContext.getString(R.string.level) + " " + mPromotions.getTriggers().get(j).getStep() + "\n" + mContext.getString(R.string.my_progress) + " " + value + " " + mContext.getString(R.string.out_of) + " " + threshold);
                            } else {
                                holder.offersProgressText.setText(mContext.getString(R.string.level) + " " + mPromotions.getTriggers().get(j).getStep() + "\n" + mContext.getString(R.string.my_progress) + " " + progress + "%");
                            }
                            holder.progressBar.setProgress(progress);
                        }
                    }
                } else {
                    if (mPromotions.getTriggers().get(0).getProgress() != null) {
                        int value = mPromotions.getTriggers().get(0).getProgress().getValue();
                        int threshold = mPromotions.getTriggers().get(0).getProgress().getThreshold();
                        int progress = (int) (((double) value / (double) threshold) * 100);
                        if (!mPromotions.getTriggers().get(0).getThresholdType().equals("Spend")) {
                            holder.offersProgressText.setText(mContext.getString(R.string.my_progress) + " " + value + " " + mContext.getString(R.string.out_of) + " " + threshold);
                        } else {
                            holder.offersProgressText.setText(mContext.getString(R.string.my_progress) + " " + progress + "%");
                        }
                        holder.progressBar.setProgress(progress);
                    } else {
                        // A single trigger with no progress data hides the bar.
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Reward tiles show the congratulation label and star with no progress. The reward
            // placeholder stays until the loader replaces it, if the reward has a URL.
            holder.rewardText.setVisibility(View.VISIBLE);
            holder.rewardText.setText(mContext.getString(R.string.reward_congratulations));
            holder.offersStarImage.setVisibility(View.VISIBLE);

            holder.progressBar.setVisibility(View.GONE);

            holder.offersDescText.setText(mCardReward.getRuleName());
            holder.offersImage.setImageResource(R.drawable.ic_reward_placeholder_2);
            if (mCardReward.getImageUrl() != null)
                mImageLoader.DisplayImage(mCardReward.getImageUrl(), holder.offersImage);
        }

        // Exactly one of these two captured values is non-null: the reward for reward rows and the
        // promotion for promotion rows.
        final Promotions finalMPromotions = mPromotions;
        holder.campusRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetailScreen(holder, finalMPromotions, finalMCardReward);
            }
        });

        return rowView;
    }

    private void openDetailScreen(Holder holder, Promotions promotions, CardReward cardReward) {
        List<Pair<View, String>> pairs = new ArrayList<>();
        Pair<View, String> imagePair = Pair.create((View) holder.offersImage, "tNameHolder");
        pairs.add(imagePair);
        Intent intent = new Intent(mContext, OffersDeatilActivity.class);
        // The detail activity receives an "isPromotion" flag and the offer under "CardOffer" as a
        // Parcelable. It is started for a result with request code 2 and the menu type set to
        // none.
        if (cardReward == null) {
            intent.putExtra("isPromotion", true);
            intent.putExtra("CardOffer", (Parcelable) promotions);
        } else {
            intent.putExtra("isPromotion", false);
            intent.putExtra("CardOffer", (Parcelable) cardReward);
        }
        intent.putExtra("menuType", Consts.MENU_TYPE_NONE);
        ((BaseActivity) mContext).startActivityForResult(intent, 2);
    }
}
