/*
 * Binds a restaurant's menu items to list rows, choosing one of four row layouts by whether an
 * item has digital assets and a non-empty description. Each row shows the name, a price or price
 * range with calories, an item discount label, up to four badges, an image or video thumbnail, and
 * an add button tinted with the restaurant's accent color. Items whose maximum order quantity
 * exceeds one open an inline quantity picker on add. The chosen item id and picker position live
 * in adapter fields shared by all rows, so only one picker is open at a time and each redraw
 * through notifyDataSetChanged restores it. Taps on the add button, the picker's centre frame and
 * the row itself go to the MenuItemActionListener.
 */
package com.lorlalin.core.adapters;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.managers.preload.MenuItemsDataPreloader;
import com.lorlalin.core.ui.listeners.MenuItemActionListener;
import com.lorlalin.core.ui.widgets.BaseHorizontalPicker;
import com.lorlalin.core.ui.widgets.HorizontalNumberPicker;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuItemsListAdapter extends BaseListAdapter {
    private BaseActivity mActivity;
    private Restaurant mRestaurant;
    private int mMenuType;
    private List<MenuItem> mMenuItems;
    /**
     * True when the activity is browse-only or the order manager disables ordering for this
     * restaurant and menu type; getView then hides the add button and picker in every row.
     */
    private boolean mOrderDisabled;
    /**
     * Id of the item whose quantity picker is open. Add clicks reset it to 0 and onDoneClick sets
     * it to -1, so after either no row matches.
     */
    private int mChosenItemId;
    /**
     * Last position picked in the open quantity picker; the quantity sent to the listener is this
     * plus one.
     */
    private int mChosenQuantityPos;
    private MenuItemActionListener mListener;
    private RestaurantDiscount mDiscount;
    private MenuItemsDataPreloader mMenuItemsDataPreloader;
    private OrderServiceManager mOrderManager;

    public MenuItemsListAdapter(BaseActivity activity, Restaurant restaurant, int menuType,
                                List<MenuItem> menuItems, int chosenItemId, MenuItemsDataPreloader menuItemsDataPreloader,
                                MenuItemActionListener listener) {

        super(activity);

        mActivity = activity;
        mRestaurant = restaurant;
        mMenuType = menuType;
        mMenuItems = menuItems;
        mChosenItemId = chosenItemId;
        mListener = listener;
        // The discount is read once for this menu type; update does not refresh it.
        mDiscount = restaurant.getDiscount(menuType);
        mMenuItemsDataPreloader = menuItemsDataPreloader;
        mOrderManager = activity.getOrderManager();
        mOrderDisabled = activity.isBrowseOnly() || mOrderManager.isOrderDisabled(restaurant, menuType);
    }

    /**
     * Swaps in new items and a new preloader and recomputes the order-disabled flag before
     * redrawing; restaurant, menu type and discount keep their constructor values.
     */
    public void update(List<MenuItem> menuItems, MenuItemsDataPreloader menuItemsDataPreloader) {
        mMenuItems = menuItems;
        mMenuItemsDataPreloader = menuItemsDataPreloader;
        mOrderDisabled = mActivity.isBrowseOnly() || mOrderManager.isOrderDisabled(mRestaurant, mMenuType);
        notifyDataSetChanged();
    }

    public int getChosenItemId() {
        return mChosenItemId;
    }

    @Override
    public int getCount() {
        return mMenuItems.size();
    }

    @Override
    public MenuItem getItem(int i) {
        return mMenuItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mMenuItems.get(i).getId();
    }

    /**
     * Row view types. Their values 0 to 3 must stay below getViewTypeCount, because ListView only
     * passes getView a recycled view of the same type.
     */
    private static final int HAS_ALL = 0;
    private static final int WITHOUT_DESCRIPTION = 1;
    private static final int WITHOUT_IMAGE = 2;
    private static final int WITHOUT_IMAGE_AND_DESCRIPTION = 3;

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        MenuItem menuItem = getItem(position);
        //DigitalAssets != null && != 0 -> has picture
        if (menuItem.getDigitalAssets() != null && menuItem.getDigitalAssets().size() > 0) {
            if (menuItem.getDescription().equalsIgnoreCase("")) {
                return WITHOUT_DESCRIPTION; //has picture, without description
            }
            return HAS_ALL;
        } else {
            if (menuItem.getDescription().equalsIgnoreCase("")) {
                return WITHOUT_IMAGE_AND_DESCRIPTION; //hasn't picture and description
            }
            return WITHOUT_IMAGE; //hasn't picture, but has description
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        int type = getItemViewType(position);
        MenuItem menuItem = getItem(position);
        LayoutInflater inflater = mBaseActivity.getLayoutInflater();
        Holder holder;
        // A new row gets a holder built by initHolder. A recycled row already carries its holder
        // in its tag, and that holder matches the layout because recycling stays within one view
        // type.
        if(view == null)
        {
            holder = new Holder();
            switch (type) {
                case HAS_ALL:
                    view = inflater.inflate(R.layout.menu_items_row, viewGroup, false);
                    break;
                case WITHOUT_IMAGE:
                    view = inflater.inflate(R.layout.menu_items_row_without_image, viewGroup, false);
                    break;
                case WITHOUT_DESCRIPTION:
                    view = inflater.inflate(R.layout.menu_items_row, viewGroup, false);
                    break;
                case WITHOUT_IMAGE_AND_DESCRIPTION:
                    view = inflater.inflate(R.layout.menu_items_row_without_image_desc, viewGroup, false);
                    break;
                // Not reached for any value getItemViewType returns.
                default: return new View(mBaseActivity);
            }
            initHolder(holder, view);
            view.setTag(holder);
        } else {
            // The recycled branch looks up the name and add button again and reapplies the accent
            // color and ripple background.
            holder = (Holder) view.getTag();
            holder.name = (TextView)view.findViewById(R.id.nameTextView);
            holder.name.setTextColor(Utils.getAccentColor(mActivity, mRestaurant));
            holder.add = (Button) view.findViewById(R.id.menu_items_row_add_button);
            Drawable addbg = holder.add.getBackground();
            addbg.setColorFilter(new PorterDuffColorFilter(Utils.getAccentColor(mActivity, mRestaurant), PorterDuff.Mode.SRC_IN));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				final RippleDrawable floatingRippleDrawable = new RippleDrawable(ColorStateList.valueOf(ContextCompat.getColor(mActivity, R.color.white)), addbg, null);
				holder.add.setBackground(floatingRippleDrawable);
			} else {
				holder.add.setBackground(addbg);
			}
        }

        holder.menuItem = menuItem;

        // The row's tag is its holder, which mOnClickListener reads back to find the item.
        view.setOnClickListener(mOnClickListener);
        // The picker's tag holds the holder so the centre-frame listener can complete the add for
        // this row.
        holder.quantityPicker.setTag(holder);

        StringBuilder priceString = new StringBuilder();

        final Price maxPrice = getMaxPrice(menuItem.getPrices());
        final Price minPrice = getMinPrice(menuItem.getPrices());

        // With three or more prices only amounts are shown; with one or two, sizes are shown too.
        boolean shouldDisplaySizes = true;

        if (holder.menuItem.getPrices() != null && !holder.menuItem.getPrices().isEmpty()) {
            if (holder.menuItem.getPrices().size() > 2) {
                shouldDisplaySizes = false;
            }
        }


        // Example: prices S 5 and L 7 give min S 5 and max L 7, so the text is "S 5 to L 7" with
        // formatted amounts. A single price gives no min, so only the max branch prints it.
        if (minPrice != null) {
            if (shouldDisplaySizes) {
                if (minPrice.getSize() != null && !minPrice.getSize().isEmpty()) {
                    priceString.append(minPrice.getSize() + " " + Utils.formatShortPrice(minPrice.getAmount()));
                } else {
                    priceString.append(Utils.formatShortPrice(minPrice.getAmount()));
                }
            } else {
                priceString.append(Utils.formatShortPrice(minPrice.getAmount()));
            }
        }

        if (minPrice != null) {
            // When the min and max amounts are equal, the range collapses to the min alone.
            if (maxPrice != null && (minPrice.getAmount() != maxPrice.getAmount())) {
                priceString.append(" to ");

                if (shouldDisplaySizes) {
                    if (maxPrice.getSize()!= null && !maxPrice.getSize().isEmpty()) {
                        priceString.append(maxPrice.getSize() + " " + Utils.formatShortPrice(maxPrice.getAmount()));
                    } else {
                        priceString.append(Utils.formatShortPrice(maxPrice.getAmount()));
                    }
                } else {
                    priceString.append(Utils.formatShortPrice(maxPrice.getAmount()));
                }
            }
        } else if (maxPrice != null) {
            if (shouldDisplaySizes) {
                if (maxPrice.getSize()!= null && !maxPrice.getSize().isEmpty()) {
                    priceString.append(maxPrice.getSize() + " " + Utils.formatShortPrice(maxPrice.getAmount()));
                } else {
                    priceString.append(Utils.formatShortPrice(maxPrice.getAmount()));
                }
            } else {
                priceString.append(Utils.formatShortPrice(maxPrice.getAmount()));
            }
        }

        if (priceString.length() > 0) {
            priceString.substring(0, priceString.length() - 1);
        }

        String caloriesString = Utils.getCalories(mRestaurant, menuItem);

        // The price text is trimmed and then followed by a space and the calorie text.
        holder.price.setText(priceString.toString().trim() + " " + caloriesString);
        holder.name.setText(menuItem.getName());

        // Shows the label only for an item-level discount on an item that has one. Every branch
        // sets visibility, so a recycled row never keeps the previous item's label.
        if (mDiscount != null && !mDiscount.isOrderDiscount()) {
            if (menuItem.hasDiscount()) {
                holder.discount.setVisibility(View.VISIBLE);
                holder.discount.setText(mDiscount.getName());
                holder.discountLine.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.discount.setVisibility(View.GONE);
                holder.discountLine.setVisibility(View.GONE);
            }
        } else {
            holder.discount.setVisibility(View.GONE);
            holder.discountLine.setVisibility(View.GONE);
        }

        // Hides all badges first so a recycled row does not keep the previous item's badges.
        holder.hotBadge.setVisibility(View.GONE);
        holder.newBadge.setVisibility(View.GONE);
        holder.pairingBadge.setVisibility(View.GONE);
        holder.popularBadge.setVisibility(View.GONE);

        // Caps badges at the four badge views in the holder; for example, six badges show four and
        // three show three.
        int badgeShowCount = menuItem.getBadges().size() < 5 ? menuItem.getBadges().size() : 4;
        for(int i = 0; i < badgeShowCount; i++)
        {
            // Uses the badge name up to its first dot as a drawable resource name; for example,
            // "hot.png" looks up drawable "hot". getIdentifier returns 0 when no such drawable
            // exists.
            final int id = mActivity.getResources().getIdentifier(menuItem.getBadges().get(i).getName().substring(0, menuItem.getBadges().get(i).getName().indexOf(".")), "drawable", mActivity.getPackageName());
            holder.badgeList.get(i).setImageResource(id);
            holder.badgeList.get(i).setVisibility(View.VISIBLE);
        }

        // Only the two picture types have an image to load. The other two layouts fall through
        // without touching picture views.
        switch (type) {
            case HAS_ALL:
            case WITHOUT_DESCRIPTION:
                String ytVideoId = menuItem.getYouTubeVideoId();
                String imgUrl;
                // With no video id the first digital asset is loaded and the play overlay hidden.
                // Otherwise the video thumbnail is loaded and the overlay opens the video.
                if (TextUtils.isEmpty(ytVideoId)) {
                    imgUrl = ImageUtils.getImageL2XFullPath(mActivity, menuItem.getDigitalAssets().get(0));
                    holder.pictureOverlay.setVisibility(View.GONE);
                } else {
                    imgUrl = Utils.getYouTubeVideoThumbnail(ytVideoId);
                    holder.pictureOverlay.setVisibility(View.VISIBLE);
                    // The overlay's tag carries the video id, so the shared listener below reads
                    // the id of whichever row it is bound to.
                    holder.pictureOverlay.setTag(ytVideoId);

                    holder.pictureOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String vId = (String) v.getTag();
                            Utils.showYouTubeVideo(mActivity, vId);

                        }
                    });
                }

                setupImageView(imgUrl, holder.picture);

                break;
        }

        // The add button appears only when ordering is enabled for the menu and this item is not
        // browse-only.
        if (!mOrderDisabled && !mOrderManager.isMenuItemBrowseOnly(mRestaurant, mMenuType, menuItem)) {
            holder.add.setVisibility(View.VISIBLE);
            holder.add.setTag(holder);
            // Tints a fresh copy of the add background on each bind. On Lollipop and later it is
            // wrapped in a white ripple.
            Drawable addbg = mBaseActivity.getResources().getDrawable(R.drawable.round_corner_button_add_bg);
            addbg.setColorFilter(new PorterDuffColorFilter(Utils.getAccentColor(mActivity, mRestaurant), PorterDuff.Mode.SRC_IN));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				final RippleDrawable floatingRippleDrawable = new RippleDrawable(ColorStateList.valueOf(ContextCompat.getColor(mActivity, R.color.white)), addbg, null);
				holder.add.setBackground(floatingRippleDrawable);
			} else {
				holder.add.setBackground(addbg);
			}

            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder comes from the button's tag, so the click acts on the item
                    // currently bound to this row, not the one bound when the listener was made.
                    Holder holder = (Holder) v.getTag();
                    MenuItem menuItem = holder.menuItem;
                    int maxQuantity = menuItem.getMaxOrderItemQuantity();

                    // Resets both fields so any other row's open picker closes on the redraw
                    // below.
                    if (maxQuantity > 1) {
                        mChosenQuantityPos = 0;
                        mChosenItemId = 0;
                        // The first tap opens the picker at quantity 1 and marks this item as
                        // chosen. A tap while it is open completes the add with the picked
                        // quantity.
                        if (holder.quantityPickerLayout.getVisibility() == View.GONE) {
                            holder.quantityPicker.setMaxNumber(maxQuantity);
                            holder.quantityPickerLayout.setVisibility(View.VISIBLE);
                            mChosenItemId = menuItem.getId();
                            holder.quantityPicker.setOnItemSelectedListener(mQuantitySelectedListener);
                        } else {
                            onDoneClick(holder);
                        }
                        // Redraws so every row reapplies picker visibility and button labels from
                        // mChosenItemId.
                        notifyDataSetChanged();
                    } else {
                        // Items limited to one unit are added straight away with quantity 1.
                        mListener.onAddClick(menuItem, 1, holder.add);
                    }
                }
            });

            int maxQuantity = menuItem.getMaxOrderItemQuantity();

            // Restores the open picker on redraw or recycling, and the button reads "Done".
            if (menuItem.getId() == mChosenItemId && maxQuantity > 1) {
                if (holder.quantityPicker.getMaxNumber() != maxQuantity) {
                    holder.quantityPicker.setMaxNumber(maxQuantity);
                }

                // Clamps the stored position to the picker's range; for example, position 5 with a
                // maximum of 3 selects position 2.
                holder.quantityPicker.setSelection(Math.min(mChosenQuantityPos, maxQuantity - 1));
                holder.quantityPickerLayout.setVisibility(View.VISIBLE);
                holder.quantityPicker.setOnItemSelectedListener(mQuantitySelectedListener);
                holder.add.setText(R.string.lbl_done);
            } else {
                // Closes the picker, detaches the listener and zeroes its range so a recycled row
                // shows no stale picker.
                holder.quantityPickerLayout.setVisibility(View.GONE);
                holder.quantityPicker.setOnItemSelectedListener(null);
                holder.quantityPicker.setMaxNumber(0);
                holder.add.setText(R.string.lbl_add);
            }
        } else {
            holder.quantityPickerLayout.setVisibility(View.GONE);
            holder.quantityPicker.setOnItemSelectedListener(null);
            holder.quantityPicker.setMaxNumber(0);
            holder.add.setVisibility(View.GONE);
        }

        if (mMenuItemsDataPreloader != null) {
            // Tells the preloader which position is being bound.
            mMenuItemsDataPreloader.moveToPosition(position);
        }

        return view;
    }

    /**
     * View references for one row, filled by initHolder and kept in the row's tag. menuItem is
     * rebound on every getView.
     */
    private static class Holder {
        public TextView name;
        public TextView price;
        public TextView discount;
        public View discountLine;
        public ImageView picture;
        public ImageView pictureOverlay;
        public ImageView hotBadge;
        public ImageView popularBadge;
        public ImageView pairingBadge;
        public ImageView newBadge;

        public TextView add;
        public ViewGroup quantityPickerLayout;
        public HorizontalNumberPicker quantityPicker;

        public ArrayList<ImageView> badgeList;
        public String urlPic;
        public MenuItem menuItem;
        View root;
    }

    /**
     * Closes this row's picker and clears the chosen id before reporting the add. The quantity is
     * the picker's selected position plus one; for example, position 2 adds 3.
     */
    private void onDoneClick(Holder holder) {
        holder.quantityPickerLayout.setVisibility(View.GONE);
        holder.add.setText(R.string.lbl_add);
        mChosenItemId = -1;
        holder.quantityPicker.setOnItemSelectedListener(null);
        mListener.onAddClick(holder.menuItem, holder.quantityPicker.getSelectedItemPosition() + 1, holder.add);
    }

    /**
     * A tap on the picker's centre frame completes the add in the same way as the "Done" button.
     */
    private BaseHorizontalPicker.OnCenterFrameClickListener mOnSelectedItemClickListener = new BaseHorizontalPicker.OnCenterFrameClickListener() {
        @Override
        public void onCenterFrameClick(BaseHorizontalPicker picker) {
            Holder holder = (Holder) picker.getTag();
            onDoneClick(holder);
        }
    };

    /**
     * Row click reports the picture as the source view, or the root view when the row has no
     * picture view.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Holder holder = (Holder) v.getTag();

            if (holder.picture == null) {
                mListener.onItemClick(holder.menuItem, holder.root);
            } else {
                mListener.onItemClick(holder.menuItem, holder.picture);
            }
        }
    };

    /**
     * Loads the image scaled to fit inside the view at high priority, with a placeholder and no
     * fade-in.
     */
    private void setupImageView(String imageUri, ImageView imgView) {
        Picasso.with(mBaseActivity)
                .load(imageUri)
                .noFade()
                .fit()
                .priority(Picasso.Priority.HIGH)
                .centerInside()
                .placeholder(R.drawable.item_list_placeholder)
                .into(imgView);
    }

    /**
     * Only records the picked position; nothing is added until the add completes.
     */
    private final AdapterView.OnItemSelectedListener mQuantitySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mChosenQuantityPos = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Returns the lowest-priced entry, or null when the list is null, empty or has one entry. For
     * one entry getView then shows only getMaxPrice's result. Example: amounts 8, 5, 6 give 5.
     */
    public Price getMinPrice(List<Price> prices) {
        Price minPrice = null;

        if (prices != null && !prices.isEmpty()) {
            if (prices.size() == 1) {
                return null;
            } else {
                minPrice = prices.get(0);

                for (int i = 1; i < prices.size(); i++) {
                    if (prices.get(i).getAmount() < minPrice.getAmount()) {
                        minPrice = prices.get(i);
                    }
                }
            }
        }
        return minPrice;
    }

    /**
     * Returns the highest-priced entry; a single entry is returned as is, and null or empty gives
     * null. On ties the earliest entry wins. Example: amounts 8, 5, 8 give the first 8.
     */
    public Price getMaxPrice(List<Price> prices) {
        Price maxPrice = null;

        if (prices != null && !prices.isEmpty()) {
            if (prices.size() == 1) {
                return prices.get(0);
            } else {
                maxPrice = prices.get(0);

                for (int i = 1; i < prices.size(); i++) {
                    if (prices.get(i).getAmount() > maxPrice.getAmount()) {
                        maxPrice = prices.get(i);
                    }
                }
            }
        }
        return maxPrice;
    }

    /**
     * Looks up every row view once and applies the accent color and add-button background. It also
     * wires the picker's centre-frame listener, which stays attached for the life of the row.
     */
    private void initHolder(Holder holder, View view) {
        holder.name = (TextView)view.findViewById(R.id.nameTextView);
        holder.name.setTextColor(Utils.getAccentColor(mActivity, mRestaurant));
        holder.price = (TextView)view.findViewById(R.id.priceTextView);
        holder.discount = (TextView) view.findViewById(R.id.discount);
        holder.discountLine = view.findViewById(R.id.options_layout_gray_line);
        holder.picture = (ImageView) view.findViewById(R.id.pictureImageView);
        holder.pictureOverlay = (ImageView) view.findViewById(R.id.pictureOverlay);
        holder.hotBadge = (ImageView) view.findViewById(R.id.hot);
        holder.newBadge = (ImageView) view.findViewById(R.id.newbadg);
        holder.pairingBadge = (ImageView) view.findViewById(R.id.bottle);
        holder.popularBadge = (ImageView) view.findViewById(R.id.cheaf);
        holder.add = (Button) view.findViewById(R.id.menu_items_row_add_button);
        Drawable addbg = holder.add.getBackground();
        addbg.setColorFilter(new PorterDuffColorFilter(Utils.getAccentColor(mActivity, mRestaurant), PorterDuff.Mode.SRC_IN));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final RippleDrawable floatingRippleDrawable = new RippleDrawable(ColorStateList.valueOf(ContextCompat.getColor(mActivity, R.color.white)), addbg, null);
			holder.add.setBackground(floatingRippleDrawable);
		} else {
			holder.add.setBackground(addbg);
		}
        holder.quantityPickerLayout = (ViewGroup) view.findViewById(R.id.quantity_layout);
        holder.quantityPicker = (HorizontalNumberPicker) view.findViewById(R.id.quantity_picker);
        holder.quantityPicker.setOnCenterFrameClickListener(mOnSelectedItemClickListener);
        holder.root = view.findViewById(R.id.root_t);

        // Badges are filled in this order, so an item's first badge always uses the new-badge
        // view.
        holder.badgeList = new ArrayList<>();
        holder.badgeList.add(holder.newBadge);
        holder.badgeList.add(holder.hotBadge);
        holder.badgeList.add(holder.popularBadge);
        holder.badgeList.add(holder.pairingBadge);

    }
}
