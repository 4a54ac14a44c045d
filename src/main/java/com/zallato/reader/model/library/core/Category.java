package com.zallato.reader.model.library.core;

/**
 * A row of the category list, made from a Catalog.
 */
public class Category {
	/**
	 * Ids and names are stored as given; nothing here checks them, so null and empty values pass
	 * through unchanged.
	 */
	private String categoryID;
	private String name;
	private String productRef;

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProductRef(String productRef) {
		this.productRef = productRef;
	}
}
