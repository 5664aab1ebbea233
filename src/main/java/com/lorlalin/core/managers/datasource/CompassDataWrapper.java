/*
 * Serializable holder for CompanyBrand data in one of two forms: a list, or a single brand, chosen
 * by the constructor used.
 */
package com.lorlalin.core.managers.datasource;

import com.lorlalin.core.api.model.CompanyBrand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CompassDataWrapper implements Serializable {

    private List<CompanyBrand> compuses;
    private ArrayList<CompanyBrand> savedCompuses;
    private CompanyBrand compus;

    /**
     * A null list becomes an empty list; the single-brand field stays null.
     */
    public CompassDataWrapper(List<CompanyBrand> data) {
        if (data != null) {
            this.compuses = data;
        } else {
            this.compuses = new ArrayList<CompanyBrand>();
        }
    }

    /**
     * In this form getCompuses returns null, and a null argument leaves getNearest returning null
     * as well.
     */
    public CompassDataWrapper(CompanyBrand data) {
        if (data != null) {
            this.compus = data;
        }
    }

    public List<CompanyBrand> getCompuses() {
        return compuses;
    }

    public CompanyBrand getNearest() {
        return compus;
    }
}
