// Stand-in for Google's reverse geocoding (maps/api/geocode/json?latlng=...), which the app reaches through its
// google_api_base_url: the address of the nearest seeded restaurant, in Google's own lower-case form.
package com.lorlalin.stubserver;

import com.google.gson.JsonObject;

import java.util.Comparator;

final class GeocodeArea {
    /** The service part of google_api_base_url (".../maps/v1/"). */
    static final String MAPS = "maps";
    /** A place farther than this from every restaurant has no address here. */
    private static final double REACH_METRES = 5000;

    private final Store mStore;

    GeocodeArea(Store store) {
        mStore = store;
    }

    void register(StubServer s) {
        s.route(MAPS, "GET", "geocode/json", this::reverse);
    }

    /** latlng "LAT,LNG": the nearest restaurant's address within reach, else ZERO_RESULTS. */
    private JsonObject reverse(Call c) {
        String[] latlng = c.q("latlng").split(",");
        double lat = Double.parseDouble(latlng[0].trim());
        double lng = Double.parseDouble(latlng[1].trim());
        JsonObject nearest = mStore.restaurants().stream()
                .min(Comparator.comparingDouble(r -> RestaurantArea.distanceMetres(r, lat, lng)))
                .filter(r -> RestaurantArea.distanceMetres(r, lat, lng) <= REACH_METRES).orElse(null);
        if (nearest == null) {
            return J.obj("status", "ZERO_RESULTS", "results", J.arr());
        }
        JsonObject a = J.o(nearest, "Address");
        JsonObject g = J.o(nearest, "GeoCoordinate");
        String postal = J.s(a, "PostalCode");
        return J.obj("status", "OK", "results", J.arr(J.obj(
                "address_components", J.arr(
                        component(J.s(a, "City"), "locality", "political"),
                        component(J.s(a, "Province"), "administrative_area_level_1", "political"),
                        component(J.s(a, "Country"), "country", "political"),
                        component(postal, "postal_code")),
                "formatted_address", J.s(a, "AddressLine1") + ", " + J.s(a, "City") + ", " + J.s(a, "Province") + " "
                        + postal + ", " + J.s(a, "Country"),
                "geometry", J.obj("location", J.obj("lat", J.d(g, "Latitude", 0), "lng", J.d(g, "Longitude", 0))),
                "types", J.arr("street_address"))));
    }

    private static JsonObject component(String name, Object... types) {
        return J.obj("long_name", name, "short_name", name, "types", J.arr(types));
    }
}
