/*
 * States a loaded value can report: success, error or still loading.
 */
package com.lorlalin.core.new_arch.data.source.vo;

public enum Status {
    SUCCESS,
    ERROR,
    LOADING
}
