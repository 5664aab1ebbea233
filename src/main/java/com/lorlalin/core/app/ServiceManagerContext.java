/*
 * Adds common request header generation and auth-header setup to ManagerContext.
 */
package com.lorlalin.core.app;

import java.util.Map;

public interface ServiceManagerContext extends ManagerContext {

    public Map<String, String> generateCommonHeaders();
    public void setupAuthHeader(Map<String, String> headers);
}
