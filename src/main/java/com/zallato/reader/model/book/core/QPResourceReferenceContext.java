/*
 * A reference context whose type is always the resource reference type.
 */
package com.zallato.reader.model.book.core;

public class QPResourceReferenceContext extends QPReferenceContext {

	QPResourceReferenceContext() {
		super(QPReferenceType.QPReferenceResource);
	}

}
