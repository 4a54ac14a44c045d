/*
 * Response holding the sub-root catalogs and the family references returned by a catalog call, on
 * top of BaseServiceResponse.
 */
package com.zallato.reader.infrastructure.service.responses;

import com.zallato.reader.model.library.core.Catalog;
import com.zallato.reader.model.library.core.Family;

import java.util.List;

public class CatalogServiceResponse extends BaseServiceResponse {

	private List<Catalog> subRootCatalogList;
	private List<Family> familyRefrences;

	/**
	 * Despite its name, this returns the list of sub-root catalogs, the same reference
	 * setCatalogMap stored.
	 */
	public List<Catalog> getCatalogMap() {
		return subRootCatalogList;
	}

	public void setCatalogMap(List<Catalog> subRootCatalogList) {
		this.subRootCatalogList = subRootCatalogList;
	}

	public List<Family> getFamilyRefrences() {
		return familyRefrences;
	}

	public void setFamilyRefrences(List<Family> familyRefrences) {
		this.familyRefrences = familyRefrences;
	}

}
