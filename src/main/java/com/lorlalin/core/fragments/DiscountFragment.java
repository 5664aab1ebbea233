/*
 * Renders one discount card in a row of cards, built from arguments holding the restaurant, this
 * card's discount, the full discount list and the card's position. onAttach resolves a
 * DiscountFragmentListener, either from a ControllerInteraction host's discount controller or from
 * the host itself, and every selection change is reported through it. onCreateView sizes the card
 * to 45% of the display width. It decides whether the check mark shows from the restaurant's
 * stored discount id and any selected offer id, and turns "Promo1" cards into a promo-code entry.
 * Tapping a card toggles it through checkDiscount and uncheckDiscount, or opens a dialog of all
 * "Promo" discounts.
 */
package com.lorlalin.core.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.fragments.dialogs.PromosDialog;
import com.lorlalin.core.new_arch.details.controller.ControllerInteraction;
import com.lorlalin.core.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DiscountFragment extends BaseFragment {
    public static final String BUNDLE_DISCOUNT = "discount";
    private static final String BUNDLE_DISCOUNT_LIST = "discount_list";
    public static final String BUNDLE_POSITION = "position";
    public static final String BUNDLE_RESTAURANT = "restaurant";
    public View mView;
    private Context mCtx;
    private RestaurantDiscount mDiscount;
    private DiscountFragmentListener mListener;
    private List<RestaurantDiscount> mDiscountList;
    private int mPosition;
    private ImageView checkMark;
    private Restaurant mRestaurant;

    /**
     * The list is copied into a new ArrayList because putParcelableArrayList takes an ArrayList.
     * The position indexes into that list and also serves as a fallback view id.
     */
    public static DiscountFragment newInstance(Restaurant restaurant, RestaurantDiscount discount, List<RestaurantDiscount> discountList, int position) {
        DiscountFragment fragment = new DiscountFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_RESTAURANT, restaurant);
        args.putParcelable(BUNDLE_DISCOUNT, discount);
        args.putInt(BUNDLE_POSITION, position);
        args.putParcelableArrayList(BUNDLE_DISCOUNT_LIST, new ArrayList<>(discountList));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        try {

            // A host exposing a controller delegates to its discount controller. Any other host
            // must implement the listener itself, or attach fails with a ClassCastException naming
            // the host.
            if(context instanceof ControllerInteraction){
                mListener = ((ControllerInteraction)context).getDiscountController();
            }else{
                mListener = (DiscountFragmentListener) context;
            }

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DiscountFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Fields are read from the arguments on each view creation; without arguments they keep
        // their defaults, so the position is 0.
        Bundle args = getArguments();
        if (args != null) {
            mDiscount = args.getParcelable(BUNDLE_DISCOUNT);
            mDiscountList = args.getParcelableArrayList(BUNDLE_DISCOUNT_LIST);
            mRestaurant = args.getParcelable(BUNDLE_RESTAURANT);
            mPosition = getArguments().getInt(BUNDLE_POSITION);
        }

        final View view = inflater.inflate(R.layout.discounts_fragment, null);
        mCtx = getContext();

        // Gives the root an id from its position when the layout defines none; position 0 leaves
        // the id at 0.
        if (view.getId() == 0) {
            view.setId(mPosition);
        }
        RelativeLayout lay = (RelativeLayout) view.findViewById(R.id.discount_main_lay);
        // The cast requires discount_main_lay to sit in a FrameLayout. The width is 45% of the
        // display, so a 1080 px display gives 486 px.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lay.getLayoutParams();
        lp.width = (int) (Utils.getDisplayWidth(mCtx) * 0.45);
        lay.setLayoutParams(lp);
        TextView descrView = (TextView) view.findViewById(R.id.discount_description);
        checkMark = (ImageView) view.findViewById(R.id.discount_check_mark);
        ImageView discountKindCheckMark = (ImageView) view.findViewById(R.id.discount_kind_checkmark);
        if (mDiscount != null) {
            if (mDiscount.getDescription() != null) {
                descrView.setText(mDiscount.getDescription());
            }

            // The flag icon shows only for the Reward, Promotion, OrderDiscount and ItemDiscount
            // types.
            view.findViewById(R.id.empty_flag_iv).setVisibility(mDiscount.getType().equals("Reward") || mDiscount.getType().equals("Promotion") || mDiscount.getType().equals("OrderDiscount") || mDiscount.getType().equals("ItemDiscount") ? View.VISIBLE : View.GONE);

        }
        if (mDiscount != null && mDiscount.getType() != null) {
            DecimalFormat formatter = new DecimalFormat("#");
            if (mDiscount.valueIsAmount()) {
            }
        }


        Drawable drCheck = mCtx.getResources().getDrawable(R.drawable.discount_corner_check);
        Drawable discountKindCheck = mCtx.getResources().getDrawable(R.drawable.discount_kind_mark);

        // The corner check takes a fixed color, while the kind mark takes the restaurant's accent
        // color.
        drCheck.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.discount_check_color), PorterDuff.Mode.SRC_IN));

        assert discountKindCheck != null;
        discountKindCheck.setColorFilter(new PorterDuffColorFilter(Utils.getAccentColor(mCtx, mRestaurant), PorterDuff.Mode.SRC_IN));

        discountKindCheckMark.setBackground(discountKindCheck);
        // The check mark shows only when this discount's id matches the restaurant's stored
        // discount id. If a selected offer id is also stored, only Reward and Promotion cards keep
        // it. With no restaurant, the layout's default visibility stays.
        if (mRestaurant != null) {

            if (mRestaurant.getRestaurantWithoutCacheCheck() != null) {

                if (mDiscount.getIdWrapped() != null && Utils.equals(mRestaurant.getRestaurantWithoutCacheCheck().getId(), mDiscount.getId())) {
                    if (TextUtils.isEmpty(Utils.getSelectedOfferID(mCtx))) {
                        checkMark.setVisibility(View.VISIBLE);
                    } else {

                        if (mDiscount.getType().equals("Reward") || mDiscount.getType().equals("Promotion")) {
                            checkMark.setVisibility(View.VISIBLE);
                        } else {
                            checkMark.setVisibility(View.GONE);
                        }

                    }
                } else {
                    checkMark.setVisibility(View.GONE);
                }
            } else {
                checkMark.setVisibility(View.GONE);
            }

        }

        // Any stored selected offer id forces Reward and Promotion cards to show as checked. It
        // also clears the restaurant discount through the listener, with isReward set to true.
        if (!TextUtils.isEmpty(Utils.getSelectedOfferID(mCtx)) &&
                (mDiscount.getType().equals("Reward") || mDiscount.getType().equals("Promotion") || mDiscount.getType().equals("Promotion"))) {
            Log.e("selected reward", "selected offer id null promotion");
            checkMark.setVisibility(View.VISIBLE);

            mListener.setRestaurantDiscount(null, true);
        }

        // A Promo1 card becomes a promo-code entry: the prompt string replaces the name set just
        // before it. A plus icon tinted with the bar color calls createPromoCode on tap, and both
        // check marks are hidden.
        if (mDiscount != null && mDiscount.getType().equals("Promo1")) {
            descrView.setText(mDiscount.getName());
            descrView.setText(getResources().getString(R.string.do_you_have_promo_code));
            ImageView scanBtn = (ImageView) view.findViewById(R.id.scan_promo_code_image);

            Drawable drawable = (getResources().getDrawable(R.drawable.add_plus));

            drawable.setColorFilter(new PorterDuffColorFilter(Utils.getBarColor(mCtx), PorterDuff.Mode.SRC_IN));

            scanBtn.setImageDrawable(drawable);
            TextView scanText = (TextView) view.findViewById(R.id.scan_it_now);
            scanText.setTextColor(Utils.getBarColor(mCtx));


            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.discount_promo_scan_now);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mListener.createPromoCode();
                }
            });
            linearLayout.setVisibility(View.VISIBLE);
            checkMark.setVisibility(View.GONE);
            discountKindCheckMark.setVisibility(View.GONE);
        }

        // The tap handler is attached only when the entry at mPosition is not Promo1, so mPosition
        // must be a valid index into the list.
        if (mDiscountList != null && !mDiscountList.get(mPosition).getType().equals("Promo1")) {
            lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mDiscountList.get(mPosition) != null && !mDiscountList.get(mPosition).getType().equals("Promo")) {
                        // A hidden check mark means the card is not selected: it gets selected and
                        // the listener clears all other cards. A visible mark means it gets
                        // deselected.
                        if (checkMark.getVisibility() == View.GONE) {

                            if (mDiscountList != null) {
                                checkDiscount(mDiscountList.get(mPosition), mPosition);
                                mListener.unCheckDiscountExcept(mDiscountList.get(mPosition));
                            }

                        } else if (checkMark.getVisibility() == View.VISIBLE) {
                            if (mDiscountList != null && mDiscountList.size() > mPosition) {
                                uncheckDiscount(mDiscountList.get(mPosition));
                            }
                        }
                    } else if (mDiscountList.get(mPosition) != null && mDiscountList.get(mPosition).getType().equals("Promo")) {

                        // Promo cards open the dialog instead of toggling.
                        openPromoDialog(mDiscountList.get(mPosition), mPosition, mRestaurant);
                    }
                }
            });
        }
        mView = view;
        return view;
    }


    /**
     * Collects every Promo-type entry from the list. The dialog receives the card's position minus
     * one, so position 3 is passed as 2.
     */
    private void openPromoDialog(RestaurantDiscount discount, int pos, Restaurant restaurant) {
        ArrayList<RestaurantDiscount> promos = new ArrayList<>();
        if (mDiscountList != null) {
            for (RestaurantDiscount d : mDiscountList) {
                if (d.getType().equals("Promo")) {
                    promos.add(d);
                }
            }
        }
        PromosDialog promosDialog = PromosDialog.newInstance(mCtx, discount, promos, pos - 1, restaurant);
        promosDialog.show(getFragmentManager(), "");
    }

    /**
     * A null discount does nothing. Otherwise the card shows as checked and the listener is told,
     * with isReward true for Reward and Promotion and false for all others, followed by the card's
     * position.
     */
    public void checkDiscount(RestaurantDiscount discount, int position) {
        if (discount != null) {

            checkMark.setVisibility(View.VISIBLE);


            if (discount.getType().equals("Reward") || discount.getType().equals("Promotion")) {
                mListener.setRestaurantDiscount(discount, true);
            } else {
                mListener.setRestaurantDiscount(discount, false);
            }
            mListener.currentPosition(position);
        }
    }

    /**
     * Acts only while the card is checked. For a non-reward type it clears the restaurant
     * discount. For Reward and Promotion it removes the stored selected offer id for the
     * discount's external id and asks the listener to update the cached offers.
     */
    public void uncheckDiscount(RestaurantDiscount discount) {
        if (discount == null) {
            return;
        }
        if (checkMark.getVisibility() == View.VISIBLE) {
            checkMark.setVisibility(View.GONE);
            if (!discount.getType().equals("Reward") && !discount.getType().equals("Promotion")) {
                mListener.setRestaurantDiscount(null, true);
            } else {
                Utils.removeSelectedOfferId(mCtx, discount.getExternalId());


                mListener.storeOffersInCacheAsync(null, discount.getExternalId());
            }

        }
    }

    /**
     * Holds the discount read from the arguments, which stays null until onCreateView has run.
     */
    public RestaurantDiscount getDiscount() {
        return mDiscount;
    }


    /**
     * Implemented by the host activity or its discount controller; it receives every selection,
     * promo-code and cache request from the card.
     */
    public interface DiscountFragmentListener {
        void setRestaurantDiscount(RestaurantDiscount discount, boolean isReward);


        void createPromoCode();

        void unCheckDiscountExcept(RestaurantDiscount discount);

        void currentPosition(int pos);

        void storeOffersInCacheAsync(RestaurantDiscount restaurantDiscount, String externalId);
    }
}
