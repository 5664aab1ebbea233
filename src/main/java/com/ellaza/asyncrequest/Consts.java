/*
 * Holds the file names of the stage and production configuration properties.
 */
package com.ellaza.asyncrequest;

public interface Consts {
    String STAGE_CONFIG_PATH = "stg.config.properties";
    String PRODUCTION_CONFIG_PATH = "prd.config.properties";
}
