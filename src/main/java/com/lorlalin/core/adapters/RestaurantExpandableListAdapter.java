/*
 * Adapts a list of group restaurants, plus a map from each group to its child restaurants, into
 * rows for an ExpandableListView. Group and child rows show the same data: a logo loaded through
 * the shared ImageLoader, name, address, city and postal code, phone and distance. Group rows also
 * get an expand/collapse bar when they have children. Tapping the body of a group row closes the
 * current activity and opens that restaurant's detail screen. Every phone field shares one click
 * listener, which reads the Address stored in the view's tag, so each bind must set or clear that
 * tag.
 */
package com.lorlalin.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class RestaurantExpandableListAdapter extends BaseExpandableListAdapter implements Consts {

	/**
	 * Held by reference, not copied; list order defines group positions.
	 */
	protected final List<Restaurant> mGroupRestaurants;
	/**
	 * Looked up with group restaurants as keys, so entries must match those objects under
	 * Restaurant's equals/hashCode; a group with no entry counts as having zero children.
	 */
	protected final HashMap<Restaurant, List<Restaurant>> mChildRestaurants;
	protected final ImageLoader mImageLoader;
	/**
	 * Built once in the constructor and reused for every logo load in both row types.
	 */
	protected final DisplayImageOptions mOptions;
	protected LayoutInflater mInflater;
	protected final BaseActivity mBaseActivity;
	
	public RestaurantExpandableListAdapter(BaseActivity activity, List<Restaurant> groupRestaurants,
			HashMap<Restaurant, List<Restaurant>> childRestaurants) {
		mGroupRestaurants = groupRestaurants;
		mChildRestaurants = childRestaurants;
		mImageLoader = ImageLoader.getInstance();
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBaseActivity = activity;
		// The same placeholder appears while loading, for a null URI and on failure; RGB_565 drops
		// alpha to use half the memory of ARGB_8888, and ImageScaleType.NONE loads without
		// downsampling.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(getDefaultImageResId()) // resource
				// or
				// drawable
				.showImageForEmptyUri(getDefaultImageResId()) // resource or drawable
				.showImageOnFail(getDefaultImageResId()) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Called from the constructor, so a subclass override runs before that subclass's own fields
	 * are initialised.
	 */
	protected int getDefaultImageResId() {
		return R.drawable.pattern;
	}
	
	@Override
	public int getGroupCount() {
		return mGroupRestaurants.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A missing map entry gives null here, which is reported as 0 so no expand bar is shown.
		if (mChildRestaurants.get(mGroupRestaurants.get(groupPosition)) != null) {
			return mChildRestaurants.get(mGroupRestaurants.get(groupPosition)).size();
		}
		else
			return 0;
	}

	@Override
	public Restaurant getGroup(int groupPosition) {
		return mGroupRestaurants.get(groupPosition);
	}

	@Override
	public Restaurant getChild(int groupPosition, int childPosition) {
		// Assumes the group has a map entry; only valid for positions below getChildrenCount.
		return mChildRestaurants.get(mGroupRestaurants.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group reports id 0, so group ids do not tell groups apart.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids come straight from the restaurant id.
		return getChild(groupPosition, childPosition).getId();
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Caches the row's subviews in the row tag so recycled group rows skip the findViewById
	 * lookups.
	 */
	static class GroupViewHolder {
		ImageView logoImageView;
		TextView phoneTextView;
		TextView nameTextView;
		TextView addressTextView;
		TextView cityTextView;
		View line;
		TextView distanceTextView;
		TextView expandRowText;
		ImageView expandCloseImage;
		RelativeLayout restaurantRowView;
		RelativeLayout expandRowView;

	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View groupView,
			final ViewGroup parent) {
		final GroupViewHolder groupViewHolder;
		View groupRowView = groupView;
		if (groupRowView == null) {
			groupRowView = mInflater.inflate(R.layout.restaurant_group_item, null);
			groupViewHolder = new GroupViewHolder();
			groupViewHolder.logoImageView = (ImageView) groupRowView.findViewById(R.id.group_logo);
			groupViewHolder.phoneTextView = (TextView) groupRowView.findViewById(R.id.group_phoneNumber);
			groupViewHolder.nameTextView = (TextView) groupRowView.findViewById(R.id.group_name);
			groupViewHolder.addressTextView = (TextView) groupRowView.findViewById(R.id.group_address);
			groupViewHolder.line = groupRowView.findViewById(R.id.line);
			groupViewHolder.cityTextView = (TextView) groupRowView.findViewById(R.id.group_city);
			groupViewHolder.distanceTextView = (TextView) groupRowView.findViewById(R.id.group_distance);
			groupViewHolder.expandRowText = (TextView) groupRowView.findViewById(R.id.row_expand_rest);
			groupViewHolder.expandCloseImage = (ImageView) groupRowView.findViewById(R.id.expand_close_image);
			groupViewHolder.restaurantRowView = (RelativeLayout) groupRowView.findViewById(R.id.group_restaurant_row);
			groupViewHolder.expandRowView = (RelativeLayout) groupRowView.findViewById(R.id.expand_close_row);
			// Attached once per inflated row; the number to dial comes from the tag set on each
			// bind, not from this restaurant.
			groupViewHolder.phoneTextView.setOnClickListener(mPhoneClickListener);
			groupRowView.setTag(groupViewHolder);
		}
		else {
			groupViewHolder = (GroupViewHolder) groupRowView.getTag();
		}
		Restaurant restaurant = getGroup(groupPosition);

		DigitalAsset da = restaurant.getLogoDigitalAssets();
		// The null-URI branch still goes through the loader, so a recycled view shows the
		// empty-URI placeholder instead of the previous restaurant's logo.
		if (da != null) {
			mImageLoader.displayImage(ImageUtils.getImageD2XFullPath(mBaseActivity, da), groupViewHolder.logoImageView,
					mOptions);
		}
		else {
			mImageLoader.displayImage(null, groupViewHolder.logoImageView, mOptions);
		}

		groupViewHolder.nameTextView.setText(restaurant.getName());

		final Address restaurantAddress = restaurant.getAddress();
		// Every field is reset because the row may be a recycled view still holding another
		// restaurant's values.
		if (restaurantAddress == null) {
			groupViewHolder.addressTextView.setText("");
			groupViewHolder.cityTextView.setText("");
			// INVISIBLE keeps the separator's space in the layout, unlike the GONE used below.
			groupViewHolder.line.setVisibility(View.INVISIBLE);
			groupViewHolder.phoneTextView.setText("");
			groupViewHolder.phoneTextView.setTag(null);
		}
		else {
			groupViewHolder.addressTextView.setText(restaurantAddress.getAddressLine1());
			groupViewHolder.line.setVisibility(View.VISIBLE);
			// E.g. city "Lyon" and postal "69001" give "Lyon,69001"; only one present gives that
			// one; neither gives an empty string.
			if (TextUtils.isEmpty(restaurantAddress.getCity())) {
				if (TextUtils.isEmpty(restaurantAddress.getPostalCode())) {
					groupViewHolder.cityTextView.setText("");
				}
				else {
					groupViewHolder.cityTextView.setText(restaurantAddress.getPostalCode());
				}

			}
			else {
				if (TextUtils.isEmpty(restaurantAddress.getPostalCode())) {
					groupViewHolder.cityTextView.setText(restaurantAddress.getCity());
				}
				else {
					groupViewHolder.cityTextView.setText(restaurantAddress.getCity() + "," + 
							restaurantAddress.getPostalCode());					
				}

			}
			// The tag is set only when a call is allowed, so the shared phone listener receives
			// null otherwise.
			final boolean canMakeCall = Utils.canMakeCall(mBaseActivity, restaurantAddress);
			if (canMakeCall) {
				groupViewHolder.phoneTextView.setText(restaurantAddress.getPhoneNumber());
				groupViewHolder.phoneTextView.setTag(restaurantAddress);
			}
			else {
				groupViewHolder.phoneTextView.setText("");
				groupViewHolder.phoneTextView.setTag(null);
			}
			// Overrides the VISIBLE set above, so the separator shows only when a phone number is
			// shown.
			groupViewHolder.line.setVisibility(canMakeCall ? View.VISIBLE : View.GONE);
		}

		// Zero or negative distances leave the field blank; otherwise the value is divided by
		// 1000, passed to Utils.approximate and followed by the unit string.
		if (restaurant.getDistance() > 0) {
			groupViewHolder.distanceTextView.setText(Utils.approximate(restaurant.getDistance() / 1000) + " "
					+ mBaseActivity.getString(R.string.part_landing_value_distance_measuring));
		}
		else {
			groupViewHolder.distanceTextView.setText("");
		}

		// A new listener is made on every bind so it captures this row's current groupPosition;
		// the keyboard is hidden before the activity finishes and the detail screen is opened.
		groupViewHolder.restaurantRowView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.hideKeyboard(mBaseActivity);
				mBaseActivity.finish();
				ActivityNav.gotoRestaurantDetail(mBaseActivity, getGroup(groupPosition));
			}
		});

		// Update the status of the Expandable Button
		if (getChildrenCount(groupPosition) == 0)
			groupViewHolder.expandRowView.setVisibility(View.GONE);
		else {
			// Label is the "and" string, the child count, then the "other location" string, joined
			// by spaces.
			groupViewHolder.expandRowView.setVisibility(View.VISIBLE);
			groupViewHolder.expandRowText.setText(mBaseActivity.getString(R.string.part_landing_and) + " "
					+ getChildrenCount(groupPosition) + " "
					+ mBaseActivity.getString(R.string.part_landing_other_location));
			// Both icons are loaded on every bind so the click listener below can swap between
			// them.
			final Drawable expand = mBaseActivity.getResources().getDrawable(R.drawable.icon_expand);
			final Drawable contract = mBaseActivity.getResources().getDrawable(R.drawable.icon_contract);

			// mutate() gives each drawable its own state, so the tint does not spread to other
			// drawables loaded from the same resource.
			expand.mutate();
			expand.setColorFilter(new PorterDuffColorFilter(mBaseActivity.getResources().getColor(R.color.mgn_primary),
					PorterDuff.Mode.SRC_IN));
			contract.mutate();
			contract.setColorFilter(new PorterDuffColorFilter(mBaseActivity.getResources()
					.getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
			// The icon follows the isExpanded state that the list passes in for this bind.
			if (!isExpanded) {
				groupViewHolder.expandCloseImage.setImageDrawable(expand);
			}
			else {
				groupViewHolder.expandCloseImage.setImageDrawable(contract);
			}

			// isExpanded is the value captured at bind time; the icon is swapped right away, then
			// the list expands or collapses the group, which rebinds the row with the new state.
			// parent must be the ExpandableListView for the cast to succeed.
			groupViewHolder.expandRowView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!isExpanded) {
						groupViewHolder.expandCloseImage.setImageDrawable(contract);
						((ExpandableListView) parent).expandGroup(groupPosition);
					}
					else {
						groupViewHolder.expandCloseImage.setImageDrawable(expand);
						((ExpandableListView) parent).collapseGroup(groupPosition);
					}
				}
			});
		}
		return groupRowView;

	}

	/**
	 * Same cached lookups as the group holder, without the expand bar views.
	 */
	static class ChildViewHolder {
		ImageView logoImageView;
		TextView phoneTextView;
		TextView nameTextView;
		TextView addressTextView;
		TextView cityTextView;
		View line;
		TextView distanceTextView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View childView,
			ViewGroup parent) {
		ChildViewHolder childViewHolder = null;

		View childRowView = childView;

		if (childRowView == null) {
			// Passing parent with attachToRoot false applies the parent's layout params without
			// adding the row to it.
			childRowView = mInflater.inflate(R.layout.landing_restaurant_row, parent, false);

			childViewHolder = new ChildViewHolder();
			childViewHolder.logoImageView = (ImageView) childRowView.findViewById(R.id.logo);
			childViewHolder.phoneTextView = (TextView) childRowView.findViewById(R.id.phoneNumber);
			childViewHolder.nameTextView = (TextView) childRowView.findViewById(R.id.name);
			childViewHolder.addressTextView = (TextView) childRowView.findViewById(R.id.address);
			childViewHolder.line = childRowView.findViewById(R.id.line);
			childViewHolder.cityTextView = (TextView) childRowView.findViewById(R.id.city);
			childViewHolder.distanceTextView = (TextView) childRowView.findViewById(R.id.distance);
			childViewHolder.phoneTextView.setOnClickListener(mPhoneClickListener);
			childRowView.setTag(childViewHolder);

		}
		else {
			childViewHolder = (ChildViewHolder) childRowView.getTag();
		}

		Restaurant restaurant = getChild(groupPosition, childPosition);

		// Logo handling matches the group row, including the placeholder for a missing asset.
		DigitalAsset da = restaurant.getLogoDigitalAssets();
		if (da != null) {
			mImageLoader.displayImage(ImageUtils.getImageD2XFullPath(mBaseActivity, da), childViewHolder.logoImageView,
					mOptions);
		}
		else {
			mImageLoader.displayImage(null, childViewHolder.logoImageView, mOptions);
		}

		childViewHolder.nameTextView.setText(restaurant.getName());

		Address restaurantAddress = restaurant.getAddress();
		// Clears every field on recycled child rows, as in the group row.
		if (restaurantAddress == null) {
			childViewHolder.addressTextView.setText("");
			childViewHolder.cityTextView.setText("");
			childViewHolder.line.setVisibility(View.INVISIBLE);
			childViewHolder.phoneTextView.setText("");
			childViewHolder.phoneTextView.setTag(null);

		}
		else {
			childViewHolder.addressTextView.setText(restaurantAddress.getAddressLine1());
			childViewHolder.line.setVisibility(View.VISIBLE);
			// Same city/postal combination rules as the group row.
			if (TextUtils.isEmpty(restaurantAddress.getCity())) {
				if (TextUtils.isEmpty(restaurantAddress.getPostalCode())) {
					childViewHolder.cityTextView.setText("");
				}
				else {
					childViewHolder.cityTextView.setText(restaurantAddress.getPostalCode());
				}

			}
			else {
				if (TextUtils.isEmpty(restaurantAddress.getPostalCode())) {
					childViewHolder.cityTextView.setText(restaurantAddress.getCity());
				}
				else {
					childViewHolder.cityTextView.setText(restaurantAddress.getCity() + "," + 
							restaurantAddress.getPostalCode());					
				}

			}
			// The tag again carries the Address only when a call is allowed.
			boolean canMakeCall = Utils.canMakeCall(mBaseActivity, restaurantAddress);
			if (canMakeCall) {
				childViewHolder.phoneTextView.setText(restaurantAddress.getPhoneNumber());
				childViewHolder.phoneTextView.setTag(restaurantAddress);
			}
			else {
				childViewHolder.phoneTextView.setText("");
				childViewHolder.phoneTextView.setTag(null);

			}
			childViewHolder.line.setVisibility(canMakeCall ? View.VISIBLE : View.GONE);
		}
		// Distance formatting matches the group row.
		if (restaurant.getDistance() > 0) {
			childViewHolder.distanceTextView.setText(Utils.approximate(restaurant.getDistance() / 1000) + " "
					+ mBaseActivity.getString(R.string.part_landing_value_distance_measuring));
		}
		else {
			childViewHolder.distanceTextView.setText("");
		}

		return childRowView;

	}

	/**
	 * Every child reports itself selectable, so the list delivers clicks on child rows.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Shared by every phone field in both row types; the tag is an Address or null, and
	 * canMakeCall is checked again at click time before dialing.
	 */
	private final View.OnClickListener mPhoneClickListener = new View.OnClickListener() {

		public void onClick(final View view) {
			final Address address = (Address) view.getTag();
			if (Utils.canMakeCall(mBaseActivity, address)) {
				Utils.makeCall(mBaseActivity, address);
			}

		}
	};
}
