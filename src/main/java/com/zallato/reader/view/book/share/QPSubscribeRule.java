/*
 * Builds a subscribe rule from a parsed item dictionary: the message name it listens for, the
 * action to run, an optional animation id, a reverse flag and a list of publisher references.
 * subscribeRuleWithItem is the only way to create one from outside, because both constructors are
 * private. It returns null when the message or action string is missing. The context comes from
 * the QPSubscribeRuleCollection the rule is added to and is cleared on removal.
 */
package com.zallato.reader.view.book.share;

import com.zallato.reader.model.book.core.QPCollection;
import com.zallato.reader.model.book.core.QPItem;
import com.zallato.reader.model.book.core.QPObject;
import com.zallato.reader.model.book.core.QPProperty;

import java.util.ArrayList;

public class QPSubscribeRule extends QPObject 
{
	public QPOverlayContext context;
	
	static final String PropertyMessage = "message";
	static final String PropertyAction = "action";
	static final String PropertyAnimation = "animation";
	static final String PropertyPublisher = "publisher";
	static final String PropertyIsReverseAction = "isReverseAction";
	
	public String playAnimationId = "";
	public boolean isResverAction = false;
	public String name;
	public String action;
	public ArrayList publishers;

	/**
	 * Any other collection type leaves the existing context as it is.
	 */
	void didAddIntoCollection(QPCollection collection)
	{
		if(collection instanceof QPSubscribeRuleCollection)
		{
			context = ((QPSubscribeRuleCollection)collection).context;
		} 
	}
	
	void didRemoveFromCollection(QPCollection collection)
	{
		this.context = null;
	}
	
	QPSubscribeRuleCollection collectionWithContext(QPOverlayContext context)
	{
		return new QPSubscribeRuleCollection(context);
	}
	
    static QPSubscribeRule subscribeRuleWithItem(QPItem item)
    {
    	QPSubscribeRule result = null;
    	
    	QPProperty property_message = (QPProperty)item.dictionary.objectByKey(PropertyMessage);
    	String name = null;
    	if(property_message != null)
    		name = property_message.item.getString();
    	if(name==null)
    		return null;
    	
    	QPProperty property_action = (QPProperty)item.dictionary.objectByKey(PropertyAction);
    	String action = null;
    	if(property_action != null)
    		action = property_action.item.getString();
    	if(action==null)
    		return null;
    	
    	QPProperty property_animation = (QPProperty)item.dictionary.objectByKey(PropertyAnimation);
    	String animation = null;
    	if(property_animation != null)
    		animation = property_animation.item.getString();
    	
    	QPProperty property_isReverseAction = (QPProperty)item.dictionary.objectByKey(PropertyIsReverseAction);
    	String isReverseAction = null;
    	if(property_isReverseAction != null)
    		isReverseAction = property_isReverseAction.item.getString();
    	
    	result = new QPSubscribeRule();
    	result.name = name;
		result.action = action;
		// With no animation property this is null, replacing the empty-string default.
		result.playAnimationId = animation;
		
		// Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
		// leave the flag false.
		if(isReverseAction!=null)
			result.isResverAction = Boolean.parseBoolean(isReverseAction);
    	
    	// The publisher property is optional; when it is absent the list stays empty from the
    	// constructor.
    	property_message = (QPProperty)item.dictionary.objectByKey(PropertyPublisher);
    	if(property_message != null)
    	{
    		result.setupPublishers(property_message.item);
    	}
    	
    	return result;
    }

    /**
     * Replaces the list with the non-null references of the array's elements. Elements with no
     * reference are skipped, so an array of two entries, one lacking a reference, gives one
     * publisher.
     */
    private void setupPublishers(QPItem publishersItem)
    {
    	publishers.clear();

    	for(int i=0;i<publishersItem.getArray().size();i++)
    	{
    		QPItem itemPublisher = (QPItem)publishersItem.getArray().get(i);
    		if(itemPublisher.getReference() != null)
    			publishers.add(itemPublisher.getReference());
    	}
    }
    
    private QPSubscribeRule()
    {
    	publishers = new ArrayList();
    }
    
    private QPSubscribeRule(QPOverlayContext context)
    {
    	this.context = context;
    	
    	publishers = new ArrayList();
    }
}
