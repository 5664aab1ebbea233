/*
 * Callback for an add click that receives only the clicked View.
 */
package com.lorlalin.core.ui.listeners;

import android.view.View;

public interface OrderListener {

	public void onAddClick(View view);
}
