/*
 * An empty class with no members and no behavior.
 */
package com.lorlalin.core.managers.handlers;

public class HandlerCallbackBrands {
}
