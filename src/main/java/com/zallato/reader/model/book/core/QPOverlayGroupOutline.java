package com.zallato.reader.model.book.core;

/**
 * Group outline whose catalog is read from the reserved catalog property.
 */
public class QPOverlayGroupOutline extends QPOverlayOutline {

	QPOverlayGroupOutline() {
		super(false);

		// Properties are still empty at this point, so the catalog starts as null; getCatalog
		// reads the property again.
		this.setCatalog(super.getStringWithName(QPDocument
				.stringByReservedName(QPReservedName.QPReservedCatalog)));
	}

	public String getCatalog() {
		return super.getStringWithName(QPDocument
				.stringByReservedName(QPReservedName.QPReservedCatalog));
	}

	void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	private String catalog;
}
