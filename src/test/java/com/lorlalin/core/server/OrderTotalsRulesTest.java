package com.lorlalin.core.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorlalin.core.api.model.CalcTotals;
import com.lorlalin.core.api.model.DeliveryCharge;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.MenuItemOption;
import com.lorlalin.core.api.model.OrderMenuItem;
import com.lorlalin.core.api.model.OrderType;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.TableCheck;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.managers.RestaurantServiceManager;
import com.lorlalin.core.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Order totals as the order screens get them: lines built and discounted by the order manager, priced by the server's
 * calcTotals. Seed, Burger Barn Downtown (restaurant 1): Classic Burger Double 12.50, Cheddar 1.00, Fries Large 4.75,
 * "Fries Friday" 20% off one fries, promo WELCOME10 10% off orders of 15.00 or more, GST 5%, QST 9.975%.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTotalsRulesTest {
    private static final int TAKE_OUT = 1;
    private static final int DELIVERY = 2;

    private TacitApp app;
    private Restaurant restaurant;

    @Before
    public void setUp() {
        app = AppHarness.startApp(TacitApp.class);
        restaurant = AppHarness.result(l -> app.getRestaurantManager().loadRestaurantDetail(1, l));
    }

    @After
    public void tearDown() {
        AppHarness.stop();
    }

    private MenuItem item(String name, int menuType) {
        RestaurantServiceManager menus = app.getRestaurantManager();
        MenuItem[] found = AppHarness.result(l -> menus.searchMenuItems(restaurant, name, menuType, null, l));
        for (MenuItem mi : found) {
            if (mi.getName().equals(name)) {
                return mi;
            }
        }
        throw new AssertionError(name + " not on the menu");
    }

    private static Price price(MenuItem mi, String size) {
        for (Price p : mi.getPrices()) {
            if (size.equals(p.getSize())) {
                return p;
            }
        }
        throw new AssertionError(size + " " + mi.getName());
    }

    /** Double burgers with cheddar and 1 large fries, put in the order as the item screens do. */
    private List<OrderMenuItem> order(int menuType, int burgerCount) {
        OrderServiceManager orders = app.getOrderManager();
        MenuItem burger = item("Classic Burger", menuType);
        OrderMenuItem burgers = new OrderMenuItem(burger, burgerCount);
        burgers.setPrice(price(burger, "Double"));
        MenuItemOption cheese = burger.getOptions().get(0);
        assertEquals("Cheese", cheese.getName());
        burgers.addOption(cheese, new OrderMenuItem(cheese.getItems().get(0), 1));
        orders.addOrderItem(burgers, restaurant, menuType);
        MenuItem fries = item("Fries", menuType);
        OrderMenuItem large = new OrderMenuItem(fries, 1);
        large.setPrice(price(fries, "Large"));
        orders.addOrderItem(large, restaurant, menuType);
        return orders.fetchAll(restaurant, menuType);
    }

    private static OrderMenuItem line(List<OrderMenuItem> lines, String name) {
        for (OrderMenuItem l : lines) {
            if (name.equals(l.getName())) {
                return l;
            }
        }
        throw new AssertionError(name + " not in " + lines.size() + " lines");
    }

    @Test
    public void promoCodeComesOffAfterTheItemDiscountAndTaxesFollowTheNet() {
        List<OrderMenuItem> lines = order(TAKE_OUT, 2);
        // the manager puts the restaurant's item discount on the fries: 20% of 4.75
        assertEquals(0.95f, line(lines, "Fries").getDiscountAmount(), 0.001f);

        CalcTotals totals = AppHarness.result(l -> app.getOrderManager().calcTotals(null, restaurant, TAKE_OUT, lines, true,
                "WELCOME10", OrderType.TakeOutOrder.format(), null, false, l));
        TableCheck check = totals.getTableCheck();
        double subtotal = 2 * 12.50 + 2 * 1.00 + 4.75;                 // 31.75, options carry the line's quantity
        assertEquals(subtotal, check.getSubtotalAmount(), 0.001);
        assertEquals(0.95f, line(totals.getOrderMenuItems(), "Fries").getDiscount().getValue(), 0.001f);
        double promo = 0.10 * (subtotal - 0.95);                        // 3.08
        assertEquals("Welcome 10% off", check.getDiscount().getName());           // the promo is the order discount
        assertEquals(promo, check.getDiscount().getValue(), 0.005);
        double net = subtotal - 0.95 - 3.08;                            // 27.72
        assertEquals(1.39, check.getTableCheckTaxes().get(0).getAmount(), 0.001);    // 5% of 27.72
        assertEquals(2.77, check.getTableCheckTaxes().get(1).getAmount(), 0.001);    // 9.975% of 27.72
        assertEquals(net + 1.39 + 2.77, check.getTotalAmount(), 0.001);              // 31.88
    }

    @Test
    public void deliveryChargeIsAddedBeforeTaxesAndNoPromoMeansOnlyTheItemDiscount() {
        List<OrderMenuItem> lines = order(DELIVERY, 1);
        DeliveryCharge delivery = AppHarness.result(
                l -> app.getOrderManager().getDeliveryCharge(restaurant, app.getCustomerManager().getCustomer(), "H3B 4W8", l));
        Float charge = (float) delivery.getDeliveryCharge();
        assertEquals(3.50f, charge, 0.001f);                            // the delivery area of H3B

        CalcTotals totals = AppHarness.result(l -> app.getOrderManager().calcTotals(null, restaurant, DELIVERY, lines, true,
                null, OrderType.DeliveryOrder.format(), charge, false, l));
        TableCheck check = totals.getTableCheck();
        assertNull(check.getDiscount());
        assertEquals(3.50, check.getServiceChargeAmount(), 0.001);
        assertEquals(12.50 + 1.00 + 4.75, check.getSubtotalAmount(), 0.001);
        double taxable = 18.25 - 0.95 + 3.50;                           // 20.80
        assertEquals(1.04, check.getTableCheckTaxes().get(0).getAmount(), 0.001);    // 5% of 20.80
        assertEquals(2.07, check.getTableCheckTaxes().get(1).getAmount(), 0.001);    // 9.975% of 20.80
        assertEquals(taxable + 1.04 + 2.07, check.getTotalAmount(), 0.001);          // 23.91
    }
}
