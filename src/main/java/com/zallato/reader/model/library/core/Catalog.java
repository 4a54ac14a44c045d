/*
 * A named catalog node with an id, a product reference and child catalogs keyed by string, so
 * catalogs can nest into a tree.
 */
package com.zallato.reader.model.library.core;

import java.util.Map;

public class Catalog {
	private String catalog;
	private String catalogID;
	private String productRef;
	/**
	 * Null until set. The setter stores the given map itself, so later changes made through that
	 * map show up in this node.
	 */
	private Map<String, Catalog> subcatalogs;

	public Map<String, Catalog> getSubcatalogs() {
		return subcatalogs;
	}

	public void setSubcatalogs(Map<String, Catalog> subcatalogs) {
		this.subcatalogs = subcatalogs;
	}

	/**
	 * Name accessors read and write the catalog field.
	 */
	public String getName() {
		return catalog;
	}

	public void setName(String catalog) {
		this.catalog = catalog;
	}

	public String getProductRef() {
		return productRef;
	}

	public void setProductRef(String productRef) {
		this.productRef = productRef;
	}

	public String getCatalogID() {
		return catalogID;
	}

	public void setCatalogID(String catalogID) {
		this.catalogID = catalogID;
	}

}
