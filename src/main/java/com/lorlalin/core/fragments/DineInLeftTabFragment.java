/*
 * Shows the dine-in order list for the current restaurant and drives the buttons under it. Items
 * come from the host activity's order manager, and item discounts are cleared whenever the table
 * order carries any discount. onCreateView builds the list and adapter. After that, onResume and
 * the dialog callbacks call update, which refreshes the header and buttons, reloads the list and
 * then sets the badge count. Two lists of external ids, for items pending removal and pending
 * update, are shared with the adapter; while either list holds an id, the pick-up and place-order
 * buttons are disabled. Dialogs and started activities (sign in, payment) report back through
 * their callbacks and onActivityResult, which either forward to the host Callback or start table
 * seating.
 */
package com.lorlalin.core.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.DineInOrderActivity;
import com.lorlalin.core.activities.PaymentActivity;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.adapters.DineInLeftTabListAdapter;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.QuestionAlertFragment;
import com.lorlalin.core.fragments.dialogs.RemoveAlertFragment;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.utils.StyleUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * getBaseActivity() is typed as DineInOrderActivity through the generic parameter. The class also
 * receives results from the remove dialog and the add-card question dialog, because it is set as
 * their target or callback.
 */
public class DineInLeftTabFragment extends BaseFragment <DineInOrderActivity>
								implements View.OnClickListener, AlertFragment.OnClickListener, QuestionAlertFragment.Callback, RemoveAlertFragment.Callback {
	  // Implemented by the host activity to receive actions from this fragment
	public interface Callback {
		void onTabClick(DineInLeftTabFragment fragment);
	    void onReOrderClick(DineInLeftTabFragment fragment, OrderMenuItem orderItem);
	    void onPickUpFromBarClick(DineInLeftTabFragment fragment, ArrayList<OrderMenuItem> orderItems);
	    void onPlaceMyOrderClick(DineInLeftTabFragment fragment);

	}
	/**
	 * The adapter is given these same list objects rather than copies. Removals made here, for
	 * example in onCalcelClick, are therefore seen by the adapter without being passed to it
	 * again. setItemsToUpdateAndRemove swaps in new lists and passes them to the adapter again.
	 */
	private ArrayList<String> mItemsToRemove = new ArrayList<String>();
	private ArrayList<String> mItemsToUpdate = new ArrayList<String>();
	/**
	 * Bundle key for the checked-in flag. Keeping the flag in the fragment arguments means it is
	 * still there when the system recreates the fragment.
	 */
	private static final String KEY_CHECKED_IN = "CHECKED_IN";
	
	private TextView mHeaderText, mOrderCount;
	private Button mPickUpBtn, mCheckInBtn, mPlaceOrderBtn;
	private ListView mListView;
	private View mFooterLine;

	private DineInOrderActivity mDineInOrderActivity;
	
	/**
	 * Builds the fragment with the flag in its arguments; isCheckedIn reads that flag back from
	 * the arguments.
	 */
	public static DineInLeftTabFragment newInstance(boolean checkedIn) {
		DineInLeftTabFragment fragment = new DineInLeftTabFragment();
		Bundle args = new Bundle();
		args.putBoolean(KEY_CHECKED_IN, checkedIn);
		fragment.setArguments(args);
		return fragment;
	}
	
	// for checkedin status
	public boolean isCheckedIn() {
		return getArguments().getBoolean(KEY_CHECKED_IN);
	}

	// For (re)order items on fetching and updating items dynamically
	private List<OrderMenuItem> mOrderMenuItems = new ArrayList<OrderMenuItem>();
	
	/**
	 * The adapter keeps a reference to mOrderMenuItems. Because of that, every reload clears and
	 * refills that same list in place, so notifyDataSetChanged picks up the new contents.
	 */
	private DineInLeftTabListAdapter mDineInOrderingListAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ordering, null);
		
		// Get reference the order count instance to make changes on items
		// added from detail activity
		mOrderCount = getBaseActivity().getOrderCount();
		
		OrderServiceManager orderManager = getBaseActivity().getOrderManager();
		TableOrder tableOrder = getBaseActivity().getTableOrder();
		
		// The list is refilled in place rather than replaced, which keeps it the same object the
		// adapter will hold.
		mOrderMenuItems.clear();
		mOrderMenuItems.addAll(orderManager.fetchAll(getBaseActivity().getRestaurant(), getBaseActivity().getMenuType(), tableOrder)); 
		// When the table order has any discount, item-level discounts are stripped from the
		// fetched items. The same rule is repeated in updateListAdapterUI and onRemoveAllClick so
		// that every fetch shows the same prices.
		if((tableOrder != null) && Utils.hasAnyDiscount(tableOrder)){
			Utils.clearItemDiscounts(mOrderMenuItems);
		}

		// Buttons are sized from the full display width, not from the width of the container.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;

		// binding view
		mListView = (ListView) view
				.findViewById(R.id.ordering_queue_listview);
		View header = inflater.inflate(R.layout.header_dine_in, null);
		mHeaderText = (TextView) header.findViewById(R.id.header_text);
		mFooterLine = inflater.inflate(R.layout.layout_line, null);
		
		mPickUpBtn = (Button) view.findViewById(R.id.ordering_pick_up_btn);
		mCheckInBtn = (Button) view.findViewById(R.id.ordering_check_in_btn);
		mPlaceOrderBtn = (Button) view.findViewById(R.id.btn_place_order);
		StyleUtils.setStyleToBottomButtons(getBaseActivity(), mPlaceOrderBtn, getBaseActivity().getRestaurant());
		// Setting parameter of the buttons
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mPickUpBtn.getLayoutParams(); 
		// Width is 64% of the screen and height is 20% of that width. For example, on a 1080 px
		// wide screen the width is 691 and the height is 138. One params object is shared by all
		// three buttons, so they get the same size.
		p.width = (int) (width * 0.64);
		p.height = (int) ((width * 0.64 ) * .2);
		
		mPickUpBtn.setLayoutParams(p);
		mCheckInBtn.setLayoutParams(p);
		mPlaceOrderBtn.setLayoutParams(p);
		
		mPickUpBtn.setOnClickListener(this);
		mCheckInBtn.setOnClickListener(this);
		mPlaceOrderBtn.setOnClickListener(this);

		// creating adapter
		mDineInOrderingListAdapter = new DineInLeftTabListAdapter(getBaseActivity(), mOrderMenuItems, getBaseActivity().getMenuType(), new DineInLeftTabListAdapter.DineInOrderListener(){

			@Override
			public void onAddClick(final View pView, final OrderMenuItem orderItem) {
				// Only a click on the reorder view reaches the host. The list is reloaded
				// afterwards so that it shows the reordered item.
				if(pView != null && pView.getId() == R.id.my_queue_list_item_reorder){
					if (getActivity() instanceof Callback) {
						((Callback) getActivity()).onReOrderClick(DineInLeftTabFragment.this, orderItem);
					}
					// refresh the list
					updateListAdapterUI(false);
				}	
			}

			@Override
			public void onCalcelClick(String uuid) {
				// Cancelling drops the uuid from both pending lists, so the item is no longer
				// flagged for removal or update.
				mItemsToRemove.remove(uuid);
				mItemsToUpdate.remove(uuid);
			}

			@Override
			public void onUpdateClick(int position) {
				gotoItemDetails(position);
			}
		});
		
		mDineInOrderingListAdapter.setItemsToRemove(mItemsToRemove);
		mDineInOrderingListAdapter.setItemsToUpdate(mItemsToUpdate);
		// The header and footer are added before setAdapter. Older Android versions reject
		// addHeaderView once an adapter is set.
		mListView.addHeaderView(header);
		mListView.addFooterView(mFooterLine);
		mListView.setAdapter(mDineInOrderingListAdapter);
		return view;
	}
	
	/**
	 * An item whose menu item is null can only be removed: if its id is pending removal, a confirm
	 * dialog tagged REMOVE_ITEM is shown, carrying the position that onRemoveClick receives back.
	 * If its id is not pending removal, nothing happens. Other items open the detail screen,
	 * choosing the new or old variant from the app's browsing flag. The call passes whether the
	 * item is pending removal or update and whether its menu item has a discount.
	 */
	private void gotoItemDetails(int position){
		OrderMenuItem orderItem = mOrderMenuItems.get(position);
		if(orderItem.getMenuItem() == null){
			if(mItemsToRemove.contains(orderItem.getExternalId())){
				String type = Utils.formatMenuType(getBaseActivity(), getBaseActivity().getMenuType());
				String message = String.format(getString(R.string.dialog_remove_lbl), getBaseActivity().getRestaurant().getName(), orderItem.getName(), type);
				RemoveAlertFragment.newInstance(message, true, position).show(
						getActivity().getSupportFragmentManager(),
						"REMOVE_ITEM");
			}
		} else {
			FragmentActivity activity = getActivity();
			if (activity != null && activity instanceof BaseActivity
					&& ((BaseActivity) activity).getTacitApp().IsNewSearchBrowsing) {
				ActivityNav.gotoMenuItemDetailNew(
						getBaseActivity(), null, orderItem.getMenuItemId(),
						getBaseActivity().getRestaurant(), getBaseActivity().getMenuType(),
						orderItem, mItemsToRemove.contains(orderItem.getExternalId()),
						mItemsToUpdate.contains(orderItem.getExternalId()), (orderItem.getMenuItem() == null ? false :orderItem.getMenuItem().hasDiscount()));
			} else {
				ActivityNav.gotoMenuItemDetail(
						getBaseActivity(), null, orderItem.getMenuItemId(),
						getBaseActivity().getRestaurant(), getBaseActivity().getMenuType(),
						orderItem, mItemsToRemove.contains(orderItem.getExternalId()),
						mItemsToUpdate.contains(orderItem.getExternalId()), (orderItem.getMenuItem() == null ? false :orderItem.getMenuItem().hasDiscount()));
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Each time the fragment resumes, it reloads from the order manager, so items added on the
		// detail screen appear.
		update(false);
	}
	
	/**
	 * Reloads the items, notifies the adapter, can scroll to the end, and runs the free-item check
	 * against the full order.
	 */
	private void updateListAdapterUI(boolean scrollToBottom) {
		DineInOrderActivity baseActivity = getBaseActivity();
		Restaurant restaurant = baseActivity.getRestaurant();
		int menuType = baseActivity.getMenuType();
		TableOrder tableOrder = baseActivity.getTableOrder();
		// Reload the order items from the orderManager instance

		List<OrderMenuItem> orderItems = baseActivity.getOrderManager()
				.fetchAll(restaurant, menuType, tableOrder);
		if((tableOrder != null) && Utils.hasAnyDiscount(tableOrder)){
			Utils.clearItemDiscounts(orderItems);
		}
		
		mOrderMenuItems.clear();
		mOrderMenuItems.addAll(orderItems);
		
		mDineInOrderingListAdapter.notifyDataSetChanged();

		if(scrollToBottom) {
		    // The header sits at list position 0, so the items take positions 1 to size and the
		    // footer takes size+1. For example, with 3 items, scrolling to 4 lands on the footer.
		    mListView.smoothScrollToPosition(mOrderMenuItems.size()+1);
		}
		
		// The free-item check runs only when there are pending items. When a table order exists,
		// its items are appended to a copy of the list, so the list just shown stays unchanged.
		if (!orderItems.isEmpty()) {
			List<OrderMenuItem> orderItemsToCheck;
			if (tableOrder == null) {
				orderItemsToCheck = orderItems;
			} else {
				orderItemsToCheck = new ArrayList<OrderMenuItem>(orderItems);
				orderItemsToCheck.addAll(Utils.getAllOrderItems(tableOrder));
			}

			/*
			 * Check whether the order qualifies for a free item
			 */
			baseActivity.checkForFreeItem(restaurant, menuType,
					orderItemsToCheck);
		}
		
	}
	
	/**
	 * The customer counts as checked in only when the order manager reports check-in for this
	 * restaurant and the table belongs to this same restaurant id. The check-in button is made
	 * INVISIBLE, not GONE, so it keeps its space in the layout.
	 */
	public void updateHeaderAndButtonsUI() {
		DineInOrderActivity baseActivity = getBaseActivity();
		if (baseActivity.getOrderManager().isCheckedIn(baseActivity.getRestaurant())
				&& baseActivity.getRestaurant().getId() == baseActivity.getOrderManager()
						.getTableRestaurantId()) {
			mPickUpBtn.setVisibility(View.GONE);
			mCheckInBtn.setVisibility(View.INVISIBLE);
			mPlaceOrderBtn.setVisibility(View.VISIBLE);

			mHeaderText.setText(R.string.label_dine_in_oreder_send);
		} else {
			mCheckInBtn.setVisibility(View.VISIBLE);
			if (baseActivity.getRestaurant().isPickUpAtBarEnabled(
					baseActivity.getMenuType())) {
				mPickUpBtn.setVisibility(View.VISIBLE);
				mHeaderText.setText(R.string.label_dine_in_order_header);
			} else {
				mPickUpBtn.setVisibility(View.GONE);
				mHeaderText
						.setText(R.string.label_dine_in_order_header_no_pickup_bar);
			}
			mPlaceOrderBtn.setVisibility(View.GONE);
		}
	}
	/**
	 * Can be called before the views exist. The adapter and buttons are only touched when they are
	 * non-null.
	 */
	public void setItemsToUpdateAndRemove(ArrayList<String> itemsToUpdate,
			ArrayList<String> itemsToRemove) {
		mItemsToRemove = itemsToRemove;
		mItemsToUpdate = itemsToUpdate;
		
		if (mDineInOrderingListAdapter != null) {
			mDineInOrderingListAdapter.setItemsToRemove(mItemsToRemove);
			mDineInOrderingListAdapter.setItemsToUpdate(mItemsToUpdate);
			mDineInOrderingListAdapter.notifyDataSetChanged();
		}
		

		// Both buttons are enabled only when no item is pending removal and none is pending
		// update.
		boolean enabled = mItemsToRemove.isEmpty() && mItemsToUpdate.isEmpty();
		if (mPickUpBtn != null) {
			mPickUpBtn.setEnabled(enabled);
		}

		if (mPlaceOrderBtn != null) {
			mPlaceOrderBtn.setEnabled(enabled);
		}
	}
	
	/**
	 * Does nothing when the fragment is detached. The order of steps matters: the badge step may
	 * replace the header text with the no-items label, so it must run after
	 * updateHeaderAndButtonsUI.
	 */
	public void update(boolean scrollToBottom){
		if(getActivity() == null) return;
		// Adding header text and button according the checkedin state
		updateHeaderAndButtonsUI();
		
		// updating the all order item data in  the adapter
		updateListAdapterUI(scrollToBottom);
		
		// updating the order count badge
		updateBageCountUI();
		
	}
	
	/**
	 * Returns early until onCreateView has fetched the badge view from the activity, or when the
	 * fragment is detached. The count comes from the order manager for the whole restaurant.
	 */
	public void updateBageCountUI(){
		if(mOrderCount == null || getActivity() == null) return;
		
		Restaurant restaurant = getBaseActivity().getRestaurant();
		
		int orderCount = getBaseActivity().getOrderManager().getOrderItemsCount(
				restaurant);
		
		// Buttons are enabled here when the count is above zero and no item is pending
		// removal or update.
		if (orderCount > 0) {
			String count = String.valueOf(orderCount);
			boolean enabled = mItemsToRemove.isEmpty() && mItemsToUpdate.isEmpty();
			mPickUpBtn.setEnabled(enabled);
			mPlaceOrderBtn.setEnabled(enabled);
			
			mOrderCount.setVisibility(View.VISIBLE);
			mFooterLine.setVisibility(View.VISIBLE);
			mOrderCount.setText(count);
		} else {
			mPickUpBtn.setEnabled(false);
			mPlaceOrderBtn.setEnabled(false);
			
			mOrderCount.setVisibility(View.INVISIBLE);
			mFooterLine.setVisibility(View.INVISIBLE);
			mHeaderText.setText(R.string.label_no_items);
		}
	
	}

	/**
	 * Routes clicks by view id. Every branch except the tab branch does nothing while the order
	 * manager reports the restaurant closed.
	 */
	@Override
	public void onClick(View view) {
		
		DineInOrderActivity baseActivity = getBaseActivity();
		OrderServiceManager orderManager = baseActivity.getOrderManager();
		CustomerServiceManager customerManager = baseActivity.getCustomerManager();
		Restaurant restaurant = baseActivity.getRestaurant();

		int id = view.getId();
		if (id == R.id.ordering_table_order_btn) {
			if (getActivity() instanceof Callback) {
				((Callback) getActivity()).onTabClick(this);
			}
		} else if (id == R.id.ordering_pick_up_btn) {

			if (orderManager.isRestaurantOpen(restaurant)) {
				// Guests are sent to sign in first with REQUEST_CODE_PROFILE. onActivityResult
				// resumes the pick-up flow once a non-guest customer is present. The host receives
				// a copy of the item list, not the fragment's own list.
				if (customerManager.getCustomer().isGuest()) {
					ActivityNav.applyAnimAndStartActivityForResult(this,
							new Intent(getActivity(), SignInActivity.class)
									.putExtra("POPUP_INFO",
											getString(R.string.msg_sign_in_to_see_table)),
							REQUEST_CODE_PROFILE,
							ActivityNav.AnimType.SlideFromBottomToTop);
				} else if (getActivity() instanceof Callback) {
					((Callback) getActivity())
							.onPickUpFromBarClick(this,
									new ArrayList<OrderMenuItem>(
											mOrderMenuItems));
				}
			}
		} else if (id == R.id.btn_place_order) {
			if (orderManager.isRestaurantOpen(restaurant)
					&& getActivity() instanceof Callback) {
				((Callback) getActivity()).onPlaceMyOrderClick(this);
			}
		} else if (id == R.id.ordering_check_in_btn) {
			if (orderManager.isRestaurantOpen(restaurant)) {
				//customer has card 
				Log.d("check  ", (baseActivity.getCustomerManager().getCustomer().hasCardInVaultFlag()+"    "+restaurant.isCardValidationRequired(baseActivity.getMenuType())));
				// The add-card dialog is shown only when the restaurant requires card validation
				// for this menu type and the customer has no vaulted card. In every other case,
				// seating starts right away.
				if(!baseActivity.getCustomerManager().getCustomer().hasCardInVaultFlag() && restaurant.isCardValidationRequired(baseActivity.getMenuType()) ){
					openAddCardDialog();
				}else{
					baseActivity.createTableSeating(ActivityNav.AnimType.SlideFromBottomToTop);
					
				}
			}
		}
	}
	
	/**
	 * Setting this fragment as the target routes the dialog's answers to onPositiveChosen and
	 * onCancel.
	 */
	private void openAddCardDialog(){
		DineInOrderActivity baseActivity=getBaseActivity();
		String restaurantName=baseActivity.getRestaurant().getName();
		
		String msg = String.format(baseActivity.getString(R.string.dine_in_requires_card),restaurantName);
		QuestionAlertFragment addCardFragment = QuestionAlertFragment.newInstance(
				msg,
				getString(R.string.enter_card),
				getString(R.string.cancel));
		
		addCardFragment.setTargetFragment(this).show(baseActivity);

	}

	@Override
	public void onClick(AlertFragment fragment, DialogInterface dialog, int which) {

	}
	
	/**
	 * Request code for the sign-in screen started from the pick-up button.
	 */
	private final int         	   REQUEST_CODE_PROFILE  = 1001;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Customer customer;
		// After sign-in, the customer is checked again and the pick-up action is forwarded only if
		// they are no longer a guest. Once a card is added successfully, seating starts, as it
		// would have done without the dialog.
		switch (requestCode) {
			case REQUEST_CODE_PROFILE:
				customer = getBaseActivity().getCustomerManager().getCustomer();
				if (resultCode == Activity.RESULT_OK && !customer.isGuest()) {
					((Callback) getActivity())
							.onPickUpFromBarClick(this, new ArrayList<OrderMenuItem>(
									mOrderMenuItems));
				}
				break;
			case DineInOrderActivity.REQUEST_CODE_ADD_CARD:
				if(resultCode == Activity.RESULT_OK){
					getBaseActivity().createTableSeating(ActivityNav.AnimType.SlideFromBottomToTop);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRemoveClick(RemoveAlertFragment fragment, int pos) {
		// The dialog tag selects the action. REMOVE_ITEM is the tag set in gotoItemDetails.
		String tag = fragment.getTag();
		if ("REMOVE_ITEM".equals(tag)) {
			DineInOrderActivity baseActivity = getBaseActivity();
			// The external id at pos is read before update(false) reloads mOrderMenuItems. After
			// the reload, pos may point at a different item.
			baseActivity.getOrderManager().removeOrderItem(
					baseActivity.getRestaurant(), baseActivity.getMenuType(),
					mOrderMenuItems.get(pos).getExternalId());
			if (mItemsToRemove.remove(mOrderMenuItems.get(pos).getExternalId())) {
				mDineInOrderingListAdapter.setItemsToRemove(mItemsToRemove);
			}
			update(false);
		} else if ("UPDATE_ITEM".equals(tag)) {
			gotoItemDetails(pos);
		} 
		
		mDineInOrderingListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRemoveAllClick(RemoveAlertFragment fragment) {
		// Only the REMOVE_ITEM tag is handled; any other tag does nothing.
		String tag = fragment.getTag();
		if ("REMOVE_ITEM".equals(tag)) {
			DineInOrderActivity baseActivity = getBaseActivity();
			List<OrderMenuItem> itemsToRemove = new ArrayList<OrderMenuItem>();
			TableOrder tableOrder = baseActivity.getTableOrder(); 
			List<OrderMenuItem> items = baseActivity.getOrderManager()
					.fetchAll(baseActivity.getRestaurant(), baseActivity.getMenuType(), tableOrder);
			if((tableOrder != null) && Utils.hasAnyDiscount(tableOrder)){
				Utils.clearItemDiscounts(items);
			}
			
			// Iterates the freshly fetched items, not mItemsToRemove. This lets ids be dropped
			// from the pending list inside the loop without modifying the list being walked. The
			// order-manager removals are left to a second loop.
			for (OrderMenuItem item : items) {
				if (mItemsToRemove.contains(item.getExternalId())) {
					mItemsToRemove.remove(item.getExternalId());
					itemsToRemove.add(item);
				}
			}

			for (OrderMenuItem item : itemsToRemove) {
				baseActivity.getOrderManager().removeOrderItem(
						baseActivity.getRestaurant(),
						baseActivity.getMenuType(), item.getExternalId());
			}
			
			mDineInOrderingListAdapter.setItemsToRemove(mItemsToRemove);
			mDineInOrderingListAdapter.notifyDataSetChanged();
			update(false);
		}
	}

	//Open payment activity
	@Override
	public void onPositiveChosen(QuestionAlertFragment fragment) {
		// Both extras are read by PaymentActivity.
		Intent addCardIntent=new Intent( getBaseActivity(),PaymentActivity.class);
		addCardIntent.putExtra("placeMyOrder",true); 
		addCardIntent.putExtra("fromOrder",true); 
		// The result comes back as request REQUEST_CODE_ADD_CARD in onActivityResult.
		startActivityForResult(addCardIntent,DineInOrderActivity.REQUEST_CODE_ADD_CARD);
	}

	@Override
	public void onCancel(QuestionAlertFragment fragment) {

	}
}
