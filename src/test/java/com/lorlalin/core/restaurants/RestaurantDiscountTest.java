/*
 * A plain JUnit test, with no Android runner, that RestaurantDiscount keeps equals and hashCode
 * after checkMenuDiscount, using two Gson parses of the same JSON.
 */
package com.lorlalin.core.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lorlalin.core.api.model.RestaurantDiscount;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class RestaurantDiscountTest {

    /**
     * The one discount item has MenuId 1, the menu the test passes to checkMenuDiscount.
     */
    private static final String FRIES_FRIDAY = "{\"Id\": 11, \"Name\": \"Fries Friday\", \"Type\": \"ItemDiscount\", \"Value\": 20,"
            + " \"DiscountItems\": [{\"MenuId\": 1, \"MenuItemGroupId\": 0, \"MenuItemId\": 10003}]}";

    /** A discount checked against a menu stays equal to the same discount unchecked, and is still found in a set. */
    @Test
    public void menuCheckKeepsDiscountEqualAndFound() {
        RestaurantDiscount checked = new Gson().fromJson(FRIES_FRIDAY, RestaurantDiscount.class);
        Set<RestaurantDiscount> set = new HashSet<>();
        // The discount goes into the set before the check, so contains fails if the check changes
        // its hash.
        set.add(checked);
        assertTrue(checked.checkMenuDiscount(1));
        assertTrue(set.contains(checked));
        assertEquals(new Gson().fromJson(FRIES_FRIDAY, RestaurantDiscount.class), checked);
    }
}
