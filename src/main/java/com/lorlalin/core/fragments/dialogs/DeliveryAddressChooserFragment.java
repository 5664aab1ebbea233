/*
 * Lets the customer pick one of their saved delivery addresses, then asks the order manager for
 * the delivery charge for that address's postal code before handing the outcome back. The outcome
 * is proceed to payment, take out, delivery from another restaurant, or cancel. It is reported
 * through the nested Callback: to the target fragment if that implements it, otherwise to the host
 * activity. The list and the choice live in mAddresses and mSelectedAddress. They are seeded from
 * the arguments and the customer on first creation and restored from saved state after that; the
 * list adapter, row taps and returns from the address and profile screens all read and update
 * them. When the charge response names another restaurant, or the API answers with code ERR021, a
 * follow-up alert is shown with this fragment as its target, and that alert's button callbacks
 * finish the flow.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseRestaurantActivity;
import com.lorlalin.core.activities.DeliveryAddressesActivity;
import com.lorlalin.core.activities.ProfileActivity;
import com.lorlalin.core.api.model.Address;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.DeliveryAddress;
import com.lorlalin.core.api.model.DeliveryCharge;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.app.Trackable;
import com.lorlalin.core.managers.errors.ApiError;
import com.lorlalin.core.utils.RequestStateHandler;

import java.util.ArrayList;

/**
 * Acts as the listener for its own buttons, its list rows, the dialog's cancel and the alert
 * fragments it shows with itself as target. Consts supplies MENU_TYPE_TAKE_OUT.
 */
public class DeliveryAddressChooserFragment extends BaseDialogFragment implements Trackable, AlertFragment.OnClickListener, QuestionAlertFragment.Callback, View.OnClickListener, Consts, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {

    /**
     * Parameter keys under which the follow-up alerts carry the priced DeliveryAddress and the
     * restaurant named in the charge response, so the alert callbacks can read both back.
     */
    public static final String KEY_DELIVERY_ADDRESS = "DELIVERY_ADDRESS";
    public static final String KEY_RESTAURANT = "RESTAURANT";

    /**
     * Tags that tell which follow-up alert is calling back; onClick(AlertFragment),
     * onPositiveChosen and onCancel(QuestionAlertFragment) branch on these values.
     */
    private static final String FTAG_UNREACHABLE_ADDRESS = "DeliveryAddressChooserFragment.UNREACHABLE_ADDRESS";
    private static final String FTAG_ANOTHER_RESTAURANT = "DeliveryAddressChooserFragment.ANOTHER_RESTAURANT";
    private static final String FTAG_GET_DELIVERY = "OrderDataController.GET_DELIVERY";

    /**
     * KEY_SELECTED_ADDRESS is used both as an argument key and as a saved-state key; the other
     * keys belong to only one of the two bundles.
     */
    private static final String KEY_SELECTED_ADDRESS = "SELECTED_ADDRESS";
    private static final String KEY_ADDRESSES = "ADDRESSES";
    private static final String KEY_CONTINUE_BTN_TEXT = "CONTINUE_BTN_TEXT";
    private static final String KEY_DISPLAY_TAKE_OUT = "DISPLAY_TAKE_OUT";

    /**
     * Both request codes get the same handling in onActivityResult: the customer is reloaded and
     * the list is refreshed.
     */
    private static final int REQUEST_CODE_ADD_ADDRESS = 1;
    private static final int REQUEST_CODE_PROFILE = 2;

    public DeliveryAddressChooserFragment() {
        super();
    }

    /**
     * selectedAddress may be null. When it is given, prepareModel treats it as an explicit choice
     * and sets newItemIsSelected, so a row flagged as default does not take over the selection
     * while the list draws.
     */
    public static DeliveryAddressChooserFragment newInstance(Address selectedAddress, String continueBtnText, boolean displayTakeOutBtn) {
        DeliveryAddressChooserFragment fragment = new DeliveryAddressChooserFragment();

        Bundle args = new Bundle();

        if (selectedAddress != null) {
            args.putParcelable(KEY_SELECTED_ADDRESS, selectedAddress);
        }
        args.putString(KEY_CONTINUE_BTN_TEXT, continueBtnText);
        args.putBoolean(KEY_DISPLAY_TAKE_OUT, displayTakeOutBtn);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The adapter is built on this exact list, so it must be changed in place and never reassigned
     * after onCreateDialog.
     */
    private ArrayList<Address> mAddresses;
    private Address mSelectedAddress;

    private ArrayAdapter<Address> mAddressesAdapter;
    private EditText mPhoneTxt;
    private int mDefaultSelectedPosition = 0;
    /**
     * While false, drawing a row flagged as default makes it the selected address. It becomes true
     * through a selection argument, a tap on a non-default row, or a non-empty reload in
     * onActivityResult.
     */
    private boolean newItemIsSelected = false;

    @Override
    public DeliveryAddressChooserFragment setTargetFragment(Fragment fragment) {
        setTargetFragment(fragment, 0);
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        Dialog dlg = new Dialog(getActivity());

        final Customer customer = getBaseActivity().getCustomerManager().getCustomer();
        // Must run before the adapter is created, because the adapter wraps mAddresses and the row
        // rendering reads mSelectedAddress.
        prepareModel(savedInstanceState);
        // With no selection argument and no saved addresses there is nothing to choose. The
        // callback gets onCancel, the fragment dismisses itself, and a bare dialog is returned so
        // the framework still gets a non-null result.
        if (mSelectedAddress == null) {
            cancel();
            return dlg;
        }

        // The layout id given to the super constructor is not used for drawing, because getView
        // always inflates list_item_delivery_address.
        mAddressesAdapter = new ArrayAdapter<Address>(getActivity(), android.R.layout.simple_list_item_2, mAddresses) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final Address address = getItem(position);

                View view;
                ImageView markImg;
                TextView titleTxt;
                TextView subTitleTxt;
                View removeView;
                LinearLayout removeEdit;
                View editView;
                // Both branches look up the same children; they differ only in whether the row
                // view is new or recycled.
                if (convertView == null) {
                    view = getActivity().getLayoutInflater().inflate(R.layout.list_item_delivery_address, null);

                    markImg = (ImageView) view.findViewById(R.id.mark);
                    titleTxt = (TextView) view.findViewById(R.id.title);
                    subTitleTxt = (TextView) view.findViewById(R.id.subtitle);
                    removeView = view.findViewById(R.id.remove);
                    removeEdit = (LinearLayout) view.findViewById(R.id.edit_remove);
                    editView = view.findViewById(R.id.edit);
                } else {
                    view = convertView;

                    markImg = (ImageView) view.findViewById(R.id.mark);
                    titleTxt = (TextView) view.findViewById(R.id.title);
                    subTitleTxt = (TextView) view.findViewById(R.id.subtitle);
                    removeView = view.findViewById(R.id.remove);
                    removeEdit = (LinearLayout) view.findViewById(R.id.edit_remove);
                    editView = view.findViewById(R.id.edit);
                }

                // The check mark compares ids, so a selection restored from arguments or saved
                // state matches its row even when it is a different object.
                markImg.setImageResource((mSelectedAddress != null && mSelectedAddress.getId() == address.getId()) ? R.drawable.check_on : R.drawable.check_off);

                // Rows here only choose an address, so the edit and remove controls of the shared
                // row layout are always hidden.
                removeEdit.setVisibility(View.GONE);
                editView.setVisibility(View.GONE);
                // The default address stays selected until the user picks another one
                if (address.getDefaultDeliveryAddressFlag() & !newItemIsSelected) {
                    mDefaultSelectedPosition = position;
                    mSelectedAddress = address;
                    markImg.setImageResource(R.drawable.check_on);
                }

                titleTxt.setText(address.getAddressLine1());
                // Example: city "Springfield", postal code "12345" gives the subtitle
                // "Springfield, 12345".
                subTitleTxt.setText(String.format("%s, %s", address.getCity(), address.getPostalCode()));

                removeView.setVisibility(View.GONE);

                return view;
            }

        };

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_delivery_address_chooser, null);

        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(mAddressesAdapter);
        list.setOnItemClickListener(this);
        View close = view.findViewById(R.id.dlg_btn_close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // Tapping the phone field opens the profile screen for a result. The field is refilled
        // from the reloaded customer when that screen returns OK.
        mPhoneTxt = (EditText) view.findViewById(R.id.txt_phone);
        mPhoneTxt.setText(customer.getPhone());
        mPhoneTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toProfile = new Intent(getActivity(), ProfileActivity.class);

                ActivityNav.applyAnimAndStartActivityForResult(DeliveryAddressChooserFragment.this, toProfile, REQUEST_CODE_PROFILE, ActivityNav.AnimType.SlideFromBottomToTop);
            }
        });

        Button btn = (Button) view.findViewById(R.id.btn_continue);
        btn.setText(args.getString(KEY_CONTINUE_BTN_TEXT));
        btn.setOnClickListener(this);

        btn = (Button) view.findViewById(R.id.btn_add_new_address);
        btn.setOnClickListener(this);

        // When the argument is false, the take-out button gets no listener and keeps whatever
        // visibility the layout declares.
        if (args.getBoolean(KEY_DISPLAY_TAKE_OUT)) {
            btn = (Button) view.findViewById(R.id.btn_take_out);
            btn.setOnClickListener(this);
            btn.setVisibility(isTakeOutAvailable() ? View.VISIBLE : View.GONE);
        }

        // A window feature must be requested before setContentView, so this block has to stay
        // above it.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.getWindow().setGravity(Gravity.CENTER);

        dlg.setContentView(view);

        // Back-button and outside-touch cancels go to onCancel(DialogInterface), which reports the
        // cancel to the callback.
        dlg.setOnCancelListener(this);

        return dlg;
    }

    private boolean isTakeOutAvailable() {
        // Asks the order manager which order types the current restaurant offers; the same check
        // is repeated inline in the charge handlers.
        return getBaseActivity().getOrderManager().getAvailableOrderTypes(getRestaurant()).contains(MENU_TYPE_TAKE_OUT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_ADD_ADDRESS:
            case REQUEST_CODE_PROFILE:
                if (resultCode == Activity.RESULT_OK) {
                    Customer customer = getBaseActivity().getCustomerManager().getCustomer();
                    mPhoneTxt.setText(customer.getPhone());

                    // The list is cleared and refilled in place because the adapter holds this
                    // same list instance.
                    mAddresses.clear();
                    mAddresses.addAll(customer.getDeliveryAddresses());

                    if (mAddresses.isEmpty()) {
                        mSelectedAddress = null;
                        cancel();
                    } else {
                        mSelectedAddress = mAddresses.get(0);
                        newItemIsSelected = true;
                    }
                    mAddressesAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * On first creation the data comes from the customer and the arguments; after recreation it
     * comes from onSaveInstanceState. newItemIsSelected is not part of the saved state, so after
     * recreation it keeps its default of false.
     */
    private void prepareModel(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Customer customer = getBaseActivity().getCustomerManager().getCustomer();
            // Copies into a new ArrayList, so clearing and refilling mAddresses later does not
            // touch the customer's own list.
            mAddresses = new ArrayList<>(customer.getDeliveryAddresses());

            Bundle args = getArguments();
            // A selection argument wins. Otherwise the first address is chosen, or none when the
            // list is empty; onCreateDialog then cancels in that empty case.
            if (args.containsKey(KEY_SELECTED_ADDRESS)) {
                mSelectedAddress = args.getParcelable(KEY_SELECTED_ADDRESS);
                newItemIsSelected = true;
            } else {
                if (mAddresses.isEmpty()) {
                    mSelectedAddress = null;
                } else {
                    mSelectedAddress = mAddresses.get(0);
                }
            }
        } else {
            mAddresses = savedInstanceState.getParcelableArrayList(KEY_ADDRESSES);
            mSelectedAddress = savedInstanceState.getParcelable(KEY_SELECTED_ADDRESS);
        }
    }

    private Restaurant getRestaurant() {
        // Assumes the host activity is a BaseRestaurantActivity; any other host makes this cast
        // throw ClassCastException.
        return ((BaseRestaurantActivity) getActivity()).getRestaurant();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_continue) {
            // Continue does nothing until some address is selected.
            if (mSelectedAddress == null) {
                return;
            }

            final Customer customer = getBaseActivity().getCustomerManager().getCustomer();
            // The charge is looked up by postal code only; the rest of the address is attached
            // afterwards in onSuccess.
            getBaseActivity().getOrderManager().getDeliveryCharge(getRestaurant(), customer, mSelectedAddress.getPostalCode(), new RequestStateHandler<DeliveryCharge>(getActivity()) {
                @Override
                protected void onSuccess(DeliveryCharge deliveryCharge) {
                    double dCharge = deliveryCharge.getDeliveryCharge();
                    DeliveryAddress deliveryAddress = new DeliveryAddress();

                    deliveryAddress.setAddress(mSelectedAddress);
                    deliveryAddress.setPostalCode(mSelectedAddress.getPostalCode());
                    deliveryAddress.setDeliveryCharge(dCharge);

                    // A null restaurant in the response means the current restaurant delivers. The
                    // address is stored against it, the dialog closes, and the callback proceeds
                    // to payment with the chosen address.
                    if (deliveryCharge.getRestaurant() == null) {
                        getBaseActivity().getOrderManager().setDeliveryAddress(deliveryAddress, getRestaurant());
                        dismiss();

                        Fragment target = getTargetFragment();
                        if (target instanceof Callback) {
                            ((Callback) target).onProceedToPayment(DeliveryAddressChooserFragment.this, mSelectedAddress);
                        } else {
                            FragmentActivity activity = getActivity();
                            if (activity instanceof Callback) {
                                ((Callback) activity).onProceedToPayment(DeliveryAddressChooserFragment.this, mSelectedAddress);
                            }
                        }
                    } else {
                        // Another restaurant can deliver. When take-out is offered, the
                        // AlertFragment has take-out as its positive button and delivery as its
                        // neutral button. Otherwise a yes/no question offers delivery from the
                        // other restaurant. Either way the chooser stays open until the callback
                        // acts.
                        if (getBaseActivity().getOrderManager().getAvailableOrderTypes(getRestaurant()).contains(MENU_TYPE_TAKE_OUT)) {
                            AlertFragment.newInstance(getRestaurant().getName() + " " + getString(R.string.dialog_restaurant_does_not_deliver_to_your_address)
                                            + " " + getRestaurant().getName() + " " + getString(R.string.dialog_or_get_delivery_from) + " " + deliveryCharge.getRestaurant().getName()
                            )
                                    .setVerticalButtons(true).setDisplayCloseIcon(true).setPositiveButtonText(getString(R.string.btn_take_out)).setNeutralButtonText(getString(R.string.btn_delivery))
                                    .setPositiveButtonBackground(R.drawable.alert_positive_button).setNeutralButtonBackground(R.drawable.alert_negative_button)
                                    .setParam(KEY_DELIVERY_ADDRESS, deliveryAddress)
                                    .setParam(KEY_RESTAURANT, deliveryCharge.getRestaurant())
                                    .setTargetFragment(DeliveryAddressChooserFragment.this).show(DeliveryAddressChooserFragment.this.getActivity(), FTAG_ANOTHER_RESTAURANT);
                        } else {
                            QuestionAlertFragment
                                    .newInstance(getRestaurant().getName() + " " + getString(R.string.dialog_restaurant_not_deliver_to_your_address) + " " + deliveryCharge.getRestaurant().getName() + "?", getString(R.string.yes), getString(R.string.no_thanks))
                                    .setDisplayCloseIcon(true)
                                    .setTargetFragment(DeliveryAddressChooserFragment.this)
                                    .setParam(KEY_DELIVERY_ADDRESS, deliveryAddress)
                                    .setParam(KEY_RESTAURANT, deliveryCharge.getRestaurant())
                                    .show(getActivity().getSupportFragmentManager(), FTAG_GET_DELIVERY);
                        }
                    }
                }

                @Override
                protected void onError(RequestContext rCtx, ResponseError error) {
                    // ERR021 gets special handling only when take-out is offered; then the user is
                    // asked whether to order take-out instead. Every other error, and ERR021
                    // without take-out, falls back to the default error handling of
                    // RequestStateHandler.
                    if (error instanceof ApiError && "ERR021".equals(((ApiError) error).getCode())) {
                        if (getBaseActivity().getOrderManager().getAvailableOrderTypes(getRestaurant()).contains(MENU_TYPE_TAKE_OUT)) {
                            QuestionAlertFragment
                                    .newInstance(getRestaurant().getName() + " " + getString(R.string.dialog_restaurant_not_deliver_to_your_address_order_takeout), getString(R.string.yes), getString(R.string.no_thanks))
                                    .setDisplayCloseIcon(true)
                                    .setTargetFragment(DeliveryAddressChooserFragment.this)
                                    .show(getActivity(), FTAG_UNREACHABLE_ADDRESS);
                        } else {
                            super.onError(rCtx, error);
                        }
                    } else {
                        super.onError(rCtx, error);
                    }
                }
            });
        } else if (id == R.id.btn_add_new_address) {
            // The ADD_NEW extra opens the address screen ready to add an address; the OK result is
            // handled under REQUEST_CODE_ADD_ADDRESS.
            startActivityForResult(new Intent(getActivity(), DeliveryAddressesActivity.class).putExtra("ADD_NEW", true), REQUEST_CODE_ADD_ADDRESS);
        } else if (id == R.id.btn_take_out) {
            // The chooser is dismissed before the availability check, so when take-out is not
            // offered only the centered toast remains.
            dismiss();

            if (isTakeOutAvailable()) {
                Fragment target = getTargetFragment();
                if (target instanceof Callback) {
                    ((Callback) target).onTakeOut(this);
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof Callback) {
                        ((Callback) activity).onTakeOut(this);
                    }
                }
            } else {
                Toast toast = Toast.makeText(getActivity(), getString(R.string.label_no_menu_available_for, getString(R.string.label_take_out)), Toast.LENGTH_LONG);

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes exactly the two keys that prepareModel reads back when savedInstanceState is not
        // null.
        outState.putParcelableArrayList(KEY_ADDRESSES, mAddresses);
        outState.putParcelable(KEY_SELECTED_ADDRESS, mSelectedAddress);
    }

    @Override
    public void onClick(AlertFragment alert, DialogInterface dialogInterface, int i) {
        Fragment target = getTargetFragment();
        Callback callback;

        if (target instanceof Callback) {
            callback = (Callback) target;
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof Callback) {
                callback = (Callback) activity;
            } else {
                return;
            }
        }

        if (FTAG_ANOTHER_RESTAURANT.equals(alert.getTag())) {
            switch (i) {
                case AlertDialog.BUTTON_POSITIVE:
                    callback.onTakeOut(this);
                    break;
                case AlertDialog.BUTTON_NEUTRAL:
                    Restaurant restaurant = (Restaurant) alert.getParcelableParam(KEY_RESTAURANT);
                    DeliveryAddress deliveryAddress = (DeliveryAddress) alert.getParcelableParam(KEY_DELIVERY_ADDRESS);
                    getBaseActivity().getOrderManager().setDeliveryAddress(deliveryAddress, restaurant);
                    callback.onDelivery(this, restaurant, deliveryAddress);
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    callback.onCancel(this);
                    break;
                default:
                    break;
            }
        } else {
            callback.onCancel(this);
        }

    }

    @Override
    public void onPositiveChosen(QuestionAlertFragment alert) {
        Fragment target = getTargetFragment();
        Callback callback;

        if (target instanceof Callback) {
            callback = (Callback) target;
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof Callback) {
                callback = (Callback) activity;
            } else {
                return;
            }
        }

        if (FTAG_UNREACHABLE_ADDRESS.equals(alert.getTag())) {
            callback.onTakeOut(this);
        } else if (FTAG_GET_DELIVERY.equals(alert.getTag())) {
            Restaurant restaurant = (Restaurant) alert.getParcelableParam(KEY_RESTAURANT);
            DeliveryAddress deliveryAddress = (DeliveryAddress) alert.getParcelableParam(KEY_DELIVERY_ADDRESS);
            getBaseActivity().getOrderManager().setDeliveryAddress(deliveryAddress, restaurant);
            callback.onDelivery(this, restaurant, deliveryAddress);
        }
    }

    @Override
    public void onCancel(QuestionAlertFragment alert) {
        Fragment target = getTargetFragment();
        Callback callback;

        if (target instanceof Callback) {
            callback = (Callback) target;
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof Callback) {
                callback = (Callback) activity;
            } else {
                return;
            }
        }

        if (FTAG_UNREACHABLE_ADDRESS.equals(alert.getTag())) {
            callback.onCancel(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        mSelectedAddress = mAddresses.get(position);
        mAddressesAdapter.notifyDataSetChanged();
        if (!mAddresses.get(position).getDefaultDeliveryAddressFlag()) {
            newItemIsSelected = true;
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // The dialog is already cancelling here; cancel() adds the callback notification and the
        // dismiss.
        super.onCancel(dialogInterface);

        cancel();
    }

    /**
     * The target fragment is preferred over the host activity, and dismiss runs even when neither
     * implements Callback.
     */
    private void cancel() {
        Fragment target = getTargetFragment();
        if (target instanceof Callback) {
            ((Callback) target).onCancel(this);
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof Callback) {
                ((Callback) activity).onCancel(this);
            }
        }

        dismiss();
    }

    @Override
    public String getTrackableName() {
        return "ChooseDeliveryAddress";
    }

    /**
     * Implemented by the target fragment or the host activity. Each method receives this fragment
     * so an implementer handling several choosers can tell which one answered.
     */
    public interface Callback {

        void onProceedToPayment(DeliveryAddressChooserFragment fragment, Address address);

        void onTakeOut(DeliveryAddressChooserFragment deliveryAddressChooserFragment);

        void onDelivery(DeliveryAddressChooserFragment deliveryAddressChooserFragment, Restaurant restaurant, DeliveryAddress deliveryAddress);

        void onCancel(DeliveryAddressChooserFragment deliveryAddressChooserFragment);

    }

}
