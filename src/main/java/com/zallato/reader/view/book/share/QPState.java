/*
 * Turns an item dictionary into a named, typed state. stateWithItem returns null unless both the
 * "id" and "type" entries give strings. The whole item is kept so that QPStateInterceptor can
 * later read its messageOnBegin and messageOnEnd entries.
 */
package com.zallato.reader.view.book.share;

import com.zallato.reader.model.book.core.QPItem;
import com.zallato.reader.model.book.core.QPObject;
import com.zallato.reader.model.book.core.QPProperty;

public class QPState extends QPObject 
{
	public QPOverlayContext context;
	
	static final String StatePropertyName = "id";
	static final String StatePropertyType = "type";

	public String name;
	public String type;
	/**
	 * Source item, kept whole for lookups of entries beyond id and type.
	 */
	public QPItem item;
	
	static QPState stateWithItem(QPItem item)
	{
		QPState result = null;
		
		QPProperty property_name = (QPProperty)item.dictionary.objectByKey(StatePropertyName);
		String name = property_name.item.getString();
		if(name==null)
			return null;
		
		QPProperty property_type = (QPProperty)item.dictionary.objectByKey(StatePropertyType);
		String type = property_type.item.getString();
		if(type==null)
			return null;
		
		result = new QPState();
		result.name = name;
		result.type = type;
		
		result.item = item;

		return result;
	}
	
	QPStateCollection collectionWithContext(QPOverlayContext context)
	{
		return new QPStateCollection(context);
	}
	
	private QPState()
	{
		
	}
	
	private QPState(QPOverlayContext context)
	{
		this.context = context;
	}
}
