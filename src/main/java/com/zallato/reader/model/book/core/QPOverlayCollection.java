/*
 * Keyed overlay collection for one page; the overridden accessors use the subclass's own page
 * field, leaving the base field null.
 */
package com.zallato.reader.model.book.core;

public class QPOverlayCollection<T> extends QPCollection<T> {

	private QPOverlayCollection(QPPage qpPage) {
		super(true);
		this.setPage(qpPage); 
	}

	public static QPOverlayCollection collectionWithPage(QPPage qpPage) {
		return new QPOverlayCollection(qpPage);
	}

	@Override
	public QPPage getPage() {
		return page;
	}

	@Override
	void setPage(QPPage page) {
		this.page = page;
	}
	
	private QPPage page;

}
