/*
 * Declares a marker annotation with no members that is kept only in source code.
 */
package com.lorlalin.core.ui.widgets.RoundedCorner;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Corner {
}
