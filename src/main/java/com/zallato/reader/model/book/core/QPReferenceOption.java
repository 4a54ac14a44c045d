/*
 * Named option of a reference: the name is the object key and the value is any object. Its
 * back-pointer to the reference is set when it is added to a reference option collection and
 * cleared on removal from any collection.
 */
package com.zallato.reader.model.book.core;

public class QPReferenceOption extends QPObject
{
	private Object value;
	private QPReference reference;
	
	QPReferenceOption(String name)
	{
		this.key = name;
	}
	
	void didAddIntoCollection(QPCollection collection)
	{
		if(collection instanceof QPReferenceOptionCollection)
		{
			this.setReference(((QPReferenceOptionCollection)collection).getReference());
		}
	}
	
	void didRemoveFromCollection(QPCollection collection)
	{
		this.setReference(null);
	}
	
	static QPReferenceOption optionWithName(String name)
	{
		return new QPReferenceOption(name);
	}
	
	public Object getValue()
	{
		return value;
	}

	void setValue(Object value) {
		this.value = value;
	}

	public QPReference getReference() {
		return reference;
	}

	void setReference(QPReference reference) {
		this.reference = reference;
	}
}
