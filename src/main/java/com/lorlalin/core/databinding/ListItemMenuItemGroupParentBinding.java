/*
 * Shows one menu as a parent row: its name, description and picture, plus an hours text that
 * TimeBinding builds from the menu's availability schedule, the time zone and the order lead. Each
 * setter stores its value, raises one dirty bit and requests a rebind. executeBindings takes and
 * clears the bits, reads the menu's fields once, and reruns only the view updates whose inputs are
 * among the raised bits. The picture and the hours each have their own visibility switch, and
 * bind() checks the root's layout tag first.
 */
package com.lorlalin.core.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.databinding.library.baseAdapters.BR;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.AvailabilitySchedule;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.new_arch.binding.PicassoBinding;
import com.lorlalin.core.new_arch.binding.TimeBinding;
import com.lorlalin.core.new_arch.menu.BindingAdapters;

import java.util.List;
import java.util.TimeZone;

/**
 * Binding of res/layout/list_item_menu_item_group_parent.xml (MenuItemGroupAdapter): a menu as
 * the parent row of its groups, with its picture, name, description and today's ordering hours.
 * The hours are left out for restaurants that order by time slots.
 */
public class ListItemMenuItemGroupParentBinding extends ViewDataBinding {

    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final TextView menuDescription;
    @NonNull
    public final ImageView menuIv;
    @NonNull
    public final TextView menuName;
    @NonNull
    public final com.lorlalin.core.ui.widgets.TextView menuTime;

    // variables
    @Nullable
    private Menu mMenu;
    @Nullable
    private TimeZone mTimeZone;
    /**
     * Primitive, so setVariable unboxes the Integer it gets; a null value throws
     * NullPointerException there, and an unset lead stays 0.
     */
    private int mOrderLead;
    private boolean mIsNoPic;
    private boolean mRestaurantWithTimeSlots;

    // flag 0 (0x1L): menu
    // flag 1 (0x2L): timeZone
    // flag 2 (0x4L): orderLead
    // flag 3 (0x8L): isNoPic
    // flag 4 (0x10L): restaurantWithTimeSlots
    // flag 5 (0x20L): null (invalidate all)
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ListItemMenuItemGroupParentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // No observable slots are reserved, so onFieldChange has nothing to handle and returns
        // false.
        super(bindingComponent, root, 0);
        this.mboundView0 = (LinearLayout) root;
        this.mboundView0.setTag(null);
        this.menuDescription = (TextView) root.findViewById(R.id.menu_description);
        this.menuIv = (ImageView) root.findViewById(R.id.menu_iv);
        this.menuName = (TextView) root.findViewById(R.id.menu_name);
        this.menuTime = (com.lorlalin.core.ui.widgets.TextView) root.findViewById(R.id.menu_time);
        setRootTag(root);
        // Starts with only the invalidate-all bit 0x20, which every mask in executeBindings
        // includes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Unknown ids leave the binding unchanged and return false; wrong types fail at the casts,
        // and null for the primitive setters fails on unboxing.
        boolean variableSet = true;
        if (BR.menu == variableId) {
            setMenu((Menu) variable);
        } else if (BR.timeZone == variableId) {
            setTimeZone((TimeZone) variable);
        } else if (BR.orderLead == variableId) {
            setOrderLead((Integer) variable);
        } else if (BR.isNoPic == variableId) {
            setIsNoPic((Boolean) variable);
        } else if (BR.restaurantWithTimeSlots == variableId) {
            setRestaurantWithTimeSlots((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setMenu(@Nullable Menu menu) {
        this.mMenu = menu;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.menu);
        super.requestRebind();
    }

    @Nullable
    public Menu getMenu() {
        return mMenu;
    }

    public void setTimeZone(@Nullable TimeZone timeZone) {
        this.mTimeZone = timeZone;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.timeZone);
        super.requestRebind();
    }

    public void setOrderLead(int orderLead) {
        this.mOrderLead = orderLead;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.orderLead);
        super.requestRebind();
    }

    public void setIsNoPic(boolean isNoPic) {
        this.mIsNoPic = isNoPic;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.isNoPic);
        super.requestRebind();
    }

    public void setRestaurantWithTimeSlots(boolean restaurantWithTimeSlots) {
        this.mRestaurantWithTimeSlots = restaurantWithTimeSlots;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.restaurantWithTimeSlots);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Menu menu = mMenu;
        TimeZone timeZone = mTimeZone;
        int orderLead = mOrderLead;
        boolean isNoPic = mIsNoPic;
        boolean restaurantWithTimeSlots = mRestaurantWithTimeSlots;
        String menuName = null;
        String menuDescription = null;
        List<DigitalAsset> menuDigitalAssets = null;
        List<AvailabilitySchedule> menuAvailabilitySchedule = null;

        // 0x27 covers the menu, the time zone, the order lead and invalidate-all, because the
        // hours block needs the schedule even when only the zone or the lead changed.
        if ((dirtyFlags & 0x27L) != 0) {
            if (menu != null) {
                menuName = menu.getName();
                menuDescription = menu.getDescription();
                menuDigitalAssets = menu.getDigitalAssets();
                menuAvailabilitySchedule = menu.getAvailabilitySchedule();
            }
        }
        // Example: setOrderLead alone gives flags 0x4. Since 0x4 & 0x21 is 0, the name,
        // description and picture are left alone, while 0x4 & 0x27 is 4 and the hours are rebuilt.
        if ((dirtyFlags & 0x21L) != 0) {
            // android:text="@{menu.name}"
            this.menuName.setText(menuName);
            // android:text="@{menu.description}"
            this.menuDescription.setText(menuDescription);
            // app:imageUrl="@{menu.digitalAssets}" app:error="@{@drawable/restaurant_placeholder}"
            PicassoBinding.loadImageFromDigitalAssets(this.menuIv, menuDigitalAssets,
                    getDrawableFromResource(this.menuIv, R.drawable.restaurant_placeholder));
        }
        // A null menu passes a null schedule, and the time zone may also be null, since
        // setTimeZone accepts it.
        if ((dirtyFlags & 0x27L) != 0) {
            // app:schedules="@{menu.availabilitySchedule}" app:timeZone="@{timeZone}"
            // app:orderLead="@{orderLead}"
            TimeBinding.showTimeInterval(this.menuTime, menuAvailabilitySchedule, timeZone, orderLead);
        }
        // Hiding the picture (bit 0x8) does not stop the load above, which depends only on the
        // menu bit and invalidate-all.
        if ((dirtyFlags & 0x28L) != 0) {
            // app:visibleGone="@{!isNoPic}"
            BindingAdapters.showHide(this.menuIv, !isNoPic);
        }
        // With restaurantWithTimeSlots true the hours view is hidden, yet its text is still
        // rebuilt whenever the menu, zone or lead change.
        if ((dirtyFlags & 0x30L) != 0) {
            // app:visibleGone="@{!restaurantWithTimeSlots}"
            BindingAdapters.showHide(this.menuTime, !restaurantWithTimeSlots);
        }
    }

    @NonNull
    public static ListItemMenuItemGroupParentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root whose tag is not this layout's fails here with a RuntimeException instead of
        // being bound.
        if (!"layout/list_item_menu_item_group_parent_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemMenuItemGroupParentBinding(bindingComponent, view);
    }
}
