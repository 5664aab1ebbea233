/*
 * Fills one menu item row from the item and four display settings, binding each view only when one
 * of its inputs has changed. Setters record a value, raise its dirty bit and request a rebind.
 * executeBindings snapshots and clears the bits and reads the item's name, description, pictures,
 * badges and prices in one place. It then runs each view update under a mask that pairs its inputs
 * with the invalidate-all bit. The add button is handled by two independent blocks, one for its
 * colour and one for its visibility, and bind() accepts only a root carrying this layout's tag.
 */
package com.lorlalin.core.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.databinding.library.baseAdapters.BR;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Badge;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.new_arch.binding.BrandBinding;
import com.lorlalin.core.new_arch.binding.PicassoBinding;
import com.lorlalin.core.new_arch.binding.PriceBinding;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.source.PriceNew;
import com.lorlalin.core.new_arch.menu.BadgeBinding;
import com.lorlalin.core.new_arch.menu.BindingAdapters;
import com.lorlalin.core.ui.widgets.HorizontalNumberPicker;

import java.util.List;

/**
 * Binding of res/layout/list_item_menu_item.xml (MenuItemAdapter): one menu item row with its
 * picture, name, description, prices, badges, and the add button with its quantity picker. The
 * add button takes the company accent colour and is hidden while ordering is disabled.
 */
public class ListItemMenuItemBinding extends ViewDataBinding {

    @NonNull
    public final ImageView badgeFirst;
    @NonNull
    public final ImageView badgeSecond;
    @NonNull
    public final ImageView badgeThird;
    @NonNull
    public final ImageView btnAdd;
    @NonNull
    public final TextView itemDescription;
    @NonNull
    public final ImageView itemIv;
    @NonNull
    public final TextView itemName;
    @NonNull
    public final com.lorlalin.core.ui.widgets.TextView itemPrice;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    public final LinearLayout pickerLayout;
    @NonNull
    public final HorizontalNumberPicker quantityPicker;

    // variables
    @Nullable
    private MenuItemNew mMenuItem;
    @Nullable
    private String mCompanyAccentColor;
    /**
     * Kept as a primitive, like mIsNoPic, so setVariable unboxes the Object it receives; a null
     * value there throws NullPointerException.
     */
    private boolean mIsDisplayCalories;
    /**
     * Boxed, unlike the other flags, so it may be null; executeBindings reads null as false and
     * the add button then stays visible.
     */
    @Nullable
    private Boolean mIsOrderDisabled;
    private boolean mIsNoPic;

    // flag 0 (0x1L): menuItem
    // flag 1 (0x2L): companyAccentColor
    // flag 2 (0x4L): isDisplayCalories
    // flag 3 (0x8L): isOrderDisabled
    // flag 4 (0x10L): isNoPic
    // flag 5 (0x20L): null (invalidate all)
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ListItemMenuItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (RelativeLayout) root;
        this.mboundView0.setTag(null);
        this.badgeFirst = (ImageView) root.findViewById(R.id.badge_first);
        this.badgeSecond = (ImageView) root.findViewById(R.id.badge_second);
        this.badgeThird = (ImageView) root.findViewById(R.id.badge_third);
        this.btnAdd = (ImageView) root.findViewById(R.id.btn_add);
        this.itemDescription = (TextView) root.findViewById(R.id.item_description);
        this.itemIv = (ImageView) root.findViewById(R.id.item_iv);
        this.itemName = (TextView) root.findViewById(R.id.item_name);
        this.itemPrice = (com.lorlalin.core.ui.widgets.TextView) root.findViewById(R.id.item_price);
        this.pickerLayout = (LinearLayout) root.findViewById(R.id.picker_layout);
        this.quantityPicker = (HorizontalNumberPicker) root.findViewById(R.id.quantity_picker);
        setRootTag(root);
        // Replaces the all-ones start value with only bit 0x20, which every mask in
        // executeBindings contains, so the first pass fills every view.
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
        // Unknown ids return false and change nothing; wrong types fail at the cast, and null for
        // isDisplayCalories or isNoPic fails when unboxed for the primitive setters.
        boolean variableSet = true;
        if (BR.menuItem == variableId) {
            setMenuItem((MenuItemNew) variable);
        } else if (BR.companyAccentColor == variableId) {
            setCompanyAccentColor((String) variable);
        } else if (BR.isDisplayCalories == variableId) {
            setIsDisplayCalories((Boolean) variable);
        } else if (BR.isOrderDisabled == variableId) {
            setIsOrderDisabled((Boolean) variable);
        } else if (BR.isNoPic == variableId) {
            setIsNoPic((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setMenuItem(@Nullable MenuItemNew menuItem) {
        this.mMenuItem = menuItem;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.menuItem);
        super.requestRebind();
    }

    /**
     * Returns the item last set, which the views may not show yet while a rebind is still pending.
     */
    @Nullable
    public MenuItemNew getMenuItem() {
        return mMenuItem;
    }

    public void setCompanyAccentColor(@Nullable String companyAccentColor) {
        this.mCompanyAccentColor = companyAccentColor;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.companyAccentColor);
        super.requestRebind();
    }

    public void setIsDisplayCalories(boolean isDisplayCalories) {
        this.mIsDisplayCalories = isDisplayCalories;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.isDisplayCalories);
        super.requestRebind();
    }

    public void setIsOrderDisabled(@Nullable Boolean isOrderDisabled) {
        this.mIsOrderDisabled = isOrderDisabled;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.isOrderDisabled);
        super.requestRebind();
    }

    public void setIsNoPic(boolean isNoPic) {
        this.mIsNoPic = isNoPic;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.isNoPic);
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
            // The bits are copied and zeroed in one locked step, so a setter running during this
            // pass raises a fresh bit that leads to another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MenuItemNew menuItem = mMenuItem;
        String companyAccentColor = mCompanyAccentColor;
        boolean isDisplayCalories = mIsDisplayCalories;
        // safeUnbox turns a null isOrderDisabled into false.
        boolean isOrderDisabled = safeUnbox(mIsOrderDisabled);
        boolean isNoPic = mIsNoPic;
        String menuItemName = null;
        String menuItemDescription = null;
        List<DigitalAsset> menuItemDigitalAssets = null;
        List<Badge> menuItemBadges = null;
        List<PriceNew> menuItemPrices = null;

        // Mask 0x25 is menuItem, isDisplayCalories and invalidate-all: the price block below needs
        // the price list even when only the calorie setting changed, so the item's fields are read
        // for that bit too.
        if ((dirtyFlags & 0x25L) != 0) {
            if (menuItem != null) {
                menuItemName = menuItem.getName();
                menuItemDescription = menuItem.getDescription();
                menuItemDigitalAssets = menuItem.getDigitalAssets();
                menuItemBadges = menuItem.getBadges();
                menuItemPrices = menuItem.getPrices();
            }
        }
        // Only the menuItem bit or invalidate-all (0x21) redraws the text, picture and badges.
        // After setIsDisplayCalories alone the flags are 0x4, and 0x4 & 0x21 is 0, so these views
        // are left as they are. With a null item every value here is null and is passed on as
        // null.
        if ((dirtyFlags & 0x21L) != 0) {
            // android:text="@{menuItem.name}"
            this.itemName.setText(menuItemName);
            // android:text="@{menuItem.description}"
            this.itemDescription.setText(menuItemDescription);
            // app:imageUrl="@{menuItem.digitalAssets}" app:error="@{@drawable/restaurant_placeholder}"
            PicassoBinding.loadImageFromDigitalAssets(this.itemIv, menuItemDigitalAssets,
                    getDrawableFromResource(this.itemIv, R.drawable.restaurant_placeholder));
            // app:badges="@{menuItem.badges}" app:position="@{0}" (1 and 2 for the others)
            BadgeBinding.showBadge(this.badgeFirst, menuItemBadges, 0);
            // Each badge view receives the whole list together with its own index, 0, 1 or 2.
            BadgeBinding.showBadge(this.badgeSecond, menuItemBadges, 1);
            BadgeBinding.showBadge(this.badgeThird, menuItemBadges, 2);
        }
        // Example: with flags 0x4, 0x4 & 0x25 is 4, so the price is rebuilt from the prices read
        // above and the new calorie setting.
        if ((dirtyFlags & 0x25L) != 0) {
            // app:prices="@{menuItem.prices}" app:displayCalories="@{isDisplayCalories}"
            PriceBinding.showPrice(this.itemPrice, menuItemPrices, isDisplayCalories);
        }
        // 0x30 pairs isNoPic with invalidate-all; the picture load above depends only on the
        // menuItem bit, so hiding the view does not skip the load.
        if ((dirtyFlags & 0x30L) != 0) {
            // app:visibleGone="@{!isNoPic}"
            BindingAdapters.showHide(this.itemIv, !isNoPic);
        }
        // The fallback colour is resolved from resources through the button itself and handed over
        // with the accent colour string, which may be null.
        if ((dirtyFlags & 0x22L) != 0) {
            // app:brandColorBack="@{companyAccentColor}" app:brandColorDefault="@{@color/mgn_primary}"
            BrandBinding.setBrandColorBackGround(this.btnAdd, companyAccentColor,
                    getColorFromResource(this.btnAdd, R.color.mgn_primary));
        }
        // Kept apart from the colour block so that toggling ordering (bit 0x8) only changes
        // visibility: 0x8 & 0x22 is 0, while 0x8 & 0x28 is 8.
        if ((dirtyFlags & 0x28L) != 0) {
            // app:visibleGone="@{!isOrderDisabled}"
            BindingAdapters.showHide(this.btnAdd, !isOrderDisabled);
        }
    }

    @NonNull
    public static ListItemMenuItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root whose tag is not this layout's fails here with a RuntimeException before any view
        // lookup.
        if (!"layout/list_item_menu_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemMenuItemBinding(bindingComponent, view);
    }
}
