package com.lorlalin.core.sdk;

import java.io.Serializable;

/**
 * This field describes seating information required for order
 */

public class MGNCustomerSeatingInfo implements Serializable {
}
