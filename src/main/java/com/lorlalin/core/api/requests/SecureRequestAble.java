/*
 * A marker interface with no methods, implemented by both secure card request types above.
 */
package com.lorlalin.core.api.requests;

public interface SecureRequestAble {
}
