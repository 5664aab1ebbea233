/*
 * Builds a sectioned list of one table's order. Each section is a customer seating, with the
 * diner's own seating first and guest seatings optionally merged into one extra seating, and a
 * trailing section whose header shows the subtotal and any discount. The bit flags in mDisplayMode
 * decide which rows appear, whether paid items are filtered out, whether rows can be ticked for
 * payment and whether reorder buttons show. The constructor and setDisplayMode derive
 * mFilterPaidItems and the discount before any row is drawn. The seating list is built once and
 * then reused, while the checked-item list is the caller's own list, changed in place by row
 * clicks.
 */
package com.lorlalin.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseOrderActivity;
import com.lorlalin.core.activities.DineInOrderActivity;
import com.lorlalin.core.api.model.CustomerSeating;
import com.lorlalin.core.api.model.Discount;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.api.model.TableCheck;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.fragments.TableOrderFragment;
import com.lorlalin.core.ui.OrderOptionsDisplayer;
import com.lorlalin.core.ui.widgets.FlowLayout;
import com.lorlalin.core.ui.widgets.phlv.SectionedBaseAdapter;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The adapter is also the click listener for every reorder button, so onClick has to tell them
 * apart by view id and read the item from the view's tag.
 */
public class TableOrderAdapter extends SectionedBaseAdapter implements Consts,
		View.OnClickListener {

	private BaseOrderActivity mActivity;
	/**
	 * Items ticked for payment; may be null. In summary mode with the OWN flag set, this list
	 * replaces the own seating's items, both as its rows and as the source of its subtotal.
	 */
	private ArrayList<OrderMenuItem> mCheckedItems;
	private int mDisplayMode;
	/**
	 * When true, getOrderItems drops items through Utils.filterNotPaidItems; when false it keeps
	 * all items but sorts unpaid ones first.
	 */
	private boolean mFilterPaidItems;
	/**
	 * Filled lazily by getCustomerSeatings and never cleared here, so setDisplayMode does not
	 * rebuild it.
	 */
	private List<CustomerSeating> mCustomerSeatings;
	private TableOrder mTableOrder;
	private TableCheck mTableCheck;

	private final LayoutInflater mInflater;
	/**
	 * Captured once at construction; a seating whose customer id matches it counts as the viewer's
	 * own.
	 */
	private int mCustomerId;
	private OnReorderItemListener mListener;
	/**
	 * Pixel sizes worked out once from dp, used for header padding, icon bounds and modifier-row
	 * right padding.
	 */
	private int _10dp, _20dp;

	private OrderOptionsDisplayer mOptionsDisplayer;

	private String mDiscountName;

	/**
	 * Set by calcDiscount; a value of 0 means the trailing header shows no discount line.
	 */
	private float mDiscountAmount;

	public interface OnReorderItemListener {
		public void onReorder(OrderMenuItem item);
	}

	public TableOrderAdapter(BaseOrderActivity activity, TableOrder tableOrder,
			TableCheck tableCheck, ArrayList<OrderMenuItem> checkedItems,
			int displayMode, boolean filterPaidItems,
			OnReorderItemListener listener) {
		mActivity = activity;
		mTableOrder = tableOrder;
		mTableCheck = tableCheck;
		mCheckedItems = checkedItems;
		mDisplayMode = displayMode;

		// Whenever PROCEED or SUMMARY is set, the ALL flag overrides the caller's choice: with
		// ALL, paid items stay visible; without it, they are filtered. For example, PROCEED alone
		// gives true, and PROCEED plus ALL gives false.
		if (showWholeSubtotal() && (isProceedMode() || isSummaryMode())) {
			mFilterPaidItems = false;
		} else if (!showWholeSubtotal()
				&& (isProceedMode() || isSummaryMode())) {
			mFilterPaidItems = true;
		} else {
			mFilterPaidItems = filterPaidItems;
		}

		_10dp = Utils.dpToPx(mActivity, 10f);
		_20dp = Utils.dpToPx(mActivity, 20f);
		// A customer must already be available from the activity's customer manager when the
		// adapter is created.
		mCustomerId = activity.getCustomerManager().getCustomer().getId();
		mListener = listener;
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mOptionsDisplayer = new OrderOptionsDisplayer(activity, null);
		mOptionsDisplayer.setDisplaySize(false);
		mOptionsDisplayer.setDisplayCompoundIcons(false);
		// Must come after mTableOrder, mTableCheck and mDisplayMode are assigned, because
		// calcDiscount reads all three.
		calcDiscount();
	}

	/**
	 * Only a DineInOrderActivity holds this value; any other activity yields an empty string.
	 */
	private String getReorderShownFor() {
		if (mActivity instanceof DineInOrderActivity) {
			return ((DineInOrderActivity) mActivity).getReorderShownFor();
		}
		return "";
	}

	private void setReorderShownFor(String value) {
		if (mActivity instanceof DineInOrderActivity) {
			((DineInOrderActivity) mActivity).setReorderShownFor(value);
		}
	}

	public int getDisplayMode() {
		return mDisplayMode;
	}

	/**
	 * Unlike the constructor, if neither PROCEED nor SUMMARY is set the current mFilterPaidItems
	 * is kept, not reset from a caller value.
	 */
	public void setDisplayMode(int displayMode) {
		this.mDisplayMode = displayMode;

		if (showWholeSubtotal() && (isProceedMode() || isSummaryMode())) {
			mFilterPaidItems = false;
		}

		if (!showWholeSubtotal() && (isProceedMode() || isSummaryMode())) {
			mFilterPaidItems = true;
		}
		// The discount depends on the mode, so it is worked out again before the list is
		// refreshed.
		calcDiscount();
		notifyDataSetChanged();
	}

	/**
	 * Clears the result first, so any mode other than ALL or PREVIEW ends with no discount. A
	 * discount already on the table order's check wins. Otherwise an order-level restaurant
	 * discount for the current menu type applies: it is computed from the whole table's subtotal
	 * when there is no mTableCheck, or copied from mTableCheck when one exists.
	 */
	private void calcDiscount() {
		mDiscountAmount = 0;
		mDiscountName = null;

		if (showWholeSubtotal() || isPreviewMode()) {
			// if there is discount from previously applied to tablecheck show
			// it
			if (mTableOrder.getTableCheck().hasDiscount()) {
				Discount discount = mTableOrder.getTableCheck().getDiscount();
				mDiscountAmount = discount.getValue();
				mDiscountName = discount.getName();
			}
			// otherwise, check if any restaurant level discount should apply
			else {
				RestaurantDiscount discount = getRestaurant().getDiscount(
						mActivity.getMenuType());

				if (discount != null && discount.isOrderDiscount()) {
					// the restaurant uses dine in discounting
					// if we have no previously applied tablecheck
					// then we will be creating one -> we need the correct
					// subtotal, ie. only calculate if there are no discounted
					// items
					if (mTableCheck == null) {
						// Skipped if any item already carries a discount, leaving the amount at 0
						// and so hiding the discount line.
						if (!Utils.hasAnyDiscount(mTableOrder)) {
							float subtotal = Utils.getSubtotal(Utils
									.getAllOrderItems(mTableOrder));
							// The same full-table subtotal is passed for both amount arguments.
							mDiscountAmount = Utils.calcDiscount(discount,
									subtotal, subtotal);
							mDiscountName = discount.getName();
						}
					}
					// there is already a tablecheck, so we might have already
					// calculated the discount there
					else if (mTableCheck.getDiscount() != null) {
						mDiscountAmount = mTableCheck.getDiscount().getValue();
						mDiscountName = mTableCheck.getDiscount().getName();
					}
				}
			}
		}
	}

	public int getCheckedItemsCount() {
		return mCheckedItems == null ? 0 : mCheckedItems.size();
	}

	private boolean isOwnSeating(CustomerSeating csi) {
		return csi.getCustomerId() == mCustomerId;
	}

	private boolean showOwnSubtotal(CustomerSeating csi) {
		// Needs both SUMMARY and OWN bits and the seating to belong to the viewer;
		// getCountForSection uses it to add a trailing subtotal row.
		return isOwnSeating(csi) && (mDisplayMode & TableOrderFragment.DISPLAY_MODE_SUMMARY) == TableOrderFragment.DISPLAY_MODE_SUMMARY
				&& (mDisplayMode & TableOrderFragment.DISPLAY_MODE_OWN) == TableOrderFragment.DISPLAY_MODE_OWN;
	}

	private boolean showSingleCheck() {
		// Same flag test as showOwnSubtotal but without the seating check; it makes
		// getSectionCount return a single section.
		return (mDisplayMode & TableOrderFragment.DISPLAY_MODE_SUMMARY) == TableOrderFragment.DISPLAY_MODE_SUMMARY
				&& (mDisplayMode & TableOrderFragment.DISPLAY_MODE_OWN) == TableOrderFragment.DISPLAY_MODE_OWN;
	}

	private boolean showWholeSubtotal() {
		return (mDisplayMode & TableOrderFragment.DISPLAY_MODE_ALL) == TableOrderFragment.DISPLAY_MODE_ALL;
	}

	/**
	 * showBottomLine, showReorderButton and isPreviewMode all test the same PREVIEW flag.
	 */
	private boolean showBottomLine() {
		return (mDisplayMode & TableOrderFragment.DISPLAY_MODE_PREVIEW) == TableOrderFragment.DISPLAY_MODE_PREVIEW;
	}

	private boolean showReorderButton() {
		return (mDisplayMode & TableOrderFragment.DISPLAY_MODE_PREVIEW) == TableOrderFragment.DISPLAY_MODE_PREVIEW;
	}

	private boolean isPreviewMode() {
		return (mDisplayMode & TableOrderFragment.DISPLAY_MODE_PREVIEW) == TableOrderFragment.DISPLAY_MODE_PREVIEW;
	}

	private boolean isProceedMode() {
		return (mDisplayMode & TableOrderFragment.DISPLAY_MODE_PROCEED) == TableOrderFragment.DISPLAY_MODE_PROCEED;
	}

	private boolean isSummaryMode() {
		return (mDisplayMode & TableOrderFragment.DISPLAY_MODE_SUMMARY) == TableOrderFragment.DISPLAY_MODE_SUMMARY;
	}

	@Override
	public Object getItem(int section, int position) {
		// Rows are resolved through getOrderItems inside getItemView, not through getItem or
		// getItemId.
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		// Only section 0 is shown, which is the viewer's own seating when it exists because
		// getCustomerSeatings puts it first; no trailing subtotal section is added.
		if (showSingleCheck()) {
			return 1;
		}
		int rc = getCustomerSeatings().size();

		// count the non-empty orders
		if (rc > 0) {
			int nonEmptyCount = rc;
			for (CustomerSeating csi : getCustomerSeatings()) {
				// Builds a fresh copy per seating on each call, so the count costs one pass over
				// every seating's items.
				List<OrderMenuItem> items = getOrderItems(csi, mFilterPaidItems);
				if (items == null || items.size() <= 0) {
					nonEmptyCount--;
				}
			}

			// Empty seatings still keep their sections, which simply have no rows. For example, 3
			// seatings with one empty give 4 sections, while 3 empty seatings give 3 and no
			// subtotal section.
			if (nonEmptyCount > 0) {
				// add 1 for the trailing subtotal section
				rc++;
			}
		}

		return rc;
	}

	@Override
	public int getCountForSection(int section) {
		// The trailing subtotal section sits at index seatings.size(); it has no rows, and its
		// content is the header.
		if (section >= getCustomerSeatings().size()) {
			return 0;
		}

		CustomerSeating csi = getCustomerSeatings().get(section);

		int rc = getOrderItems(csi, mFilterPaidItems).size();
		// The own subtotal row is the last position; for example, 3 items give 4 rows, and
		// position 3 is the subtotal.
		if (showOwnSubtotal(csi) && rc > 0) {
			// add 1 for the own subtotal row
			rc++;
		}

		return rc;
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;
		// reuse views
		if (rowView == null) {
			// Inflated without a parent, so the layout's root parameters are not applied.
			rowView = mInflater.inflate(R.layout.table_order_list_item, null);
			// configure view holder
			viewHolder = new ViewHolder();
			viewHolder.markView = (ImageView) rowView.findViewById(R.id.mark);
			viewHolder.nameView = (TextView) rowView
					.findViewById(R.id.my_queue_item_text);
			viewHolder.priceView = (TextView) rowView
					.findViewById(R.id.my_queue_item_price);
			viewHolder.reorderView = (TextView) rowView
					.findViewById(R.id.my_queue_list_item_reorder);
			viewHolder.optionsLayout = rowView.findViewById(R.id.my_queue_list_options_layout);
			viewHolder.namePriceLayout = (RelativeLayout) rowView
					.findViewById(R.id.my_queue_list_item_top_layout);
			viewHolder.pricedModifiersLayout = (ViewGroup) rowView
					.findViewById(R.id.priced_modifiers_layout);

			viewHolder.discountLayout = (ViewGroup) rowView
					.findViewById(R.id.discount_layout);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		CustomerSeating csi = getCustomerSeatings().get(section);
		// Recycled rows may carry a previous item's mark, options or click listener, so these are
		// reset before each bind.
		viewHolder.markView.setVisibility(View.GONE);
		viewHolder.optionsLayout.setVisibility(View.VISIBLE);
		rowView.setOnClickListener(null);

		// Must match the extra row counted in getCountForSection.
		if (showOwnSubtotal(csi)
				&& getCountForSection(section) - 1 == position) {

			float subtotal;

            if (mCheckedItems != null && !mCheckedItems.isEmpty() && !(isSummaryMode() && showOwnSubtotal(csi)))
			{
				subtotal = Utils.getSubtotal(mCheckedItems);
			}else{
				// In this branch showOwnSubtotal implies summary mode, so getOrderItems returns
				// mCheckedItems itself whenever it is non-null.
				subtotal = Utils.getSubtotal(getOrderItems(csi,
						mFilterPaidItems));
			}


			viewHolder.nameView.setText(mActivity
					.getString(R.string.label_subtotal));
			viewHolder.priceView.setText(Utils.formatBillPrice(subtotal));
			// The subtotal row shows only a label and an amount, so every per-item part is hidden.
			viewHolder.optionsLayout.setVisibility(View.GONE);
			viewHolder.discountLayout.setVisibility(View.GONE);
			viewHolder.pricedModifiersLayout.setVisibility(View.GONE);
			viewHolder.reorderView.setVisibility(View.GONE);
		} else {
			// Uses the same list getCountForSection counted, so position is within range for
			// non-subtotal rows.
			final OrderMenuItem orderMenuItem = getOrderItems(csi,
					mFilterPaidItems).get(position);
			viewHolder.nameView.setText(orderMenuItem.getFormattedName());
			
			// The item's full subtotal is the displayed price unless priced modifiers are listed
			// separately below.
			float subtotal = Utils.getSubtotal(orderMenuItem);
			viewHolder.nameView.setTextColor(mActivity.getResources().getColor(R.color.main_text_color));
			viewHolder.priceView.setTextColor(mActivity.getResources().getColor(R.color.main_text_color));
			// Selection mode means PROCEED without ALL: each row shows a check mark instead of its
			// options.
			if (!showWholeSubtotal() && isProceedMode()) {
				viewHolder.markView.setVisibility(View.VISIBLE);
				viewHolder.optionsLayout.setVisibility(View.GONE);
				// A paid item keeps the listener cleared earlier, so tapping it does nothing.
				if (orderMenuItem.getPaidFlag()) {
					// paid items can't be selected
					viewHolder.markView.setImageResource(R.drawable.ic_round_uncheck);
				} else {
					viewHolder.markView
							.setImageResource(mCheckedItems
									.contains(orderMenuItem) ? R.drawable.ic_round_green_check
									: R.drawable.ic_round_uncheck);
					rowView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Toggles membership in the shared list, then redraws; the trailing
							// header then shows the new checked subtotal, because without ALL it
							// sums mCheckedItems.
							if (mCheckedItems.contains(orderMenuItem)) {
								mCheckedItems.remove(orderMenuItem);
							} else {
								mCheckedItems.add(orderMenuItem);
							}

							notifyDataSetChanged();
						}
					});

				}

			}
		
			// The item is stored as a tag so onClick can recover it from the button.
			if (showReorderButton()) {
				viewHolder.optionsLayout.setVisibility(View.VISIBLE);
				FlowLayout optionsFlowLayout = (FlowLayout) rowView.findViewById(R.id.optionsFlowLayout);
				mOptionsDisplayer.displayOptions(orderMenuItem, optionsFlowLayout);
				
				viewHolder.reorderView.setVisibility(View.VISIBLE);
				viewHolder.namePriceLayout.setTag(orderMenuItem);
				viewHolder.reorderView.setTag(orderMenuItem);
				viewHolder.reorderView.setOnClickListener(this);	
			} else {
				viewHolder.optionsLayout.setVisibility(View.GONE);
				viewHolder.reorderView.setVisibility(View.GONE);
			}

			List<OrderMenuItem> optionsWithPrice;
			// The assignment happens only when SUMMARY or PROCEED is set, because && stops at the
			// first false test. When modifiers are listed, the main price shows the item's own
			// price value, and each modifier shows its own.
			if ((isSummaryMode()|| isProceedMode())
					&& (optionsWithPrice = orderMenuItem.getOptionsWithPrice())
							.size() > 0) {
				viewHolder.pricedModifiersLayout.setVisibility(View.VISIBLE);
				// display the priced modifiers
				int optionCount = optionsWithPrice.size();
				int childViewCount = viewHolder.pricedModifiersLayout
						.getChildCount();
				int i;
				for (i = 0; i < optionCount; i++) {
					OrderMenuItem pricedModifier = optionsWithPrice.get(i);
					// create a new view or reuse a view
					View child;
					PricedModifierViewHolder pmvHolder;
					// Child views are reused by index, and new ones are inflated only when this
					// item has more modifiers than the row already holds.
					if (i >= childViewCount) {
						child = mInflater
								.inflate(
										R.layout.layout_priced_modifiers,
										viewHolder.pricedModifiersLayout, false);
						// In selection mode the left padding is doubled; the right padding is
						// _20dp in both cases. Padding is set only on newly inflated children.
						if(isProceedMode() && !showWholeSubtotal()){
							child.setPadding(2*child.getPaddingLeft(), child.getPaddingTop(), _20dp, child.getPaddingBottom());
						}
						else{
							child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), _20dp, child.getPaddingBottom());
						}
						viewHolder.pricedModifiersLayout.addView(child);

						pmvHolder = new PricedModifierViewHolder();

						pmvHolder.childName = (TextView) child
								.findViewById(R.id.priced_modifier_name);
						pmvHolder.childValue = (TextView) child
								.findViewById(R.id.priced_modifier_price);

						child.setTag(pmvHolder);
					} else {
						child = viewHolder.pricedModifiersLayout.getChildAt(i);
						child.setVisibility(View.VISIBLE);
						pmvHolder = (PricedModifierViewHolder) child.getTag();
					}

					// Modifier lines copy the main row's current text colours.
					pmvHolder.childName.setTextColor(viewHolder.nameView.getCurrentTextColor());
					pmvHolder.childName.setText(pricedModifier
							.getFormattedName());
					pmvHolder.childValue.setTextColor(viewHolder.priceView.getCurrentTextColor());
					pmvHolder.childValue.setText(Utils
							.formatBillPrice(Utils
									.getPriceValue(pricedModifier)));
				}

				// Extra children are hidden, not removed, so a later item can reuse them. For
				// example, 4 children and 2 modifiers leave i at 2 and hide children 2 and 3.
				for (int j = i; j < childViewCount; j++) {
					viewHolder.pricedModifiersLayout.getChildAt(j)
							.setVisibility(View.GONE);
				}

				viewHolder.priceView.setText(Utils.formatBillPrice(Utils
						.getPriceValue(orderMenuItem)));
			} else {
				viewHolder.pricedModifiersLayout.setVisibility(View.GONE);
				viewHolder.priceView.setText(Utils.formatBillPrice(subtotal));
			}

			// Hidden by default so a recycled row never keeps another item's discount.
			viewHolder.discountLayout.setVisibility(View.GONE);
			if (orderMenuItem.hasDiscount()) {
				viewHolder.discountLayout.setVisibility(View.VISIBLE);
				TextView discountLbl = (TextView) viewHolder.discountLayout
						.findViewById(R.id.discount_lbl);
				TextView discountAmount = (TextView) viewHolder.discountLayout
						.findViewById(R.id.discount_amount);

				discountLbl.setTextColor(mActivity.getResources()
						.getColor(R.color.ti_main));
				discountLbl.setText(orderMenuItem.getDiscount().getName());

				discountAmount.setTextColor(mActivity.getResources().getColor(
						R.color.ti_main));
				// The discount value is shown with a leading minus sign.
				discountAmount.setText("-"
						+ Utils.formatBillPrice(orderMenuItem.getDiscount()
								.getValue()));
			}
		}

		return rowView;

	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		// A new header is built on every call; convertView is not reused.
		LinearLayout headerView = new LinearLayout(mActivity);
		headerView.setBackgroundDrawable(mActivity.getResources().getDrawable(
				R.drawable.round_corner_white));
		headerView.setClickable(false);
		headerView.setEnabled(false);
		// The trailing section's index equals the seating count.
		if (getCustomerSeatings().size() == section) {
			// it's the last section
			// add header view with subtotal
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			headerView.setOrientation(LinearLayout.VERTICAL);

			View subtotalView = inflater.inflate(
					R.layout.list_item_table_order, null);
			TextView nameView = (TextView) subtotalView
					.findViewById(R.id.my_queue_item_text);
			TextView priceView = (TextView) subtotalView
					.findViewById(R.id.my_queue_item_price);

			float subtotal;
			// With ALL set, summary mode uses the table check's stored subtotal, and otherwise
			// sums every seating's items under the current paid filter. Without ALL, only the
			// checked items are summed.
			if (showWholeSubtotal()) {
				// the table check should have the correct values
				if (isSummaryMode() && mTableCheck != null) {
					subtotal = mTableCheck.getSubtotalAmount();
				} else {
					ArrayList<OrderMenuItem> orderMenuItems = new ArrayList<OrderMenuItem>();
					for (CustomerSeating csi : getCustomerSeatings()) {
						orderMenuItems.addAll(getOrderItems(csi,
								mFilterPaidItems));
					}
					subtotal = Utils.getSubtotal(orderMenuItems);
				}
			} else {
				subtotal = Utils.getSubtotal(mCheckedItems);
			}

			nameView.setText(mActivity.getString(R.string.label_subtotal));
			priceView.setText(Utils.formatBillPrice(subtotal));

			// Added before the subtotal view, so the discount line sits above the subtotal. The
			// amount is printed only in summary mode; other modes show the label with a blank
			// amount.
			if (mDiscountAmount > 0) {
				View discountLayout = inflater.inflate(
						R.layout.list_item_table_order, null);
				TextView discountLbl = (TextView) discountLayout
						.findViewById(R.id.my_queue_item_text);
				TextView discountAmount = (TextView) discountLayout
						.findViewById(R.id.my_queue_item_price);
				ImageView subtotatalTopDotted = (ImageView) discountLayout
						.findViewById(R.id.subtotatalTopDotted);
				subtotatalTopDotted.setVisibility(View.GONE);
				ImageView subtotalBottomDotted = (ImageView) discountLayout
						.findViewById(R.id.subtotatalBottompDotted);
				subtotalBottomDotted.setVisibility(View.GONE);

				discountLbl.setTextColor(mActivity.getResources().getColor(
						R.color.main_text_color));
				discountAmount.setTextColor(mActivity.getResources().getColor(
						R.color.main_text_color));
				// The discount label resource is followed by the discount name in parentheses.
				discountLbl.setText(mActivity.getString(R.string.label_discount)
						+ "(" + mDiscountName + ")");
				if (isSummaryMode()) {
					discountAmount.setText("-"
							+ Utils.formatBillPrice(mDiscountAmount));
				} else {
					discountAmount.setText("");
				}

				headerView.addView(discountLayout);
			}

			headerView.addView(subtotalView);

		} else if (getCountForSection(section) > 0) {
			// customer header, only shown in preview mode
			if (!isPreviewMode()) {
				return headerView; 
			}

			headerView.setOrientation(LinearLayout.HORIZONTAL);
			headerView.setPadding(_10dp, _10dp, _10dp, _10dp);

			ImageView headerIcon = new ImageView(mActivity);
			headerIcon.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			headerIcon.setImageResource(R.drawable.profile_shape);
			headerIcon.setAdjustViewBounds(true);
			headerIcon.setMaxHeight(2 * _10dp);
			headerIcon.setMaxWidth(2 * _10dp);
			headerIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			headerView.addView(headerIcon);

			TextView headerText = new TextView(mActivity);
			headerText.setAllCaps(false);
			headerText.setTextColor(mActivity.getResources().getColor(R.color.main_tetx_color_light));
			headerText.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			headerView.addView(headerText);

			CustomerSeating csi = getCustomerSeatings().get(section);
			if (!isPreviewMode()) {
				headerText.setText("");
			} else if (csi.getCustomerFirstName() == null) {
				headerText.setText(mActivity.getString(R.string.label_guest));
			} else {
				headerText.setText(String.format("%s %s", csi
						.getCustomerFirstName() == null ? "" : csi
						.getCustomerFirstName(), csi.getCustomerLastName() == null ? ""
						: csi.getCustomerLastName()).toUpperCase());
			}
		}

		return headerView;
	}

	/**
	 * Caches a row's child views in its tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView markView;
		TextView nameView;
		TextView priceView;
		TextView reorderView;
		RelativeLayout namePriceLayout;
		ViewGroup pricedModifiersLayout;
		View optionsLayout;

		ViewGroup discountLayout;
		View bottomLine;
		View topDottedLine;
		View bottomDottedLine;
	}

	/**
	 * One per priced-modifier child view, stored as that child's tag.
	 */
	private static class PricedModifierViewHolder {
		TextView childName;
		TextView childValue;
	}

	private Restaurant getRestaurant() {
		return mActivity.getRestaurant();
	}

	@Override
	public void onClick(View v) {
		// The tag was set to the row's OrderMenuItem when the reorder button was bound.
		OrderMenuItem orderItem = (OrderMenuItem) v.getTag();
		int id = v.getId();
		if (id == R.id.my_queue_list_item_reorder) {
			if (mListener != null) {
				mListener.onReorder(orderItem);
			}
			// Refreshes even when no listener is registered.
			notifyDataSetChanged();
		}
	}

	private OrderMenuItem getMenuItem(int section, int index) {
		return getOrderItems(getCustomerSeatings().get(section),
				mFilterPaidItems).get(index);
	}

	/**
	 * Built on first use: the viewer's seating goes to index 0, and other seatings keep their
	 * order. When the dining flow is not TableSeat, guest seatings are pulled out and merged into
	 * one seating appended last. For example, [A guest, Me, B, C guest] becomes [Me, B, merged
	 * A+C].
	 */
	private List<CustomerSeating> getCustomerSeatings() {
		if (mCustomerSeatings == null) {
			List<CustomerSeating> customerSeatings = mTableOrder
					.getCustomerSeatings();
			mCustomerSeatings = new ArrayList<CustomerSeating>(
					customerSeatings.size());

			ArrayList<CustomerSeating> withWaiterSeatings = null;
			if (getRestaurant().getDiningFlow(mActivity.getMenuType()) != Restaurant.DiningFlow.TableSeat) {
				withWaiterSeatings = new ArrayList<CustomerSeating>();
			}

			for (int i = 0; i < customerSeatings.size(); i++) {
				CustomerSeating cs = customerSeatings.get(i);
				if (cs.getCustomerId() == mCustomerId) {
					mCustomerSeatings.add(0, cs);
				} else if (withWaiterSeatings != null && cs.isGuest()) {
					withWaiterSeatings.add(cs);
				} else {
					mCustomerSeatings.add(cs);
				}

			}

			if (withWaiterSeatings != null && !withWaiterSeatings.isEmpty()) {
				// merge all guest seatings into one "with waiter" seating
				CustomerSeating withWaiterSeating = new CustomerSeating();

				ArrayList<OrderMenuItem> orderMenuItems = new ArrayList<OrderMenuItem>();
				for (CustomerSeating cs : withWaiterSeatings) {
					orderMenuItems.addAll(cs.getOrderMenuItems());
				}
				withWaiterSeating.setOrderMenuItems(orderMenuItems);
				withWaiterSeating.setCustomerFirstName(mActivity
						.getString(R.string.lbl_with_waiter));
				mCustomerSeatings.add(withWaiterSeating);
			}
		}

		return mCustomerSeatings;
	}

	private List<OrderMenuItem> getOrderItems(CustomerSeating csi,
			boolean filterNotPaidItems) {
		// Returns mCheckedItems itself, not a copy, and the paid filter is ignored in this case.
		// That list's size then sets the own section's row count.
		if (mCheckedItems != null && isSummaryMode()
				&& showOwnSubtotal(csi)) {
			return mCheckedItems;
		} else {
			List<OrderMenuItem> items = new ArrayList<OrderMenuItem>(
					csi.getOrderMenuItems());
			if (filterNotPaidItems) {
				items = Utils.filterNotPaidItems(items);
			} else {
				// unpaid items first
				Collections.sort(items, new Comparator<OrderMenuItem>() {

					@Override
					public int compare(OrderMenuItem o1, OrderMenuItem o2) {
						if (o1.getPaidFlag() && !o2.getPaidFlag()) {
							return 1;
						} else if (!o1.getPaidFlag() && o2.getPaidFlag()) {
							return -1;
						}

						return 0;
					}

				});
			}
			return items;

		}

	}

}
