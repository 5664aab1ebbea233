/*
 * Presenter contract with a single start() method that begins its work.
 */
package com.lorlalin.core.activities;

public interface BasePresenter {

    void start();
}
