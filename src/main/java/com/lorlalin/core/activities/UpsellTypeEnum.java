package com.lorlalin.core.activities;

/**
 * Enum with all possible upsell types
 */
public class UpsellTypeEnum {
    public static enum UpsellType {
        Pairings, FoodSides, Food
    }
}
