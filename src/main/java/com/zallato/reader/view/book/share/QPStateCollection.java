/*
 * A QPCollection of QPState objects; collectionWithContext hands the context to QPCollection as
 * the owner.
 */
package com.zallato.reader.view.book.share;

import com.zallato.reader.model.book.core.QPCollection;

public class QPStateCollection extends QPCollection<QPState>
{
	public QPOverlayContext context;
	
	public QPStateCollection(Object owner)
	{
		super(owner);
	}
	
	static QPStateCollection collectionWithContext(QPOverlayContext context)
	{
		return new QPStateCollection(context);
	}
}
