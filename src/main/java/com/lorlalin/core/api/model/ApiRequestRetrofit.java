/*
 * Retrofit declarations for setting and removing a customer's favorite restaurants. Both send the
 * favorites array as the body to the same path and differ only in the HTTP method.
 */
package com.lorlalin.core.api.model;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ApiRequestRetrofit {

    @PUT("customers/{id}/favorites/restaurants/set")
    Call<Boolean> send(@Body Favorite[] body, @Path("id") int id);

    // A plain @DELETE does not allow a request body
    @HTTP(method = "DELETE", path = "customers/{id}/favorites/restaurants/set", hasBody = true)
    Call<Boolean> delete(@Body Favorite[] body, @Path("id") int id);
}
