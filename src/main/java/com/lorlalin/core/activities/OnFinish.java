/*
 * Callback type whose single method, onFinish, signals that work has ended.
 */
package com.lorlalin.core.activities;

public interface OnFinish {

    void onFinish();
}
