/*
 * Receives a list of company brands through a single callback method.
 */
package com.lorlalin.core.managers.handlers;

import com.lorlalin.core.api.model.CompanyBrand;

import java.util.List;

public interface BrandsCallback {

	void onBrandsReceived(List<CompanyBrand> companyBrand);

}
