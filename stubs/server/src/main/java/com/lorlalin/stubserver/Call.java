// Stand-in for the app's REST server: one incoming API call (method, path values, query, JSON body, caller).
package com.lorlalin.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.Map;

/** What a handler sees of a request. */
final class Call {
    final String method;
    final Map<String, String> path;
    final Map<String, String> query;
    final String rawBody;
    final String bearer;
    final Map<String, String> headers;
    private JsonElement body;

    Call(String method, Map<String, String> path, Map<String, String> query, String rawBody, String bearer,
         Map<String, String> headers) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.rawBody = rawBody;
        this.bearer = bearer;
        this.headers = headers;
    }

    /** The body as JSON; a body that is a JSON string holding JSON (toJSON of a String) is unwrapped. */
    JsonElement body() {
        if (body == null) {
            try {
                body = J.parse(rawBody);
                if (body.isJsonPrimitive() && body.getAsJsonPrimitive().isString()) {
                    String inner = body.getAsString().trim();
                    if (inner.startsWith("{") || inner.startsWith("[")) {
                        body = J.parse(inner);
                    }
                }
            } catch (JsonParseException e) {
                throw ApiException.badRequest("The request body is not JSON.");
            }
        }
        return body;
    }

    JsonObject obj() {
        JsonElement b = body();
        return b.isJsonObject() ? b.getAsJsonObject() : new JsonObject();
    }

    /** A body member that must be an object, e.g. "customerData". */
    JsonObject obj(String key) {
        JsonObject o = J.o(obj(), key);
        if (o == null) {
            throw ApiException.badRequest("Missing " + key + ".");
        }
        return o;
    }

    int pathInt(String name) {
        try {
            return Integer.parseInt(path.get(name));
        } catch (NumberFormatException e) {
            throw ApiException.badRequest("Bad " + name + ": " + path.get(name));
        }
    }

    String q(String name) {
        return query.get(name);
    }

    int qInt(String name, int def) {
        String v = query.get(name);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    Double qDouble(String name) {
        String v = query.get(name);
        if (v == null || v.isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    String header(String name) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }
}
