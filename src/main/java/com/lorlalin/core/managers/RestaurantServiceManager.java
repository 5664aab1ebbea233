/*
 * Builds and sends REST requests for restaurants, brands, payment card programs, menus, menu items
 * and options, and keeps disk caches of menus and menu items. Most methods build a path and query
 * parameters, pick a service through buildURL, and pass the call to the inherited request method
 * with a listener. Some methods wrap that listener to work on the result first, such as collecting
 * support emails or setting pairing ids and discount flags, before passing it on. Restaurant
 * details reach the caller only after the restaurant's menus are attached, either from the cache
 * file or from a follow-up menus request. A pending favorites list is filled by addToFavoritesList
 * and removeFromFavorites and sent by sendFavorites through a separately built Retrofit client,
 * and the sent entries are dropped once the server answers true.
 */
package com.lorlalin.core.managers;

import android.content.Intent;
import android.location.Location;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.ExecutionStateListener;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.requests.rest.RestApiRequest.KeyValueParam;
import com.ellaza.asyncrequest.util.DiskCacheUtils;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.ApiRequestRetrofit;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerSurveyRating;
import com.lorlalin.core.api.model.Favorite;
import com.lorlalin.core.api.model.Field;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuEntry;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemDetails;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.app.ServiceManagerContext;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.managers.handlers.AllBrandsCallback;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.OptionNew;
import com.lorlalin.core.new_arch.data.source.OptionGroupNew;
import com.lorlalin.core.new_arch.data.source.remote.RestaurantApiService;
import com.lorlalin.core.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements RestaurantApiService by delegating to the inherited request helper. The one-argument
 * buildURL override makes the menu service the target for every call that doesn't name a service.
 */
public class RestaurantServiceManager extends BaseServiceManager implements RestaurantApiService {

    /**
     * Support email addresses gathered from brand responses in getAllBrands. Each successful call
     * appends to this list, and getSupportEmailes returns this same list rather than a copy.
     */
    private List<String> mEmailes = new ArrayList<>();
    /**
     * Favorites waiting to be sent to the server. addToFavoritesList replaces an entry with the
     * same restaurant id, and sendFavorites removes the entries it sent once the server returns
     * true.
     */
    private List<Favorite> favorites;
    /**
     * Authorization value for the latest sendFavorites call, either empty or "Bearer " followed by
     * the customer token. The request interceptors read this field when they run, not a value
     * captured when the client was built.
     */
    private String headers;

    public interface MenusLoadListener {
        void onMenusLoaded(Restaurant r);
    }

    /**
     * Flag that is set and read only through setDataChanged and isDataChanged; no request in this
     * class changes it.
     */
    private boolean mDataIsChanged;

    /**
     * Selects which service name from Settings buildURL(String, Service) puts into a URL.
     */
    private enum Service {
        RestaurantService, MenuService, MenuBrowseService
    }

    /**
     * Starts with an empty favorites list, so addToFavoritesList and sendFavorites have a list to
     * use before any favorite is added.
     */
    public RestaurantServiceManager(ServiceManagerContext context) {
        super(context);
        favorites = new ArrayList<>();
    }

    /**
     * Maps a menu type constant to the value sent as the menuType query parameter. Any other value
     * gives null, and callers then leave the parameter out.
     */
    private static String getMenuTypeStr(int menuType) {
        String menuTypeStr = null;
        if (menuType == MENU_TYPE_TAKE_OUT) {
            menuTypeStr = "PickUp";
        } else if (menuType == MENU_TYPE_DELIVERY) {
            menuTypeStr = "Delivery";
        } else if (menuType == MENU_TYPE_DINE_IN) {
            menuTypeStr = "EatIn";
        }
        return menuTypeStr;
    }

    /**
     * Adds or replaces the pending favorite for one restaurant, and ignores a null favorite. When
     * an entry with the same restaurant id is present, the first such entry is removed and the new
     * one is appended, so a replaced favorite moves to the end. Example: ids [5, 8] plus a
     * favorite for 5 give [8, 5].
     */
    public void addToFavoritesList(Favorite favorite) {
        if (favorites == null) {
            favorites = new ArrayList<Favorite>();
        }
        if (favorite != null) {
            // Replace an existing entry for the same restaurant, otherwise append
            for (int i = 0; i < favorites.size(); i++) {
                if (favorites.get(i).getRestaurantId() == favorite.getRestaurantId()) {
                    favorites.remove(i);
                    break;
                }
            }
            favorites.add(favorite);
        }
    }

    /**
     * Rebuilds the pending list without any favorite whose restaurant id matches the given one, so
     * every matching entry is dropped, not only the first.
     */
    public void removeFromFavorites(Favorite favorite) {
        List<Favorite> newFavorites = new ArrayList<>();
        if (favorites == null || favorites.isEmpty()) {
            newFavorites.add(favorite);
        } else {
            for (Favorite existingFavorite : favorites) {
                if (existingFavorite.getRestaurantId() != favorite.getRestaurantId()) {
                    newFavorites.add(existingFavorite);
                }
            }
        }

        favorites.clear();
        favorites = newFavorites;
    }

    /**
     * Default for callers that pass only an action: the URL is built for the menu service. Calls
     * that need the restaurant service or the menu browse service use the two-argument form.
     */
    @Override
    protected String buildURL(String action) {
        return buildURL(action, Service.MenuService);
    }

    /**
     * Builds base URL + service name + "/v" + API version + "/" + action. The base URL is joined
     * to the service name with no separator, so the base must already end with one. Example: with
     * service name S, API version 2 and action "restaurants.json", the result is the base followed
     * by "S/v2/restaurants.json".
     */
    private String buildURL(String action, Service service) {
        final Settings settings = getManagerContext().getSettings();
        final String serviceName;

        switch (service) {
            case RestaurantService:
                serviceName = settings.getRestaurantServiceName();
                break;
            case MenuBrowseService:
                serviceName = settings.getMenuBrowseServiceName();
                break;
            case MenuService:
                serviceName = settings.getMenuServiceName();
                break;
            default:
                // Reached only if a Service constant exists that has no case above.
                throw new RuntimeException();
        }

        return String.format("%s%s/v%s/%s", settings.getBaseUrl(), serviceName, settings.getApiVersion(), action);
    }

    /**
     * Same URL shape as buildURL, but with the client app service name. The brand and payment card
     * program endpoints, which are keyed by app, use it.
     */
    public String buildAppClientUrl(String action) {
        final Settings settings = getManagerContext().getSettings();
        return String.format("%s%s/v%s/%s", settings.getBaseUrl(), settings.getClientAppServiceName(), settings.getApiVersion(), action);
    }

    /**
     * Returns the live list that getAllBrands fills; it stays empty until a brands response with
     * support emails has arrived.
     */
    public List<String> getSupportEmailes() {
        return mEmailes;
    }

    /**
     * Requests every brand for the given app header, appends each non-empty support email to
     * mEmailes, then passes the whole brand list to the callback. The callback runs only when the
     * response has a result; an error response is not reported to it.
     */
    public AsyncResult<CompanyBrand[]> getAllBrands(String appHeader, final AllBrandsCallback callback) {
        return request(RequestMethod.GET, buildAppClientUrl("clientApps/" + appHeader + "/allBrands"), CompanyBrand[].class,
                new ExecutionStateListener<>(new ResponseListener<CompanyBrand[]>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CompanyBrand[]> response) {
                        if (response.hasResult()) {
                            CompanyBrand[] allBrandsArr = response.getResult();
                            if (allBrandsArr != null && allBrandsArr.length != 0) {
                                for (CompanyBrand c : allBrandsArr) {
                                    if (!TextUtils.isEmpty(c.getSupportEmail())) {
                                        mEmailes.add(c.getSupportEmail());
                                    }
                                }
                            }

                            callback.onAllBrandsReceived(Arrays.asList(allBrandsArr));
                        }
                    }
                }));
    }

    /**
     * Requests the same allBrands endpoint as getAllBrands, but passes the raw response, result or
     * error, straight to the given listener and collects no emails.
     */
    public AsyncResult<CompanyBrand[]> getBrands(String appHeader, final ResponseListener<CompanyBrand[]> responseListener) {
        return request(RequestMethod.GET, buildAppClientUrl("clientApps/" + appHeader + "/allBrands"), CompanyBrand[].class,
                new ExecutionStateListener<>(new ResponseListener<CompanyBrand[]>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<CompanyBrand[]> response) {
                        responseListener.onResponseReceive(rCtx, response);
                    }
                }));
    }

    /**
     * Delegates with no program types, so getPaymentProgramsByFilter gives the callback the full,
     * unfiltered list.
     */
    public AsyncResult<PaymentCardProgram[]> getAllPaymentPrograms(String appName, AllBrandsCallback callback) {
        return getPaymentProgramsByFilter(appName, callback);
    }

    /**
     * Raw form: the listener receives the allPaymentCardPrograms response directly, with no
     * filtering.
     */
    public AsyncResult<PaymentCardProgram[]> getAllPaymentPrograms(String appName, final ResponseListener<PaymentCardProgram[]> response) {
        return request(RequestMethod.GET, buildAppClientUrl("clientApps/" + appName + "/allPaymentCardPrograms"), PaymentCardProgram[].class, response);
    }

    /**
     * Fetches the app's payment card programs. When the response has a result, the callback gets
     * every program if no types were passed, or otherwise only the programs whose type is one of
     * the given types. Error responses never reach the callback.
     */
    public AsyncResult<PaymentCardProgram[]> getPaymentProgramsByFilter(String appName, final AllBrandsCallback callback, final String... types) {
        return request(RequestMethod.GET, buildAppClientUrl("clientApps/" + appName + "/allPaymentCardPrograms"), PaymentCardProgram[].class,
                new ExecutionStateListener<>(new ResponseListener<PaymentCardProgram[]>() {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<PaymentCardProgram[]> response) {
                        if (response.hasResult()) {
                            PaymentCardProgram[] allProgramsArr = response.getResult();
                            List<PaymentCardProgram> programs = Arrays.asList(allProgramsArr);
                            // Example: types "A" and "B" over programs typed A, C and B keep the
                            // first and third, in their original order.
                            callback.onProgramsReceived(types.length != 0 ? filterByCardByType(programs, types) : programs);
                        }
                    }
                }));
    }

    /**
     * Keeps each program whose getProgramType() is equal to one of the given types, using
     * List.contains, and keeps the input order. Passing no types gives an empty list.
     */
    public List<PaymentCardProgram> filterByCardByType(List<PaymentCardProgram> programs, String... programTypes) {
        List<PaymentCardProgram> selectedCards = new ArrayList<>();
        List<String> typeList = Arrays.asList(programTypes);
        for (PaymentCardProgram program : programs) {
            if (typeList.contains(program.getProgramType())) {
                selectedCards.add(program);
            }
        }
        return selectedCards;
    }

    /**
     * Pages through a restaurant's options on the menu browse service. Limit and offset are sent
     * as given, with no range check.
     */
    @Override
    public AsyncResult<OptionNew[]> getOptionsByRestaurant(int restaurantId, int limit, int offset, ResponseListener<OptionNew[]> listener) {
        String optionsUrl = String.format("restaurants/%s/options", restaurantId);
        List<KeyValueParam> param = new ArrayList<>();
        param.add(new KeyValueParam("limit", String.valueOf(limit)));
        param.add(new KeyValueParam("offset", String.valueOf(offset)));
        return request(RequestMethod.GET, buildURL(optionsUrl, Service.MenuBrowseService), param, null, OptionNew[].class, listener);
    }

    /**
     * Pages through a restaurant's menu items on the menu browse service. A non-empty
     * filteredMenuIds is joined with commas into the menuIds parameter; null or empty leaves that
     * parameter out.
     */
    @Override
    public AsyncResult<MenuItemNew[]> getMenuItemsByRestaurant(int restaurantId, int[] filteredMenuIds, int limit, int offset, ResponseListener<MenuItemNew[]> listener) {
        String menuItemsUrl = String.format("restaurants/%s/menuItems", restaurantId);
        List<KeyValueParam> param = new ArrayList<>();
        if (filteredMenuIds != null && filteredMenuIds.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (int menuId : filteredMenuIds) {
                // A comma goes before every id except the first, so {4, 9} becomes "4,9".
                if (builder.length() != 0) {
                    builder.append(",");
                }
                builder.append(menuId);
            }

            param.add(new KeyValueParam("menuIds", builder.toString()));
        }
        param.add(new KeyValueParam("limit", String.valueOf(limit)));
        param.add(new KeyValueParam("offset", String.valueOf(offset)));

        return request(RequestMethod.GET, buildURL(menuItemsUrl, Service.MenuBrowseService), param, null, MenuItemNew[].class, listener);
    }

    /**
     * Pages through a restaurant's option groups, with the same limit and offset parameters as
     * getOptionsByRestaurant.
     */
    @Override
    public AsyncResult<OptionGroupNew[]> getOptionGroupsByRestaurant(int restaurantId, int limit, int offset, ResponseListener<OptionGroupNew[]> listener) {
        String optionGroupsUrl = String.format("restaurants/%s/optionGroups", restaurantId);
        List<KeyValueParam> param = new ArrayList<>();
        param.add(new KeyValueParam("limit", String.valueOf(limit)));
        param.add(new KeyValueParam("offset", String.valueOf(offset)));
        return request(RequestMethod.GET, buildURL(optionGroupsUrl, Service.MenuBrowseService), param, null, OptionGroupNew[].class, listener);
    }

    /**
     * Lists restaurants page by page from the restaurant service, with no location or brand
     * filter. The field list passed through createFilter sets which restaurant properties are
     * requested. This list also asks for rewards, service charges and promos, which the location
     * and brand searches leave out.
     */
    @Override
    public AsyncResult<Restaurant[]> searchAllRestaurants(ResponseListener<Restaurant[]> listener, int limit, int offset) {
        final Field[] fields = new Field[]{Field.ID, Field.Name, Field.Address, Field.CompanyBrand, Field.DigitalAssets,
                Field.Distance, Field.Timezone, Field.Preferences, Field.DeliveryAddress, Field.GiftProgram, Field.LoyaltyProgram,
                Field.NewsText, Field.NewsExpiryDatetime, Field.FavoriteFlag, Field.HasRewards, Field.ClosedFlag, Field.Rewards,
                Field.ServiceCharges, Field.Promos, Field.LastUpdatedDatetime, Field.GeoCoordinate, Field.AvailabilitySchedules};

        List<KeyValueParam> param = new ArrayList<>();
        param.add(new KeyValueParam("fields", createFilter(fields)));
        param.add(new KeyValueParam("limit", String.valueOf(limit)));
        param.add(new KeyValueParam("offset", String.valueOf(offset)));
        return request(RequestMethod.GET, buildURL("restaurants.json", Service.RestaurantService), param, null, Restaurant[].class, listener);
    }

    /**
     * Searches the restaurants of the selected brands on the restaurant service. The location
     * filter is added only when both a location and a non-empty distance are given; otherwise the
     * search is by brand alone.
     */
    @Override
    public AsyncResult<Restaurant[]> searchAllRestaurantsByBrandId(ResponseListener<Restaurant[]> listener, List<CompanyBrand> selectedBrands, Location location, String distance, int limit, int offset) {
        String selectedBrandsIds = "";
        // Joins brand ids with commas and no trailing comma. Brands 3 and 7 give "3,7" and the
        // path "brands/3,7/restaurants". An empty brand list gives an empty id segment.
        for (int i = 0; i < selectedBrands.size(); i++) {
            selectedBrandsIds = selectedBrandsIds + selectedBrands.get(i).getId();
            if (i != selectedBrands.size() - 1) {
                selectedBrandsIds = selectedBrandsIds + ",";
            }
        }
        Log.e("SELECTED BRANDS: ", "" + selectedBrandsIds);
        final Field[] fields = new Field[]{Field.ID, Field.Name, Field.Address, Field.CompanyBrand, Field.DigitalAssets,
                Field.Distance, Field.Timezone, Field.Preferences, Field.DeliveryAddress, Field.GiftProgram, Field.LoyaltyProgram,
                Field.NewsText, Field.NewsExpiryDatetime, Field.FavoriteFlag, Field.HasRewards, Field.ClosedFlag,
                Field.LastUpdatedDatetime, Field.GeoCoordinate, Field.AvailabilitySchedules};

        List<KeyValueParam> param = new ArrayList<>();
        param.add(new KeyValueParam("fields", createFilter(fields)));
        // A location with a null or empty distance sends no coordinates at all.
        if (location != null && (distance != null && !distance.isEmpty())) {
            param.add(new KeyValueParam("long", Double.toString(location.getLongitude())));
            param.add(new KeyValueParam("lat", Double.toString(location.getLatitude())));
            param.add(new KeyValueParam("distance", distance));
        }

        param.add(new KeyValueParam("limit", String.valueOf(limit)));
        param.add(new KeyValueParam("offset", String.valueOf(offset)));
        // This logged URL comes from the one-argument buildURL, which uses the menu service name;
        // the request below is built for the restaurant service.
        final String url = buildURL("brands/" + selectedBrandsIds + "/restaurants");
        Log.e("Brands URL", "" + url);
        return request(RequestMethod.GET, buildURL("brands/" + selectedBrandsIds + "/restaurants", Service.RestaurantService),
                param, null, Restaurant[].class, listener);
    }

    /**
     * Searches restaurants within a distance of a location on the restaurant service. The location
     * is read without a null check, so callers must pass one. The distance is sent exactly as
     * given.
     */
    @Override
    public AsyncResult<Restaurant[]> searchRestaurantsForLocation(Location location, String distance, int limit, int offset, ResponseListener<Restaurant[]> listener) {
        final Field[] fields = new Field[]{Field.ID, Field.Name, Field.Address, Field.CompanyBrand,
                Field.DeliveryAddress, Field.DigitalAssets, Field.Distance, Field.Timezone, Field.Preferences,
                Field.GiftProgram, Field.LoyaltyProgram, Field.NewsText, Field.NewsExpiryDatetime, Field.FavoriteFlag,
                Field.HasRewards, Field.ClosedFlag, Field.LastUpdatedDatetime, Field.GeoCoordinate, Field.AvailabilitySchedules
        };

        List<KeyValueParam> param = new ArrayList<>();
        param.add(new KeyValueParam("fields", createFilter(fields)));
        param.add(new KeyValueParam("long", Double.toString(location.getLongitude())));
        param.add(new KeyValueParam("lat", Double.toString(location.getLatitude())));
        param.add(new KeyValueParam("distance", distance));
        param.add(new KeyValueParam("limit", String.valueOf(limit)));
        param.add(new KeyValueParam("offset", String.valueOf(offset)));
        return request(RequestMethod.GET, buildURL("restaurants.json/location-search/", Service.RestaurantService),
                param, null, Restaurant[].class, listener);
    }

    /**
     * Searches restaurants by name, sending the name as q together with type=name. Coordinates are
     * added only when a location is given. No limit or offset is sent, and the one-argument
     * buildURL puts the menu service name in the URL.
     */
    public AsyncResult<Restaurant[]> searchRestaurantsByName(String restaurantName, Location location, ResponseListener<Restaurant[]> listener) {
        final Field[] fields = new Field[]{Field.ID, Field.Name, Field.Address, Field.CompanyBrand, Field.DigitalAssets,
                Field.Distance, Field.Timezone, Field.Preferences, Field.NewsText, Field.NewsExpiryDatetime, Field.FavoriteFlag,
                Field.HasRewards
        };

        List<KeyValueParam> param = new ArrayList<>();
        param.add(new KeyValueParam("q", restaurantName));
        param.add(new KeyValueParam("type", "name"));
        param.add(new KeyValueParam("fields", createFilter(fields)));
        if (location != null) {
            param.add(new KeyValueParam("long", Double.toString(location.getLongitude())));
            param.add(new KeyValueParam("lat", Double.toString(location.getLatitude())));
        }

        return request(RequestMethod.GET, buildURL("restaurants.json/search/"), param, null, Restaurant[].class, listener);
    }

    /**
     * Loads one restaurant with the full detail field list by reusing the protected overload.
     */
    @Override
    public AsyncResult<Restaurant> loadRestaurantDetail(int restaurantId, ResponseListener<Restaurant> listener) {
        final Field[] fields = new Field[]{Field.ID, Field.Name, Field.Address, Field.AllergyFacts,
                Field.AboutMesssage, Field.CompanyBrand, Field.DeliveryAddress, Field.DigitalAssets,
                Field.Specials, Field.RestaurantCurrentEvents, Field.RestaurantSettings,
                Field.Distance, Field.Rating, Field.Preferences, Field.GeoCoordinate, Field.ClosedFlag,
                Field.AvailabilitySchedules, Field.FoursquareVenueId, Field.Timezone, Field.Discount, Field.Discounts, Field.GiftProgram,
                Field.LoyaltyProgram, Field.Rewards, Field.ServiceCharges, Field.Promos, Field.NewsText, Field.FavoriteFlag};

        return loadRestaurantDetail(restaurantId, listener, fields);
    }

    /**
     * Requests one restaurant with the given fields for the current customer. The customer's id is
     * sent as customerId and is read without a null check, so the customer manager must already
     * hold a customer. The restaurant id fills the restaurants.json/{id}/ path on the menu
     * service.
     */
    protected AsyncResult<Restaurant> loadRestaurantDetail(int restaurantId, ResponseListener<Restaurant> listener, Field[] fields) {

        List<KeyValueParam> param = new ArrayList<>();

        Customer customer = getManagerContext().getCustomerManager().getCustomer();

        param.add(new KeyValueParam("customerId", Integer.toString(customer.getId())));
        param.add(new KeyValueParam("fields", createFilter(fields)));
        return request(RequestMethod.GET, buildURL(String.format("restaurants.json/%s/", restaurantId)),
                param, null, Restaurant.class, listener);
    }

    /**
     * Reuses the detail endpoint with only the specials and current events fields, so the returned
     * restaurant is filled only for those properties.
     */
    @Override
    public AsyncResult<Restaurant> loadSpecials(int restaurantId, ResponseListener<Restaurant> listener) {
        final Field[] fields = new Field[]{
                Field.Specials,
                Field.RestaurantCurrentEvents};

        return loadRestaurantDetail(restaurantId, listener, fields);
    }

    /**
     * Loads full restaurant details and reports them only after the restaurant's menus are
     * attached. The wrapping listener keeps the request context and response, chooses between the
     * menu cache and a fresh menus request, and then passes the response and the finish event on
     * itself.
     */
    @Override
    public AsyncResult<Restaurant> loadRestaurantDetails(int restaurantId, ResponseListener<Restaurant> listener) {
        final Field[] fields = new Field[]{Field.ID, Field.Name, Field.Address, Field.AllergyFacts,
                Field.AboutMesssage, Field.CompanyBrand, Field.DeliveryAddress, Field.DigitalAssets,
                Field.Specials, Field.RestaurantCurrentEvents, Field.RestaurantSettings,
                Field.Distance, Field.Rating, Field.Preferences, Field.GeoCoordinate, Field.ClosedFlag,
                Field.AvailabilitySchedules, Field.FoursquareVenueId, Field.Timezone, Field.Discount, Field.Discounts, Field.GiftProgram,
                Field.LoyaltyProgram, Field.Rewards, Field.ServiceCharges, Field.Promos, Field.NewsText, Field.FavoriteFlag};

        List<KeyValueParam> param = new ArrayList<>();

        Customer customer = getManagerContext().getCustomerManager().getCustomer();

        param.add(new KeyValueParam("customerId", Integer.toString(customer.getId())));
        param.add(new KeyValueParam("fields", createFilter(fields)));
        return request(RequestMethod.GET, buildURL(String.format("restaurants.json/%s/", restaurantId)),
                param, null, Restaurant.class, new ExecutionStateListener<Restaurant>(listener) {

                    // Context and response of the details request, kept so they can be passed on
                    // after the asynchronous menu load completes.
                    private RequestContext mCtx;
                    private Response<Restaurant> mRestaurantResponse;

                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Restaurant> response) {
                        // Stored first because the menu callback and onExecutionFinished read
                        // these fields later.
                        mCtx = rCtx;
                        mRestaurantResponse = response;
                        if (response.hasResult()) {

                            // Refetches menus when the expiry is 0, when the cache is older than
                            // the expiry, or when no cache file exists for this restaurant. Times
                            // are compared with System.currentTimeMillis(), so both are
                            // milliseconds. With an expiry of 600000 and menus last saved at T,
                            // the cache is used until T + 600000 and refetched after it. The
                            // last-modified time is that of this restaurant's own menu cache
                            // file.
                            if (response.getResult().getMenuCacheExpireTime() == 0 || response.getResult().getMenuCacheExpireTime() + getManagerContext().getCacheManager().getCacheFile(Menu[].class, response.getResult().getId()).lastModified() < System.currentTimeMillis() ||
                                    !doesMenuCacheFileExists(response.getResult().getId())) {
                                // The cache is stale or missing, so menus are fetched; the
                                // callback of that fetch passes the response on.
                                loadRestaurantMenus(response);
                            } else {
                                if (doesMenuCacheFileExists(response.getResult().getId())) {

                                    final List<Menu> menus = loadMenusFromCache(restaurantId);
                                    // Cached menus are attached, a RESTAURANT_UPDATED local
                                    // broadcast carries the restaurant, and the response and the
                                    // finish event are passed on. The Parcelable cast requires
                                    // Restaurant to implement Parcelable. A null read from the
                                    // cache falls back to a server fetch.
                                    if (menus != null) {
                                        mRestaurantResponse.getResult().setMenus(menus);
                                        getManagerContext().sendLocalBroadcast(new Intent("com.lorlalin.core.managers.RESTAURANT_UPDATED")
                                                .putExtra("restaurant", (Parcelable) mRestaurantResponse.getResult()));
                                        notifyResponseReceive(mCtx, mRestaurantResponse);
                                        notifyExecutionFinished();
                                    } else {
                                        loadRestaurantMenus(response);
                                    }
                                }
                            }
                        } else {
                            // No result: the error response goes straight to the wrapped listener,
                            // with no menu work.
                            super.onResponseReceive(rCtx, response);
                        }
                    }

                    // Fetches every menu of the returned restaurant. On success the menus are
                    // attached, written to the menu cache under restaurantId, the save time is
                    // recorded and the broadcast is sent. On failure the kept response is replaced
                    // with the menus error, so the caller sees that error instead of the
                    // restaurant. Both paths then pass the response and the finish event on.
                    protected void loadRestaurantMenus(@NonNull Response<Restaurant> response) {
                        loadAllRestaurantMenus(response.getResult(), new ResponseListener<Menu[]>() {
                            @Override
                            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Menu[]> response) {
                                if (response.hasResult()) {
                                    final List<Menu> menus = Arrays.asList(response.getResult());
                                    mRestaurantResponse.getResult().setMenus(menus);
                                    storeMenusInCacheAsync(menus, restaurantId);
                                    // This stored time is separate from the cache file's own
                                    // last-modified time, which is the value the freshness check
                                    // reads.
                                    Utils.saveMenuLastModifiedTime(getAppContext(), System.currentTimeMillis());
                                    getManagerContext().sendLocalBroadcast(new Intent("com.lorlalin.core.managers.RESTAURANT_UPDATED")
                                            .putExtra("restaurant", (Parcelable) mRestaurantResponse.getResult()));
                                } else {
                                    mRestaurantResponse = Response.fromError(response.getError());
                                }
                                notifyResponseReceive(mCtx, mRestaurantResponse);
                                notifyExecutionFinished();
                            }
                        });
                    }

                    // While the response has a result, the finish event of the details request is
                    // held back, because notifyExecutionFinished sends it later, once menus are
                    // attached. An error response is finished here at once. This relies on
                    // onResponseReceive having stored mRestaurantResponse first.
                    @Override
                    public void onExecutionFinished() {
                        if (!mRestaurantResponse.hasResult()) {
                            super.onExecutionFinished();
                        }
                    }

                    // Calls the base onResponseReceive directly, so the deferred response reaches
                    // the wrapped listener instead of re-entering the override above.
                    private void notifyResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Restaurant> response) {
                        super.onResponseReceive(rCtx, response);
                    }

                    // Calls the base onExecutionFinished, skipping the override above that would
                    // hold the event back while the response has a result.
                    private void notifyExecutionFinished() {
                        super.onExecutionFinished();
                    }

                });
    }

    /**
     * Loads a restaurant's menus on the menu service. menuType and ignoreAvailability=true are
     * added only when availabilityTime is non-null, and menuType only for a known type; the time
     * value itself is not sent.
     */
    public AsyncResult<Menu[]> loadRestaurantMenus(Restaurant restaurant, int menuType, Date availabilityTime, ResponseListener<Menu[]> listener) {
        final Field[] fields = new Field[]{Field.ID, Field.Name, Field.DigitalAssets, Field.Assets, Field.MenuItemGroups, Field.DeliveryType,
                Field.BrowseOnly, Field.AvailabilitySchedules};

        final String menusUrl = String.format("restaurants/%s/menus.json", restaurant.getId());
        List<KeyValueParam> params = new ArrayList<>();
        params.add(new KeyValueParam("fields", createFilter(fields)));
        // Without an availability time the request carries only the field filter.
        if (availabilityTime != null) {
            String menuTypeParam = getMenuTypeStr(menuType);
            if (menuTypeParam != null) {
                params.add(new KeyValueParam("menuType", menuTypeParam));
            }
            params.add(new KeyValueParam("ignoreAvailability", Boolean.TRUE.toString()));
        }

        return request(RequestMethod.GET, buildURL(menusUrl), params, null, Menu[].class, listener);
    }

    public AsyncResult<Menu[]> loadAllRestaurantMenus(Restaurant restaurant, ResponseListener<Menu[]> listener) {
        return loadAllRestaurantMenus(restaurant.getId(), listener);
    }

    /**
     * Loads every menu of a restaurant. Unlike loadRestaurantMenus, it always sends
     * ignoreAvailability=true and never sends a menu type. loadRestaurantDetails uses it to fill
     * and cache a restaurant's menus.
     */
    public AsyncResult<Menu[]> loadAllRestaurantMenus(int restaurantId, ResponseListener<Menu[]> listener) {
        final Field[] fields = new Field[]{Field.ID, Field.Name, Field.DigitalAssets, Field.Assets, Field.MenuItemGroups, Field.DeliveryType,
                Field.BrowseOnly, Field.AvailabilitySchedules, Field.MenuItemGroups};
        final String menusUrl = String.format("restaurants/%s/menus.json", restaurantId);
        List<KeyValueParam> params = new ArrayList<>();
        params.add(new KeyValueParam("ignoreAvailability", Boolean.TRUE.toString()));
        params.add(new KeyValueParam("fields", createFilter(fields)));
        return request(RequestMethod.GET, buildURL(menusUrl), params, null, Menu[].class, listener);
    }

    /**
     * Lists menus on the menu browse service with an empty parameter list and
     * RequestManager.FLAG_NONE, instead of the field filter the other menu loaders send.
     */
    @Override
    public AsyncResult<Menu[]> loadMenus(int restaurantId, ResponseListener<Menu[]> listener) {
        String menusUrl = String.format("restaurants/%s/menus", restaurantId);
        return request(RequestMethod.GET, buildURL(menusUrl, Service.MenuBrowseService), new ArrayList<KeyValueParam>(), null, Menu[].class, listener, RequestManager.FLAG_NONE);
    }

    /**
     * Loads the items of one menu item group in two requests. The first request returns the items,
     * and each item gets the group's side, drink and food pairing ids and its group id, and is
     * cached on its own. A second request then fetches options, which are copied onto the first
     * request's items by id. The listener receives the first response before the options request
     * completes, so its items gain their options later, in place.
     */
    public AsyncResult<MenuItem[]> loadMenuItems(Restaurant restaurant, final int menuType, final MenuEntry menuEntry, final int menuGroupId, final MenuItemGroup menuItemGroup, final ResponseListener<MenuItem[]> listener) {
        final Field[] fields = new Field[]{Field.ID, Field.Prices, Field.Name, Field.IsCustomizable, Field.Badges, Field.Category,
                Field.Menu, Field.Menus, Field.DigitalAssets, Field.Description, Field.BrowseOnly, Field.YouTubeVideoId, Field.MaxOrderItemQuantity, Field.PrepTimeInMinutes, Field.IsDailySpecial};

        List<KeyValueParam> param = new ArrayList<>();
        param.add(new KeyValueParam("fields", createFilter(fields)));
        return request(RequestMethod.GET, buildURL(String.format("restaurants/%d/menuItemGroups/%d/items.json",

                        restaurant.getId(), menuGroupId)), param, null, MenuItem[].class,
                new ExecutionStateListener<MenuItem[]>(listener) {
                    @Override
                    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<MenuItem[]> response) {
                        if (response.hasResult()) {
                            // The copy is a new list that holds the same MenuItem objects as the
                            // response, so changes made here and in the options callback reach the
                            // listener's items.
                            final ArrayList<MenuItem> menuItems = new ArrayList<>(Arrays.asList(response.getResult()));
                            int sidesID = 0;
                            int drinksID = 0;
                            int foodPairingsID = 0;
                            // A pairing id stays 0 unless the group supplies a non-zero value, and
                            // a null group leaves all three at 0.
                            if (menuItemGroup != null) {
                                if (menuItemGroup.getSidePairingsGroupId() != 0) {
                                    sidesID = menuItemGroup.getSidePairingsGroupId();
                                }
                                if (menuItemGroup.getDrinkPairingsGroupId() != 0) {
                                    drinksID = menuItemGroup.getDrinkPairingsGroupId();
                                }
                                if (menuItemGroup.getFoodPairingsGroupId() != 0) {
                                    foodPairingsID = menuItemGroup.getFoodPairingsGroupId();
                                }

                            }
                            for (MenuItem m : menuItems) {
                                m.setDrinkPairingsId(drinksID);
                                m.setFoodPairingsId(foodPairingsID);
                                m.setSidePairingsId(sidesID);
                                m.setMenuGroupMenuId(menuGroupId);
                                // Each item is written under its id multiplied by 1001; see
                                // storeMenuItemInCacheAsyncPairings.
                                storeMenuItemInCacheAsyncPairings(m);
                            }

                            // The options request uses the same group path but asks only for the
                            // ID and Options fields.
                            loadMenuItemOptions(restaurant, menuType, menuEntry, menuGroupId, new ResponseListener<MenuItem[]>() {
                                @Override
                                public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<MenuItem[]> response) {
                                    if (response.hasResult()) {
                                        final ArrayList<MenuItem> itemsWithOptions = new ArrayList<>(Arrays.asList(response.getResult()));

                                        // For each item that has a match in the options response,
                                        // the options are copied, then the whole list is cached
                                        // under the group id, the save time is recorded and
                                        // discount flags are applied; these steps run once per
                                        // match. Items without a match keep their current options.
                                        // When the options request fails, nothing is cached and
                                        // the listener is not told.
                                        for (MenuItem m : menuItems) {
                                            for (MenuItem itemWithOptions : itemsWithOptions) {
                                                if (m.getId() == itemWithOptions.getId()) {
                                                    m.setOptions(itemWithOptions.getOptions());
                                                    storeMenuItemGroupsInCacheAsync(menuItems, menuGroupId);
                                                    Utils.saveLastModifiedTime(getManagerContext().getAppContext(), System.currentTimeMillis());
                                                    patchMenuItems(restaurant, menuType, menuEntry, menuGroupId, menuItems);
                                                }
                                            }
                                        }
                                    }
                                }
                            });

                        }
                        super.onResponseReceive(rCtx, response);

                    }
                });
    }


    /**
     * Caches one menu item under its id times 1001 in the MenuItem cache. Example: item 12 is
     * stored under key 12012. For ids above 2,145,338 the product exceeds the int range and wraps
     * around.
     */
    public AsyncResult<Boolean> storeMenuItemInCacheAsyncPairings(MenuItem menuItem) {

        int id = menuItem.getId() * 1001;
        File cacheFile = getManagerContext().getCacheManager().getCacheFile(MenuItem.class, id);

        return DiskCacheUtils.storeDataInCacheAsync(cacheFile, menuItem);
    }

    /**
     * Reads the MenuItem cache file for the key exactly as given, with no multiplication by 1001.
     * To read an item written by storeMenuItemInCacheAsyncPairings, the caller must pass the
     * multiplied key. The result of loadDataFromCache is cast to MenuItem.
     */
    public MenuItem loadMenuItemInCacheAsyncPairings(int menuItemId) {

        File cacheFile = getManagerContext().getCacheManager().getCacheFile(MenuItem.class, menuItemId);

        return (MenuItem) DiskCacheUtils.loadDataFromCache(cacheFile);
    }

    /**
     * Fetches only the id and options of a group's items, on the same items.json path as
     * loadMenuItems.
     */
    public AsyncResult<MenuItem[]> loadMenuItemOptions(Restaurant restaurant, final int menuType, final MenuEntry menuEntry, final int menuGroupId, final ResponseListener<MenuItem[]> listener) {
        final Field[] fields = new Field[]{Field.ID, Field.Options};

        List<KeyValueParam> param = new ArrayList<>();
        param.add(new KeyValueParam("fields", createFilter(fields)));
        return request(RequestMethod.GET, buildURL(String.format("restaurants/%d/menuItemGroups/%d/items.json", restaurant.getId(), menuGroupId)), param, null, MenuItem[].class, listener);
    }

    /**
     * Convenience form that passes the restaurant's id.
     */
    public void loadMenuItemDetails(Restaurant restaurant, int menuItemId, ResponseListener<MenuItemDetails> listener) {
        loadMenuItemDetails(restaurant.getId(), menuItemId, listener);
    }

    /**
     * Fetches one item's details with no query parameters. The result goes straight to the
     * listener, and this method returns no AsyncResult.
     */
    @Override
    public void loadMenuItemDetails(int restaurantId, int menuItemId, ResponseListener<MenuItemDetails> listener) {
        request(RequestMethod.GET, buildURL(String.format("restaurants/%d/menu-items/%s/details.json", restaurantId, menuItemId)), null, null, MenuItemDetails.class, listener);
    }

    /**
     * Caches a group's item list under the group id in the MenuItem[] cache.
     * loadMenuItemGroupsFromCache reads this key and doesCacheFileExists checks it.
     */
    public AsyncResult<Boolean> storeMenuItemGroupsInCacheAsync(ArrayList<MenuItem> menuItem, int groupId) {
        File cacheFile = getManagerContext().getCacheManager().getCacheFile(MenuItem[].class, groupId);

        return DiskCacheUtils.storeDataInCacheAsync(cacheFile, menuItem);

    }

    /**
     * Checks the group item cache written by storeMenuItemGroupsInCacheAsync, not the menu cache.
     */
    public boolean doesCacheFileExists(int groupId) {

        File cacheFile = getManagerContext().getCacheManager().getCacheFile(MenuItem[].class, groupId);

        return cacheFile.exists();
    }


    /**
     * Reads the menus that storeMenusInCacheAsync wrote for the restaurant. They were stored as a
     * List, so the unchecked cast matches what was written.
     */
    public List<Menu> loadMenusFromCache(int restaurantId) {
        return (List<Menu>) DiskCacheUtils.loadDataFromCache(getManagerContext().getCacheManager().getCacheFile(Menu[].class, restaurantId));
    }

    /**
     * Writes the menus under the restaurant id in the Menu[] cache. The freshness check in
     * loadRestaurantDetails reads this file's last-modified time.
     */
    public AsyncResult<Boolean> storeMenusInCacheAsync(List<Menu> menus, int restaurantId) {
        File cacheFile = getManagerContext().getCacheManager().getCacheFile(Menu[].class, restaurantId);
        return DiskCacheUtils.storeDataInCacheAsync(cacheFile, menus);
    }

    /**
     * Caches one discount under a string key in the RestaurantDiscount cache; loadOfferFromCache
     * reads the same key.
     */
    public AsyncResult<Boolean> storeOffersInCacheAsync(RestaurantDiscount promotions, String discountID) {
        File cacheFile = getManagerContext().getCacheManager().getCacheFileWithString(RestaurantDiscount.class, discountID);
        return DiskCacheUtils.storeDataInCacheAsync(cacheFile, promotions);
    }

    public RestaurantDiscount loadOfferFromCache(String discountID) {
        return (RestaurantDiscount) DiskCacheUtils.loadDataFromCache(getManagerContext().getCacheManager().getCacheFileWithString(RestaurantDiscount.class, discountID));
    }

    /**
     * Part of the freshness test in loadRestaurantDetails: when this file is absent, menus are
     * always fetched.
     */
    public boolean doesMenuCacheFileExists(int restaurantId) {
        File cacheFile = getManagerContext().getCacheManager().getCacheFile(Menu[].class, restaurantId);
        return cacheFile.exists();
    }

    /**
     * Reads the item list stored under the group id. The cast is to ArrayList because
     * storeMenuItemGroupsInCacheAsync stores an ArrayList.
     */
    public ArrayList<MenuItem> loadMenuItemGroupsFromCache(int groupID) {
        return (ArrayList<MenuItem>) DiskCacheUtils.loadDataFromCache(getManagerContext().getCacheManager().getCacheFile(MenuItem[].class, groupID));

    }

    /**
     * Searches a restaurant's menu items by name and marks discounted items before the listener
     * sees them. menuType is sent only for a known type, and only in that case can a date segment
     * be added to the path.
     */
    public void searchMenuItems(final Restaurant restaurant, String menuItemName, final int menuType, final Date availabilityTime, final ResponseListener<MenuItem[]> listener) {
        final Field[] fields = new Field[]{Field.ID, Field.Prices, Field.Name, Field.IsCustomizable, Field.Badges, Field.Category,
                Field.Menu, Field.Menus, Field.DigitalAssets, Field.Description, Field.Options, Field.BrowseOnly, Field.YouTubeVideoId, Field.MaxOrderItemQuantity, Field.PrepTimeInMinutes, Field.IsDailySpecial};

        String searchUrl = String.format("restaurants/%s/search.json", restaurant.getId());
        String menuTypeParam = getMenuTypeStr(menuType);

        List<KeyValueParam> param = new ArrayList<>();
        param.add(new KeyValueParam("q", menuItemName));
        param.add(new KeyValueParam("fields", createFilter(fields)));
        if (menuTypeParam != null) {
            param.add(new KeyValueParam("menuType", menuTypeParam));
            if (availabilityTime != null) {
                // The date comes from Utils.formatHumanDate for the restaurant, and the slashes
                // around it make the path restaurants/{id}/search.json/{date}/.
                String dateString = "/" + Utils.formatHumanDate(restaurant, availabilityTime) + "/";
                searchUrl += dateString;
            }
        }

        request(RequestMethod.GET, buildURL(searchUrl), param, null, MenuItem[].class, new ExecutionStateListener<MenuItem[]>(listener) {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<MenuItem[]> response) {
                if (response.hasResult()) {
                    if (response.getResult().length > 0) {
                        // No menu entry and group 0 are passed, so only per-item discounts can set
                        // hasDiscount. An empty result skips patching.
                        patchMenuItems(restaurant, menuType, null, 0, Arrays.asList(response.getResult()));
                    }
                }
                super.onResponseReceive(rCtx, response);
            }
        });
    }

    /**
     * Fetches the restaurant's rating scales from the restaurant service with no parameters; this
     * method returns no AsyncResult.
     */
    public void getRestaurantSurveys(int restaurantId, ResponseListener<CustomerSurveyRating[]> listener) {
        String ratingScalesUrl = String.format("restaurants/%s/ratingScales.json", restaurantId);
        request(RequestMethod.GET, buildURL(ratingScalesUrl, Service.RestaurantService), null, null, CustomerSurveyRating[].class, listener);
    }

    /**
     * Sends the pending favorites for the customer through a one-off Retrofit client whose
     * interceptor adds device, app, charset, language, API version and Authorization headers.
     * Nothing is sent when the list is empty, holds more than 50 entries, or the customer has no
     * token. The body is the favorites list as a JSON array, sent together with the customer id.
     */
    public void sendFavorites(final BaseActivity baseActivity, Customer customer) {
        if (favorites != null && !favorites.isEmpty()) {
            // At most 50 favorites go in one request. With 51 or more, this method returns without
            // sending and the list is kept.
            if (favorites.size() <= 50) {
                Log.e("Favorites size", "" + favorites.size());

                final Settings settings = baseActivity.getTacitApp().getSettings();
                final String url = settings.getBaseUrl() + "RestoLinkxRestaurantService.svc/v2/";

                final String charSet = baseActivity.getTacitApp().getSettings().getApiCharset();
                final String language = Utils.getDeviceLanguage();
                final String apiVersion = baseActivity.getTacitApp().getSettings().getApiVersion();
                final String appVersion = Utils.getAppVersion(getAppContext());
                final String deviceName = Utils.getDeviceName();
                final String deviceType = Utils.getDeviceType();
                final String deviceId = Utils.getDeviceID(getAppContext());
                final String appName = baseActivity.getTacitApp().getName();
                // Snapshot of what is sent, so onResponse removes exactly these entries even if
                // favorites changes while the call is in flight.
                final List<Favorite> sentFavorites = new ArrayList<>(favorites);
                String token = customer.getToken();
                headers = "";

                if (token != null) {
                    headers = "Bearer " + token;
                }

                // The value is empty only when the token was null, and then no request is made.
                if (!headers.isEmpty()) {

                    OkHttpClient httpClient = new OkHttpClient.Builder()
                            .addInterceptor(new Interceptor() {
                                @Override
                                public okhttp3.Response intercept(Chain chain) throws IOException {
                                    Request r = chain.request().newBuilder()
                                            .addHeader("app.version", appVersion)
                                            .addHeader("device.model", deviceName)
                                            .addHeader("Content-Type", "application/json")
                                            .addHeader("charset", charSet)
                                            .addHeader("device.id", deviceId)
                                            .addHeader("Accept-Charset", charSet)
                                            .addHeader("app.name", baseActivity.getTacitApp().getName())
                                            .addHeader("Restolinkx-VERSION", apiVersion)
                                            .addHeader("device.type", deviceType)
                                            .addHeader("Accept-Language", language)
                                            .addHeader("Authorization", headers).build();
                                    return chain.proceed(r);
                                }
                            }).build();
                    Gson gson = new GsonBuilder().create();

                    // The base URL ends with "/", which Retrofit requires of base URLs.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(url)
                            .client(httpClient)
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build();

                    ApiRequestRetrofit service = retrofit.create(ApiRequestRetrofit.class);
                    // The body is built from favorites at this moment, so it matches the
                    // sentFavorites copy taken above.
                    Call<Boolean> call = service.send(Utils.toJsonArray(favorites), customer.getId());
                    // enqueue runs the call asynchronously, so this method returns before the
                    // server answers.
                    call.enqueue(new Callback<Boolean>() {
                        @Override
                        public void onResponse(Call<Boolean> call, retrofit2.Response<Boolean> response) {

                            if (response != null && response.body() != null) {
                                if (response.body()) {
                                    // Only the favorites that were sent are removed when the
                                    // response arrives; favorites added after the request was
                                    // queued stay. A false or empty body, or a failure, keeps the list
                                    // for a later send.
                                    if (favorites != null && !favorites.isEmpty()) {
                                        favorites.removeAll(sentFavorites);
                                    }
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<Boolean> call, Throwable t) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Sends the pending favorites for the current customer without a result listener.
     */
    public void sendFavorites() {
        sendFavorites(null);
    }

    /**
     * Same send as the activity overload, but the settings, app name and customer come from the
     * manager context. An optional listener is told the outcome: true when the server body is
     * true, and false for a false or missing body or a failure. When the guards stop the send, the
     * listener is not called at all.
     */
    @Override
    public void sendFavorites(final ResponseListener<Boolean> listener) {
        Customer customer = getManagerContext().getCustomerManager().getCustomer();
        // Same rules as the activity-based overload: 1 to 50 favorites, a non-null token, and the
        // sent favorites are removed only on a true body.
        if (favorites != null && !favorites.isEmpty()) {
            if (favorites.size() <= 50) {
                Log.e("Favorites size", "" + favorites.size());

                // Unlike the activity overload, this one takes the app name header from the
                // settings.
                final Settings settings = getManagerContext().getSettings();
                final String url = settings.getBaseUrl() + "RestoLinkxRestaurantService.svc/v2/";

                final String charSet = settings.getApiCharset();
                final String language = Utils.getDeviceLanguage();
                final String apiVersion = settings.getApiVersion();
                final String appVersion = Utils.getAppVersion(getAppContext());
                final String deviceName = Utils.getDeviceName();
                final String deviceType = Utils.getDeviceType();
                final String deviceId = Utils.getDeviceID(getAppContext());
                final String appName = settings.getAppName();
                final List<Favorite> sentFavorites = new ArrayList<>(favorites);
                String token = customer.getToken();
                headers = "";

                if (token != null) {
                    headers = "Bearer " + token;
                }

                if (!headers.isEmpty()) {

                    OkHttpClient httpClient = new OkHttpClient.Builder()
                            .addInterceptor(new Interceptor() {
                                @Override
                                public okhttp3.Response intercept(Chain chain) throws IOException {
                                    Request r = chain.request().newBuilder()
                                            .addHeader("app.version", appVersion)
                                            .addHeader("device.model", deviceName)
                                            .addHeader("Content-Type", "application/json")
                                            .addHeader("charset", charSet)
                                            .addHeader("device.id", deviceId)
                                            .addHeader("Accept-Charset", charSet)
                                            .addHeader("app.name", appName)
                                            .addHeader("Restolinkx-VERSION", apiVersion)
                                            .addHeader("device.type", deviceType)
                                            .addHeader("Accept-Language", language)
                                            .addHeader("Authorization", headers).build();
                                    return chain.proceed(r);
                                }
                            }).build();
                    Gson gson = new GsonBuilder().create();

                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(url)
                            .client(httpClient)
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build();

                    ApiRequestRetrofit service = retrofit.create(ApiRequestRetrofit.class);
                    Call<Boolean> call = service.send(Utils.toJsonArray(favorites), customer.getId());
                    call.enqueue(new Callback<Boolean>() {
                        @Override
                        public void onResponse(Call<Boolean> call, retrofit2.Response<Boolean> response) {

                            if (response != null && response.body() != null) {
                                if (response.body()) {
                                    if (favorites != null && !favorites.isEmpty()) {
                                        favorites.removeAll(sentFavorites);
                                    }
                                    if (listener != null) {
                                        listener.onResponseReceive(RequestContext.createDefaultContext(null, com.ellaza.asyncrequest.Request.empty()), Response.fromResult(true));
                                    }
                                    // Returns so the listener is not also given false below.
                                    return;
                                }
                            }
                            if (listener != null) {
                                listener.onResponseReceive(RequestContext.createDefaultContext(null, com.ellaza.asyncrequest.Request.empty()), Response.fromResult(false));
                            }

                        }

                        @Override
                        public void onFailure(Call<Boolean> call, Throwable t) {
                            if (listener != null) {
                                listener.onResponseReceive(RequestContext.createDefaultContext(null, com.ellaza.asyncrequest.Request.empty()), Response.fromResult(false));
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Sets each item's discount flag from the restaurant's discount for the menu type. Order-level
     * discounts, or no discount, leave every item false. When the given menu entry or menu group
     * is covered by the discount, every item is flagged; otherwise each item is checked by id.
     * Example: a discount covering group 12 with menuGroupId 12 flags every item. With group 0 and
     * no entry, only items that pass checkMenuItemDiscount are flagged.
     */
    private void patchMenuItems(Restaurant restaurant, int menuType, MenuEntry menuEntry, int menuGroupId, List<MenuItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        boolean hasDiscount = false;
        boolean forAllItems = false;
        RestaurantDiscount discount = restaurant.getDiscount(menuType);
        if (discount != null && !discount.isOrderDiscount()) {
            hasDiscount = true;
            forAllItems = (menuEntry != null && discount.checkMenuDiscount(menuEntry.getId())) ||
                    (menuGroupId != 0 && discount.checkMenuGroupDiscount(menuGroupId));
        }
        for (MenuItem mi : items) {
            // A null menuEntry leaves each item's current entry unchanged.
            if (menuEntry != null)
                mi.setMenuEntry(menuEntry);

            // discount is non-null whenever hasDiscount is true, and && stops before
            // checkMenuItemDiscount otherwise, so this call never runs on a null discount.
            mi.setHasDiscount(hasDiscount && (forAllItems || discount.checkMenuItemDiscount(mi.getId())));
        }
    }

    public void setDataChanged(boolean isDataChanged) {
        mDataIsChanged = isDataChanged;
    }

    public boolean isDataChanged() {
        return mDataIsChanged;
    }

    /**
     * Callback with two outcomes: a loaded value, or a message when no data is available.
     */
    public interface LoadObjectCallback<V> {
        void onObjectLoaded(V object);

        void onDataNotAvailable(String message);
    }
}
