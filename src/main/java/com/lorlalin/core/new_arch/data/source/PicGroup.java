/*
 * Defines four int picture-type constants, 0 to 3, and a source-only PicType annotation that lets
 * lint check annotated ints against them.
 */
package com.lorlalin.core.new_arch.data.source;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface PicGroup {

  @Retention(RetentionPolicy.SOURCE)
  @IntDef({PIC_MENU_ITEMS, PIC_MENU_AND_MENU_ITEM_GROUPS, PIC_MENU_EVENTS, PIC_LOGO_AND_BAG})
  @interface PicType {
  }

  int PIC_MENU_ITEMS = 0;
  int PIC_MENU_AND_MENU_ITEM_GROUPS = 1;
  int PIC_MENU_EVENTS = 2;
  int PIC_LOGO_AND_BAG = 3;
}
