package com.lorlalin.core.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lorlalin.core.R;
import com.lorlalin.core.fragments.CardItemFragment;
import com.lorlalin.core.utils.CarouselLinearLayout;

import java.util.ArrayList;

/**
 * Fragment pager for the card carousel. It also listens to its own pager to resize pages while
 * scrolling. The owner's balance follows the selected page.
 */
public class CarouselPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener
{

	private FragmentManager fragmentManager;
	private float scale;
	private Context context;
	private CardsOwner owner;
	private ArrayList<String> imageLink;
	public static final float BIG_SCALE = 1.0f;
	public static final float SMALL_SCALE = 0.85f;
	public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;

	/** The screen or fragment whose pager shows the cards: MyCardsActivity, MyCardsFragment. */
	public interface CardsOwner
	{
		ViewPager getCardsPager();

		void setBalance(int position);
	}

	public CarouselPagerAdapter(Context context, CardsOwner owner, FragmentManager fm, ArrayList<String> imageLink)
	{
		super(fm);
		fragmentManager = fm;
		this.context = context;
		this.owner = owner;
		this.imageLink = imageLink;
	}

	@Override
	public Fragment getItem(int position)
	{
		// Only page 0 starts at full size; every other page starts at 0.85. A null or empty list
		// throws at the modulo, the exception is printed, and the position is used unchanged.
		try
		{
			// make the first pager bigger than others
			if (position == 0)
				scale = BIG_SCALE;
			else
				scale = SMALL_SCALE;
			position = position % imageLink.size();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return CardItemFragment.newInstance(context, position, scale, imageLink);
	}

	@Override
	public int getCount()
	{
		return (this.imageLink != null) ? this.imageLink.size() : 0;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		try
		{
			if (getCount() > 1 && positionOffset >= 0f && positionOffset <= 1f)
			{
				CarouselLinearLayout cur = getRootView(position);
				CarouselLinearLayout next = getRootView(position + 1);

				// Linear blend: at offset 0.4 the current page scales to 1 - 0.15*0.4 = 0.94 and
				// the next to 0.85 + 0.15*0.4 = 0.91.
				cur.setScaleBoth(BIG_SCALE - DIFF_SCALE * positionOffset);
				next.setScaleBoth(SMALL_SCALE + DIFF_SCALE * positionOffset);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	@Override
	public void onPageSelected(int position)
	{
		owner.setBalance(position);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	private CarouselLinearLayout getRootView(int position)
	{
		return (CarouselLinearLayout)fragmentManager.findFragmentByTag(this.getFragmentTag(position)).getView().findViewById(R.id.root_container);
	}

	/**
	 * Rebuilds FragmentPagerAdapter's tag "android:switcher:<pager id>:<item id>". It matches only
	 * while getItemId returns the position and the owner's pager is the one this adapter is
	 * attached to.
	 */
	private String getFragmentTag(int position)
	{
		return "android:switcher:" + owner.getCardsPager().getId() + ":" + position;
	}
}
