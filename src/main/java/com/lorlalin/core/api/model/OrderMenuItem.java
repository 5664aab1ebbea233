/*
 * Models one ordered menu item, or one option chosen under it, as a tree in which each instance
 * keeps its chosen options as child instances, along with quantity, selected Price, overrides,
 * discount and sharing fields. Fields marked @Expose carry the Gson request and response shape,
 * while the m-prefixed fields hold client-side state such as skipped option groups, the parent
 * link and cached option splits. Options are attached through addOption or setOption, which push
 * this item's id and quantity into the child, and setOrderItemQuantity repeats a quantity down the
 * whole tree. getCommonOptions and getSizeOptions split the children by whether they belong to the
 * option groups of the selected Price, and addOption, removeOption and removeOptionById clear
 * those caches. Copies come as copy, copyWithOptionDiscards, copyForRequest and copyFrom, and
 * instances also travel as Parcelable or Serializable.
 */
package com.lorlalin.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class OrderMenuItem implements Serializable, Parcelable {
    private static final long serialVersionUID = 4L;

    @Expose
    @SerializedName("Id")
    int id;

    @Expose
    @SerializedName("MenuItemId")
    int menuItemId;

    @Expose
    @SerializedName("GroupName")
    String groupName;

    @Expose
    @SerializedName("Options")
    List<com.lorlalin.core.api.model.OrderMenuItem> options;
    @Expose
    @SerializedName("Name")
    String name;

    @Expose
    @SerializedName("SpecialIntructions")
    String specialInstructions;

    @Expose
    @SerializedName("POSItemId")
    String posItemId;

    /**
     * Defaults to 1. getOrderItemQuantity raises anything below 1 to 1, while
     * getOrderItemRealQuantity returns the field as stored.
     */
    @Expose
    @SerializedName("OrderItemQuantity")
    int orderItemQuantity = 1;
    @Expose
    @SerializedName("Price")
    Price price;
    @Expose
    @SerializedName("POSPriceLevel")
    String posPriceLevel;
    /**
     * copy treats this as a total across the quantity: it divides by orderItemQuantity and
     * multiplies by sharedForGuestCount.
     */
    @Expose
    @SerializedName("PriceOverridden")
    float priceOverridden;
    @Expose
    @SerializedName("PaidFlag")
    boolean paidFlag;
    @Expose
    @SerializedName("NotMappedFlag")
    boolean notMappedFlag;

    /**
     * Starts at 0 here, but the MenuItem constructor, copy and copyFrom set it to 1;
     * getFormattedName shows values above 1 as a fraction such as 1/2.
     */
    @Expose
    @SerializedName("SharedForGuestCount")
    int sharedForGuestCount = 0;

    @Expose
    @SerializedName("IsShared")
    boolean isShared;

    @Expose
    @SerializedName("MembershipCode")
    String membershipCode;

    @Expose
    @SerializedName("MenuItem")
    MenuItem menuItem;

    /**
     * Each new instance gets a fresh random UUID, so copy yields a new id while copyForRequest
     * carries this one over.
     */
    @Expose
    @SerializedName("ExternalId")
    String externalId = UUID.randomUUID().toString();

    @Expose
    @SerializedName("Discount")
    Discount discount;

    private boolean mIsValidOption = true;
    /**
     * menuItemId of the item this option hangs under; -1 for top-level items built from a MenuItem
     * and for removed options, and null when never set, which getParentMenuItemId reports as 0.
     */
    private Integer mParentMenuItemId;

    /**
     * Ids of MenuItemOption groups explicitly skipped. discardOption adds an id once, addOption
     * removes it, and isMandatorySatisfied uses it for optional groups with no picks.
     */
    private ArrayList<Integer> mOptionDiscards = new ArrayList<Integer>();
    /**
     * A positive value here takes precedence over the discount's own value in getDiscountAmount;
     * zero or negative falls back to the discount.
     */
    private float mDiscountAmount = 0;
    /**
     * When true, an optional group (min quantity 0) with nothing picked counts as satisfied only
     * after discardOption; the MenuItem constructor sets it true and the no-arg constructor leaves
     * it false.
     */
    private boolean mCheckNonMandatoryOptions;

    /**
     * These caches are transient and not written to the parcel; they are rebuilt lazily and reset
     * to null whenever options are added or removed and on every copy.
     */
    private transient SparseIntArray mOptionNumMap;
    private transient List<com.lorlalin.core.api.model.OrderMenuItem> mCommonOptions;
    private transient List<com.lorlalin.core.api.model.OrderMenuItem> mSizeOptions;

    /**
     * Overwritten by each getAllNestedOptions call and also written to the parcel.
     */
    private List<com.lorlalin.core.api.model.OrderMenuItem> allNestedOptions;

    /**
     * Neither menu id field is exposed to Gson or copied by copy and copyFrom; only the parcel
     * carries them.
     */
    private int mMenuId;

    private int mMenuItemInternalId;

    public int getMenuId() {
        return mMenuId;
    }

    public void setMenuId(int menuId) {
        mMenuId = menuId;
    }

    public int getMenuItemInternalId() {
        return mMenuItemInternalId;
    }

    public void setMenuItemInternalId(int menuItemInternalId) {
        this.mMenuItemInternalId = menuItemInternalId;
    }

    /**
     * Starts with an empty mutable options list so addOption and the loops over options work on a
     * new instance.
     */
    public OrderMenuItem() {
        options = new ArrayList<com.lorlalin.core.api.model.OrderMenuItem>();
    }

    /**
     * Builds a top-level line from a menu entry; miItem must be non-null. The parent id -1 marks
     * it as not being an option of anything.
     */
    public OrderMenuItem(MenuItem miItem, int quantity) {
        this();
        menuItem = miItem;
        menuItemId = miItem.getId();
        orderItemQuantity = quantity;
        sharedForGuestCount = 1;
        name = miItem.getName();
        mParentMenuItemId = -1;

        List<Price> prices = miItem.getPrices();
        // A price is preselected only when the menu item offers exactly one; with two sizes, for
        // example, price stays null until setPrice is called.
        price = prices.size() == 1 ? prices.get(0) : null;
        priceOverridden = 0;
        membershipCode = null;

        mCheckNonMandatoryOptions = true;
    }

    /**
     * Recursively copies the tree through copyForRequest for each child but shares the Price
     * instance; client-side state such as the parent id, discards, menuItem and caches is left
     * out, and a null options list becomes an empty one.
     */
    public com.lorlalin.core.api.model.OrderMenuItem copyForRequest() {
        com.lorlalin.core.api.model.OrderMenuItem omi = new com.lorlalin.core.api.model.OrderMenuItem();
        omi.id = this.id;
        omi.groupName = this.groupName;
        omi.menuItemId = this.menuItemId;
        omi.options = new ArrayList<OrderMenuItem>();
        if (this.options != null){
        for (com.lorlalin.core.api.model.OrderMenuItem option : this.options) {
            omi.options.add(option.copyForRequest());
        }
        }
        omi.name = this.name;
        omi.specialInstructions = this.specialInstructions;
        omi.posItemId = this.posItemId;
        omi.orderItemQuantity = this.orderItemQuantity;
        omi.price = this.price;

        omi.posPriceLevel =  this.posPriceLevel;
        omi.priceOverridden = this.priceOverridden;


        omi.paidFlag = this.paidFlag;
        omi.notMappedFlag = this.notMappedFlag;
        omi.sharedForGuestCount = this.sharedForGuestCount;
        omi.isShared = this.isShared;
        omi.membershipCode = this.membershipCode;
        omi.externalId = this.externalId;
        // The discount is duplicated rather than shared, and its value is replaced by
        // getDiscountAmount, so a positive mDiscountAmount is the value carried by the copy.
        if(this.discount != null){
            omi.discount = new Discount();
            Discount.copy(this.discount, omi.discount);
            omi.discount.setValue(getDiscountAmount());
        }
        return omi;
    }

    /**
     * Overwrites this instance in place with another's state; the options list is new but holds
     * the same child instances, and externalId and discount are not copied.
     */
    public void copyFrom(com.lorlalin.core.api.model.OrderMenuItem orderItem) {
        // Copying onto itself would otherwise still reset the sharing fields and the caches.
        if (this == orderItem) {
            return;
        }

        id = orderItem.id;
        menuItemId = orderItem.menuItemId;
        groupName = orderItem.groupName;
        options = new ArrayList<com.lorlalin.core.api.model.OrderMenuItem>(orderItem.options);
        name = orderItem.name;
        specialInstructions = orderItem.specialInstructions;
        posItemId = orderItem.posItemId;
        orderItemQuantity = orderItem.orderItemQuantity;
        price = orderItem.price;

        posPriceLevel = orderItem.posPriceLevel;
        priceOverridden = orderItem.priceOverridden;

        mParentMenuItemId = orderItem.mParentMenuItemId;
        menuItem = orderItem.menuItem;


        paidFlag = orderItem.paidFlag;
        notMappedFlag = orderItem.notMappedFlag;
        // Sharing is reset to a single unshared guest whatever the source held.
        sharedForGuestCount = 1;
        isShared = false;
        membershipCode = orderItem.membershipCode;

        mCheckNonMandatoryOptions = orderItem.mCheckNonMandatoryOptions;
        mOptionDiscards = new ArrayList<Integer>(orderItem.mOptionDiscards);
        mDiscountAmount = orderItem.getDiscountAmount();
        mIsValidOption = orderItem.isValidOption();
        // The options just changed, so cached splits and counts must be rebuilt on next use.
        mOptionNumMap = null;
        mSizeOptions = null;
        mCommonOptions = null;
    }

    /**
     * Deep-copies the option tree through cloneOptions, clears the paid flag and sharing, and gets
     * a new externalId; discount and option discards are not carried (copyWithOptionDiscards adds
     * the discards).
     */
    public com.lorlalin.core.api.model.OrderMenuItem copy() {
        com.lorlalin.core.api.model.OrderMenuItem copy = new com.lorlalin.core.api.model.OrderMenuItem();
        copy.id = id;
        copy.groupName = groupName;
        copy.menuItemId = menuItemId;
        copy.options = cloneOptions(options);
        copy.name = name;
        copy.specialInstructions = specialInstructions;
        copy.posItemId = posItemId;
        copy.orderItemQuantity = orderItemQuantity;
        copy.price = price;

        // For a not-mapped item the override is rescaled: override 12, quantity 3, shared 2 gives
        // 12 / 3 * 2 = 8; mapped items drop the price level and override.
        if(this.notMappedFlag){
            copy.posPriceLevel =  this.posPriceLevel;
            copy.priceOverridden = (this.priceOverridden / this.orderItemQuantity) * this.sharedForGuestCount;
        }else{
            copy.posPriceLevel = null;
            copy.priceOverridden = 0;
        }

        copy.paidFlag = false;
        copy.notMappedFlag = this.notMappedFlag;
        copy.sharedForGuestCount = 1;
        copy.isShared = false;
        copy.membershipCode = membershipCode;
        copy.mCheckNonMandatoryOptions = this.mCheckNonMandatoryOptions;
        copy.mDiscountAmount = mDiscountAmount;
        copy.mParentMenuItemId = mParentMenuItemId;
        copy.menuItem = menuItem;
        copy.mIsValidOption = mIsValidOption;
        copy.mOptionNumMap = null;
        copy.mSizeOptions = null;
        copy.mCommonOptions = null;

        return copy;
    }

    /**
     * Same as copy, plus an independent copy of the skipped-group ids.
     */
    public com.lorlalin.core.api.model.OrderMenuItem copyWithOptionDiscards() {
        com.lorlalin.core.api.model.OrderMenuItem orderMenuItem = copy();
        orderMenuItem.mOptionDiscards = new ArrayList<Integer>(mOptionDiscards);
        return orderMenuItem;
    }

    public void setOptions(List<com.lorlalin.core.api.model.OrderMenuItem> options){
        this.options = options;
    }

    public Discount getDiscount(){
        return discount;
    }
    public void setDiscount(Discount discount){
        this.discount = discount;
    }
    public boolean hasDiscount(){
        return discount != null;
    }

    /**
     * With mDiscountAmount 0 and a discount of value 5, returns 5, but returns 0 if that discount
     * is a RestaurantDiscount or there is none.
     */
    public float getDiscountAmount() {
        if (mDiscountAmount > 0)
            return mDiscountAmount;
        else
            return discount != null && !(discount instanceof RestaurantDiscount) ? discount.getValue() : 0;
    }

    public void setDiscountAmount(float discountAmount){
        mDiscountAmount = discountAmount;
    }

    public String getExternalId(){
        return externalId;
    }
    public void setExternalId(String externalId){
        this.externalId = externalId;
    }

    /**
     * Compares by group id, so any MenuItemOption with the same id matches.
     */
    public boolean isOptionDiscarded(MenuItemOption menuItemOption) {
        return mOptionDiscards.contains(menuItemOption.getId());
    }

    /**
     * Calls copy on each child, which recurses into its own options, so the whole subtree is
     * duplicated; options must be non-null.
     */
    private ArrayList<com.lorlalin.core.api.model.OrderMenuItem> cloneOptions(List<com.lorlalin.core.api.model.OrderMenuItem> options) {
        ArrayList<com.lorlalin.core.api.model.OrderMenuItem> optionsCopy = new ArrayList<com.lorlalin.core.api.model.OrderMenuItem>(options.size());
        for (com.lorlalin.core.api.model.OrderMenuItem opt : options) {
            optionsCopy.add(opt.copy());
        }
        return optionsCopy;
    }

    /**
     * Checks each option group of the menu item in turn and stops at the first null or unsatisfied
     * group; no groups means true. menuItem must be non-null.
     */
    public boolean isAllMandatorySatisfied() {
        if (this.menuItem.getOptions() != null && this.menuItem.getOptions().size() > 0){
        for (MenuItemOption option : this.menuItem.getOptions()) {
            if (option == null)
                return false;
            if (!isMandatorySatisfied(option))
                return false;
        }
        }
        return true;
    }

    /**
     * The count sums getOrderItemQuantity over all child options, each counted at least 1; for
     * example, options of quantity 1 and 2 give 3, which satisfies a group with min quantity 2.
     */
    public boolean isMandatorySatisfied(MenuItemOption option) {
        if (option == null)
            return false;

        Integer optionNum = 0;
        if (mOptionNumMap == null) {
            mOptionNumMap = new SparseIntArray();
        }else if (mOptionNumMap.indexOfKey(option.getId()) >= 0) {

                if (mCheckNonMandatoryOptions && option.getMinQuantity() == 0) {
                    // We have already performed this check.
                }
        }

        for (com.lorlalin.core.api.model.OrderMenuItem orderOption : options) {
            optionNum += orderOption.getOrderItemQuantity();
        }

        // The count is cached by group id until an add or remove resets the map.
        mOptionNumMap.put(option.getId(), optionNum);

        // An optional group with no picks is satisfied only once it was discarded, when the check
        // flag is on; otherwise the count is compared with the minimum.
        if (mCheckNonMandatoryOptions && optionNum == 0 && option.getMinQuantity() == 0) {
            return mOptionDiscards.contains(option.getId());
        } else {
            return optionNum >= option.getMinQuantity();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMenuItemId() {
        return menuItemId;
    }

    public void setMenuItemId(int id) {
        this.menuItemId = id;
    }

    public void setIsValidOption(boolean isValid) {
        mIsValidOption = isValid;
    }

    public List<com.lorlalin.core.api.model.OrderMenuItem> getAllOptions() {
        return options;
    }

    /**
     * Returns the children that do not belong to the selected Price's option groups. With no
     * price, the live options list itself is cached and returned rather than a filtered copy.
     */
    public List<com.lorlalin.core.api.model.OrderMenuItem> getCommonOptions() {
        if (mCommonOptions != null)
            return mCommonOptions;

        Price size = getPrice();
        if (size == null) {
            mCommonOptions = options;
            return mCommonOptions;
        }

        // When the stored Price has no groups, the Price with the same id on the menu item is
        // consulted; if that also has none, every option counts as common.
        List<MenuItemOption> pricedOptions = size.getOptions();
        if (pricedOptions.isEmpty()) {
            MenuItem mi = getMenuItem();
            if(mi != null){
                List<Price> prices = mi.getPrices();
                for (Price p : prices) {
                    if (p.getId() == size.getId()) {
                        pricedOptions = p.getOptions();
                        break;
                    }
                }
            }
            if (pricedOptions.isEmpty()) {
                mCommonOptions = options;
                return mCommonOptions;
            }
        }

        // A child matches when its menuItemId equals the id of any item in any priced group; for
        // example, a child for item 7 is dropped here if a priced group lists item 7.
        List<com.lorlalin.core.api.model.OrderMenuItem> list = new ArrayList<com.lorlalin.core.api.model.OrderMenuItem>(options.size());
        for (com.lorlalin.core.api.model.OrderMenuItem option : options) {
            boolean found = false;
            for (MenuItemOption sizeOption : pricedOptions) {
                for (MenuItem optionItem : sizeOption.getItems()) {
                    if (option.getMenuItemId() == optionItem.getId()) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
            if (!found) {
                list.add(option);
            }
        }

        // The filtered result is read-only and stays cached until an add or remove clears it.
        mCommonOptions = Collections.unmodifiableList(list);
        return mCommonOptions;
    }

    /**
     * Mirror of getCommonOptions: keeps the children that do belong to the selected Price's
     * groups, and yields an empty list when there is no price or no priced groups.
     */
    public List<com.lorlalin.core.api.model.OrderMenuItem> getSizeOptions() {
        if (mSizeOptions != null) {
            return mSizeOptions;
        }

        Price size = getPrice();
        if (size == null) {
            mSizeOptions = Collections.emptyList();
            return mSizeOptions;
        }

        List<MenuItemOption> pricedOptions = size.getOptions();
        if (pricedOptions.isEmpty()) {
            MenuItem mi = getMenuItem();
            if(mi != null){
                List<Price> prices = mi.getPrices();
                for (Price p : prices) {
                    if (p.getId() == size.getId()) {
                        pricedOptions = p.getOptions();
                        break;
                    }
                }
            }
            if (pricedOptions.isEmpty()) {
                mSizeOptions = Collections.emptyList();
                return mSizeOptions;
            }
        }

        List<com.lorlalin.core.api.model.OrderMenuItem> list = new ArrayList<com.lorlalin.core.api.model.OrderMenuItem>(options.size());
        for (com.lorlalin.core.api.model.OrderMenuItem option : options) {
            boolean found = false;
            for (MenuItemOption sizeOption : pricedOptions) {
                for (MenuItem optionItem : sizeOption.getItems()) {
                    if (option.getMenuItemId() == optionItem.getId()) {
                        found = true;
                        break;
                    }
                }
                if (found) {

                    break;
                }
            }
            if (found) {
                list.add(option);
            }
        }

        // Together with getCommonOptions this splits the options into two disjoint lists, given
        // the same price and groups.
        mSizeOptions = Collections.unmodifiableList(list);
        return mSizeOptions;
    }

    /**
     * @return The list of options that have prices, searched through all nested options at any depth.
     */
    public List<com.lorlalin.core.api.model.OrderMenuItem> getOptionsWithPrice() {
        // The list is created only when something qualifies, and the empty result is the shared
        // immutable empty list.
        List<com.lorlalin.core.api.model.OrderMenuItem> optionsWithPrice = null;
        for (com.lorlalin.core.api.model.OrderMenuItem option : getAllOptions()) {
            // Because && binds tighter than ||, an option qualifies with a positive price amount
            // or a positive override alone.
            if (option.getPrice() != null && option.getPrice().amount > 0 || option.getPriceOverridden() > 0) {
                if (optionsWithPrice == null) {
                    optionsWithPrice = new ArrayList<com.lorlalin.core.api.model.OrderMenuItem>();
                }
                optionsWithPrice.add(option);
            }

            // Descendants are searched even when this option has no price, and they follow their
            // parent in the result.
            List<com.lorlalin.core.api.model.OrderMenuItem> innerOptionsWithPrice = option.getOptionsWithPrice();
            if (!innerOptionsWithPrice.isEmpty()) {
                if (optionsWithPrice == null) {
                    optionsWithPrice = new ArrayList<com.lorlalin.core.api.model.OrderMenuItem>();
                }
                optionsWithPrice.addAll(innerOptionsWithPrice);
            }
        }

        if (optionsWithPrice == null) {
            return Collections.emptyList();
        } else {
            return optionsWithPrice;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isValidOption() {
        return mIsValidOption;
    }

    public String getFormattedName() {
        return getFormattedName(true);
    }

    /**
     * With quantity 3, shared 2 and size Large this gives "3/2 Large Pizza", with shared 1 "3 x
     * Large Pizza", and with quantity 1 and shared 2 "1/2 Large Pizza"; quantity 1 and shared 1
     * gives no prefix.
     */
    public String getFormattedName(boolean withQuantity) {
        String quantity = null;
        if (withQuantity) {
            // Reads the raw field, so a stored 0 falls into the single-unit branch.
            if (orderItemQuantity > 1) {
                if (sharedForGuestCount > 1) {
                    quantity = orderItemQuantity + "/" + sharedForGuestCount;
                } else {
                    quantity = orderItemQuantity + " x";
                }
            } else {
                if (sharedForGuestCount > 1) {
                    quantity = "1/" + sharedForGuestCount;
                }
            }
        }
        String name = getName();
        if (price != null && !TextUtils.isEmpty(price.getSize())) {
            name = price.getSize() + " " + name;
        }
        return quantity == null ? name : quantity + " " + name;
    }

    public String getGroupName(){
        return groupName;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public void setSpecialInstructions(String instructions) {
        specialInstructions = instructions;
    }

    public String getPosItemId() {
        return posItemId;
    }

    public void setPosItemId(String posItemId) {
        this.posItemId = posItemId;
    }

    public int getOrderItemQuantity() {
        return orderItemQuantity < 1 ? 1 : orderItemQuantity;
    }

    public int getOrderItemRealQuantity() {
        return orderItemQuantity;
    }

    /**
     * Each child's setOrderItemQuantity calls back into applyQuantityToOptions, so the count
     * reaches every level of the tree; setOrderItemQuantityNew sets this node alone.
     */
    public void setOrderItemQuantity(int count) {
        orderItemQuantity = count;
        applyQuantityToOptions(this.getAllOptions(), count);
    }

    public Price getPrice() {
        return price;
    }

    public void setPrice(Price price) {
        this.price = price;
    }

    /**
     * Swaps price for the menu item's Price with the same id, so it carries that price's option
     * groups, and gives each direct child lacking a menuItem the first menu entry with its id.
     * Deeper children are left as they are.
     */
    public void patchPriceAndOptions() {
        MenuItem miItem = this.menuItem;
        if (miItem != null) {
            if (price != null) {
                List<Price> prices = miItem.getPrices();
                for (Price p : prices) {
                    if (p.getId() == price.getId()) {
                        price = p;
                        break;
                    }
                }
            }

            List<MenuItemOption> miOptions = miItem.getOptions();
            for (com.lorlalin.core.api.model.OrderMenuItem option : options) {
                if (option.menuItem == null) {
                    int miId = option.getMenuItemId();
                    for (MenuItemOption mio : miOptions) {
                        for (MenuItem mi : mio.getItems()) {
                            if (mi.getId() == miId) {
                                option.menuItem = mi;
                                break;
                            }
                        }
                        if (option.menuItem != null) {
                            break;
                        }
                    }
                }
            }
        }
    }

    public float getPriceOverridden() {
        return priceOverridden;
    }

    public String getPOSPriceLevel() {
        return posPriceLevel;
    }

    public void setPOSPriceLevel(String priceLevel) {
        posPriceLevel = priceLevel;
    }

    public int getParentMenuItemId() {
        return mParentMenuItemId == null ? 0 : mParentMenuItemId;
    }

    public void setParentMenuItemId(Integer id) {
        mParentMenuItemId = id;
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

    public void setMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public int getSharedForGuestCount() {
        return sharedForGuestCount;
    }

    public void setSharedForGuestCount(int sharedForGuestCount) {
        this.sharedForGuestCount = sharedForGuestCount;
    }

    public boolean isShared() {
        return isShared;
    }

    public boolean getPaidFlag() {
        return false;
    }

    public boolean getNotMappedFlag() {
        return notMappedFlag;
    }

    /**
     * The child takes this item's id as parent and its clamped quantity, which cascades into the
     * child's own options. Then the group leaves the discard list and the caches are cleared so
     * checks and splits see the new option.
     */
    public void addOption(MenuItemOption miOption, com.lorlalin.core.api.model.OrderMenuItem orderItem) {
        orderItem.setParentMenuItemId(menuItemId);
        orderItem.setOrderItemQuantity(getOrderItemQuantity());
        options.add(orderItem);
        mOptionDiscards.remove(Integer.valueOf(miOption.getId()));
        mOptionNumMap = null;
        mSizeOptions = null;
        mCommonOptions = null;

    }

    /**
     * Replaces the child at that index; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void setOption(int position, com.lorlalin.core.api.model.OrderMenuItem orderItem) {
        orderItem.setParentMenuItemId(menuItemId);
        orderItem.setOrderItemQuantity(getOrderItemQuantity());
        options.set(position, orderItem);
    }

    /**
     * Matches children by name rather than by the given position and sets the quantity on each
     * match without cascading into their options.
     */
    public void setOption(int position, com.lorlalin.core.api.model.OrderMenuItem orderItem, int orderItemQty) {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i) != null && orderItem != null){
                if (options.get(i).getName().equals(orderItem.getName())){
                options.get(i).setOrderItemQuantityNew(orderItemQty);
            }
            }
        }
    }

    public void setOrderItemQuantityNew(int count) {
        orderItemQuantity = count;
    }

    public void discardOption(MenuItemOption miOption) {
        Integer optionId = miOption.getId();
        if (!mOptionDiscards.contains(optionId)) {
            mOptionDiscards.add(optionId);
        }
    }

    /**
     * Relies on List.remove, which removes only the first equal element; parent link and caches
     * are reset only when something was removed.
     */
    public void removeOption(com.lorlalin.core.api.model.OrderMenuItem option) {
        if (options.remove(option)) {
            option.setParentMenuItemId(-1);
            mOptionNumMap = null;
            mSizeOptions = null;
            mCommonOptions = null;
        }
    }

    /**
     * Removes every child sharing the argument's menuItemId; iterator.remove avoids
     * ConcurrentModificationException while looping. A null list or argument does nothing.
     */
    public void removeOptionById(com.lorlalin.core.api.model.OrderMenuItem option) {
        if (options != null) {
            if (option != null) {
                Iterator<com.lorlalin.core.api.model.OrderMenuItem> iterator = options.iterator();
                while(iterator.hasNext()){
                    com.lorlalin.core.api.model.OrderMenuItem optionInItem = iterator.next();
                    if (optionInItem.getMenuItemId() == option.getMenuItemId()) {
                        iterator.remove();
                        optionInItem.setParentMenuItemId(-1);
                        mOptionNumMap = null;
                        mSizeOptions = null;
                        mCommonOptions = null;
                    }
                }
            }
        }
    }

    private void applyQuantityToOptions(List<com.lorlalin.core.api.model.OrderMenuItem> options, int quantity) {
        if (options.size() > 0) {
            for (com.lorlalin.core.api.model.OrderMenuItem option : options) {
                option.setOrderItemQuantity(quantity);
            }
        }
    }

    /**
     * Exact, case-sensitive match on direct children only; an empty list when none match.
     */
    public List<com.lorlalin.core.api.model.OrderMenuItem> getOptionsByName(String optionName) {
        List<com.lorlalin.core.api.model.OrderMenuItem> list = new ArrayList<com.lorlalin.core.api.model.OrderMenuItem>();
        for (com.lorlalin.core.api.model.OrderMenuItem option : options) {
            if (option.getName().equals(optionName)) {
                list.add(option);
            }
        }
        return list;
    }

    public String getMembershipCode() {
        return membershipCode;
    }

    public void setMembershipCode(String membershipCode) {
        this.membershipCode = membershipCode;
    }

    /**
     * Flattens three levels in this order: each child, then all its children, then their children.
     * For child A with children B and C, where B has D, the result is A, B, C, D.
     */
    public List<com.lorlalin.core.api.model.OrderMenuItem> getAllNestedOptions() {
        allNestedOptions = new ArrayList<com.lorlalin.core.api.model.OrderMenuItem>();
        for (com.lorlalin.core.api.model.OrderMenuItem option : getAllOptions()) {
            allNestedOptions.add(option);
            if (option.getAllOptions() != null && !option.getAllOptions().isEmpty()) {
                allNestedOptions.addAll(option.getAllOptions());
                for (com.lorlalin.core.api.model.OrderMenuItem childOption : option.getAllOptions()) {
                    if (childOption.getAllOptions() != null && !childOption.getAllOptions().isEmpty()) {
                        allNestedOptions.addAll(childOption.getAllOptions());
                    }
                }
            }
        }
        return allNestedOptions;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor must read back exactly;
        // adding a field means adding it at the same place in both.
        dest.writeInt(this.id);
        dest.writeInt(this.menuItemId);
        dest.writeList(this.allNestedOptions);
        dest.writeList(this.options);
        dest.writeString(this.name);
        dest.writeString(this.specialInstructions);
        dest.writeString(this.posItemId);
        dest.writeInt(this.orderItemQuantity);
        dest.writeParcelable(this.price, flags);
        dest.writeString(this.posPriceLevel);
        dest.writeFloat(this.priceOverridden);
        dest.writeByte(this.paidFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.notMappedFlag ? (byte) 1 : (byte) 0);
        dest.writeString(this.groupName);
        dest.writeInt(this.sharedForGuestCount);
        dest.writeByte(this.isShared ? (byte) 1 : (byte) 0);
        dest.writeString(this.membershipCode);
        dest.writeParcelable(this.menuItem, flags);
        dest.writeString(this.externalId);
        dest.writeParcelable(this.discount, flags);
        // writeValue keeps a null parent id distinct from 0 or -1.
        dest.writeValue(this.mParentMenuItemId);
        dest.writeByte(this.mIsValidOption ? (byte) 1 : (byte) 0);
        dest.writeList(this.mOptionDiscards);
        dest.writeFloat(this.mDiscountAmount);
        dest.writeInt(this.mMenuId);
        dest.writeInt(this.mMenuItemInternalId);
        dest.writeByte(this.mCheckNonMandatoryOptions ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; the lists are created first
     * because readList fills an existing list.
     */
    protected OrderMenuItem(Parcel in) {
        this.id = in.readInt();
        this.menuItemId = in.readInt();
        this.allNestedOptions = new ArrayList<OrderMenuItem>();
        in.readList(this.allNestedOptions, OrderMenuItem.class.getClassLoader());
        this.options = new ArrayList<OrderMenuItem>();
        in.readList(this.options, OrderMenuItem.class.getClassLoader());
        this.name = in.readString();
        this.specialInstructions = in.readString();
        this.posItemId = in.readString();
        this.orderItemQuantity = in.readInt();
        this.price = in.readParcelable(Price.class.getClassLoader());
        this.posPriceLevel = in.readString();
        this.priceOverridden = in.readFloat();
        this.paidFlag = in.readByte() != 0;
        this.notMappedFlag = in.readByte() != 0;
        this.groupName = in.readString();
        this.sharedForGuestCount = in.readInt();
        this.isShared = in.readByte() != 0;
        this.membershipCode = in.readString();
        this.menuItem = in.readParcelable(MenuItem.class.getClassLoader());
        this.externalId = in.readString();
        this.discount = in.readParcelable(Discount.class.getClassLoader());
        // readValue restores a null parent id as null.
        this.mParentMenuItemId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mIsValidOption = in.readByte() != 0;
        this.mOptionDiscards = new ArrayList<Integer>();
        in.readList(this.mOptionDiscards, Integer.class.getClassLoader());
        this.mDiscountAmount = in.readFloat();
        this.mMenuId = in.readInt();
        this.mMenuItemInternalId = in.readInt();
        this.mCheckNonMandatoryOptions = in.readByte() != 0;
    }

    /**
     * Android calls this to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<com.lorlalin.core.api.model.OrderMenuItem> CREATOR = new Parcelable.Creator<com.lorlalin.core.api.model.OrderMenuItem>() {
        @Override
        public com.lorlalin.core.api.model.OrderMenuItem createFromParcel(Parcel source) {
            return new com.lorlalin.core.api.model.OrderMenuItem(source);
        }

        @Override
        public com.lorlalin.core.api.model.OrderMenuItem[] newArray(int size) {
            return new com.lorlalin.core.api.model.OrderMenuItem[size];
        }
    };
}
