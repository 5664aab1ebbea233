package com.lorlalin.core.api.model;

/**
 * Contract for any type that can report a String name.
 */
public interface IResourceField {

    String getName();
}
