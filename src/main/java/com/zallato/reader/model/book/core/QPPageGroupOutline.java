package com.zallato.reader.model.book.core;

public class QPPageGroupOutline extends QPPageOutline {

	private String catalog;

	/**
	 * The isLeaf argument is ignored; a group outline is never a leaf.
	 */
	QPPageGroupOutline(boolean isLeaf) {
		super(false);
		// Read once while the object is being built, so a catalog value set later is not reflected
		// here.
		this.catalog = super.getStringWithName(QPDocument
				.stringByReservedName(QPReservedName.QPReservedCatalog));
	}

	public String getCatalog() {
		return catalog;
	}

}
