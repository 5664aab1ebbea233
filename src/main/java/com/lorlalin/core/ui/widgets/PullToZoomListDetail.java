/*
 * Binds a pull-to-zoom list's zoom view and header view to data-binding classes and forwards menu
 * item data and display flags to them. After the superclass call, handleStyledAttributes creates
 * each binding if the matching view is non-null. The public setters write straight into those
 * bindings, so both bindings must be created first.
 */
package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.lorlalin.core.databinding.ListHeadZoomViewNewBinding;
import com.lorlalin.core.databinding.ProfileHeadViewNewBinding;
import com.lorlalin.core.new_arch.data.MenuItemNew;

public class PullToZoomListDetail extends PullToZoomListViewEx {

    private ListHeadZoomViewNewBinding mZoomViewBinding;
    private ProfileHeadViewNewBinding mProfileBinding;

    public PullToZoomListDetail(Context context) {
        super(context);
    }

    public PullToZoomListDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void handleStyledAttributes(TypedArray a) {
        super.handleStyledAttributes(a);

        if(mZoomView != null) {
            mZoomViewBinding = ListHeadZoomViewNewBinding.bind(mZoomView);
        }

        if(mHeaderView != null) {
            mProfileBinding = ProfileHeadViewNewBinding.bind(mHeaderView);
        }
    }

    public void menuItem(MenuItemNew menuItem) {
        // A null item is ignored, and both bindings keep their previous item.
        if (menuItem == null) return;

        mProfileBinding.setMenuItem(menuItem);
        mZoomViewBinding.setMenuItem(menuItem);
    }

    public void isNoRestaurantPicture(Boolean isNoRestaurantPicture) {
        mProfileBinding.setIsNoRestaurantPicture(isNoRestaurantPicture);
        mZoomViewBinding.setIsNoRestaurantPicture(isNoRestaurantPicture);
    }

    /**
     * Calories and loading state go to the header binding only, and the color below goes to the
     * zoom binding only.
     */
    public void isDisplayCalories(Boolean displayCalories) {
        mProfileBinding.setIsDisplayCalories(displayCalories);
    }

    public void isLoading(Boolean isLoading) {
        mProfileBinding.setIsLoading(isLoading);
    }

    public void companyPrimaryColor(Integer companyPrimaryColor) {
        mZoomViewBinding.setCompanyPrimaryColor(companyPrimaryColor);
    }
}
