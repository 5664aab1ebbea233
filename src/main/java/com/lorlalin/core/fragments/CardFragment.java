/*
 * Renders one card tile in one of three states: a payment card with its program image and balance,
 * a membership with its masked code, or an add prompt naming the program when neither is present.
 * newInstance packs the inputs into arguments. onCreateView reads them back, lets saved state
 * override the card type and membership, builds the view holder and calls initCardView, which
 * picks the state. The updateCard overloads change the data and redraw, while setMembership only
 * stores a membership for the next redraw. Add and edit clicks go to a CardFragmentListener, which
 * is the host's cards controller when the host is a ControllerInteraction and the host itself
 * otherwise.
 */
package com.lorlalin.core.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.CustomerMembership;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.new_arch.details.controller.ControllerInteraction;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.Utils;

import java.text.DecimalFormat;
import java.util.Locale;

public class CardFragment extends BaseFragment {

    /**
     * Argument keys; the card type and membership keys are also used for saved state.
     */
    public static final String BUNDLE_PAYMENT_CARD = "PaymentCard";
    public static final String BUNDLE_CARD_TYPE = "CardType";
    public static final String BUNDLE_PROGRAM_NAME = "ProgramName";
    public static final String BUNDLE_MEMBER_SHIP = "MemberShip";
    public static final String BUNDLE_RESTAURANT = "Restaurant";
    /**
     * Receives add and edit clicks; assigned in onAttach.
     */
    private CardFragmentListener mListener;
    /**
     * Compared in onCreateView with the membership type name and passed to the listener on clicks.
     */
    private String cardType = "";
    private CustomerMembership customerMembership;
    private ViewHolder holder;
    private Context mContext;
    /**
     * Card shown in the payment-card state; when it is null, initCardView chooses between the
     * membership and add-prompt states.
     */
    private CustomerCard customerCard = null;
    private DisplayImageOptions mOptions;
    /**
     * Restaurant read from the arguments, used to pick the tint color for the add controls.
     */
    Restaurant mRestaurant;

    public static CardFragment newInstance(CustomerCard cCard, CustomerMembership cMembership, String cardType, String programName, Restaurant restaurant) {
        CardFragment cardFragment = new CardFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_PAYMENT_CARD, cCard);
        args.putString(BUNDLE_CARD_TYPE, cardType);
        args.putString(BUNDLE_PROGRAM_NAME, programName);
        args.putParcelable(BUNDLE_MEMBER_SHIP, cMembership);
        args.putParcelable(BUNDLE_RESTAURANT, restaurant);
        cardFragment.setArguments(args);
        return cardFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A ControllerInteraction host supplies its cards controller as the listener; any
            // other host must implement the interface itself, or attaching fails with a message
            // naming the host.
            if (context instanceof ControllerInteraction){
                mListener = ((ControllerInteraction)context).getCardsController();
            }else {
                mListener = (CardFragmentListener) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CardFragmentListener");
        }
    }


    public void setMembership(CustomerMembership membership) {
        this.customerMembership = membership;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.mContext = getContext();
        // Images are cached in memory and on disk, shown without scaling and decoded as RGB_565 at
        // two bytes per pixel.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        String programName = "";
        Bundle b = getArguments();
        if (b != null) {
            cardType = b.getString(BUNDLE_CARD_TYPE);
            // Card and membership are read only when their keys exist, so a membership already
            // given through setMembership is kept when the key is absent.
            if (b.containsKey(BUNDLE_PAYMENT_CARD)) {
                customerCard = b.getParcelable(BUNDLE_PAYMENT_CARD);
            }
            if (b.containsKey(BUNDLE_MEMBER_SHIP)) {
                customerMembership = b.getParcelable(BUNDLE_MEMBER_SHIP);
            }
            programName = b.getString(BUNDLE_PROGRAM_NAME);
            mRestaurant = b.getParcelable(BUNDLE_RESTAURANT);
        }
        // After recreation the saved type wins, and the saved membership replaces the argument one
        // even when the saved value is null.
        if (savedInstanceState != null) {
            cardType = savedInstanceState.getString(BUNDLE_CARD_TYPE, cardType);
            customerMembership = savedInstanceState.getParcelable(BUNDLE_MEMBER_SHIP);
        }
        View view = inflater.inflate(R.layout.fragment_card, container, false);
        holder = new ViewHolder();
        holder.cardViewLoyalty = (CardView) view.findViewById(R.id.card_loyalty);
        holder.cardLayout = (RelativeLayout) view.findViewById(R.id.card_lay);
        holder.programImage = (ImageView) view.findViewById(R.id.program_image);
        holder.balance = (TextView) view.findViewById(R.id.balance);
        holder.edit = (ImageView) view.findViewById(R.id.edit_card);
        holder.rootLay = (RelativeLayout) view.findViewById(R.id.main_lay);
        holder.balanceTv = (TextView) view.findViewById(R.id.balance_txt);
        holder.imagePlus = (ImageView) view.findViewById(R.id.image_plus);
        holder.textAdd = (TextView) view.findViewById(R.id.text_add);

        Drawable plusDrawable = getResources().getDrawable(R.drawable.add_plus);
        // The plus icon and the add label take the restaurant's primary color; SRC_IN keeps the
        // icon's shape and replaces its color.
        plusDrawable.setColorFilter(new PorterDuffColorFilter(Utils.getPrimaryColor(mContext, mRestaurant), PorterDuff.Mode.SRC_IN));
        holder.imagePlus.setImageDrawable(plusDrawable);
        holder.textAdd.setTextColor(Utils.getPrimaryColor(mContext, mRestaurant));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.rootLay.getLayoutParams();
        // The tile is 45% of the display width; a 1080 px display gives 486 px, and the cast drops
        // any fraction.
        lp.width = (int) (Utils.getDisplayWidth(mContext) * 0.45);
        holder.rootLay.setLayoutParams(lp);


        // The membership background is set only here at view creation; initCardView does not
        // change the program image for memberships.
        if (cardType.equals(Card.CardType.MemberShip.name())) {
            holder.programImage.setImageResource(R.drawable.membership_bg);
        }

        holder.cardTypeLoyalty = (com.lorlalin.core.ui.widgets.TextView) view.findViewById(R.id.card1_type_text);
        holder.cardAddLoyalty = (LinearLayout) view.findViewById(R.id.card_loyalty_add_text);
        holder.cardAddLoyalty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.addLoyalty(cardType, customerCard);
            }

        });

        initCardView(customerCard, cardType, programName, holder);

        return view;
    }

    public String getCardType() {
        return cardType;
    }

    /**
     * Takes the type and program name from the card; before onCreateView has built the holder,
     * only the fields change.
     */
    public void updateCard(CustomerCard card) {
        cardType = card.getCardType();
        Log.e("cardType",cardType);
        customerCard = card;
        initCardView(card, cardType, card.getPaymentCardProgram().getProgramName(), holder);
    }

    /**
     * Passes null as the card, so the tile shows a stored membership or else the add prompt; the
     * customerCard field keeps its old value, but the click listeners receive null.
     */
    public void updateCard(String type, String programmName) {
        cardType = type;
        initCardView(null, type, programmName, holder);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These literal keys equal BUNDLE_CARD_TYPE and BUNDLE_MEMBER_SHIP, which onCreateView
        // reads back after recreation.
        outState.putString("CardType",cardType);
        outState.putParcelable("MemberShip", customerMembership);
    }

    /**
     * Stores the membership and redraws with no card, so the membership state is shown whenever
     * the membership is non-null.
     */
    public void updateCard(String cardType,  CustomerMembership membership, String programmName) {
        this.cardType = cardType;
        this.customerMembership = membership;
        initCardView(null, cardType, programmName, holder);
    }

    /**
     * The parameters shadow the fields with the same names, so the listeners capture the values
     * passed here, while customerMembership is read from the field; the method returns without
     * effect until the holder exists.
     */
    private void initCardView(final CustomerCard customerCard, final String cardType, String programmName, ViewHolder holder) {
        if (holder == null) {
            return;
        }

        // The listeners are rebuilt on every call so they carry the card and type of the latest
        // redraw.
        holder.cardAddLoyalty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.addLoyaltyCard(customerCard, cardType);
            }
        });

        holder.edit.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEditCard(cardType,customerCard,customerMembership);
            }
        });

        if (customerCard != null) {
            holder.cardLayout.setVisibility(View.VISIBLE);
            holder.cardTypeLoyalty.setVisibility(View.GONE);
            holder.cardAddLoyalty.setVisibility(View.GONE);

            // The image link is resolved for the device language; a null or empty URL leaves the
            // current image in place.
            String url = ImageUtils.getImage2XFullPath(mContext,customerCard.getPaymentCardProgram().getImageLink(), Locale.getDefault().getLanguage());
            if (url != null && !url.isEmpty()) {
                ImageLoader.getInstance().displayImage(url, holder.programImage, mOptions);
            }
            // The 0.00 pattern always gives two decimals; an amount of 12.5 with 40 points shows
            // as "$12.50 / 40.00 Points".
            DecimalFormat df = new DecimalFormat("0.00");
            // The balance is written when it has a non-empty number or, failing that, a total
            // above zero; otherwise the earlier text stays.
            if (customerCard.getPaymentCardBalance() != null && !customerCard.getPaymentCardBalance().getNumber().equals("")) {
                holder.balance.setText("$"+String.valueOf(df.format(customerCard.getPaymentCardBalance().getTotalAmount())) + " / " + String.valueOf(df.format(customerCard.getPaymentCardBalance().getTotalAmountInPoints())) + " Points");
            } else if (customerCard.getPaymentCardBalance() != null && customerCard.getPaymentCardBalance().getTotalAmount() > 0){
                holder.balance.setText("$"+String.valueOf(df.format(customerCard.getPaymentCardBalance().getTotalAmount())) + " / " + String.valueOf(df.format(customerCard.getPaymentCardBalance().getTotalAmountInPoints())) + " Points");
            }
            holder.balanceTv.setVisibility(View.VISIBLE);
            holder.edit.setVisibility(View.VISIBLE);

        } else if (customerMembership != null) {
            // The type label ends up hidden, and the balance field shows the masked membership
            // code with its caption hidden.
            holder.cardLayout.setVisibility(View.VISIBLE);
            holder.cardTypeLoyalty.setVisibility(View.VISIBLE);
            holder.cardAddLoyalty.setVisibility(View.GONE);
            holder.cardTypeLoyalty.setVisibility(View.GONE);
            holder.balance.setText(Utils.getCardMask(customerMembership.getMembershipCode()));
            holder.balanceTv.setVisibility(View.GONE);
            holder.edit.setVisibility(View.VISIBLE);
        } else {
            // No card and no membership: the card area and edit control are hidden, and the prompt
            // shows the program name formatted into the no_gift_loyalty string.
            holder.cardLayout.setVisibility(View.GONE);
            holder.edit.setVisibility(View.GONE);
            holder.cardTypeLoyalty.setVisibility(View.VISIBLE);
            holder.cardTypeLoyalty.setText(String.format(getResources().getString(R.string.no_gift_loyalty), programmName));
            holder.cardAddLoyalty.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Receives the tile's user actions; because it extends EditTextDialogFragment.Callback,
     * implementers must also handle that dialog's positive and cancel events.
     */
    public interface CardFragmentListener extends EditTextDialogFragment.Callback {
        void addLoyalty(String cardType, CustomerCard customerCard);

        void addLoyaltyCard(CustomerCard customerCard, String cardType);

        void onEditCard(String cardType, CustomerCard customerCard, CustomerMembership customerMembership);
    }

    /**
     * Holds the views found once in onCreateView, so redraws do not look them up again.
     */
    class ViewHolder {
        public CardView cardViewLoyalty;
        public RelativeLayout cardLayout;
        public ImageView programImage;
        public TextView balance;
        public ImageView edit;
        public RelativeLayout rootLay;
        public com.lorlalin.core.ui.widgets.TextView cardTypeLoyalty;
        public LinearLayout cardAddLoyalty;
        public TextView balanceTv, textAdd;
        public ImageView imagePlus;
    }
}
