/*
 * Keeps the single current order in memory and persists it with Java serialization to the data
 * file "order_info". init loads the file under the manager lock. A file with no restaurant name,
 * or one that cannot be read, is deleted and replaced by a fresh OrderInfo. Mutators mark the
 * order dirty through mHasChanges, and commitChanges writes it on a background TaskRequest. Only
 * one write runs at a time, and another is started if changes arrived meanwhile. A LiveData of the
 * order's menu items is exposed for observers and seeded from the loaded order.
 */
package com.lorlalin.core.managers;

import android.arch.lifecycle.MutableLiveData;
import android.os.Bundle;
import android.util.Log;

import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.requests.task.TaskRequest;
import com.ellaza.asyncrequest.util.CommonUtils;
import com.lorlalin.core.api.model.DeliveryAddress;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.app.ManagerContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OrderCacheManager extends BaseManager {

    private MutableLiveData<List<OrderMenuItem>> mOrderMenuItemObservable = new MutableLiveData<>();

    /**
     * Seeds the LiveData from the current order on first access, so init must have run before this
     * is called, because it reads mOrderInfo. setValue here follows the LiveData rule of running
     * on the main thread.
     */
    public MutableLiveData<List<OrderMenuItem>> getOrderMenuItemObservable() {
        if(mOrderMenuItemObservable.getValue() == null){
            mOrderMenuItemObservable.setValue(mOrderInfo.getOrderMenuItems());
        }
        return mOrderMenuItemObservable;
    }

    /**
     * Uses postValue, so it may be called from any thread; observers get the list later on the
     * main thread, and only the last posted value is delivered if several arrive before then.
     */
    public void setOrderMenuItemOservable(List<OrderMenuItem> listItem) {
        mOrderMenuItemObservable.postValue(listItem);
    }

    private OrderInfo mOrderInfo;
    private boolean mHasChanges;
    /**
     * Non-null only while a background write is in flight; commitChanges uses it to refuse to
     * start a second write.
     */
    private AsyncResult<Void> mCommitChangesTask;

    public OrderCacheManager(ManagerContext context) {
        super(context);
    }

    @Override
    protected synchronized boolean init() {
        mOrderInfo = null;

        final File orderInfoFile = getOrderInfoFile();
        if (orderInfoFile.exists()) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;

            try {
                fis = new FileInputStream(orderInfoFile);
                ois = new ObjectInputStream(fis);

                mOrderInfo = (OrderInfo) ois.readObject();

                // A stored order without a restaurant name is treated as empty and discarded; one
                // with a name but no order id gets a new id and is marked dirty, so the next
                // commitChanges saves it.
                if (mOrderInfo.getRestaurantName() != null) {
                    if (mOrderInfo.getOrderId() == null) {
                        mOrderInfo.generateOrderId();

                        mHasChanges = true;
                    }
                } else {
                    boolean deleted = orderInfoFile.delete();
                    if (getManagerContext().getSettings().isDebug()) {
                        Log.d("OrderManager", orderInfoFile.getName() + "deleted: " + deleted);
                    }

                    mOrderInfo = new OrderInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();

                boolean deleted = orderInfoFile.delete();
                if (getManagerContext().getSettings().isDebug()) {
                    Log.d("OrderManager", orderInfoFile.getName() + "deleted: " + deleted);
                }
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (mOrderInfo == null) {
            mOrderInfo = new OrderInfo();
        }

        return super.init();
    }

    /**
     * Not synchronized. The guards mean a call with nothing dirty, or while a write is in flight,
     * does nothing. Clearing mHasChanges before the write starts lets changes made during the
     * write set it again.
     */
    public void commitChanges() {
        if (!mHasChanges) {
            return;
        }

        if (mCommitChangesTask != null) {
            return;
        }

        mHasChanges = false;
        mCommitChangesTask = new TaskRequest<Void>() {
            @Override
            public Void executeTask(RequestContext context, Bundle bundle) throws ResponseError, RequestCanceledException {
                final long startTime = System.currentTimeMillis();

                // Holds the manager lock while serializing, so the synchronized mutators cannot
                // replace or alter the order's state through this manager mid-write.
                synchronized (OrderCacheManager.this) {
                    FileOutputStream fos = null;

                    try {
                        fos = new FileOutputStream(getOrderInfoFile());

                        final ObjectOutputStream oos = new ObjectOutputStream(fos);

                        oos.writeObject(mOrderInfo);
                        oos.flush();
                        oos.close();
                    } catch (IOException e) {
                        e.printStackTrace();

                        // The IOException is rethrown unchecked out of executeTask; how the
                        // failure is reported is up to TaskRequest.
                        throw new RuntimeException(e);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (getManagerContext().getSettings().isDebug()) {
                    // The measured time starts before the lock is taken, so it includes any wait
                    // for the lock as well as the write.
                    final long delay = System.currentTimeMillis() - startTime;

                    Log.d("OrderManager", String.format("commitChanges has taken %s msec(s)", Long.toString(delay)));
                }

                return null;
            }
        }.executeAsync(new ResponseListener<Void>() {
            @Override
            public void onResponseReceive(RequestContext requestContext, Response<Void> response) {
                // Frees the slot first so the recursive commitChanges call passes its in-flight
                // guard. For example, if setOrderChanged ran during the write, mHasChanges is true
                // again and a second write starts here.
                mCommitChangesTask = null;

                if (mHasChanges) { // call 'commitChanges' recurrently
                    commitChanges();
                }
            }
        });
    }

    public synchronized OrderInfo getOrderInfo() {
        return mOrderInfo;
    }

    /**
     * Always marks the order dirty. Unless this is a reset, it also bumps the order hash by one (4
     * becomes 5), which gives a counter that changes on each edit of the order contents.
     */
    public synchronized void setOrderChanged(boolean orderReset) {
        mHasChanges = true;
        if (!orderReset) {
            mOrderInfo.setOrderHash(mOrderInfo.getOrderHash() + 1);
        }
    }

    /**
     * Replaces the whole order with a new one that has a fresh id; the old object is dropped and
     * the new one is saved on the next commitChanges.
     */
    public synchronized void createNewOrderInfo() {
        mOrderInfo = new OrderInfo();
        mHasChanges = true;
    }

    private File getOrderInfoFile() {
        return getManagerContext().getDataManager().getDataFile("order_info");
    }


    @SuppressWarnings({"unused", "WeakerAccess"})
    public static final class OrderInfo implements Serializable {
        // Must match the value in the stored file. If it is changed, readObject in init fails with
        // a class mismatch and the saved order is deleted.
        private static final long serialVersionUID = 3L;

        private int mOrderHash;
        private String mOrderId = null;
        // Integer ids use -1 to mean unset; reset and resetTableOrder test against -1 to report
        // whether anything was cleared.
        private int mRestaurantID = -1;
        private String mRestaurantName = null;
        private int mMenuType = MENU_TYPE_NONE;
        private Date mCreationTime = null;

        private boolean mIsUpsellShown;
        private boolean mFreeItemAdded = false;

        private int mTableOrderId = -1;
        private int mTableRestaurantId = -1;
        private String mTableNum = null;
        private String mSeatingNum = null;
        private long mSeatingID = -1;

        // Pick-up times are keyed by restaurant id and then by menu type. This map and the two
        // below stay null until first written.
        private HashMap<Integer, HashMap<Integer, Date>> mPickUpTimeMap = null;
        private HashMap<Integer, DeliveryAddress> mDeliveryAddresses = null;
        private HashMap<Integer, MembershipCode> mMembershipCodes = null;

        private ArrayList<OrderMenuItem> mOrderMenuItems = new ArrayList<>();

        // Every new order gets a random UUID as its id at construction.
        public OrderInfo() {
            generateOrderId();
        }

        public int getOrderHash() {
            return mOrderHash;
        }

        public void setOrderHash(int orderHash) {
            mOrderHash = orderHash;
        }

        public String getOrderId() {
            return mOrderId;
        }

        public void generateOrderId() {
            mOrderId = UUID.randomUUID().toString();
        }

        public int getRestaurantID() {
            return mRestaurantID;
        }

        public void setRestaurantID(int restaurantID) {
            mRestaurantID = restaurantID;
        }

        public void setSeatingId(long seatingId) {
            mSeatingID = seatingId;
        }

        public String getRestaurantName() {
            return mRestaurantName;
        }

        public void setRestaurantName(String restaurantName) {
            this.mRestaurantName = restaurantName;
        }

        public int getMenuType() {
            return mMenuType;
        }

        public void setMenuType(int menuType) {
            this.mMenuType = menuType;
        }

        public MembershipCode getMembershipCode(int restaurantId) {
            if (mMembershipCodes == null) {
                return null;
            }

            return mMembershipCodes.get(restaurantId);
        }

        public void setMembershipCode(int restaurantId, String membershipCode, boolean isForEntireOrder) {
            if (mMembershipCodes == null) {
                mMembershipCodes = new HashMap<>();
            }

            mMembershipCodes.put(restaurantId, new MembershipCode(membershipCode, isForEntireOrder));
        }

        // An existing entry keeps its code string but is flagged ignored and no longer for the
        // entire order; otherwise a new entry is added with no code and the ignore flag set.
        public void ignoreMembershipCode(int restaurantId) {
            if (mMembershipCodes == null) {
                mMembershipCodes = new HashMap<>();
                mMembershipCodes.put(restaurantId, new MembershipCode());
            } else {
                MembershipCode mc = mMembershipCodes.get(restaurantId);
                if (mc == null) {
                    mMembershipCodes.put(restaurantId, new MembershipCode());
                } else {
                    mc.isForEntireOrder = false;
                    mc.ignore = true;
                }
            }
        }

        public long getSeatingID() {
            return mSeatingID;
        }

        // Returns shared immutable empty maps when nothing is stored, so callers may only read
        // from the result.
        private Map<Integer, Date> getPickUpTimeMap(int restaurantId) {
            if (mPickUpTimeMap == null) {
                return Collections.emptyMap();
            }

            return CommonUtils.defaultIfNull(mPickUpTimeMap.get(restaurantId), Collections.<Integer, Date>emptyMap());
        }

        public Date getPickUpTime(int restaurantId, int menuType) {
            return getPickUpTimeMap(restaurantId).get(menuType);
        }

        // A null date removes the entry and prunes empty containers. Example: if restaurant 7
        // holds only menu type 2, then setPickUpTime(7, 2, null) empties the inner map, removes
        // key 7, and sets the outer map back to null.
        public void setPickUpTime(int restaurantId, int menuType, Date dateTime) {
            if (dateTime == null) {
                if (mPickUpTimeMap != null) {
                    HashMap<Integer, Date> map = mPickUpTimeMap.get(restaurantId);
                    if (map != null) {
                        map.remove(menuType);

                        if (map.isEmpty()) {
                            mPickUpTimeMap.remove(restaurantId);

                            if (mPickUpTimeMap.isEmpty()) {
                                mPickUpTimeMap = null;
                            }
                        }
                    }
                }
            } else {
                HashMap<Integer, Date> map;
                if (mPickUpTimeMap == null) {
                    map = new HashMap<>();
                    mPickUpTimeMap = new HashMap<>();
                    mPickUpTimeMap.put(restaurantId, map);
                } else {
                    map = mPickUpTimeMap.get(restaurantId);
                    if (map == null) {
                        map = new HashMap<>();
                        mPickUpTimeMap.put(restaurantId, map);
                    }
                }

                map.put(menuType, dateTime);
            }
        }

        public Date getCreationTime() {
            return mCreationTime;
        }

        public void setCreationTime(Date creationTime) {
            this.mCreationTime = creationTime;
        }

        public boolean isUpsellShown() {
            return mIsUpsellShown;
        }

        public void setUpsellShown(boolean upsellShown) {
            this.mIsUpsellShown = upsellShown;
        }

        public boolean isFreeItemAdded() {
            return mFreeItemAdded;
        }

        public void setFreeItemAdded(boolean freeItemAdded) {
            this.mFreeItemAdded = freeItemAdded;
        }

        public int getTableOrderId() {
            return mTableOrderId;
        }
        public void setTableOrderId(int tableOrderId) {
            this.mTableOrderId = tableOrderId;
        }

        public int getTableRestaurantId() {
            return mTableRestaurantId;
        }
        public void setTableRestaurantId(int tableRestaurantId) {
            this.mTableRestaurantId = tableRestaurantId;
        }

        public String getTableNum() {
            return mTableNum;
        }
        public void setTableNum(String tableNum) {
            this.mTableNum = tableNum;
        }

        public String getSeatingNum() {
            return mSeatingNum;
        }
        public void setSeatingNum(String seatingNum) {
            this.mSeatingNum = seatingNum;
        }

        public ArrayList<OrderMenuItem> getOrderMenuItems() {
            return mOrderMenuItems;
        }

        public DeliveryAddress getDeliveryAddress(int restaurantId) {
            if (mDeliveryAddresses == null) {
                return null;
            }

            return mDeliveryAddresses.get(restaurantId);
        }

        // Creates the map even when removing, so after any call it is non-null; a null address
        // deletes that restaurant's entry.
        public void setDeliveryAddress(int restaurantId, DeliveryAddress address) {
            if (mDeliveryAddresses == null) {
                mDeliveryAddresses = new HashMap<>();
            }

            if (address == null) {
                mDeliveryAddresses.remove(restaurantId);
            } else {
                mDeliveryAddresses.put(restaurantId, address);
            }
        }

        public boolean hasItems() {
            return !mOrderMenuItems.isEmpty();
        }

        // Returns true only when a restaurant was set. With the completed reason, it drops the
        // membership code for the current restaurant, and the delivery address too when the menu
        // type is delivery. The expired reason also clears the table order. Every call clears the
        // items and restaurant fields and assigns a new order id; the order hash is left as is.
        public boolean reset(int reason) {
            boolean reset = mRestaurantID != -1;
            if (reset) {
                switch (mMenuType) {
                    case MENU_TYPE_DELIVERY:
                        if (reason == OrderServiceManager.REMOVE_REASON_ORDER_COMPLETED && mDeliveryAddresses != null) {
                            mDeliveryAddresses.remove(mRestaurantID);
                        }

                        break;
                }

                if (reason == OrderServiceManager.REMOVE_REASON_ORDER_COMPLETED && mMembershipCodes != null) {
                    mMembershipCodes.remove(mRestaurantID);
                }
            }
            mRestaurantID = -1;
            mRestaurantName = null;
            mMenuType = MENU_TYPE_NONE;
            mCreationTime = null;
            mIsUpsellShown = false;
            mFreeItemAdded = false;

            if (mOrderMenuItems != null) {
                mOrderMenuItems.clear();
            }

            if (reason == OrderServiceManager.REMOVE_REASON_EXPIRED) {
                resetTableOrder();
            }

            generateOrderId();

            return reset;
        }

        // Returns whether a table restaurant was set, then clears the table order id, table
        // restaurant, table number and seating number.
        public boolean resetTableOrder() {
            boolean reset = mTableRestaurantId != -1;

            mTableOrderId = -1;
            mTableRestaurantId = -1;
            mTableNum = null;
            mSeatingNum = null;

            return reset;
        }
    }

    /**
     * Fields are package-visible because OrderInfo.ignoreMembershipCode edits them directly. The
     * no-argument form builds an ignored entry with no code.
     */
    static final class MembershipCode implements Serializable {
        private static final long serialVersionUID = 1L;

        String membershipCode;
        boolean isForEntireOrder;
        boolean ignore;

        MembershipCode(String membershipCode, boolean isForEntireOrder) {
            this.membershipCode = membershipCode;
            this.isForEntireOrder = isForEntireOrder;
            this.ignore = false;
        }

        MembershipCode() {
            membershipCode = null;
            isForEntireOrder = false;
            ignore = true;
        }
    }
}
