/*
 * Turns search criteria and a text query into a chain of LiveData. mSearchTrigger, holding
 * location, brands and radius, switches into a repository request whose output is mRestaurants.
 * mQuery then switches between passing mRestaurants through unchanged and mapping it through
 * filterData, which produces mFilteredRestaurants. Brands are requested once, at construction.
 * Both setters drop a value equal to the current one, so repeated calls do not restart the chain.
 */
package com.lorlalin.core.new_arch.search;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.databinding.ObservableField;
import android.location.Location;
import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.new_arch.data.source.BrandsDataSource;
import com.lorlalin.core.new_arch.data.source.Objects;
import com.lorlalin.core.new_arch.data.source.RestaurantsDataSource;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.new_arch.data.source.vo.Status;
import com.lorlalin.core.utils.AbsentLiveData;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchViewModel extends ViewModel {

    private final RestaurantsDataSource mRestaurantRepository;

    private final LiveData<Resource<Restaurant[]>> mRestaurants;
    private final LiveData<Resource<Restaurant[]>> mFilteredRestaurants;
    private final LiveData<Resource<List<CompanyBrand>>> mBrands;

    /**
     * Each new value replaces the repository LiveData that mRestaurants follows.
     */
    private final MutableLiveData<SearchTrigger> mSearchTrigger = new MutableLiveData<>();
    private final MutableLiveData<String> mQuery = new MutableLiveData<>();

    /**
     * Observable flag for the layout. It is true while the filter text is not empty.
     */
    public final ObservableField<Boolean> clearOn = new ObservableField<>(false);

    public SearchViewModel(RestaurantsDataSource restaurantRepository, BrandsDataSource brandsRepository) {
        mRestaurantRepository = restaurantRepository;

        mRestaurants = Transformations.switchMap(mSearchTrigger, new Function<SearchTrigger, LiveData<Resource<Restaurant[]>>>() {
            @Override
            public LiveData<Resource<Restaurant[]>> apply(SearchTrigger input) {
                // No repository request is made while brands are missing or the radius is 0.
                if (input.isEmpty()) {
                    return AbsentLiveData.create();
                } else {
                    // Ten or more brands are replaced by null. For example, a list of 9 is passed
                    // as is, but a list of 10 is not.
                    List<CompanyBrand> brands = input.mBrands.size() < 10 ? input.mBrands : null;
                    return mRestaurantRepository.getAllRestaurantsLive(input.mLocation, brands, 1000, 0, input.mRadius);
                }
            }
        });

        mFilteredRestaurants = Transformations.switchMap(mQuery, new Function<String, LiveData<Resource<Restaurant[]>>>() {
            @Override
            public LiveData<Resource<Restaurant[]>> apply(final String search) {
                // A blank query returns mRestaurants itself, so results are not filtered.
                if (search == null || search.trim().length() == 0) {
                    return mRestaurants;
                } else {
                     // Each non-blank query builds a new mapping. switchMap stops observing the
                     // previous one.
                     return Transformations.map(mRestaurants, new Function<Resource<Restaurant[]>, Resource<Restaurant[]>>() {
                         @Override
                         public Resource<Restaurant[]> apply(Resource<Restaurant[]> input) {
                             return filterData(search, input);
                         }
                     });
                }
            }
        });

        mBrands = brandsRepository.getBrands();
    }

    LiveData<Resource<Restaurant[]>> getFilteredRestaurants() {
        return mFilteredRestaurants;
    }

    void setQuery(@NonNull String originalInput) {
        // Normalizing the input makes " Pizza" and "pizza" the same query, so the second one is
        // skipped.
        String input = originalInput.toLowerCase(Locale.getDefault()).trim();
        if (Objects.equals(input, mQuery.getValue())) {
            return;
        }
        mQuery.setValue(input);
    }

    @NonNull
    private Resource<Restaurant[]> filterData(String search, Resource<Restaurant[]> input) {
        // Any result that is not a success, or that has null data, passes through unchanged, so
        // loading and error states still reach the activity.
        if (input.status == Status.SUCCESS && input.data != null) {
            List<Restaurant> filteredList = new ArrayList<>();
            for (Restaurant restaurant : input.data) {
                // A restaurant is kept when its name or its first address line contains the query,
                // ignoring case. Because of the else-if, it is added only once.
                if (restaurant.getName().toLowerCase().contains(search.toLowerCase())) {
                    filteredList.add(restaurant);
                } else if (restaurant.getAddress().getAddressLine1().toLowerCase().contains(search.toLowerCase())){
                    filteredList.add(restaurant);
                }
            }
            // The matches are wrapped in a new success resource. An empty match list gives an
            // empty array.
            return Resource.success(filteredList.toArray(new Restaurant[filteredList.size()]));
        } else {
            return input;
        }
    }

    public LiveData<Resource<Restaurant[]>> getRestaurants() {
        return mRestaurants;
    }

    public LiveData<Resource<List<CompanyBrand>>> getBrands() {
        return mBrands;
    }

    public void setFilter(String filter) {
        // clearOn turns off for an empty filter. Every other call turns it on.
        if (filter.isEmpty()) {
            clearOn.set(false);
        } else {
            clearOn.set(true);
        }
        setQuery(filter);
    }

    void setSearchCriteria(Location location, List<CompanyBrand> brands, int radius) {
        SearchTrigger update = new SearchTrigger(location, brands, radius);
        // Criteria that Utils.equals reports as equal to the current trigger do not restart the
        // request.
        if (Utils.equals(mSearchTrigger.getValue(), update)) {
            return;
        }
        mSearchTrigger.setValue(update);
    }

    static class SearchTrigger {
        Location mLocation;
        List<CompanyBrand> mBrands;
        int mRadius;

        SearchTrigger(Location location, List<CompanyBrand> brands, int radius) {
            mLocation = location;
            mBrands = brands;
            mRadius = radius;
        }

        /**
         * The location is not checked here, so a null location still counts as a search.
         */
        public boolean isEmpty() {
            return mBrands == null || mRadius == 0;
        }
    }

}
