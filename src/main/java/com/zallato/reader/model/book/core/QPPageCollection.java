/*
 * Page collection bound to a QPDocument, which each QPPage copies as its document when added.
 */
package com.zallato.reader.model.book.core;

public class QPPageCollection<T> extends QPCollection<T> {
	public QPPageCollection(QPDocument qpDocument) {
		super(false);
		this.setDocument(qpDocument);
	}

	public static QPPageCollection collectionWithDocument(QPDocument qpDocument) {
		return new QPPageCollection(qpDocument);
	}

}
