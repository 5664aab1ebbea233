/*
 * An empty subclass of Customer that adds no fields or behavior.
 */
package com.lorlalin.core.sdk.managers;

import com.lorlalin.core.api.model.Customer;

public class CustomerExternal extends Customer {

}
