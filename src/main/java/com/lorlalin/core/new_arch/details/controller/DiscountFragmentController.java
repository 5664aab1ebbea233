/*
 * Handles callbacks from the discount pages of a restaurant detail screen: it stores the chosen
 * discount on the shared restaurant, starts promo-code entry by QR scan, and rebuilds the discount
 * pager once a promo is accepted. The restaurant is read from an observable holder on each call,
 * so the restaurant currently held there is the one used. A guest or signed-out customer is sent
 * to sign-in first, with this controller registered as the sign-in listener. An accepted code goes
 * to the order manager, and on success the restaurant's promo list grows and every pager page is
 * recreated.
 */
package com.lorlalin.core.new_arch.details.controller;

import android.content.Intent;
import android.databinding.ObservableField;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.activities.SigninActivityFirstScreen;
import com.lorlalin.core.activities.restaurant_detail.RestaurantDetailNewActivity;
import com.lorlalin.core.adapters.PagerStateAdapter;
import com.lorlalin.core.api.model.LoadPromo;
import com.lorlalin.core.api.model.PromoResult;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.DiscountFragment;
import com.lorlalin.core.fragments.controllers.PromoCodeDataController;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.managers.handlers.OnUserSignin;
import com.lorlalin.core.new_arch.data.source.CustomerDataSource;
import com.lorlalin.core.ui.widgets.CirclePageIndicator;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DiscountFragmentController implements DiscountFragment.DiscountFragmentListener,
                                                   OnUserSignin{
    private final BaseActivity mActivity;
    private final ObservableField<Restaurant> mRestaurant;
    private final CustomerDataSource mCustomerRepository;
    /**
     * Starts false and is set to true by onUserSignin; nothing in this class resets it.
     */
    private boolean openAddCardDialog = false;

    private final ViewPager mDiscountPager;

    public DiscountFragmentController(BaseActivity activity, ObservableField<Restaurant> restaurant, CustomerDataSource customerRepository) {
        mActivity = activity;
        mRestaurant = restaurant;
        mCustomerRepository = customerRepository;
        // Looked up once at construction, so the activity's layout must already hold the discount
        // pager; every later method uses this same view.
        mDiscountPager = (ViewPager) activity.findViewById(R.id.discount_pager);
    }

    private Restaurant getRestaurant() {
        return mRestaurant.get();
    }

    private CustomerServiceManager getCustomerManager() {
        return mCustomerRepository.getCustomerServiceManager();
    }

    @Override
    public void currentPosition(int position) {

    }

    @Override
    public void setRestaurantDiscount(RestaurantDiscount discount, boolean flag) {
        // Both values go onto whatever restaurant the holder has right now; an empty holder would
        // make this throw.
        getRestaurant().setRestaurantDiscount(discount);
        getRestaurant().setRestaurantDiscountFlag(flag);
    }

    @Override
    public void storeOffersInCacheAsync(RestaurantDiscount promotions, String discountID) {

    }

    @Override
    public void createPromoCode() {
        // The customer counts as signed out when the manager has no customer or the customer is a
        // guest; only then is sign-in shown instead of the scanner.
        if (getCustomerManager().getCustomer() == null || getCustomerManager().getCustomer().isGuest()) {
            Intent intent = new Intent(mActivity, SignInActivity.class);
            // Registered before the activity starts so the sign-in screen can call onUserSignin
            // back on this controller.
            SigninActivityFirstScreen.setUserSigninListener(this);
            intent.putExtra("open_scanner", true);
            mActivity.startActivity(intent);
        }
        else{
            // One action instance is set on the data controller, and a second one carrying the
            // restaurant as its "restaurant" param goes to scanQRCode; onAction reads that param.
            PromoCodeDataController dataController = mActivity.createDataController(PromoCodeDataController.class);
            dataController.setAction(new PromoCodeReceivedAction());
            dataController.scanQRCode(getRestaurant(), true, ActivityNav.AnimType.SlideFromBottomToTop,
            new PromoCodeReceivedAction().setParam("restaurant", getRestaurant()));
        }
    }

    @Override
    public void onUserSignin() {
        openAddCardDialog = true;
    }

    /**
     * Runs on the detail activity with the scanned result; tNum is sent as the promo code and rId
     * is not read.
     */
    class PromoCodeReceivedAction extends PromoCodeDataController.PromoCodeReceivedAction<RestaurantDetailNewActivity> {
        @Override
        public void onAction(RestaurantDetailNewActivity activity, Fragment targetFragment, PromoCodeDataController fragment, String rId, String tNum) {
            Restaurant restaurant = getParcelableParam("restaurant");
            // The program id stays 0 when the restaurant has no gift program.
            int programId = 0;
            if (restaurant.getGiftProgram() != null) {
                programId = restaurant.getGiftProgram().getProgramId();
            }
            // The brand id is sent as a string, so the restaurant must have a company brand or
            // this throws.
            setPromoCode(programId, tNum, String.valueOf(restaurant.getCompanyBrand().getId()));
        }
    }

    /**
     * The success handler rebuilds the pager from the updated restaurant, while errors are left
     * entirely to the base handler.
     */
    private void setPromoCode(int promoProgramId, final String promoCode, String brandId) {
        final OrderServiceManager orderServiceManager =   mActivity.getOrderManager();
        orderServiceManager.setPromoCode(new LoadPromo(promoProgramId, promoCode), brandId, new RequestStateHandler<PromoResult>(mActivity) {
                    @Override
                    protected void onSuccess(PromoResult result) {
                        // A result with no promo but a validation message shows that message; a
                        // result with neither changes nothing.
                        if (result.getPromo() != null) {
                            // addPromos returns the discount that is appended to the promo list
                            // below.
                            RestaurantDiscount discount = getRestaurant().addPromos(result.getPromo());
                            List<RestaurantDiscount> pageDiscounts = new ArrayList<>();
                                // Page order is an optional "Promo1" page when the gift program
                                // supports promos, then all promos including the new one, then the
                                // regular discounts; for example a supporting program, one earlier
                                // promo and two discounts give 1 + 2 + 2 = 5 pages.
                                if (getRestaurant().getGiftProgram() != null && getRestaurant().getGiftProgram().isSupportPromosFlag()) {
                                    RestaurantDiscount promoDiscount = new RestaurantDiscount();
                                    promoDiscount.setType("Promo1");
                                    pageDiscounts.add(promoDiscount);
                                }
                                List<RestaurantDiscount> promos = getRestaurant().getPromos();
                                // A missing promo list is replaced by a new one so the new
                                // discount can be added and stored back with setPromos.
                                if (promos == null) {
                                    promos = new ArrayList<>();
                                }
                                promos.add(discount);
                                if (promos != null && !promos.isEmpty()) {
                                    pageDiscounts.addAll(promos);
                                }
                                if(getRestaurant().getDiscounts()!=null && !getRestaurant().getDiscounts().isEmpty()){
                                    pageDiscounts.addAll(getRestaurant().getDiscounts());
                                }
                                // Written back so the restaurant keeps the added promo even when
                                // the list was created just above.
                                getRestaurant().setPromos(promos);


                            List<Fragment> fragments = new ArrayList<>();
                            for (int i = 0; i < pageDiscounts.size(); i++) {
                                RestaurantDiscount pageDiscount = pageDiscounts.get(i);
                                // Every page gets the whole list and its own index, which a tap
                                // on the page checks.
                                fragments.add( DiscountFragment.newInstance(getRestaurant(), pageDiscount, pageDiscounts, i));
                            }

                            // The pager must already have a PagerStateAdapter; all its fragments
                            // are replaced and the adapter is notified so the pages are rebuilt.
                            PagerStateAdapter discountPagerAdapter = (PagerStateAdapter) mDiscountPager.getAdapter();
                            discountPagerAdapter.setFragments(fragments);
                            discountPagerAdapter.notifyDataSetChanged();

                            CirclePageIndicator pageIndicator = (CirclePageIndicator) mActivity.findViewById(R.id.pageIndicator_discount);
                            // The dots show only with two or more pages, with a radius of 5 dp
                            // turned into pixels.
                            if (fragments.size() > 1) {
                                pageIndicator.setVisibility(View.VISIBLE);
                                pageIndicator.setFillColor(mActivity.getResources().getColor(R.color.option_selected_dot_color));
                                pageIndicator.setPageColor(mActivity.getResources().getColor(R.color.option_unselected_dot_color));
                                pageIndicator.setViewPager(mDiscountPager);
                                pageIndicator.setRadius(Utils.dpToPx(mActivity, 5));
                            } else {
                                pageIndicator.setVisibility(View.GONE);
                            }

                        } else if (!TextUtils.isEmpty(result.getValidationMessage())) {
                            showErrorAlert(result.getValidationMessage());

                        }
                    }

                    @Override
                    protected void onError(RequestContext rCtx, ResponseError error) {
                        super.onError(rCtx, error);
                    }
                });
    }




    /**
     * Hides the check mark on each discount page whose discount differs from the given one and
     * leaves the matching page as it is; pages whose view is null are skipped.
     */
    @Override
    public void unCheckDiscountExcept(RestaurantDiscount discounts) {
        if (mDiscountPager != null) {
            PagerStateAdapter pagerAdapter = (PagerStateAdapter) mDiscountPager.getAdapter();
            if (pagerAdapter != null) {
                int pagerSize = pagerAdapter.getCount();
                for (int i = 0; i < pagerSize; i++) {
                    Fragment fragment = pagerAdapter.getItem(i);
                    if (fragment instanceof DiscountFragment) {
                        // getItem only serves the type test, while instantiateItem returns the
                        // fragment the pager holds for that position, whose view is changed.
                        DiscountFragment fr = (DiscountFragment) pagerAdapter.instantiateItem(mDiscountPager, i);
                        if (fr != null && !fr.getDiscount().equals(discounts)) {
                            View v = fr.mView;
                            if (v != null) {
                                ImageView checkImage = (ImageView) v.findViewById(R.id.discount_check_mark);
                                checkImage.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }
}
