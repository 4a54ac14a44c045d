/*
 * The three reference kinds; the factory switches in reference, builder and context each map them
 * to a subclass or key.
 */
package com.zallato.reader.model.book.core;

public enum QPReferenceType
{
	QPReferencePage,
	QPReferenceOverlay,
	QPReferenceResource;
}
