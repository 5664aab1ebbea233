/*
 * Callback that takes a list of brands; it extends Serializable, so implementations can travel in
 * serialized form.
 */
package com.lorlalin.core.managers.handlers;

import com.lorlalin.core.api.model.CompanyBrand;

import java.io.Serializable;
import java.util.List;

public interface OnCampusSelected extends Serializable {

	void onCampusSelected(List<CompanyBrand> brand);
}
