/*
 * Shows one reward's description in a card sized to 65% of the display width. The reward travels
 * in the arguments under BUNDLE_REWARD.
 */
package com.lorlalin.core.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Reward;
import com.lorlalin.core.utils.Utils;

public class RewardsFragment extends BaseFragment {
	public static final String BUNDLE_REWARD = "reward";

	public static RewardsFragment newInstance(Reward reward) {
		RewardsFragment rewardsFragment = new RewardsFragment();
		Bundle args = new Bundle();
		args.putParcelable(BUNDLE_REWARD, reward);
		rewardsFragment.setArguments(args);
		return rewardsFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		Bundle args = getArguments();
		Reward reward = args.getParcelable(BUNDLE_REWARD);
		View view = inflater.inflate(R.layout.reward_fragment, null);
		RelativeLayout rewardMainLay = (RelativeLayout) view.findViewById(R.id.reward_main_lay);
		TextView rewardDescription = (TextView) view.findViewById(R.id.reward_description);
		rewardDescription.setText(reward.getDescription());
		// The cast requires the card's parent in reward_fragment to be a FrameLayout. The width is
		// truncated after multiplying, so for example a 1080 px display gives 702 px.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rewardMainLay.getLayoutParams();
		lp.width = (int) (Utils.getDisplayWidth(getContext())*0.65);
		rewardMainLay.setLayoutParams(lp);
		return view;
	}
}
