// Stand-in for the app's REST server: the card-payment service (loyalty and gift cards, balances, reload,
// auto-reload, transfer, transactions, offers and rewards, card-holder profiles).
package com.lorlalin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.lorlalin.stubserver.StubServer.CARD_PAYMENT;

final class CardArea {
    private final Store mStore;

    CardArea(Store store) {
        mStore = store;
    }

    void register(StubServer s) {
        s.route(CARD_PAYMENT, "GET", "customers/{c}/cards", this::cards);
        s.route(CARD_PAYMENT, "GET", "restaurants/{r}/customers/{c}/cards/balance", this::restaurantBalances);
        s.route(CARD_PAYMENT, "GET", "customers/{c}/cards/{id}/balance", this::balance);
        s.route(CARD_PAYMENT, "POST", "paymentCardProgram/{p}/customers/{c}/cards/add", this::addCard);
        s.route(CARD_PAYMENT, "POST", "paymentCardProgram/{p}/customers/{c}/cards/getFromProvider", this::cardFromProvider);
        s.route(CARD_PAYMENT, "PUT", "customers/{c}/cards/{id}/update", this::updateCard);
        s.route(CARD_PAYMENT, "DELETE", "customers/{c}/cards/{id}/remove", this::removeCard);
        s.route(CARD_PAYMENT, "POST", "customers/{c}/cards/{id}/reload", this::reload);
        s.route(CARD_PAYMENT, "PUT", "customers/{c}/cards/{id}/autoreload", this::autoReload);
        s.route(CARD_PAYMENT, "PUT", "customers/{c}/cards/{id}/transfer", this::transfer);
        s.route(CARD_PAYMENT, "POST", "paymentCardProgram/{p}/customers/{c}/card/balance", this::balanceByNumber);
        s.route(CARD_PAYMENT, "GET", "paymentCardProgram/{p}/customers/{c}/cards/transactions", this::transactions);
        s.route(CARD_PAYMENT, "GET", "paymentCardProgram/{p}/customers/{c}/cards/offers", this::programOffers);
        s.route(CARD_PAYMENT, "GET", "brands/{b}/customers/{c}/cards/offers", this::brandOffers);
        s.route(CARD_PAYMENT, "POST", "customers/{c}/checkCardProfileExists", this::profileExists);
        s.route(CARD_PAYMENT, "POST", "customers/{c}/verifyCardProfile", this::verifyProfile);
        s.route(CARD_PAYMENT, "PUT", "customers/{c}/updateDefaultLoyaltyCardAndProfile", this::updateDefaultLoyaltyCard);
    }

    // ---- views ----

    /** PaymentCardBalance of a card. */
    JsonObject balanceJson(JsonObject card) {
        double balance = J.d(card, "_balance", 0);
        double points = J.d(card, "_points", 0);
        return J.obj("TotalAvailableAmount", balance, "TotalAvailableAmountInPoints", points, "TotalAmount", balance,
                "TotalAmountInPoints", points, "CardType", J.s(card, "CardType"), "CardNumber", J.s(card, "Number"),
                "DefaultCardFlag", J.b(card, "DefaultCardFlag", false), "CardId", Integer.parseInt(J.s(card, "Id")));
    }

    /** CustomerCard of a card. */
    JsonObject cardJson(JsonObject card, boolean withBalance) {
        JsonObject o = J.copy(card);
        o.add("PaymentCardProgram", mStore.programJson(mStore.program(J.i(card, "_programId", 0))));
        if (withBalance) {
            o.add("PaymentCardBalance", balanceJson(card));
        }
        return o;
    }

    private JsonArray cardsJson(Store.Cust c, boolean withBalance) {
        JsonArray out = new JsonArray();
        for (JsonObject card : mStore.cardsOf(c)) {
            out.add(cardJson(card, withBalance));
        }
        return out;
    }

    // ---- handlers ----

    private JsonArray cards(Call call) {
        return cardsJson(mStore.self(call, "c"), "true".equalsIgnoreCase(call.q("includeCardBalance")));
    }

    private JsonArray restaurantBalances(Call call) {
        Store.Cust c = mStore.self(call, "c");
        int brandId = J.i(mStore.restaurant(call.pathInt("r")), "_brandId", 0);
        JsonArray out = new JsonArray();
        for (JsonObject card : mStore.cardsOf(c)) {
            if (J.i(mStore.program(J.i(card, "_programId", 0)), "CompanyBrandId", 0) == brandId) {
                out.add(balanceJson(card));
            }
        }
        return out;
    }

    private JsonObject balance(Call call) {
        Store.Cust c = mStore.self(call, "c");
        return balanceJson(mStore.cardOf(c, call.path.get("id")));
    }

    private JsonObject addCard(Call call) {
        Store.Cust c = mStore.self(call, "c");
        JsonObject program = mStore.program(call.pathInt("p"));
        JsonObject b = call.obj();
        String number = J.s(b, "cardNumber");
        JsonObject holder = J.o(b, "cardholderData");
        boolean makeDefault = J.b(b, "defaultFlag", true);
        double initial = J.d(b, "initialAmount", 0);
        String cardType = J.s(b, "cardType");
        checkSingleCard(c, program);
        if (initial > 0) {
            checkLoad(c, program, initial);
        }
        JsonObject card;
        if (number != null && !number.trim().isEmpty()) {
            card = bindCard(c, program, number.replaceAll("\\s", ""), makeDefault, holder, cardType);
        } else if (J.b(program, "GenerateCardNumber", false)) {
            card = mStore.newCard(c, program, null, makeDefault, holder, cardType);
        } else {
            throw ApiException.badRequest("A card number is required for " + J.s(program, "ProgramName") + ".");
        }
        if (initial > 0) {
            mStore.cardTransaction(card, "Initial load", J.money(initial), 0, null);
        }
        return cardJson(card, "true".equalsIgnoreCase(call.q("includeCardBalance")));
    }

    private JsonObject cardFromProvider(Call call) {
        Store.Cust c = mStore.self(call, "c");
        JsonObject program = mStore.program(call.pathInt("p"));
        if (!J.b(program, "GetElectronicLoyaltyCard", false)) {
            throw new ApiException(400, ApiException.NOT_AVAILABLE, J.s(program, "ProgramName") + " has no electronic cards.");
        }
        checkSingleCard(c, program);
        JsonObject b = call.obj();
        JsonObject holder = J.o(b, "cardholderData");
        if (holder != null) {
            c.first = J.s(holder, "CardHolderFirstName", c.first);
            c.last = J.s(holder, "CardHolderLastName", c.last);
            c.phone = J.s(holder, "CardHolderPhone", c.phone);
            c.postalCode = J.s(holder, "CardHolderPostalCode", c.postalCode);
            c.birthDate = J.s(holder, "CardHolderBirthDate", c.birthDate);
            c.gender = J.s(holder, "CardHolderGender", c.gender);
        }
        JsonObject card = mStore.newCard(c, program, null, J.b(b, "defaultFlag", true), holder, J.s(b, "cardType"));
        return cardJson(card, true);
    }

    private void checkSingleCard(Store.Cust c, JsonObject program) {
        boolean single = J.b(program, "SingleLoyaltyCardFlag", false) && !"Gift".equals(J.s(program, "ProgramType"))
                || J.b(program, "SinglePaymentCardFlag", false);
        if (!single) {
            return;
        }
        for (JsonObject card : mStore.cardsOf(c)) {
            if (J.i(card, "_programId", 0) == J.i(program, "ProgramId", 0)) {
                throw new ApiException(409, ApiException.ALREADY_EXISTS, "You already have a " + J.s(program, "ProgramName") + " card.");
            }
        }
    }

    /** Binds a card of the program by number: one nobody holds (or a guest held), or a new one with that number. */
    private JsonObject bindCard(Store.Cust c, JsonObject program, String number, boolean makeDefault, JsonObject holder,
                                String cardType) {
        if (!number.matches("\\d{8,19}")) {
            throw ApiException.badRequest("A card number has 8 to 19 digits.");
        }
        for (JsonObject card : mStore.cards.values()) {
            if (number.equals(J.s(card, "Number"))) {
                Store.Cust owner = mStore.customers.get(J.i(card, "_customerId", 0));
                if (owner != null && owner != c && !owner.guest) {
                    throw new ApiException(409, ApiException.ALREADY_EXISTS, "This card belongs to another account.");
                }
                if (J.i(card, "_programId", 0) != J.i(program, "ProgramId", 0)) {
                    throw ApiException.badRequest("This card is not a " + J.s(program, "ProgramName") + " card.");
                }
                card.addProperty("_customerId", c.id);
                if (makeDefault) {
                    setDefault(c, card);
                }
                if (holder != null) {
                    card.add("CardHolderData", holder.deepCopy());
                }
                return card;
            }
        }
        if (!number.startsWith(J.s(program, "_prefix", "?"))) {
            throw ApiException.notFound("Card " + number + " in " + J.s(program, "ProgramName"));
        }
        return mStore.newCard(c, program, number, makeDefault, holder, cardType);
    }

    private void setDefault(Store.Cust c, JsonObject card) {
        for (JsonObject other : mStore.cardsOf(c)) {
            if (J.s(other, "CardType").equals(J.s(card, "CardType"))) {
                other.addProperty("DefaultCardFlag", other == card);
            }
        }
    }

    private JsonObject updateCard(Call call) {
        Store.Cust c = mStore.self(call, "c");
        JsonObject card = mStore.cardOf(c, call.path.get("id"));
        JsonObject b = call.obj();
        if (J.b(b, "defaultFlag", false)) {
            setDefault(c, card);
        }
        String number = J.s(b, "cardNumber");
        if (number != null && !number.trim().isEmpty()) {
            card.addProperty("Number", number);
        }
        JsonObject holder = J.o(b, "cardholderData");
        if (holder != null) {
            card.add("CardHolderData", holder.deepCopy());
        }
        return cardJson(card, "true".equalsIgnoreCase(call.q("includeCardBalance")));
    }

    private JsonArray removeCard(Call call) {
        Store.Cust c = mStore.self(call, "c");
        JsonObject card = mStore.cardOf(c, call.path.get("id"));
        card.addProperty("_customerId", 0);
        if (J.b(card, "DefaultCardFlag", false)) {
            card.addProperty("DefaultCardFlag", false);
            for (JsonObject other : mStore.cardsOf(c)) {
                if (J.s(other, "CardType").equals(J.s(card, "CardType"))) {
                    other.addProperty("DefaultCardFlag", true);
                    break;
                }
            }
        }
        return cardsJson(c, false);
    }

    /** Charges the customer's stored credit card. ERR076 without one, ERR016 when it has expired. */
    static String chargeVault(Store.Cust c, double amount) {
        if (c.vault == null) {
            throw new ApiException(402, ApiException.RELOAD_ADD_NEW_CARD, "No credit card on file: add a credit card.");
        }
        if (vaultExpired(c.vault)) {
            throw new ApiException(402, ApiException.CARD_EXPIRED, "The credit card on file has expired.");
        }
        if (amount <= 0) {
            throw new ApiException(400, ApiException.COULD_NOT_RELOAD, "The amount must be positive.");
        }
        return "CC-" + System.nanoTime();
    }

    static boolean vaultExpired(JsonObject vault) {
        String exp = J.s(vault, "ExpDate", "");
        if (!exp.matches("\\d{4}")) {
            return true;
        }
        YearMonth ym = YearMonth.of(2000 + Integer.parseInt(exp.substring(2)), Integer.parseInt(exp.substring(0, 2)));
        return ym.isBefore(YearMonth.now(ZoneId.of("UTC")));
    }

    private void load(Store.Cust c, JsonObject card, JsonObject program, double amount, String operation) {
        checkLoad(c, program, amount);
        PaymentArea.requireSecured(c, amount);
        mStore.cardTransaction(card, operation, amount, 0, null);
    }

    /** A load must fit the program (money cards, its minimum, at most $500) and be charged to the stored credit card. */
    private void checkLoad(Store.Cust c, JsonObject program, double amount) {
        if ("Loyalty".equals(J.s(program, "ProgramType"))) {
            throw new ApiException(400, ApiException.COULD_NOT_RELOAD, "A loyalty card holds points, not money.");
        }
        double min = J.d(program, "MinAmount", 0);
        if (amount < min) {
            throw new ApiException(400, ApiException.COULD_NOT_RELOAD, String.format("The minimum load is $%.2f.", min));
        }
        if (amount > 500) {
            throw new ApiException(400, ApiException.COULD_NOT_RELOAD, "The maximum load is $500.00.");
        }
        chargeVault(c, amount);
    }

    private JsonObject reload(Call call) {
        Store.Cust c = mStore.self(call, "c");
        JsonObject card = mStore.cardOf(c, call.path.get("id"));
        double amount = J.d(call.obj(), "amount", 0);
        load(c, card, mStore.program(J.i(card, "_programId", 0)), J.money(amount), "Reload");
        return balanceJson(card);
    }

    private JsonObject autoReload(Call call) {
        Store.Cust c = mStore.self(call, "c");
        JsonObject card = mStore.cardOf(c, call.path.get("id"));
        JsonObject b = call.obj();
        boolean enabled = J.b(b, "autoReloadEnabled", false);
        double threshold = J.d(b, "balanceThreshold", 0);
        double amount = J.d(b, "reloadAmount", 0);
        if (enabled) {
            if (c.vault == null) {
                throw new ApiException(402, ApiException.RELOAD_ADD_NEW_CARD, "Auto-reload needs a credit card on file.");
            }
            JsonObject program = mStore.program(J.i(card, "_programId", 0));
            if (amount < Math.max(J.d(program, "MinAmount", 0), 0.01) || threshold < 0) {
                throw new ApiException(400, ApiException.COULD_NOT_RELOAD, "Auto-reload needs a positive amount and threshold.");
            }
        }
        card.add("AutoReloadSettings", J.obj("CardId", Integer.parseInt(J.s(card, "Id")), "AutoReloadEnabled", enabled,
                "BalanceThreshold", threshold, "ReloadAmount", amount));
        return cardJson(card, true);
    }

    /** Runs the card's auto-reload when its balance fell under the threshold (after a payment). */
    void applyAutoReload(Store.Cust c, JsonObject card) {
        JsonObject ar = J.o(card, "AutoReloadSettings");
        if (ar != null && J.b(ar, "AutoReloadEnabled", false) && J.d(card, "_balance", 0) < J.d(ar, "BalanceThreshold", 0)
                && c.vault != null && !vaultExpired(c.vault)) {
            mStore.cardTransaction(card, "Auto-reload", J.d(ar, "ReloadAmount", 0), 0, null);
        }
    }

    private JsonObject findByNumber(String number) {
        String n = number == null ? "" : number.replaceAll("\\s", "");
        for (JsonObject card : mStore.cards.values()) {
            if (n.equals(J.s(card, "Number"))) {
                return card;
            }
        }
        throw ApiException.notFound("Card " + number);
    }

    private JsonObject transfer(Call call) {
        Store.Cust c = mStore.self(call, "c");
        JsonObject target = mStore.cardOf(c, call.path.get("id"));
        JsonObject source = findByNumber(J.s(call.obj(), "cardNumber"));
        if (source == target) {
            throw ApiException.badRequest("Cannot transfer a card to itself.");
        }
        Store.Cust owner = mStore.customers.get(J.i(source, "_customerId", 0));
        if (owner != null && owner != c && !owner.guest) {
            throw new ApiException(403, ApiException.ACCESS_DENIED, "This card belongs to another account.");
        }
        int sourceBrand = J.i(mStore.program(J.i(source, "_programId", 0)), "CompanyBrandId", 0);
        int targetBrand = J.i(mStore.program(J.i(target, "_programId", 0)), "CompanyBrandId", 0);
        if (sourceBrand != targetBrand) {
            throw ApiException.badRequest("Balances move only between cards of the same brand.");
        }
        double amount = J.d(source, "_balance", 0);
        double points = J.d(source, "_points", 0);
        if (amount <= 0 && points <= 0) {
            throw ApiException.badRequest("The card " + J.s(source, "Number") + " is empty.");
        }
        mStore.cardTransaction(source, "Transfer out", -amount, -points, null);
        mStore.cardTransaction(target, "Transfer in", amount, points, null);
        return balanceJson(target);
    }

    private JsonObject balanceByNumber(Call call) {
        mStore.self(call, "c");
        JsonObject card = findByNumber(J.s(call.obj(), "cardNumber"));
        if (J.i(card, "_programId", 0) != call.pathInt("p")) {
            throw ApiException.notFound("Card " + J.s(card, "Number") + " in program " + call.path.get("p"));
        }
        return balanceJson(card);
    }

    private JsonArray transactions(Call call) {
        Store.Cust c = mStore.self(call, "c");
        int programId = call.pathInt("p");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject card : mStore.cardsOf(c)) {
            if (J.i(card, "_programId", 0) == programId) {
                all.addAll(J.objects(card.getAsJsonArray("_transactions")));
            }
        }
        Collections.reverse(all);
        int offset = Math.max(0, call.qInt("offset", 0));
        int limit = call.qInt("limit", 20);
        JsonArray out = new JsonArray();
        for (int k = offset; k < all.size() && out.size() < limit; k++) {
            out.add(all.get(k).deepCopy());
        }
        return out;
    }

    private JsonObject programOffers(Call call) {
        Store.Cust c = mStore.self(call, "c");
        JsonObject program = mStore.program(call.pathInt("p"));
        return offers(c, Collections.singletonList(program), true);
    }

    private JsonObject brandOffers(Call call) {
        Store.Cust c = mStore.self(call, "c");
        int brandId = J.i(mStore.brand(call.pathInt("b")), "Id", 0);
        return offers(c, mStore.programsOfBrand(brandId), true);
    }

    /** The customer's card that collects points in the program, or null. */
    JsonObject pointsCard(Store.Cust c, int programId) {
        for (JsonObject card : mStore.cardsOf(c)) {
            if (J.i(card, "_programId", 0) == programId && !"Gift".equals(J.s(mStore.program(programId), "ProgramType"))) {
                return card;
            }
        }
        return null;
    }

    /**
     * CardOffers: the programs' promotions with the customer's progress, the rewards earned (points over the
     * threshold; redeemable as a discount whose ExternalId names the offer and card) and the brands' promos.
     */
    JsonObject offers(Store.Cust c, List<JsonObject> programs, boolean includeRewards) {
        JsonArray rewards = new JsonArray();
        JsonArray promotions = new JsonArray();
        JsonArray promos = new JsonArray();
        List<Integer> brands = new ArrayList<>();
        ZoneId zone = ZoneId.of("America/Toronto");
        for (JsonObject program : programs) {
            int programId = J.i(program, "ProgramId", 0);
            int brandId = J.i(program, "CompanyBrandId", 0);
            if (!brands.contains(brandId)) {
                brands.add(brandId);
            }
            JsonObject card = pointsCard(c, programId);
            int points = card == null ? 0 : (int) J.d(card, "_points", 0);
            for (JsonObject offer : J.objects(mStore.seed.getAsJsonArray("offers"))) {
                if (!J.ints(J.a(offer, "_programIds")).contains(programId)) {
                    continue;
                }
                int threshold = J.i(offer, "_threshold", 0);
                int offerId = J.i(offer, "Id", 0);
                JsonObject progress = J.obj("CardId", card == null ? 0 : Integer.parseInt(J.s(card, "Id")),
                        "CardNumber", card == null ? null : J.s(card, "Number"), "Threshold", threshold, "Type", "Points",
                        "Value", Math.min(points, threshold));
                JsonObject trigger = J.obj("Id", offerId, "Step", 1, "ThresholdType", "Points", "ThresholdValue", threshold,
                        "Progress", progress, "Rewards", J.arr(J.obj("Id", offerId, "Label", J.s(offer, "_rewardLabel"))));
                promotions.add(J.obj("Id", offerId, "Name", J.s(offer, "Name"), "Description", J.s(offer, "Description"),
                        "ImageUrl", J.s(offer, "ImageUrl"), "Type", J.s(offer, "Type"),
                        "StartDate", Store.fmt(LocalDate.now(zone).withDayOfMonth(1).atStartOfDay(zone)),
                        "EndDate", Store.fmt(LocalDate.now(zone).plusMonths(3).atStartOfDay(zone)), "Triggers", J.arr(trigger)));
                if (includeRewards && card != null && points >= threshold && threshold > 0) {
                    JsonObject discount = J.o(offer, "_discount").deepCopy();
                    discount.addProperty("ExternalId", rewardId(offerId, card));
                    discount.addProperty("Name", J.s(offer, "_rewardLabel"));
                    rewards.add(J.obj("Id", offerId, "RuleName", J.s(offer, "Name"), "RuleDescription", J.s(offer, "Description"),
                            "ImageUrl", J.s(offer, "ImageUrl"), "EarnedDate", Store.fmt(LocalDate.now(zone).atStartOfDay(zone)),
                            "ExpirationDate", Store.fmt(LocalDate.now(zone).plusDays(30).atStartOfDay(zone)), "Discount", discount));
                }
            }
        }
        for (int brandId : brands) {
            for (JsonObject p : J.objects(mStore.seed.getAsJsonArray("promos"))) {
                if (J.ints(J.a(p, "_brandIds")).contains(brandId) && !containsId(promos, J.i(p, "Id", 0))) {
                    promos.add(p.deepCopy());
                }
            }
        }
        return J.obj("Rewards", rewards, "Promotions", promotions, "Promos", promos);
    }

    static String rewardId(int offerId, JsonObject card) {
        return "REWARD-" + offerId + "-" + J.s(card, "Id");
    }

    private static boolean containsId(JsonArray a, int id) {
        return J.byId(a, "Id", id) != null;
    }

    private Boolean profileExists(Call call) {
        mStore.self(call, "c");
        JsonObject b = call.obj();
        String programName = J.s(b, "programName");
        String email = J.s(b, "cardHolderEmail");
        if (email == null) {
            throw ApiException.badRequest("cardHolderEmail is required.");
        }
        for (JsonObject card : mStore.cards.values()) {
            JsonObject program = mStore.program(J.i(card, "_programId", 0));
            if (programName != null && !programName.equalsIgnoreCase(J.s(program, "ProgramName"))) {
                continue;
            }
            JsonObject holder = J.o(card, "CardHolderData");
            Store.Cust owner = mStore.customers.get(J.i(card, "_customerId", 0));
            if (email.equalsIgnoreCase(J.s(holder, "CardHolderEmail")) || (owner != null && email.equalsIgnoreCase(owner.email))) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    private JsonObject verifyProfile(Call call) {
        mStore.self(call, "c");
        JsonObject b = call.obj();
        JsonObject card = findByNumber(J.s(b, "cardNumber"));
        JsonObject holder = J.o(card, "CardHolderData");
        Store.Cust owner = mStore.customers.get(J.i(card, "_customerId", 0));
        String email = J.s(b, "cardHolderEmail");
        boolean matches = email != null && (email.equalsIgnoreCase(J.s(holder, "CardHolderEmail"))
                || (owner != null && email.equalsIgnoreCase(owner.email)));
        if (!matches) {
            throw new ApiException(403, ApiException.ACCESS_DENIED, "The email does not match this card's profile.");
        }
        return holder == null ? new JsonObject() : holder.deepCopy();
    }

    private JsonObject updateDefaultLoyaltyCard(Call call) {
        Store.Cust c = mStore.self(call, "c");
        JsonObject b = call.obj();
        JsonObject card = findByNumber(J.s(b, "cardNumber"));
        Store.Cust owner = mStore.customers.get(J.i(card, "_customerId", 0));
        if (owner != null && owner != c && !owner.guest) {
            throw new ApiException(403, ApiException.ACCESS_DENIED, "This card belongs to another account.");
        }
        card.addProperty("_customerId", c.id);
        setDefault(c, card);
        JsonObject holder = J.o(b, "cardholderData");
        if (holder != null) {
            card.add("CardHolderData", holder.deepCopy());
            c.first = J.s(holder, "CardHolderFirstName", c.first);
            c.last = J.s(holder, "CardHolderLastName", c.last);
            c.phone = J.s(holder, "CardHolderPhone", c.phone);
        }
        return balanceJson(card);
    }
}
