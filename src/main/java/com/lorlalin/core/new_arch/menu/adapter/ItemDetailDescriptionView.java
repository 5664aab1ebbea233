/*
 * Builds the description section of a menu item detail screen: the constructor inflates a layout
 * into this frame, and init fills in the description, a comma-separated ingredient line, a row of
 * badges and a flow of tappable option bubbles. Each bubble opens the options screen through
 * ActivityNav with a page type, and option bubbles also carry a page index stored as the view's
 * tag. init can be called again on the same view because it empties the badge and bubble
 * containers before refilling them. The hosting context is cast to Activity, BaseActivity,
 * OrderHolder and MenuItemDetailActivity, so it has to be all of these. The helpers give every
 * bubble one shared style and a right-hand arrow, drawn either untinted or in the accent color
 * that marks required choices still open.
 */
package com.lorlalin.core.new_arch.menu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.MenuItemDetailActivity;
import com.lorlalin.core.api.model.Badge;
import com.lorlalin.core.api.model.Ingredients;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemOption;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.fragments.OrderHolder;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.options.PageEnum;
import com.lorlalin.core.ui.FontFactory;
import com.lorlalin.core.ui.widgets.FlowLayout;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Implements Consts so that REQUEST_CODE_EDIT_OPTION, which every bubble's click passes to the
 * options screen, can be used unqualified.
 */
public class ItemDetailDescriptionView extends FrameLayout implements Consts {

    private TextView mDescriptionView;
    private TextView mContainsView;
    private TextView mOptionsText;
    private RelativeLayout mContainsLayout;
    private ViewGroup mBadgeLayout;
    private ViewGroup mBadgeList;
    /**
     * Passed to every ActivityNav.gotoMenuItemOptions call so the options screen is started
     * through it.
     */
    private ActivityNav.ActivityStarter mFragmentStarter;
    private FlowLayout mOptionsFlowLayout;
    private RelativeLayout mOptionsLayout;
    private MenuItem mMenuItem;
    /**
     * A resolved color int rather than a resource id; it colors the text and arrow of bubbles for
     * required choices that are not yet made.
     */
    private int mAccentColor;
    /**
     * Heading text as declared in the layout, kept so init can restore it after an earlier call
     * replaced it.
     */
    private CharSequence mDefaultOptionsText;

    public ItemDetailDescriptionView(Context context, ActivityNav.ActivityStarter fragmentStarter, int accentColor){
        super(context);
        // Inflated with this as parent only to get matching layout params; attachToRoot is false,
        // so the view is added explicitly once every child has been looked up.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_item_detail_desc , this , false);

        mFragmentStarter = fragmentStarter;
        mAccentColor = accentColor;
        mDescriptionView = (TextView) view.findViewById(R.id.descriptionTextView);
        mOptionsText = (TextView) view.findViewById(R.id.options_text);
        // Read before init runs, because init may overwrite this text.
        mDefaultOptionsText = mOptionsText.getText();
        mContainsView = (TextView) view.findViewById(R.id.containsTextView);
        mContainsLayout = (RelativeLayout) view.findViewById(R.id.containsLayout);
        mBadgeLayout = (ViewGroup) view.findViewById(R.id.badge_layout);
        mBadgeList = (ViewGroup) view.findViewById(R.id.badge_list);
        mOptionsLayout = (RelativeLayout) view.findViewById(R.id.options_layout);
        mOptionsFlowLayout = (FlowLayout) view.findViewById(R.id.optionsFlowLayout);
        addView(view);
    }

    /**
     * Refills every section from menuItem and orderItem; browseOnly hides order state, and
     * isUpdating is only passed on to the options screen. orderItem is dereferenced whenever the
     * item has several prices or any options, so in those cases it cannot be null.
     */
    public void init(Restaurant restaurant, int menuType, MenuItem menuItem, OrderMenuItem orderItem, boolean browseOnly,
                     final boolean isUpdating , boolean isDisplayPriceLevelFirst) {
        final Context context = getContext();
        final Resources resources = getResources();

        mMenuItem = menuItem;

        // Cleared first so a repeated init does not add a second set of bubbles.
        mOptionsFlowLayout.removeAllViews();

        mDescriptionView.setText(mMenuItem.getDescription());
        // Ingredients are joined with ", " and end with a period, e.g. " Salt" and "Pepper "
        // become "Salt, Pepper."; with no ingredients the row is hidden.
        if(mMenuItem.getIngredients() == null || mMenuItem.getIngredients().isEmpty()) {
            mContainsLayout.setVisibility(GONE);
        } else {
            StringBuilder ingredients = new StringBuilder();
            String delimeter = "";
            for(Ingredients ingredient : mMenuItem.getIngredients()) {
                ingredients.append(delimeter);
                delimeter = ", ";
                ingredients.append(ingredient.getName().trim());
            }
            delimeter = ".";
            ingredients.append(delimeter);
            mContainsLayout.setVisibility(VISIBLE);
            mContainsView.setText(ingredients.toString());
        }


        // Badges are collected as icon/label pairs in a fixed order: preparation time, then item
        // discount, then the item's own badges.
        List<Pair<Drawable , String>> allBadges = new ArrayList<>();

        int prepTimeInMinutes = menuItem.getPrepTimeInMinutes();
        if( prepTimeInMinutes > 0 ) {
            allBadges.add(new Pair<>(ContextCompat.getDrawable(context,R.drawable.badge_timer_red),
                    resources.getString(R.string.msg_prepare_time, prepTimeInMinutes)));
        }
        RestaurantDiscount discount = restaurant.getDiscount(menuType);
        // The discount badge appears only when the restaurant has a discount for this menu type,
        // that discount applies per item rather than to the whole order, and the item is flagged
        // as discounted.
        if( discount != null && ! discount.isOrderDiscount() && mMenuItem.hasDiscount() ) {
            allBadges.add(new Pair<>(ContextCompat.getDrawable(context,R.drawable.badge_discount), discount.getName()));
        }

        // Set to true when a size bubble is added; option and special-instruction bubbles reset it
        // to false. The membership bubble leaves it unchanged. Its final value picks the heading
        // text.
        boolean hasOnlySizeModifier = false;
        for(Badge badge : mMenuItem.getBadges()) {
            String name = badge.getName();
            // A badge name may include a file extension, and the part before the first dot is used
            // as a drawable name, e.g. "vegan.png" becomes "vegan". Names with no matching
            // drawable (getIdentifier returns 0) are skipped.
            int index = name.indexOf(".");
            if(index != -1) {
                name = name.substring(0, index);
            }
            int id = resources.getIdentifier(name, "drawable", context.getPackageName());
            if(id != 0) {
                allBadges.add(new Pair<>(ContextCompat.getDrawable(context,id), badge.getLabel() ));
            }
        }
        // Emptied on every init, and the badge row is hidden when nothing was collected.
        mBadgeList.removeAllViews();
        if(allBadges.isEmpty()) {
          mBadgeLayout.setVisibility(GONE);
        } else {
            LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
            mBadgeLayout.setVisibility(VISIBLE);
            for(Pair<Drawable , String> badgePair : allBadges) {
                View badgeView = layoutInflater.inflate(R.layout.layout_badge , mBadgeList , false);
                ImageView imageView = (ImageView) badgeView.findViewById(R.id.badget_icon);
                Drawable img = badgePair.first ;
                imageView.setBackground(img);
                TextView textView = (TextView) badgeView.findViewById(R.id.badget_desc);
                textView.setText(badgePair.second) ;
                mBadgeList.addView(badgeView);
            }
        }
        // addedView records whether any bubble was added and drives the visibility of the options
        // section. page numbers option bubbles in the order they are added, price-level options
        // first and then item options, and that number becomes the page index the options screen
        // opens.
        boolean addedView = false;
        int page = 0;

        // A size bubble appears only when the item has more than one price to choose from.
        if(mMenuItem.getPrices().size() > 1) {
            hasOnlySizeModifier = true;
            TextView sizeTextView = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int)resources.getDimension(R.dimen.items_detail_discription_fragment_coptions_height) + 20);
            params.setMargins(Utils.dpToPx(context, 2),  Utils.dpToPx(context, 5),  Utils.dpToPx(context, 2),  Utils.dpToPx(context, 5));

            // There are three size states: browsing shows a plain size label; ordering with a
            // chosen price shows the size and short price; ordering with no price yet shows a
            // starred label in the accent color.
            if (! browseOnly) {
                Price price = orderItem.getPrice();
                if (price != null) {
                    String calories = "";
                    if (restaurant.getPreferences().getDisplayCalCountFlag()) {
                        // Calories are appended only when the restaurant enables them and the
                        // price has a count, e.g. " ( 350 )".
                        calories = (price.getCalCount() == null) ? "" :
                                " ( " + String.valueOf(price.getCalCount() + " )");
                    }
                    // Formatted with Locale.US so the output does not depend on the device locale.
                    String textToShow = String.format(Locale.US, context.getString(R.string.label_for_formatted),
                            price.getSize(), Utils.formatShortPrice(price.getAmount())) + calories;

                    setStandardParamToTextView(sizeTextView, textToShow, resources, R.color.options_text_color, params);

                    addBlackArrowToTextView(context, sizeTextView);
                } else {
                    String textToShow = context.getString(R.string.lbl_size_with_star);
                    sizeTextView.setText(textToShow);
                    sizeTextView.setTextColor(mAccentColor);
                    setStandardParamToTextView(sizeTextView, params, textToShow, resources, mAccentColor);

                    addArrowRedToTextView(context, sizeTextView);
                }
            } else {
                setStandardParamToTextView(sizeTextView, context.getString(R.string.lbl_size), resources, R.color.options_text_color, params);
                sizeTextView.setTextColor(ContextCompat.getColor(context, R.color.options_text_color));

                addBlackArrowToTextView(context, sizeTextView);
            }
            sizeTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the Size page with no page index.
                    ActivityNav.gotoMenuItemOptions((BaseActivity) context , mFragmentStarter, REQUEST_CODE_EDIT_OPTION,
                            restaurant, menuType, mMenuItem, PageEnum.PageType.Size, null, orderItem, browseOnly,isUpdating);
                }
            });
            mOptionsFlowLayout.addView(sizeTextView);
            addedView = true;
            // Read again regardless of browseOnly; price-level option bubbles appear only when a
            // price is chosen, isDisplayPriceLevelFirst is set and that price has options.
            Price price = orderItem.getPrice();
            if(price != null) {
            List<MenuItemOption> options = price.getOptions();

            if(isDisplayPriceLevelFirst && (options.size() > 0)) {
                for (final MenuItemOption option : options) {
                    TextView priceLeveOptionsTv = new TextView(context);
                    String text = option.getName();
                    List<OrderMenuItem> allSelectedOptions = orderItem.getAllOptions();

                    // Descending by parent menu item id, so selections of one group are adjacent
                    Collections.sort(allSelectedOptions, new Comparator<OrderMenuItem>() {
                        @Override
                        public int compare(OrderMenuItem lhs, OrderMenuItem rhs) {
                            return lhs.getParentMenuItemId() > rhs.getParentMenuItemId() ? -1 : (lhs.getParentMenuItemId() < rhs.getParentMenuItemId()) ? 1 : 0;
                        }
                    });


                    // Walks the grouped selections that belong to this option. Consecutive matches
                    // with the same parent id increase the count, and a different parent resets it
                    // to 1. One match shows the selected item's name; more matches show "N
                    // OptionName", e.g. two selections under parent 7 give "2 Sauces". With no
                    // match the text stays the option name.
                    int parentId = -1;
                    int quantityInOneGroup = 1;
                    for (OrderMenuItem selectedMenuItem : allSelectedOptions) {
                        List<MenuItem> notSelectedItems = option.getItems();
                        for (MenuItem optionItem : notSelectedItems) {
                            if (selectedMenuItem.getMenuItemId() == optionItem.getId()) {
                                if (parentId == selectedMenuItem.getParentMenuItemId()) {
                                    quantityInOneGroup++;
                                } else {
                                    quantityInOneGroup = 1;
                                }
                                text = quantityInOneGroup > 1 ? "" + quantityInOneGroup + " " + option.getName() : selectedMenuItem.getName();
                                parentId = selectedMenuItem.getParentMenuItemId();
                            }
                        }
                    }
                    // Optional options get black text and a black arrow. A required option whose
                    // text changed, meaning something was selected, gets a star but stays black. A
                    // required option with nothing selected gets a star plus accent text and
                    // arrow.
                    if(option.getMinQuantity() == 0){
                        setStandardParamToTextView(priceLeveOptionsTv, text, resources, R.color.options_text_color, params);

                        addBlackArrowToTextView(context, priceLeveOptionsTv);
                    }
                    else if(!text.equals(option.getName()))
                    {
                        text = text + " *";
                        setStandardParamToTextView(priceLeveOptionsTv, text, resources, R.color.options_text_color, params);

                        addBlackArrowToTextView(context, priceLeveOptionsTv);
                    }else{
                        text = text + " *";

                        setStandardParamToTextView(priceLeveOptionsTv, params, text, resources, mAccentColor);

                        addArrowRedToTextView(context, priceLeveOptionsTv);

                    }

                    // The tag holds this bubble's page index; the click handler reads it back so
                    // each bubble opens its own page.
                    priceLeveOptionsTv.setTag(page);
                    priceLeveOptionsTv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNav.gotoMenuItemOptions((BaseActivity) context , mFragmentStarter, REQUEST_CODE_EDIT_OPTION,
                                    restaurant, menuType, mMenuItem, PageEnum.PageType.Option, (Integer) v.getTag(), orderItem, browseOnly,isUpdating);
                        }
                    });
                    mOptionsFlowLayout.addView(priceLeveOptionsTv);
                    ++page;
                }
            }}
        }

        // Item-level options follow the price-level ones and continue the same page numbering.
        if(mMenuItem.getOptions() != null && mMenuItem.getOptions().size() > 0) {
            hasOnlySizeModifier = false;
            for (int i = 0; i < mMenuItem.getOptions().size(); i++) {
                MenuItemOption menuItemOption = mMenuItem.getOptions().get(i);

                //only selected option
                int num = 0;
                String optionName = null;
                // Adds up the quantities of common-option selections whose item belongs to this
                // option; the break stops after the first matching item per selection. optionName
                // keeps the name from the last match.
                for (OrderMenuItem orderOption : orderItem.getCommonOptions()) {
                    for (MenuItem mi : menuItemOption.getItems()) {
                        if (orderOption.getMenuItemId() == mi.getId()) {
                            optionName = mi.getName();
                            num += orderOption.getOrderItemQuantity();
                            break;
                        }
                    }
                }
                // A total above one replaces the name with a count, e.g. quantities 1 and 2 give
                // "3 Toppings", and a single selection of quantity 2 gives "2 Toppings".
                if (num > 1) {
                    optionName = "" + num + " " + menuItemOption.getName();
                }

                TextView sizeTextView = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        (int) resources.getDimension(R.dimen.items_detail_discription_fragment_coptions_height)+20);
                params.setMargins(Utils.dpToPx(context, 2), Utils.dpToPx(context, 5), Utils.dpToPx(context, 2), Utils.dpToPx(context, 5));

                // Only required options get state-dependent styling while ordering. A star is
                // added only when nothing is selected, and the accent color is used only when
                // orderItem reports the requirement unmet. In browse mode, and for optional
                // options, the bubble is plain black with no star.
                if (!browseOnly && (menuItemOption.getMinQuantity() > 0)) {
                    if (orderItem.isMandatorySatisfied(menuItemOption)) {
                        String text = (optionName == null) ? menuItemOption.getName() + " *" : optionName;
                        setStandardParamToTextView(sizeTextView, text, resources, R.color.options_text_color, params);

                        addBlackArrowToTextView(context, sizeTextView);

                    } else if (menuItemOption.getMinQuantity() > 0) {
                                String text = (optionName == null) ? menuItemOption.getName() + " *" : optionName;
                                setStandardParamToTextView(sizeTextView, params, text, resources, mAccentColor);

                                addArrowRedToTextView(context, sizeTextView);

                            }
                } else {
                    String text = (optionName == null) ? menuItemOption.getName() : optionName;
                    setStandardParamToTextView(sizeTextView, text, resources, R.color.options_text_color, params);

                    addBlackArrowToTextView(context, sizeTextView);
                }
                sizeTextView.setTag(page);
                sizeTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNav.gotoMenuItemOptions((BaseActivity) context , mFragmentStarter, REQUEST_CODE_EDIT_OPTION,
                                restaurant, menuType, mMenuItem, PageEnum.PageType.Option, (Integer) v.getTag(), ((OrderHolder)context).getOrderItem() , browseOnly,isUpdating);
                    }
                });
                mOptionsFlowLayout.addView(sizeTextView);
                addedView = true;
                ++page;
            }
        }
        // The special-instructions bubble appears only while ordering a customizable item, and it
        // always opens its page with browseOnly false.
        if(!browseOnly && mMenuItem.isCustomizable()) {
            hasOnlySizeModifier = false;
            TextView sizeTextView = new TextView(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) resources.getDimension(R.dimen.items_detail_discription_fragment_coptions_height)+20);
            params.setMargins(Utils.dpToPx(context, 2), Utils.dpToPx(context, 5), Utils.dpToPx(context, 2), Utils.dpToPx(context, 5));


            String instructionsText = context.getString(R.string.label_special_instructions);
            setStandardParamToTextView(sizeTextView, instructionsText, resources, R.color.options_text_color, params);

            Drawable img = ContextCompat.getDrawable(context, R.drawable.special_instructions);
            // mutate gives this drawable its own state, so the tint does not spread to other users
            // of the same resource.
            img.mutate();
            img.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.main_text_color), PorterDuff.Mode.SRC_IN));
            // setCompoundDrawables uses these explicit bounds instead of the intrinsic size: 5 to
            // 14 dp across and 1 to 10 dp down, a 9 by 9 dp icon.
            img.setBounds(Utils.dpToPx(context, 5), Utils.dpToPx(context, 1), Utils.dpToPx(context, 14), Utils.dpToPx(context, 10));
            sizeTextView.setCompoundDrawables(null, null, img, null);
            sizeTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNav.gotoMenuItemOptions((BaseActivity) context , mFragmentStarter, REQUEST_CODE_EDIT_OPTION,
                            restaurant, menuType, mMenuItem, PageEnum.PageType.SpecialInstruction, null, ((OrderHolder)context).getOrderItem() , false,isUpdating);
                }
            });
            mOptionsFlowLayout.addView(sizeTextView);
            addedView = true;
        }

        final OrderServiceManager orderManager = ((BaseActivity)context).getOrderManager();
        // The membership bubble needs ordering mode and membership payment support for this
        // restaurant and menu type. An order item that already has a code keeps the bubble visible
        // even when the restaurant ignores membership codes.
        if(!browseOnly && orderManager.supportsMembershipPayments(restaurant, menuType) &&
                ( ! orderManager.isMembershipCodeIgnored(restaurant) || ! TextUtils.isEmpty(orderItem.getMembershipCode())) ) {
            TextView textView = new TextView(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) resources.getDimension(R.dimen.items_detail_discription_fragment_coptions_height)+20);
            params.setMargins(Utils.dpToPx(context, 2), Utils.dpToPx(context, 5), Utils.dpToPx(context, 2), Utils.dpToPx(context, 5));


            String instructionsText = context.getString(R.string.label_membership);
            setStandardParamToTextView(textView, instructionsText, resources, R.color.options_text_color, params);

            Drawable img = ContextCompat.getDrawable(context, R.drawable.special_instructions);
            img.mutate();
            img.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.main_text_color), PorterDuff.Mode.SRC_IN));
            img.setBounds(Utils.dpToPx(context, 5), Utils.dpToPx(context, 1), Utils.dpToPx(context, 17), Utils.dpToPx(context, 10));
            textView.setCompoundDrawables(null, null, img, null);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restaurant and menu type are re-read from the host activity at click time
                    // rather than taken from init's arguments.
                    Restaurant restaurant = ((MenuItemDetailActivity)context).getRestaurant();
                    int menuType = ((MenuItemDetailActivity)context).getMenuType();
                    ActivityNav.gotoMenuItemOptions((BaseActivity) context , mFragmentStarter,
                            REQUEST_CODE_EDIT_OPTION,
                            restaurant,
                            menuType,
                            mMenuItem,
                            PageEnum.PageType.MembershipCode,
                            null,
                            ((OrderHolder)context).getOrderItem() ,
                            false,
                            isUpdating);
                }
            });
            mOptionsFlowLayout.addView(textView);
            addedView = true;
        }


        mOptionsLayout.setVisibility(addedView ? VISIBLE : GONE);
        // The heading switches to the options label once any bubble is shown, unless only size
        // modified it; e.g. size plus membership keeps the default text, while membership alone
        // switches it.
        if(addedView && !hasOnlySizeModifier) {
            mOptionsText.setText(context.getString(R.string.label_option_text_options));
        } else {
            mOptionsText.setText(mDefaultOptionsText);
        }
    }

    /**
     * Mutated before tinting with the accent color, so the shared arrow drawable used by untinted
     * bubbles keeps its own color. The bounds span 12 by 9 dp.
     */
    protected void addArrowRedToTextView(Context context, TextView priceLeveOptionsTv) {
        Drawable img = ContextCompat.getDrawable(context, R.drawable.arrow_expand_detail);
        img.mutate();
        img.setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));
        img.setBounds(Utils.dpToPx(context, 5), Utils.dpToPx(context, 1), Utils.dpToPx(context, 17), Utils.dpToPx(context, 10));
        priceLeveOptionsTv.setCompoundDrawables(null, null, img, null);
    }

    /**
     * Takes a color resource id and resolves it through the view's context. Its parameter order
     * differs from the color-int overload, because both end in an int; passing a resource id to
     * the other overload would use the id itself as a color.
     */
    protected void setStandardParamToTextView(TextView priceLeveOptionsTv, String textToShow, Resources resources,
                                              @ColorRes int color, LinearLayout.LayoutParams params) {
        setStandardParamToTextView(priceLeveOptionsTv, params, textToShow, resources,
                ContextCompat.getColor(priceLeveOptionsTv.getContext(), color));

    }
    /**
     * Applies the shared bubble style and sets the text last. The given layout params object can
     * be shared by several bubbles, as with the price-level bubbles that reuse the size bubble's
     * params.
     */
    protected void setStandardParamToTextView(TextView priceLeveOptionsTv, LinearLayout.LayoutParams params, String textToShow, Resources resources,
                                              @ColorInt int color) {
        final Context context = priceLeveOptionsTv.getContext();

        priceLeveOptionsTv.setLayoutParams(params);
        priceLeveOptionsTv.setPadding(0, Utils.dpToPx(context, 5), Utils.dpToPx(context, 5), Utils.dpToPx(context, 5));
        // getDimension already returns pixels, so the pixel unit prevents a second density
        // scaling.
        priceLeveOptionsTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.option_bubble_text_size));
        priceLeveOptionsTv.setBackgroundResource(R.drawable.border_with_shadow);
        priceLeveOptionsTv.setGravity(Gravity.CENTER);
        priceLeveOptionsTv.setSingleLine(true);
        priceLeveOptionsTv.setTypeface(FontFactory.getInstance().getTypeface(context, FontFactory.FONT_MAIN_TEXT));
        priceLeveOptionsTv.setTextColor(color);
        priceLeveOptionsTv.setText(textToShow);
    }

    /**
     * No mutate or color filter is applied, so the arrow keeps the drawable's own color; its
     * bounds match the accent arrow so both kinds of bubble line up.
     */
    protected void addBlackArrowToTextView(Context context, TextView priceLeveOptionsTv) {
        Drawable img = ContextCompat.getDrawable(context, R.drawable.arrow_expand_detail);
        img.setBounds(Utils.dpToPx(context, 5), Utils.dpToPx(context, 1), Utils.dpToPx(context, 17), Utils.dpToPx(context, 10));
        priceLeveOptionsTv.setCompoundDrawables(null, null, img, null);
    }
}
