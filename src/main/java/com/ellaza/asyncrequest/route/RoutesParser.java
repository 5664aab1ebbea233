/*
 * Turns one route entry string into a ResourceRoute; HttpRoutesParser narrows the return type.
 */
package com.ellaza.asyncrequest.route;

public interface RoutesParser {

	ResourceRoute parseRoute(String routeEntry);

}
