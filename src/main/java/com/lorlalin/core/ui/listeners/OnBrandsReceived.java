/*
 * Callback with no arguments that signals brands have been received.
 */
package com.lorlalin.core.ui.listeners;

public interface OnBrandsReceived {
	
	public void onBrandsReceived();

}
