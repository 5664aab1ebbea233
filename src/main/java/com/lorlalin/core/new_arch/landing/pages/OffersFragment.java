/*
 * Shows the customer's offers in a two-column grid, with an empty-state image and text when there
 * are none. Views and the adapter are built in onCreateView, then onActivityCreated obtains the
 * view model and attaches observers, so the observers can rely on those views existing. Offers
 * load only after the customer observer finds a non-guest customer, looks up the loyalty program
 * and sets the view model's trigger. The paged list, footer network state and refresh state then
 * flow from that trigger into the adapter and spinner, and tapping an offer opens the detail
 * screen with a shared-element transition.
 */
package com.lorlalin.core.new_arch.landing.pages;

import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;
import android.arch.lifecycle.Observer;
import android.arch.paging.PagedList;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.OffersDeatilActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.new_arch.ViewModelInjection;
import com.lorlalin.core.new_arch.data.source.NetworkState;
import com.lorlalin.core.new_arch.data.source.local.db.Offer;
import com.lorlalin.core.new_arch.data.source.mappers.CustomerMapper;
import com.lorlalin.core.new_arch.details.TransitionHelper;
import com.lorlalin.core.new_arch.landing.LandingFragment;

public class OffersFragment extends LandingFragment implements OffersContract.View, LifecycleRegistryOwner {

    /**
     * The fragment is its own lifecycle owner, and every observer below is registered against this
     * registry through getLifecycle.
     */
    private final LifecycleRegistry mRegistry = new LifecycleRegistry(this);
    private OffersContract.Presenter mPresenter;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mBack;
    private View mBackText;
    private OffersAdapter mAdapter;
    private OffersViewModel mViewModel;
    /**
     * Set on the first offers delivery so that this delivery triggers exactly one refresh.
     */
    private boolean DoNotRefreshData;

    public static OffersFragment newInstance() {
        return new OffersFragment();
    }

    @Override
    public int getPageTitle() {
        return R.string.offers;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_offer, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mBack = view.findViewById(R.id.iv_back);
        mBackText = view.findViewById(R.id.iv_back_text);

        mRecyclerView = view.findViewById(R.id.rv_offers);
        mRecyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
        mRecyclerView.setItemAnimator(null);
        mAdapter = new OffersAdapter(new OffersAdapter.OfferClickCallback() {
            @Override
            public void onClick(Offer offer) {
                showDetail(offer);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    private void showDetail(Offer offer) {
        Intent intent = new Intent(getContext(), OffersDeatilActivity.class);
        // The detail screen receives the promotion flag, the offer converted to the older model by
        // CustomerMapper, and a menu type of none.
        intent.putExtra("isPromotion", offer.isPromotion());
        intent.putExtra("CardOffer", CustomerMapper.mapToOld(offer));
        intent.putExtra("menuType", Consts.MENU_TYPE_NONE);
        transitionTo(intent);
    }

    void transitionTo(Intent i) {
        // Participants come from TransitionHelper for the host activity and become the
        // scene-transition options passed with the intent.
        Pair<View, String>[] pairs = TransitionHelper.createSafeTransitionParticipants(getActivity(), true);
        ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pairs);
        startActivity(i, transitionActivityOptions.toBundle());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is assigned here, so notifyAccountChanged and clearOffers need this step
        // to have run first.
        mViewModel = ViewModelInjection.provideOffersViewModel(getActivity());
        initSwipeToRefresh(mViewModel);
        initAdapter(mViewModel);

    }

    public void initAdapter(final OffersViewModel viewModel) {
        viewModel.getOffers().observe(this, new Observer<PagedList<Offer>>() {
            @Override
            public void onChanged(@Nullable PagedList<Offer> offers) {
                // A null or empty list shows the back image and text and hides the grid with
                // INVISIBLE, which keeps its layout space. The list, null included, is still
                // passed to the adapter.
                if (offers != null && offers.size() > 0) {
                    mBack.setVisibility(View.GONE);
                    mBackText.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    mBack.setVisibility(View.VISIBLE);
                    mBackText.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.INVISIBLE);
                }
                mAdapter.setList(offers);
                // Refresh once, on the first delivered list
                if (!DoNotRefreshData) {
                    DoNotRefreshData = true;
                    viewModel.refresh();
                }
            }
        });

        viewModel.getCustomer().observe(this, new Observer<Customer>() {
            @Override
            public void onChanged(@Nullable final Customer customer) {
                // Null or guest customers set no trigger, so no offers load for them.
                if (customer == null || customer.isGuest())
                    return;
                // The customer is captured as final so the async program callback can pair its id
                // with the loyalty program id. A failed lookup is ignored and leaves any earlier
                // trigger in place.
                viewModel.getAllPaymentPrograms(new LoadDataCallback<PaymentCardProgram>() {
                    @Override
                    public void onDataLoaded(PaymentCardProgram program) {
                        viewModel.setOfferTrigger(program.getProgramId(), customer.getId());
                    }

                    @Override
                    public void onDataNotAvailable(String error) {
                    }
                });
            }
        });

        viewModel.getNetworState().observe(this, new Observer<NetworkState>() {
            @Override
            public void onChanged(@Nullable NetworkState networkState) {
                // Network state drives the adapter's trailing status row.
                mAdapter.setNetworkState(networkState);
            }
        });
    }

    public void initSwipeToRefresh(final OffersViewModel viewModel) {
        viewModel.getRefreshState().observe(this, new Observer<NetworkState>() {
            @Override
            public void onChanged(@Nullable NetworkState networkState) {
                // The spinner shows only while the refresh state is the loading instance, compared
                // by reference. A pull-to-refresh asks the current listing to reload.
                mSwipeRefreshLayout.setRefreshing(networkState == NetworkState.loading());
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                viewModel.refresh();
            }
        });
    }

    @Override
    public void setPresenter(OffersContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public int getViewId() {
        return ViewTypes.OFFERS_VIEW;
    }

    @NonNull
    @Override
    public LifecycleRegistry getLifecycle() {
        return mRegistry;
    }

    @Override
    public void notifyAccountChanged() {
        // Both calls delegate to the current listing through the view model and do nothing before
        // a listing exists.
        mViewModel.refresh();
    }

    @Override
    public void clearOffers() {
        mViewModel.clear();
    }
}
