/*
 * Lets a presenter set a screen's result code and close it.
 */
package com.lorlalin.core.sdk.base;

public interface BaseExternalView {

    void setActivityResult(int code);
    void finishActivity();
}
