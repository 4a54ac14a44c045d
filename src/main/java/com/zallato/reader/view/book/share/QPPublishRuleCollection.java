package com.zallato.reader.view.book.share;

import com.zallato.reader.model.book.core.QPCollection;

/**
 * Holds publish rules and passes its context to each rule as it is added.
 */
public class QPPublishRuleCollection extends QPCollection<QPPublishRule>
{
	public QPOverlayContext context;
	
	/**
	 * The constructor only passes the owner up; collectionWithContext sets the context.
	 */
	public QPPublishRuleCollection(Object owner)
	{
		super(owner);
	}
	
	static QPPublishRuleCollection collectionWithContext(QPOverlayContext context)
	{
		QPPublishRuleCollection collection = new QPPublishRuleCollection(context);
		collection.context = context;
		return collection;
	}
}
