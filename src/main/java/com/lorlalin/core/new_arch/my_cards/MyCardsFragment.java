/*
 * Shows the signed-in customer's cards in a swipeable carousel, with the selected card's balance
 * and a Code 128 barcode, and sends card actions (edit, delete, set default, add, transfer,
 * reload) to the customer cards repository. onCreateView gets the repositories from Injection.
 * When a customer exists, it observes the view model's customer, and a non-guest customer starts
 * the load chain: getCustomerCards sorts Loyalty cards first, loadPrograms fills the program
 * fields, then initView builds the carousel and setBalance draws the balance and barcode.
 * Repository results come back through the OnUserCardsChangedListener callbacks, which hide the
 * shared progress dialog and often reload the cards. mPosition indexes mCustomerCards for the
 * shown card, and the mAddCard and isTransferDialog flags decide what the shared edit-text
 * dialog's positive button does.
 */
package com.lorlalin.core.new_arch.my_cards;

import android.app.Activity;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;
import android.arch.lifecycle.Observer;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.requests.task.TaskRequest;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BrandOffersActivity;
import com.lorlalin.core.activities.PaymentActivity;
import com.lorlalin.core.activities.ReloadCardActivity;
import com.lorlalin.core.activities.TransferFundsActivity;
import com.lorlalin.core.activities.signup.SignUpActivity;
import com.lorlalin.core.adapters.CarouselPagerAdapter;
import com.lorlalin.core.api.model.AddCustomerCard;
import com.lorlalin.core.api.model.Card;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.GiftProgram;
import com.lorlalin.core.api.model.LoyaltyAndGiftProgram;
import com.lorlalin.core.api.model.LoyaltyProgram;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.PendingTransition;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.ManagerContext;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.fragments.controllers.CreditCardDataController;
import com.lorlalin.core.fragments.controllers.DataControllerFragment;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragmentV2;
import com.lorlalin.core.fragments.dialogs.ManageCardDialog;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.datasource.LoadDataCallback;
import com.lorlalin.core.managers.handlers.CreditCardChoosenListener;
import com.lorlalin.core.new_arch.Injection;
import com.lorlalin.core.new_arch.ViewModelInjection;
import com.lorlalin.core.new_arch.data.source.BrandsRepository;
import com.lorlalin.core.new_arch.data.source.CustomerCardsRepository;
import com.lorlalin.core.new_arch.landing.LandingFragment;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.ui.widgets.CirclePageIndicator;
import com.lorlalin.core.utils.OnSwipeTouchListener;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyCardsFragment extends LandingFragment implements LifecycleRegistryOwner,
        EditTextDialogFragment.Callback, CreditCardChoosenListener, OnUserCardsChangedListener, View.OnClickListener, EditTextDialogFragmentV2.EditTextDialogFragment2Listener, ManageCardDialog.ManagerCardDialogListener,
        CarouselPagerAdapter.CardsOwner {

    private static final String TAG = MyCardsFragment.class.getSimpleName();
    /**
     * Returned from getLifecycle, so observers registered with this fragment as owner, such as the
     * customer observer in subscribeUi, are bound to this registry.
     */
    private final LifecycleRegistry mRegistry = new LifecycleRegistry(this);
    /**
     * The three program type names are compared with PaymentCardProgram.getProgramType in
     * loadPrograms and with the balance card type in onClick. selectProgramTypeNameForCreateCard
     * also returns them as the type of a new card.
     */
    public static final String PROGRAM_GIFT = "Gift";
    public static final String PROGRAM_LOYALTY_AND_GIFT = "LoyaltyAndGift";
    public static final String PROGRAM_LOYALTY = "Loyalty";
    /**
     * Request codes for startActivityForResult. onActivityResult does not check them and reloads
     * the cards for any result.
     */
    private static final int RELOAD_CARD = 1;
    private static final int TRANSFER_FUNDS = 2;
    /**
     * Read from the host activity's intent in loadPrograms to pick the first carousel page shown
     * after loading.
     */
    private static final String PAGER_POSITION_EXTRA = "pager_position_extra";
    /**
     * Holds 0 in loyalty-only mode and 1 in gift-only mode. It becomes 2 once a LoyaltyAndGift
     * program loads, and it is recomputed from the selected card's balance type before
     * ManageCardDialog is opened with it.
     */
    private int cardTypeInfo;

    /**
     * Index into mCustomerCards of the card whose balance and barcode are shown. setBalance sets
     * it and onCreateView resets it to 0; reload, the manage dialog and transfer all read it.
     */
    private int mPosition;
    public ViewPager mCardsPager;
    private ImageView reloadBalance;
    private ImageView manageCardsBtn;
    private ImageView barcodeImgView;
    private ProgressBar progressBar;
    private TextView barcodeView;
    private TextView balanceTv;
    private TextView mTitleTv;
    private FrameLayout mCardLayout;
    /**
     * Fallback page for the carousel when the host intent has no PAGER_POSITION_EXTRA. Nothing
     * here changes it from 0.
     */
    private int mCurrentPageNum = 0;
    /**
     * Set from the fragment arguments in onCreate. Either flag hides the manage button and decides
     * which program image initView falls back to.
     */
    private boolean onlyGift = false;
    private boolean onlyLoyalty = false;
    /**
     * Toggled by setManageBtnAnimation to pick the plus or rotated-plus icon, and reset to false
     * by initView.
     */
    private boolean isCardManageDialogOpen;
    /**
     * When true, the next positive click on the edit-text dialog submits a new card. addCard sets
     * it, and showAddDialog and onPositiveChosen clear it.
     */
    private boolean mAddCard = false;
    /**
     * When true, and mAddCard is false, the next positive click starts a funds transfer using the
     * entered number. Only showAddDialog sets it.
     */
    private boolean isTransferDialog = false;

    public static final String ONLY_LOYALTY_ARG = "onlyLoyalty";
    public static final String ONLY_GIFT_ARG = "onlyGift";
    private OnFragmentMyCardsListener mListener;
    private MyCardsViewModel mViewModel;
    private Customer mCurrentCustomer;
    /**
     * Null until the first successful load. It then holds the repository's list, sorted in place
     * with Loyalty cards first, and its indexes match the carousel pages.
     */
    private List<CustomerCard> mCustomerCards;
    private View mView;
    private Settings mSettings;
    private GiftProgram giftProgram = null;
    private LoyaltyProgram loyaltyProgram = null;
    private LoyaltyAndGiftProgram loyaltyAndGiftProgram = null;
    public CarouselPagerAdapter mPagerAdapter;
    /**
     * Holds the dialog opened by addCard or editCard, so createGiftCard can read the number the
     * user typed.
     */
    private EditTextDialogFragment dialogFragment;
    private CustomerCardsRepository mCustomerCardsSource;
    private BrandsRepository mBrandSource;

    @Override
    public void editCard(int position){
        // Loyalty cards are edited in SignUpActivity, which receives the card as a Parcelable and
        // a PendingTransition. Other card types are edited in place through the edit-text dialog,
        // using the card program's number mask.
        if(mCustomerCards.get(position).getCardType().equals(Card.CardType.Loyalty.name())){
            Intent intent = new Intent(getContext(), SignUpActivity.class);
            intent.putExtra("orderCount", true);
            intent.putExtra("card_number",mCustomerCards.get(position).getNumber());
            intent.putExtra("loyalty_card",(Parcelable) mCustomerCards.get(position));
            intent.putExtra("isFromCardScreen",true);
            intent.putExtra("PENDING_TRANSITION",
                    new PendingTransition(R.anim.slide_out, R.anim.slide_in_down));

            startActivity(intent);
            // The enter animation is applied here, right after startActivity, and the exit pair
            // travels in the PENDING_TRANSITION extra.
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out);
        } else {
            CustomerCard customerCard = mCustomerCards.get(position);
            String mask = customerCard.getPaymentCardProgram().getMaxLengthFormat();
            String giftProgramName = customerCard.getPaymentCardProgram().getProgramName();
            String title = String.format(getResources().getString(R.string.enter_loyalty_card_number), giftProgramName);
            String positiveBtnText = getResources().getString(R.string.save);

            String defaultText = customerCard.getNumber();
            // An empty number is shown as is; otherwise it is shown grouped by
            // Utils.toCreditCardFormat.
            defaultText = !defaultText.isEmpty() ? Utils.toCreditCardFormat(defaultText) : defaultText;

            dialogFragment = EditTextDialogFragment.newInstance(title, defaultText, mask, positiveBtnText, "", false, true);
            dialogFragment.setDisplayCloseIcon(true);
            dialogFragment.show(getActivity());
        }
    }

    @Override
    public void setManageBtnAnimation(){
        // Each call flips the open state, so calls must pair: one when the manage dialog opens and
        // one when it closes.
        isCardManageDialogOpen = !isCardManageDialogOpen;
        if(isCardManageDialogOpen){
            manageCardsBtn.setImageResource(R.drawable.plus_control_rotated);
        } else {
            manageCardsBtn.setImageResource(R.drawable.plus_control);
        }
        // The primary-colour tint is set again after each image swap.
        manageCardsBtn.setColorFilter(new PorterDuffColorFilter(getResources()
                .getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
    }

    @Override
    public void deleteCard(int position){
        // Nothing happens without a loaded customer or with a null card at that index. The result
        // arrives on this fragment's listener callbacks, such as onUserCardRemoved, which hide the
        // progress dialog.
        if (mCurrentCustomer != null && mCustomerCards.get(position) != null) {
            Utils.showProgressDialog(getContext());
            mCustomerCardsSource.removeCustomerCard(mCustomerCards.get(position), this);
        }
    }

    @Override
    public void openReloadActivity(boolean isAutoReload){
        Intent reloadIntnet = new Intent(getActivity(),ReloadCardActivity.class);
        reloadIntnet.putExtra("customer", mCurrentCustomer);
        reloadIntnet.putExtra("isAutoReload", isAutoReload);
        // Always reloads the card at mPosition, the one currently shown, and not a position passed
        // in.
        reloadIntnet.putExtra("customerCard", (Parcelable) mCustomerCards.get(mPosition));
        startActivityForResult(reloadIntnet, RELOAD_CARD);
    }

    @Override
    public void setCardDefault(int position){
        // The chosen card becomes the default, and every other card of the same type in the local
        // list (by equals) loses the flag, so each type keeps one local default. For example, with
        // Gift cards A (default) and B, choosing B makes B true and A false, and Loyalty cards
        // stay as they were.
        CustomerCard customerCard = mCustomerCards.get(position);
        customerCard.setDefaultCardFlag(true);

        for (CustomerCard card : mCustomerCards){
            if (customerCard.getCardType().equals(card.getCardType()) && !card.equals(customerCard)){
                card.setDefaultCardFlag(false);
            }
        }

        // The update request carries the new flag, the number and the type of the chosen card; its
        // result comes back through this fragment's listener callbacks.
        AddCustomerCard cardToAdd = new AddCustomerCard(customerCard.getDefaultCardFlag(),
                customerCard.getNumber(),
                customerCard.getCardType()
        );

        Utils.showProgressDialog(getContext());
        mCustomerCardsSource.updateCustomerCard(customerCard, cardToAdd, this);
    }

    public static MyCardsFragment newInstance(boolean onlyLoyalty,boolean onlyGift) {
        Bundle args = new Bundle();
        // onCreate reads both flags back.
        args.putBoolean(ONLY_LOYALTY_ARG, onlyLoyalty);
        args.putBoolean(ONLY_GIFT_ARG, onlyGift);
        MyCardsFragment fragment = new MyCardsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity must implement this; onAttach casts the context to it and fails otherwise.
     */
    public interface OnFragmentMyCardsListener {

        ManagerContext getManagerContext();

        ActivityNav.ActivityStarter getActivityStarter();

        <T extends DataControllerFragment> T createDataController(Class<T> controllerClass);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is still null here, so this only resets the visibility hint and loads
        // nothing.
        setUserVisibleHint(false);
        if (getArguments() != null) {
            onlyLoyalty = getArguments().getBoolean(ONLY_LOYALTY_ARG, false);
            // If both flags are true, onlyGift is read second and wins, leaving cardTypeInfo at 1.
            // With neither flag set, cardTypeInfo stays 0 unless a LoyaltyAndGift program loads.
            if (onlyLoyalty) {
                cardTypeInfo = 0;
            }
            onlyGift = getArguments().getBoolean(ONLY_GIFT_ARG, false);
            if (onlyGift) {
                cardTypeInfo = 1;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only acts once onCreateView has created the view model. The first visible call loads the
        // cards, and later calls refresh the balance of the card at mPosition.
        if (isVisibleToUser && mViewModel != null) {
            Log.d(TAG, "setUserVisibleHint: ");
            if (mCustomerCards == null) {
                getCustomerCards();
            } else {
                mCustomerCardsSource.getPaymentCardBalance(mCustomerCards.get(mPosition), this);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.my_cards_fragment, container, false);

        mTitleTv = (TextView) mView.findViewById(R.id.balance);
        balanceTv = (TextView) mView.findViewById(R.id.balance_text);
        reloadBalance = (ImageView) mView.findViewById(R.id.refresh_balance_icn);
        manageCardsBtn = (ImageView) mView.findViewById(R.id.manage_cards_image);
        barcodeImgView = (ImageView) mView.findViewById(R.id.barcode_img);
        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        barcodeView = (TextView) mView.findViewById(R.id.barcode);
        mCardLayout = (FrameLayout) mView.findViewById(R.id.main_loyalty_lay);
        mCardsPager = (ViewPager) mView.findViewById(R.id.myviewpager);
        mPosition = 0;
        // mListener was set in onAttach, which runs before this, and all repositories come from
        // its manager context.
        mCurrentCustomer = Injection.provideCustomerRepository(mListener.getManagerContext()).getCustomer();
        mSettings = Injection.provideSettings(mListener.getManagerContext());
        mCustomerCardsSource = Injection.provideCustomerCardsRepository(mListener.getManagerContext());
        mBrandSource = Injection.provideBrandsRepository(mListener.getManagerContext());
        // Without a customer, no view model is created and no load starts, so the inflated layout
        // stays as it is.
        if(mCurrentCustomer != null){
            mViewModel = ViewModelInjection.provideMyCardsViewModel(getActivity());
            subscribeUi();
        }

        return mView;
    }

    /**
     * The progress dialog shown here is hidden by the card or program load callbacks. A null or
     * guest customer gets the empty state, and the dialog is hidden at once.
     */
    private void subscribeUi(){
        Utils.showProgressDialog(getContext());
        mViewModel.getCustomer().observe(this, new Observer<Customer>() {
            @Override
            public void onChanged(@Nullable final Customer customer) {
                mCurrentCustomer = customer;
                if(customer != null && !customer.isGuest()){
                    getCustomerCards();
                } else {
                    showNoCards(true);
                    Utils.hideProgressDialog(getContext());
                }
            }
        });
    }

    private void getCustomerCards(){
        // An empty list shows the empty state and hides the progress dialog here. A non-empty list
        // is stored, sorted and handed on to loadPrograms, whose callbacks hide the dialog.
        mViewModel.getCustomerCards(new LoadDataCallback<List<CustomerCard>>() {
            @Override
            public void onDataLoaded(List<CustomerCard> cards) {
                if(cards.size() == 0){
                    showNoCards(true);
                    Utils.hideProgressDialog(getContext());
                } else {
                    mCustomerCards = cards;
                    // Puts Loyalty cards before all others and treats every other pair as equal.
                    // Collections.sort is stable, so each group keeps its loaded order; for
                    // example Gift, Loyalty, LoyaltyAndGift becomes Loyalty, Gift, LoyaltyAndGift.
                    Collections.sort(mCustomerCards, new Comparator<CustomerCard>(){
                        @Override
                        public int compare(CustomerCard card1, CustomerCard card2) {
                            if (card1.getCardType().equals(Card.CardType.Loyalty.name()) &&
                                    !card2.getCardType().equals(Card.CardType.Loyalty.name())) {
                                return -1;
                            } else if (card2.getCardType().equals(Card.CardType.Loyalty.name()) &&
                                    !card1.getCardType().equals(Card.CardType.Loyalty.name())) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                    if(onlyGift || onlyLoyalty){
                        manageCardsBtn.setVisibility(View.GONE);
                    }
                    loadPrograms();
                }
            }

            @Override
            public void onDataNotAvailable(String message) {
                // The empty state is only drawn while the fragment is attached, but the progress
                // dialog is hidden either way.
                if (isAdded()) {
                    showNoCards(true);
                }

                Utils.hideProgressDialog(getContext());
            }
        });
    }

    private void loadPrograms(){
        mViewModel.getPaymentPrograms(new LoadDataCallback<List<PaymentCardProgram>>() {
            @Override
            public void onDataLoaded(List<PaymentCardProgram> programs) {
                // Each program fills the field for its type, and a later program of the same type
                // overwrites an earlier one. Types other than the three named ones are ignored.
                for(PaymentCardProgram program : programs){
                    switch (program.getProgramType()){
                        case PROGRAM_GIFT:
                            giftProgram = Utils.toGiftProgram(program);
                            break;
                        case PROGRAM_LOYALTY:
                            loyaltyProgram = Utils.toLoyaltyProgram(program);
                            break;
                        case PROGRAM_LOYALTY_AND_GIFT:
                            loyaltyAndGiftProgram = Utils.toLoyaltyAndGiftProgram(program);
                            // A loaded LoyaltyAndGift program sets cardTypeInfo to 2 whatever the
                            // mode flags chose in onCreate.
                            cardTypeInfo = 2;
                            break;
                    }
                }
                // Views are only touched while the fragment is attached, since the callback can
                // arrive after it is detached.
                if(isAdded()){
                    showNoCards(false);
                    initView();

                    // Runs after initView, which resets the pager to page 0, so the page requested
                    // by the host intent takes effect.
                    mCardsPager.setCurrentItem(getActivity().getIntent().
                            getIntExtra(PAGER_POSITION_EXTRA, mCurrentPageNum));
                }

                Utils.hideProgressDialog(getContext());
            }

            @Override
            public void onDataNotAvailable(String message) {
                Utils.hideProgressDialog(getContext());
                if (isAdded()) {
                    showNoCards(true);
                }
            }
        });
    }

    private void initView() {

        com.lorlalin.core.ui.widgets.TextView lastUpdateTime =
                (com.lorlalin.core.ui.widgets.TextView) mView.findViewById(R.id.as_of_text);
        // The format string is prefixed with "(" and ")" is appended to the formatted result, so
        // the as-of time appears in parentheses.
        lastUpdateTime.setText(String.format("(" + getString(R.string.reload_activity_as_of),
                Utils.getLastCardBalanceUpdateTime(getContext())) + ")");

        manageCardsBtn.setColorFilter(new PorterDuffColorFilter(getResources()
                .getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));

        reloadBalance.setColorFilter(new PorterDuffColorFilter(getResources()
                .getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));

        TextView termsOfService = (TextView) mView.findViewById(R.id.terms_of_service);
        TextView privacyPolicy = (TextView) mView.findViewById(R.id.privacy_policy);

        manageCardsBtn.setOnClickListener(this);

        reloadBalance.setVisibility(View.VISIBLE);
        mCardLayout = (FrameLayout) mView.findViewById(R.id.main_loyalty_lay);

        isCardManageDialogOpen = false;

        // Swiping on the barcode moves the carousel: a left swipe goes to the next card and a
        // right swipe to the previous one. Vertical swipes do nothing.
        barcodeImgView.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            @Override
            public void onSwipeTop() {
            }

            public void onSwipeRight() {
                swipePager(false);
            }

            public void onSwipeLeft() {
                swipePager(true);
            }

            public void onSwipeBottom() {
            }

        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCardsPager.getLayoutParams();
        // The pager is sized to the full display width and to the display height divided by 2.8;
        // for a 1920 px display that gives (int) 685.7 = 685 px.
        layoutParams.width = Utils.getDisplayWidth(getContext());
        layoutParams.height = (int) (Utils.getDisplayHeight(getContext()) / 2.8);

        // Add payment program images
        ArrayList<String> imageLinkList = new ArrayList<>();
        // One image per card, in list order, so each carousel page index matches the card's index
        // in mCustomerCards.
        for (int i = 0; i < mCustomerCards.size(); i++) {
            imageLinkList.add(mCustomerCards.get(i).getPaymentCardProgram().getImageLink());
        }

        // With no cards, a single program image stands in for a card, checked in order:
        // loyalty-only mode, gift-only mode, then any LoyaltyAndGift program. The check icon is
        // hidden.
        if(mCustomerCards == null ||  mCustomerCards.isEmpty()){
            mView.findViewById(R.id.check_icn).setVisibility(View.GONE);
            //Add custom card
            if (loyaltyProgram != null && onlyLoyalty) {
                imageLinkList.add(loyaltyProgram.getImageLink());
            } else if (giftProgram != null && onlyGift ) {
                imageLinkList.add(giftProgram.getImageLink());
            } else if (loyaltyAndGiftProgram != null){
                imageLinkList.add(loyaltyAndGiftProgram.getImageLink());
            }
        }

        // The old adapter stops listening before a new one is made, so repeated initView calls
        // leave only the newest adapter registered for page changes.
        mCardsPager.removeOnPageChangeListener(mPagerAdapter);
        if (imageLinkList.size() > 0) {
            // Get carousel adapter
            mPagerAdapter = new CarouselPagerAdapter(getActivity(), this, getChildFragmentManager(), imageLinkList);
            mCardsPager.setAdapter(mPagerAdapter);
            mPagerAdapter.notifyDataSetChanged();

            // Setup cards pages indicator
            CirclePageIndicator pageIndicator = (CirclePageIndicator) mView.findViewById(R.id.pageIndicator_cards);
            // The page indicator is shown only with more than one card.
            if (mCustomerCards.size() > 1) {
                pageIndicator.setVisibility(View.VISIBLE);
                pageIndicator.setFillColor(getResources().getColor(R.color.option_selected_dot_color));
                pageIndicator.setPageColor(getResources().getColor(R.color.option_unselected_dot_color));
                pageIndicator.setViewPager(mCardsPager);
                pageIndicator.setRadius(Utils.dpToPx(getContext(), 5));
            } else {
                pageIndicator.setVisibility(View.GONE);
            }
        } else {
            // Without any image there is no carousel, so the balance text and refresh icon are
            // hidden.
            balanceTv.setVisibility(View.GONE);
            reloadBalance.setVisibility(View.GONE);
        }

        // A negative margin of display width / 4.2 lets neighbouring cards overlap into view; on a
        // 1080 px wide display that is -(int) 257.1 = -257 px.
        mCardsPager.setPageMargin(-(int) (Utils.getDisplayWidth(getContext()) / 4.2));
        mCardsPager.addOnPageChangeListener(mPagerAdapter);
        // Keeps three pages on each side of the current one alive.
        mCardsPager.setOffscreenPageLimit(3);
        // Always starts at the first card; loadPrograms then moves to the page named in the host
        // intent.
        mCardsPager.setCurrentItem(0);
        mCardsPager.setHorizontalFadingEdgeEnabled(true);

        if (mCurrentCustomer != null) {
            // A refresh tap asks for the balance of the card at mPosition. The result comes back
            // through this fragment's listener callbacks, which hide the progress dialog.
            reloadBalance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showProgressDialog(getContext());
                    mCustomerCardsSource.getPaymentCardBalance(mCustomerCards.get(mPosition), MyCardsFragment.this);
                }
            });
        }

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The URL comes from the customer's setting when present, with the string
                    // resource as fallback. If no installed app can open it, the
                    // ActivityNotFoundException is caught and a toast is shown instead.
                    String url = mCurrentCustomer.findSetting("SignupEmail.PrivacyPolicy.Url",
                            getResources().getString(R.string.url_privacy_policy));

                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "No application can handle this request."
                            + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        termsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url = mCurrentCustomer.findSetting("SignupEmail.TermsAndConditions.Url",
                            getResources().getString(R.string.url_terms_of_service));

                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "No application can handle this request."
                            + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        // Draws the balance and barcode for mPosition, which is 0 after onCreateView.
        setBalance(mPosition);
    }

    @Override
    public ViewPager getCardsPager() {
        return mCardsPager;
    }

   public void setBalance(int position){
        // Stores the position first so the barcode lookup and later reload, manage and transfer
        // actions use this card.
        mPosition = position;

        if (!mCustomerCards.isEmpty()) {
            CustomerCard customerCard = mCustomerCards.get(position);

            // Update balance text
            float balanceInPoints = 0f;
            float balanceAmount = 0f;

            float balanceAllAmount = 0f;
            float balanceAllInPoints = 0f;

            if(customerCard != null){
                // Gift and LoyaltyAndGift cards get the balance label; every other type gets the
                // earn-points label.
                mTitleTv.setText(customerCard.getCardType().equals(Card.CardType.Gift.name()) ||
                customerCard.getCardType().equals(Card.CardType.LoyaltyAndGift.name()) ?
                R.string.balance : R.string.title_earn_points);
            }

            PaymentCardBalance balance = customerCard.getPaymentCardBalance();

            // For a Loyalty balance whose number matches the card, the amount and points are shown
            // together. When the available amount is 0 but the total differs, the totals are shown
            // instead; for example, available 0 with total 12.5 and 250 points shows "$" + 12.5
            // formatted + " / " + 250 formatted + " Points".
            if(balance.getCardType() != null && balance.getCardType().equals(Card.CardType.Loyalty.name())){
                if (balance.getNumber().equals(customerCard.getNumber())) {

                    balanceInPoints += balance.getTotalAvailableAmountInPoints();
                    balanceAmount += balance.getTotalAvailableAmount();
                    balanceAllAmount += balance.getTotalAmount();
                    balanceAllInPoints += balance.getTotalAmountInPoints();
                    if (balanceAmount == 0 && balanceAllAmount != balanceAmount){
                        balanceTv.setText("$" + Utils.getAmountDecimalFormat().format(balanceAllAmount)
                                + " / " + Utils.getAmountDecimalFormat().format(balanceAllInPoints)
                                + " Points");
                    } else {
                        balanceTv.setText("$" + Utils.getAmountDecimalFormat().format(balanceAmount)
                                + " / " + Utils.getAmountDecimalFormat().format(balanceInPoints)
                                + " Points");
                    }
                }
            } else {
                // For other types, the available amount is shown alone, and only when the balance
                // number matches the card number.
                if(balance.getNumber().equals(customerCard.getNumber())) {
                    balanceAmount = (float) balance.getTotalAvailableAmount();

                    if(balanceAmount < 0 && customerCard.getPaymentCardBalance() != null){
                        balanceAmount = (float) customerCard.getPaymentCardBalance().getTotalAvailableAmount();
                    }

                    balanceTv.setText("$" + Utils.getAmountDecimalFormat().format(balanceAmount));

                    customerCard.setCardNumber(balance.getNumber());
                    customerCard.setPaymentCardBalance(balance);
                }
            }

            // mPosition equals position here, so this is the same card as above.
            String barcodeStr = mCustomerCards.get(mPosition).getNumber();

            // Update barcode image
            generateBarcodeString(barcodeStr);
        }
    }

    private void generateBarcodeString(String barcodeStr){
        // The barcode is square, 250 dp on each side, in pixels for the current display.
        int barcodeSize = Utils.dpToPx(getContext(), 250);
        new TaskRequest<Bitmap>() {
            @Override
            public Bitmap executeTask(@NonNull RequestContext context, Bundle args)
                    throws ResponseError, RequestCanceledException {
                // Encoding runs off the main thread in the task. A WriterException leaves the
                // bitmap null, and that null is still passed to onSuccess.
                Bitmap barcode = null;
                try {
                    barcode = Utils.encodeAsBitmap(barcodeStr, BarcodeFormat.CODE_128,
                            barcodeSize, barcodeSize);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                return barcode;
            }
        }.executeAsync(
                new RequestStateHandler<Bitmap>(getActivity(), false) {
                    @Override
                    protected void onSuccess(Bitmap result) {
                        // Hides the spinner and shows the new bitmap and the raw number under it.
                        progressBar.setVisibility(View.GONE);
                        barcodeImgView.setImageBitmap(result);
                        barcodeView.setText(barcodeStr);
                    }
                });
    }

    protected void showNoCards(boolean isVisible) {
        // isVisible means the empty state is shown; every other view gets the opposite visibility.
        int visibility = isVisible ? View.GONE : View.VISIBLE;
        TextView emptyList = (TextView) mView.findViewById(R.id.empty_card_list);
        emptyList.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // The app name is passed twice, once for each placeholder the message uses.
        emptyList.setText(String.format(getString(R.string.no_loyalty_card), mSettings.getAppName(),
                mSettings.getAppName()));

        mView.findViewById(R.id.balance).setVisibility(visibility);
        mView.findViewById(R.id.as_of_text).setVisibility(visibility);

        // In loyalty-only or gift-only mode the manage button stays hidden even when cards are
        // shown.
        manageCardsBtn.setVisibility(onlyGift || onlyLoyalty ? View.GONE : visibility);
        barcodeImgView.setVisibility(visibility);
        barcodeView.setVisibility(visibility);
        progressBar.setVisibility(visibility);
        reloadBalance.setVisibility(visibility);
        mCardLayout.setVisibility(visibility);
    }

    /**
     * A positive click on the reload popup opened by openReloadPopup does nothing here.
     */
    @Override
    public void onPositiveChosen(EditTextDialogFragmentV2 editTextDialogFragment) {
    }

    @Override
    public void onCancel(EditTextDialogFragmentV2 fragment) {

    }

    @Override
    public LifecycleRegistry getLifecycle() {
        return mRegistry;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFragmentMyCardsListener fails at attach time with a
        // ClassCastException naming the context.
        try {
            mListener = (OnFragmentMyCardsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentMyCardsListener");
        }
    }

    @Override
    public void onClick(View view) {
        // Only the manage button is registered with this listener in this file. The order and
        // offers branches finish the host activity with RESULT_OK and a "result" extra of "order"
        // or "offers".
        int id = view.getId();
        if (id == R.id.landing_row) {
            ActivityNav.gotoRestaurantDetailFromReceipt(mListener.getActivityStarter(), (Restaurant)view.getTag());
        } else if (id == R.id.order_bottom_layout) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result","order");
            getActivity().setResult(Activity.RESULT_OK,returnIntent);
            getActivity().finish();
        } else if (id == R.id.offers_bottom_layout) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result","offers");
            getActivity().setResult(Activity.RESULT_OK,returnIntent);
            getActivity().finish();
        } else if (id == R.id.manage_cards_image) {
            // Flips the manage icon before the dialog opens.
            setManageBtnAnimation();

            // Uses the type on the card's balance, not on the card itself, for the card at
            // mPosition.
            String cardType = mCustomerCards.get(mPosition).getPaymentCardBalance().getCardType();

            // Types other than the two named cases, or no type at all, map to 1.
            switch(cardType == null ? "" : cardType){
                case PROGRAM_LOYALTY:
                    cardTypeInfo = 0;
                    break;
                case PROGRAM_LOYALTY_AND_GIFT:
                    cardTypeInfo = 2;
                    break;
                default:
                    cardTypeInfo = 1;
            }

            // The dialog gets the position, the card and the type code, and reports its actions
            // back through the ManagerCardDialogListener methods here, such as editCard and
            // deleteCard.
            ManageCardDialog dialog = new ManageCardDialog(getContext(), mPosition,
                    mCustomerCards.get(mPosition), cardTypeInfo, this);
            dialog.show();
        }
    }

    @Override
    public void onPositiveChosen(EditTextDialogFragment editTextDialogFragment) {
        // mAddCard is checked before isTransferDialog, and each flag is cleared before its request
        // starts. A new card is submitted only in client app scope. The progress dialog is shown
        // only when a request starts.
        if(mAddCard){
            mAddCard = false;
            if(mSettings.isClientAppScope()){
                Utils.showProgressDialog(getContext());
                mCustomerCardsSource.addCard(createGiftCard(), getProgramIdByName(selectProgramTypeNameForCreateCard()), this);
            }
        } else if(isTransferDialog){
            isTransferDialog = false;

            // Spaces from the dialog's mask are stripped, so "1234 5678" is sent as "12345678".
            String cardNumber = editTextDialogFragment.getEditText().getText().toString();
            cardNumber =  cardNumber.replaceAll(" ", "");

            CustomerCard customerCard = mCustomerCards.get(mPosition);
            Utils.showProgressDialog(getContext());
            // Sends the shown card's program id, the customer id, the source card id and the
            // entered number. On success TransferFundsActivity opens with the returned balance; on
            // failure the message is shown as both the title and text of the error alert.
            mCustomerCardsSource.addCardForTransfer(customerCard.getPaymentCardProgram().getProgramId(),
                    mCurrentCustomer.getId(), customerCard.getCardId(),
                    cardNumber, new LoadDataCallback<PaymentCardBalance>() {
                        @Override
                        public void onDataLoaded(PaymentCardBalance cardBalance) {
                            Utils.hideProgressDialog(getContext());
                            openTransferFundsActivity(cardBalance);
                        }

                        @Override
                        public void onDataNotAvailable(String message) {
                            Utils.hideProgressDialog(getContext());
                            Utils.showErrorAlert(getActivity(), message, message);
                        }
                    });
        } else{
            // With neither flag set, as for the dialog opened by editCard, a positive click only
            // dismisses the dialog.
            editTextDialogFragment.dismiss();
        }
    }

    private int getProgramIdByName(String name){
        // Paired with selectProgramTypeNameForCreateCard, which returns Gift only when giftProgram
        // is set and LoyaltyAndGift only when loyaltyAndGiftProgram is set. Every other name falls
        // to the loyalty program.
        switch (name){
           case PROGRAM_GIFT:
                return giftProgram.getProgramId();
           case PROGRAM_LOYALTY_AND_GIFT:
                return loyaltyAndGiftProgram.getProgramId();
           default:
                return loyaltyProgram.getProgramId();
        }
    }

    @Override
    public void onCancel(EditTextDialogFragment editTextDialogFragment) {
        editTextDialogFragment.dismiss();
    }

    private AddCustomerCard createGiftCard(){
        String programType = selectProgramTypeNameForCreateCard();
        // Reads the number from the dialog held in the field, which addCard sets, with spaces
        // removed.
        String cardNumber = dialogFragment.getEditText().getText().toString().replace(" ", "");
        // The new card becomes the default only if no non-Loyalty card is already the default.
        return new AddCustomerCard(isNoDefaultGiftCard(), cardNumber, programType);
    }

    private String selectProgramTypeNameForCreateCard(){
        // Picks the first program type loaded, in this order: Gift, then LoyaltyAndGift, then
        // Loyalty.
        if(giftProgram != null){
            return PROGRAM_GIFT;
        } else if(loyaltyAndGiftProgram != null){
            return PROGRAM_LOYALTY_AND_GIFT;
        } else {
            return PROGRAM_LOYALTY;
        }
    }

    private boolean isNoDefaultGiftCard(){
        // Loyalty cards are ignored. For example, a default Loyalty card with a non-default Gift
        // card still returns true.
        for(CustomerCard card : mCustomerCards){
            if(!card.getCardType().equals(Card.CardType.Loyalty.name())){
                if(card.getDefaultCardFlag()){
                    return false;
                }
            }
        }
        return true;
    }

    public void openTransferFundsActivity(PaymentCardBalance cardBalance){
        // Uses the pager's current page as the source card; the page index matches the list index
        // because initView built the images in list order.
        CustomerCard selectedCard = mCustomerCards.get(mCardsPager.getCurrentItem());
        Intent transferIntent = new Intent(getContext(), TransferFundsActivity.class);
        transferIntent.putExtra("customer", mCurrentCustomer);
        transferIntent.putExtra("defaultCard", (Parcelable) selectedCard);
        transferIntent.putExtra("cardBalance", (Parcelable) cardBalance);
        startActivityForResult(transferIntent, TRANSFER_FUNDS);
    }

    @Override
    public void updateBalance(double balance) {

    }

    @Override
    public void scanCreditCard() {
        // The host creates the controller, and the scan reports back to this fragment as
        // CreditCardChoosenListener.
        CreditCardDataController dataController = mListener.createDataController(CreditCardDataController.class);
        dataController.setAction(new PaymentActivity.CreditCardChosenAction());
        dataController.scanCreditCard(this);
    }

    @Override
    public CustomerServiceManager provideCustomerManager() {
        return null;
    }

    @Override
    public void onReload() {
        // Skips the popup when the fragment has no context.
        if(getContext() != null){
            openReloadPopup();
        }
    }

    @Override
    public void onRemoved() {

    }

    @Override
    public void onError(String errorMessage) {

    }

    private void openReloadPopup(){
        String defaultText = "";
        String mask = getResources().getString(R.string.reload_card);
        String title = getResources().getString(R.string.reload_starbucks_card);
        String positiveBtnText = getResources().getString(R.string.reload);
        // Opens the V2 dialog; this fragment's onPositiveChosen and onCancel for it do nothing.
        EditTextDialogFragmentV2 dialogFragment = EditTextDialogFragmentV2
                .newInstance(title, defaultText, mask, positiveBtnText,
                        "", false);
        dialogFragment.show(getActivity());
    }

    @Override
    public void onUserCardsChanged(Customer customer) {
        Utils.hideProgressDialog(getContext());

        // The card layout is shown only if the updated customer has at least one Loyalty card; a
        // null or empty card list hides it.
        List<CustomerCard> loyaltyCards = new ArrayList<>();
        if (customer.getCustomerCards() != null && !customer.getCustomerCards().isEmpty()) {
            for (CustomerCard c : customer.getCustomerCards()) {
                if (c.getCardType().equals(Card.CardType.Loyalty.name())) {
                    loyaltyCards.add(c);
                }
            }
        }

        if (loyaltyCards.isEmpty()) {
            mCardLayout.setVisibility(View.GONE);
        } else {
            mCardLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUserBalanceChanged(PaymentCardBalance balance) {

    }

    @Override
    public void onError(ResponseError error) {
        Utils.hideProgressDialog(getContext());
        // The progress dialog is always hidden. The alert appears only for a non-null error.
        if(error != null){
            AlertFragment.newInstance(error.getLocalizedMessage()).show(getActivity());
        }
    }

    @Override
    public void onUserCardUpdated(CustomerCard card, PaymentCardBalance balance) {
        Utils.hideProgressDialog(getContext());

        // The barcode is rebuilt from the balance's number. The text joins the raw doubles without
        // the amount format used in setBalance, so 12.5 and 250 points read "$12.5 / 250.0
        // Points".
        if(balance != null){
            String barcodeString = balance.getNumber();
            generateBarcodeString(barcodeString);

            double balanceAmount = balance.getTotalAvailableAmount();
            double balanceInPoints = balance.getTotalAvailableAmountInPoints();
            balanceTv.setText("$" + balanceAmount + " / " + String.valueOf(balanceInPoints) + " Points");
        }
    }

    @Override
    public void onUserCardRemoved(CustomerCard card, PaymentCardBalance balance, List<CustomerCard> cards) {
        Utils.hideProgressDialog(getContext());
        // Only informs the view model; this callback does not reload the local list.
        mViewModel.cardRemoved();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request and result code, including a cancelled reload or transfer, and
        // reloads the cards each time.
        mViewModel.cardAdded();
        getCustomerCards();
    }

    @Override
    public void onUserCardsAdded(Customer customer, CustomerCard card) {
        Utils.hideProgressDialog(getContext());
        // onPositiveChosen clears mAddCard before a card is submitted, so this branch normally
        // runs. A card in the customer's list with the same card id is replaced, and the last
        // match wins; otherwise the card is appended, and then the list is reloaded.
        if(!mAddCard){
            List<CustomerCard> customerCards = customer.getCustomerCards();
            CustomerCard cardToRemove = null;
            for(CustomerCard c : customerCards){
                if(c != null && c.getCardId().equals(card.getCardId())){
                    cardToRemove = c;
                }
            }
            if(cardToRemove != null){
                customerCards.set(customerCards.indexOf(cardToRemove), card);
            } else {
                customerCards.add(card);
            }
            mViewModel.cardAdded();
            getCustomerCards();
        }
    }

    private void swipePager(boolean isSwipeToLeft) {
        // Moves one page forward or back. ViewPager clamps the index, so swiping right on the
        // first page stays on page 0.
        mCardsPager.setCurrentItem(mCardsPager.getCurrentItem() + (isSwipeToLeft ? 1 : -1));
    }

    @Override
    public void onClickOffers() {
        // On success BrandOffersActivity opens with the brands as a Parcelable list; on failure a
        // short toast is shown.
        mBrandSource.getBrands(new LoadDataCallback<List<CompanyBrand>>() {
            @Override
            public void onDataLoaded(List<CompanyBrand> brands) {
                Intent intent = new Intent(getContext(), BrandOffersActivity.class);
                intent.putParcelableArrayListExtra("brands_list_bundle", new ArrayList<>(brands));
                getActivity().startActivity(intent);
            }

            @Override
            public void onDataNotAvailable(String message) {
                Toast.makeText(getContext(),
                        R.string.msg_cannot_load_offers_from_server, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getPageTitle() {
        return R.string.label_pay_now;
    }

    @Override
    public void showAddDialog(){
        // Marks the next positive click as a transfer and clears any pending add.
        isTransferDialog = true;
        mAddCard = false;

        String defaultText = "";
        // The mask comes from the customer and the title from the program of the card on the
        // current page.
        String mask = mCurrentCustomer.getMaxLengthCardNumberFormat();

        CustomerCard selectedCard = mCustomerCards.get(mCardsPager.getCurrentItem());
        String loyaltyProgramName = selectedCard.getPaymentCardProgram().getProgramName();

        String title = String.format(getResources().getString(R.string.enter_loyalty_card_number), loyaltyProgramName);
        String positiveBtnText = getResources().getString(R.string.btn_add_new_card);

        // This local dialog hides the field of the same name, so createGiftCard never reads it;
        // onPositiveChosen reads the number from the dialog it is given.
        EditTextDialogFragment dialogFragment = EditTextDialogFragment
                .newInstance(title, defaultText, mask, positiveBtnText,
                        "", false, true);

        dialogFragment.setCustomCallback(this);
        dialogFragment.setDisplayCloseIcon(true);
        dialogFragment.show(getActivity());
    }

    @Override
    public void addCard(){
        String defaultText = "";
        String mask = "";
        String title = "";

        // Prefers the gift program's mask and title, then LoyaltyAndGift's card number format. If
        // neither program is loaded, the mask and title stay empty.
        if(giftProgram != null){
            mask = giftProgram.getMaxLengthFormat();
            title = String.format(getResources().getString(R.string.enter_gift_card_number),
                    giftProgram.getProgramName());
        } else if(loyaltyAndGiftProgram != null){
            mask = loyaltyAndGiftProgram.getCardNumberFormat();
            title = String.format(getResources().getString(R.string.enter_gift_card_number),
                    loyaltyAndGiftProgram.getProgramName());
        }
        String positiveBtnText = getResources().getString(R.string.lbl_add);
        // Set before the dialog opens, so its positive click submits a new card; the dialog is
        // kept in the field for createGiftCard.
        mAddCard = true;
        dialogFragment = EditTextDialogFragment.newInstance(title, defaultText, mask,
                positiveBtnText, "", false, true);
        dialogFragment.setCustomCallback(this);
        dialogFragment.setDisplayCloseIcon(true);
        dialogFragment.show(getActivity());
    }
}
