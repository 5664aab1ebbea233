/*
 * Names of properties read from Config; KEY_BASE_URL supplies the default route base.
 */
package com.ellaza.asyncrequest.config;

public interface ConfigKeys {

    String KEY_DEBUG = "debug";

    String KEY_DEBUG_TAGS = "debug_tags";

    String KEY_COLLECT_LOGS = "collect_logs";

    String KEY_BASE_URL = "base_url";
}
