package com.lorlalin.core.options;

/**
 * Interface to be implemented by the
 * presentation layer
 */
public interface BasePresenter {

    /**
     * A single start hook; what it starts is up to each implementation.
     */
    void start();
}
