/*
 * Callbacks for clicks on a MenuItem: plain clicks, with or without a View, and add clicks with a
 * position.
 */
package com.lorlalin.core.ui.listeners;

import android.view.View;

import com.lorlalin.core.api.model.MenuItem;

public interface MenuItemActionListener {

	public void onItemClick(MenuItem menuItem);
	public void onItemClick(MenuItem menuItem, View view);
	public void onAddClick(MenuItem menuItem, int pos, View view);
}
