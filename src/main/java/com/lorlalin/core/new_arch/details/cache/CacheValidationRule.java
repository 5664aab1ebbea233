/*
 * Contract for deciding whether cached data may still be used.
 */
package com.lorlalin.core.new_arch.details.cache;

public interface CacheValidationRule {

    boolean isValid();
}
