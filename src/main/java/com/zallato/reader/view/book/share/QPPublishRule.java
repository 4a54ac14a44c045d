/*
 * Builds a publish rule, a condition string paired with a QPMessage, from a parsed item
 * dictionary. publishRuleWithItem is the way in, since both constructors are private. The context
 * is filled in when the rule is added to a QPPublishRuleCollection and cleared again when it is
 * removed.
 */
package com.zallato.reader.view.book.share;

import com.zallato.reader.model.book.core.QPCollection;
import com.zallato.reader.model.book.core.QPItem;
import com.zallato.reader.model.book.core.QPObject;
import com.zallato.reader.model.book.core.QPProperty;

public class QPPublishRule extends QPObject 
{
	public QPOverlayContext context;
	
	static final String PropertyCondition = "condition";
	static final String PropertyMessage = "message";
	
	public String condition;
	public QPMessage message;

	/**
	 * Only a QPPublishRuleCollection carries a context to copy; adding the rule to any other
	 * collection leaves the current context unchanged.
	 */
	void didAddIntoCollection(QPCollection collection)
	{
		if(collection instanceof QPPublishRuleCollection)
		{
			context = ((QPPublishRuleCollection)collection).context;
		} 
	}
	
	void didRemoveFromCollection(QPCollection collection)
	{
		context = null;
	}
	
	QPPublishRuleCollection collectionWithContext(QPOverlayContext context)
	{
		return new QPPublishRuleCollection(context);
	}
	
    static QPPublishRule publishRuleWithItem(QPItem item)
    {
    	QPPublishRule result = null;
    	
    	QPProperty property_condition = (QPProperty)item.dictionary.objectByKey("condition");
    	String condition = property_condition.item.getString();
    	// Without a condition string no rule is built and the caller gets null; the message entry
    	// is not read in that case.
    	if(condition==null)
    		return null;
    	
    	result = new QPPublishRule();
		result.condition = condition;
    	
    	property_condition = (QPProperty)item.dictionary.objectByKey("message");
    	result.message = QPMessage.messageWithItem(property_condition.item);
    	
    	return result;
    }

    private QPPublishRule()
    {
    	
    }
    
    private QPPublishRule(QPOverlayContext context)
    {
    	this.context = context;
    }
}
