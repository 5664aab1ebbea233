// Stand-in for the app's REST server: the in-memory state (seeded from seed.json) and shared helpers
// (customers and tokens, restaurants and menus, dates, MD5, the placeholder image).
package com.lorlalin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** All server state. Handlers run one at a time (the server locks on the store). */
final class Store {

    /** A customer account, guest or registered. */
    static final class Cust {
        int id;
        boolean guest;
        String deviceId;
        String email;
        String passwordMd5;
        boolean resetRequired;
        String first;
        String middle;
        String last;
        String phone;
        String postalCode;
        String birthDate;
        String gender;
        String language;
        String externalId;
        String externalToken;
        String token;
        byte[] avatar;
        JsonObject vault;
        String payPalCode;
        Boolean receiveTexts;
        Boolean receiveEmails;
        JsonObject allergyProfile;
        JsonObject dietaryProfile;
        String processingMessage;
        final List<JsonObject> addresses = new ArrayList<>();
        final List<JsonObject> memberships = new ArrayList<>();
        final List<JsonObject> accessCodes = new ArrayList<>();
        final Set<Integer> favorites = new LinkedHashSet<>();
        /** Restaurants whose specials the customer manages. */
        final Set<Integer> manages = new LinkedHashSet<>();
        final Set<String> devices = new LinkedHashSet<>();
        final Set<Integer> usedPromos = new LinkedHashSet<>();
    }

    final JsonObject seed;
    /** The server's own base URL (http://127.0.0.1:port/), for absolute links it hands out. */
    String baseUrl = "http://127.0.0.1/";
    final Map<Integer, Cust> customers = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    /** Customer payment cards (loyalty / gift), by card id. */
    final Map<Integer, JsonObject> cards = new LinkedHashMap<>();
    /** Orders (take-out, delivery, quick and table orders), by order id. */
    final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    /** Restaurant specials ("features"), by id; restaurant id under "_restaurantId". */
    final Map<Integer, JsonObject> specials = new LinkedHashMap<>();
    final List<JsonObject> logs = new ArrayList<>();
    final List<JsonObject> feedbacks = new ArrayList<>();
    final List<JsonObject> surveys = new ArrayList<>();
    final List<JsonObject> shares = new ArrayList<>();
    /** Uploaded images by path under images/. */
    final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Integer> mSequences = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();

    Store() {
        seed = loadSeed();
        for (JsonObject sp : J.objects(seed.getAsJsonArray("specials"))) {
            JsonObject s = sp.deepCopy();
            ZoneId zone = zone(restaurant(J.i(s, "_restaurantId", 0)));
            LocalDate today = LocalDate.now(zone);
            s.addProperty("EffectiveDatetime", fmt(today.plusDays(J.i(s, "_effectiveDays", 0)).atStartOfDay(zone)));
            s.addProperty("ExpiryDatetime", fmt(today.plusDays(J.i(s, "_expiryDays", 7)).atTime(23, 59, 59).atZone(zone)));
            s.addProperty("Status", "Active");
            specials.put(J.i(s, "Id", 0), s);
            bump("special", J.i(s, "Id", 0));
        }
        for (JsonObject acc : J.objects(seed.getAsJsonArray("accounts"))) {
            Cust c = newCustomer(false, null);
            c.email = J.s(acc, "Email");
            c.passwordMd5 = J.s(acc, "_password");
            c.first = J.s(acc, "FirstName");
            c.last = J.s(acc, "LastName");
            c.phone = J.s(acc, "Phone");
            c.postalCode = J.s(acc, "PostalCode");
            c.externalToken = J.s(acc, "_externalToken");
            c.manages.addAll(J.ints(J.a(acc, "_manages")));
            for (JsonObject a : J.objects(J.a(acc, "_addresses"))) {
                JsonObject addr = a.deepCopy();
                addr.addProperty("Id", nextId("address"));
                c.addresses.add(addr);
            }
            JsonObject v = J.o(acc, "_vault");
            if (v != null) {
                c.vault = v.deepCopy();
            }
            for (JsonObject cardSeed : J.objects(J.a(acc, "_cards"))) {
                JsonObject program = program(J.i(cardSeed, "_programId", 0));
                JsonObject card = newCard(c, program, null, true, null, null);
                card.addProperty("_balance", J.d(cardSeed, "_balance", 0));
                card.addProperty("_points", J.d(cardSeed, "_points", 0));
            }
        }
    }

    private static JsonObject loadSeed() {
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json is missing from the class path");
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return J.GSON.fromJson(r, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    int nextId(String kind) {
        int next = mSequences.getOrDefault(kind, 1000) + 1;
        mSequences.put(kind, next);
        return next;
    }

    private void bump(String kind, int used) {
        if (mSequences.getOrDefault(kind, 1000) < used) {
            mSequences.put(kind, used);
        }
    }

    String randomToken() {
        byte[] b = new byte[24];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < n; k++) {
            sb.append(mRandom.nextInt(10));
        }
        return sb.toString();
    }

    // ---- customers and tokens ----

    Cust newCustomer(boolean guest, String deviceId) {
        Cust c = new Cust();
        c.id = nextId("customer");
        c.guest = guest;
        c.deviceId = deviceId;
        c.allergyProfile = factProfile(c.id, false);
        c.dietaryProfile = factProfile(c.id, true);
        customers.put(c.id, c);
        issueToken(c);
        return c;
    }

    /** The allergy (or dietary preference) facts the restaurants know, all off: CustomerAllergyProfile / CustomerDietaryProfile. */
    private JsonObject factProfile(int customerId, boolean preferences) {
        JsonArray facts = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonObject r : restaurants()) {
            for (JsonObject f : J.objects(J.a(r, "AllergyFacts"))) {
                if (J.b(f, "IsPreference", false) == preferences && seen.add(J.s(f, "Code"))) {
                    facts.add(J.obj("Id", seen.size(), "Code", J.s(f, "Code"), "Name", J.s(f, "Name"), "Value", false));
                }
            }
        }
        return J.obj("Id", customerId, "Preferences", facts);
    }

    /** A new session token for the customer (each sign-in is a session; earlier sessions stay valid). */
    String issueToken(Cust c) {
        c.token = randomToken();
        tokens.put(c.token, c.id);
        return c.token;
    }

    /** Ends the session of this token. */
    void revokeToken(String token) {
        Integer id = token == null ? null : tokens.remove(token);
        Cust c = id == null ? null : customers.get(id);
        if (c != null && token.equals(c.token)) {
            c.token = null;
        }
    }

    Cust byToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : customers.get(id);
    }

    Cust byEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Cust c : customers.values()) {
            if (!c.guest && email.trim().equalsIgnoreCase(c.email)) {
                return c;
            }
        }
        return null;
    }

    /** The caller (by bearer token); ERR001 when the token is missing or unknown. */
    Cust caller(Call call) {
        Cust c = byToken(call.bearer);
        if (c == null) {
            throw new ApiException(401, ApiException.NOT_AUTHORIZED, "Not authorized: unknown or missing token.");
        }
        return c;
    }

    /** The customer named in the path, who must be the caller. */
    Cust self(Call call, String pathName) {
        Cust c = caller(call);
        if (c.id != call.pathInt(pathName)) {
            throw new ApiException(403, ApiException.ACCESS_DENIED, "Access denied to customer " + call.path.get(pathName) + ".");
        }
        return c;
    }

    // ---- restaurants, brands, programs, menus ----

    List<JsonObject> restaurants() {
        return J.objects(seed.getAsJsonArray("restaurants"));
    }

    JsonObject restaurant(int id) {
        JsonObject r = J.byId(seed.getAsJsonArray("restaurants"), "Id", id);
        if (r == null) {
            throw ApiException.notFound("Restaurant " + id);
        }
        return r;
    }

    JsonObject brand(int id) {
        JsonObject b = J.byId(seed.getAsJsonArray("brands"), "Id", id);
        if (b == null) {
            throw ApiException.notFound("Brand " + id);
        }
        return b;
    }

    JsonObject program(int id) {
        JsonObject p = J.byId(seed.getAsJsonArray("programs"), "ProgramId", id);
        if (p == null) {
            throw ApiException.notFound("Payment card program " + id);
        }
        return p;
    }

    List<JsonObject> programsOfBrand(int brandId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : J.objects(seed.getAsJsonArray("programs"))) {
            if (J.i(p, "CompanyBrandId", 0) == brandId) {
                list.add(p);
            }
        }
        return list;
    }

    /** The program as the app reads it (PaymentCardProgram / LoyaltyProgram / GiftProgram share the keys). */
    JsonObject programJson(JsonObject p) {
        JsonObject o = J.copy(p);
        o.add("CardHolderProfileFields", seed.getAsJsonObject("profileFields").deepCopy());
        return o;
    }

    JsonObject menuSet(JsonObject restaurant) {
        return seed.getAsJsonObject("menuSets").getAsJsonObject(J.s(restaurant, "_menuSet"));
    }

    ZoneId zone(JsonObject restaurant) {
        try {
            return ZoneId.of(J.s(restaurant, "Timezone", "UTC"));
        } catch (RuntimeException e) {
            return ZoneId.of("UTC");
        }
    }

    // ---- cards ----

    /** Creates a loyalty or gift card of the program for the customer; the number is generated unless given. */
    JsonObject newCard(Cust c, JsonObject program, String number, boolean makeDefault, JsonObject holder, String requestedType) {
        int id = nextId("card");
        String type = J.s(program, "ProgramType");
        String cardType = "Gift".equals(type) ? "Gift" : "Loyalty".equals(type) ? "Loyalty"
                : ("Loyalty".equals(requestedType) ? "Loyalty" : "Gift");
        if (number == null) {
            number = J.s(program, "_prefix", "7000") + randomDigits(12);
        }
        if (makeDefault) {
            for (JsonObject other : cards.values()) {
                if (J.i(other, "_customerId", 0) == c.id && cardType.equals(J.s(other, "CardType"))) {
                    other.addProperty("DefaultCardFlag", false);
                }
            }
        }
        JsonObject card = J.obj("Id", String.valueOf(id), "CardType", cardType,
                "ExpirationDate", fmt(LocalDate.now().plusYears(5).atStartOfDay(ZoneId.of("UTC"))),
                "Number", number, "RestaurantId", 0, "RestaurantName", "", "DefaultCardFlag", makeDefault,
                "ClientAppName", J.s(program, "ClientAppName", ""),
                "_customerId", c.id, "_programId", J.i(program, "ProgramId", 0), "_balance", 0.0, "_points", 0.0);
        card.add("CardHolderData", holder != null ? holder.deepCopy() : holderOf(c));
        card.add("AutoReloadSettings", J.obj("CardId", id, "AutoReloadEnabled", false, "BalanceThreshold", 0.0, "ReloadAmount", 0.0));
        card.add("_transactions", new JsonArray());
        cards.put(id, card);
        return card;
    }

    JsonObject holderOf(Cust c) {
        return J.obj("CardHolderFirstName", c.first, "CardHolderLastName", c.last, "CardHolderEmail", c.email,
                "CardHolderPhone", c.phone, "CardHolderLanguage", c.language, "CardHolderBirthDate", c.birthDate,
                "CardHolderGender", c.gender, "CardHolderPostalCode", c.postalCode);
    }

    List<JsonObject> cardsOf(Cust c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject card : cards.values()) {
            if (J.i(card, "_customerId", 0) == c.id) {
                list.add(card);
            }
        }
        return list;
    }

    JsonObject cardOf(Cust c, String cardId) {
        JsonObject card = null;
        try {
            card = cards.get(Integer.parseInt(cardId));
        } catch (NumberFormatException e) {
            // not one of ours
        }
        if (card == null || J.i(card, "_customerId", 0) != c.id) {
            throw ApiException.notFound("Card " + cardId);
        }
        return card;
    }

    /** Records a card transaction and updates the balance; positive amounts add, negative deduct. */
    void cardTransaction(JsonObject card, String operation, double amount, double points, Integer orderId) {
        card.addProperty("_balance", J.money(J.d(card, "_balance", 0) + amount));
        card.addProperty("_points", J.d(card, "_points", 0) + points);
        JsonObject t = J.obj("Id", nextId("transaction"), "CardId", Integer.parseInt(J.s(card, "Id")), "CardNumber", J.s(card, "Number"),
                "OperationName", operation, "OperationType", amount < 0 || points < 0 ? "Debit" : "Credit",
                "TotalAmount", J.money(Math.abs(amount)), "TotalAmountInPoints", Math.abs(points),
                "TotalAvailableAmount", J.d(card, "_balance", 0), "TotalAvailableAmountInPoints", J.d(card, "_points", 0),
                "Deduct", String.valueOf(amount < 0 || points < 0), "TransactionTime", fmt(ZonedDateTime.now()),
                "_orderId", orderId);
        card.getAsJsonArray("_transactions").add(t);
    }

    // ---- dates ----

    /** Date-times the server writes: ISO date-time with the zone's offset, e.g. 2024-05-01T12:30:00-04:00. */
    static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final Pattern WCF = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
    private static final DateTimeFormatter[] IN = {
            DateTimeFormatter.ofPattern("dd-MM-yyyy'_'HH-mm-ss"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"),
            DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss"),
            DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm"),
    };

    static String fmt(ZonedDateTime t) {
        return t == null ? null : OUT.format(t);
    }

    /** Parses a date-time the app sent, in the given zone; null when absent or not understood. */
    static ZonedDateTime parse(String s, ZoneId zone) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        s = s.trim();
        Matcher m = WCF.matcher(s);
        if (m.matches()) {
            return java.time.Instant.ofEpochMilli(Long.parseLong(m.group(1))).atZone(zone);
        }
        try {
            return ZonedDateTime.parse(s).withZoneSameInstant(zone);
        } catch (DateTimeParseException e) {
            // not with an offset
        }
        for (DateTimeFormatter f : IN) {
            try {
                return LocalDateTime.parse(s, f).atZone(zone);
            } catch (DateTimeParseException e) {
                // try the next form
            }
        }
        try {
            return LocalDate.parse(s).atStartOfDay(zone);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    // ---- misc ----

    static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the password sent (MD5 hex, or clear text when the app is set to ClearTextPassword) matches. */
    static boolean passwordMatches(String sent, String storedMd5) {
        if (sent == null || storedMd5 == null) {
            return false;
        }
        return sent.equalsIgnoreCase(storedMd5) || md5(sent).equalsIgnoreCase(storedMd5);
    }

    /** Stores a password as MD5: the app sends MD5 hex already, unless ClearTextPassword is on. */
    static String storedPassword(String sent) {
        return sent.matches("(?i)[0-9a-f]{32}") ? sent.toLowerCase() : md5(sent);
    }

    static boolean luhn(String digits) {
        int sum = 0;
        boolean alt = false;
        for (int k = digits.length() - 1; k >= 0; k--) {
            int n = digits.charAt(k) - '0';
            if (n < 0 || n > 9) {
                return false;
            }
            if (alt) {
                n *= 2;
                if (n > 9) {
                    n -= 9;
                }
            }
            sum += n;
            alt = !alt;
        }
        return digits.length() >= 12 && sum % 10 == 0;
    }

    static String cardBrand(String pan) {
        if (pan.startsWith("4")) {
            return "Visa";
        }
        if (pan.matches("5[1-5].*") || pan.matches("2[2-7].*")) {
            return "MasterCard";
        }
        if (pan.matches("3[47].*")) {
            return "AmericanExpress";
        }
        return "Other";
    }

    static String mask(String pan) {
        return pan.length() <= 4 ? pan : "************".substring(0, Math.min(12, pan.length() - 4)) + pan.substring(pan.length() - 4);
    }

    private static byte[] sPng;

    /** One plain placeholder image, made once, for every image path. */
    static synchronized byte[] placeholderPng() {
        if (sPng == null) {
            System.setProperty("java.awt.headless", "true");
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0xE0E0E0));
            g.fillRect(0, 0, 64, 64);
            g.setColor(new Color(0x9E9E9E));
            g.drawRect(0, 0, 63, 63);
            g.drawLine(0, 0, 63, 63);
            g.drawLine(63, 0, 0, 63);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sPng = out.toByteArray();
        }
        return sPng;
    }

    /** An uploaded image for the path (the app inserts suffixes such as @2X or _en_D@2X before the extension). */
    byte[] image(String path) {
        byte[] b = images.get(path);
        if (b == null) {
            b = images.get(path.replaceAll("(_[a-z]{2})?(_D)?@2X(?=\\.[^.]*$)", ""));
        }
        return b != null ? b : placeholderPng();
    }
}
