package com.lorlalin.core.options;

/**
 * Base interface for the view (ie Activities or Fragments)
 * implement this on classes that are used as Views
 */
public interface BaseView<T> {

    /**
     * Links this view to the presenter of type T it works with.
     */
    void setPresenter(T presenter);
}
