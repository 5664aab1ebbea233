/*
 * Presents a full-screen action menu for one saved item: either a CustomerCard or a
 * CustomerMembership. The actions are edit, remove, refresh balance, reload, view and cancel. Each
 * constructor loads the same layout and hides rows to suit the item. onClick sends each row to a
 * private action, which either calls CustomerServiceManager with the change listeners it was
 * given, or notifies ShowEditCardDialogEditListener and opens a text-entry dialog through the
 * FragmentManager. A non-null mCustomermembership, set only by the first constructor, selects the
 * membership branches. Most actions dismiss this dialog; the removals and the balance refresh also
 * show a progress dialog on the owner activity.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.util.ResponseHandler;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.CustomerMembership;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.handlers.OnUserMembershipCardsChangedListener;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.utils.Utils;

public class ShowEditCardDialog extends Dialog implements View.OnClickListener {

    private Restaurant mRestaurant;
    private FragmentManager mFragmentManager;
    /**
     * Copied from the restaurant only by the membership constructor; editCardMembership uses the
     * name in its title and the format as its input mask.
     */
    private String mMembershipProgramName;
    private String mMembershipProgramformat;
    /**
     * Starts true; only the third constructor overwrites it, and there false hides the edit and
     * remove rows.
     */
    private boolean mDisplayEdit = true;
    private String mCardNumber = "";
    /**
     * Set by the second and third constructors; the membership constructor leaves it null.
     */
    private CustomerCard mCard;
    /**
     * When non-null, onClick routes edit and remove to the membership versions.
     */
    private CustomerMembership mCustomermembership;
    private ShowEditCardDialogEditListener mEditListener;
    private CustomerServiceManager mCustomerManager;
    private OnUserCardsChangedListener mOnUserCardsChangedListener;
    private OnUserMembershipCardsChangedListener mOnUserMembershipCardsChangedListener;
    private EditText mEditText = null;
    /**
     * Set by both edit actions to the text-entry dialog they show.
     */
    private EditTextDialogFragment dialogFragment;
    private static final String FTAG_PROGRESS = "PROGRESS";


    /**
     * Membership form: hides the view, reload-balance and reload rows and their divider lines, so
     * edit, remove and cancel remain.
     */
    public ShowEditCardDialog(final Context context, FragmentManager pFragmentManager, Restaurant pRestaurant,
                              CustomerServiceManager pCustomerServiceManager, CustomerMembership pCard,
                              OnUserMembershipCardsChangedListener pOnUserMembershipCardsChangedListener,
                              OnUserCardsChangedListener pOnUserCardsChangedListener, ShowEditCardDialogEditListener pEditListener) {

        super(context);
        // The owner activity is set only for a FragmentActivity context; otherwise
        // getOwnerActivity, used by the progress helpers, stays null.
        if (context instanceof FragmentActivity)
            setOwnerActivity((Activity) context);

        mOnUserCardsChangedListener = pOnUserCardsChangedListener;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A window feature must be requested before setContentView adds content, so this order has
        // to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.bottom_layout_add_edit_remove_card);


        // The transparent window lets the layout's own background layer show; touches on that
        // layer cancel the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mMembershipProgramName = pRestaurant.getMembershipProgramName();
        mRestaurant = pRestaurant;
        mCustomerManager = pCustomerServiceManager;
        mCustomermembership = pCard;
        mMembershipProgramformat = pRestaurant.getMembershipProgramFormat();
        mOnUserMembershipCardsChangedListener = pOnUserMembershipCardsChangedListener;
        mOnUserCardsChangedListener = pOnUserCardsChangedListener;
        mEditListener = pEditListener;
        mFragmentManager = pFragmentManager;
        RelativeLayout transparent_background_layout = (RelativeLayout) findViewById(R.id.transparent_background_layout);
        TextView cardViewTextView = (TextView) findViewById(R.id.card_view);
        TextView cancelTextView = (TextView) findViewById(R.id.cancel_t);
        TextView editTextView = (TextView) findViewById(R.id.card_edit);
        TextView reloadBalanceTextView = (TextView) findViewById(R.id.card_reload_balance);
        TextView reloadCardTextView = (TextView) findViewById(R.id.card_reload);
        View reload_card_line = findViewById(R.id.reload_card_line);
        View reload_balance_line = findViewById(R.id.reload_balance_line);
        TextView removeTextView = (TextView) findViewById(R.id.card_remove);

        reloadCardTextView.setVisibility(View.GONE);
        reload_card_line.setVisibility(View.GONE);

        reloadBalanceTextView.setVisibility(View.GONE);
        reload_balance_line.setVisibility(View.GONE);

        cardViewTextView.setVisibility(View.GONE);
        cancelTextView.setOnClickListener(this);
        cardViewTextView.setOnClickListener(this);
        editTextView.setOnClickListener(this);
        reloadBalanceTextView.setOnClickListener(this);
        removeTextView.setOnClickListener(this);
        reloadCardTextView.setOnClickListener(this);
        // Any touch that reaches the background layer cancels the dialog and returns true to
        // consume the event.
        transparent_background_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                cancel();
                return true;
            }
        });
    }

    /**
     * Card form: every row stays visible except reload and its line, which are hidden for loyalty
     * cards; mDisplayEdit keeps its default of true.
     */
    public ShowEditCardDialog(final Context context, FragmentManager pFragmentManager, Restaurant pRestaurant,
                              CustomerServiceManager pCustomerServiceManager, CustomerCard pCard,
                              boolean pDisplayEdit, OnUserMembershipCardsChangedListener pOnUserMembershipCardsChangedListener,
                              OnUserCardsChangedListener pOnUserCardsChangedListener, ShowEditCardDialogEditListener pEditListener) {

        super(context);
        if (context instanceof FragmentActivity)
            setOwnerActivity((Activity) context);

        mOnUserCardsChangedListener = pOnUserCardsChangedListener;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.bottom_layout_add_edit_remove_card);


        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mCustomerManager = pCustomerServiceManager;
        mRestaurant = pRestaurant;
        mCard = pCard;
        mOnUserMembershipCardsChangedListener = pOnUserMembershipCardsChangedListener;
        mOnUserCardsChangedListener = pOnUserCardsChangedListener;
        mEditListener = pEditListener;
        mFragmentManager = pFragmentManager;
        RelativeLayout transparent_background_layout = (RelativeLayout) findViewById(R.id.transparent_background_layout);
        TextView cardViewTextView = (TextView) findViewById(R.id.card_view);
        TextView cancelTextView = (TextView) findViewById(R.id.cancel_t);
        TextView editTextView = (TextView) findViewById(R.id.card_edit);
        TextView reloadBalanceTextView = (TextView) findViewById(R.id.card_reload_balance);
        TextView reloadCardTextView = (TextView) findViewById(R.id.card_reload);
        View reload_card_line = findViewById(R.id.reload_card_line);
        View reload_balance_line = findViewById(R.id.reload_balance_line);
        TextView removeTextView = (TextView) findViewById(R.id.card_remove);
        // Compares the type string with the enum constant's name. For example, "Loyalty" hides
        // reload; any other type keeps it.
        if (mCard != null && mCard.getCardType().equals(Card.CardType.Loyalty.name())) {
            reloadCardTextView.setVisibility(View.GONE);
            reload_card_line.setVisibility(View.GONE);
        }
        cancelTextView.setOnClickListener(this);
        cardViewTextView.setOnClickListener(this);
        editTextView.setOnClickListener(this);
        reloadBalanceTextView.setOnClickListener(this);
        removeTextView.setOnClickListener(this);
        reloadCardTextView.setOnClickListener(this);
        transparent_background_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                cancel();
                return true;
            }
        });
    }

    /**
     * Same as the card form, but stores pDisplayEdit and shows or hides the edit and remove rows
     * to match.
     */
    public ShowEditCardDialog(final Context context, FragmentManager pFragmentManager, Restaurant pRestaurant, CustomerServiceManager pCustomerServiceManager, CustomerServiceManager pMemberIDServiceManager, CustomerCard pCard,
                              boolean pDisplayEdit, OnUserMembershipCardsChangedListener pOnUserMembershipCardsChangedListener,
                              OnUserCardsChangedListener pOnUserCardsChangedListener, ShowEditCardDialogEditListener pEditListener) {

        super(context);
        if (context instanceof FragmentActivity)
            setOwnerActivity((Activity) context);

        mOnUserCardsChangedListener = pOnUserCardsChangedListener;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.bottom_layout_add_edit_remove_card);


        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDisplayEdit = pDisplayEdit;
        mRestaurant = pRestaurant;
        mCustomerManager = pCustomerServiceManager;
        mCard = pCard;
        mOnUserMembershipCardsChangedListener = pOnUserMembershipCardsChangedListener;
        mOnUserCardsChangedListener = pOnUserCardsChangedListener;
        mEditListener = pEditListener;
        mFragmentManager = pFragmentManager;
        RelativeLayout transparent_background_layout = (RelativeLayout) findViewById(R.id.transparent_background_layout);
        TextView cardViewTextView = (TextView) findViewById(R.id.card_view);
        cardViewTextView.setOnClickListener(this);
        TextView cancelTextView = (TextView) findViewById(R.id.cancel_t);
        TextView editTextView = (TextView) findViewById(R.id.card_edit);
        TextView reloadBalanceTextView = (TextView) findViewById(R.id.card_reload_balance);
        TextView reloadCardTextView = (TextView) findViewById(R.id.card_reload);
        View reload_card_line = findViewById(R.id.reload_card_line);
        View reload_balance_line = findViewById(R.id.reload_balance_line);
        TextView removeTextView = (TextView) findViewById(R.id.card_remove);
        // false hides both edit and remove; true forces both visible.
        if (!mDisplayEdit) {
            editTextView.setVisibility(View.GONE);
            removeTextView.setVisibility(View.GONE);
        } else {
            editTextView.setVisibility(View.VISIBLE);
            removeTextView.setVisibility(View.VISIBLE);
        }
        if (mCard != null && mCard.getCardType().equals(Card.CardType.Loyalty.name())) {
            reloadCardTextView.setVisibility(View.GONE);
            reload_card_line.setVisibility(View.GONE);
        }
        cancelTextView.setOnClickListener(this);
        editTextView.setOnClickListener(this);
        reloadBalanceTextView.setOnClickListener(this);
        removeTextView.setOnClickListener(this);
        reloadCardTextView.setOnClickListener(this);
        transparent_background_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                cancel();
                return true;
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Matches the clicked view's id against each row. Edit and remove pick the membership or
        // card action by whether mCustomermembership is set.
        int id = view.getId();
        if (id == R.id.cancel_t) {

            cancel();
        } else if (id == R.id.card_edit) {
            if (mCustomermembership != null)
                editCardMembership();
            else
                editCard();
        } else if (id == R.id.card_reload_balance) {
            refreshBalance();
        } else if (id == R.id.card_remove) {
            if (mCustomermembership != null)
                removeMemberShip();
            else
                removeCard();
        } else if (id == R.id.card_reload) {
            updateBalance();
        } else if (id == R.id.card_view) {
            // Hands mCard to the host before closing; in the membership form mCard is null.
            mEditListener.onClickCardView(mCard);
            dismiss();
        }
    }

    private void removeMemberShip() {
        // Acts only for a signed-in customer who is not a guest; otherwise the click does nothing
        // and the dialog stays open.
        if (mCustomerManager.getCustomer() != null
                && !mCustomerManager.getCustomer().isGuest()
                && mCustomermembership != null) {
            dismiss();
            showProgressDialog();
            // Deletes by the membership's id for the current customer; the membership-change
            // listener is passed to the manager along with the handler.
            mCustomerManager.deleteMembership(mCustomerManager.getCustomer(), mCustomermembership.getId(), new ResponseHandler<CustomerMembership[]>() {
                @Override
                protected void onSuccess(RequestContext requestContext, CustomerMembership[] membershipCards) {

                }

            }, mOnUserMembershipCardsChangedListener);
        }
    }

    private void refreshBalance() {
        // The progress dialog is shown before the request, and this dialog is dismissed after it
        // starts; the progress dialog is tied to the owner activity, not to this dialog.
        showProgressDialog();
        mCustomerManager.getPaymentCardBalance(mCard, mOnUserCardsChangedListener);
        dismiss();
    }

    private void removeCard() {
        // Requires a customer with at least one card on file and a non-null mCard; otherwise the
        // click does nothing.
        if (mCustomerManager.getCustomer() != null && mCustomerManager.getCustomer().getCustomerCards().size() != 0 && mCard != null) {
            dismiss();
            showProgressDialog();
            // The card-change listener goes with the request, as in refreshBalance.
            mCustomerManager.removeCustomerCard(mCard, mOnUserCardsChangedListener);
        }
    }

    private void showProgressDialog() {
        // Passes the owner activity, which is null unless the constructor got a FragmentActivity.
        Utils.showProgressDialog(getOwnerActivity());
    }

    private void hideProgressDialog() {
        Utils.hideProgressDialog(getOwnerActivity());
    }

    private void editCard() {

        String mask = "";
        String positivBtn = "";
        String negBtnTitle = "";
        String startNum = "";


        // The title comes from a format string filled with the card program's name.
        String title = String.format(getContext().getResources().getString(R.string.enter_card_number_program_name), mCard.getPaymentCardProgram().getProgramName());
        positivBtn = getContext().getResources().getString(R.string.save);

        // A program id of -1 leaves the mask empty. Any other id, for example 7, uses that
        // program's card number format.
        if (mCard.getPaymentCardProgram().getProgramId() != -1)
            mask = mCard.getPaymentCardProgram().getCardNumberFormat();
        if (mCard != null) {
            // The current number pre-fills the input and is run through toCreditCardFormat when
            // non-empty; an empty number stays "".
            startNum = mCard.getNumber();
            if (!startNum.isEmpty())
                startNum = Utils.toCreditCardFormat(startNum);
        }

        // The negative button label is the empty string set above.
        dialogFragment = EditTextDialogFragment.newInstance(title, startNum, mask, positivBtn, negBtnTitle, false, true);
        // The host learns which card and type are being edited before the text-entry dialog
        // appears.
        mEditListener.onEditCard(mCard, mCard.getCardType());

        dialogFragment.setDisplayCloseIcon(true);
        // Shown through the supplied FragmentManager, so the entry dialog outlives this one, which
        // is dismissed next.
        dialogFragment.show(mFragmentManager);
        dismiss();

    }

    private void editCardMembership() {

        String mask = "";
        String positivBtn = "";
        String negBtnTitle = "";
        String startNum = "";


        String title = String.format(getContext().getResources().getString(R.string.enter_card_number_program_name), mMembershipProgramName);
        positivBtn = getContext().getResources().getString(R.string.save);

        // The mask is used only when the restaurant's membership format is non-null and non-empty;
        // otherwise it stays "".
        if (mMembershipProgramformat != null && !mMembershipProgramformat.isEmpty())
            mask = mMembershipProgramformat;
        // Pre-fills from the membership code when present, formatted like a card number if
        // non-empty.
        if (mCustomermembership != null && mCustomermembership.getMembershipCode() != null) {
            startNum = mCustomermembership.getMembershipCode();
            if (!startNum.isEmpty())
                startNum = Utils.toCreditCardFormat(startNum);
        }

        dialogFragment = EditTextDialogFragment.newInstance(title, startNum, mask, positivBtn, negBtnTitle, false, true);
        // Reports the membership with the MemberShip enum name as its type, because a membership
        // carries no card type of its own here.
        mEditListener.onEditCardMemberShip(mCustomermembership, Card.CardType.MemberShip.name());

        dialogFragment.setDisplayCloseIcon(true);
        dialogFragment.show(mFragmentManager);
        dismiss();

    }

    private void updateBalance() {

        // The heading, title and reload button come from resources; the title is filled with the
        // card program's name.
        String headTitle = getContext().getResources().getString(R.string.reload_card);
        String topStr = "";
        String title = String.format(getContext().getResources().getString(R.string.reload_card_programm_name), mCard.getPaymentCardProgram().getProgramName());
        String positivBtn = getContext().getResources().getString(R.string.reload);
        // The host is told which card is being reloaded before the amount dialog opens.
        mEditListener.onUpdateBalance(mCard);
        // A local variable, so the dialogFragment field keeps whichever edit dialog was shown
        // last.
        EditTextDialogFragmentV2 dialogFragment = EditTextDialogFragmentV2.newInstance(title, topStr, headTitle, positivBtn, "", false);
        dialogFragment.show(mFragmentManager);
        dismiss();
    }


    /**
     * Callbacks to the host. The two edit callbacks and onUpdateBalance each run just before a
     * text-entry dialog opens; onClickCardView runs just before this dialog closes.
     */
    public interface ShowEditCardDialogEditListener {

        void onUpdateBalance(CustomerCard pCard);

        void onEditCardMemberShip(CustomerMembership pCard, String pCardType);

        void onEditCard(CustomerCard pCard, String pCardType);

        void onClickCardView(CustomerCard pCard);
    }

}
