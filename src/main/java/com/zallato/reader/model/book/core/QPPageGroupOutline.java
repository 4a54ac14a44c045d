package com.zallato.reader.model.book.core;

public class QPPageGroupOutline extends QPPageOutline {

	private String catalog;

	/**
	 * The isLeaf argument is ignored; a group outline is never a leaf.
	 */
	QPPageGroupOutline(boolean isLeaf) {
		super(false);
		// Properties are still empty at this point; getCatalog reads the property again.
		this.catalog = super.getStringWithName(QPDocument
				.stringByReservedName(QPReservedName.QPReservedCatalog));
	}

	public String getCatalog() {
		return super.getStringWithName(QPDocument
				.stringByReservedName(QPReservedName.QPReservedCatalog));
	}

}
