/*
 * A plain Dialog, not a fragment, that offers management actions for one customer card using
 * manage_card_layout. The constructor inflates the layout, and initView finds every action row,
 * hides it and wires its click. A mode value of 0, 1 or 2, which the card's program flags can
 * raise to 2, then chooses which rows to show. Each row click is forwarded to
 * ManagerCardDialogListener with the stored position, followed by a dismiss and a
 * setManageBtnAnimation call. A touch on the outer layout cancels the dialog.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.Utils;

public class ManageCardDialog extends Dialog implements View.OnClickListener{

    /**
     * When this is null, onClick only dismisses and skips every action.
     */
    private ManagerCardDialogListener managerCardDialogListener;
    /**
     * Index passed back unchanged to editCard, deleteCard and setCardDefault.
     */
    private int position;
    private CustomerCard customerCard;
    private CustomerServiceManager mCustomerManager;
    /**
     * Found once in initView and set to GONE there; the mode methods reveal a subset.
     */
    private LinearLayout editLayout, removeLayout, defaultLayout,autoReloadLayout,transferLayout,addCardLayout
            ,reloadLayout,viewCard;
    private TextView autoReloadText;
    /**
     * Has its own listener, which calls onClickOffers without dismissing or animating, unlike the
     * rows routed through onClick.
     */
    LinearLayout offersLayout;


    /**
     * isNewManageBtn selects the view: 0 loyalty, 1 gift, 2 loyalty and gift. Any other value
     * leaves every action row hidden.
     */
    public ManageCardDialog(Context context, int position, CustomerCard customerCard,int isNewManageBtn,
                            ManagerCardDialogListener managerCardDialogListener) {
        super(context);
        this.position = position;
        this.customerCard = customerCard;
        boolean isGiftCard = !customerCard.getCardType().equals(Card.CardType.Loyalty.name());
        this.managerCardDialogListener = managerCardDialogListener;
        // Window flags and the no-title feature are applied before setContentView, which Android
        // requires for requestWindowFeature.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.manage_card_layout);
        // initView needs the content view in place, because it looks up every row by id.
        initView();

        // A card in a single-loyalty-card program switches from mode 0 to 2 when its type is
        // LoyaltyAndGift or Gift. For example, a Gift card in such a program passed with 0 shows
        // reload, auto-reload and transfer.
        if (this.customerCard.getPaymentCardProgram()!=null
                && this.customerCard.getPaymentCardProgram().isSingleLoyaltyCardFlag()
                && (this.customerCard.getCardType().equals(Card.CardType.LoyaltyAndGift.name())||this.customerCard.getCardType().equals(Card.CardType.Gift.name()))
                && isNewManageBtn==0) {
            isNewManageBtn=2;
        }
        // Applies whatever mode was passed, so a Gift card whose program has the single-payment
        // flag shows mode 2 even when the caller passed 1.
        if (this.customerCard.getCardType().equals(Card.CardType.Gift.name())
                && this.customerCard.getPaymentCardProgram()!=null
                && this.customerCard.getPaymentCardProgram().isSinglePaymentCardFlag()) {
            isNewManageBtn=2;
        }
        if (isNewManageBtn==0){
            initManageLoyaltyCardView();
        }else if (isNewManageBtn==1){
            initManageGiftCardView();
        } else if (isNewManageBtn==2) {
            initManageLoyaltyAndGiftView();
        }


        // Every touch event that reaches the outer layout cancels the dialog and is consumed, and
        // each one also calls setManageBtnAnimation.
        RelativeLayout transparent=(RelativeLayout)findViewById(R.id.manage_card_layout);
        transparent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                cancel();
                ManageCardDialog.this.managerCardDialogListener.setManageBtnAnimation();
                return true;
            }
        });

    }


    /**
     * Every matched row dismisses the dialog and triggers setManageBtnAnimation. Edit animates
     * before dismissing; the others dismiss first. An unmatched id does nothing.
     */
    public void onClick(View v) {
        if (this.managerCardDialogListener==null){
            dismiss();
            return;
        }

       final int id = v.getId();
        if (id == R.id.edit_layout) {
            managerCardDialogListener.editCard(position);
            managerCardDialogListener.setManageBtnAnimation();
            dismiss();
        } else if (id == R.id.remove_card_layout) {
                managerCardDialogListener.deleteCard(position);
                dismiss();
            managerCardDialogListener.setManageBtnAnimation();
        } else if (id == R.id.reload_layout) {
            managerCardDialogListener.openReloadActivity(false);
            dismiss();
            managerCardDialogListener.setManageBtnAnimation();
        } else if (id == R.id.default_layout) {
            managerCardDialogListener.setCardDefault(position);
            dismiss();
            managerCardDialogListener.setManageBtnAnimation();
        } else if (id == R.id.auto_reload_layout) {
            managerCardDialogListener.openReloadActivity(true);
            dismiss();
            managerCardDialogListener.setManageBtnAnimation();
        } else if (id == R.id.transfer_funds_layout) {
            managerCardDialogListener.showAddDialog();
            dismiss();
            managerCardDialogListener.setManageBtnAnimation();
        } else if (id == R.id.add_card_layout) {
            managerCardDialogListener.addCard();
            dismiss();
            managerCardDialogListener.setManageBtnAnimation();
        }
    }

    /**
     * Besides these actions, the listener inherits the card-change callbacks of
     * OnUserCardsChangedListener.
     */
    public interface ManagerCardDialogListener extends OnUserCardsChangedListener {
        void editCard(int position);
        void setManageBtnAnimation();
        void deleteCard(int position);
        void addCard();
        void openReloadActivity(boolean isAuto);
        void setCardDefault(int position);
        void showAddDialog();
        void onClickOffers();
    }

    private void removeCard() {
        if (mCustomerManager.getCustomer() == null || mCustomerManager.getCustomer().getCustomerCards().size() == 0
                || customerCard == null)
            return;
        dismiss();
        showProgressDialog();
        mCustomerManager.removeCustomerCard(customerCard, managerCardDialogListener);
    }

    private void showProgressDialog() {
        Utils.showProgressDialog(getContext());
    }

    private void hideProgressDialog() {
        Utils.hideProgressDialog(getContext());
    }

    /**
     * Looks up every row and icon, sets the auto-reload label from the card's settings and hides
     * all rows. It tints the action icons with mgn_primary and the remove icon with error_color,
     * then routes row clicks to onClick, with the offers row handled separately.
     */
    private void initView() {
        reloadLayout = (LinearLayout) findViewById(R.id.reload_layout);
        editLayout = (LinearLayout) findViewById(R.id.edit_layout);
        defaultLayout = (LinearLayout) findViewById(R.id.default_layout);
        addCardLayout = (LinearLayout) findViewById(R.id.add_card_layout);
        removeLayout = (LinearLayout) findViewById(R.id.remove_card_layout);
        autoReloadLayout = (LinearLayout) findViewById(R.id.auto_reload_layout);
        transferLayout = (LinearLayout) findViewById(R.id.transfer_funds_layout);
        offersLayout= (LinearLayout) findViewById(R.id.offers_card_layout);
        offersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                managerCardDialogListener.onClickOffers();
            }
        });
        autoReloadText = (TextView) findViewById(R.id.auto_reload_text);
        // Assumes the card's auto-reload settings are non-null; the label shows the "on" text only
        // when auto-reload is enabled.
        if (customerCard.getAutoReloadSettings().isAutoReloadEnabled()) {
            autoReloadText.setText(getContext().getString(R.string.manage_card_auto_reload_on));
        } else {
            autoReloadText.setText(getContext().getString(R.string.manage_card_auto_reload));
        }
        // Every row starts hidden so that each mode method only has to turn on the rows it needs.
        editLayout.setVisibility(View.GONE);
        defaultLayout.setVisibility(View.GONE);
        addCardLayout.setVisibility(View.GONE);
        removeLayout.setVisibility(View.GONE);
        autoReloadLayout.setVisibility(View.GONE);
        transferLayout.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.GONE);
        offersLayout.setVisibility(View.GONE);
        ImageView editCard = (ImageView) findViewById(R.id.edit_image);
        ImageView addCardImage = (ImageView) findViewById(R.id.add_image);
        addCardImage.setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
        editCard.setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
        ImageView deletCard = (ImageView) findViewById(R.id.remove_card_image);
        ImageView primaryCard = (ImageView) findViewById(R.id.default_image);
        primaryCard.setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
        ImageView offfers=(ImageView)findViewById(R.id.offers_card_image);
        offfers.setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));

        deletCard.setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(R.color.error_color), PorterDuff.Mode.SRC_IN));
        addCardLayout.setOnClickListener(ManageCardDialog.this);
        reloadLayout.setOnClickListener(ManageCardDialog.this);
        editLayout.setOnClickListener(ManageCardDialog.this);
        removeLayout.setOnClickListener(ManageCardDialog.this);
        defaultLayout.setOnClickListener(ManageCardDialog.this);
        autoReloadLayout.setOnClickListener(ManageCardDialog.this);
        transferLayout.setOnClickListener(ManageCardDialog.this);
        // Runs after the earlier mgn_primary tint, so on the default card the grey
        // light_text_color tint wins and the default row is disabled.
        if (customerCard.getDefaultCardFlag()) {
            defaultLayout.setEnabled(false);
            primaryCard.setColorFilter(new PorterDuffColorFilter(
                    ContextCompat.getColor(getContext(),R.color.light_text_color),
                    PorterDuff.Mode.SRC_IN));
        }
    }


    /**
     * Mode 2 shows only reload, auto-reload and transfer.
     */
    private void initManageLoyaltyAndGiftView() {
        reloadLayout.setVisibility(View.VISIBLE);
        autoReloadLayout.setVisibility(View.VISIBLE);
        transferLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Mode 0 hides the whole root_reload_layout container and shows add, edit and offers; remove
     * stays hidden.
     */
    private void initManageLoyaltyCardView() {
        findViewById(R.id.root_reload_layout).setVisibility(View.GONE);
        addCardLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.VISIBLE);
        removeLayout.setVisibility(View.GONE);
        offersLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Mode 1 shows six rows: remove, add, default, auto-reload, reload and transfer; edit and
     * offers stay hidden.
     */
    private void initManageGiftCardView() {
        removeLayout.setVisibility(View.VISIBLE);
        addCardLayout.setVisibility(View.VISIBLE);
        defaultLayout.setVisibility(View.VISIBLE);
        autoReloadLayout.setVisibility(View.VISIBLE);
        reloadLayout.setVisibility(View.VISIBLE);
        transferLayout.setVisibility(View.VISIBLE);

    }



}
