/*
 * Callback with no arguments that signals a menu item was selected.
 */
package com.lorlalin.core.ui.listeners;

public interface OnMenuItemSelected {
	
	public void onMenuItemSelected();

}
