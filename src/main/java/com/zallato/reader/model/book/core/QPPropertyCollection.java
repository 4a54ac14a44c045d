package com.zallato.reader.model.book.core;

/**
 * A property collection built with the flag true and an owner, which may be null.
 */
public class QPPropertyCollection<QPProperty> extends QPCollection<QPProperty>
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
