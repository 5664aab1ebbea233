package com.lorlalin.core.api.model;

/**
 * Contract for any type that can report an integer id.
 */
public interface Identifiable {
    public int getId();
}
