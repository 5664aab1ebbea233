/*
 * Converts menu items between API model objects, the MenuItemNew domain objects and flat database
 * row objects, in both directions. On the way in, each to*Db method walks a MenuItemNew array and
 * flattens one child collection into rows tagged with the owning item's getId(). On the way out,
 * toMenuItems builds bare MenuItemNew objects from MenuItemDb rows, and each add* method then
 * attaches child rows whose menu item id equals the item's getInternalId(). Each add* method
 * mutates the items in place and returns the same list. addPriceMembership only reaches prices
 * already attached, so it must run after addPrices. The toMenuItemNew overloads adapt API MenuItem
 * and SpecialEvent objects directly.
 */
package com.lorlalin.core.new_arch.data.source.mappers;

import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.AllergyFact;
import com.lorlalin.core.api.model.Badge;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Ingredients;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.NutritionFact;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.SpecialEvent;
import com.lorlalin.core.new_arch.data.MenuItemGroupNew;
import com.lorlalin.core.new_arch.data.MenuItemNew;
import com.lorlalin.core.new_arch.data.source.OptionGroupNew;
import com.lorlalin.core.new_arch.data.source.PriceNew;
import com.lorlalin.core.new_arch.data.source.local.db.AllergyFactDb;
import com.lorlalin.core.new_arch.data.source.local.db.BadgeDb;
import com.lorlalin.core.new_arch.data.source.local.db.IngredientDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemDigitalAssetDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemMembershipDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemPriceDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemPriceMembershipDb;
import com.lorlalin.core.new_arch.data.source.local.db.NutritionFactDb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuItemMapper {
    private static final String TAG = MenuItemMapper.class.getSimpleName();

    /**
     * Produces one row per (item, price, option group) combination. For example, an item with two
     * prices, each holding three option groups, yields six rows. Items with null prices and prices
     * with null option groups contribute nothing. The menu item id goes in through a setter
     * because the constructor only takes the group id, price id and group sequence.
     */
    public List<MenuItemPriceMembershipDb> toMenuItemPriceMembershipDb(@NonNull MenuItemNew[] menuItems) {
        List<MenuItemPriceMembershipDb> membershipDbs = new ArrayList<>();
        MenuItemPriceMembershipDb membershipDb;

        List<PriceNew> prices;
        List<OptionGroupNew> optionGroups;

        for (MenuItemNew menuItem : menuItems) {
            prices = menuItem.getPrices();
            if (prices != null) {
                for (PriceNew price : prices) {
                    optionGroups = price.getOptionGroups();
                    if (optionGroups == null) continue;
                    for (OptionGroupNew optionGroup : optionGroups) {
                        membershipDb = new MenuItemPriceMembershipDb(optionGroup.getId(), price.getId(), optionGroup.getSequence());
                        membershipDb.setMenuItemId(menuItem.getId());
                        membershipDbs.add(membershipDb);
                    }
                }
            }
        }
        return membershipDbs;
    }

    /**
     * Yields one row per option group attached directly to an item, keyed by group id and item id
     * and keeping the group's own sequence. Prices' option groups are not included here;
     * toMenuItemPriceMembershipDb handles those.
     */
    public List<MenuItemMembershipDb> toMenuItemMembershipDb(@NonNull MenuItemNew[] menuItems) {
        List<MenuItemMembershipDb> menuItemMembershipDbs = new ArrayList<>();

        List<OptionGroupNew> optionGroups;
        for (MenuItemNew menuItem : menuItems) {
            optionGroups = menuItem.getOptionGroups();
            if (optionGroups != null) {
                for (OptionGroupNew optionGroup: optionGroups) {
                    menuItemMembershipDbs.add(new MenuItemMembershipDb(optionGroup.getId(), menuItem.getId(), optionGroup.getSequence()));
                }
            }
        }
        return menuItemMembershipDbs;
    }

    /**
     * Yields one row per price, carrying amount, calorie count and size. Items with null or empty
     * price lists are skipped.
     */
    public List<MenuItemPriceDb> toMenuItemPriceDb(MenuItemNew[] menuItems) {
        List<MenuItemPriceDb> menuItemPriceDbs = new ArrayList<>();

        MenuItemPriceDb menuItemPriceDb;

        List<PriceNew> prices;
        for (MenuItemNew menuItem : menuItems) {
            prices = menuItem.getPrices();
            if (prices != null && prices.size() != 0)     {
                for (PriceNew price : prices) {
                    menuItemPriceDb = new MenuItemPriceDb(price.getId(), menuItem.getId(), price.getAmount(), price.getCalCount(), price.getSize());
                    menuItemPriceDb.setMenuItemId(menuItem.getId());
                    menuItemPriceDbs.add(menuItemPriceDb);
                }
            }
        }
        return menuItemPriceDbs;
    }

    /**
     * Emits one MenuItemDb per group membership whose group id is in selectedMenuItemsGroupId, so
     * the same item can produce several rows that differ only in group id and sequence. For
     * example, an item in groups [5, 7] with selection [7] yields a single row for group 7, and an
     * item in no selected group yields none. The selection list must be non-null.
     */
    public List<MenuItemDb> toMenuItemDb(MenuItemNew[] menuItems, List<Integer> selectedMenuItemsGroupId) {
        List<MenuItemDb> menuItemDbs = new ArrayList<>();
        MenuItemDb menuItemDb;
        List<MenuItemGroupNew> menuItemGroups;
        for (MenuItemNew menuItem : menuItems) {
            menuItemGroups = menuItem.getMenuItemGroups();
            if (menuItemGroups == null) continue;
            for (MenuItemGroupNew menuItemGroup : menuItemGroups) {
                // List.contains compares with equals, so the group id is matched by value after
                // boxing.
                if (selectedMenuItemsGroupId.contains(menuItemGroup.getId())) {
                    menuItemDb = new MenuItemDb(menuItem.getId(),
                            menuItemGroup.getId(), menuItemGroup.getSequence(),
                            menuItem.getName(), menuItem.getDescription(),
                            menuItem.getCustomizable(), menuItem.getYouTubeVideoId(),
                            menuItem.getMaxOrderItemQuantity(), menuItem.getPrepTimeInMinutes(),
                            menuItem.isDailySpecial(), menuItem.getExpireDateTime());
                    menuItemDbs.add(menuItemDb);
                }
            }
        }
        return menuItemDbs;
    }

    /**
     * Delegates each item's non-empty asset list to mapMenuItemDigitalAssetToDb, which assigns
     * per-item sequence numbers.
     */
    public List<MenuItemDigitalAssetDb> toMenuItemDigitalAssetsDb(MenuItemNew[] menuItems) {
        List<MenuItemDigitalAssetDb> menuItemDigitalAssetDbs = new ArrayList<>();

        List<DigitalAsset> menuItemDigitalAssets;
        for (MenuItemNew menuItem : menuItems) {
            menuItemDigitalAssets = menuItem.getDigitalAssets();
            if (menuItemDigitalAssets != null && menuItemDigitalAssets.size() != 0) {
                menuItemDigitalAssetDbs.addAll(mapMenuItemDigitalAssetToDb(menuItemDigitalAssets, menuItem.getId()));
            }
        }
        return menuItemDigitalAssetDbs;
    }

    /**
     * Same flattening pattern as toMenuItemDigitalAssetsDb, applied to badges through
     * mapBadgeToDb.
     */
    public List<BadgeDb> toBadgesDb(MenuItemNew[] menuItems) {
        List<BadgeDb> badgeDbs = new ArrayList<>();

        List<Badge> badges;
        for (MenuItemNew menuItem : menuItems) {
            badges = menuItem.getBadges();
            if (badges != null && badges.size() != 0) {
                badgeDbs.addAll(mapBadgeToDb(badges, menuItem.getId()));
            }
        }
        return badgeDbs;
    }

    /**
     * Same flattening pattern, applied to allergy facts through mapAllergyFactToDb.
     */
    public List<AllergyFactDb> toAllergyFactsDb(MenuItemNew[] menuItems) {
        List<AllergyFactDb> allergyFactDbs = new ArrayList<>();

        List<AllergyFact> allergyFacts;
        for (MenuItemNew menuItem : menuItems) {
            allergyFacts = menuItem.getAllergyFacts();
            if (allergyFacts != null && allergyFacts.size() != 0) {
                allergyFactDbs.addAll(mapAllergyFactToDb(allergyFacts, menuItem.getId()));
            }
        }
        return allergyFactDbs;
    }

    /**
     * Same flattening pattern, applied to nutrition facts through mapNutritionFacts.
     */
    public List<NutritionFactDb> toNutritionFactsDb(MenuItemNew[] menuItems) {
        List<NutritionFactDb> nutritionFactDbs = new ArrayList<>();

        List<NutritionFact> nutritionFacts;
        for (MenuItemNew menuItem : menuItems) {
            nutritionFacts = menuItem.getNutritionFacts();
            if (nutritionFacts != null && nutritionFacts.size() != 0) {
                nutritionFactDbs.addAll(mapNutritionFacts(nutritionFacts, menuItem.getId()));
            }
        }
        return nutritionFactDbs;
    }

    /**
     * Same flattening pattern, applied to ingredients through mapIngredientsToDb.
     */
    public List<IngredientDb> toIngridientsDb(MenuItemNew[] menuItems) {
        List<IngredientDb> ingredientDbs = new ArrayList<>();

        List<Ingredients> ingredients;
        for (MenuItemNew menuItem : menuItems) {
            ingredients = menuItem.getIngredients();
            if (ingredients != null && ingredients.size() != 0) {
                ingredientDbs.addAll(mapIngredientsToDb(ingredients, menuItem.getId()));
            }
        }
        return ingredientDbs;
    }

    /**
     * Unlike the other helpers, each nutrition row keeps the source fact's own id alongside the
     * menu item id, amount and label. The list must be non-null; callers check this first.
     */
    List<NutritionFactDb> mapNutritionFacts(List<NutritionFact> from, int menuItemId) {
        List<NutritionFactDb> to = new ArrayList<>();

        for(NutritionFact item : from) {
            to.add(new NutritionFactDb(item.getId(), menuItemId, item.getDeciamalAmount(), item.getLabel()));
        }
        return to;
    }

    /**
     * Ingredient rows keep only name and sequence under the given menu item id; no source id is
     * stored.
     */
    List<IngredientDb> mapIngredientsToDb(List<Ingredients> from, int menuItemId) {
        List<IngredientDb> to = new ArrayList<>();

        for (Ingredients item : from) {
            to.add(new IngredientDb(menuItemId, item.getName(), item.getSequence()));
        }
        return to;
    }

    /**
     * Allergy rows store code, name and the preference flag under the given menu item id.
     */
    List<AllergyFactDb> mapAllergyFactToDb(List<AllergyFact> from, int menuItemId) {
        List<AllergyFactDb> to = new ArrayList<>();

        for (AllergyFact item : from) {
            to.add(new AllergyFactDb(menuItemId, item.getCode(), item.getName(), item.getPreference()));
        }
        return to;
    }

    /**
     * Badge rows store name, label and sequence under the given menu item id.
     */
    List<BadgeDb> mapBadgeToDb(List<Badge> from, int menuItemId) {
        List<BadgeDb> to = new ArrayList<>();
        for (Badge item : from) {
            to.add(new BadgeDb(menuItemId, item.getName(), item.getLabel(), item.getSequence()));
        }
        return to;
    }

    /**
     * Assigns sequences by running position within the input order. For ids [4, 4, 9, 4], the
     * sequences are 1, 2, 1, 1: the last 4 restarts because the id before it differs. Only
     * adjacent duplicates count, not all occurrences of an id.
     */
    List<MenuItemDigitalAssetDb> mapMenuItemDigitalAssetToDb(List<DigitalAsset> from, int menuItemId) {
        List<MenuItemDigitalAssetDb> to = new ArrayList<>();

        // The starting previous id of 0 cannot break the first entry, because sequence already
        // starts at 1 whether or not the reset fires.
        int digitalAssetId, previousDigitalAssetId = 0;
        int sequence = 1;

        // sequence counts consecutive entries of the same asset id and restarts when the id changes
        for (DigitalAsset asset : from) {
            digitalAssetId = asset.getId();
            if (previousDigitalAssetId != digitalAssetId) { sequence = 1; }

            to.add(new MenuItemDigitalAssetDb(digitalAssetId, menuItemId, sequence, asset.getName()));

            // Updated only after the row is added, so the comparison on the next pass sees the id
            // just written.
            previousDigitalAssetId = digitalAssetId;
            sequence++;
        }
        return to;
    }

    /**
     * Maps rows one to one in order. The resulting items have no prices, badges or other children
     * until the add* methods run.
     */
    public List<MenuItemNew> toMenuItems(List<MenuItemDb> menuItemDbs) {
        List<MenuItemNew> menuItems = new ArrayList<>();

        for (MenuItemDb menuItemDb: menuItemDbs) {
            menuItems.add(toMenuItem(menuItemDb));
        }
        return menuItems;
    }

    /**
     * Passes the row's external id first and its own id second. That second value is what the add*
     * methods later compare against getInternalId().
     */
    @NonNull
    protected MenuItemNew toMenuItem(MenuItemDb menuItemDb) {
        return new MenuItemNew(menuItemDb.getExternalId(),
                menuItemDb.getId(), menuItemDb.getName(), menuItemDb.getDescription(),
                menuItemDb.getExpiryDatetime(), menuItemDb.getMaxOrderItemQuantity(),
                menuItemDb.getMenuItemGroupId(), menuItemDb.getPrepTimeInMinutes(),
                menuItemDb.getSequence(), menuItemDb.getYouTubeVideoId(),
                menuItemDb.isCustomizable());
    }

    /**
     * Compares every item with every row, so cost grows with items times rows. Matching rows are
     * appended in row order. The asset list is replaced only when it is null or is exactly the
     * shared Collections.EMPTY_LIST instance, since that immutable list would throw on add. Any
     * other existing list is appended to in place, so it must be mutable, and running the method
     * twice on the same items duplicates entries.
     */
    public List<MenuItemNew> addDigitalAssets(List<MenuItemNew> menuItems, List<MenuItemDigitalAssetDb> menuItemDigitalAssets) {
        for (MenuItemNew item : menuItems) {
            for (MenuItemDigitalAssetDb asset: menuItemDigitalAssets) {
                if (asset.getMenuItemId() == item.getInternalId()) {
                    if (item.getDigitalAssets() == null || item.getDigitalAssets() == Collections.EMPTY_LIST) {
                        item.setDigitalAssets(new ArrayList<DigitalAsset>());
                    }
                    item.getDigitalAssets().add(toDigitalAsset(asset));
                }
            }
        }
        return menuItems;
    }

    @NonNull
    protected DigitalAsset toDigitalAsset(MenuItemDigitalAssetDb asset) {
        return new DigitalAsset(asset.getId(), asset.getImageLink(), asset.getSequence());
    }

    /**
     * Same matching and list-replacement rules as addDigitalAssets, applied to badge rows.
     */
    public List<MenuItemNew> addBadges(List<MenuItemNew> menuItems, List<BadgeDb> menuItemBadges) {
        for (MenuItemNew item : menuItems) {
            for (BadgeDb badge: menuItemBadges) {
                if (badge.getMenuItemId() == item.getInternalId()) {
                    if (item.getBadges() == null || item.getBadges() == Collections.EMPTY_LIST) {
                        item.setBadges(new ArrayList<Badge>());
                    }
                    item.getBadges().add(toBadge(badge));
                }
            }
        }
        return menuItems;
    }

    @NonNull
    protected Badge toBadge(BadgeDb badge) {
        return new Badge(badge.getName(), badge.getLabel(), badge.getSequence());
    }

    /**
     * Same matching and list-replacement rules as addDigitalAssets. The resulting prices carry no
     * option groups until addPriceMembership runs.
     */
    public List<MenuItemNew> addPrices(List<MenuItemNew> menuItems, List<MenuItemPriceDb> menuItemPrices) {
        for (MenuItemNew item : menuItems) {
            for (MenuItemPriceDb price: menuItemPrices) {
                if (price.getMenuItemId() == item.getInternalId()) {
                    if (item.getPrices() == null || item.getPrices() == Collections.EMPTY_LIST) {
                        item.setPrices(new ArrayList<PriceNew>());
                    }
                    item.getPrices().add(toPrice(price));
                }
            }
        }
        return menuItems;
    }

    @NonNull
    protected PriceNew toPrice(MenuItemPriceDb price) {
        // The null option groups are filled in later by addPriceMembership.
        return new PriceNew(price.getId(), price.getAmount(), price.getCalCount(), price.getSize(), null);
    }

    /**
     * Same matching and list-replacement rules as addDigitalAssets, applied to allergy rows.
     */
    public List<MenuItemNew> addAllergyFacts(List<MenuItemNew> menuItems, List<AllergyFactDb> allergyFacts) {
        for (MenuItemNew menuItem : menuItems) {
            for (AllergyFactDb fact : allergyFacts) {
                if (fact.getMenuItemId() == menuItem.getInternalId()) {
                    if (menuItem.getAllergyFacts() == null || menuItem.getAllergyFacts() == Collections.EMPTY_LIST) {
                        menuItem.setAllergyFacts(new ArrayList<AllergyFact>());
                    }
                    menuItem.getAllergyFacts().add(toAllergyFact(fact));
                }
            }
        }
        return menuItems;
    }

    @NonNull
    private AllergyFact toAllergyFact(AllergyFactDb fact) {
        return new AllergyFact(fact.getCode(), fact.getName(), fact.isPreference());
    }

    /**
     * Same matching and list-replacement rules as addDigitalAssets, applied to nutrition rows.
     */
    public List<MenuItemNew> addNutritionFacts(List<MenuItemNew> menuItems, List<NutritionFactDb> nutritionFacts) {
        for (MenuItemNew menuItem : menuItems) {
            for (NutritionFactDb fact : nutritionFacts) {
                if (fact.getMenuItemId() == menuItem.getInternalId()) {
                    if (menuItem.getNutritionFacts() == null || menuItem.getNutritionFacts() == Collections.EMPTY_LIST) {
                        menuItem.setNutritionFacts(new ArrayList<NutritionFact>());
                    }
                    menuItem.getNutritionFacts().add(toNutritionFacts(fact));
                }
            }
        }
        return menuItems;
    }

    @NonNull
    private NutritionFact toNutritionFacts(NutritionFactDb fact) {
        // The domain fact is rebuilt from amount and label only; the stored fact id is not carried
        // back.
        return new NutritionFact(fact.getDecimalAmount(), fact.getLabel());
    }

    /**
     * Same matching and list-replacement rules as addDigitalAssets, applied to ingredient rows.
     */
    public List<MenuItemNew> addIngredients(List<MenuItemNew> menuItems, List<IngredientDb> ingredients) {
        for (MenuItemNew menuItem : menuItems) {
            for (IngredientDb ingredient : ingredients) {
                if (ingredient.getMenuItemId() == menuItem.getInternalId()) {
                    if (menuItem.getIngredients() == null || menuItem.getIngredients() == Collections.EMPTY_LIST) {
                        menuItem.setIngredients(new ArrayList<Ingredients>());
                    }
                    menuItem.getIngredients().add(toIngredients(ingredient));
                }
            }
        }
        return menuItems;
    }

    @NonNull
    private Ingredients toIngredients(IngredientDb ingredient) {
        return new Ingredients(ingredient.getName(), ingredient.getSequence());
    }

    /**
     * Same matching and list-replacement rules as addDigitalAssets. Each membership row becomes an
     * option group on the item.
     */
    public List<MenuItemNew> addMenuItemMembership(List<MenuItemNew> menuItems, List<MenuItemMembershipDb> menuItemMemberships) {
        for (MenuItemNew menuItem : menuItems) {
            for (MenuItemMembershipDb membership : menuItemMemberships) {
                if (membership.getMenuItemId() == menuItem.getInternalId()) {
                    if (menuItem.getOptionGroups() == null || menuItem.getOptionGroups() == Collections.EMPTY_LIST) {
                        menuItem.setOptionGroups(new ArrayList<OptionGroupNew>());
                    }
                    menuItem.getOptionGroups().add(toGroup(membership));
                }
            }
        }
        return menuItems;
    }

    @NonNull
    private OptionGroupNew toGroup(MenuItemMembershipDb membership) {
        // The constructor takes the sequence first and the group id second.
        return new OptionGroupNew(membership.getSequence(), membership.getMenuItemOptionGroupId());
    }

    /**
     * Matches memberships by price id rather than by menu item id, walking every attached price of
     * every item. Items whose prices are null are skipped. For example, price 12 with membership
     * rows (group 3, seq 1) and (group 8, seq 2) ends up with two option groups in that row order.
     */
    public List<MenuItemNew> addPriceMembership(List<MenuItemNew> menuItems,
                                                  List<MenuItemPriceMembershipDb> menuItemPriceMemberships) {
        List<PriceNew> prices;
        for (MenuItemNew item : menuItems) {
            prices = item.getPrices();
            if (prices == null) continue;

            for (PriceNew price : prices) {
                for (MenuItemPriceMembershipDb membership : menuItemPriceMemberships) {
                    if (membership.getMenuItemPriceId() == price.getId()) {
                        // The same null-or-EMPTY_LIST identity rule as the item-level add* methods
                        // applies to each price's option group list.
                        if (price.getOptionGroups() == null || price.getOptionGroups() == Collections.EMPTY_LIST) {
                            price.setOptionGroups(new ArrayList<OptionGroupNew>());
                        }
                        price.getOptionGroups().add(new OptionGroupNew(membership.getSequence(), membership.getMenuItemOptionGroupId()));
                    }
                }
            }
        }
        return menuItems;
    }

    /**
     * Builds a domain item from an API item, using 0 for both the second id argument and the
     * sequence. Digital assets are taken from the API item as is. Prices go through the private
     * toPrice, so a null price list becomes an empty one.
     */
    public MenuItemNew toMenuItemNew(MenuItem item) {
        MenuItemNew menuItem = new MenuItemNew(item.getId(), 0, item.getName(),
                item.getDescription(), item.getExpireDateTime(), item.getMaxOrderItemQuantity(),
                item.getMenuGroupMenuId(), item.getPrepTimeInMinutes(), 0,
                item.getYouTubeVideoId(), item.isCustomizable());
        menuItem.setDigitalAssets(item.getDigitalAssets());
        menuItem.setPrices(toPrice(item.getPrices()));

        return menuItem;
    }

    /**
     * Maps a special event using fixed values by position: a maximum order quantity of 1, a group
     * id of -1 and a sequence of 1. No prices are attached.
     */
    public MenuItemNew toMenuItemNew(SpecialEvent item) {
        MenuItemNew menuItem = new MenuItemNew(item.getId(), 0, item.getName(),
                item.getDescription(),
                item.getExpiryDatetime(), 1,-1,
                item.getPrepTimeInMinutes(), 1,
                item.getYouTubeVideoId(),
                item.isCustomizable());
        menuItem.setDigitalAssets(item.getDigitalAssets());
        return menuItem;
    }

    /**
     * Never returns null: a null input yields an empty mutable list. Each price's option groups
     * are left null.
     */
    private List<PriceNew> toPrice(List<Price> prices) {
        List<PriceNew> pricesNew = new ArrayList<>();

        if (prices != null) {
            for(Price price: prices) {
                pricesNew.add(new PriceNew(price.getId(), price.getAmount(), price.getCalCount(), price.getSize(), null));
            }
        }
        return pricesNew;
    }

}
