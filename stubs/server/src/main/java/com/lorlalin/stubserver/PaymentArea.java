// Stand-in for the app's REST server: the payment service (credit card vault kept masked, PayPal settings and
// account, Coinbase access token, 3-D Secure form).
package com.lorlalin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.lorlalin.stubserver.StubServer.PAYMENT;

final class PaymentArea {
    /** Payments from this amount on need the 3-D Secure form. */
    private static final double SECURE_FORM_FROM = 100.0;

    private final Store mStore;
    private final CustomerArea mCustomers;

    PaymentArea(Store store, CustomerArea customers) {
        mStore = store;
        mCustomers = customers;
    }

    void register(StubServer s) {
        s.route(PAYMENT, "POST", "customers/{c}/profile.json/addWithAddress", this::addCard);
        s.route(PAYMENT, "GET", "customers/{c}/profile.json", this::maskedCards);
        s.route(PAYMENT, "DELETE", "customers/{c}/profile.json/remove", this::removeCard);
        s.route(PAYMENT, "GET", "payments/paypal/settings", c -> J.copy(mStore.seed.getAsJsonObject("paypal")));
        s.route(PAYMENT, "POST", "customers/{c}/paypalAccount/register", this::registerPayPal);
        s.route(PAYMENT, "DELETE", "customers/{c}/paypalAccount/unregister", this::unregisterPayPal);
        s.route(PAYMENT, "POST", "payments/coinbase/accessToken/{r}", this::coinbaseToken);
        s.route(PAYMENT, "POST", "customers/{c}/threeDSecure/getForm", this::secureForm);
        s.route(PAYMENT, "POST", "customers/{c}/threeDSecure/confirm", this::secureConfirm);
    }

    /** Stores the card: only the masked number, expiry, brand and holder leave the server again. */
    private JsonObject addCard(Call call) {
        Store.Cust c = mStore.self(call, "c");
        JsonObject b = call.obj();
        JsonObject v = J.o(b, "customerVaultData");
        if (v == null) {
            v = b;
        }
        String pan = J.s(v, "Pan", "").replaceAll("[\\s-]", "");
        String exp = J.s(v, "ExpDate", "");
        String cvd = J.s(v, "CVD", "");
        if (!pan.matches("\\d{12,19}") || !Store.luhn(pan)) {
            throw new ApiException(402, ApiException.COULD_NOT_PROCESS_CARD, "The card number is not valid.");
        }
        if (!exp.matches("(0[1-9]|1[0-2])\\d{2}")) {
            throw ApiException.badRequest("The expiry date must be MMYY.");
        }
        JsonObject vault = J.obj("Pan", pan, "ExpDate", exp, "CardHoldersName", J.s(v, "CardHoldersName"),
                "PostalCode", J.s(v, "PostalCode"), "BrandId", J.get(v, "BrandId"));
        if (CardArea.vaultExpired(vault)) {
            throw new ApiException(402, ApiException.CARD_EXPIRED, "The card has expired.");
        }
        if (!cvd.matches("\\d{3,4}")) {
            throw new ApiException(402, ApiException.CANNOT_PREAUTHORIZE_CARD, "The security code is not valid.");
        }
        c.vault = vault;
        return mCustomers.customerJson(c, call.bearer);
    }

    /** With no card on file the answer is ERR100, which the app's screens take as "offer a new card". */
    private JsonArray maskedCards(Call call) {
        Store.Cust c = mStore.self(call, "c");
        if (c.vault == null) {
            throw new ApiException(404, ApiException.CREDIT_CARD_REQUIRED, "A credit card is required.");
        }
        JsonArray out = new JsonArray();
        String pan = J.s(c.vault, "Pan");
        out.add(J.obj("CardType", Store.cardBrand(pan), "ExpDate", J.s(c.vault, "ExpDate"), "MaskedPan", Store.mask(pan)));
        return out;
    }

    private JsonObject removeCard(Call call) {
        Store.Cust c = mStore.self(call, "c");
        if (c.vault == null) {
            throw ApiException.notFound("Credit card");
        }
        c.vault = null;
        return mCustomers.customerJson(c, call.bearer);
    }

    private JsonObject registerPayPal(Call call) {
        Store.Cust c = mStore.self(call, "c");
        String code = J.s(call.obj(), "authorizationCode");
        if (code == null || code.trim().isEmpty()) {
            throw ApiException.badRequest("authorizationCode is required.");
        }
        c.payPalCode = code.trim();
        return mCustomers.customerJson(c, call.bearer);
    }

    private JsonObject unregisterPayPal(Call call) {
        Store.Cust c = mStore.self(call, "c");
        c.payPalCode = null;
        return mCustomers.customerJson(c, call.bearer);
    }

    private StubServer.Raw coinbaseToken(Call call) {
        mStore.caller(call);
        mStore.restaurant(call.pathInt("r"));
        return new StubServer.Raw("\"" + mStore.randomToken() + "\"");
    }

    /**
     * A credit-card charge from SECURE_FORM_FROM on is refused with ERR137 until the card on file has been
     * verified through the 3-D Secure form (getForm, then its confirm); the app then asks for the form and pays
     * again. The amount is the one the app gives getForm: the reload amount, or an order's subtotal.
     */
    static void requireSecured(Store.Cust c, double amount) {
        if (amount >= SECURE_FORM_FROM && c.vault != null && !J.b(c.vault, "_secured", false)) {
            throw new ApiException(402, ApiException.SECURE_FORM_REQUIRED,
                    "Your credit card must be verified with 3-D Secure for this amount.");
        }
    }

    /** Small payments go through without a form; larger ones get a form that confirms through this server. */
    private JsonObject secureForm(Call call) {
        Store.Cust c = mStore.self(call, "c");
        JsonObject b = call.obj();
        if (J.get(b, "RestaurantId") != null) {
            mStore.restaurant(J.i(b, "RestaurantId", 0));
        } else if (J.get(b, "ProgramId") != null) {
            mStore.program(J.i(b, "ProgramId", 0));
        } else {
            throw ApiException.badRequest("RestaurantId or ProgramId is required.");
        }
        double amount = J.d(b, "Amount", 0);
        if (c.vault == null) {
            throw new ApiException(402, ApiException.CANNOT_PREAUTHORIZE_CARD, "No credit card on file.");
        }
        if (CardArea.vaultExpired(c.vault)) {
            throw new ApiException(402, ApiException.CARD_EXPIRED, "The credit card on file has expired.");
        }
        if (amount < SECURE_FORM_FROM || J.b(c.vault, "_secured", false)) {
            return J.obj("HtmlForm", null, "ProceedPaymentWithoutForm", true);
        }
        String action = mStore.baseUrl + PAYMENT + "/v2/customers/" + c.id + "/threeDSecure/confirm";
        String html = "<html><body><h3>3-D Secure</h3><p>Confirm the payment of $" + J.moneyStr(amount) + " with the card "
                + Store.mask(J.s(c.vault, "Pan")) + ".</p><form method=\"post\" action=\"" + action + "\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + call.bearer + "\"/>"
                + "<input type=\"submit\" value=\"Confirm\"/></form></body></html>";
        return J.obj("HtmlForm", html, "ProceedPaymentWithoutForm", false);
    }

    /** The form's answer: the card is verified for the next payments. */
    private StubServer.Raw secureConfirm(Call call) {
        Store.Cust c = mStore.customers.get(call.pathInt("c"));
        String token = call.rawBody == null ? "" : call.rawBody.replaceFirst("^token=", "").trim();
        if (c == null || c != mStore.byToken(call.bearer != null ? call.bearer : token) || c.vault == null) {
            throw new ApiException(403, ApiException.ACCESS_DENIED, "The 3-D Secure confirmation failed.");
        }
        c.vault.addProperty("_secured", true);
        return new StubServer.Raw("{\"Confirmed\":true}");
    }
}
