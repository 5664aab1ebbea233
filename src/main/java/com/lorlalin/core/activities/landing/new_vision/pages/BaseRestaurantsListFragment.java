/*
 * Shows a restaurant list in a RecyclerView under a SwipeRefreshLayout and acts as the View half
 * of the list contract. The host activity supplies the presenter and opens details; swipes and
 * endless-scroll page requests go to that presenter, which then drives this fragment through the
 * View callbacks. On the first view creation the list stays hidden with the spinner on until
 * animateAppear has prefetched the top logos one at a time with Picasso and then slid the visible
 * rows in from the right. When the presenter reports a single restaurant, a
 * SingleRestaurantFragment is placed in a child container.
 */
package com.lorlalin.core.activities.landing.new_vision.pages;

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
import com.lorlalin.core.activities.landing.new_vision.PagerAdaptedFragment;
import com.lorlalin.core.activities.landing.new_vision.pages.adapter.EndlessRecyclerViewScrollListener;
import com.lorlalin.core.activities.landing.new_vision.pages.adapter.FixedLinearLayoutManager;
import com.lorlalin.core.activities.landing.new_vision.pages.adapter.ItemClickListener;
import com.lorlalin.core.activities.landing.new_vision.pages.adapter.RepositoriesRecyclerAdapter;
import com.lorlalin.core.activities.landing.new_vision.pages.adapter.RepositoryViewHolder;
import com.lorlalin.core.activities.landing.new_vision.pages.adapter.VerticalSpaceItemDecoration;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.Utils;

import java.util.Iterator;
import java.util.List;

/**
 * Also listens to SingleRestaurantFragment; its row binding and click callbacks go through the
 * same presenter as the list.
 */
public abstract class BaseRestaurantsListFragment extends PagerAdaptedFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        BaseRestaurantsListContract.View,
        SingleRestaurantFragment.OnSingleRestaurantFragmentListener {

    private static final String TAG = BaseRestaurantsListFragment.class.getSimpleName();
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Protected so subclasses can reach their presenter; set by setPresenter, or taken from the
     * host in onCreateView only if still null.
     */
    protected BaseRestaurantsListContract.Presenter mPresenter;
    private RepositoriesRecyclerAdapter adapter;
    private FixedLinearLayoutManager layoutManager;
    /**
     * The attached context itself, cast in onAttach; it supplies the presenter and opens the
     * details screen.
     */
    private AllRestaurantsFragmentInteraction interaction;
    /**
     * Rebuilt on every onCreateView; the presenter detaches it when a short page ends paging and
     * reattaches it when a full page arrives.
     */
    private EndlessRecyclerViewScrollListener scrollListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here with a ClassCastException naming
        // the context, rather than at first use.
        try {
            interaction = (AllRestaurantsFragmentInteraction) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AllRestaurantsFragmentInteraction");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_restaurant_list, container, false);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_srl);
        refreshLayout.setOnRefreshListener(this);

        // A presenter given earlier through setPresenter is kept; the host's presenter only fills
        // the gap.
        if (mPresenter == null) {
            mPresenter = interaction.getPresenter();
        }

        recyclerView = (RecyclerView) root.findViewById(R.id.restaurants_rv);
        // adapter is still null only on the first view creation for this fragment instance, so the
        // list starts transparent with the refresh spinner on, waiting for animateAppear or
        // setListVisible. On later creations the list stays visible and gets its background at
        // once.
        if (adapter == null) {
            recyclerView.setAlpha(0);
            refreshLayout.setRefreshing(true);
        } else {
            recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_item_bg));
        }

        // A fresh adapter and layout manager are attached to each new RecyclerView; the adapter
        // reads its rows from the presenter for this page's view id.
        adapter = new RepositoriesRecyclerAdapter(mPresenter, getViewId());
        layoutManager = new FixedLinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        // Rows are spaced 4 dp apart.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(Utils.dpToPx(getContext(), 4)));
        recyclerView.setHasFixedSize(true);
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Log.d(TAG, "onLoadMore: totalCount: " + totalItemsCount);
                // A total of one item is the single-restaurant case, so the listener state is
                // reset and no next page is requested. A page that is not the visible one in the
                // pager does not request more either.
                if (totalItemsCount == 1) {
                    scrollListener.resetState();
                    return;
                }
                if (!getUserVisibleHint()) return;
                mPresenter.onNeedMoreRestaurants(page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.setAdapter(adapter);

        return root;
    }

    @Override
    public void setListVisible(boolean isVisible) {
        // Only the alpha follows the flag; the background color is set in both cases.
        recyclerView.setAlpha(isVisible ? 1 : 0);
        recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_item_bg));
    }

    @Override
    public void removeScrollListener() {
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void addScrollListener() {
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void setPresenter(BaseRestaurantsListContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // The presenter checks this before touching the UI; while the fragment is detached the
        // presenter only updates its cache.
        return isAdded();
    }

    @Override
    public void setRefreshingLoading(boolean isShow) {
        // Null until onCreateView has run, so a presenter call before then is ignored.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(isShow);
        }
    }

    @Override
    public void setAdapterProgress(boolean isShow) {
        // The adapter takes the inverse flag: showing progress means not hiding its progress bar.
        adapter.setHideProgressBar(!isShow);
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showUpdatedAdapter(DiffUtil.DiffResult diffResult) {
        // Guards calls that arrive before the first onCreateView.
        if (adapter != null) {
            adapter.dispatchUpdates(diffResult);
        }
    }

    @Override
    public void showDetails(final Restaurant selected, int position, boolean isAnimate) {
        // isAnimate is true from the presenter when the list has more than one row. The shared
        // image comes from the row's laid-out view; if that row is off screen the lookup gives
        // null and no details are opened.
        if (isAnimate) {
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                View imageView = view.findViewById(R.id.restaurant_iv);
                interaction.onShowDetails(selected, imageView, true);
            }
        } else {
            interaction.onShowDetails(selected, null, false);
        }
    }

    @Override
    public void resetScrollingListener() {
        scrollListener.resetState();
    }

    @Override
    public void refreshListItem(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void animateAppear(List<DigitalAsset> assetsToPrefetch) {
        WarmUpInteraction warmUpInteraction = new WarmUpInteraction() {

            @Override
            public void onCacheReady() {
                animateRecyclerViewAppear();
            }
        };
        prefetchAssets(assetsToPrefetch.iterator(), warmUpInteraction);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void showSingleView(boolean show) {
        // Each show replaces the container with a new instance, so calling it again, as after a
        // favourite toggle, rebuilds the single view from the presenter's data.
        if (show) {
            // Allows the commit even after state has been saved, as the removal branch below does.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.single_restaurant_fl, SingleRestaurantFragment.newInstance())
                    .commitAllowingStateLoss();
        } else {
            // Hiding removes the child only if one is in the container, so repeated hides do
            // nothing.
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.single_restaurant_fl);
            if (fragment != null) {
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Posted with zero delay, so it runs on a later pass of the main loop rather than inside the
     * caller.
     */
    protected void animateRecyclerViewAppear() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null) {
                    // Only rows between the first and last visible positions are animated.
                    int start = layoutManager.findFirstVisibleItemPosition();
                    int end = layoutManager.findLastVisibleItemPosition();
                    Log.i("Start: ", String.valueOf(start));
                    Log.i("End: ", String.valueOf(end));
                    int animDurationMultiple = 150;
                    int width = Utils.getDisplayWidth(getContext());

                    for (int i = start; i <= end; i++) {
                        Log.i("Animatining: ", String.valueOf(i));
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder != null) {
                            View view = viewHolder.itemView;
                            // Each row is made transparent before its delayed start so it does not
                            // show in place before sliding in.
                            view.setAlpha(0);
                            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, width, 0);
                            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1);
                            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhAlpha);
                            animator.setDuration(animDurationMultiple);
                            // The delay counts from adapter position 0, not from start: with rows
                            // 0 to 3 visible the delays are 0, 150, 300 and 450 ms, and the last
                            // row ends at 600 ms.
                            animator.setStartDelay(i * animDurationMultiple);
                            animator.setInterpolator(new DecelerateInterpolator());

                            // set background to the end of animation
                            if (i == end) {
                                // The listener goes only on the last visible row, so the
                                // background is set when the final animation ends; if that row has
                                // no view holder, no background is set here.
                                animator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The fragment may have been detached while the animation
                                        // ran, so both the list and the context are checked.
                                        if (recyclerView != null && getContext() != null) {
                                            recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.menu_item_bg));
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
                    // The list becomes opaque at once; its rows stay transparent until their own
                    // animations run.
                    recyclerView.setAlpha(1);
                }
            }
        }, 0);
    }

    /**
     * Fetches one asset at a time: each Picasso callback, success or error, advances the same
     * iterator, so a failed logo does not stop the chain. When the iterator is empty onCacheReady
     * runs. If the fragment has lost its context the chain stops and onCacheReady is never called.
     */
    private void prefetchAssets(final Iterator<DigitalAsset> iterator, final WarmUpInteraction warmUpInteraction) {
        if (getContext() == null) return;
        if (iterator.hasNext()) {
            DigitalAsset assetsToPrefetch = iterator.next();
            String assetPath = ImageUtils.getImageD2XFullPath(getContext(), assetsToPrefetch);
            Picasso.with(getContext()).load(assetPath).fetch(new Callback() {
                @Override
                public void onSuccess() {
                    prefetchAssets(iterator, warmUpInteraction);
                }

                @Override
                public void onError() {
                    prefetchAssets(iterator, warmUpInteraction);
                }
            });
        } else {
            try {
                // Exceptions from the ready callback are printed rather than passed to the caller,
                // which may be a Picasso callback.
                warmUpInteraction.onCacheReady();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onChildAttachViewHolder(RepositoryViewHolder viewHolder) {
        // Always position 0, because the single view appears only when the list holds exactly one
        // restaurant.
        mPresenter.onBindRepositoryRowViewAtPosition(0, viewHolder, getViewId());
    }

    @Override
    public ItemClickListener getItemClickCallback() {
        // Clicks in the single view use the same kind of listener as list rows, built by the
        // presenter for this page's view id.
        return mPresenter.onItemClick(getViewId());
    }

    @Override
    public void onRefresh() {
        // A swipe only notifies the presenter, which then sets the spinner and paging state.
        mPresenter.onRefreshRestaurantList();
    }

    /**
     * The host activity must implement this, as checked in onAttach.
     */
    public interface AllRestaurantsFragmentInteraction {

        void onShowDetails(Restaurant restaurant, View imageView, boolean isAnimate);

        BaseRestaurantsListContract.Presenter getPresenter();
    }

    /**
     * Signals that logo prefetching has finished, whether each fetch succeeded or not.
     */
    public interface WarmUpInteraction {
        void onCacheReady();
    }

}
