/*
 * Backs a flat list of restaurants in which each row shows a logo, name, address, city with postal
 * code, a dialable phone number and the distance. update replaces the list, refreshes the view and
 * asks the preloader for the first items, and getView tells the preloader which position is being
 * shown. The phone text view holds the row's Address as its tag so that one shared click listener
 * can dial it.
 */
package com.lorlalin.core.adapters;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.managers.preload.RestaurantsDataPreloader;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RestaurantsAdapter extends BaseListAdapter {

    private List<Restaurant> mRestaurants;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    private RestaurantsDataPreloader mRestaurantsPreloader;

    public RestaurantsAdapter(BaseActivity context, RestaurantsDataPreloader restaurantsPreloader) {
        super(context);
        // The adapter owns its own list and update copies the caller's items into it, so later
        // changes to the caller's list do not show here until update is called again.
        mRestaurants = new ArrayList<Restaurant>();
        mImageLoader = ImageLoader.getInstance();
        mOptions = context.getDefaultImageOptions(R.drawable.pattern, false, false);
        mRestaurantsPreloader = restaurantsPreloader;
    }

    /**
     * Clearing before adding makes each call a full replacement; an empty argument empties the
     * adapter.
     */
    public void update(List<Restaurant> restaurants) {
        mRestaurants.clear();
        mRestaurants.addAll(restaurants);
        notifyDataSetChanged();

        // preload the first items
        mRestaurantsPreloader.preloadItems(mRestaurants, 10, 0);
    }

    @Override
    public int getCount() {
        return mRestaurants.size();
    }

    @Override
    public Restaurant getItem(int index) {
        return mRestaurants.get(index);
    }

    @Override
    public long getItemId(int id) {
        // The position itself is the id, so an id can refer to a different restaurant after
        // update.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        final ViewHolder viewHolder;
        // An inflated row caches its views in a ViewHolder tag. The phone listener is attached
        // only here because it reads its data from the tag that each bind sets.
        if (convertView == null) {
            rowView = mBaseActivity.getLayoutInflater().inflate(R.layout.landing_restaurant_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.logoImageView = (ImageView) rowView.findViewById(R.id.logo);
            viewHolder.nameTextView = (TextView) rowView.findViewById(R.id.name);
            viewHolder.addressTextView = (TextView) rowView.findViewById(R.id.address);
            viewHolder.line = rowView.findViewById(R.id.line);
            viewHolder.cityTextView = (TextView) rowView.findViewById(R.id.city);
            viewHolder.phoneTextView = (TextView) rowView.findViewById(R.id.phoneNumber);
            viewHolder.distanceTextView = (TextView) rowView.findViewById(R.id.distance);
            viewHolder.phoneTextView.setOnClickListener(mPhoneClickListener);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        Restaurant restaurant = mRestaurants.get(position);

        final DigitalAsset da = restaurant.getLogoDigitalAssets();
        if (da != null) {
            mImageLoader.displayImage(ImageUtils.getImageL2XFullPath(mBaseActivity, da), viewHolder.logoImageView, mOptions);
        } else {
            // A transparent drawable clears a recycled row's logo when this restaurant has none.
            viewHolder.logoImageView.setImageDrawable(mBaseActivity.getResources().getDrawable(android.R.color.transparent));
        }

        viewHolder.nameTextView.setText(restaurant.getName());

        final Address restaurantAddress = restaurant.getAddress();

        Log.e("restaurant id: "+restaurant.getId(), restaurant.getName());

        // blank out address, city and phone and hide the divider line when there is no address
        if (restaurantAddress == null) {
            viewHolder.addressTextView.setText("");
            viewHolder.cityTextView.setText("");
            // INVISIBLE keeps the divider's space when there is no address. When there is an
            // address but no phone, the canMakeCall branch below uses GONE and the space collapses.
            viewHolder.line.setVisibility(View.INVISIBLE);
            viewHolder.phoneTextView.setText("");
            viewHolder.phoneTextView.setTag(null);
        } else {
            viewHolder.addressTextView.setText(restaurantAddress.getAddressLine1());
            viewHolder.line.setVisibility(View.VISIBLE);

            // City and postal code combine as follows: with both present, "Paris" and "75001" give
            // "Paris,75001" with no space; with only one present, that one is shown; with neither,
            // the field is empty.
            if (TextUtils.isEmpty(restaurantAddress.getCity())) {
                if (TextUtils.isEmpty(restaurantAddress.getPostalCode())) {
                    viewHolder.cityTextView.setText("");
                } else {
                    viewHolder.cityTextView.setText(restaurantAddress.getPostalCode());
                }
            } else {
                if (TextUtils.isEmpty(restaurantAddress.getPostalCode())) {
                    viewHolder.cityTextView.setText(restaurantAddress.getCity());
                } else {
                    viewHolder.cityTextView.setText(restaurantAddress.getCity() + "," + restaurantAddress.getPostalCode());
                }
            }

            // The phone tag holds the Address only when a call is possible and is null otherwise,
            // so the shared listener never sees a previous row's address. The divider is GONE when
            // there is no number, which overrides the VISIBLE set above.
            boolean canMakeCall = Utils.canMakeCall(mBaseActivity, restaurantAddress);
            if (canMakeCall) {
                viewHolder.phoneTextView.setText(restaurantAddress.getPhoneNumber());
                viewHolder.phoneTextView.setTag(restaurantAddress);
            } else {
                viewHolder.phoneTextView.setText("");
                viewHolder.phoneTextView.setTag(null);
            }
            viewHolder.line.setVisibility(canMakeCall ? View.VISIBLE : View.GONE);
        }

        // The distance is divided by 1000.0 before Utils.approximate, so 1200 becomes 1.2 followed
        // by the unit string; zero or less leaves the field blank.
        if (restaurant.getDistance() > 0) {
            viewHolder.distanceTextView.setText(Utils.approximate(restaurant.getDistance() / 1000.0) + " " + mBaseActivity.getString(R.string.part_landing_value_distance_measuring));
        } else {
            viewHolder.distanceTextView.setText("");
        }

        // move the preloader to the viewed position
        mRestaurantsPreloader.moveToPosition(position);
        return rowView;
    }

    /**
     * Dials a phone number to the restaurant
     */
    private final View.OnClickListener mPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Re-checks Utils.canMakeCall at tap time against the Address on the tapped view,
            // which getView sets to null for rows with no callable number.
            final Address address = (Address) view.getTag();
            if (Utils.canMakeCall(mBaseActivity, address)) {
                Utils.makeCall(mBaseActivity, address);
            }
        }
    };

    /**
     * Views of one landing_restaurant_row, looked up once at inflation and reused on every rebind.
     */
    private static final class ViewHolder {
        ImageView logoImageView;
        TextView nameTextView;
        TextView addressTextView;
        View line;
        TextView cityTextView;
        TextView phoneTextView;
        TextView distanceTextView;
    }
}
