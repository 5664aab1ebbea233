// Stand-in for Coinbase (API v1), the payment service the app's Bitcoin payment calls directly (its
// coinbase_api_base_url): only the order calls the app makes. It answers unpaid: no call here pays, so an order
// stays "new"; only a test marks one "completed", through StubServer.coinbaseOrders().
package com.lorlalin.stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class CoinbaseArea {
    static final String COINBASE = "coinbase";
    /** The rate the stand-in holds: one bitcoin (100,000,000 satoshis) is 80,000 Canadian dollars. */
    private static final double CAD_PER_BTC = 80000;

    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Store mStore;

    CoinbaseArea(Store store) {
        mStore = store;
    }

    void register(StubServer s) {
        s.route(COINBASE, "POST", "orders", this::create);
        s.route(COINBASE, "GET", "orders/{id}", this::order);
    }

    /** An order for the button's price (CAD) and description; its total_btc is in satoshis ("cents"). */
    private JsonObject create(Call call) {
        JsonObject button = call.obj("button");
        String id = mStore.randomToken().substring(0, 8).toUpperCase();
        JsonObject order = J.obj("id", id, "status", "new",
                // a base58 address has no 0
                "receive_address", "1" + mStore.randomToken().substring(0, 33).replace('0', 'z'),
                "total_btc", J.obj("cents", Math.round(J.d(button, "price_string", 0) * 1e8 / CAD_PER_BTC), "currency_iso", "BTC"),
                "button", J.obj("name", J.s(button, "name"), "description", J.s(button, "description")));
        orders.put(id, order);
        return J.obj("success", true, "order", order);
    }

    private JsonObject order(Call call) {
        JsonObject order = orders.get(call.path.get("id"));
        if (order == null) {
            throw ApiException.notFound("Order " + call.path.get("id"));
        }
        return J.obj("order", order);
    }
}
