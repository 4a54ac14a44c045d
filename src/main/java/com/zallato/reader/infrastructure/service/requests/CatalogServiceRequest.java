/*
 * Request body for a catalog call, naming a catalog, a parent catalog and two flags for whether
 * product and family references are wanted.
 */
package com.zallato.reader.infrastructure.service.requests;

import com.zallato.reader.infrastructure.App;

public class CatalogServiceRequest extends BaseServiceRequest {

	private String parentCatalogId;
	private String catalogID;
	private boolean productRef,familyRef;
	
	
	
	public CatalogServiceRequest()
	{
		// Only the constructor sets the parent, so it always equals the master catalog ID read
		// here; the flags start false, and Gson writes them out even when false.
		parentCatalogId =  App.getStoreMasterCatalogID();
		productRef=false;
		familyRef=false;
		
	
	}
	public boolean isProductRef() {
		return productRef;
	}

	public void setProductRef(boolean productRef) {
		this.productRef = productRef;
	}

	
	public boolean isFamilyRef() {
		return familyRef;
	}

	public void setFamilyRef(boolean familyRef) {
		this.familyRef = familyRef;
	}

	
	public String getCatalogID() {
		return catalogID;
	}

	public void setCatalogID(String catalogID) {
		this.catalogID = catalogID;
	}

	
	
	
	
	
	
}
