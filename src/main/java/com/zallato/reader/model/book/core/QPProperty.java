/*
 * Named property holding one typed item: the name is stored as the object key and the item is
 * created from the given type. Its collection add and remove hooks do nothing.
 */
package com.zallato.reader.model.book.core;

public class QPProperty extends QPObject
{
	QPObject owner;
	public QPItem item;
	
	public QPProperty(String name, QPItemType type)
	{
		key = name;
		item = QPItem.itemByType(type);
	}
	
	QPItemType type()
	{
		// The type is read from the item, not stored separately.
		return item.getType();
	}
	
	void didAddIntoCollection(QPCollection collection)
	{
	}

	void didRemoveFromCollection(QPCollection collection)
	{
	}

	static QPProperty propertyWithName(String name, QPItemType type)
	{
		return new QPProperty(name, type);
	}
}
