package com.zallato.reader.model.book.core;

/**
 * Group outline whose catalog is read at construction from the reserved catalog property.
 */
public class QPOverlayGroupOutline extends QPOverlayOutline {

	QPOverlayGroupOutline() {
		super(false);

		// Properties are still empty at this point, so the catalog starts as null.
		this.setCatalog(super.getStringWithName(QPDocument
				.stringByReservedName(QPReservedName.QPReservedCatalog)));
	}

	public String getCatalog() {
		return catalog;
	}

	void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	private String catalog;
}
