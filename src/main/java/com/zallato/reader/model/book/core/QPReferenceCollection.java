/*
 * Collection of references for one document; it passes false to the base and records the document,
 * which each reference copies when added.
 */
package com.zallato.reader.model.book.core;

public class QPReferenceCollection<T> extends QPCollection
{
	public QPReferenceCollection(QPDocument owner)
	{
		super(false);
		setDocument(owner);
	}

	public static QPReferenceCollection collectionWithDocument(QPDocument document)
	{
		return new QPReferenceCollection(document);
	}
}
