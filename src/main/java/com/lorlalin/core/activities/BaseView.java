/*
 * View contract that accepts its presenter of type T and reports an integer view id.
 */
package com.lorlalin.core.activities;

public interface BaseView<T> {

    void setPresenter(T presenter);

    int getViewId();
}
