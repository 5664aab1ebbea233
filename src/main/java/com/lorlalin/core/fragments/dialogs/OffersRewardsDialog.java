/*
 * Declares an empty class with no fields or methods.
 */
package com.lorlalin.core.fragments.dialogs;

public class OffersRewardsDialog {

}
