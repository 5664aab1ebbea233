package com.lorlalin.core.ui.widgets;

import android.view.View;

/**
 * Click listener type of this package. It is the platform View.OnClickListener, so an
 * implementation can be passed to View.setOnClickListener.
 */
public interface OnClickListener extends View.OnClickListener {
}
