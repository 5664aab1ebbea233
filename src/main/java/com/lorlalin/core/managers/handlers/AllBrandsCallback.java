/*
 * Receives two separate results: the list of company brands and the list of payment card programs.
 */
package com.lorlalin.core.managers.handlers;

import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.api.model.PaymentCardProgram;

import java.util.List;

public interface AllBrandsCallback {

	void onAllBrandsReceived(List<CompanyBrand> companyBrand);
	void onProgramsReceived(List<PaymentCardProgram> programs);
}
