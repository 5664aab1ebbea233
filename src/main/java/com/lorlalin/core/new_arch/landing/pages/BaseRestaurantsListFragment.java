/*
 * A shared fragment for landing pages that show restaurants in a RecyclerView with pull-to-refresh
 * and endless paging. The host activity must implement AllRestaurantsFragmentInteraction; it
 * supplies the presenter and opens restaurant details. The presenter drives the page through the
 * contract methods, and lifecycle and user events flow back to it. onResume marks the page ready
 * and loads it, onPause clears the flag, scrolling asks for more pages and a swipe refreshes. On a
 * first show the list stays hidden until animateAppear has cached the images and slides the rows
 * in.
 */
package com.lorlalin.core.new_arch.landing.pages;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.new_arch.landing.LandingFragment;
import com.lorlalin.core.activities.landing.new_vision.pages.adapter.EndlessRecyclerViewScrollListener;
import com.lorlalin.core.new_arch.landing.pages.adapter.FixedLinearLayoutManager;
import com.lorlalin.core.new_arch.landing.pages.adapter.ItemClickListener;
import com.lorlalin.core.new_arch.landing.pages.adapter.RepositoriesRecyclerAdapter;
import com.lorlalin.core.new_arch.landing.pages.adapter.RepositoryViewHolder;
import com.lorlalin.core.new_arch.landing.pages.adapter.VerticalSpaceItemDecoration;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.Utils;

import java.util.Iterator;
import java.util.List;

public abstract class BaseRestaurantsListFragment extends LandingFragment
    implements
    BaseRestaurantsListContract.View,
    android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener,
    SingleRestaurantFragment.OnSingleRestaurantFragmentListener {

  private static final String TAG = BaseRestaurantsListFragment.class.getSimpleName();
  /**
   * Set by setPresenter, or taken from the host in onCreateView if still null; onResume and
   * onPause dereference it.
   */
  protected BaseRestaurantsListContract.Presenter mPresenter;
  private RecyclerView mRecyclerView;
  private RepositoriesRecyclerAdapter mAdapter;
  private FixedLinearLayoutManager mLayoutManager;
  private View mView;
  private SwipeRefreshLayout mRefreshSl;
  private EndlessRecyclerViewScrollListener mScrollListener;
  private AllRestaurantsFragmentInteraction mListener;

  /**
   * Prefetches images one at a time. Each Picasso fetch recurses on the same iterator whether it
   * succeeds or fails, so a download starts only after the previous one ends. When the iterator is
   * empty the callable runs, at once for an empty list. If the context is lost midway, the chain
   * stops and the callable never runs. Exceptions from the callable are printed and swallowed.
   */
  private void warmUpImageCache(Iterator<DigitalAsset> iterator, WarmUpInteraction callable) {
    if (getContext() == null) return;
    if (iterator.hasNext()) {
      DigitalAsset digitalAsset = iterator.next();
      String imagePath = ImageUtils.getImageD2XFullPath(getContext(), digitalAsset);

      Picasso.with(getContext()).load(imagePath).fetch(new Callback() {

        @Override
        public void onSuccess() {
          warmUpImageCache(iterator, callable);
        }

        @Override
        public void onError() {
          warmUpImageCache(iterator, callable);
        }
      });
    } else {
      try {
        callable.onCacheReady();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void scrollToPosition(int position) {
    if (mRecyclerView != null) {
      mRecyclerView.smoothScrollToPosition(position);
      Log.d(TAG, "scrollToPosition: ");
    }
  }

  @Override
  public boolean isViewCreated() {
    // Only onCreateView assigns mView, so once it has run this stays true.
    return mView != null;
  }

  public abstract void logChild(String message);

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // The host must implement AllRestaurantsFragmentInteraction; a failed cast is rethrown with
    // the context named, so the fragment fails on attach.
    try {
      mListener = (AllRestaurantsFragmentInteraction) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(
          context.toString()
              + " must implement AllRestaurantsFragmentInteraction");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.d(TAG, "onCreateView: BaseRestaurantsListFragment:");
    mView = inflater.inflate(R.layout.fragment_restaurant_list, container, false);
    Log.d(TAG, "onCreateView: BaseRestaurantsListFragment view == null = " + (mView == null));

    mRefreshSl = (SwipeRefreshLayout) mView.findViewById(R.id.refresh_srl);
    //Setup the SwipeRefreshLayout
    mRefreshSl.setOnRefreshListener(this);

    // Needs onAttach to have set mListener first; a presenter already given through setPresenter
    // is kept.
    if (mPresenter == null) {
      mPresenter = mListener.getPresenter();
    }

    mRecyclerView = (RecyclerView) mView.findViewById(R.id.restaurants_rv);

    // Only a fresh page, with no adapter yet and no restored state, starts transparent with the
    // refresh spinner on. setListVisible or animateRecyclerViewAppear reveals it later. Otherwise
    // the background is set at once.
    if (mAdapter == null && savedInstanceState == null) {
      mRecyclerView.setAlpha(0);
      mRefreshSl.setRefreshing(true);
    } else {
      mRecyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_item_bg));
    }

    // The adapter is rebuilt on every view creation and is bound to this page's view id.
    mAdapter = new RepositoriesRecyclerAdapter(mPresenter, getViewId());
    mLayoutManager = new FixedLinearLayoutManager(getContext());
    mRecyclerView.setLayoutManager(mLayoutManager);
    // A 4 dp gap between rows, converted to pixels for the screen density.
    mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(Utils.dpToPx(getContext(), 4)));
    mRecyclerView.setHasFixedSize(true); // improve performance when changing content

    mScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
      @Override
      public void onLoadMore(int page, final int totalItemsCount, final RecyclerView view) {

        Log.d(TAG, "onLoadMore: totalCount: " + totalItemsCount);

        // workaround: with a single item, only reset the paging state
        if (totalItemsCount == 1) {
          mScrollListener.resetState();
          return;
        }

        if (totalItemsCount == 0) {
          //no need to request even 1st page
          return;
        }

        // Only a page shown to the user asks for the next page.
        if (!BaseRestaurantsListFragment.this.getUserVisibleHint()) {
          return;
        }

        mPresenter.onNeedMoreRestaurants(page);
      }
    };

    mRecyclerView.addOnScrollListener(mScrollListener);
    mRecyclerView.setAdapter(mAdapter);


    return mView;
  }

  @Override
  public void setListVisible(boolean visible) {
    // Alpha only hides the list; it still takes its layout space.
    mRecyclerView.setAlpha(visible ? 1 : 0);
    mRecyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_item_bg));
  }

  @Override
  public void removeScrollListener() {
    mRecyclerView.removeOnScrollListener(mScrollListener);
  }

  @Override
  public void addScrollListener() {
    // remove first so the listener is never registered twice
    mRecyclerView.removeOnScrollListener(mScrollListener);
    mRecyclerView.addOnScrollListener(mScrollListener);
  }

  @Override
  public void setPresenter(BaseRestaurantsListContract.Presenter presenter) {
    mPresenter = presenter;
  }

  @Override
  public boolean isActive() {
    return isAdded() && getActivity() != null;
  }

  @Override
  public void setRefreshingLoading(boolean show) {
    if (mRefreshSl != null) {
      mRefreshSl.setRefreshing(show);
    }
  }

  @Override
  public void setAdapterProgress(boolean show) {
    // The adapter takes the inverse flag, so show=true clears hide.
    mAdapter.setHideProgressBar(!show);
  }

  @Override
  public void refreshList() {
    mAdapter.notifyDataSetChanged();
  }

  @Override
  public void showUpdatedAdapter(DiffUtil.DiffResult diffResult) {
    if (mAdapter != null) {
      mAdapter.dispatchUpdates(diffResult);
    }
  }

  @Override
  public void showDetails(Restaurant restaurant, int position, boolean isUsePicForTransition) {
    if (isUsePicForTransition) {
      // The transition view comes from the row at that position; if that row is not laid out, no
      // details are shown at all.
      View view = mLayoutManager.findViewByPosition(position);
      if (view != null) {
        View restaurantLogoIv = view.findViewById(R.id.restaurant_iv);
        mListener.onShowDetails(restaurant, restaurantLogoIv, true);
      }
    } else {
      mListener.onShowDetails(restaurant, null, false);
    }
  }

  @Override
  public void resetScrollingListener() {
    if (this.mScrollListener != null) {
      this.mScrollListener.resetState();
    }
  }

  @Override
  public void refreshListItem(int position) {
    mAdapter.notifyItemChanged(position);
  }

  @Override
  public void animateAppear(List<DigitalAsset> assetsToPrefetch,
                            final ImageWarmUpListener imageWarmUpListener) {

    // The rows animate in and the listener is told only after every image fetch has ended.
    warmUpImageCache(assetsToPrefetch.iterator(), new WarmUpInteraction() {
      @Override
      public void onCacheReady() {
        BaseRestaurantsListFragment.this.animateRecyclerViewAppear();
        imageWarmUpListener.onImageWarmedUp();
      }
    });
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
  }

  @Override
  public void showSingleView(boolean showSingle) {
    if (showSingle) {
      // commitAllowingStateLoss lets this run after the activity has saved its state, but the
      // change is lost if that state is restored.
      getChildFragmentManager()
          .beginTransaction()
          .replace(R.id.single_restaurant_fl, SingleRestaurantFragment.newInstance())
          .commitAllowingStateLoss();
    } else {
      Fragment singleRestaurantFragment = getChildFragmentManager()
          .findFragmentById(R.id.single_restaurant_fl);
      // Nothing is removed when no single-restaurant fragment is present.
      if(singleRestaurantFragment != null){
        getChildFragmentManager().beginTransaction().remove(singleRestaurantFragment).commitAllowingStateLoss();
      }
    }
  }

  protected void animateRecyclerViewAppear() {


    // Posting with zero delay runs on a later pass of this thread's looper, after the rows have
    // been laid out, so the visible range can be read.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (mRecyclerView == null) {
          return;
        }

        int start = mLayoutManager.findFirstVisibleItemPosition();
        int end = mLayoutManager.findLastVisibleItemPosition();
        Log.i("Start: ", String.valueOf(start));
        Log.i("End: ", String.valueOf(end));

        final int DURATION = 150;
        final int DELAY = 150;
        int displayWidth = Utils.getDisplayWidth(getContext());

        for (int i = start; i <= end; i++) {
          Log.i("Animatining: ", String.valueOf(i));

          // Rows without a bound holder are skipped.
          RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(i);
          if (holder != null) {
            View v = holder.itemView;
            v.setAlpha(0);
            PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, displayWidth, 0);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v, translationX, alpha);
            animator.setDuration(DURATION);
            // stagger the items one after another
            animator.setStartDelay(i * DELAY);
            animator.setInterpolator(new DecelerateInterpolator());
            // Only the last visible row gets a listener, so the background is set once after the
            // final row ends; the check covers a fragment detached by then.
            if (i == end) {
              animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                  if (mRecyclerView != null && getContext() != null) {
                    mRecyclerView.setBackgroundColor(ContextCompat
                        .getColor(getContext(), R.color.menu_item_bg));
                  }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
              });
            }

            animator.start();
          }
        }
        // Each row keeps alpha 0 until its delayed animator starts, so showing the container now
        // does not flash them.
        mRecyclerView.setAlpha(1);
      }
    }, 0);
  }

  @Override
  public void onResume() {
    super.onResume();
    logChild("onResume()");
    // Marks this page ready before asking the presenter to load it; both calls are keyed by this
    // page's view id.
    mPresenter.setViewReadyFlag(true, getViewId());
    mPresenter.loadRestaurants(getViewId());
  }

  @Override
  public void onPause() {
    super.onPause();
    logChild("onPause");
    // Once cleared, the presenter's isViewReady reports this page as not ready while it is paused.
    mPresenter.setViewReadyFlag(false, getViewId());
  }

  @Override
  public void onChildAttachViewHolder(RepositoryViewHolder holder) {
    // Always binds as row 0 of this page's data.
    mPresenter.onBindRepositoryRowViewAtPosition(0, holder, getViewId());
  }

  @Override
  public ItemClickListener getItemClickCallback() {
    return mPresenter.onItemClick(getViewId());
  }

  @Override
  public void onRefresh() {
    mPresenter.onRefreshRestaurantList();
  }

  /**
   * The host activity must implement this; onAttach checks it.
   */
  public interface AllRestaurantsFragmentInteraction {

    void onShowDetails(Restaurant restaurant, View view, boolean isUsePicForTransition);

    BaseRestaurantsListContract.Presenter getPresenter();
  }

  /**
   * The single callback that warmUpImageCache fires after its last image fetch.
   */
  public interface WarmUpInteraction {

    void onCacheReady();
  }
}
