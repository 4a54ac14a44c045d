/*
 * Collection of properties with an owning content; the constructor passes true to the base
 * collection and then records the owner.
 */
package com.zallato.reader.model.book.core;

public class QPPropertyCollection<T> extends QPCollection<T>
{
	public QPPropertyCollection(QPContent qpContent)
	{
		super(true);
		setOwner(qpContent);
	}

	public static QPPropertyCollection collectionWithOwner(QPContent owner)
	{
		return new QPPropertyCollection(owner);
	}
}
