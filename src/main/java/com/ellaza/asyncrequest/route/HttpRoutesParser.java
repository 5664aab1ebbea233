/*
 * Narrows RoutesParser so each parsed route comes back as an HttpRoute.
 */
package com.ellaza.asyncrequest.route;

public interface HttpRoutesParser extends RoutesParser {
	
	@Override
	HttpRoute parseRoute(String routeString);

}
