/*
 * Serializable marker type that declares no fields or methods.
 */
package com.lorlalin.core.sdk;

import java.io.Serializable;

public class MGNDiscountInfo implements Serializable {
}
