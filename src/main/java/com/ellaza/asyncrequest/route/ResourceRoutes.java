/*
 * Maps a string key to a resource route and adds no behavior to HashMap.
 */
package com.ellaza.asyncrequest.route;

import java.util.HashMap;

public class ResourceRoutes extends HashMap<String, ResourceRoute> {

	private static final long serialVersionUID = 1L;

}
