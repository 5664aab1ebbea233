/*
 * A non-cancelable dialog that pages through a restaurant's discounts with one PromoFragment per
 * entry and a circle indicator below. newInstance packs the discount, the discount list, the start
 * position and the restaurant into the arguments. onCreateView unpacks them, builds the pager and
 * jumps to the start position. onResume sizes the window. setBaseActivity must be called before
 * the view is created, because onCreateView and onOptionsItemSelected use mBaseActivity.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.adapters.PagerAdapter;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.fragments.PromoFragment;
import com.lorlalin.core.ui.FixedSpeedScroller;
import com.lorlalin.core.ui.widgets.CirclePageIndicator;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PromosDialog extends DialogFragment {

    private BaseActivity mBaseActivity;
    /**
     * Unpacked from the arguments in onCreateView and exposed through getRestaurant.
     */
    Restaurant mRestaurant;

    @Override
    public void onResume() {
        super.onResume();
        // The window spans the screen width minus 20dp and 60% of its height. For example, 1080 px
        // wide at 3x density gives 1080 - 60 = 1020, and 1920 px tall gives 1152.
        int width = Utils.getDisplayWidth(getActivity()) - Utils.dpToPx(getActivity(), 20);
        int height = (int) (Utils.getDisplayHeight(getActivity()) * 0.6);
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public static PromosDialog newInstance(Context context, RestaurantDiscount discount, ArrayList<RestaurantDiscount> discounts, int pos, Restaurant restaurant) {
        PromosDialog f = new PromosDialog();
        Bundle args = new Bundle();
        args.putParcelable("discount", discount);
        args.putParcelableArrayList("discounts", discounts);
        args.putInt("pos", pos);
        args.putParcelable("restaurant", restaurant);
        f.setArguments(args);
        return f;
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        mBaseActivity = baseActivity;
    }

    public Restaurant getRestaurant() {
        return mRestaurant;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item finishes the whole host activity, not just this dialog.
        if (id == android.R.id.home) {
            mBaseActivity.finish();
            return true;

        } else if (id == R.id.options_confirm) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Back and outside touches do not dismiss the dialog; only the close button does.
        setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.promos_dialog, null);
        Bundle bundle = getArguments();
        mRestaurant = bundle.getParcelable("restaurant");

        RestaurantDiscount promo = (RestaurantDiscount) bundle.get("discount");
        // The list comes back from the bundle untyped and is cast unchecked to RestaurantDiscount
        // entries.
        List<RestaurantDiscount> promos = (List<RestaurantDiscount>) bundle.get("discounts");
        int pos = bundle.getInt("pos", 0);
        view.findViewById(R.id.dlg_btn_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        List<Fragment> mFragments = new ArrayList<>();
        // Builds one page per discount in list order, so pos indexes this list. An empty list
        // gives an empty pager.
        for (int x = 0; x < promos.size(); x++) {
            mFragments.add(PromoFragment.newInstance(getContext(), mRestaurant, promos.get(x)));
        }
        FixedSpeedScroller scroller = new FixedSpeedScroller(getActivity());
        scroller.applyTo(pager);
        // Using the child fragment manager makes the page fragments belong to this dialog rather
        // than to the activity.
        PagerAdapter mPagerAdapter = new PagerAdapter(getChildFragmentManager(), mFragments);
        pager.setAdapter(mPagerAdapter);
        CirclePageIndicator mPageIndicator = (CirclePageIndicator) view.findViewById(R.id.pageIndicator);
        mPageIndicator.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
        mPageIndicator.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));
        mPageIndicator.setViewPager(pager);
        mPageIndicator.setRadius(Utils.dpToPx(mBaseActivity, 5));
        // Set last, after the adapter and indicator are attached, so both the pager and the
        // indicator start on pos.
        pager.setCurrentItem(pos);
        return view;
    }
}
