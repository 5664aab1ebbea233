/*
 * Builds the description part of a menu item detail screen. The constructor inflates a layout
 * once, and init fills it with the description, an ingredients line, a row of badges and a flow of
 * tappable option chips, using a restaurant, a menu item and the current order item. Each chip's
 * click goes through gotoMenuItemOptions to ActivityNav, passing a page type and, for option
 * chips, a page index stored as the view's tag. init and its click handlers cast the context to
 * Activity, BaseActivity, OrderHolder and MenuItemDetailActivity, so the host must be all of
 * these.
 */
package com.lorlalin.core.ui.widgets;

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
import com.lorlalin.core.options.PageEnum.PageType;
import com.lorlalin.core.ui.FontFactory;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Implements Consts so that constants such as REQUEST_CODE_EDIT_OPTION can be used unqualified in
 * gotoMenuItemOptions.
 */
public class ItemDetailDescriptionView extends FrameLayout implements Consts {

    private TextView mDescriptionView;
    
    private TextView mContainsView;
    private RelativeLayout mContainsLayout;

    private RelativeLayout mOptionsLayout;
    private TextView mOptionsText;
    
    private ViewGroup mBadgeLayout;
    private ViewGroup mBadgeList;

    /**
     * Set by init and read by gotoMenuItemOptions, so chip clicks always open the options of the
     * item last passed to init.
     */
    private MenuItem mMenuItem;
    private FlowLayout mOptionsFlowLayout;
    /**
     * Colour int, not a resource id. It marks chips whose required choice is still missing (text
     * colour and arrow tint).
     */
    private int mAccentColor;
    
    public ItemDetailDescriptionView(final Context context, int accentColor){
    	super(context);
        
    	// Inflated with attachToRoot false and added at the end of the constructor. Child views
    	// are looked up on v, which works before it is attached.
    	View v = LayoutInflater.from(context).inflate(R.layout.fragment_item_detail_desc, this, false);
        mAccentColor = accentColor;
    	
        mDescriptionView = (TextView) v.findViewById(R.id.descriptionTextView);
		mOptionsText = (TextView) v.findViewById(R.id.options_text);
		mContainsView = (TextView) v.findViewById(R.id.containsTextView);
		mContainsLayout = (RelativeLayout) v.findViewById(R.id.containsLayout);
		mBadgeLayout = (ViewGroup) v.findViewById(R.id.badge_layout);
		mBadgeList = (ViewGroup) v.findViewById(R.id.badge_list);

		mOptionsLayout = (RelativeLayout) v.findViewById(R.id.options_layout);
    	mOptionsFlowLayout = (FlowLayout) v.findViewById(R.id.optionsFlowLayout);
    	addView(v);
    }


    /**
     * isDisplayPriceLevelFirst adds chips for the options of the selected price right after the
     * size chip. When browseOnly is false, orderItem must be non-null because its price and
     * options are read.
     */
    public void init(final Restaurant restaurant, final int menuType, final MenuItem menuItem, final OrderMenuItem orderItem, final boolean browseOnly, final boolean isUpdating, boolean isDisplayPriceLevelFirst)
    {
        Context context = getContext();
        Resources res = getResources();
    	this.mMenuItem = menuItem;

        // Clears chips from an earlier call so that calling init again does not add duplicates.
        // The badge list is cleared the same way further down.
        mOptionsFlowLayout.removeAllViews();
        
        mDescriptionView.setText(this.mMenuItem.getDescription());

        // Print the ingredients
        if(this.mMenuItem.getIngredients() == null || this.mMenuItem.getIngredients().isEmpty()) {
            mContainsLayout.setVisibility(View.GONE);
        } else {
            StringBuilder ingredients = new StringBuilder();
            // The separator is empty before the first name and ", " after it, so names "Egg " and
            // "Milk" become "Egg, Milk." after trimming and the closing period.
            String separator = "";
            for(Ingredients ing : this.mMenuItem.getIngredients()) {
                ingredients.append(separator);
                separator = ", ";
                ingredients.append(ing.getName().trim());
            }
            ingredients.append(".");

            mContainsLayout.setVisibility(View.VISIBLE);
            mContainsView.setText(ingredients.toString());
        }

        // Collect the menuitem badges
        List<Pair<Drawable,String>> allBadges = new ArrayList<Pair<Drawable, String>>();

        // Perhaps show the food prep time?
        int prepTimeTotal = menuItem.getPrepTimeInMinutes();
        // The prep-time badge appears only for a positive minute count. Zero or a negative value
        // adds nothing.
        if(prepTimeTotal > 0) {
            Drawable icon = ContextCompat.getDrawable(context, R.drawable.badge_timer_red);
            allBadges.add(new Pair<Drawable, String>(icon, res.getString(R.string.msg_prepare_time, prepTimeTotal)));
        }

        RestaurantDiscount discount = restaurant.getDiscount(menuType);
        // A discount badge needs a menu-type discount that applies per item rather than to the
        // whole order, and an item flagged as discounted.
        if(discount != null && !discount.isOrderDiscount() && mMenuItem.hasDiscount()) {
            Drawable icon = ContextCompat.getDrawable(context, R.drawable.badge_discount);
            allBadges.add(new Pair<Drawable, String>(icon, discount.getName()));
        }

        // Set true when a size chip is made, and cleared by common-option or special-instruction
        // chips but not by the membership chip. At the end it decides whether the header switches
        // to the options label.
        boolean hasOnlySizeModifier = false;

        for(Badge badge: mMenuItem.getBadges()){
            int id = 0;
            String descriptiveName = badge.getName();
            String searchKey = ".";
            // The badge name up to its first dot is the drawable resource name. For example,
            // "vegan.png" looks up drawable "vegan", and a name without a dot is used whole.
            int idx = descriptiveName.indexOf(searchKey);
            if(idx != -1){
                descriptiveName = descriptiveName.substring(0, idx);
            }

            id = res.getIdentifier(descriptiveName
                    , "drawable"
                    , context.getPackageName());

            // getIdentifier returns 0 when no drawable has that name, so such a badge is skipped
            // silently rather than shown without an icon.
            if(id != 0){
                Drawable img = ContextCompat.getDrawable(context, id);
                allBadges.add(new Pair<Drawable, String>(img, badge.getLabel()));
            }

        }

        mBadgeList.removeAllViews();

        if(allBadges.isEmpty()) {
            mBadgeLayout.setVisibility(View.GONE);
        } else {
            // The inflater comes from the context cast to Activity, which is needed only when at
            // least one badge is shown.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            mBadgeLayout.setVisibility(View.VISIBLE);

            for(Pair<Drawable, String> p : allBadges) {
                View badgeView = inflater.inflate(R.layout.layout_badge, mBadgeList, false);

                ImageView icon = (ImageView) badgeView.findViewById(R.id.badget_icon);
                // The badge drawable is set as the background, so it is stretched to the
                // ImageView's bounds.
                icon.setBackground(p.first);

                TextView text = (TextView)badgeView.findViewById(R.id.badget_desc);
                text.setText(p.second);
                mBadgeList.addView(badgeView);
            }
        }

        TextView label;
        LinearLayout.LayoutParams fparams;
        boolean addedView = false;
        // One running page index is shared by the price-level option chips and the common option
        // chips. With two price-level options taking 0 and 1, the first common option chip gets 2.
        int page_number = 0;
        // A size chip appears only when the item has more than one price. A single price needs no
        // choice.
        if( mMenuItem.getPrices().size() > 1 ) {
        	hasOnlySizeModifier = true;
        	label = new TextView(context);
            /** Defining the LayoutParams of the TextView */
            fparams = new LinearLayout.LayoutParams(
        			LayoutParams.WRAP_CONTENT,(int) res.getDimension(R.dimen.items_detail_discription_fragment_coptions_height)+20);
        	// The chip height is the option dimension plus 20 raw pixels. The margins are 2 dp
        	// left and right and 5 dp top and bottom, and they are repeated for every chip kind
        	// below.
        	fparams.setMargins(Utils.dpToPx(context, 2), Utils.dpToPx(context, 5), Utils.dpToPx(context, 2), Utils.dpToPx(context, 5));
        	if (browseOnly == false) {
        	    Price p = orderItem.getPrice();
    	    	if (p != null) {
    	    	    String calorieCount = "";
    	    	    if (restaurant.getPreferences().getDisplayCalCountFlag()==false) {
    	    	        calorieCount = "";
    	    	    } else {
    	    	        // With a count of 250 the suffix is " ( 250 )". It is empty when the
    	    	        // restaurant turns calorie display off or the price has no count.
    	    	        calorieCount = (p.getCalCount()==null) ? "" : (" ( " +String.valueOf(p.getCalCount()+" )"));
    	    	    }
					// Locale.US keeps number formatting in the template fixed whatever the device
					// locale is. The formatted size and short price come before the calorie
					// suffix.
					String text = String.format(
							Locale.US,
							context.getString(R.string.label_for_formatted),
							p.getSize(),
							Utils.formatShortPrice(p.getAmount()))
							+ calorieCount;
    	    	    setStandardParamToTextView(label, text, res, R.color.options_text_color, fparams);
    	    	    addBlackArrowToTextView(context, label);
    	    	} else {
					// No price chosen yet: the starred size label in the accent colour with a red
					// arrow shows that a size is still required.
					String text = context
							.getString(R.string.lbl_size_with_star);
    	    		label.setText(text);
    	    		label.setTextColor(mAccentColor);
    	    		setStandardParamToTextView(label, fparams, text, res, mAccentColor);
    	    		addArrowRedToTextView(context, label);
				}
        	} else {
        		// In browse-only mode the size chip shows the plain size label with a black arrow,
        		// without reading the order item.
        		setStandardParamToTextView(label,
        								   context.getString(R.string.lbl_size),
        								   res, R.color.options_text_color, fparams);
        		label.setTextColor(ContextCompat.getColor(context, R.color.options_text_color));
        		addBlackArrowToTextView(context, label);
			}
        	label.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The size page needs no page index, so the tag is null.
                    gotoMenuItemOptions(PageType.Size, restaurant, menuType,
                            null, orderItem, browseOnly, (BaseActivity) context,
                            isUpdating);

                }
            });
            mOptionsFlowLayout.addView(label);
            addedView = true;

            // Only the options of the price already chosen in the order item become chips here,
            // and only when isDisplayPriceLevelFirst is set.
            Price p = orderItem.getPrice();
            if (p != null) {
                List<MenuItemOption> options = p.getOptions();
                if (isDisplayPriceLevelFirst && options.size() > 0) {
            		for (MenuItemOption op : options) {
            			TextView optionLabel = new TextView(context);
						String text = op.getName();
						int amount = 1;
						int lastParentId = -1;
						List<OrderMenuItem> allSelectedOptions = orderItem.getAllOptions();
                        // Sorting by parent menu item id, descending, puts selections from the
                        // same parent group next to each other, which the lastParentId counting
                        // below relies on.
                        Collections.sort(allSelectedOptions, new Comparator<OrderMenuItem>() {
                            public int compare(OrderMenuItem o1, OrderMenuItem o2) {
                                if (o1.getParentMenuItemId() > o2.getParentMenuItemId()) {
                                	return -1;
                                } else if (o1.getParentMenuItemId() < o2.getParentMenuItemId()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                         });
						for (OrderMenuItem selectedOption : allSelectedOptions) {
                        	List<MenuItem> itemList = op.getItems();
                        	for (MenuItem optionItem : itemList) {
                        		// For example, two selections with parent 7 that both match items
                        		// of this option give amount 1 and then 2, so text becomes "2 "
                        		// plus the option name. A later match under another parent resets
                        		// amount to 1 and text to that selection's name.
                        		if (selectedOption.getMenuItemId() == optionItem.getId()){
                        			// count repeated selections within the same parent group
                        			if (lastParentId == selectedOption.getParentMenuItemId()){
                        				amount++;
                        			} else {
                        				amount = 1;
                        			}
                        			text = amount>1 ? amount + " " + op.getName() : selectedOption.getName();
                        			lastParentId = selectedOption.getParentMenuItemId();
                        		}
                        	}
                        }

						// Optional options get a plain chip. Required ones get a star, and show as
						// still missing (accent colour, red arrow) only while text still equals
						// the option name. This includes a single selection whose name equals the
						// option name.
						if (op.getMinQuantity() == 0) {
							setStandardParamToTextView(optionLabel, text, res, R.color.options_text_color, fparams);
                            addBlackArrowToTextView(context, optionLabel);
						} else if (!text.equals(op.getName())) {
							text += " *";
							setStandardParamToTextView(optionLabel, text, res, R.color.options_text_color, fparams);
							addBlackArrowToTextView(context, optionLabel);
						} else {
							text += " *";
							setStandardParamToTextView(optionLabel, fparams, text, res, mAccentColor);
							addArrowRedToTextView(context, optionLabel);
						}
                        // the options page index is stored as the view tag
						optionLabel.setTag(page_number);
						optionLabel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								gotoMenuItemOptions(PageType.Option, restaurant,
										menuType, (Integer) v.getTag(), orderItem,
										browseOnly, (BaseActivity) context,
										isUpdating);
							}
						});
						mOptionsFlowLayout.addView(optionLabel);
						page_number += 1;
            		}
            	}
            }
        	
        }

        // Common options come from the menu item itself, whatever price is selected, and are
        // counted against orderItem.getCommonOptions().
        List<MenuItemOption> options = mMenuItem.getOptions();
        if( options !=null && options.size()>0 ) {
        	hasOnlySizeModifier = false;
        	for( int idx=0;idx<mMenuItem.getOptions().size();idx++ ) {
                // the options page index is stored as the view tag
            	MenuItemOption op = mMenuItem.getOptions().get(idx);
        		String selectionText = null;
        		int quantity = 0;

        		for (OrderMenuItem selectedOption : orderItem.getCommonOptions()) {
        			for (MenuItem optionItem : op.getItems()) {
        				if( selectedOption.getMenuItemId() == optionItem.getId() ) {
        					selectionText = optionItem.getName();
        					// break only leaves the inner loop, so quantities from every matching
        					// selection add up in quantity. selectionText keeps the name of the last
        					// match. With quantity = 3 the chip reads "3 Sauces".
        					quantity+=selectedOption.getOrderItemQuantity();
        					break;
        				}
        			}
        		}

                // One selected unit shows the chosen item's name. More than one shows the total
                // with the option name, e.g. "3 Sauces".
                if( quantity>1) {
                    selectionText = "" + quantity + " " + op.getName();
                }

        		label = new TextView(context);
                /** Defining the LayoutParams of the TextView */
                fparams = new LinearLayout.LayoutParams(
                		LayoutParams.WRAP_CONTENT,(int) res.getDimension(R.dimen.items_detail_discription_fragment_coptions_height)+20);
        		fparams.setMargins(
								Utils.dpToPx(context, 2),
								Utils.dpToPx(context,
								5), Utils
								.dpToPx(context, 2), Utils.dpToPx(context, 5));
                // A star marks a required option only while nothing is selected. The accent colour
                // is used when the order item reports the requirement unmet. Browse-only and
                // optional chips are always plain.
                if (browseOnly == false && op.getMinQuantity() > 0) {

					if (orderItem.isMandatorySatisfied(op)) {
						String text = ((selectionText == null) ? op.getName() + " *"
								: selectionText);
						setStandardParamToTextView(label, text, res, R.color.options_text_color, fparams);
						addBlackArrowToTextView(context, label);
					} else if (op.getMinQuantity() > 0) {
						String text = ((selectionText == null) ? op.getName() + " *"
								: selectionText);
						setStandardParamToTextView(label, fparams, text, res, mAccentColor);
        	    		addArrowRedToTextView(context, label);
					}
                } else {
                	String text = ((selectionText == null) ? op.getName() : selectionText);
            		setStandardParamToTextView(label, text, res, R.color.options_text_color, fparams);
            		addBlackArrowToTextView(context, label);
                }
                label.setTag(page_number);
                label.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order item is read from the OrderHolder context at click time,
                        // unlike the price-level chips, which keep the orderItem passed to init.
                        gotoMenuItemOptions(PageType.Option, restaurant, menuType,
                            (Integer) v.getTag(), ((OrderHolder) context).getOrderItem(), browseOnly,
                            (BaseActivity) context, isUpdating);
                    }
                    
                });
                mOptionsFlowLayout.addView(label);
                addedView = true;
                page_number += 1;
            }
        }
        
        // The special-instructions chip is offered only when ordering, not browsing, and only for
        // customizable items.
        if (!browseOnly && mMenuItem.isCustomizable()) {
            hasOnlySizeModifier = false;
            
            label = new TextView(context);
            /** Defining the LayoutParams of the TextView */
            fparams = new   LinearLayout.LayoutParams(
                         LayoutParams.WRAP_CONTENT,(int) res.getDimension(R.dimen.items_detail_discription_fragment_coptions_height)+20);
            fparams.setMargins(
							Utils.dpToPx(context, 2),
							Utils.dpToPx(context,
							5), Utils
							.dpToPx(context, 2), Utils.dpToPx(context, 5));
			String specialInstructionsText = context.getString(R.string.label_special_instructions);
			setStandardParamToTextView(label, specialInstructionsText, res, R.color.options_text_color, fparams);
            Drawable img = ContextCompat.getDrawable(context, R.drawable.special_instructions);
            // mutate gives this drawable its own state, so the colour filter does not tint other
            // views that load the same resource.
            img.mutate();
            img.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.main_text_color), PorterDuff.Mode.SRC_IN));
			// The bounds span 5 to 14 dp across and 1 to 10 dp down, a 9 by 9 dp icon, slightly
			// narrower than the 12 dp wide arrow used elsewhere.
			img.setBounds(Utils.dpToPx(context, 5),
					Utils.dpToPx(context, 1), Utils
							.dpToPx(context, 14), Utils.dpToPx(context, 10));
			label.setCompoundDrawables(null, null, img, null);
            label.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // browseOnly is passed as false because this chip exists only outside browse
                    // mode.
                    gotoMenuItemOptions(PageType.SpecialInstruction, restaurant,
                            menuType,
                            null, ((OrderHolder)context).getOrderItem(), false, (BaseActivity) context, isUpdating);

                }
            });
           mOptionsFlowLayout.addView(label);
           addedView = true;
        }
        OrderServiceManager orderManager = ((BaseActivity)context).getOrderManager();
        // The membership chip needs ordering mode and membership payment support. It also needs
        // the membership code not to be ignored for this restaurant, or a code already stored on
        // the order item.
        if(!browseOnly && orderManager.supportsMembershipPayments(restaurant,menuType) && (!orderManager.isMembershipCodeIgnored(restaurant) || !TextUtils.isEmpty(orderItem.getMembershipCode()))) {
            label = new TextView(context);
            /** Defining the LayoutParams of the TextView */
            fparams = new   LinearLayout.LayoutParams(
                         LayoutParams.WRAP_CONTENT, (int) res.getDimension(R.dimen.items_detail_discription_fragment_coptions_height)+20);
            fparams.setMargins(Utils.dpToPx(context, 2), Utils.dpToPx(context, 5), Utils.dpToPx(context, 2), Utils.dpToPx(context, 5));
			String membershipLabel = context.getString(R.string.label_membership);
			setStandardParamToTextView(label, membershipLabel, res, R.color.options_text_color, fparams);

			Drawable img = ContextCompat.getDrawable(context, R.drawable.special_instructions);
            img.mutate();
            img.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.main_text_color), PorterDuff.Mode.SRC_IN));
			img.setBounds(Utils.dpToPx(context, 5),
					Utils.dpToPx(context, 1), Utils
							.dpToPx(context, 17), Utils.dpToPx(context, 10));
			label.setCompoundDrawables(null, null, img, null);

            label.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The restaurant and menu type are taken from MenuItemDetailActivity at click
                    // time instead of the values given to init.
                    gotoMenuItemOptions(PageType.MembershipCode, ((MenuItemDetailActivity)context).getRestaurant(),
                            ((MenuItemDetailActivity)context).getMenuType(),
                            null, ((OrderHolder)context).getOrderItem(), false, (BaseActivity) context, isUpdating);

                }
            });
           mOptionsFlowLayout.addView(label);
           addedView = true;
        }

        // The whole options section is hidden when no chip was added.
        mOptionsLayout.setVisibility( addedView? View.VISIBLE : View.GONE);
        // The header text switches to the options label unless the size chip was the only reason
        // for the section. A size chip plus only a membership chip keeps the existing header.
        if( addedView && !hasOnlySizeModifier ) {
        	mOptionsText.setText(context.getString(R.string.label_option_text_options));
        }
    }

    /**
     * Kiosk mode packs browseOnly into bit 0 and isUpdating into bit 1 (browseOnly false and
     * updating true give 2). That path always opens the tile options at PageType.Size with no
     * index, ignoring pageType and tag. Otherwise both are passed to the normal options screen.
     */
    public void gotoMenuItemOptions(PageType pageType, Restaurant restaurant, int menuType, Integer tag,
            OrderMenuItem orderItem, boolean browseOnly, BaseActivity baseActivity, boolean isUpdating) {
        if(baseActivity.mKioskMode) {
            int flags = browseOnly ? 1 : 0;
            flags = (isUpdating ? flags|2 : flags);

            ActivityNav.gotoTileMenuItemOptions(baseActivity, REQUEST_CODE_EDIT_OPTION, restaurant, menuType, mMenuItem, PageType.Size, null, orderItem, flags);
        } else {
            ActivityNav.gotoMenuItemOptions(baseActivity, REQUEST_CODE_EDIT_OPTION, restaurant, menuType, mMenuItem, pageType, tag, orderItem,
                    browseOnly, isUpdating);
        }
    }

    /**
     * Tints the expand arrow with the accent colour after mutating it, so the shared arrow
     * resource used by black-arrow chips stays untinted.
     */
    protected void addArrowRedToTextView(Context context, TextView textView) {
		Drawable img = ContextCompat.getDrawable(context, R.drawable.arrow_expand_detail);
		img.mutate();
		img.setColorFilter(new PorterDuffColorFilter(mAccentColor, PorterDuff.Mode.SRC_IN));
		// Bounds from 5 to 17 dp across and 1 to 10 dp down give a 12 by 9 dp arrow drawn to the
		// right of the text.
		img.setBounds(Utils.dpToPx(context, 5), Utils.dpToPx(context, 1), Utils.dpToPx(context, 17), Utils.dpToPx(context, 10));
		textView.setCompoundDrawables(null, null, img, null);
	}

    /**
     * This overload takes a colour resource and converts it to a colour int before delegating. The
     * two overloads differ in argument order and colour kind, so passing mAccentColor here would
     * be treated as a resource id.
     */
    protected void setStandardParamToTextView(TextView textView, String textToShow, Resources res, @ColorRes int colorText,
                                              LinearLayout.LayoutParams fparams) {
        Context context = textView.getContext();
        setStandardParamToTextView(textView, fparams, textToShow, res, ContextCompat.getColor(context, colorText));
    }

	/**
	 * Gives every chip the same look: the given layout params, 5 dp padding except on the left,
	 * text size in pixels from a dimension, a bordered background, centred single-line text and
	 * the main font.
	 */
	protected void setStandardParamToTextView(TextView textView, LinearLayout.LayoutParams fparams, String text, Resources res, @ColorInt int colorText) {
	    Context context = textView.getContext();
		textView.setLayoutParams(fparams);
		textView.setPadding(0, Utils.dpToPx(context, 5), Utils.dpToPx(context,
				5), Utils.dpToPx(context, 5));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
		        res.getDimension(R.dimen.option_bubble_text_size));
		textView.setBackgroundResource(R.drawable.border_with_shadow);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine(true);
		textView.setTypeface(FontFactory.getInstance().getTypeface(context, FontFactory.FONT_MAIN_TEXT));
		textView.setTextColor(colorText);
		textView.setText(text);
	}

	/**
	 * The arrow keeps its own colours, so it is not mutated. Its bounds match the red arrow so
	 * that both chip kinds line up.
	 */
	protected void addBlackArrowToTextView(Context context, TextView textView) {
		Drawable img = ContextCompat.getDrawable(context, R.drawable.arrow_expand_detail);
		img.setBounds(Utils.dpToPx(context, 5), Utils.dpToPx(context, 1), Utils.dpToPx(context, 17), Utils.dpToPx(context, 10));
		textView.setCompoundDrawables(null, null, img, null);
	}

	
}
