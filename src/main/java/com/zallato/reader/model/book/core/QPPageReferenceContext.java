package com.zallato.reader.model.book.core;

/**
 * Context preset to the page reference type; the page is the inherited pageNumber.
 */
public class QPPageReferenceContext extends QPReferenceContext {

	/**
	 * Package-private: only code in model.book.core creates it.
	 */
	QPPageReferenceContext() {
		super(QPReferenceType.QPReferencePage);
	}

}
