// Stand-in for the app's REST server: restaurant specials ("features": list, create, update, expire, image upload),
// POS daily specials, and the log service.
package com.lorlalin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Base64;

import static com.lorlalin.stubserver.StubServer.LOG;
import static com.lorlalin.stubserver.StubServer.MENU;

final class FeatureArea {
    private final Store mStore;

    FeatureArea(Store store) {
        mStore = store;
    }

    void register(StubServer s) {
        s.route(MENU, "GET", "restaurants/{r}/specials.json", this::list);
        s.route(MENU, "POST", "restaurants/{r}/specials.json", this::create);
        s.route(MENU, "PUT", "restaurants/{r}/specials.json/{f}", this::update);
        s.route(MENU, "PUT", "restaurants/{r}/specials.json/{f}/expire", this::expire);
        s.route(MENU, "POST", "restaurants/{r}/specials.json/{f}/upload", this::upload);
        s.route(MENU, "GET", "restaurants/{r}/posDailySpecials.json", this::posDailySpecials);
        s.route(LOG, "POST", "addLog.json", this::log);
    }

    /** Scheduled, Active or Expired, from the dates (an expired special stays expired). */
    private void refreshStatus(JsonObject sp, ZoneId zone) {
        ZonedDateTime now = ZonedDateTime.now(zone);
        ZonedDateTime from = Store.parse(J.s(sp, "EffectiveDatetime"), zone);
        ZonedDateTime to = Store.parse(J.s(sp, "ExpiryDatetime"), zone);
        String status = "Active";
        if (to != null && to.isBefore(now)) {
            status = "Expired";
        } else if (from != null && from.isAfter(now)) {
            status = "Scheduled";
        }
        sp.addProperty("Status", status);
    }

    private JsonObject special(Call c) {
        JsonObject r = mStore.restaurant(c.pathInt("r"));
        JsonObject sp = mStore.specials.get(c.pathInt("f"));
        if (sp == null || J.i(sp, "_restaurantId", 0) != J.i(r, "Id", 0)) {
            throw ApiException.notFound("Special " + c.path.get("f"));
        }
        return sp;
    }

    /** Only a customer who manages the restaurant (Customer.RestaurantEntries) changes its specials. */
    private void checkManager(Call c) {
        Store.Cust cust = mStore.caller(c);
        if (!cust.manages.contains(c.pathInt("r"))) {
            throw new ApiException(403, ApiException.ACCESS_DENIED, "You do not manage the specials of this restaurant.");
        }
    }

    private JsonArray list(Call c) {
        JsonObject r = mStore.restaurant(c.pathInt("r"));
        JsonArray out = new JsonArray();
        for (JsonObject sp : mStore.specials.values()) {
            if (J.i(sp, "_restaurantId", 0) == J.i(r, "Id", 0)) {
                refreshStatus(sp, mStore.zone(r));
                out.add(sp.deepCopy());
            }
        }
        return out;
    }

    /** Copies the fields the app sends (specialData) onto the special, checking prices and dates. */
    private void apply(JsonObject sp, JsonObject data, ZoneId zone, boolean create) {
        String name = J.s(data, "Name");
        if (name != null) {
            if (name.trim().isEmpty()) {
                throw ApiException.badRequest("A special needs a name.");
            }
            sp.addProperty("Name", name.trim());
        } else if (create) {
            throw ApiException.badRequest("A special needs a name.");
        }
        if (J.s(data, "Description") != null) {
            sp.addProperty("Description", J.s(data, "Description"));
        }
        JsonArray prices = J.a(data, "Prices");
        if (prices.size() > 0) {
            for (JsonObject p : J.objects(prices)) {
                if (J.d(p, "Amount", -1) < 0) {
                    throw ApiException.badRequest("A price must not be negative.");
                }
            }
            sp.add("Prices", prices.deepCopy());
        } else if (create) {
            throw ApiException.badRequest("A special needs a price.");
        }
        for (String key : new String[]{"EffectiveDatetime", "ExpiryDatetime"}) {
            String v = J.s(data, key);
            if (v != null) {
                ZonedDateTime t = Store.parse(v, zone);
                if (t == null) {
                    throw ApiException.badRequest("Cannot read " + key + ": " + v);
                }
                sp.addProperty(key, Store.fmt(t));
            }
        }
        ZonedDateTime from = Store.parse(J.s(sp, "EffectiveDatetime"), zone);
        ZonedDateTime to = Store.parse(J.s(sp, "ExpiryDatetime"), zone);
        if (from != null && to != null && to.isBefore(from)) {
            throw ApiException.badRequest("The special ends before it starts.");
        }
        JsonObject schedule = J.o(data, "AvailabilitySchedule");
        if (schedule != null) {
            sp.add("AvailabilitySchedule", schedule.deepCopy());
        }
        refreshStatus(sp, zone);
    }

    private JsonObject create(Call c) {
        checkManager(c);
        JsonObject r = mStore.restaurant(c.pathInt("r"));
        ZoneId zone = mStore.zone(r);
        int id = mStore.nextId("special");
        JsonObject sp = J.obj("Id", id, "_restaurantId", J.i(r, "Id", 0), "EffectiveDatetime", Store.fmt(ZonedDateTime.now(zone)),
                "DigitalAssets", new JsonArray());
        apply(sp, c.obj("specialData"), zone, true);
        mStore.specials.put(id, sp);
        return sp.deepCopy();
    }

    private JsonObject update(Call c) {
        checkManager(c);
        JsonObject sp = special(c);
        apply(sp, c.obj("specialData"), mStore.zone(mStore.restaurant(c.pathInt("r"))), false);
        return sp.deepCopy();
    }

    private JsonObject expire(Call c) {
        checkManager(c);
        JsonObject sp = special(c);
        ZoneId zone = mStore.zone(mStore.restaurant(c.pathInt("r")));
        sp.addProperty("ExpiryDatetime", Store.fmt(ZonedDateTime.now(zone).minusSeconds(1)));
        sp.addProperty("Status", "Expired");
        return sp.deepCopy();
    }

    private JsonObject upload(Call c) {
        checkManager(c);
        JsonObject sp = special(c);
        String data = J.s(c.obj(), "digitalAsset");
        if (data == null || data.isEmpty()) {
            throw ApiException.badRequest("digitalAsset is required.");
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw ApiException.badRequest("digitalAsset is not base64.");
        }
        int assetId = mStore.nextId("asset");
        String link = "specials/special_" + J.i(sp, "Id", 0) + "_" + assetId + ".png";
        mStore.images.put(link, bytes);
        JsonObject asset = J.obj("Id", assetId, "ImageLink", link, "Seq", 0);
        sp.add("DigitalAssets", J.arr(asset));
        return asset.deepCopy();
    }

    private JsonArray posDailySpecials(Call c) {
        JsonObject r = mStore.restaurant(c.pathInt("r"));
        return J.a(mStore.menuSet(r), "pos").deepCopy();
    }

    private JsonObject log(Call c) {
        JsonObject b = c.obj();
        String action = J.s(b, "action");
        if (action == null) {
            throw ApiException.badRequest("action is required.");
        }
        Store.Cust caller = mStore.byToken(c.bearer);
        JsonObject entry = J.obj("Id", mStore.nextId("log"), "Action", action, "Details", J.s(b, "details"),
                "CustomerId", caller == null ? null : caller.id, "Time", Store.fmt(ZonedDateTime.now()));
        mStore.logs.add(entry);
        return entry.deepCopy();
    }
}
