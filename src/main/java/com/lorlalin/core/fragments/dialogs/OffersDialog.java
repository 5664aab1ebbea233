/*
 * A DialogFragment that pages through offers in a ViewPager, with a dot indicator and a close
 * icon. The rewards, promotions and brand are set through setters and read in onViewCreated, so
 * they must be set before the view is built. One page is created per reward and then one per
 * promotion, all with the same brand. onResume sizes the window and clears its background.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorlalin.core.R;
import com.lorlalin.core.adapters.OffersAdapter;
import com.lorlalin.core.api.model.CardReward;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Promotions;
import com.lorlalin.core.fragments.OffersFragment;
import com.lorlalin.core.ui.widgets.CirclePageIndicator;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OffersDialog extends DialogFragment {
    /**
     * Held only in fields; a null list adds no pages.
     */
    private List<CardReward>rewardList;
    private List<Promotions>promos;
    private CompanyBrand brand;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // Sets the enter and exit animation style on the window of the default dialog.
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.setCancelable(false);
        return dialog;
    }

    public void setPromos(List<Promotions> promos) {
        this.promos = promos;
    }

    public void setRewardList(List<CardReward>rewardList) {
        this.rewardList = rewardList;
    }

    public void setBrand(CompanyBrand brand) {
        this.brand = brand;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width is the display width minus 20 dp, and height is 80% of the display height,
        // truncated. For example, a 1920 px tall display gives 1536 px.
        int width = Utils.getDisplayWidth(getActivity()) - Utils.dpToPx(getActivity(), 20);
        int height = (int) (Utils.getDisplayHeight(getActivity()) * 0.8);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(width, height);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        CirclePageIndicator indicators = (CirclePageIndicator) view.findViewById(R.id.indicators);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        FrameLayout indicatorsFl = (FrameLayout) view.findViewById(R.id.fl_indicator);
        // Pages are ordered as all rewards first, then all promotions. For example, 2 rewards and
        // 1 promotion give 3 pages.
        ArrayList<Fragment> fragments = new ArrayList<>();
        if (rewardList!=null) {
            for (CardReward cardReward : rewardList) {
                OffersFragment fragment = OffersFragment.newInstance(brand, cardReward);
                fragments.add(fragment);
            }
        }
        if (promos!=null) {
            for (Promotions promo : promos) {
                OffersFragment fragment = OffersFragment.newInstance(brand, promo);
                fragments.add(fragment);
            }
        }
        // Uses the child fragment manager, because the page fragments are nested inside this
        // dialog fragment.
        OffersAdapter adapter = new OffersAdapter<>(getChildFragmentManager(), getContext(), fragments);
        pager.setAdapter(adapter);

        // With zero or one page, both the indicator and its frame are GONE; with two or more, the
        // indicator is coloured, bound to the pager and given a 5 dp radius.
        if (fragments.size() > 1) {
            indicatorsFl.setVisibility(View.VISIBLE);
            indicators.setVisibility(View.VISIBLE);
            indicators.setFillColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
            indicators.setPageColor(ContextCompat.getColor(getContext(), R.color.option_unselected_dot_color));
            indicators.setViewPager(pager);
            indicators.setRadius(Utils.dpToPx(getContext(), 5));
        } else {
            indicatorsFl.setVisibility(View.GONE);
            indicators.setVisibility(View.GONE);
        }
        // The close icon is the only control here that dismisses the dialog.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
