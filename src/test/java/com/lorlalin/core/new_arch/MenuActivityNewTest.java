/*
 * Exercises MenuActivityNew against the local StubServer and its Room cache. It covers browsing
 * groups and items, choosing options and adding a line, and browsing again in a new process. It
 * also covers an unknown menu id, the removal of a line and two adds tapped in quick succession.
 * Two tests use an in-memory RestolinkxDatabase directly to check that the DAO stores items under
 * local group rows and keeps every digital asset. Most tests begin with
 * NewArchFlow.startAndSignIn, load restaurant 1's detail and reach the Burgers group through
 * browseBurgers, and tearDown stops the harness.
 */
package com.lorlalin.core.new_arch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.persistence.room.Room;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.databinding.ListItemMenuItemBinding;
import com.lorlalin.core.new_arch.data.source.local.MenuDao;
import com.lorlalin.core.new_arch.data.source.local.RestolinkxDatabase;
import com.lorlalin.core.new_arch.data.source.local.db.MenuDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuDigitalAssetDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemDb;
import com.lorlalin.core.new_arch.data.source.local.db.MenuItemGroupDb;
import com.lorlalin.core.new_arch.data.source.local.db.RegistrationDataDb;
import com.lorlalin.core.new_arch.data.source.mappers.MenusMapper;
import com.lorlalin.core.new_arch.data.source.vo.Resource;
import com.lorlalin.core.new_arch.data.source.vo.Status;
import com.lorlalin.core.new_arch.menu.MenuActivityNew;
import com.lorlalin.core.new_arch.menu.MenuItemDetailFragment;
import com.lorlalin.core.options.old.MenuItemOptionsActivity;
import com.lorlalin.core.testing.AppHarness;
import com.lorlalin.core.utils.Utils;
import com.lorlalin.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The Room-cached menu: groups and a group's items from the menu-browse service, then from Room alone; an item's
 * detail adds it, with its size and options, to the order and goes back to the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MenuActivityNewTest {

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    @Test
    public void listsGroupsAndItemsFromServerThenFromRoom() {
        NewArchFlow.startAndSignIn();
        // result hands a listener to loadRestaurantDetail and returns what that listener receives,
        // here restaurant 1.
        Restaurant restaurant = AppHarness.result(l -> NewArchFlow.app().getRestaurantManager().loadRestaurantDetail(1, l));

        Activity menu = browseBurgers(restaurant, 1, "Take-Out");
        // an item's row opens its detail with its Size control
        View row = AppHarness.textView(menu.getWindow().getDecorView(), "Classic Burger");
        // Climbs from the label to the view that is a direct child of the RecyclerView, the row
        // view that takes the click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(NewArchFlow.shows(menu, menu.getString(R.string.lbl_size_with_star)));
        // its Size opens the options: size Double 12.50, cheese Swiss 1.25, toppings Grilled onions 0.00 and Bacon 2.00
        AppHarness.textView(menu.getWindow().getDecorView(), menu.getString(R.string.lbl_size_with_star)).performClick();
        // The intent is peeked rather than taken, so followStarted can still find it, and the
        // saved request is needed later to deliver the result.
        ShadowActivity.IntentForResult started = shadowOf(menu).peekNextStartedActivityForResult();
        MenuItemOptionsActivity options = (MenuItemOptionsActivity) AppHarness.followStarted(menu);
        View dialog = options.getOptionsDialog().getView();
        for (String text : new String[] {"Double", "Swiss", "Grilled onions", "Bacon"}) {
            View option = AppHarness.textView(dialog, text);
            // The option's list is the AdapterView in the dialog that contains the option view,
            // and the click uses the option's position in that list.
            AdapterView<?> list = (AdapterView<?>) AppHarness.find(dialog, v -> v instanceof AdapterView && AppHarness.find(v, c -> c == option) != null);
            list.performItemClick(null, list.getPositionForView(option), 0);
            // The 300 ms idle lets each choice settle before the next one.
            AppHarness.idleFor(300);
        }
        dialog.findViewById(R.id.done_btn).performClick();
        AppHarness.idleFor(300);
        // Robolectric does not pass one activity's result back to another by itself, so the
        // options screen's code and intent reach the menu by hand, matched to the saved request.
        shadowOf(menu).receiveResult(started.intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        // the floating add puts the line on the order and goes back to the list
        menu.findViewById(R.id.floating_layout).performClick();
        assertTrue(AppHarness.idleUntil(() -> ((MenuActivityNew) menu).getOrderManager().getOrderItemsCount() == 1, 5000));
        assertTrue(NewArchFlow.shows(menu, "Classic Burger", "Veggie Burger"));
        OrderMenuItem line = ((MenuActivityNew) menu).getOrderManager().getOrderedItems().getValue().get(0);
        assertEquals("Double", line.getPrice().getSize());
        // 12.50 for Double plus 1.25 for Swiss, 0.00 for grilled onions and 2.00 for bacon gives
        // 15.75; the delta absorbs float rounding.
        assertEquals(15.75f, Utils.getSubtotal(line), 0.001f);
        // a second menu's groups hold their own items
        browseBurgers(restaurant, 2, "Delivery");

        // Stopping the harness and starting a new process drops in-memory state, so the browse
        // that follows relies on what was kept.
        AppHarness.stop();
        AppHarness.newProcess();
        browseBurgers(restaurant, 1, "Take-Out");
    }

    /** A menu as the restaurant detail starts it (DetailActivity.startMenu), then its Burgers group. */
    private static Activity browseBurgers(Restaurant restaurant, int menuType, String menuName) {
        // The screen gets the menu type both as menuType and as its single delivery type.
        Intent intent = menuIntent(restaurant, menuType);
        Activity menu = Robolectric.buildActivity(MenuActivityNew.class, intent).setup().get();
        // The menu name and all three group labels must show before the Burgers group is opened.
        assertTrue(NewArchFlow.shows(menu, menuName, "Burgers", "Sides", "Drinks"));

        ((View) AppHarness.textView(menu.getWindow().getDecorView(), "Burgers").getParent()).performClick();
        assertTrue(NewArchFlow.shows(menu, "Classic Burger", "Veggie Burger"));
        return menu;
    }

    private static Intent menuIntent(Restaurant restaurant, int menuType) {
        // The casts pick the Parcelable overload of putExtra for the restaurant and its brand.
        return new Intent(RuntimeEnvironment.getApplication(), MenuActivityNew.class)
                .putExtra("restaurant", (Parcelable) restaurant)
                .putExtra("menuType", menuType)
                .putExtra("restaurant_id_extra", restaurant.getId())
                .putExtra("restaurant_last_update_time", restaurant.getLastUpdatedDatetime())
                .putExtra("delivery_types_extra", new int[]{menuType})
                .putExtra("company_brand_extra", (Parcelable) restaurant.getCompanyBrand())
                .putExtra("in_restaurant_order_flag_extra", restaurant.getPreferences().getInRestaurantOrderFlag());
    }

    /** A group opened for a menu id the restaurant's menus no longer hold finds no menu: it lists no items and stays up. */
    @Test
    public void groupOfAMenuNoLongerListedShowsNoItems() {
        NewArchFlow.startAndSignIn();
        Restaurant restaurant = AppHarness.result(l -> NewArchFlow.app().getRestaurantManager().loadRestaurantDetail(1, l));
        // Menu id 99 is not among the restaurant's menus, while both group ids are still given, so
        // the menu lookup is the step that finds nothing.
        Intent intent = menuIntent(restaurant, 1).putExtra(MenuActivityNew.MENU_ID_EXTRA, 99)
                .putExtra(MenuActivityNew.MENU_INTERNAL_GROUP_ID, 1).putExtra(MenuActivityNew.MENU_EXTERNAL_GROUP_ID, 5);
        MenuActivityNew menu = Robolectric.buildActivity(MenuActivityNew.class, intent).setup().get();
        assertTrue(AppHarness.idleUntil(() -> {
            // The wait ends only on a successful load with an empty list, not on an error or while
            // it is still loading.
            Resource<List<Menu>> menus = MenuActivityNew.obtainViewModel(menu).getMenu().getValue();
            return menus != null && menus.status == Status.SUCCESS && menus.data.isEmpty();
        }, 15000));
        // The idle gives the groups list time to bind the empty result before its count is read.
        AppHarness.idleFor(500);
        assertEquals(0, ((RecyclerView) menu.findViewById(R.id.groups_list)).getAdapter().getItemCount());
    }

    @Test
    public void storesEachItemUnderItsOwnGroup() {
        // allowMainThreadQueries lets the test thread call the DAO directly, and the in-memory
        // database lasts only for this test.
        MenuDao dao = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RestolinkxDatabase.class)
                .allowMainThreadQueries().build().menuDao();
        // the server's groups 5 and 1 become rows 1 and 2; an item of group 5 belongs to row 1
        dao.insertMenuData(Arrays.asList(new MenuDb(1, "Take-Out", "", 1, false, false, false)),
                Collections.emptyList(), Collections.emptyList(),
                Arrays.asList(new MenuItemGroupDb(5, 1, "Burgers", "", 0, 0, 0, false, 0),
                        new MenuItemGroupDb(1, 1, "Sides", "", 0, 0, 0, false, 1)),
                Collections.emptyList(), Arrays.asList(new RegistrationDataDb(7, 1, new Date(), false)));
        // 7 is the restaurant id of the registration row above, and item 50 names the server's
        // group 5.
        dao.insertMenuItemsData(7, Arrays.asList(new MenuItemDb(50, 5, 0, "Classic Burger", "", false, "", 20, 0, false, null)),
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                Collections.emptyList());
        // Reading row 1's items and finding group id 1 shows the item was stored under the local
        // row, not under the server's 5.
        assertEquals(1, dao.getMenuItemsById(1L).get(0).getMenuItemGroupId());
    }

    @Test
    public void reloadedMenuKeepsAllItsDigitalAssets() {
        MenuDao dao = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RestolinkxDatabase.class)
                .allowMainThreadQueries().build().menuDao();
        // Menu 1 gets two asset rows, 10 and 11, both of which must survive the mapping below.
        dao.insertMenuData(Arrays.asList(new MenuDb(1, "Take-Out", "", 1, false, false, false)),
                Arrays.asList(new MenuDigitalAssetDb(10, 1, 0, "front.png"), new MenuDigitalAssetDb(11, 1, 1, "back.png")),
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                Arrays.asList(new RegistrationDataDb(7, 1, new Date(), false)));
        MenusMapper mapper = new MenusMapper();
        // toMenus builds restaurant 7's menus with an empty second list, then addMenuDigitalAssets
        // attaches menu 1's assets, and the first menu must carry both.
        Menu menu = mapper.addMenuDigitalAssets(mapper.toMenus(dao.getMenusByRestaurant(7), Collections.emptyList()),
                dao.getMenusAsset(1))[0];
        assertEquals(2, menu.getDigitalAssets().size());
    }

    /** An item of a restaurant whose menus hold no modifier menu opens its detail. */
    @Test
    public void itemOfRestaurantWithoutModifierMenuOpensItsDetail() throws Exception {
        NewArchFlow.startAndSignIn();
        // Reflection reaches the server's private store and its seed JSON, so the edit below
        // changes what the server answers afterwards.
        Field store = StubServer.class.getDeclaredField("mStore");
        store.setAccessible(true);
        Field seed = store.getType().getDeclaredField("seed");
        seed.setAccessible(true);
        // the server's burger menus without their modifier menu, the last one
        JsonArray menus = ((JsonObject) seed.get(store.get(AppHarness.server()))).getAsJsonObject("menuSets")
                .getAsJsonObject("burgers").getAsJsonArray("menus");
        menus.remove(menus.size() - 1);
        // The restaurant loads only after the seed edit, so its menus come back without that menu.
        Restaurant restaurant = AppHarness.result(l -> NewArchFlow.app().getRestaurantManager().loadRestaurantDetail(1, l));
        MenuActivityNew menu = (MenuActivityNew) browseBurgers(restaurant, 1, "Take-Out");
        row(menu, "Classic Burger").performClick();
        assertTrue(NewArchFlow.shows(menu, menu.getString(R.string.lbl_size_with_star)));
    }

    /** A line that the order screen opens for removal (a line the availability check dropped) leaves the order. */
    @Test
    public void lineOpenedForRemovalLeavesTheOrder() {
        NewArchFlow.startAndSignIn();
        Restaurant restaurant = AppHarness.result(l -> NewArchFlow.app().getRestaurantManager().loadRestaurantDetail(1, l));
        MenuActivityNew menu = (MenuActivityNew) browseBurgers(restaurant, 1, "Take-Out");
        View row = AppHarness.textView(menu.getWindow().getDecorView(), "Veggie Burger");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(NewArchFlow.shows(menu, "Cheese"));
        // the line its detail builds, put on the order as the options screen does once confirmed
        OrderMenuItem line = AppHarness.fragment(menu, MenuItemDetailFragment.class, f -> true).getOrderItem();
        // The line goes on the order directly with restaurant and menu type 1, so exactly one line
        // is counted.
        menu.getOrderManager().addOrderItem(line, restaurant, 1);
        assertEquals(1, menu.getOrderManager().getOrderItemsCount());

        // as OrderActivity.gotoItemDetails opens it
        Activity detail = NewArchFlow.open(s -> ActivityNav.gotoMenuItemDetailNew(s, null, line.getMenuItemId(), restaurant, 1, line, true, false, false));
        // With these arguments the detail shows the remove label, and its floating button is then
        // pressed to drop the line.
        assertTrue(NewArchFlow.shows(detail, detail.getString(R.string.dialog_remove_btn)));
        detail.findViewById(R.id.floating_layout).performClick();
        // Removal finishes after the click rather than during it, so the test idles until the
        // count reaches 0.
        assertTrue(AppHarness.idleUntil(() -> menu.getOrderManager().getOrderItemsCount() == 0, 5000));
    }

    /** An add tapped over a second after another whose details still load adds its item under its own id, and no observer stays. */
    @Test
    public void addTappedWhileAnotherLoadsAddsItUnderItsOwnId() {
        NewArchFlow.startAndSignIn();
        Restaurant restaurant = AppHarness.result(l -> NewArchFlow.app().getRestaurantManager().loadRestaurantDetail(1, l));
        MenuActivityNew menu = (MenuActivityNew) browseBurgers(restaurant, 1, "Take-Out");
        View classic = row(menu, "Classic Burger");
        View veggie = row(menu, "Veggie Burger");
        // drop the screens started so far
        while (shadowOf(menu).getNextStartedActivityForResult() != null) {
        }
        // The loop before this takes every started intent until none is left, so only screens that
        // the adds start are seen below. Each 1.5 s advance puts the next pair of taps more than a
        // second after the previous ones.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        // the first tap on add opens the quantity picker, the second adds
        classic.findViewById(R.id.btn_add).performClick();
        classic.findViewById(R.id.btn_add).performClick();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        veggie.findViewById(R.id.btn_add).performClick();
        veggie.findViewById(R.id.btn_add).performClick();
        // The wait ends at the first screen started for result, and the extra idle lets the other
        // pending load finish before the started item is read.
        assertTrue(AppHarness.idleUntil(() -> shadowOf(menu).peekNextStartedActivityForResult() != null, 5000));
        AppHarness.idleFor(500);
        MenuItem added = shadowOf(menu).getNextStartedActivityForResult().intent.getParcelableExtra("menuItem");
        assertEquals("Veggie Burger", added.getName());
        // Internal ids compare the started item with the one bound to the veggie row, so an item
        // with the same name under another id fails.
        assertEquals(((ListItemMenuItemBinding) DataBindingUtil.getBinding(veggie)).getMenuItem().getInternalId(), added.getInternalId());
        // No observer may stay on the full-detail LiveData once both adds are handled.
        assertFalse(MenuActivityNew.obtainViewModel(menu).getObservableFullDetailItemForList().hasObservers());
    }

    /**
     * The same climb as in the first test: from the label up to the row view directly under the
     * RecyclerView.
     */
    private static View row(Activity a, String name) {
        View row = AppHarness.textView(a.getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
