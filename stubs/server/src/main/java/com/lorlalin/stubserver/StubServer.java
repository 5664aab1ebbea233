// Stand-in for the app's REST server ("Maegan" / RestoLinkx API): a small working replacement with in-memory
// state seeded from seed.json, answering every call the app makes (see the lead's README, "stubs/server").
package com.lorlalin.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * URL layout, as the app builds it: {@code <base><service>/v<version>/<path>[?query]}, where the service names are the
 * values of the {@code maegan_api_service_*} keys in the app's config assets (the constants below). Images are served
 * from {@code <base>images/...} (the {@code maegan_images_url}).
 */
public final class StubServer {
    static final String CUSTOMER = "RestoLinkxCustomerService.svc";
    static final String ACCESS_CODES = "RestoLinkxAccessCodeService.svc";
    static final String CARD_PAYMENT = "RestoLinkxCardPaymentService.svc";
    static final String CLIENT_APP = "RestoLinkxClientAppService.svc";
    static final String RESTAURANT = "RestoLinkxRestaurantService.svc";
    static final String MENU = "RestoLinkxMenuService.svc";
    static final String MENU_BROWSE = "RestoLinkxMenuBrowseService.svc";
    static final String ORDER = "RestoLinkxOrderService.svc";
    static final String PAYMENT = "RestoLinkxPaymentService.svc";
    static final String LOG = "RestoLinkxLogService.svc";
    /** Hard-coded in the app (OrderServiceManager.setPromoCode). */
    static final String PROMO = "RestoLinkxPromoService.svc";
    static final String IMAGES = "images";

    /** A handler answers with a JsonElement, a Boolean, a byte[] (PNG) or a {@link Raw} body. */
    interface Handler {
        Object handle(Call c);
    }

    /** A body sent exactly as given, as JSON. */
    static final class Raw {
        final String json;

        Raw(String json) {
            this.json = json;
        }
    }

    private static final class Route {
        final String service;
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String service, String method, String pattern, Handler handler) {
            this.service = service;
            this.method = method;
            this.pattern = split(pattern);
            this.handler = handler;
        }
    }

    private final List<Route> mRoutes = new ArrayList<>();
    private final Store mStore;
    private final CoinbaseArea mCoinbase;
    private final HttpServer mHttp;
    private final ExecutorService mExecutor;
    private final boolean mLog;

    private StubServer(int port) throws IOException {
        mLog = Boolean.getBoolean("stub.server.log");
        mStore = new Store();
        CustomerArea customers = new CustomerArea(mStore);
        CardArea cards = new CardArea(mStore);
        RestaurantArea restaurants = new RestaurantArea(mStore);
        customers.register(this);
        cards.register(this);
        restaurants.register(this);
        new OrderArea(mStore, restaurants, cards).register(this);
        new PaymentArea(mStore, customers).register(this);
        new FeatureArea(mStore).register(this);
        mCoinbase = new CoinbaseArea(mStore);
        mCoinbase.register(this);
        new GeocodeArea(mStore).register(this);

        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mExecutor = Executors.newFixedThreadPool(8);
        mHttp.setExecutor(mExecutor);
        mHttp.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1:port with fresh state from the seed. */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.mStore.baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
            server.mHttp.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stub server on port " + port, e);
        }
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdownNow();
    }

    /** The Coinbase stand-in's orders by id, for a test that marks one paid ("status": "completed"). */
    public Map<String, JsonObject> coinbaseOrders() {
        return mCoinbase.orders;
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    /** Port from args[0], else the system property stub.server.port, else 18080. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.server.port", 18080);
        StubServer server = start(port);
        System.out.println("Stub server listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    void route(String service, String method, String pattern, Handler handler) {
        mRoutes.add(new Route(service, method, pattern, handler));
    }

    private static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) {
            if (!p.isEmpty()) {
                parts.add(p);
            }
        }
        return parts.toArray(new String[0]);
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        String rawPath = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        String body = readBody(ex.getRequestBody());
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String[] seg = split(rawPath);
            for (int k = 0; k < seg.length; k++) {
                seg[k] = URLDecoder.decode(seg[k].replace("+", "%2B"), "UTF-8");
            }
            Object result;
            if (seg.length > 0 && IMAGES.equals(seg[0])) {
                synchronized (mStore) {
                    result = mStore.image(String.join("/", java.util.Arrays.copyOfRange(seg, 1, seg.length)));
                }
            } else {
                result = dispatch(method, seg, parseQuery(rawQuery), body, ex.getRequestHeaders());
            }
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = "image/png";
            } else if (result instanceof Raw) {
                out = ((Raw) result).json.getBytes(StandardCharsets.UTF_8);
            } else {
                out = J.GSON.toJson(J.out(J.el(result))).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiException e) {
            status = e.status;
            out = J.GSON.toJson(J.obj("Code", e.code, "Message", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = J.GSON.toJson(J.obj("Code", "ERR000", "Message", "Internal error: " + e))
                    .getBytes(StandardCharsets.UTF_8);
        }
        if (mLog) {
            System.out.println(method + " " + ex.getRequestURI() + " " + body + " -> " + status + " "
                    + (type.startsWith("image") ? "<png>" : new String(out, StandardCharsets.UTF_8)));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Object dispatch(String method, String[] seg, Map<String, String> query, String body, Headers headers) {
        if (seg.length < 3 || !seg[1].matches("v\\d+")) {
            throw ApiException.notFound("Service path");
        }
        String service = seg[0];
        boolean pathKnown = false;
        for (Route r : mRoutes) {
            if (!r.service.equals(service) || r.pattern.length != seg.length - 2) {
                continue;
            }
            Map<String, String> values = match(r.pattern, seg);
            if (values == null) {
                continue;
            }
            pathKnown = true;
            if (!r.method.equals(method)) {
                continue;
            }
            Map<String, String> hdrs = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> h : headers.entrySet()) {
                hdrs.put(h.getKey(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
            }
            String auth = hdrs.getOrDefault("Authorization", null);
            if (auth == null) {
                for (Map.Entry<String, String> h : hdrs.entrySet()) {
                    if (h.getKey().equalsIgnoreCase("Authorization")) {
                        auth = h.getValue();
                    }
                }
            }
            String bearer = (auth != null && auth.startsWith("Bearer ")) ? auth.substring(7).trim() : null;
            Call call = new Call(method, values, query, body, bearer, Collections.unmodifiableMap(hdrs));
            synchronized (mStore) {
                return r.handler.handle(call);
            }
        }
        if (pathKnown) {
            throw new ApiException(405, ApiException.BAD_REQUEST, method + " is not allowed here.");
        }
        throw ApiException.notFound("Resource " + String.join("/", seg));
    }

    private static Map<String, String> match(String[] pattern, String[] seg) {
        Map<String, String> values = new LinkedHashMap<>();
        for (int k = 0; k < pattern.length; k++) {
            String p = pattern[k];
            String s = seg[k + 2];
            if (p.startsWith("{") && p.endsWith("}")) {
                values.put(p.substring(1, p.length() - 1), s);
            } else if (!p.equalsIgnoreCase(s)) {
                return null;
            }
        }
        return values;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return q;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                q.put(k, v);
            } catch (IOException | IllegalArgumentException e) {
                throw ApiException.badRequest("Bad query: " + pair);
            }
        }
        return q;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int r;
        while ((r = in.read(b)) != -1) {
            buf.write(b, 0, r);
        }
        return buf.toString("UTF-8");
    }
}
