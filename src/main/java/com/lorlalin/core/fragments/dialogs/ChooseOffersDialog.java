/*
 * List dialog that lets the user pick one of the offers available for a card and a restaurant,
 * backed by an OffersListAdapter. newInstance stores the card offers and restaurant in arguments.
 * onCreateView merges card promos and restaurant discounts into one list and passes it to the
 * adapter, together with the card's rewards, its promotions and the currently selected offer id.
 * setBaseActivity must be called before the view is created, because the Done color, the no-thanks
 * button and the back key all use that activity. Done commits through the adapter; close, back and
 * no thanks finish the host activity.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.adapters.OffersListAdapter;
import com.lorlalin.core.api.model.CardOffers;
import com.lorlalin.core.api.model.CardReward;
import com.lorlalin.core.api.model.Promotions;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantDiscount;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChooseOffersDialog extends DialogFragment implements View.OnClickListener {

    private OffersListAdapter mAdapter;
    private BaseActivity mBaseActivity;
    /**
     * Set in newInstance and again from arguments in onCreateView, so after recreation it is
     * restored once the view is rebuilt.
     */
    Restaurant mRestaurant;

    public static ChooseOffersDialog newInstance(Restaurant restaurant, CardOffers cardOffers) {
        ChooseOffersDialog f = new ChooseOffersDialog();

        Bundle args = new Bundle();
        args.putParcelable("offers", cardOffers);
        args.putParcelable("restaurant", restaurant);
        f.setArguments(args);
        f.mRestaurant = restaurant;

        return f;
    }

    public void onResume() {
        super.onResume();
        // The window is the display width minus 70 dp wide and 60% of the display height tall. For
        // example, a 1080 x 1920 px display at density 3 gives 870 x 1152 px.
        int width = Utils.getDisplayWidth(getActivity()) - Utils.dpToPx(getActivity(), 70);
        int height = (int) (Utils.getDisplayHeight(getActivity()) * .6);
        getDialog().getWindow().setLayout(width, height);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        mBaseActivity = baseActivity;

    }

    public Restaurant getRestaurant() {
        return this.mRestaurant;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home finishes the whole host activity; the confirm item is consumed without doing
            // anything.
            mBaseActivity.finish();
            return true;
        }
        if (id == R.id.options_confirm) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here because DialogFragment sets the view from onCreateView into this dialog
        // later, and window features must be requested before content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Back and outside touches do not cancel the dialog; back is handled instead by the key
        // listener set in onCreateView.
        dialog.setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.choose_offers_layout, null);

        Bundle bundle = getArguments();
        CardOffers cardOffers = bundle.getParcelable("offers");
        Restaurant restaurant = bundle.getParcelable("restaurant");
        mRestaurant = restaurant;
        TextView done = (TextView) root.findViewById(R.id.done_btn);
        // Uses mBaseActivity, so setBaseActivity must already have been called.
        done.setBackgroundColor(Utils.getBrandActiveColor(mBaseActivity));

        ImageView mCloseIcon = (ImageView) root.findViewById(R.id.dlg_btn_close);
        mCloseIcon.setOnClickListener(this);

        TextView no_thanks = (TextView) root.findViewById(R.id.no_thanks);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapter != null) {
                    // The selection is committed through the adapter, and this handler leaves the
                    // dialog open.
                    mAdapter.approveSelection(0);
                }
            }
        });

        no_thanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored offer selection, returns result code 9899 with an intent
                // carrying no extras, and finishes the activity.
                Utils.removeSelectedOfferId(mBaseActivity, "");
                Intent resultIntent = new Intent();
                mBaseActivity.setResult(9899, resultIntent);
                mBaseActivity.finish();
            }
        });

        ListView chooseOffersList = (ListView) root.findViewById(R.id.offers_list);

        List<RestaurantDiscount> discountList = new ArrayList<RestaurantDiscount>();

        // When both lists are non-empty, card promos followed by restaurant discounts are copied
        // into a fresh list. Otherwise the entries are copied into a fresh list,
        // which stays empty when neither source has any. cardOffers must not be null.
        if (restaurant != null) {
            // For example, a restaurant with 2 discounts and a card with 3 promos gives 5 entries
            // with the promos first. A null restaurant with no promos leaves the list empty.
            if (restaurant.getDiscounts() != null && !restaurant.getDiscounts().isEmpty()) {

                // both present: card promos followed by restaurant discounts
                if (cardOffers.getPromos() != null && !cardOffers.getPromos().isEmpty()) {
                    discountList.addAll(cardOffers.getPromos());
                    discountList.addAll(restaurant.getDiscounts());
                }

                // only restaurant discounts
                else {
                    discountList.addAll(restaurant.getDiscounts());
                }

            } else {
                // only card promos
                if (cardOffers.getPromos() != null && !cardOffers.getPromos().isEmpty()) {
                    discountList.addAll(cardOffers.getPromos());
                }
            }
        } else {
            if (cardOffers.getPromos() != null && !cardOffers.getPromos().isEmpty()) {
                // no restaurant: fall back to card promos
                discountList.addAll(cardOffers.getPromos());
            }
        }
        List<CardReward> rewardsList = cardOffers.getRewardsArrayList();
        List<Promotions> promoList = cardOffers.getPromotionsArrayList();
        int requiredHeight = chooseOffersList.getHeight();
        // The adapter receives the list's current height, the three offer lists and the id of the
        // currently selected offer.
        mAdapter = new OffersListAdapter(mBaseActivity, requiredHeight, discountList, rewardsList,
                promoList, calculateSelectedOffer(rewardsList, promoList, discountList));
        chooseOffersList.setAdapter(mAdapter);
        // getDialog() is available here because DialogFragment creates the dialog before it asks
        // for the view.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    arg0.dismiss();
                    mBaseActivity.finish();
                }
                // Returns true for every key, so the dialog consumes all key events, not just
                // back; back also dismisses the dialog and finishes the activity.
                return true;
            }
        });
        return root;
    }

    /**
     * The three lists are not consulted; the result is the offer id that Utils holds for this
     * context. Because the method is protected, a subclass may override it.
     */
    protected String calculateSelectedOffer(List<CardReward> demoReward, List<Promotions> demoPromo, List<RestaurantDiscount> discountList) {
        return Utils.getSelectedOfferID(getContext());

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both of these ids dismiss the dialog and finish the host activity; any other id does
        // nothing.
        if (id == R.id.cancel_btn || id == R.id.dlg_btn_close) {
            this.dismiss();
            mBaseActivity.finish();

        }


    }
}
