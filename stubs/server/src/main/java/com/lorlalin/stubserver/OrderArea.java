// Stand-in for the app's REST server: the order service (totals, target time, availability, delivery charge,
// take-out / delivery / quick orders, table seatings, order details, offers), order history and promo codes.
package com.lorlalin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.lorlalin.stubserver.StubServer.CUSTOMER;
import static com.lorlalin.stubserver.StubServer.ORDER;
import static com.lorlalin.stubserver.StubServer.PROMO;

final class OrderArea {
    /** Open table orders expire after this long (ERR025). */
    private static final Duration TABLE_ORDER_LIFETIME = Duration.ofHours(6);

    private final Store mStore;
    private final RestaurantArea mRestaurants;
    private final CardArea mCards;

    OrderArea(Store store, RestaurantArea restaurants, CardArea cards) {
        mStore = store;
        mRestaurants = restaurants;
        mCards = cards;
    }

    void register(StubServer s) {
        s.route(ORDER, "POST", "restaurants/{r}/calcTotals.json", this::calcTotals);
        s.route(ORDER, "POST", "restaurants/{r}/items/minTargetTime", this::minTargetTime);
        s.route(ORDER, "POST", "restaurants/{r}/checkOrderItemsAvailability.json", this::availability);
        s.route(ORDER, "GET", "restaurants/{r}/address/{postal}/deliveryCharge.json", this::deliveryCharge);
        s.route(ORDER, "POST", "restaurants/{r}/customers/{c}/takeoutorder.json", c -> placeOrder(c, "TakeOutOrder"));
        s.route(ORDER, "POST", "restaurants/{r}/customers/{c}/deliveryOrder.json", c -> placeOrder(c, "DeliveryOrder"));
        s.route(ORDER, "POST", "restaurants/{r}/customers/{c}/quickOrder.json", c -> placeOrder(c, "InRestaurantQuickOrder"));
        s.route(ORDER, "POST", "restaurants/{r}/tables/{t}/customers/{c}/seatings/create.json", this::createSeating);
        s.route(ORDER, "POST", "restaurants/{r}/customers/{c}/seatings/{s}/addItems.json", this::addItems);
        s.route(ORDER, "GET", "restaurants/{r}/orders/{o}", this::getOrder);
        s.route(ORDER, "GET", "restaurants/{r}/orders/{o}/details.json", this::getOrder);
        s.route(ORDER, "POST", "restaurants/{r}/orders/{o}", this::closeTableOrder);
        s.route(ORDER, "POST", "restaurants/{r}/orders/{o}/update.json", this::updateOrder);
        s.route(ORDER, "POST", "restaurants/{r}/customers/{c}/offers", this::offers);
        s.route(CUSTOMER, "GET", "customers/{id}/orders.json", this::history);
        s.route(PROMO, "POST", "brands/{b}/customers/{c}/loadPromo", this::loadPromo);
    }

    // ---- pricing ----

    /** The unit price of an order line (an item, an option or a special) from the restaurant's own menu. */
    private double unitPrice(JsonObject r, JsonObject line) {
        double overridden = J.d(line, "PriceOverridden", 0);
        if (overridden > 0) {
            return overridden;
        }
        JsonObject sent = J.o(line, "Price");
        int priceId = J.i(sent, "Id", 0);
        int itemId = J.i(line, "MenuItemId", 0);
        JsonObject item = mRestaurants.findItem(r, itemId);
        if (item != null) {
            if (J.s(line, "Name") == null) {
                line.addProperty("Name", J.s(item, "Name"));
            }
            if (J.o(line, "MenuItem") == null) { // order lines come back with their menu item, as the app reads them
                line.add("MenuItem", mRestaurants.itemJson(mStore.menuSet(r), item));
            }
            JsonArray prices = J.a(item, "Prices");
            JsonObject p = J.byId(prices, "Id", priceId);
            if (p == null && prices.size() == 1) {
                p = prices.get(0).getAsJsonObject();
            }
            if (p == null) {
                throw ApiException.badRequest("Choose a size for " + J.s(item, "Name") + ".");
            }
            return J.d(p, "Amount", 0);
        }
        for (JsonObject sp : mStore.specials.values()) {
            if (J.i(sp, "_restaurantId", 0) == J.i(r, "Id", 0) && "Active".equals(J.s(sp, "Status"))
                    && (J.i(sp, "Id", 0) == itemId || priceId / 10 == J.i(sp, "Id", 0))) {
                if (J.s(line, "Name") == null) {
                    line.addProperty("Name", J.s(sp, "Name"));
                }
                JsonArray prices = J.a(sp, "Prices");
                return prices.size() == 0 ? 0 : J.d(prices.get(0).getAsJsonObject(), "Amount", 0);
            }
        }
        throw new ApiException(400, ApiException.NOT_AVAILABLE, "Item " + itemId + " is not on this restaurant's menu.");
    }

    private static int quantity(JsonObject line) {
        return Math.max(1, J.i(line, "OrderItemQuantity", 1));
    }

    /** Prices a line and its options (options carry the line's quantity, as the app sends them). */
    private double priceLine(JsonObject r, JsonObject line) {
        double unit = unitPrice(r, line);
        JsonObject price = J.o(line, "Price");
        if (price == null) {
            price = new JsonObject();
            line.add("Price", price);
        }
        price.addProperty("Amount", unit);
        double total = unit * quantity(line);
        for (JsonObject opt : J.objects(J.a(line, "Options"))) {
            total += priceLine(r, opt);
        }
        return J.money(total);
    }

    /** What an order costs. */
    private static final class Totals {
        final List<JsonObject> lines = new ArrayList<>();
        double subtotal;
        double discount;
        JsonObject orderDiscount;
        double serviceCharge;
        double tips;
        double taxTotal;
        final JsonArray taxes = new JsonArray();
        double total;
        /** Reward redeemed (points to take off the card), if any. */
        JsonObject rewardCard;
        int rewardPoints;
        JsonObject promo;
    }

    /**
     * Prices the lines from the menu, applies item discounts the lines ask for, the order discount (the restaurant's,
     * a reward, a promo code or a friend's share code), service charges (plus a delivery charge) and taxes.
     */
    private Totals totals(JsonObject r, Store.Cust cust, JsonArray lines, String orderType, JsonObject discountReq,
                          String promoCode, Double deliveryCharge, double tips) {
        Totals t = new Totals();
        for (JsonObject line : J.objects(lines)) {
            JsonObject copy = line.deepCopy();
            double lineTotal = priceLine(r, copy);
            double lineDiscount = 0;
            JsonObject d = J.o(copy, "Discount");
            if (d != null) {
                JsonObject def = findDiscount(r, cust, d);
                if (def != null && !isOrderDiscount(def) && appliesToLine(r, def, copy) && orderTypeMatches(def, orderType)) {
                    lineDiscount = discountAmount(def, lineTotal, quantity(copy));
                    JsonObject applied = def.deepCopy();
                    applied.addProperty("Value", lineDiscount);
                    copy.add("Discount", J.out(applied));
                    noteReward(t, cust, def);
                } else {
                    copy.remove("Discount");
                }
            }
            t.lines.add(copy);
            t.subtotal += lineTotal;
            t.discount += lineDiscount;
        }
        t.subtotal = J.money(t.subtotal);

        JsonObject def = null;
        if (promoCode != null && !promoCode.trim().isEmpty()) {
            def = promoByCode(r, cust, promoCode.trim());
            if (def == null) {
                throw new ApiException(400, ApiException.BAD_REQUEST, "The promo code " + promoCode + " is not valid here.");
            }
            t.promo = def;
        } else if (discountReq != null && !discountReq.entrySet().isEmpty()) {
            def = findDiscount(r, cust, discountReq);
            if (def == null) {
                throw ApiException.badRequest("Unknown discount " + J.s(discountReq, "Name", J.s(discountReq, "Id")) + ".");
            }
        }
        if (t.promo != null && !orderTypeMatches(def, orderType)) {
            throw ApiException.badRequest("The promo code is not valid for this kind of order.");
        }
        if (def != null && orderTypeMatches(def, orderType)) {
            double min = J.d(def, "MinOrderAmount", J.d(def, "_minOrderAmount", 0));
            if (t.subtotal < min) {
                if (t.promo != null) {
                    throw ApiException.badRequest(String.format("The promo code needs an order of $%.2f or more.", min));
                }
            } else if (isOrderDiscount(def)) {
                double amount = Math.min(t.subtotal - t.discount, discountAmount(def, t.subtotal - t.discount, 1));
                t.discount += amount;
                t.orderDiscount = def.deepCopy();
                t.orderDiscount.addProperty("Value", J.money(amount));
                noteReward(t, cust, def);
            } else {
                // An item discount (or reward) given for the order goes on the dearest line it applies to.
                JsonObject best = null;
                double bestUnit = -1;
                for (JsonObject line : t.lines) {
                    double unit = lineTotal(line) / quantity(line);
                    if (J.o(line, "Discount") == null && appliesToLine(r, def, line) && unit > bestUnit) {
                        best = line;
                        bestUnit = unit;
                    }
                }
                if (best != null) {
                    double amount = discountAmount(def, bestUnit, 1);
                    JsonObject applied = def.deepCopy();
                    applied.addProperty("Value", J.money(amount));
                    best.add("Discount", J.out(applied));
                    t.discount += amount;
                    t.orderDiscount = applied;
                    noteReward(t, cust, def);
                }
            }
        }
        t.discount = J.money(t.discount);
        double net = t.subtotal - t.discount;

        for (JsonObject sc : J.objects(J.a(r, "ServiceCharges"))) {
            if ("Tip".equalsIgnoreCase(J.s(sc, "Type")) || !orderTypeMatches(sc, orderType)) {
                continue;
            }
            double v = J.d(sc, "ServiceCharge", 0);
            t.serviceCharge += J.b(sc, "IsPercentage", false) ? net * v / 100.0 : v;
        }
        if (deliveryCharge != null && deliveryCharge > 0) {
            t.serviceCharge += deliveryCharge;
        }
        t.serviceCharge = J.money(t.serviceCharge);
        double taxable = net + t.serviceCharge;
        for (JsonObject tax : J.objects(J.a(r, "_taxes"))) {
            double amount = J.money(taxable * J.d(tax, "_rate", 0) / 100.0);
            t.taxes.add(J.obj("Id", J.i(tax, "Id", 0), "Amount", amount, "POSTaxId", J.s(tax, "POSTaxId"), "TaxName", J.s(tax, "TaxName")));
            t.taxTotal += amount;
        }
        t.taxTotal = J.money(t.taxTotal);
        t.tips = J.money(tips);
        t.total = J.money(net + t.serviceCharge + t.taxTotal + t.tips);
        return t;
    }

    private double lineTotal(JsonObject line) {
        double total = J.d(J.o(line, "Price"), "Amount", 0) * quantity(line);
        for (JsonObject opt : J.objects(J.a(line, "Options"))) {
            total += lineTotal(opt);
        }
        return total;
    }

    private static boolean isOrderDiscount(JsonObject d) {
        String type = J.s(d, "Type", "");
        if ("Reward".equals(type) || "Promotion".equals(type) || "ItemDiscount".equals(type)) {
            return J.a(d, "DiscountItems").size() == 0 && !"ItemDiscount".equals(type);
        }
        return true;
    }

    private static boolean orderTypeMatches(JsonObject d, String orderType) {
        String t = J.s(d, "OrderType", "All");
        if ("All".equals(t) || orderType == null) {
            return true;
        }
        if (t.equals(orderType)) {
            return true;
        }
        return t.startsWith("InRestaurant") && orderType.startsWith("InRestaurant");
    }

    private boolean appliesToLine(JsonObject r, JsonObject d, JsonObject line) {
        JsonArray items = J.a(d, "DiscountItems");
        if (items.size() == 0) {
            return true;
        }
        int itemId = J.i(line, "MenuItemId", 0);
        List<Integer> groups = mRestaurants.groupIdsOf(r, itemId);
        List<Integer> menus = mRestaurants.menuIdsOf(r, itemId);
        for (JsonObject di : J.objects(items)) {
            if ((J.i(di, "MenuItemId", 0) != 0 && J.i(di, "MenuItemId", 0) == itemId)
                    || (J.i(di, "MenuItemGroupId", 0) != 0 && groups.contains(J.i(di, "MenuItemGroupId", 0)))
                    || (J.i(di, "MenuId", 0) != 0 && menus.contains(J.i(di, "MenuId", 0)))) {
                return true;
            }
        }
        return false;
    }

    private static double discountAmount(JsonObject d, double base, int quantity) {
        double v = J.d(d, "Value", 0);
        double amount = J.b(d, "ValueIsAmount", false) ? v * quantity : base * v / 100.0;
        return J.money(Math.max(0, Math.min(amount, base)));
    }

    /** The server's definition of a discount the app names (by Id or ExternalId), or null. */
    private JsonObject findDiscount(JsonObject r, Store.Cust cust, JsonObject sent) {
        String externalId = J.s(sent, "ExternalId");
        int id = J.i(sent, "Id", 0);
        JsonObject own = J.o(r, "Discount");
        if (own != null && (id != 0 && J.i(own, "Id", 0) == id || externalId != null && externalId.equals(J.s(own, "ExternalId")))) {
            return own;
        }
        int brandId = J.i(r, "_brandId", 0);
        for (JsonObject p : J.objects(mStore.seed.getAsJsonArray("promos"))) {
            if (J.ints(J.a(p, "_brandIds")).contains(brandId)
                    && (id != 0 && J.i(p, "Id", 0) == id || externalId != null && externalId.equals(J.s(p, "ExternalId")))) {
                return p;
            }
        }
        if (externalId != null) {
            JsonObject share = shareByCode(brandId, cust, externalId);
            if (share != null) {
                return share;
            }
            JsonObject reward = rewardByExternalId(cust, externalId);
            if (reward != null) {
                return reward;
            }
        }
        return null;
    }

    /** A reward the customer earned: "REWARD-<offer>-<card>" with enough points on the card. */
    private JsonObject rewardByExternalId(Store.Cust cust, String externalId) {
        if (cust == null || !externalId.startsWith("REWARD-")) {
            return null;
        }
        String[] parts = externalId.split("-");
        if (parts.length != 3) {
            return null;
        }
        JsonObject offer = J.byId(mStore.seed.getAsJsonArray("offers"), "Id", Integer.parseInt(parts[1]));
        JsonObject card;
        try {
            card = mStore.cardOf(cust, parts[2]);
        } catch (ApiException e) {
            return null;
        }
        if (offer == null || J.d(card, "_points", 0) < J.i(offer, "_threshold", 0)) {
            return null;
        }
        JsonObject d = J.o(offer, "_discount").deepCopy();
        d.addProperty("Id", J.i(offer, "Id", 0));
        d.addProperty("ExternalId", externalId);
        d.addProperty("Name", J.s(offer, "_rewardLabel"));
        d.addProperty("OrderType", "All");
        d.addProperty("_cardId", J.s(card, "Id"));
        d.addProperty("_points", J.i(offer, "_threshold", 0));
        return d;
    }

    private void noteReward(Totals t, Store.Cust cust, JsonObject def) {
        if (def.has("_cardId") && cust != null) {
            t.rewardCard = mStore.cardOf(cust, J.s(def, "_cardId"));
            t.rewardPoints = J.i(def, "_points", 0);
        }
    }

    private JsonObject promoByCode(JsonObject r, Store.Cust cust, String code) {
        int brandId = J.i(r, "_brandId", 0);
        for (JsonObject p : J.objects(mStore.seed.getAsJsonArray("promos"))) {
            if (code.equalsIgnoreCase(J.s(p, "_code")) && J.ints(J.a(p, "_brandIds")).contains(brandId)) {
                if (cust != null && cust.usedPromos.contains(J.i(p, "Id", 0))) {
                    throw ApiException.badRequest("The promo code " + code + " was already used.");
                }
                return p;
            }
        }
        return shareByCode(brandId, cust, code);
    }

    /** A friend's share code: valid for other customers, at the brand it was shared for. */
    private JsonObject shareByCode(int brandId, Store.Cust cust, String code) {
        for (JsonObject sh : mStore.shares) {
            if (code.equalsIgnoreCase(J.s(sh, "_code")) && (J.i(sh, "_brandId", 0) == 0 || J.i(sh, "_brandId", 0) == brandId)
                    && (cust == null || J.i(sh, "_customerId", 0) != cust.id)) {
                JsonObject d = J.o(sh, "_discount").deepCopy();
                d.addProperty("ValueIsAmount", true);
                d.addProperty("MinOrderAmount", J.d(sh, "_minOrderAmount", 0));
                return d;
            }
        }
        return null;
    }

    /** TableCheck of totals. */
    private static JsonObject checkJson(Totals t, double paid, String method, JsonObject amountDetails, JsonArray payments) {
        return J.obj("Discount", t.orderDiscount == null ? null : J.out(t.orderDiscount), "TotalAmount", t.total,
                "SubtotalAmount", t.subtotal, "TipsAmount", t.tips, "PaidAmount", J.money(paid),
                "PaymentCardAmountDetails", amountDetails, "OutAmount", J.money(Math.max(0, t.total - paid)),
                "TableCheckTaxes", t.taxes.deepCopy(), "CheckPayments", payments == null ? new JsonArray() : payments,
                "ServiceChargeAmount", t.serviceCharge, "TipsChargeAmount", 0.0, "PaymentMethod", method);
    }

    private static JsonArray linesArray(List<JsonObject> lines) {
        JsonArray a = new JsonArray();
        for (JsonObject l : lines) {
            a.add(l);
        }
        return a;
    }

    // ---- calc totals, target time, availability, delivery charge ----

    private JsonObject restaurantOf(Call c) {
        return mStore.restaurant(c.pathInt("r"));
    }

    private JsonObject calcTotals(Call c) {
        JsonObject r = restaurantOf(c);
        Store.Cust cust = mStore.caller(c);
        JsonObject b = c.obj();
        String orderType = J.s(b, "orderType", "TakeOutOrder");
        Double delivery = J.get(b, "serviceCharge") == null ? null : J.d(b, "serviceCharge", 0);
        Totals t = totals(r, cust, J.a(b, "orderMenuItems"), orderType, J.o(b, "discount"), J.s(b, "promoCode"), delivery, 0);
        JsonObject loyalty = null;
        if (J.b(b, "loyaltyCardBalanceFlag", false)) {
            JsonObject card = loyaltyCard(cust, r);
            if (card != null) {
                JsonObject bal = mCards.balanceJson(card);
                double pointValue = J.d(mStore.program(J.i(card, "_programId", 0)), "_pointValue", 0.01);
                double pointsMoney = J.money(J.d(card, "_points", 0) * pointValue);
                bal.addProperty("TotalAvailableAmount", J.money(J.d(card, "_balance", 0) + pointsMoney));
                loyalty = bal;
            }
        }
        ZonedDateTime target = Store.parse(J.s(b, "targetTime"), mStore.zone(r));
        ZonedDateTime earliest = earliestTime(r, J.a(b, "orderMenuItems"));
        boolean delayed = target != null && target.isBefore(earliest.minusMinutes(1));
        return J.obj("OrderLeadTime", leadMinutes(r, J.a(b, "orderMenuItems")), "OrderMenuItems", linesArray(t.lines),
                "TableCheck", checkJson(t, 0, null, null, null), "ProcessingMessage", null,
                "LoyaltyCardBalance", loyalty, "IsDelayed", delayed);
    }

    private int leadMinutes(JsonObject r, JsonArray lines) {
        int lead = J.i(r, "_leadMinutes", 15);
        for (JsonObject line : J.objects(lines)) {
            JsonObject item = mRestaurants.findItem(r, J.i(line, "MenuItemId", 0));
            if (item != null) {
                lead = Math.max(lead, J.i(item, "PrepTimeInMinutes", 0));
            }
        }
        return lead;
    }

    /** Now plus the lead time, rounded up to the next 5 minutes, in the restaurant's zone. */
    private ZonedDateTime earliestTime(JsonObject r, JsonArray lines) {
        ZonedDateTime t = ZonedDateTime.now(mStore.zone(r)).plusMinutes(leadMinutes(r, lines)).truncatedTo(ChronoUnit.MINUTES);
        int rem = t.getMinute() % 5;
        return rem == 0 ? t : t.plusMinutes(5 - rem);
    }

    private JsonObject minTargetTime(Call c) {
        JsonObject r = restaurantOf(c);
        return J.obj("TargetTime", Store.fmt(earliestTime(r, J.a(c.obj(), "orderMenuItems"))));
    }

    /** Answers the lines that can be ordered (on a menu of the order type, or an active special). */
    private JsonArray availability(Call c) {
        JsonObject r = restaurantOf(c);
        JsonObject b = c.obj();
        String orderType = J.s(b, "orderType");
        JsonArray available = new JsonArray();
        for (JsonObject line : J.objects(J.a(b, "orderMenuItems"))) {
            int itemId = J.i(line, "MenuItemId", 0);
            JsonObject item = mRestaurants.findItem(r, itemId);
            boolean ok;
            if (item != null) {
                List<String> types = mRestaurants.orderTypesOf(r, itemId);
                ok = orderType == null || types.isEmpty() && J.a(mStore.menuSet(r), "options").contains(item)
                        || types.contains(orderType)
                        || orderType.startsWith("InRestaurant") && (types.contains("InRestaurantQuickOrder") || types.contains("InRestaurantTableOrder"));
            } else {
                try {
                    unitPrice(r, line);
                    ok = true;
                } catch (ApiException e) {
                    ok = false;
                }
            }
            if (ok) {
                available.add(line.deepCopy());
            }
        }
        return available;
    }

    /** The delivery area (by postal code prefix) of the restaurant, or ERR021. */
    private JsonObject deliveryArea(JsonObject r, String postal) {
        JsonObject area = areaServing(r, postal);
        if (area == null) {
            throw new ApiException(400, ApiException.UNREACHABLE_ADDRESS, J.s(r, "Name") + " does not deliver to " + postal + ".");
        }
        return area;
    }

    /** The delivery area (by postal code prefix) of the restaurant, or null when it doesn't deliver there. */
    private JsonObject areaServing(JsonObject r, String postal) {
        String code = postal == null ? "" : postal.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
        JsonObject prefs = J.o(mRestaurants.restaurantJson(r, null, null, null), "Preferences");
        if (J.b(prefs, "Delivery", false)) {
            for (JsonObject area : J.objects(J.a(r, "_deliveryAreas"))) {
                if (!code.isEmpty() && code.startsWith(J.s(area, "PostalCode").replaceAll("\\s", "").toUpperCase(Locale.ROOT))) {
                    return area;
                }
            }
        }
        return null;
    }

    /** The restaurant's charge; where it doesn't deliver, another restaurant of its brand that does is named with its charge. */
    private JsonObject deliveryCharge(Call c) {
        JsonObject r = restaurantOf(c);
        String postal = c.path.get("postal");
        JsonObject area = areaServing(r, postal);
        if (area != null) {
            return J.obj("DeliveryCharge", J.d(area, "DeliveryCharge", 0), "PostalCode", postal);
        }
        for (JsonObject other : mStore.restaurants()) {
            area = other == r || J.i(other, "_brandId", 0) != J.i(r, "_brandId", 0) ? null : areaServing(other, postal);
            if (area != null) {
                return J.obj("DeliveryCharge", J.d(area, "DeliveryCharge", 0), "PostalCode", postal,
                        "Restaurant", mRestaurants.briefRestaurant(other));
            }
        }
        return deliveryArea(r, postal); // none does: ERR021
    }

    // ---- payment ----

    private JsonObject loyaltyCard(Store.Cust cust, JsonObject r) {
        for (JsonObject p : mStore.programsOfBrand(J.i(r, "_brandId", 0))) {
            if (!"Gift".equals(J.s(p, "ProgramType"))) {
                JsonObject card = mCards.pointsCard(cust, J.i(p, "ProgramId", 0));
                if (card != null) {
                    return card;
                }
            }
        }
        return null;
    }

    private JsonObject giftCard(Store.Cust cust, JsonObject r) {
        JsonObject fallback = null;
        for (JsonObject p : mStore.programsOfBrand(J.i(r, "_brandId", 0))) {
            if ("Loyalty".equals(J.s(p, "ProgramType"))) {
                continue;
            }
            for (JsonObject card : mStore.cardsOf(cust)) {
                if (J.i(card, "_programId", 0) == J.i(p, "ProgramId", 0)) {
                    if (J.b(card, "DefaultCardFlag", false)) {
                        return card;
                    }
                    fallback = fallback == null ? card : fallback;
                }
            }
        }
        return fallback;
    }

    /** The payment methods the restaurant accepts for the order type (its PaymentMethod settings). */
    private List<String> acceptedMethods(JsonObject r, String orderType) {
        List<String> methods = new ArrayList<>();
        for (JsonObject st : J.objects(J.a(mRestaurants.restaurantJson(r, null, null, null), "RestaurantSettings"))) {
            if (J.s(st, "SettingName", "").toLowerCase(Locale.ROOT).startsWith("paymentmethod") && orderTypeMatches(st, orderType)) {
                methods.add(J.s(st, "SettingValue"));
            }
        }
        return methods;
    }

    /**
     * Takes the payment of a check and earns loyalty points. Answers the amount paid; fills the check's
     * PaymentCardAmountDetails and CheckPayments.
     */
    private double pay(Store.Cust cust, JsonObject r, Totals t, JsonObject paymentData, String orderType, int orderId,
                       JsonObject check) {
        String method = J.s(paymentData, "PaymentMethod");
        if (method == null) {
            throw ApiException.badRequest("paymentData.PaymentMethod is required.");
        }
        if ("LoyaltyAndGift".equals(method)) {
            method = "GiftCard";
        }
        // the app sends "Credit" for a card and names cash by where it is paid
        if ("Credit".equals(method)) {
            method = "CreditCard";
        } else if ("PayOnPickUp".equals(method) || "PayOnDelivery".equals(method) || "PayWithCash".equals(method)) {
            method = "Cash";
        }
        if (!acceptedMethods(r, orderType).contains(method)) {
            throw new ApiException(400, ApiException.NOT_AVAILABLE, J.s(r, "Name") + " does not accept " + method + " for this order.");
        }
        double due = t.total;
        double paid = 0;
        JsonObject details = J.obj("GiftBalance", 0.0, "LoyaltyAmountAdded", 0.0, "LoyaltyBalance", 0.0,
                "LoyaltyBalanceInPoints", 0.0, "LoyaltyPointsAdded", 0.0, "LoyaltyPointsRedeemed", 0.0);
        JsonObject loyalty = loyaltyCard(cust, r);
        double loyaltyAmount = J.d(paymentData, "LoyaltyAmount", 0);
        if ("LoyaltyCard".equals(method)) {
            loyaltyAmount = due;
        }
        if (loyaltyAmount > 0) {
            if (loyalty == null) {
                throw new ApiException(402, ApiException.COULD_NOT_PROCESS_CARD, "No loyalty card for " + J.s(r, "Name") + ".");
            }
            double pointValue = J.d(mStore.program(J.i(loyalty, "_programId", 0)), "_pointValue", 0.01);
            double points = Math.ceil(Math.min(loyaltyAmount, due) / pointValue);
            if (points > J.d(loyalty, "_points", 0)) {
                throw new ApiException(402, ApiException.COULD_NOT_PROCESS_CARD, "Not enough loyalty points.");
            }
            mStore.cardTransaction(loyalty, "Redeem", 0, -points, orderId);
            details.addProperty("LoyaltyPointsRedeemed", points);
            paid += Math.min(loyaltyAmount, due);
        }
        double rest = J.money(due - paid);
        String status = "PaidSuccess";
        if (rest > 0) {
            switch (method) {
                case "CreditCard":
                    if (cust.vault == null) {
                        throw new ApiException(402, ApiException.CANNOT_PREAUTHORIZE_CARD, "No credit card on file to pre-authorize.");
                    }
                    if (CardArea.vaultExpired(cust.vault)) {
                        throw new ApiException(402, ApiException.CARD_EXPIRED, "The credit card on file has expired.");
                    }
                    PaymentArea.requireSecured(cust, t.subtotal);
                    paid += rest;
                    break;
                case "PayPal":
                    if (cust.payPalCode == null) {
                        throw new ApiException(402, ApiException.CANNOT_PREAUTHORIZE_CARD, "No PayPal account is linked.");
                    }
                    paid += rest;
                    break;
                case "GiftCard": {
                    JsonObject gift = giftCard(cust, r);
                    if (gift == null || J.d(gift, "_balance", 0) < rest) {
                        throw new ApiException(402, ApiException.COULD_NOT_PROCESS_CARD,
                                gift == null ? "No gift card for " + J.s(r, "Name") + "." : "Not enough money on the gift card.");
                    }
                    mStore.cardTransaction(gift, "Purchase", -rest, 0, orderId);
                    mCards.applyAutoReload(cust, gift);
                    details.addProperty("GiftBalance", J.d(gift, "_balance", 0));
                    paid += rest;
                    break;
                }
                case "Bitcoin":
                    paid += rest;
                    break;
                case "Cash":
                case "Membership":
                    if ("Membership".equals(method) && membershipCode(cust, r) == null) {
                        throw new ApiException(402, ApiException.COULD_NOT_PROCESS_CARD, "No membership for " + J.s(r, "Name") + ".");
                    }
                    status = "SubmittedSuccess";
                    break;
                default:
                    throw ApiException.badRequest("Unknown payment method " + method + ".");
            }
        }
        if (t.rewardCard != null) {
            mStore.cardTransaction(t.rewardCard, "Reward", 0, -t.rewardPoints, orderId);
            details.addProperty("LoyaltyPointsRedeemed", J.d(details, "LoyaltyPointsRedeemed", 0) + t.rewardPoints);
        }
        if (loyalty != null) {
            JsonObject program = mStore.program(J.i(loyalty, "_programId", 0));
            double earned = Math.floor(t.subtotal - t.discount) * J.d(program, "_pointsPerDollar", 0);
            if (earned > 0) {
                mStore.cardTransaction(loyalty, "Earn", 0, earned, orderId);
            }
            details.addProperty("LoyaltyPointsAdded", earned);
            details.addProperty("LoyaltyBalanceInPoints", J.d(loyalty, "_points", 0));
            details.addProperty("LoyaltyBalance", J.money(J.d(loyalty, "_points", 0) * J.d(program, "_pointValue", 0.01)));
        }
        if (t.promo != null && J.i(t.promo, "Id", 0) != 0 && J.s(t.promo, "_code") != null) {
            cust.usedPromos.add(J.i(t.promo, "Id", 0));
        }
        check.add("PaymentCardAmountDetails", details);
        check.addProperty("PaidAmount", J.money(paid));
        check.addProperty("OutAmount", J.money(Math.max(0, t.total - paid)));
        check.addProperty("PaymentMethod", method);
        check.getAsJsonArray("CheckPayments").add(J.obj("CustomerId", cust.id, "PaymentMethod", method, "TotalAmount", t.total,
                "PaidAmount", J.money(paid), "TipAmount", t.tips));
        check.addProperty("_status", status);
        return paid;
    }

    private String membershipCode(Store.Cust cust, JsonObject r) {
        for (JsonObject m : cust.memberships) {
            if (J.i(m, "RestaurantId", 0) == J.i(r, "Id", 0)) {
                return J.s(m, "MembershipCode");
            }
        }
        return null;
    }

    // ---- orders ----

    private JsonObject newOrder(JsonObject r, Store.Cust owner, String orderType) {
        int id = mStore.nextId("order");
        JsonObject o = J.obj("Id", id, "POSOrderId", "POS-" + id, "OrderStatus", "Submitted", "OrderType", orderType,
                "PickUpTime", null, "DeliveryTime", null, "ProcessingMessage", null, "Table", null, "PartySize", 1,
                "EffectiveDatetime", Store.fmt(ZonedDateTime.now(mStore.zone(r))), "ExpiryDatetime", null,
                "CustomerSeatings", new JsonArray(), "TableChecks", new JsonArray(),
                "_restaurantId", J.i(r, "Id", 0), "_customerId", owner.id, "_created", System.currentTimeMillis());
        mStore.orders.put(id, o);
        return o;
    }

    private JsonObject seatingJson(JsonObject order, Store.Cust cust, String seat, JsonArray lines) {
        return J.obj("Id", mStore.nextId("seating"), "MobileOrder", true, "POSOrderID", J.s(order, "POSOrderId"), "Seat", seat,
                "TableOrderID", J.i(order, "Id", 0), "OrderMenuItems", lines, "CustomerId", cust.id,
                "RestaurantId", J.i(order, "_restaurantId", 0), "CustomerFirstName", cust.first, "CustomerLastName", cust.last,
                "CustomerAvatarUrl", cust.avatar == null ? null : "customers/" + cust.id + "/avatar.json",
                "TableChecks", new JsonArray(), "_closed", false);
    }

    /** The order as the app's TableOrder reads it. */
    private JsonObject orderJson(JsonObject o) {
        JsonObject out = o.deepCopy();
        out.add("Restaurant", mRestaurants.briefRestaurant(mStore.restaurant(J.i(o, "_restaurantId", 0))));
        return out;
    }

    /** Numbers the lines the server keeps (line ids), keeping the app's ExternalId. */
    private void numberLines(List<JsonObject> lines) {
        for (JsonObject line : lines) {
            if (J.i(line, "Id", 0) == 0) {
                line.addProperty("Id", mStore.nextId("line"));
            }
            numberLines(J.objects(J.a(line, "Options")));
        }
    }

    private JsonObject placeOrder(Call c, String orderType) {
        JsonObject r = restaurantOf(c);
        Store.Cust cust = mStore.self(c, "c");
        JsonObject b = c.obj();
        JsonObject prefs = J.o(mRestaurants.restaurantJson(r, null, null, null), "Preferences");
        if (J.b(prefs, "BrowseOnly", false) || !J.b(prefs, "TakeOutOrder".equals(orderType) ? "TakeOut"
                : "DeliveryOrder".equals(orderType) ? "Delivery" : "QuickOrder", false)) {
            throw new ApiException(400, ApiException.NOT_AVAILABLE, J.s(r, "Name") + " does not take these orders.");
        }
        JsonArray lines = J.a(b, "orderMenuItems");
        if (lines.size() == 0) {
            throw ApiException.badRequest("The order has no items.");
        }
        ZoneId zone = mStore.zone(r);
        ZonedDateTime earliest = earliestTime(r, lines);
        String timeKey = "DeliveryOrder".equals(orderType) ? "deliveryTime" : "pickupTime";
        ZonedDateTime time = Store.parse(J.s(b, timeKey), zone);
        if (time == null) {
            time = earliest;
        } else if (time.isBefore(ZonedDateTime.now(zone).minusMinutes(5))) {
            throw new ApiException(400, ApiException.ORDER_EXPIRED, "The requested time has passed; choose a new time.");
        }
        Double deliveryCharge = null;
        JsonObject address = null;
        if ("DeliveryOrder".equals(orderType)) {
            int addressId = J.i(b, "customerAddressID", 0);
            for (JsonObject a : cust.addresses) {
                if (J.i(a, "Id", 0) == addressId) {
                    address = a;
                }
            }
            if (address == null) {
                throw ApiException.notFound("Delivery address " + addressId);
            }
            deliveryCharge = J.d(deliveryArea(r, J.s(address, "PostalCode")), "DeliveryCharge", 0);
        }
        JsonObject paymentData = J.o(b, "paymentData");
        if (paymentData == null) {
            throw ApiException.badRequest("paymentData is required.");
        }
        double tips = J.d(paymentData, "TipAmount", 0);
        Totals t = totals(r, cust, lines, orderType, J.o(b, "discount"), J.s(b, "promoCode"), deliveryCharge, tips);
        double min = minOrderAmount(r, orderType);
        if (t.subtotal < min) {
            throw ApiException.badRequest(String.format("The minimum order is $%.2f.", min));
        }
        JsonObject order = newOrder(r, cust, orderType);
        numberLines(t.lines);
        JsonObject check = checkJson(t, 0, null, null, null);
        try {
            pay(cust, r, t, paymentData, orderType, J.i(order, "Id", 0), check);
        } catch (ApiException e) {
            mStore.orders.remove(J.i(order, "Id", 0));
            throw e;
        }
        String status = J.s(check, "_status");
        check.remove("_status");
        order.addProperty("OrderStatus", status);
        order.addProperty("DeliveryOrder".equals(orderType) ? "DeliveryTime" : "PickUpTime", Store.fmt(time));
        if ("DeliveryOrder".equals(orderType)) {
            order.addProperty("PickUpTime", Store.fmt(time.minusMinutes(15)));
            order.add("_deliveryAddress", address.deepCopy());
        }
        if ("InRestaurantQuickOrder".equals(orderType)) {
            order.addProperty("Table", J.s(b, "tableRef"));
        }
        order.addProperty("ProcessingMessage", "PaidSuccess".equals(status)
                ? "Thank you! Your order is confirmed for " + time.toLocalDateTime().toString().replace('T', ' ') + "."
                : "Your order is confirmed; pay when you pick it up.");
        order.addProperty("_externalOrderId", J.s(b, "externalOrderId"));
        JsonObject seating = seatingJson(order, cust, null, linesArray(t.lines));
        seating.getAsJsonArray("TableChecks").add(check.deepCopy());
        seating.addProperty("_closed", true);
        order.getAsJsonArray("CustomerSeatings").add(seating);
        order.getAsJsonArray("TableChecks").add(check);
        return orderJson(order);
    }

    private double minOrderAmount(JsonObject r, String orderType) {
        double min = 0;
        for (JsonObject st : J.objects(J.a(mRestaurants.restaurantJson(r, null, null, null), "RestaurantSettings"))) {
            if ("MinOrderAmount".equalsIgnoreCase(J.s(st, "SettingName")) && orderTypeMatches(st, orderType)) {
                min = Math.max(min, J.d(st, "SettingValue", 0));
            }
        }
        return min;
    }

    // ---- table orders ----

    private void checkNotExpired(JsonObject order) {
        if (J.s(order, "ExpiryDatetime") == null
                && System.currentTimeMillis() - J.d(order, "_created", 0) > TABLE_ORDER_LIFETIME.toMillis()) {
            order.addProperty("ExpiryDatetime", Store.fmt(ZonedDateTime.now()));
            order.addProperty("OrderStatus", "Closed");
        }
        if (J.s(order, "ExpiryDatetime") != null) {
            throw new ApiException(410, ApiException.ORDER_EXPIRED, "This table order is closed.");
        }
    }

    private JsonObject createSeating(Call c) {
        JsonObject r = restaurantOf(c);
        Store.Cust cust = mStore.self(c, "c");
        JsonObject prefs = J.o(mRestaurants.restaurantJson(r, null, null, null), "Preferences");
        if (!J.b(prefs, "InRestaurantOrder", false)) {
            throw new ApiException(400, ApiException.NOT_AVAILABLE, J.s(r, "Name") + " does not take table orders.");
        }
        String table = c.path.get("t").trim();
        if (table.isEmpty()) {
            throw ApiException.badRequest("A table number is required.");
        }
        JsonElement seatEl = J.get(c.obj(), "seat");
        String seat = seatEl == null ? null : seatEl.getAsString();
        JsonObject order = null;
        for (JsonObject o : mStore.orders.values()) {
            if (J.i(o, "_restaurantId", 0) == J.i(r, "Id", 0) && "InRestaurantTableOrder".equals(J.s(o, "OrderType"))
                    && table.equalsIgnoreCase(J.s(o, "Table", "")) && J.s(o, "ExpiryDatetime") == null) {
                order = o;
            }
        }
        if (order != null) {
            try {
                checkNotExpired(order);
            } catch (ApiException e) {
                order = null;
            }
        }
        if (order == null) {
            order = newOrder(r, cust, "InRestaurantTableOrder");
            order.addProperty("Table", table);
            order.addProperty("OrderStatus", "Open");
            order.addProperty("PartySize", 0);
        }
        for (JsonObject s : J.objects(order.getAsJsonArray("CustomerSeatings"))) {
            if (J.b(s, "_closed", false)) {
                continue;
            }
            if (J.i(s, "CustomerId", 0) == cust.id) {
                return orderJson(order);
            }
            if (seat != null && seat.equalsIgnoreCase(J.s(s, "Seat", ""))) {
                throw new ApiException(409, ApiException.SEATING_IS_USED, "Seat " + seat + " is taken.");
            }
        }
        order.getAsJsonArray("CustomerSeatings").add(seatingJson(order, cust, seat, new JsonArray()));
        order.addProperty("PartySize", J.i(order, "PartySize", 0) + 1);
        recomputeTable(r, order);
        return orderJson(order);
    }

    private JsonObject seatingOf(JsonObject order, int customerId, Integer seatingId) {
        for (JsonObject s : J.objects(order.getAsJsonArray("CustomerSeatings"))) {
            if (J.i(s, "CustomerId", 0) == customerId && (seatingId == null || J.i(s, "Id", 0) == seatingId)) {
                return s;
            }
        }
        return null;
    }

    private JsonObject addItems(Call c) {
        JsonObject r = restaurantOf(c);
        Store.Cust cust = mStore.self(c, "c");
        int seatingId = c.pathInt("s");
        JsonObject order = null;
        JsonObject seating = null;
        for (JsonObject o : mStore.orders.values()) {
            JsonObject s = seatingOf(o, cust.id, seatingId);
            if (s != null && J.i(o, "_restaurantId", 0) == J.i(r, "Id", 0)) {
                order = o;
                seating = s;
            }
        }
        if (seating == null) {
            throw ApiException.notFound("Seating " + seatingId);
        }
        checkNotExpired(order);
        if (J.b(seating, "_closed", false)) {
            throw new ApiException(409, ApiException.SEATING_IS_CLOSED, "This seating is closed.");
        }
        JsonArray lines = J.a(c.obj(), "orderMenuItems");
        Totals priced = totals(r, cust, lines, "InRestaurantTableOrder", null, null, null, 0);
        numberLines(priced.lines);
        JsonArray existing = seating.getAsJsonArray("OrderMenuItems");
        for (JsonObject line : priced.lines) {
            line.addProperty("PaidFlag", false);
            existing.add(line);
        }
        recomputeTable(r, order);
        return orderJson(order);
    }

    /** Recomputes each open seating's check and the table's combined check. */
    private void recomputeTable(JsonObject r, JsonObject order) {
        double subtotal = 0;
        double discount = 0;
        double service = 0;
        double total = 0;
        double paid = 0;
        double tips = 0;
        Map<Integer, JsonObject> taxes = new LinkedHashMap<>();
        JsonArray payments = new JsonArray();
        for (JsonObject s : J.objects(order.getAsJsonArray("CustomerSeatings"))) {
            JsonObject check;
            if (J.b(s, "_closed", false) && J.a(s, "TableChecks").size() > 0) {
                check = J.a(s, "TableChecks").get(0).getAsJsonObject();
            } else {
                Store.Cust cust = mStore.customers.get(J.i(s, "CustomerId", 0));
                Totals t = totals(r, cust, s.getAsJsonArray("OrderMenuItems"), "InRestaurantTableOrder",
                        J.o(s, "_discount"), null, null, 0);
                check = checkJson(t, 0, null, null, null);
                s.add("TableChecks", J.arr(check));
            }
            subtotal += J.d(check, "SubtotalAmount", 0);
            JsonObject d = J.o(check, "Discount");
            discount += d == null ? 0 : J.d(d, "Value", 0);
            service += J.d(check, "ServiceChargeAmount", 0);
            total += J.d(check, "TotalAmount", 0);
            paid += J.d(check, "PaidAmount", 0);
            tips += J.d(check, "TipsAmount", 0);
            for (JsonObject tax : J.objects(J.a(check, "TableCheckTaxes"))) {
                JsonObject sum = taxes.computeIfAbsent(J.i(tax, "Id", 0), k -> {
                    JsonObject x = tax.deepCopy();
                    x.addProperty("Amount", 0.0);
                    return x;
                });
                sum.addProperty("Amount", J.money(J.d(sum, "Amount", 0) + J.d(tax, "Amount", 0)));
            }
            for (JsonObject p : J.objects(J.a(check, "CheckPayments"))) {
                payments.add(p.deepCopy());
            }
        }
        JsonArray taxArray = new JsonArray();
        for (JsonObject tax : taxes.values()) {
            taxArray.add(tax);
        }
        JsonObject combined = J.obj("Discount", null, "TotalAmount", J.money(total), "SubtotalAmount", J.money(subtotal),
                "TipsAmount", J.money(tips), "PaidAmount", J.money(paid), "PaymentCardAmountDetails", null,
                "OutAmount", J.money(Math.max(0, total - paid)), "TableCheckTaxes", taxArray, "CheckPayments", payments,
                "ServiceChargeAmount", J.money(service), "TipsChargeAmount", 0.0, "PaymentMethod", null);
        if (discount > 0) {
            combined.add("Discount", J.obj("Name", "Discounts", "Value", J.money(discount), "Type", "OrderDiscount", "OrderType", "All"));
        }
        order.add("TableChecks", J.arr(combined));
    }

    /** An order the caller may see: their own, or a table order they sit at. */
    private JsonObject visibleOrder(Call c, Store.Cust cust) {
        JsonObject o = mStore.orders.get(c.pathInt("o"));
        if (o == null || J.i(o, "_restaurantId", 0) != c.pathInt("r")) {
            throw ApiException.notFound("Order " + c.path.get("o"));
        }
        if (J.i(o, "_customerId", 0) != cust.id && seatingOf(o, cust.id, null) == null) {
            throw new ApiException(403, ApiException.ACCESS_DENIED, "This order belongs to someone else.");
        }
        return o;
    }

    private JsonObject getOrder(Call c) {
        Store.Cust cust = mStore.caller(c);
        return orderJson(visibleOrder(c, cust));
    }

    private JsonObject closeTableOrder(Call c) {
        JsonObject r = restaurantOf(c);
        Store.Cust cust = mStore.caller(c);
        JsonObject order = visibleOrder(c, cust);
        if (!"InRestaurantTableOrder".equals(J.s(order, "OrderType"))) {
            throw ApiException.badRequest("Only table orders are closed this way.");
        }
        checkNotExpired(order);
        JsonObject b = c.obj();
        if (J.i(b, "customerID", cust.id) != cust.id) {
            throw new ApiException(403, ApiException.ACCESS_DENIED, "customerID is not the caller.");
        }
        JsonObject seating = seatingOf(order, cust.id, null);
        if (seating == null || J.b(seating, "_closed", false)) {
            throw new ApiException(409, ApiException.SEATING_IS_CLOSED, "You have no open seating at this table.");
        }
        JsonArray have = seating.getAsJsonArray("OrderMenuItems");
        List<JsonObject> fresh = new ArrayList<>();
        for (JsonObject line : J.objects(J.a(b, "orderMenuItems"))) {
            String ext = J.s(line, "ExternalId");
            boolean known = false;
            for (JsonObject h : J.objects(have)) {
                known |= ext != null && ext.equals(J.s(h, "ExternalId"));
            }
            if (!known) {
                fresh.add(line);
            }
        }
        if (!fresh.isEmpty()) {
            Totals priced = totals(r, cust, linesArray(fresh), "InRestaurantTableOrder", null, null, null, 0);
            numberLines(priced.lines);
            for (JsonObject line : priced.lines) {
                have.add(line);
            }
        }
        if (have.size() == 0) {
            throw ApiException.badRequest("Nothing to pay at this seat.");
        }
        JsonObject discount = J.o(b, "discount");
        if (discount != null) {
            seating.add("_discount", discount.deepCopy());
        }
        JsonObject paymentData = J.o(b, "paymentData");
        if (paymentData == null) {
            throw ApiException.badRequest("paymentData is required.");
        }
        Totals t = totals(r, cust, have, "InRestaurantTableOrder", J.o(seating, "_discount"), null, null,
                J.d(paymentData, "TipAmount", 0));
        JsonObject check = checkJson(t, 0, null, null, null);
        pay(cust, r, t, paymentData, "InRestaurantTableOrder", J.i(order, "Id", 0), check);
        check.remove("_status");
        for (JsonObject line : J.objects(have)) {
            line.addProperty("PaidFlag", true);
        }
        seating.add("TableChecks", J.arr(check));
        seating.addProperty("_closed", true);
        boolean allClosed = true;
        for (JsonObject s : J.objects(order.getAsJsonArray("CustomerSeatings"))) {
            allClosed &= J.b(s, "_closed", false);
        }
        recomputeTable(r, order);
        if (allClosed) {
            order.addProperty("OrderStatus", "Closed");
            order.addProperty("ExpiryDatetime", Store.fmt(ZonedDateTime.now(mStore.zone(r))));
        }
        return orderJson(order);
    }

    private JsonObject updateOrder(Call c) {
        JsonObject r = restaurantOf(c);
        Store.Cust cust = mStore.caller(c);
        JsonObject order = visibleOrder(c, cust);
        checkNotExpired(order);
        JsonObject seating = seatingOf(order, cust.id, null);
        if (seating == null || J.b(seating, "_closed", false)) {
            throw new ApiException(409, ApiException.SEATING_IS_CLOSED, "You have no open seating at this table.");
        }
        JsonObject discount = J.o(c.obj(), "discount");
        if (discount == null) {
            seating.remove("_discount");
        } else {
            if (findDiscount(r, cust, discount) == null) {
                throw ApiException.badRequest("Unknown discount.");
            }
            seating.add("_discount", discount.deepCopy());
        }
        recomputeTable(r, order);
        return orderJson(order);
    }

    private JsonObject offers(Call c) {
        JsonObject r = restaurantOf(c);
        Store.Cust cust = mStore.self(c, "c");
        boolean includeRewards = !"0".equals(c.q("includeRewards"));
        return mCards.offers(cust, mStore.programsOfBrand(J.i(r, "_brandId", 0)), includeRewards);
    }

    // ---- history ----

    private JsonArray history(Call c) {
        Store.Cust cust = mStore.self(c, "id");
        Map<Integer, JsonObject> byRestaurant = new LinkedHashMap<>();
        List<JsonObject> orders = new ArrayList<>(mStore.orders.values());
        java.util.Collections.reverse(orders);
        for (JsonObject o : orders) {
            JsonObject seating = seatingOf(o, cust.id, null);
            if (J.i(o, "_customerId", 0) != cust.id && seating == null) {
                continue;
            }
            JsonObject r = mStore.restaurant(J.i(o, "_restaurantId", 0));
            JsonObject entry = byRestaurant.computeIfAbsent(J.i(r, "Id", 0), k -> {
                JsonObject addr = J.o(r, "Address");
                JsonArray assets = J.a(r, "DigitalAssets");
                return J.obj("Id", J.i(r, "Id", 0), "Name", J.s(r, "Name"),
                        "ImageLink", assets.size() > 0 ? J.s(assets.get(0).getAsJsonObject(), "ImageLink") : null,
                        "Address", J.obj("AddressLine1", J.s(addr, "AddressLine1"), "City", J.s(addr, "City"),
                                "PostalCode", J.s(addr, "PostalCode")),
                        "CustomerOrders", new JsonArray(), "Timezone", J.s(r, "Timezone"));
            });
            JsonArray lines = seating != null ? J.a(seating, "OrderMenuItems") : new JsonArray();
            JsonObject check = seating != null && J.a(seating, "TableChecks").size() > 0
                    ? J.a(seating, "TableChecks").get(0).getAsJsonObject() : null;
            JsonArray names = new JsonArray();
            int count = 0;
            for (JsonObject line : J.objects(lines)) {
                names.add(quantity(line) + " x " + J.s(line, "Name", "Item " + J.i(line, "MenuItemId", 0)));
                count += quantity(line);
            }
            entry.getAsJsonArray("CustomerOrders").add(J.obj("Id", J.i(o, "Id", 0), "POSOrderId", J.s(o, "POSOrderId"),
                    "RestaurantId", J.i(r, "Id", 0), "OrderType", J.s(o, "OrderType"), "OrderStatus", J.s(o, "OrderStatus"),
                    "EffectiveDatetime", J.s(o, "EffectiveDatetime"), "ExpireDatetime", J.s(o, "ExpiryDatetime"),
                    "CustomerItemsCount", count, "OrderTotalAmount", check == null ? 0.0 : J.d(check, "TotalAmount", 0),
                    "OrderPaidAmount", check == null ? 0.0 : J.d(check, "PaidAmount", 0),
                    "PickupDatetime", J.s(o, "PickUpTime"), "OrderItems", names,
                    "OrderTipsAmount", check == null ? 0.0 : J.d(check, "TipsAmount", 0)));
        }
        JsonArray out = new JsonArray();
        for (JsonObject e : byRestaurant.values()) {
            out.add(e);
        }
        return out;
    }

    // ---- promo service ----

    private JsonObject loadPromo(Call c) {
        Store.Cust cust = mStore.self(c, "c");
        int brandId = J.i(mStore.brand(c.pathInt("b")), "Id", 0);
        JsonObject b = c.obj();
        String code = J.s(b, "promoCode", "").trim();
        int programId = J.i(b, "promoProgramId", 0);
        JsonObject found = null;
        String message = null;
        for (JsonObject p : J.objects(mStore.seed.getAsJsonArray("promos"))) {
            if (code.equalsIgnoreCase(J.s(p, "_code"))) {
                found = p;
            }
        }
        if (found == null) {
            JsonObject share = shareByCode(brandId, cust, code);
            if (share != null) {
                found = share;
            }
        }
        boolean valid = false;
        if (found == null) {
            message = "The promo code " + code + " does not exist.";
        } else if (found.has("_brandIds") && !J.ints(J.a(found, "_brandIds")).contains(brandId)) {
            message = "The promo code " + code + " is not valid for this brand.";
        } else if (programId != 0 && found.has("_programId") && J.i(found, "_programId", 0) != programId) {
            message = "The promo code " + code + " belongs to another program.";
        } else if (cust.usedPromos.contains(J.i(found, "Id", 0)) && found.has("_code")) {
            message = "The promo code " + code + " was already used.";
        } else {
            valid = true;
            message = "The promo code is valid.";
        }
        JsonObject promo = null;
        if (valid) {
            promo = J.obj("Id", J.i(found, "Id", 0), "Name", J.s(found, "Name"), "Description", J.s(found, "Description"),
                    "Type", J.s(found, "Type"), "ValueIsAmount", J.b(found, "ValueIsAmount", false),
                    "MinOrderAmount", J.d(found, "MinOrderAmount", 0), "OrderType", J.s(found, "OrderType", "All"),
                    "ExternalId", J.s(found, "ExternalId"), "Legal", J.s(found, "Legal"),
                    "DiscountItems", J.a(found, "DiscountItems").deepCopy(), "Value", J.d(found, "Value", 0));
        }
        return J.obj("Id", found == null ? 0 : J.i(found, "Id", 0), "IsValid", valid, "Promo", promo, "ValidationMessage", message);
    }
}
