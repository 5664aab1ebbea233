/*
 * Declares one Retrofit call that PUTs a list of Favorite items as JSON to
 * customers/{customer_id}/favorites/restaurants/set, fills the path from customer_id, adds the
 * headers the caller supplies and returns a Call<Boolean>.
 */
package com.lorlalin.core.api.requests;

import com.lorlalin.core.api.model.Favorite;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface RetrofitRequest {

    @Headers("Content-Type: application/json")
    @PUT("customers/{customer_id}/favorites/restaurants/set")
    Call<Boolean> setFavorites(@Body List<Favorite> items, @Path("customer_id") int customer_id, @HeaderMap Map<String, String> headers);

}
