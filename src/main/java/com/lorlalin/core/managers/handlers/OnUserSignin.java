/*
 * A callback with no arguments, called on user sign-in.
 */
package com.lorlalin.core.managers.handlers;

public interface OnUserSignin {

	void onUserSignin();
}
