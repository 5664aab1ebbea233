/*
 * Lists offers from three sources in one ListView and lets the user pick one. Rows map positions
 * onto promotions, then card rewards, then restaurant discounts, and the offer whose name matches
 * the cached selected offer is shown checked. Tapping a row turns its item into a
 * RestaurantDiscount, replaces the previously selected offer id and its cache entry with the new
 * one, and finishes the host activity with a result. The three lists must be non-null, because
 * counts and lookups use them directly.
 */
package com.lorlalin.core.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.CardReward;
import com.lorlalin.core.api.model.Promotions;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.api.model.Rewards;
import com.lorlalin.core.api.model.Triggers;
import com.lorlalin.core.utils.Utils;

import java.util.List;

public class OffersListAdapter extends BaseListAdapter {
    private List<RestaurantDiscount> discounts;
    private List<Promotions> promotions;
    private List<CardReward> rewards;
    private int heigth;
    private boolean mShowShadow;
    private Context mContext;
    /**
     * Position that has claimed the default check mark for the cached offer; -1 until some bound
     * row matches. Once set it is kept for the adapter's lifetime, so only one row can show the
     * default check.
     */
    private int mCheckedByDefault = -1;
    /**
     * Id of the offer chosen earlier. It is used both to look up that offer for the default check
     * and to drop its stored entries when a new offer is approved.
     */
    private String mSelectedOffer;

    private boolean mSizeOptions;
    private boolean mCheckedFlag;

    public void setCheckedAll(boolean checkedFlag) {
        this.mCheckedFlag = checkedFlag;
    }

    /**
     * An empty or null selectedOffer means nothing is preselected.
     */
    public OffersListAdapter(BaseActivity pContext, final int height, List<RestaurantDiscount> discounts, List<CardReward> rewards, List<Promotions> promotions, String selectedOffer) {
        super(pContext);
        this.discounts = discounts;
        this.promotions = promotions;
        this.rewards = rewards;
        this.heigth = height;
        this.mContext = pContext;
        this.mSelectedOffer = selectedOffer;
    }

    @Override
    public int getCount() {
        // Total rows across the three sources; a null list throws here.
        return discounts.size() + promotions.size() + rewards.size();
    }

    @Override
    public Object getItem(int position) {
        Object object = 0;

        // Maps a position onto rewards first, then promotions, then discounts. With 3 rewards and
        // 2 promotions, position 4 is promotions.get(1) and position 5 is discounts.get(0).
        if (position < rewards.size())
            object = rewards.get(position);
        else if (position < promotions.size() + rewards.size())
            object = promotions.get(position - rewards.size());
        else
            object = discounts.get(position - promotions.size() - rewards.size());

        return object;
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they don't stay tied to one offer when the lists change.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemRow = convertView;

        final ViewHolder viewHolder;
        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // stored in its tag. Visibility set here is only the starting state, because the bind
        // below resets the check views each time.
        if (itemRow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemRow = layoutInflater.inflate(R.layout.options_item_row, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.contentLay = (RelativeLayout) itemRow
                    .findViewById(R.id.options_item_row);
            viewHolder.menuItemInfo = (TextView) itemRow
                    .findViewById(R.id.options_item_row_name);
            viewHolder.menuItemPrice = (TextView) itemRow
                    .findViewById(R.id.options_item_row_price);
            viewHolder.menuItemPrice.setTextColor(Utils.getBrandActiveColor(mContext));
            viewHolder.menuItemCount = (TextView) itemRow
                    .findViewById(R.id.options_item_row_count);
            viewHolder.shadow = itemRow
                    .findViewById(R.id.options_item_top_shadow);
            viewHolder.confirmeImage = (ImageView) itemRow.findViewById(R.id.confirm_image);
            viewHolder.deleteModifier = (ImageView) itemRow.findViewById(R.id.remove_image);
            viewHolder.checkImage = (ImageView) itemRow.findViewById(R.id.check_image);
            viewHolder.checkImageLay = (RelativeLayout) itemRow.findViewById(R.id.check_image_lay);
            viewHolder.deleteModifier = (ImageView) itemRow.findViewById(R.id.remove_image);
            viewHolder.deleteModifierLay = (RelativeLayout) itemRow.findViewById(R.id.remove_image_lay);
            viewHolder.optionsRow = (LinearLayout) itemRow.findViewById(R.id.options_row);
            viewHolder.deleteModifierLay.setTag(position);
            viewHolder.checkImageLay.setVisibility(View.GONE);
            viewHolder.deleteModifierLay.setVisibility(View.GONE);
            viewHolder.menuItemCount.setVisibility(View.GONE);
            itemRow.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemRow.getTag();
        }
        // Icons are loaded and tinted with the brand active color on every bind, so recycled rows
        // carry the current tint.
        Drawable check = mContext.getResources().getDrawable(R.drawable.plus);
        check.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(mContext), PorterDuff.Mode.SRC_IN));
        viewHolder.checkImage.setImageDrawable(check);
        Drawable dCheck = mContext.getResources().getDrawable(R.drawable.modifier_check);
        dCheck.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(mContext), PorterDuff.Mode.SRC_IN));
        viewHolder.confirmeImage.setImageDrawable(dCheck);

        RestaurantDiscount offer = null;

        // The previously selected offer is resolved from the manager's cache. It stays null when
        // no id was given, and then no row shows a check.
        if (!TextUtils.isEmpty(mSelectedOffer)) {
            offer = ((BaseActivity) mContext).getRestaurantManager().loadOfferFromCache(mSelectedOffer);
        }

        viewHolder.checkImage.setVisibility(View.GONE);

        Drawable deleteDr = mContext.getResources().getDrawable(R.drawable.minus);
        deleteDr.setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(mContext), PorterDuff.Mode.SRC_IN));
        viewHolder.deleteModifier.setImageDrawable(deleteDr);
        // The row height is forced to 70dp, converted to pixels, on every bind; the cast requires
        // the content layout to sit inside a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.contentLay.getLayoutParams();
        params.height = Utils.dpToPx(mContext, 70);
        viewHolder.contentLay.setLayoutParams(params);
        viewHolder.deleteModifierLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        RestaurantDiscount discount = null;
        Promotions promotion = null;
        CardReward reward = null;

        // Positions run over promotions, then rewards, then discounts. With 2 promotions, 3
        // rewards and 1 discount, positions 0–1 are promotions, 2–4 are rewards.get(position - 2)
        // and 5 is discounts.get(0). Any later position leaves all three null, and the row text is
        // left as it was.
        if (position < promotions.size())
            promotion = promotions.get(position);
        else if (position < rewards.size() + promotions.size())
            reward = rewards.get(position - promotions.size());
        else if (position - rewards.size() - promotions.size() < discounts.size())
            discount = discounts.get(position - rewards.size() - promotions.size());


        if (discount != null) {
            // A discount is checked only when its name equals the cached offer's name and this
            // position is the one that first claimed mCheckedByDefault, so a second row with the
            // same name stays unchecked. Every other case hides the check views, which clears
            // marks left on recycled rows.
            if (offer != null && offer.getName().equals(discount.getName())) {
                if (mCheckedByDefault == -1 || mCheckedByDefault == position) {
                    mCheckedByDefault = position;
                    viewHolder.checkImageLay.setVisibility(View.VISIBLE);
                    viewHolder.confirmeImage.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkImageLay.setVisibility(View.GONE);
                    viewHolder.confirmeImage.setVisibility(View.GONE);
                }

            } else {
                viewHolder.checkImageLay.setVisibility(View.GONE);
                viewHolder.confirmeImage.setVisibility(View.GONE);

            }
            viewHolder.menuItemInfo.setText(discount.getName());

        } else if (reward != null) {
            // Rewards are matched by rule name, with the same first-claim rule as discounts.
            if (offer != null && offer.getName().equals(reward.getRuleName())) {
                if (mCheckedByDefault == -1 || mCheckedByDefault == position) {
                    mCheckedByDefault = position;
                    viewHolder.checkImageLay.setVisibility(View.VISIBLE);
                    viewHolder.confirmeImage.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkImageLay.setVisibility(View.GONE);
                    viewHolder.confirmeImage.setVisibility(View.GONE);
                }

            } else {
                viewHolder.checkImageLay.setVisibility(View.GONE);
                viewHolder.confirmeImage.setVisibility(View.GONE);
            }
            viewHolder.menuItemInfo.setText(reward.getRuleName());
        } else if (promotion != null) {

            // Promotions are matched by name, again only at the first position to claim the check.
            if (offer != null && offer.getName().equals(promotion.getName())) {

                if (mCheckedByDefault == -1 || mCheckedByDefault == position) {
                    mCheckedByDefault = position;
                    viewHolder.checkImageLay.setVisibility(View.VISIBLE);
                    viewHolder.confirmeImage.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkImageLay.setVisibility(View.GONE);
                    viewHolder.confirmeImage.setVisibility(View.GONE);
                }

            } else {
                viewHolder.checkImageLay.setVisibility(View.GONE);
                viewHolder.confirmeImage.setVisibility(View.GONE);

            }
            viewHolder.menuItemInfo.setText(promotion.getName());
        }
        // Price is always hidden for offers.
        viewHolder.menuItemPrice.setVisibility(View.GONE);
        viewHolder.checkImage.setImageDrawable(check);

        // A tap shows the confirm mark first and then calls approveSelection, which stores the
        // choice and finishes the activity.
        itemRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.checkImageLay.setVisibility(View.VISIBLE);
                viewHolder.checkImage.setVisibility(View.GONE);
                viewHolder.confirmeImage.setVisibility(View.VISIBLE);
                approveSelection(position);

            }
        });
        return itemRow;
    }

    /**
     * Converts the item at the position into a RestaurantDiscount and makes it the selected offer,
     * using the same promotions, rewards, discounts order as getView. Whatever the branch, the
     * host activity is then given a result and finished.
     */
    public void approveSelection(int position) {
        CardReward reward = null;
        Promotions p = null;
        RestaurantDiscount promo = null;
        if (position < promotions.size()) {
            p = promotions.get(position);
        } else if (position < promotions.size() + rewards.size()) {
            reward = rewards.get(position - promotions.size());
        } else if (position - rewards.size() - promotions.size() < discounts.size()) {
            promo = discounts.get(position - rewards.size() - promotions.size());
        }
        RestaurantDiscount discount = null;
        String discountId = null;

        // In every branch that produces a new offer, the old id is removed through Utils and its
        // cache entry is overwritten with null before the new offer is stored.
        discountId = mSelectedOffer;
        if (promo != null){
            if (!TextUtils.isEmpty(discountId)) {

                // Remove old discount from cache
                Utils.removeSelectedOfferId(mContext, discountId);
                ((BaseActivity) mContext).getRestaurantManager().storeOffersInCacheAsync(null, discountId);
            }
            // Restaurant discounts are used as they are.
            discount = promo;
        }
        else if (reward == null) {

            // Only promotions whose type is exactly "Discount" (case-sensitive) become offers. Any
            // other type leaves discount null, so nothing is cleared or saved, but the activity
            // still finishes.
            if (p.getType().equals("Discount")) {

                // The id defaults to the promotion's own id and is replaced by the first reward of
                // the first trigger when one exists. The value then comes from the first trigger's
                // threshold, or is 0 when the promotion has no trigger.
                int externalId = p.getId();
                int value = 0;
                if (p.getTriggers() != null && !p.getTriggers().isEmpty()) {

                    Triggers t = p.getTriggers().get(0);
                    value = t.getThresholdValue();
                    if (t.getRewardsArrayList() != null && !t.getRewardsArrayList().isEmpty()) {
                        Rewards r = t.getRewardsArrayList().get(0);
                        externalId = r.getId();
                    }
                }

                // Creating the new Restaurant Discount Object
                discount = new RestaurantDiscount(String.valueOf(externalId), p.getName(), "Promotion", (float) value);

                if (!TextUtils.isEmpty(discountId)) {

                    // Remove old discount from cache
                    Utils.removeSelectedOfferId(mContext, discountId);
                    ((BaseActivity) mContext).getRestaurantManager().storeOffersInCacheAsync(null, discountId);
                }
            }
        } else {
            // A card reward takes its external id, name and value from its discount and is tagged
            // "Reward"; getDiscount() must be non-null.
            if (!TextUtils.isEmpty(discountId)) {

                // Remove old discount from cache
                Utils.removeSelectedOfferId(mContext, discountId);
                ((BaseActivity) mContext).getRestaurantManager().storeOffersInCacheAsync(null, discountId);
            }

            // Creating the new Restaurant Discount Object
            discount = new RestaurantDiscount(String.valueOf(reward.getDiscount().getExternalId()), reward.getDiscount().getName(), "Reward", (float) reward.getDiscount().getValue());


        }

        // The new offer is saved under its external id, both as the selected id and in the
        // manager's cache, so the next getView lookup finds it by that id.
        if (discount != null) {
            // Saving new Offer Id
            Utils.saveSelectedOfferId(mContext, discount.getExternalId());
            ((BaseActivity) mContext).getRestaurantManager().storeOffersInCacheAsync(discount, discount.getExternalId());


        }

        // The result intent carries no extras, so the choice reaches others only through what was
        // stored above.
        Intent resultIntent = new Intent();
        mBaseActivity.setResult(9890, resultIntent);
        mBaseActivity.finish();

    }

    @Override
    public boolean isEnabled(int position) {
        // Every row accepts taps.
        return true;
    }

    /**
     * Holds a row's views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        public TextView menuItemInfo;
        public TextView menuItemPrice;
        public TextView menuItemCount;
        public View shadow;
        public ImageView checkImage;
        public RelativeLayout checkImageLay;
        RelativeLayout deleteModifierLay;
        public ImageView deleteModifier;
        public RelativeLayout contentLay;
        public ImageView confirmeImage;
        public LinearLayout optionsRow;
    }
}
