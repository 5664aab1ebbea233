// Stand-in for the app's REST server: client apps (brands, card programs), restaurant lists and search, restaurant
// detail, menus, items, item details, menu search, the menu-browse service, rating scales and favourites.
package com.lorlalin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.lorlalin.stubserver.StubServer.CLIENT_APP;
import static com.lorlalin.stubserver.StubServer.MENU;
import static com.lorlalin.stubserver.StubServer.MENU_BROWSE;
import static com.lorlalin.stubserver.StubServer.RESTAURANT;

/**
 * Serves restaurant, brand, card-program and menu routes, which register binds to four services,
 * by building JSON answers from the Store's seed data and its mutable per-customer favourites. The
 * handlers look up the restaurant through the Store, deep-copy seed objects and add computed or
 * fixed fields, such as all-day schedules, image paths built from ids, and a LastUpdatedDatetime
 * taken once when the object is created. A menu set links menus to groups, groups to items, and
 * items to option groups and options through id lists whose names start with "_"; menu types,
 * order types and pairings are derived by walking those lists in both directions. The list and
 * page helpers skip offset entries and stop after limit entries, and a limit of zero or less means
 * no limit. restaurantJson, briefRestaurant, specialsOf, promosOfBrand, itemJson and the lookups
 * at the end are package-visible so that the order code can reuse the same shapes and links.
 */
final class RestaurantArea {
    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private final Store mStore;
    private final String mStartTime = Store.fmt(ZonedDateTime.now());

    RestaurantArea(Store store) {
        mStore = store;
    }

    void register(StubServer s) {
        s.route(CLIENT_APP, "GET", "clientApps/{app}/allBrands", this::allBrands);
        s.route(CLIENT_APP, "GET", "clientApps/{app}/allPaymentCardPrograms", this::allPrograms);

        s.route(RESTAURANT, "GET", "restaurants.json", this::allRestaurants);
        s.route(RESTAURANT, "GET", "brands/{ids}/restaurants", this::restaurantsOfBrands);
        s.route(RESTAURANT, "GET", "restaurants.json/location-search", this::locationSearch);
        s.route(RESTAURANT, "GET", "restaurants/{id}/ratingScales.json", this::ratingScales);
        s.route(RESTAURANT, "PUT", "customers/{id}/favorites/restaurants/set", this::setFavorites);
        s.route(RESTAURANT, "DELETE", "customers/{id}/favorites/restaurants/set", this::setFavorites);

        s.route(MENU, "GET", "restaurants.json/search", this::nameSearch);
        s.route(MENU, "GET", "restaurants.json/{id}", this::detail);
        s.route(MENU, "GET", "restaurants/{id}/menus.json", this::menus);
        s.route(MENU, "GET", "restaurants/{id}/menuItemGroups/{g}/items.json", this::groupItems);
        s.route(MENU, "GET", "restaurants/{id}/menu-items/{item}/details.json", this::itemDetails);
        s.route(MENU, "GET", "restaurants/{id}/search.json", this::menuSearch);
        s.route(MENU, "GET", "restaurants/{id}/search.json/{date}", this::menuSearch);

        s.route(MENU_BROWSE, "GET", "restaurants/{id}/menus", this::browseMenus);
        s.route(MENU_BROWSE, "GET", "restaurants/{id}/menuItems", this::browseItems);
        s.route(MENU_BROWSE, "GET", "restaurants/{id}/optionGroups", this::browseOptionGroups);
        s.route(MENU_BROWSE, "GET", "restaurants/{id}/options", this::browseOptions);
    }

    // ---- client apps ----

    private JsonObject clientApp(String name) {
        for (JsonObject app : J.objects(mStore.seed.getAsJsonArray("clientApps"))) {
            if (J.s(app, "Name").equalsIgnoreCase(name.trim())) {
                return app;
            }
        }
        throw ApiException.notFound("Client app " + name);
    }

    private JsonArray allBrands(Call c) {
        JsonArray out = new JsonArray();
        for (int id : J.ints(J.a(clientApp(c.path.get("app")), "_brandIds"))) {
            out.add(J.copy(mStore.brand(id)));
        }
        return out;
    }

    private JsonArray allPrograms(Call c) {
        JsonArray out = new JsonArray();
        for (int id : J.ints(J.a(clientApp(c.path.get("app")), "_programIds"))) {
            out.add(mStore.programJson(mStore.program(id)));
        }
        return out;
    }

    // ---- restaurants ----

    /** The restaurant as the app's Restaurant model reads it, for the given viewer and location. */
    JsonObject restaurantJson(JsonObject r, Store.Cust viewer, Double lat, Double lon) {
        JsonObject o = J.copy(r);
        int id = J.i(r, "Id", 0);
        int brandId = J.i(r, "_brandId", 0);
        o.add("CompanyBrand", J.copy(mStore.brand(brandId)));

        JsonObject prefs = mStore.seed.getAsJsonObject("preferences").deepCopy();
        JsonObject own = J.o(r, "_preferences");
        if (own != null) {
            for (Map.Entry<String, JsonElement> e : own.entrySet()) {
                prefs.add(e.getKey(), e.getValue());
            }
        }
        prefs.addProperty("id", id);
        o.add("Preferences", prefs);

        JsonArray settings = new JsonArray();
        int n = 0;
        List<JsonObject> all = new ArrayList<>(J.objects(mStore.seed.getAsJsonArray("settings")));
        all.addAll(J.objects(J.a(r, "_settings")));
        for (JsonObject st : all) {
            JsonObject copy = st.deepCopy();
            copy.addProperty("Id", String.valueOf(id * 100 + (++n)));
            settings.add(copy);
        }
        o.add("RestaurantSettings", settings);
        o.add("AvailabilitySchedules", allDaySchedules(id * 10));

        for (JsonObject p : mStore.programsOfBrand(brandId)) {
            String type = J.s(p, "ProgramType");
            String key = "Loyalty".equals(type) ? "LoyaltyProgram" : "Gift".equals(type) ? "GiftProgram" : "LoyaltyAndGiftProgram";
            JsonObject pj = mStore.programJson(p);
            pj.addProperty("RestaurantId", id);
            pj.addProperty("RestaurantName", J.s(r, "Name"));
            o.add(key, pj);
        }
        JsonArray discounts = new JsonArray();
        if (J.o(r, "Discount") != null) {
            discounts.add(J.o(r, "Discount").deepCopy());
        }
        o.add("Discounts", discounts);
        o.add("Promos", promosOfBrand(brandId));

        JsonArray delivery = new JsonArray();
        for (JsonObject area : J.objects(J.a(r, "_deliveryAreas"))) {
            delivery.add(area.deepCopy());
        }
        o.add("DeliveryAddresses", delivery);
        o.add("Specials", specialsOf(id));
        o.add("RestaurantCurrentEvents", eventsOf(r));

        double distance = 0;
        if (lat != null && lon != null) {
            distance = distanceMetres(r, lat, lon);
        }
        o.addProperty("Distance", Math.round(distance));
        o.addProperty("FavoriteFlag", viewer != null && viewer.favorites.contains(id));
        boolean hasRewards = false;
        for (JsonObject offer : J.objects(mStore.seed.getAsJsonArray("offers"))) {
            for (JsonObject p : mStore.programsOfBrand(brandId)) {
                hasRewards |= J.ints(J.a(offer, "_programIds")).contains(J.i(p, "ProgramId", 0));
            }
        }
        o.addProperty("HasRewards", hasRewards);
        o.addProperty("LastUpdatedDatetime", mStartTime);
        int newsDays = J.i(r, "_newsDays", 0);
        o.addProperty("NewsExpiryDatetime", newsDays > 0
                ? Store.fmt(LocalDate.now(mStore.zone(r)).plusDays(newsDays).atStartOfDay(mStore.zone(r))) : null);
        return o;
    }

    /** A restaurant's brief form, as embedded in orders. */
    JsonObject briefRestaurant(JsonObject r) {
        JsonObject full = restaurantJson(r, null, null, null);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"Id", "Name", "Address", "CompanyBrand", "Timezone", "CurrencyCode", "DigitalAssets",
                "GeoCoordinate", "Preferences", "RestaurantSettings", "ServiceCharges"}) {
            if (full.has(k)) {
                o.add(k, full.get(k));
            }
        }
        return o;
    }

    /** The brand's promos that need no code (the app adds a code's promo to them once the code is entered). */
    JsonArray promosOfBrand(int brandId) {
        JsonArray promos = new JsonArray();
        for (JsonObject p : J.objects(mStore.seed.getAsJsonArray("promos"))) {
            if (J.ints(J.a(p, "_brandIds")).contains(brandId) && !p.has("_code")) {
                promos.add(p.deepCopy());
            }
        }
        return promos;
    }

    private JsonArray allDaySchedules(int id) {
        return J.arr(J.obj("Id", id, "StartTime", "00:00", "EndTime", "23:59", "DaysOfWeek", J.arr((Object[]) DAYS)));
    }

    /** Active specials of the restaurant as the app's SpecialEvent reads them. */
    JsonArray specialsOf(int restaurantId) {
        JsonArray out = new JsonArray();
        for (JsonObject sp : mStore.specials.values()) {
            if (J.i(sp, "_restaurantId", 0) != restaurantId || !"Active".equals(J.s(sp, "Status"))) {
                continue;
            }
            JsonObject o = J.copy(sp);
            JsonArray prices = new JsonArray();
            int k = 0;
            for (JsonObject p : J.objects(J.a(sp, "Prices"))) {
                prices.add(J.obj("Id", J.i(sp, "Id", 0) * 10 + (++k), "Amount", J.d(p, "Amount", 0), "Size", J.s(p, "Size", ""),
                        "POSId", J.s(p, "POSId"), "POSPriceLevel", J.s(p, "POSPriceLevel"), "Options", new JsonArray()));
            }
            o.add("Prices", prices);
            for (String list : new String[]{"Badges", "Menus", "Options", "AllergyFacts", "Ingredients", "NutritionFacts", "DigitalAssets"}) {
                if (!o.has(list)) {
                    o.add(list, new JsonArray());
                }
            }
            o.addProperty("IsCustomizable", false);
            o.addProperty("Menu", "");
            o.addProperty("Category", "Daily Specials");
            o.addProperty("BrowseOnly", false);
            o.addProperty("YouTubeVideoId", "");
            o.add("OrderTypes", J.arr("TakeOutOrder", "DeliveryOrder", "InRestaurantQuickOrder"));
            o.addProperty("PrepTimeInMinutes", 15);
            out.add(o);
        }
        return out;
    }

    private JsonArray eventsOf(JsonObject r) {
        JsonArray out = new JsonArray();
        for (JsonObject ev : J.objects(mStore.seed.getAsJsonArray("events"))) {
            if (J.i(ev, "_restaurantId", 0) == J.i(r, "Id", 0)) {
                JsonObject o = ev.deepCopy();
                o.addProperty("EffectiveDatetime",
                        Store.fmt(LocalDate.now(mStore.zone(r)).plusDays(J.i(ev, "_effectiveDays", 0)).atStartOfDay(mStore.zone(r))));
                out.add(o);
            }
        }
        return out;
    }

    static double distanceMetres(JsonObject r, double lat, double lon) {
        JsonObject g = J.o(r, "GeoCoordinate");
        double lat2 = J.d(g, "Latitude", 0);
        double lon2 = J.d(g, "Longitude", 0);
        double dLat = Math.toRadians(lat2 - lat);
        double dLon = Math.toRadians(lon2 - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Lists restaurants: within the distance (metres) of lat/long when given, nearest first; then fields, offset, limit. */
    private JsonArray list(Call c, List<JsonObject> candidates, boolean needLocation) {
        Double lat = c.qDouble("lat");
        Double lon = c.qDouble("long");
        Double maxMetres = c.qDouble("distance");
        if (needLocation && (lat == null || lon == null)) {
            throw ApiException.badRequest("lat and long are required.");
        }
        List<JsonObject> rs = new ArrayList<>(candidates);
        if (lat != null && lon != null) {
            if (maxMetres != null && maxMetres > 0) {
                rs.removeIf(r -> distanceMetres(r, lat, lon) > maxMetres);
            }
            rs.sort(Comparator.comparingDouble(r -> distanceMetres(r, lat, lon)));
        }
        Store.Cust viewer = mStore.byToken(c.bearer);
        int offset = Math.max(0, c.qInt("offset", 0));
        int limit = c.qInt("limit", 0);
        JsonArray out = new JsonArray();
        for (int k = offset; k < rs.size() && (limit <= 0 || out.size() < limit); k++) {
            out.add(fields(restaurantJson(rs.get(k), viewer, lat, lon), c.q("fields")));
        }
        return out;
    }

    /** Keeps only the requested top-level fields (and Id), when a fields list is given. */
    static JsonObject fields(JsonObject o, String fields) {
        if (fields == null || fields.trim().isEmpty()) {
            return o;
        }
        Set<String> keep = new HashSet<>();
        for (String f : fields.split(",")) {
            keep.add(f.trim().toLowerCase(Locale.ROOT));
        }
        keep.add("id");
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (keep.contains(e.getKey().toLowerCase(Locale.ROOT)) || e.getKey().startsWith("_")) {
                r.add(e.getKey(), e.getValue());
            }
        }
        return r;
    }

    private JsonArray allRestaurants(Call c) {
        return list(c, mStore.restaurants(), false);
    }

    private JsonArray restaurantsOfBrands(Call c) {
        Set<Integer> brandIds = new HashSet<>();
        for (String id : c.path.get("ids").split(",")) {
            if (!id.trim().isEmpty()) {
                try {
                    brandIds.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    throw ApiException.badRequest("Bad brand id: " + id);
                }
            }
        }
        List<JsonObject> rs = new ArrayList<>();
        for (JsonObject r : mStore.restaurants()) {
            if (brandIds.contains(J.i(r, "_brandId", 0))) {
                rs.add(r);
            }
        }
        return list(c, rs, false);
    }

    private JsonArray locationSearch(Call c) {
        return list(c, mStore.restaurants(), true);
    }

    private JsonArray nameSearch(Call c) {
        String q = c.q("q") == null ? "" : c.q("q").trim().toLowerCase(Locale.ROOT);
        String type = c.q("type");
        if (type != null && !"name".equalsIgnoreCase(type)) {
            throw ApiException.badRequest("Unsupported search type: " + type);
        }
        List<JsonObject> rs = new ArrayList<>();
        for (JsonObject r : mStore.restaurants()) {
            String name = J.s(r, "Name").toLowerCase(Locale.ROOT);
            String brand = J.s(mStore.brand(J.i(r, "_brandId", 0)), "Name").toLowerCase(Locale.ROOT);
            if (name.contains(q) || brand.contains(q)) {
                rs.add(r);
            }
        }
        return list(c, rs, false);
    }

    private JsonObject detail(Call c) {
        JsonObject r = mStore.restaurant(c.pathInt("id"));
        Store.Cust viewer = mStore.byToken(c.bearer);
        return fields(restaurantJson(r, viewer, null, null), c.q("fields"));
    }

    private JsonArray ratingScales(Call c) {
        int id = J.i(mStore.restaurant(c.pathInt("id")), "Id", 0);
        JsonArray out = new JsonArray();
        int k = 0;
        for (JsonObject scale : J.objects(mStore.seed.getAsJsonArray("ratingScales"))) {
            JsonObject o = scale.deepCopy();
            o.addProperty("Id", id * 100 + (++k));
            o.addProperty("RestaurantId", id);
            out.add(o);
        }
        return out;
    }

    /** Retrofit favourites (PUT sets the flags given, DELETE removes the restaurants listed). */
    private Boolean setFavorites(Call c) {
        Store.Cust cust = mStore.self(c, "id");
        JsonElement b = c.body();
        if (!b.isJsonArray()) {
            throw ApiException.badRequest("A list of favourites is expected.");
        }
        for (JsonObject f : J.objects(b.getAsJsonArray())) {
            int restaurantId = J.i(f, "RestaurantId", 0);
            mStore.restaurant(restaurantId);
            if ("PUT".equals(c.method) && J.b(f, "FavoriteFlag", false)) {
                cust.favorites.add(restaurantId);
            } else {
                cust.favorites.remove(restaurantId);
            }
        }
        return Boolean.TRUE;
    }

    // ---- menus (menu service) ----

    /** The menus of a menu type: PickUp, Delivery or EatIn (quick and in-restaurant). */
    private static boolean menuMatches(JsonObject menu, String menuType) {
        String dt = J.s(menu, "DeliveryType");
        if ("Modifiers".equals(dt)) {
            return false;
        }
        if (menuType == null) {
            return true;
        }
        switch (menuType) {
            case "PickUp":
                return "Pick-Up".equals(dt);
            case "Delivery":
                return "Delivery".equals(dt);
            case "EatIn":
                return "Eat In".equals(dt) || "Quick".equals(dt);
            default:
                throw ApiException.badRequest("Unknown menuType " + menuType);
        }
    }

    private JsonObject menuJson(JsonObject set, JsonObject menu, int menuId, boolean withGroups) {
        JsonObject o = J.copy(menu);
        o.addProperty("DontDisplayFlag", false);
        o.addProperty("BrowseOnly", false);
        o.addProperty("LastUpdatedDatetime", mStartTime);
        o.add("Assets", J.arr(J.obj("Id", menuId, "ImageLink", "menus/menu_" + menuId + ".png", "Seq", 0)));
        o.add("AvailabilitySchedules", allDaySchedules(menuId * 10));
        if (withGroups) {
            JsonArray groups = new JsonArray();
            for (int gid : J.ints(J.a(menu, "_groups"))) {
                groups.add(groupJson(J.byId(set.getAsJsonArray("groups"), "Id", gid)));
            }
            o.add("MenuItemGroups", groups);
        }
        return o;
    }

    private static JsonObject groupJson(JsonObject g) {
        JsonObject o = J.copy(g);
        int id = J.i(g, "Id", 0);
        o.add("DigitalAssets", J.arr(J.obj("Id", id, "ImageLink", "groups/group_" + id + ".png", "Seq", 0)));
        for (String k : new String[]{"DrinkPairingsGroupId", "FoodPairingsGroupId", "SidePairingsGroupId"}) {
            if (!o.has(k)) {
                o.addProperty(k, 0);
            }
        }
        o.addProperty("DontDisplayFlag", false);
        return o;
    }

    private JsonArray menus(Call c) {
        JsonObject r = mStore.restaurant(c.pathInt("id"));
        JsonObject set = mStore.menuSet(r);
        JsonArray out = new JsonArray();
        for (JsonObject m : J.objects(set.getAsJsonArray("menus"))) {
            if (menuMatches(m, c.q("menuType"))) {
                out.add(fields(menuJson(set, m, J.i(m, "Id", 0), true), c.q("fields")));
            }
        }
        return out;
    }

    /** Menus (not modifiers) that list the group. */
    private static List<JsonObject> menusOfGroup(JsonObject set, int groupId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : J.objects(set.getAsJsonArray("menus"))) {
            if (J.ints(J.a(m, "_groups")).contains(groupId)) {
                list.add(m);
            }
        }
        return list;
    }

    private static List<Integer> groupsOfItem(JsonObject set, int itemId) {
        List<Integer> list = new ArrayList<>();
        for (JsonObject g : J.objects(set.getAsJsonArray("groups"))) {
            if (J.ints(J.a(g, "_items")).contains(itemId)) {
                list.add(J.i(g, "Id", 0));
            }
        }
        return list;
    }

    private static List<String> orderTypesOfMenus(List<JsonObject> menus) {
        List<String> types = new ArrayList<>();
        for (JsonObject m : menus) {
            String dt = J.s(m, "DeliveryType");
            String t = "Pick-Up".equals(dt) ? "TakeOutOrder" : "Delivery".equals(dt) ? "DeliveryOrder"
                    : "Quick".equals(dt) ? "InRestaurantQuickOrder" : "Eat In".equals(dt) ? "InRestaurantTableOrder" : null;
            if (t != null && !types.contains(t)) {
                types.add(t);
            }
        }
        return types;
    }

    /** An option (a menu item inside an option group) as the app's MenuItem reads it. */
    private static JsonObject optionItemJson(JsonObject opt, String category) {
        JsonObject o = J.obj("Id", J.i(opt, "Id", 0), "Name", J.s(opt, "Name"), "Description", J.s(opt, "Description", ""),
                "IsCustomizable", false, "Category", category, "Menu", "", "BrowseOnly", false, "IsDailySpecial", false,
                "YouTubeVideoId", "", "MaxOrderItemQuantity", 10, "PrepTimeInMinutes", 0);
        JsonArray prices = new JsonArray();
        for (JsonObject p : J.objects(J.a(opt, "Prices"))) {
            JsonObject pj = p.deepCopy();
            pj.addProperty("Size", J.s(p, "Size", ""));
            pj.add("Options", new JsonArray());
            prices.add(pj);
        }
        o.add("Prices", prices);
        for (String list : new String[]{"DigitalAssets", "Badges", "Menus", "Options", "AllergyFacts", "Ingredients", "NutritionFacts", "OrderTypes"}) {
            o.add(list, new JsonArray());
        }
        return o;
    }

    /** An option group as the app's MenuItemOption reads it (its options are MenuItems). */
    private static JsonObject optionGroupJson(JsonObject set, JsonObject g) {
        JsonObject o = J.obj("Id", J.i(g, "Id", 0), "Name", J.s(g, "Name"), "Description", J.s(g, "Description", ""),
                "MinQuantity", J.i(g, "MinQuantity", 0), "MaxQuantity", J.i(g, "MaxQuantity", 1),
                "SingleSelectionFlag", J.b(g, "SingleSelectionFlag", false));
        JsonArray items = new JsonArray();
        for (int oid : J.ints(J.a(g, "_options"))) {
            items.add(optionItemJson(J.byId(set.getAsJsonArray("options"), "Id", oid), J.s(g, "Name")));
        }
        o.add("Options", items);
        return o;
    }

    /** A menu item as the app's MenuItem reads it. */
    JsonObject itemJson(JsonObject set, JsonObject item) {
        JsonObject o = J.copy(item);
        int id = J.i(item, "Id", 0);
        List<JsonObject> menus = new ArrayList<>();
        for (int gid : groupsOfItem(set, id)) {
            for (JsonObject m : menusOfGroup(set, gid)) {
                if (!menus.contains(m)) {
                    menus.add(m);
                }
            }
        }
        JsonArray menusJson = new JsonArray();
        for (JsonObject m : menus) {
            menusJson.add(J.obj("Id", J.i(m, "Id", 0), "Name", J.s(m, "Name"), "DeliveryType", J.s(m, "DeliveryType"), "BrowseOnly", false));
        }
        o.add("Menus", menusJson);
        o.addProperty("Menu", menus.isEmpty() ? "" : J.s(menus.get(0), "Name"));
        JsonArray options = new JsonArray();
        for (int gid : J.ints(J.a(item, "_options"))) {
            options.add(optionGroupJson(set, J.byId(set.getAsJsonArray("optionGroups"), "Id", gid)));
        }
        o.add("Options", options);
        JsonArray prices = new JsonArray();
        for (JsonObject p : J.objects(J.a(item, "Prices"))) {
            JsonObject pj = p.deepCopy();
            pj.addProperty("POSPriceLevel", "1");
            pj.add("Options", new JsonArray());
            prices.add(pj);
        }
        o.add("Prices", prices);
        o.addProperty("IsCustomizable", options.size() > 0 || prices.size() > 1);
        o.add("DigitalAssets", J.arr(J.obj("Id", id, "ImageLink", "items/item_" + id + ".png", "Seq", 0)));
        for (String list : new String[]{"Badges", "AllergyFacts", "Ingredients", "NutritionFacts"}) {
            if (!o.has(list)) {
                o.add(list, new JsonArray());
            }
        }
        o.addProperty("BrowseOnly", false);
        o.addProperty("IsDailySpecial", false);
        o.addProperty("YouTubeVideoId", "");
        o.addProperty("MaxOrderItemQuantity", 20);
        o.add("OrderTypes", J.arr(orderTypesOfMenus(menus).toArray()));
        return o;
    }

    private JsonArray groupItems(Call c) {
        JsonObject r = mStore.restaurant(c.pathInt("id"));
        JsonObject set = mStore.menuSet(r);
        JsonObject g = J.byId(set.getAsJsonArray("groups"), "Id", c.pathInt("g"));
        if (g == null) {
            throw ApiException.notFound("Menu item group " + c.path.get("g"));
        }
        JsonArray out = new JsonArray();
        for (int iid : J.ints(J.a(g, "_items"))) {
            out.add(fields(itemJson(set, J.byId(set.getAsJsonArray("items"), "Id", iid)), c.q("fields")));
        }
        return out;
    }

    private JsonObject itemDetails(Call c) {
        JsonObject r = mStore.restaurant(c.pathInt("id"));
        JsonObject set = mStore.menuSet(r);
        int itemId = c.pathInt("item");
        JsonObject item = J.byId(set.getAsJsonArray("items"), "Id", itemId);
        if (item == null) {
            // a special opens its detail by its own id, as the restaurant's Specials describe it
            JsonObject special = J.byId(specialsOf(J.i(r, "Id", 0)), "Id", itemId);
            if (special == null) {
                throw ApiException.notFound("Menu item " + itemId);
            }
            for (String list : new String[]{"Pairings", "FoodPairings", "Sides"}) {
                special.add(list, new JsonArray());
            }
            return special;
        }
        JsonObject o = itemJson(set, item);
        JsonArray drinks = new JsonArray();
        JsonArray food = new JsonArray();
        JsonArray sides = new JsonArray();
        for (int gid : groupsOfItem(set, itemId)) {
            JsonObject g = J.byId(set.getAsJsonArray("groups"), "Id", gid);
            pairings(set, J.i(g, "DrinkPairingsGroupId", 0), itemId, drinks);
            pairings(set, J.i(g, "FoodPairingsGroupId", 0), itemId, food);
            pairings(set, J.i(g, "SidePairingsGroupId", 0), itemId, sides);
        }
        o.add("Pairings", drinks);
        o.add("FoodPairings", food);
        o.add("Sides", sides);
        o.add("AvailabilitySchedule", allDaySchedules(itemId).get(0));
        return o;
    }

    private void pairings(JsonObject set, int groupId, int exceptItem, JsonArray into) {
        if (groupId == 0) {
            return;
        }
        JsonObject g = J.byId(set.getAsJsonArray("groups"), "Id", groupId);
        if (g == null) {
            return;
        }
        for (int iid : J.ints(J.a(g, "_items"))) {
            if (iid != exceptItem && J.byId(into, "Id", iid) == null) {
                into.add(itemJson(set, J.byId(set.getAsJsonArray("items"), "Id", iid)));
            }
        }
    }

    private JsonArray menuSearch(Call c) {
        JsonObject r = mStore.restaurant(c.pathInt("id"));
        JsonObject set = mStore.menuSet(r);
        String q = c.q("q") == null ? "" : c.q("q").trim().toLowerCase(Locale.ROOT);
        String menuType = c.q("menuType");
        JsonArray out = new JsonArray();
        for (JsonObject item : J.objects(set.getAsJsonArray("items"))) {
            String text = (J.s(item, "Name", "") + " " + J.s(item, "Description", "") + " " + J.s(item, "Category", ""))
                    .toLowerCase(Locale.ROOT);
            if (!text.contains(q)) {
                continue;
            }
            boolean inType = false;
            for (int gid : groupsOfItem(set, J.i(item, "Id", 0))) {
                for (JsonObject m : menusOfGroup(set, gid)) {
                    inType |= menuMatches(m, menuType);
                }
            }
            if (inType) {
                out.add(fields(itemJson(set, item), c.q("fields")));
            }
        }
        return out;
    }

    // ---- menu-browse service ----

    private JsonArray browseMenus(Call c) {
        JsonObject r = mStore.restaurant(c.pathInt("id"));
        JsonObject set = mStore.menuSet(r);
        JsonArray out = new JsonArray();
        for (JsonObject m : J.objects(set.getAsJsonArray("menus"))) {
            out.add(menuJson(set, m, J.i(m, "Id", 0), !"Modifiers".equals(J.s(m, "DeliveryType"))));
        }
        return out;
    }

    private JsonArray browseItems(Call c) {
        JsonObject r = mStore.restaurant(c.pathInt("id"));
        JsonObject set = mStore.menuSet(r);
        Set<Integer> menuIds = new HashSet<>();
        if (c.q("menuIds") != null) {
            for (String id : c.q("menuIds").split(",")) {
                if (!id.trim().isEmpty()) {
                    menuIds.add(Integer.parseInt(id.trim()));
                }
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : J.objects(set.getAsJsonArray("items"))) {
            boolean wanted = menuIds.isEmpty();
            for (int gid : groupsOfItem(set, J.i(item, "Id", 0))) {
                for (JsonObject m : menusOfGroup(set, gid)) {
                    wanted |= menuIds.contains(J.i(m, "Id", 0));
                }
            }
            if (wanted) {
                items.add(item);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject item : page(items, c)) {
            out.add(browseItemJson(set, item, menuIds));
        }
        return out;
    }

    private static List<JsonObject> page(List<JsonObject> all, Call c) {
        int offset = Math.max(0, c.qInt("offset", 0));
        int limit = c.qInt("limit", 0);
        int end = limit <= 0 ? all.size() : Math.min(all.size(), offset + limit);
        return offset >= all.size() ? new ArrayList<>() : all.subList(offset, end);
    }

    /** A menu item as the menu-browse MenuItemNew reads it: option groups and groups by reference. */
    private JsonObject browseItemJson(JsonObject set, JsonObject item, Set<Integer> menuIds) {
        int id = J.i(item, "Id", 0);
        JsonObject o = J.obj("Id", id, "Name", J.s(item, "Name"), "Description", J.s(item, "Description", ""),
                "IsCustomizable", J.a(item, "_options").size() > 0 || J.a(item, "Prices").size() > 1,
                "MaxOrderItemQuantity", 20, "PrepTimeInMinutes", J.i(item, "PrepTimeInMinutes", 0), "YouTubeVideoId", "",
                "IsDailySpecial", false);
        o.add("DigitalAssets", J.arr(J.obj("Id", id, "ImageLink", "items/item_" + id + ".png", "Seq", 0)));
        for (String list : new String[]{"Badges", "AllergyFacts", "Ingredients", "NutritionFacts"}) {
            o.add(list, J.a(item, list).deepCopy());
        }
        JsonArray groups = new JsonArray();
        for (JsonObject g : J.objects(set.getAsJsonArray("groups"))) {
            List<Integer> itemIds = J.ints(J.a(g, "_items"));
            if (!itemIds.contains(id)) {
                continue;
            }
            boolean inMenus = menuIds.isEmpty();
            for (JsonObject m : menusOfGroup(set, J.i(g, "Id", 0))) {
                inMenus |= menuIds.contains(J.i(m, "Id", 0));
            }
            if (inMenus) {
                int gid = J.i(g, "Id", 0);
                groups.add(J.obj("Id", gid, "Sequence", itemIds.indexOf(id),
                        "DigitalAssets", J.arr(J.obj("Id", gid, "ImageLink", "groups/group_" + gid + ".png", "Seq", 0))));
            }
        }
        o.add("MenuItemGroups", groups);
        JsonArray optionRefs = new JsonArray();
        int seq = 0;
        for (int gid : J.ints(J.a(item, "_options"))) {
            optionRefs.add(J.obj("Id", gid, "Sequence", seq++));
        }
        o.add("Options", optionRefs);
        JsonArray prices = new JsonArray();
        for (JsonObject p : J.objects(J.a(item, "Prices"))) {
            prices.add(J.obj("Id", J.i(p, "Id", 0), "Amount", J.d(p, "Amount", 0), "CalCount", J.get(p, "CalCount"),
                    "Size", J.s(p, "Size", ""), "Options", new JsonArray()));
        }
        o.add("Prices", prices);
        JsonArray pairings = new JsonArray();
        JsonArray food = new JsonArray();
        JsonArray sides = new JsonArray();
        for (int gid : groupsOfItem(set, id)) {
            JsonObject g = J.byId(set.getAsJsonArray("groups"), "Id", gid);
            pairingRefs(set, J.i(g, "DrinkPairingsGroupId", 0), id, pairings);
            pairingRefs(set, J.i(g, "FoodPairingsGroupId", 0), id, food);
            pairingRefs(set, J.i(g, "SidePairingsGroupId", 0), id, sides);
        }
        o.add("Pairings", pairings);
        o.add("FoodPairings", food);
        o.add("Sides", sides);
        return o;
    }

    private static void pairingRefs(JsonObject set, int groupId, int exceptItem, JsonArray into) {
        JsonObject g = groupId == 0 ? null : J.byId(set.getAsJsonArray("groups"), "Id", groupId);
        if (g == null) {
            return;
        }
        for (int iid : J.ints(J.a(g, "_items"))) {
            if (iid != exceptItem && J.byId(into, "MenuItemId", iid) == null) {
                List<JsonObject> menus = new ArrayList<>();
                for (int gid : groupsOfItem(set, iid)) {
                    menus.addAll(menusOfGroup(set, gid));
                }
                into.add(J.obj("MenuItemId", iid, "OrderTypes", J.arr(orderTypesOfMenus(menus).toArray())));
            }
        }
    }

    /** An option as the menu-browse OptionNew reads it: its own nested option groups by reference (none in the seed). */
    private static JsonObject browseOptionJson(JsonObject opt, int sequence) {
        int id = J.i(opt, "Id", 0);
        JsonArray groups = new JsonArray();
        int seq = 0;
        for (int gid : J.ints(J.a(opt, "_options"))) {
            groups.add(J.obj("Id", gid, "Sequence", seq++));
        }
        JsonArray prices = new JsonArray();
        for (JsonObject p : J.objects(J.a(opt, "Prices"))) {
            prices.add(J.obj("Id", J.i(p, "Id", 0), "Amount", J.d(p, "Amount", 0), "CalCount", J.get(p, "CalCount"),
                    "Size", J.s(p, "Size", ""), "Options", new JsonArray()));
        }
        return J.obj("Id", id, "Sequence", sequence, "Name", J.s(opt, "Name"), "Options", groups, "Prices", prices);
    }

    private JsonArray browseOptionGroups(Call c) {
        JsonObject set = mStore.menuSet(mStore.restaurant(c.pathInt("id")));
        JsonArray out = new JsonArray();
        int seq = 0;
        for (JsonObject g : page(J.objects(set.getAsJsonArray("optionGroups")), c)) {
            JsonArray options = new JsonArray();
            int k = 0;
            for (int oid : J.ints(J.a(g, "_options"))) {
                options.add(browseOptionJson(J.byId(set.getAsJsonArray("options"), "Id", oid), k++));
            }
            out.add(J.obj("Id", J.i(g, "Id", 0), "Sequence", seq++, "Name", J.s(g, "Name"), "Description", J.s(g, "Description", ""),
                    "MinQuantity", J.i(g, "MinQuantity", 0), "MaxQuantity", J.i(g, "MaxQuantity", 1),
                    "SingleSelectionFlag", J.b(g, "SingleSelectionFlag", false), "Options", options));
        }
        return out;
    }

    private JsonArray browseOptions(Call c) {
        JsonObject set = mStore.menuSet(mStore.restaurant(c.pathInt("id")));
        List<JsonObject> all = J.objects(set.getAsJsonArray("options"));
        JsonArray out = new JsonArray();
        for (JsonObject opt : page(all, c)) {
            out.add(browseOptionJson(opt, all.indexOf(opt)));
        }
        return out;
    }

    // ---- shared lookups for orders ----

    /** A menu item or option of the restaurant by id, or null. */
    JsonObject findItem(JsonObject restaurant, int id) {
        JsonObject set = mStore.menuSet(restaurant);
        JsonObject item = J.byId(set.getAsJsonArray("items"), "Id", id);
        return item != null ? item : J.byId(set.getAsJsonArray("options"), "Id", id);
    }

    /** Group ids of an item (for discounts by group). */
    List<Integer> groupIdsOf(JsonObject restaurant, int itemId) {
        return groupsOfItem(mStore.menuSet(restaurant), itemId);
    }

    /** Menu ids (of the menu type's order type, or all) that hold the item. */
    List<Integer> menuIdsOf(JsonObject restaurant, int itemId) {
        JsonObject set = mStore.menuSet(restaurant);
        List<Integer> ids = new ArrayList<>();
        for (int gid : groupsOfItem(set, itemId)) {
            for (JsonObject m : menusOfGroup(set, gid)) {
                ids.add(J.i(m, "Id", 0));
            }
        }
        return ids;
    }

    /** Order types under which the restaurant's menus offer the item. */
    List<String> orderTypesOf(JsonObject restaurant, int itemId) {
        JsonObject set = mStore.menuSet(restaurant);
        List<JsonObject> menus = new ArrayList<>();
        for (int gid : groupsOfItem(set, itemId)) {
            menus.addAll(menusOfGroup(set, gid));
        }
        return orderTypesOfMenus(menus);
    }
}
