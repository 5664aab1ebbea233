/*
 * Shows search results both as numbered map markers and as a horizontal card list, and keeps one
 * selection in sync between them. Location updates and the loaded brand list are both pushed into
 * the view model as search criteria. Filtered results arrive only after the map is ready, and then
 * replace every marker and card. mCurrentPosition is the selected index into mDataRestaurants,
 * mMarkers and the adapter, and card clicks, marker clicks and scroll settling all read and update
 * it. mAutomaticScroll stops the scroll listener from reselecting after a scroll started by a
 * marker click.
 */
package com.lorlalin.core.new_arch.search;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.GeoLocationCoordinate;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.databinding.ActivitySearchBinding;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.Injection;
import com.lorlalin.core.new_arch.ViewModelFactory;
import com.lorlalin.core.new_arch.data.source.LocationRepository;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.new_arch.data.source.vo.Status;
import com.lorlalin.core.new_arch.search.adapter.SearchAdapter;
import com.lorlalin.core.utils.Utils;

import java.util.Arrays;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements
        OnMapReadyCallback,
        SearchAdapter.OnCardClickListener,
        GoogleMap.OnMarkerClickListener, LoadDataCallback<Location> {

    private GoogleMap mMap;
    private SearchViewModel mViewModel;
    private Location mLocation;
    private List<CompanyBrand> mBrands;
    /**
     * This is passed unchanged into every setSearchCriteria call.
     */
    private int mRadius = 20000;
    /**
     * Reset before each redraw. showMarkers sets it to the first restaurant it can place, which
     * also becomes the selection and the camera target.
     */
    private LatLng mNearestRestaurantLocation;
    private RecyclerView mRecyclerView;
    private SearchAdapter mAdapter;
    /**
     * The latest results array. Marker tags and card positions index into it.
     */
    private Restaurant[] mDataRestaurants;
    /**
     * -1 means nothing is selected yet.
     */
    private int mCurrentPosition = -1;
    private ActivitySearchBinding mBinding;
    /**
     * Same length as the results it was built from. A restaurant without usable coordinates leaves
     * a null slot here.
     */
    private Marker[] mMarkers;
    private CenterLayoutManager mLayoutManager;
    /**
     * Set by a marker click before its smooth scroll. It is cleared when the scroll goes idle or
     * when the user starts dragging.
     */
    private boolean mAutomaticScroll;
    private LocationRepository mLocationSource;

    /**
     * Returns the SearchViewModel scoped to the given activity, so the same instance survives
     * recreation of that activity.
     */
    @NonNull
    public static SearchViewModel obtainViewModel(FragmentActivity activity) {
        // Use a Factory to inject dependencies into the ViewModel
        ViewModelFactory factory = ViewModelFactory.getInstance(
                activity.getApplication(), TacitApp.getInstance(activity));

        return ViewModelProviders.of(activity, factory).get(SearchViewModel.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates run only while the activity is resumed. onPause turns them off again.
        mLocationSource.enableRetrieveLocationData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLocationSource.disableRetrieveLocationData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_search);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady, and the results observer is attached there, so
        // markers are never drawn before a map exists.
        mapFragment.getMapAsync(this);

        mLocationSource = Injection.provideLocationDataSource(TacitApp.getInstance(this));
        // Results come back through onDataLoaded or onDataNotAvailable. They can come before
        // mViewModel is assigned below, which is why onDataLoaded checks for null.
        mLocationSource.getLocationData(this);

        mViewModel = obtainViewModel(this);
        // Gives mQuery a first value. The filtered results only emit once the query switchMap has
        // had an input, and an empty query passes the unfiltered results through.
        mViewModel.setQuery("");
        mBinding.setViewModel(mViewModel);
        mBinding.searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, including clearing the field, updates both the filter query and the
                // clear flag.
                mViewModel.setFilter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // ignore
            }
        });

        mAdapter = new SearchAdapter(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.search_cards_rv);
        mLayoutManager = new CenterLayoutManager(this, LinearLayout.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A drag by the user means no programmatic scroll is pending any more.
                    mAutomaticScroll = false;
                }
                // When a scroll settles, the middle of the visible range becomes the selection.
                // For example, first 2 and last 4 select 3, while first 2 and last 3 select 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A marker click has already selected this item, so the scroll it started must
                    // not select again.
                    if (mAutomaticScroll) {
                        mAutomaticScroll = false;
                        return;
                    }

                    int firstPosition = mLayoutManager.findFirstVisibleItemPosition();
                    int lastPosition = mLayoutManager.findLastVisibleItemPosition();
                    int coverPosition = (firstPosition + lastPosition) / 2;
                    onItemCover(coverPosition);
                }
            }
        });

        mViewModel.getBrands().observe(this, new Observer<Resource<List<CompanyBrand>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<CompanyBrand>> brands) {
                if (brands == null) {
                    return;
                }
                if (brands.status == Status.SUCCESS) {
                    mBrands = brands.data;
                    // The location may still be null at this point. onDataLoaded pushes the
                    // criteria again once a location arrives.
                    mViewModel.setSearchCriteria(mLocation, mBrands, mRadius);
                } else if (brands.status != Status.LOADING) {
                    showErrorMessage();
                }
            }
        });
    }

    /**
     * The lint suppression covers setMyLocationEnabled, which needs location permission at
     * runtime.
     */
    @SuppressWarnings("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMyLocationEnabled(true);
        mMap.setOnMarkerClickListener(this);

        mViewModel.getFilteredRestaurants().observe(this, new Observer<Resource<Restaurant[]>>() {
            @Override
            public void onChanged(@Nullable Resource<Restaurant[]> restaurants) {
                // The binding gets every emission, null included, before the null check below.
                mBinding.setSearchResource(restaurants);
                if (restaurants == null) {
                    return;
                }

                mDataRestaurants = restaurants.data;
                if (restaurants.status == Status.SUCCESS && mDataRestaurants != null) {
                    // Clearing the markers and resetting the nearest location lets showMarkers
                    // treat the first restaurant it can place as the new selection.
                    mMap.clear();
                    mNearestRestaurantLocation = null;
                    showMarkers(mDataRestaurants);
                    mAdapter.replace(Arrays.asList(mDataRestaurants));
                } else if (restaurants.status != Status.LOADING) {
                    showErrorMessage();
                }
            }
        });
    }

    private void showErrorMessage() {
        Utils.showErrorAlert(this, Utils.formatWithAppName(this, getString(R.string.label_service_error)), "");
    }

    /**
     * Builds one marker per restaurant, labelled with index + 1 and tagged with its index. A
     * restaurant with no coordinate, or with a latitude or longitude of exactly 0, is skipped and
     * leaves a null slot. The first restaurant placed is selected, and the camera jumps to it at
     * zoom 16.
     */
    private void showMarkers(Restaurant[] restaurants) {
        mMarkers = new Marker[restaurants.length];
        for (int i = 0; i < restaurants.length; i++) {
            Restaurant restaurant = restaurants[i];
            GeoLocationCoordinate geoCoordinate = restaurant.getGeoCoordinate();
            if (geoCoordinate != null && geoCoordinate.getLatitude() != 0 && geoCoordinate.getLongitude() != 0) {
                LatLng restaurantMark = new LatLng(geoCoordinate.getLatitude(), geoCoordinate.getLongitude());
                Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(restaurantMark)
                        .title(restaurant.getName())
                        .snippet(restaurant.getAddress().getAddressLine1())
                        .icon(getDefaultMarker(i + 1))
                );
                // The tag lets onMarkerClick recover the array index.
                marker.setTag(i);
                mMarkers[i] = marker;
                if (mNearestRestaurantLocation == null) {
                    mCurrentPosition = i;
                    mMarkers[i].setIcon(getSelectedMarker(i + 1));
                    mNearestRestaurantLocation = restaurantMark;
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mNearestRestaurantLocation, 16));
                }
            }
        }
    }

    @NonNull
    private BitmapDescriptor getDefaultMarker(int position) {
        // Each call renders a new holo_red_dark PulseMarkerView into a bitmap.
        return BitmapDescriptorFactory.fromBitmap(loadBitmapFromView(new PulseMarkerView(this, position)));
    }

    @NonNull
    private BitmapDescriptor getSelectedMarker(int position){
        // Same as the default marker, but using the accent color.
        return BitmapDescriptorFactory.fromBitmap(loadBitmapFromView(new PulseMarkerView(this, position, R.color.mgn_accent)));
    }

    /**
     * Called when the list settles on a card. It recolors the markers and animates the camera, as
     * long as the position is inside the current results.
     */
    public void onItemCover(int position) {
        if (mCurrentPosition == position) {
            return;
        }

        if (mDataRestaurants != null && mDataRestaurants.length > position) {
            // This must run before mCurrentPosition is updated, because changeSelectedMarkerColor
            // reads it to reset the previously selected marker.
            changeSelectedMarkerColor(position);
            moveTo(mDataRestaurants[position]);
        }
        // The position is recorded even when it falls outside the results, so later picks are
        // compared against it.
        mCurrentPosition = position;
    }

    /**
     * Animates to zoom 16 at the restaurant. It returns without moving when the restaurant has no
     * coordinate.
     */
    private void moveTo(Restaurant restaurant) {
        GeoLocationCoordinate geoCoordinate = restaurant.getGeoCoordinate();
        if (geoCoordinate == null) {
            return;
        }
        LatLng restaurantMark = new LatLng(geoCoordinate.getLatitude(), geoCoordinate.getLongitude());
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(restaurantMark, 16);
        mMap.animateCamera(cameraUpdate);
    }

    /**
     * Finds the clicked restaurant by id and hands each matching index to restaurantAction.
     */
    @Override
    public void onCardClick(Restaurant restaurant) {
        if (mDataRestaurants != null) {
            for (int i = 0; i < mDataRestaurants.length; i++) {
                Restaurant restaurantInList = mDataRestaurants[i];
                if (restaurantInList.getId() == restaurant.getId()) {
                    restaurantAction(i, restaurant);
                }
            }
        }
    }

    /**
     * A first click on a card selects it and moves the map. A second click on the card that is
     * already selected opens its details.
     */
    private void restaurantAction(int position, Restaurant restaurant) {
        if (position == mCurrentPosition) {
            ActivityNav.showRestaurantDetails(this, restaurant, null, false);
        } else {
            changeSelectedMarkerColor(position);
            moveTo(restaurant);
            mCurrentPosition = position;
        }
    }

    /**
     * Resets the previous marker to the default icon when mCurrentPosition is within bounds and
     * its slot is not null, then highlights the new one. For example, moving from 2 to 5 redraws
     * marker "3" in red and marker "6" in the accent color. The new position must index mMarkers,
     * but its slot may be null.
     */
    private void changeSelectedMarkerColor(int position) {
        Marker previousMarker = mCurrentPosition >= 0 && mCurrentPosition < mMarkers.length
                ? mMarkers[mCurrentPosition] : null;
        if (previousMarker != null) {
            previousMarker.setIcon(getDefaultMarker(mCurrentPosition + 1));
        }

        Marker marker = mMarkers[position];
        if (marker != null) {
            marker.setIcon(getSelectedMarker(position + 1));
        }
    }

    public Bitmap loadBitmapFromView(PulseMarkerView v) {
        // The cast applies to getSize before doubling, so a fractional radius is truncated first.
        // For example, 36.75 becomes 36, giving a 72 by 72 bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int) v.getSize() * 2, (int) v.getSize() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view is laid out with its own current bounds. onDraw places everything from size,
        // not from these bounds.
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(canvas);
        return bitmap;
    }

    public void clearClicked(View view) {
        dismissKeyboard(view.getWindowToken());
        // Emptying the field fires onTextChanged, which resets the query and turns clearOn off.
        mBinding.searchEt.setText("");
    }

    /**
     * Selects the tapped marker's index and smooth-scrolls the list to it. Returning false keeps
     * the map's default marker-click behavior.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Integer position = (Integer) marker.getTag();
        if (position != null) {
            if (position != mCurrentPosition) {
                changeSelectedMarkerColor(position);
                mCurrentPosition = position;
            }
            // Set before scrolling, so the idle state that follows skips the middle-card
            // reselection.
            mAutomaticScroll = true;
            mLayoutManager.smoothScrollToPosition(mRecyclerView, null, position);
        }
        return false;
    }

    private void dismissKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    @Override
    public void onDataLoaded(Location location) {
        mLocation = location;
        if (mViewModel != null) {
            mViewModel.setSearchCriteria(mLocation, mBrands, mRadius);
        }
    }

    @Override
    public void onDataNotAvailable(String message) {
        // Only the stored location is cleared. No new criteria are pushed, so the current results
        // stay on screen.
        mLocation = null;
    }

    /**
     * A click handler taking a View, separate from Activity.onBackPressed(). It just finishes the
     * activity.
     */
    public void onBackPressed(View view) {
        finish();
    }

}
