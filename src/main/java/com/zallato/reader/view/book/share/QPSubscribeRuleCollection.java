package com.zallato.reader.view.book.share;

import com.zallato.reader.model.book.core.QPCollection;

public class QPSubscribeRuleCollection extends QPCollection<QPSubscribeRule>
{
	public QPOverlayContext context;
	
	/**
	 * The context is left null here; collectionWithContext sets it.
	 */
	public QPSubscribeRuleCollection(Object owner)
	{
		super(owner);
	}
	
	/**
	 * Passes the context twice: as the owner given to QPCollection and as the context field that
	 * each QPSubscribeRule copies in didAddIntoCollection.
	 */
	static QPSubscribeRuleCollection collectionWithContext(QPOverlayContext context)
	{
		QPSubscribeRuleCollection collection = new QPSubscribeRuleCollection(context);
		collection.context = context;
		return collection;
	}
}
