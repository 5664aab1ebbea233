/*
 * Declares an empty class with no fields or methods.
 */
package com.lorlalin.core.ui.widgets.phlv;

public class EnterPostalCodeEditField{
}
