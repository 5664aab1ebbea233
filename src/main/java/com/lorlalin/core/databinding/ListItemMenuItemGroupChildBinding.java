/*
 * Binds one group row of a menu and ties its selected state to a shared ObservableInt holding the
 * chosen group id. Plain setters store values, mark dirty bits and request a rebind. The
 * observable is also registered, so a set() on it from elsewhere reaches onFieldChange, marks the
 * same bit and rebinds without any setter call. executeBindings compares the observable's value
 * with the group's id to set the selected state, and routes the picture to the small or the large
 * image view. bind() refuses roots without this layout's tag.
 */
package com.lorlalin.core.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.databinding.library.baseAdapters.BR;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItemGroup;
import com.lorlalin.core.new_arch.binding.PicassoBinding;
import com.lorlalin.core.new_arch.menu.BindingAdapters;

import java.util.List;

/**
 * Binding of res/layout/list_item_menu_item_group_child.xml (MenuItemGroupAdapter): one group of
 * a menu with its picture, small or large, and its name. The row is shown selected while the
 * shared selectedGroupId holds this group's id, and follows changes of that id.
 */
public class ListItemMenuItemGroupChildBinding extends ViewDataBinding {

    @NonNull
    public final ImageView groupIv;
    @NonNull
    public final TextView groupName;
    @NonNull
    public final ImageView groupSmallIv;
    @NonNull
    private final LinearLayout mboundView0;

    // variables
    @Nullable
    private Menu mMenu;
    @Nullable
    private MenuItemGroup mMenuItemGroup;
    private boolean mIsSmallImage;
    /**
     * Every row bound to the same instance hears its changes, so one set() can move the selection
     * from one row to another.
     */
    @Nullable
    private ObservableInt mSelectedGroupId;

    // flag 0 (0x1L): selectedGroupId (the observable's value)
    // flag 1 (0x2L): menu
    // flag 2 (0x4L): menuItemGroup
    // flag 3 (0x8L): isSmallImage
    // flag 4 (0x10L): null (invalidate all)
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ListItemMenuItemGroupChildBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The final argument reserves one observable slot, slot 0, which setSelectedGroupId fills.
        super(bindingComponent, root, 1);
        this.mboundView0 = (LinearLayout) root;
        this.mboundView0.setTag(null);
        this.groupIv = (ImageView) root.findViewById(R.id.group_iv);
        this.groupName = (TextView) root.findViewById(R.id.group_name);
        this.groupSmallIv = (ImageView) root.findViewById(R.id.group_small_iv);
        setRootTag(root);
        // Sets only the invalidate-all bit 0x10, which every mask in executeBindings contains, so
        // the first pass sets every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x10L;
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
        boolean variableSet = true;
        if (BR.menu == variableId) {
            setMenu((Menu) variable);
        } else if (BR.menuItemGroup == variableId) {
            setMenuItemGroup((MenuItemGroup) variable);
        } else if (BR.isSmallImage == variableId) {
            setIsSmallImage((Boolean) variable);
        } else if (BR.selectedGroupId == variableId) {
            setSelectedGroupId((ObservableInt) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setMenu(@Nullable Menu menu) {
        this.mMenu = menu;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.menu);
        super.requestRebind();
    }

    @Nullable
    public Menu getMenu() {
        return mMenu;
    }

    public void setMenuItemGroup(@Nullable MenuItemGroup menuItemGroup) {
        this.mMenuItemGroup = menuItemGroup;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.menuItemGroup);
        super.requestRebind();
    }

    @Nullable
    public MenuItemGroup getMenuItemGroup() {
        return mMenuItemGroup;
    }

    public void setIsSmallImage(boolean isSmallImage) {
        this.mIsSmallImage = isSmallImage;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.isSmallImage);
        super.requestRebind();
    }

    /**
     * Registering on slot 0 replaces any observable held there before, so only the latest one is
     * followed; passing null drops the listener and the selection compares against 0.
     */
    public void setSelectedGroupId(@Nullable ObservableInt selectedGroupId) {
        // The observable itself is registered, so a later set() on it rebinds this row.
        updateRegistration(0, selectedGroupId);
        this.mSelectedGroupId = selectedGroupId;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.selectedGroupId);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered field, so any other id reports no change.
        switch (localFieldId) {
            case 0:
                return onChangeSelectedGroupId((ObservableInt) object, fieldId);
        }
        return false;
    }

    private boolean onChangeSelectedGroupId(ObservableInt selectedGroupId, int fieldId) {
        // ObservableInt.set() reports a whole-object change, the only kind accepted here;
        // returning true makes the base class schedule a rebind with bit 0x1 already raised.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MenuItemGroup menuItemGroup = mMenuItemGroup;
        boolean isSmallImage = mIsSmallImage;
        ObservableInt selectedGroupId = mSelectedGroupId;
        String menuItemGroupName = null;
        List<DigitalAsset> menuItemGroupDigitalAssets = null;
        int menuItemGroupId = 0;
        int selectedGroupIdGet = 0;

        // Mask 0x1d covers the selection, the group, the image-size flag and invalidate-all, so
        // the group's fields and the observable's value are read whenever any block below may run.
        if ((dirtyFlags & 0x1dL) != 0) {
            if (menuItemGroup != null) {
                menuItemGroupName = menuItemGroup.getName();
                menuItemGroupDigitalAssets = menuItemGroup.getDigitalAssets();
                menuItemGroupId = menuItemGroup.getId();
            }
            if (selectedGroupId != null) {
                // A null observable leaves selectedGroupIdGet at 0, just as a null group leaves
                // menuItemGroupId at 0.
                selectedGroupIdGet = selectedGroupId.get();
            }
        }
        if ((dirtyFlags & 0x14L) != 0) {
            // android:text="@{menuItemGroup.name}"
            this.groupName.setText(menuItemGroupName);
        }
        // 0x1c covers the group, the size flag and invalidate-all. Toggling isSmallImage alone
        // (0x8) therefore reloads the picture into the other view and swaps which one is shown,
        // while the name block (0x14) is skipped.
        if ((dirtyFlags & 0x1cL) != 0) {
            // The picture goes to the small or the large image view; the other one is removed.
            // app:imageUrl="@{menuItemGroup.digitalAssets}" app:error="@{@drawable/restaurant_placeholder}"
            ImageView shownIv = isSmallImage ? this.groupSmallIv : this.groupIv;
            PicassoBinding.loadImageFromDigitalAssets(shownIv, menuItemGroupDigitalAssets,
                    getDrawableFromResource(shownIv, R.drawable.restaurant_placeholder));
            BindingAdapters.showHide(isSmallImage ? this.groupIv : this.groupSmallIv, false);
            BindingAdapters.showHide(shownIv, true);
        }
        // Example: after selectedGroupId.set(7) the flags are 0x1, and 0x1 & 0x15 is 1, so a row
        // whose group id is 7 becomes selected and a row with id 5 does not. With both the group
        // and the observable null the test is 0 == 0, and the row shows as selected.
        if ((dirtyFlags & 0x15L) != 0) {
            // android:selected="@{selectedGroupId == menuItemGroup.id}"
            this.mboundView0.setSelected(selectedGroupIdGet == menuItemGroupId);
            this.groupName.setSelected(selectedGroupIdGet == menuItemGroupId);
        }
    }

    @NonNull
    public static ListItemMenuItemGroupChildBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any root without this layout's tag fails here with a RuntimeException.
        if (!"layout/list_item_menu_item_group_child_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ListItemMenuItemGroupChildBinding(bindingComponent, view);
    }
}
