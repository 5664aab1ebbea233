// Stand-in for the app's REST server: the customer service (guests, accounts, login, profile, avatar, addresses,
// memberships, devices, feedback, surveys, share-with-friends) and the access-code service.
package com.lorlalin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Iterator;

import static com.lorlalin.stubserver.StubServer.ACCESS_CODES;
import static com.lorlalin.stubserver.StubServer.CUSTOMER;

final class CustomerArea {
    private final Store mStore;

    CustomerArea(Store store) {
        mStore = store;
    }

    void register(StubServer s) {
        s.route(CUSTOMER, "POST", "customers.json", this::createGuest);
        s.route(CUSTOMER, "GET", "customers.json", this::findByToken);
        s.route(CUSTOMER, "PUT", "customers.json/login", this::login);
        s.route(CUSTOMER, "PUT", "customers.json/oplogin", this::openProviderLogin);
        s.route(CUSTOMER, "PUT", "customers.json/signup", this::signUp);
        s.route(CUSTOMER, "POST", "customers.json/reset_password", this::resetPassword);
        s.route(CUSTOMER, "PUT", "customers.json/password", this::changePasswordByEmail);
        s.route(CUSTOMER, "PUT", "customers.json/{id}", this::update);
        s.route(CUSTOMER, "PUT", "customers.json/{id}/logout", this::logout);
        s.route(CUSTOMER, "PUT", "customers.json/{id}/password", this::changePassword);
        s.route(CUSTOMER, "PUT", "customers/login/external", this::externalLogin);
        s.route(CUSTOMER, "POST", "customers/{id}/restaurantFeedbacks.json", this::feedback);
        s.route(CUSTOMER, "POST", "customers/{id}/surveys.json", this::survey);
        s.route(CUSTOMER, "POST", "customers/{id}/avatar.json", this::uploadAvatar);
        s.route(CUSTOMER, "GET", "customers/{id}/avatar.json", this::avatar);
        s.route(CUSTOMER, "POST", "customers/{id}/memberships.json", this::addMembership);
        s.route(CUSTOMER, "DELETE", "customers/{id}/memberships/{m}", this::deleteMembership);
        s.route(CUSTOMER, "POST", "customers/{id}/shareWithFriends.json", this::shareWithFriends);
        s.route(CUSTOMER, "PUT", "customers/{id}/devices", this::registerDevice);
        s.route(CUSTOMER, "DELETE", "customers/{id}/devices", this::unregisterDevice);

        s.route(ACCESS_CODES, "GET", "customers/{id}/accessCodes", this::accessCodes);
        s.route(ACCESS_CODES, "POST", "customers/{id}/accessCodes", this::addAccessCode);
        s.route(ACCESS_CODES, "DELETE", "customers/{id}/accessCodes/{code}", this::deleteAccessCode);
    }

    /** The customer as the app's Customer model reads it. */
    JsonObject customerJson(Store.Cust c, String token) {
        JsonArray addresses = new JsonArray();
        for (JsonObject a : c.addresses) {
            addresses.add(a.deepCopy());
        }
        JsonArray memberships = new JsonArray();
        for (JsonObject m : c.memberships) {
            memberships.add(m.deepCopy());
        }
        JsonArray managed = new JsonArray();
        for (int rid : c.manages) {
            JsonObject r = mStore.restaurant(rid);
            managed.add(J.obj("Id", rid, "Name", J.s(r, "Name"), "IsPOSConnected", J.a(mStore.menuSet(r), "pos").size() > 0));
        }
        JsonArray settings = new JsonArray();
        int n = 0;
        for (JsonObject st : J.objects(J.a(mStore.seed.getAsJsonArray("clientApps").get(0).getAsJsonObject(), "_settings"))) {
            settings.add(J.obj("Id", String.valueOf(++n), "SettingName", J.s(st, "SettingName"), "SettingType", "String",
                    "SettingValue", J.s(st, "SettingValue"), "OrderType", "All"));
        }
        return J.obj("Id", c.id, "Token", token, "IsGuest", c.guest, "ExternalId", c.externalId,
                "First", c.first, "Middle", c.middle, "Last", c.last, "Email", c.email, "Phone", c.phone,
                "BirthDate", c.birthDate, "Gender", c.gender, "PostalCode", c.postalCode,
                "AvatarUrl", c.avatar == null ? "" : mStore.baseUrl + StubServer.CUSTOMER + "/v2/customers/" + c.id + "/avatar.json",
                "ReceiveTexts", c.receiveTexts, "ReceiveEmails", c.receiveEmails,
                "DeliveryAddresses", addresses, "AllergyProfile", c.allergyProfile.deepCopy(),
                "DietaryProfile", c.dietaryProfile.deepCopy(),
                "ResetPasswordRequiredFlag", c.resetRequired, "HasCardInVaultFlag", c.vault != null, "HasPayPalInVault", c.payPalCode != null,
                "CustomerMemberships", memberships, "RestaurantEntries", managed, "Settings", settings,
                "ProcessingMessage", c.processingMessage);
    }

    private JsonObject createGuest(Call call) {
        String deviceId = J.s(call.obj(), "deviceID");
        Store.Cust c = mStore.newCustomer(true, deviceId);
        return customerJson(c, c.token);
    }

    private JsonObject findByToken(Call call) {
        String type = call.q("type");
        if (type != null && !"token".equalsIgnoreCase(type)) {
            throw ApiException.badRequest("Unsupported search type: " + type);
        }
        Store.Cust c = mStore.byToken(call.q("q"));
        if (c == null) {
            throw new ApiException(401, ApiException.NOT_AUTHORIZED, "Unknown customer token.");
        }
        return customerJson(c, call.q("q"));
    }

    private JsonObject login(Call call) {
        JsonObject b = call.obj();
        Store.Cust c = mStore.byEmail(J.s(b, "email"));
        if (c == null || !Store.passwordMatches(J.s(b, "encryptedPassword"), c.passwordMd5)) {
            throw new ApiException(401, ApiException.WRONG_CREDENTIALS, "Wrong email or password.");
        }
        mergeGuest(mStore.byToken(call.bearer), c);
        return customerJson(c, mStore.issueToken(c));
    }

    private JsonObject openProviderLogin(Call call) {
        JsonObject auth = call.obj("auth");
        String provider = J.s(auth, "Provider");
        String userId = J.s(auth, "UserID");
        if (provider == null || userId == null || J.s(auth, "AccessToken") == null) {
            throw ApiException.badRequest("Provider, UserID and AccessToken are required.");
        }
        String externalId = provider + ":" + userId;
        Store.Cust c = null;
        for (Store.Cust x : mStore.customers.values()) {
            if (externalId.equals(x.externalId)) {
                c = x;
            }
        }
        if (c == null) {
            c = mStore.byEmail(J.s(auth, "Email"));
        }
        if (c == null) {
            c = mStore.newCustomer(false, null);
            c.email = J.s(auth, "Email");
        }
        c.externalId = externalId;
        if (c.first == null) {
            c.first = J.s(auth, "FirstName");
        }
        if (c.last == null) {
            c.last = J.s(auth, "LastName");
        }
        mergeGuest(mStore.byToken(call.bearer), c);
        return customerJson(c, mStore.issueToken(c));
    }

    private JsonObject externalLogin(Call call) {
        String token = J.s(call.obj(), "Token");
        if (token == null || token.trim().isEmpty()) {
            throw ApiException.badRequest("Token is required.");
        }
        Store.Cust c = null;
        for (Store.Cust x : mStore.customers.values()) {
            if (token.equals(x.externalToken)) {
                c = x;
            }
        }
        if (c == null) {
            // First visit of the host app's user: an account bound to the host's token.
            c = mStore.newCustomer(false, null);
            c.externalToken = token;
            c.externalId = "external:" + c.id;
        }
        return customerJson(c, mStore.issueToken(c));
    }

    private JsonObject signUp(Call call) {
        JsonObject b = call.obj();
        JsonObject data = J.o(b, "customerData");
        if (data == null) {
            data = b;
        }
        String email = J.s(data, "Email");
        String password = J.s(data, "Password");
        if (email == null || !email.contains("@")) {
            throw ApiException.badRequest("A valid email is required.");
        }
        if (password == null || password.isEmpty()) {
            throw ApiException.badRequest("A password is required.");
        }
        if (mStore.byEmail(email) != null) {
            throw new ApiException(409, ApiException.ALREADY_EXISTS, "An account already exists for " + email + ".");
        }
        Store.Cust c = mStore.newCustomer(false, null);
        c.email = email.trim();
        c.passwordMd5 = Store.storedPassword(password);
        applyProfile(c, data);
        Store.Cust guest = mStore.byToken(call.bearer);
        int guestId = J.i(data, "GuestCustomerId", 0);
        if (guest == null && guestId != 0) {
            guest = mStore.customers.get(guestId);
        }
        mergeGuest(guest, c);
        String cardNumber = J.s(b, "cardNumber");
        if (cardNumber == null) {
            cardNumber = J.s(data, "CardNumber");
        }
        if (cardNumber != null && !cardNumber.trim().isEmpty()) {
            attachLoyaltyCard(c, cardNumber.replaceAll("\\s", ""));
            c.processingMessage = "Your loyalty card " + cardNumber.trim() + " is now linked to your account.";
        }
        return customerJson(c, c.token);
    }

    /** Binds a loyalty card given by number: an unowned card of that number, or a new one of the program by prefix. */
    private void attachLoyaltyCard(Store.Cust c, String number) {
        for (JsonObject card : mStore.cards.values()) {
            if (number.equals(J.s(card, "Number"))) {
                if (J.i(card, "_customerId", 0) != c.id && mStore.customers.get(J.i(card, "_customerId", 0)) != null
                        && !mStore.customers.get(J.i(card, "_customerId", 0)).guest) {
                    throw new ApiException(409, ApiException.ALREADY_EXISTS, "This card belongs to another account.");
                }
                card.addProperty("_customerId", c.id);
                return;
            }
        }
        for (JsonObject p : J.objects(mStore.seed.getAsJsonArray("programs"))) {
            if (!"Gift".equals(J.s(p, "ProgramType")) && number.startsWith(J.s(p, "_prefix", "?"))) {
                mStore.newCard(c, p, number, true, null, null);
                return;
            }
        }
        throw ApiException.notFound("Loyalty card " + number);
    }

    /** Moves what a guest gathered (addresses, favourites, cards, memberships) to the account they sign in to. */
    private void mergeGuest(Store.Cust guest, Store.Cust account) {
        if (guest == null || !guest.guest || guest == account) {
            return;
        }
        account.favorites.addAll(guest.favorites);
        for (JsonObject a : guest.addresses) {
            account.addresses.add(a);
        }
        guest.addresses.clear();
        for (JsonObject card : mStore.cardsOf(guest)) {
            card.addProperty("_customerId", account.id);
        }
        for (JsonObject o : mStore.orders.values()) {
            if (J.i(o, "_customerId", 0) == guest.id) {
                o.addProperty("_customerId", account.id);
            }
        }
    }

    private JsonObject resetPassword(Call call) {
        String email = J.s(call.obj(), "email");
        Store.Cust c = mStore.byEmail(email);
        if (c == null) {
            throw ApiException.notFound("Account for " + email);
        }
        String temporary = mStore.randomDigits(8);
        c.passwordMd5 = Store.md5(temporary);
        c.resetRequired = true;
        System.out.println("[stub-server] password of " + c.email + " was reset to " + temporary);
        return customerJson(c, null);
    }

    private JsonObject update(Call call) {
        Store.Cust c = mStore.self(call, "id");
        JsonObject data = J.o(call.obj(), "customerData");
        if (data == null) {
            data = call.obj();
        }
        String email = J.s(data, "Email");
        if (email != null && !email.equalsIgnoreCase(c.email == null ? "" : c.email)) {
            if (c.guest) {
                throw new ApiException(403, ApiException.NOT_AVAILABLE, "Sign up to set an email.");
            }
            Store.Cust other = mStore.byEmail(email);
            if (other != null && other != c) {
                throw new ApiException(409, ApiException.ALREADY_EXISTS, "An account already exists for " + email + ".");
            }
            c.email = email.trim();
        }
        applyProfile(c, data);
        JsonElement addresses = J.get(data, "DeliveryAddresses");
        if (addresses != null && addresses.isJsonArray()) {
            c.addresses.clear();
            boolean hasDefault = false;
            for (JsonObject a : J.objects(addresses.getAsJsonArray())) {
                JsonObject addr = a.deepCopy();
                if (J.i(addr, "Id", 0) == 0) {
                    addr.addProperty("Id", mStore.nextId("address"));
                }
                if (J.b(addr, "DefaultDeliveryAddressFlag", false)) {
                    if (hasDefault) {
                        addr.addProperty("DefaultDeliveryAddressFlag", false);
                    }
                    hasDefault = true;
                }
                c.addresses.add(addr);
            }
            if (!hasDefault && !c.addresses.isEmpty()) {
                c.addresses.get(0).addProperty("DefaultDeliveryAddressFlag", true);
            }
        }
        return customerJson(c, call.bearer);
    }

    private static void applyProfile(Store.Cust c, JsonObject data) {
        c.first = J.s(data, "First", c.first);
        c.middle = J.s(data, "Middle", c.middle);
        c.last = J.s(data, "Last", c.last);
        c.phone = J.s(data, "Phone", c.phone);
        c.postalCode = J.s(data, "PostalCode", c.postalCode);
        c.birthDate = J.s(data, "BirthDate", c.birthDate);
        c.gender = J.s(data, "Gender", c.gender);
        c.language = J.s(data, "LanguageCode", c.language);
        if (J.get(data, "ReceiveTexts") != null) {
            c.receiveTexts = J.b(data, "ReceiveTexts", false);
        }
        if (J.get(data, "ReceiveEmails") != null) {
            c.receiveEmails = J.b(data, "ReceiveEmails", false);
        }
        mergeFacts(c.allergyProfile, J.o(data, "AllergyProfile"));
        mergeFacts(c.dietaryProfile, J.o(data, "DietaryProfile"));
    }

    /** Takes the Value of each fact the app sends (by Code, else Id) into the customer's profile. */
    private static void mergeFacts(JsonObject profile, JsonObject sent) {
        if (sent == null) {
            return;
        }
        for (JsonObject f : J.objects(J.a(sent, "Preferences"))) {
            for (JsonObject mine : J.objects(J.a(profile, "Preferences"))) {
                String code = J.s(f, "Code");
                if (code != null ? code.equalsIgnoreCase(J.s(mine, "Code")) : J.i(f, "Id", -1) == J.i(mine, "Id", 0)) {
                    mine.addProperty("Value", J.b(f, "Value", false));
                }
            }
        }
    }

    private JsonObject logout(Call call) {
        Store.Cust c = mStore.self(call, "id");
        if (c.guest) {
            throw new ApiException(400, ApiException.NOT_AVAILABLE, "A guest cannot log out.");
        }
        mStore.revokeToken(call.bearer);
        Store.Cust guest = mStore.newCustomer(true, call.header("device.id"));
        return customerJson(guest, guest.token);
    }

    private JsonObject changePassword(Call call) {
        return setPassword(mStore.self(call, "id"), call.obj(), call.bearer);
    }

    private JsonObject changePasswordByEmail(Call call) {
        JsonObject b = call.obj();
        Store.Cust c = mStore.byEmail(J.s(b, "email"));
        if (c == null) {
            throw new ApiException(401, ApiException.WRONG_CREDENTIALS, "Wrong email or password.");
        }
        return setPassword(c, b, call.bearer);
    }

    private JsonObject setPassword(Store.Cust c, JsonObject b, String bearer) {
        if (!Store.passwordMatches(J.s(b, "oldPassword"), c.passwordMd5)) {
            throw new ApiException(401, ApiException.WRONG_CREDENTIALS, "The current password is wrong.");
        }
        String newPassword = J.s(b, "newPassword");
        if (newPassword == null || newPassword.isEmpty()) {
            throw ApiException.badRequest("A new password is required.");
        }
        c.passwordMd5 = Store.storedPassword(newPassword);
        c.resetRequired = false;
        return customerJson(c, c == mStore.byToken(bearer) ? bearer : null);
    }

    private Boolean feedback(Call call) {
        Store.Cust c = mStore.self(call, "id");
        JsonObject f = call.obj("customerFeedback");
        mStore.restaurant(J.i(f, "RestaurantId", 0));
        String text = J.s(f, "FeedbackText");
        if (text == null || text.trim().isEmpty()) {
            throw ApiException.badRequest("Feedback text is required.");
        }
        JsonObject rec = f.deepCopy();
        rec.addProperty("CustomerId", c.id);
        mStore.feedbacks.add(rec);
        return Boolean.TRUE;
    }

    private Boolean survey(Call call) {
        Store.Cust c = mStore.self(call, "id");
        JsonObject sv = call.obj("customerSurvey");
        int scaleId = J.i(sv, "RestaurantRatingScaleId", 0);
        // Rating scale ids are restaurantId * 100 + the scale's position (see RestaurantArea.ratingScales).
        mStore.restaurant(scaleId / 100);
        JsonObject rec = sv.deepCopy();
        rec.addProperty("CustomerId", c.id);
        mStore.surveys.add(rec);
        return Boolean.TRUE;
    }

    private Boolean uploadAvatar(Call call) {
        Store.Cust c = mStore.self(call, "id");
        JsonObject b = call.obj();
        String data = J.s(b, "data");
        if (data == null) {
            throw ApiException.badRequest("Avatar data is required.");
        }
        try {
            c.avatar = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw ApiException.badRequest("Avatar data is not base64.");
        }
        return Boolean.TRUE;
    }

    private Object avatar(Call call) {
        Store.Cust c = mStore.customers.get(call.pathInt("id"));
        if (c == null) {
            throw ApiException.notFound("Customer " + call.path.get("id"));
        }
        return c.avatar != null ? c.avatar : Store.placeholderPng();
    }

    private JsonArray memberships(Store.Cust c) {
        JsonArray a = new JsonArray();
        for (JsonObject m : c.memberships) {
            a.add(m.deepCopy());
        }
        return a;
    }

    private JsonArray addMembership(Call call) {
        Store.Cust c = mStore.self(call, "id");
        JsonObject b = call.obj();
        int restaurantId = J.i(b, "restaurantId", 0);
        mStore.restaurant(restaurantId);
        String code = J.s(b, "membershipCode");
        if (code == null || code.trim().isEmpty()) {
            throw ApiException.badRequest("A membership code is required.");
        }
        for (JsonObject m : c.memberships) {
            if (J.i(m, "RestaurantId", 0) == restaurantId) {
                m.addProperty("MembershipCode", code.trim());
                return memberships(c);
            }
        }
        c.memberships.add(J.obj("Id", mStore.nextId("membership"), "MembershipCode", code.trim(), "RestaurantId", restaurantId));
        return memberships(c);
    }

    private JsonArray deleteMembership(Call call) {
        Store.Cust c = mStore.self(call, "id");
        int id = call.pathInt("m");
        boolean removed = c.memberships.removeIf(m -> J.i(m, "Id", 0) == id);
        if (!removed) {
            throw ApiException.notFound("Membership " + id);
        }
        return memberships(c);
    }

    /** A personal promo code to share: friends get the brand's share discount with it (see OrderArea). */
    private JsonObject shareWithFriends(Call call) {
        Store.Cust c = mStore.self(call, "id");
        JsonObject b = call.obj();
        int restaurantId = J.i(b, "restaurantID", 0);
        int brandId = J.i(b, "brandID", 0);
        if (restaurantId != 0) {
            brandId = J.i(mStore.restaurant(restaurantId), "_brandId", 0);
        }
        if (brandId != 0) {
            mStore.brand(brandId);
        }
        String code = "SHARE" + c.id + "-" + mStore.randomDigits(4);
        JsonObject discount = J.obj("Id", mStore.nextId("discount"), "Name", "Friend's treat",
                "Description", "$5 off a first order of $20 or more.", "Value", 5.0, "Type", "ShareWithFriends",
                "OrderType", "All", "ExternalId", code, "Legal", "One use per friend.");
        JsonObject share = J.obj("_code", code, "_brandId", brandId, "_customerId", c.id, "_discount", discount,
                "_minOrderAmount", 20.0);
        mStore.shares.add(share);
        return J.obj("PromoCode", code, "PromoOfferDiscount", discount.deepCopy(), "EligibleDiscounts", J.arr(discount.deepCopy()));
    }

    private Boolean registerDevice(Call call) {
        Store.Cust c = mStore.self(call, "id");
        String token = call.q("token");
        if (token == null || token.isEmpty()) {
            throw ApiException.badRequest("A device token is required.");
        }
        c.devices.add(token);
        return Boolean.TRUE;
    }

    private Boolean unregisterDevice(Call call) {
        Store.Cust c = mStore.self(call, "id");
        return c.devices.remove(call.q("token"));
    }

    private JsonArray accessCodes(Call call) {
        Store.Cust c = mStore.self(call, "id");
        JsonArray a = new JsonArray();
        for (JsonObject code : c.accessCodes) {
            a.add(code.deepCopy());
        }
        return a;
    }

    private JsonObject addAccessCode(Call call) {
        Store.Cust c = mStore.self(call, "id");
        String code = J.s(call.obj(), "accessCode");
        if (code == null || !code.trim().matches("[A-Za-z0-9-]{4,32}")) {
            throw ApiException.badRequest("An access code has 4 to 32 letters or digits.");
        }
        for (JsonObject existing : c.accessCodes) {
            if (code.trim().equalsIgnoreCase(J.s(existing, "AccessCode"))) {
                throw new ApiException(409, ApiException.ALREADY_EXISTS, "This access code is already added.");
            }
        }
        JsonObject rec = J.obj("Id", mStore.nextId("accessCode"), "AccessCode", code.trim().toUpperCase());
        c.accessCodes.add(rec);
        return rec.deepCopy();
    }

    private Boolean deleteAccessCode(Call call) {
        Store.Cust c = mStore.self(call, "id");
        String code = call.path.get("code");
        for (Iterator<JsonObject> it = c.accessCodes.iterator(); it.hasNext(); ) {
            JsonObject rec = it.next();
            if (code.equals(J.s(rec, "Id")) || code.equalsIgnoreCase(J.s(rec, "AccessCode"))) {
                it.remove();
                return Boolean.TRUE;
            }
        }
        throw ApiException.notFound("Access code " + code);
    }
}
