package com.lorlalin.core.sdk;

import java.io.Serializable;

/**
 * Empty Serializable class with no fields or methods, so it carries no data.
 */
public class MGNTableCheckInfo implements Serializable {
}
