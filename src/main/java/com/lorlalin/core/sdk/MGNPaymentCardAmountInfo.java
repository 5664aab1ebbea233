/*
 * Empty Serializable class with no fields or methods, so it carries no data.
 */
package com.lorlalin.core.sdk;

import java.io.Serializable;

public class MGNPaymentCardAmountInfo implements Serializable{
}
