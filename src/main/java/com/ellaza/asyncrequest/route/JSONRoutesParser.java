/*
 * Parses one route description, written as a JSON object, into an HttpRoute, reading baseUrl,
 * route, secure, method and headers. A missing key becomes null, or false for secure, and the
 * header map is empty when headers is absent.
 */
package com.ellaza.asyncrequest.route;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONRoutesParser implements HttpRoutesParser {

	@Override
	public HttpRoute parseRoute(String routeString) {
		try {
			final JSONObject json = new JSONObject(routeString);
			
			String baseUrl = json.has("baseUrl") ? json.getString("baseUrl") : null;
			String route = json.has("route") ? json.getString("route") : null;
			boolean secure = json.has("secure") ? json.getBoolean("secure") : false;
			String method = json.has("method") ? json.getString("method") : null;
			JSONObject headers = json.has("headers") ? json.getJSONObject("headers") : null;
			Map<String, String> hdrs = new HashMap<String, String>();
			if(headers != null) {
				final Iterator<?> keys = headers.keys();
				while(keys.hasNext()) {
					String key = (String) keys.next();
					hdrs.put(key, headers.getString(key));
				}
			}
			
			return new HttpRoute(secure, method, hdrs, baseUrl, route);
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON, or a value org.json cannot convert to the requested type, surfaces
			// as an unchecked exception wrapping the JSONException.
			throw new RuntimeException(e);
		}
		
	}

}
