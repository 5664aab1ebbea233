/*
 * Builds route definitions from properties. Each key starting with "route." has its value parsed
 * by one shared JSONRoutesParser. A route with an empty base gets the base_url property. The
 * result is keyed by the full property name, prefix included.
 */
package com.ellaza.asyncrequest.config;

import android.text.TextUtils;

import com.ellaza.asyncrequest.route.JSONRoutesParser;
import com.ellaza.asyncrequest.route.ResourceRoute;
import com.ellaza.asyncrequest.route.ResourceRoutes;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Simple class which just has look up methods
 */
public class Config extends Properties {
    private static final long serialVersionUID = 1L;

    private static final JSONRoutesParser ROUTES_PARSER = new JSONRoutesParser();

    public ResourceRoutes lookupRoutes() {
        final String baseUrl = getProperty(ConfigKeys.KEY_BASE_URL);
        ResourceRoutes routes = new ResourceRoutes();
        final Enumeration<Object> keys = keys();
        while (keys.hasMoreElements()) {
            // Properties keys are Objects, so a non-String key added with put would fail this
            // cast.
            String key = (String) keys.nextElement();
            if (key.startsWith("route.")) {
                String routeString = getProperty(key);
                ResourceRoute route = ROUTES_PARSER.parseRoute(routeString);
                if (TextUtils.isEmpty(route.getBaseUri()))
                    route.setBaseUrl(baseUrl);
                routes.put(key, route);
            }
        }
        return routes;
    }
}
