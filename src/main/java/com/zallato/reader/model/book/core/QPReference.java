/*
 * Reference of one of three types that holds named options. Values are stored as plain objects and
 * read back through typed getters that parse their string form. The owning document is set when
 * the reference is added to a reference collection.
 */
package com.zallato.reader.model.book.core;

public class QPReference extends QPObject
{
	QPDocument document;
	public QPReferenceType type;
	public QPReferenceContext context;
	public QPReferenceOptionCollection<QPReferenceOption> options;
	
	public QPReference(QPReferenceType type)
	{
		context = new QPReferenceContext(type);
		this.type = context.getType();
		options = new QPReferenceOptionCollection(this);
	}

	public double getDoubleWithName(String name)
	{
		QPReferenceOption option = options.objectByKey(name);
		
		// A missing name reads as 0; otherwise the string form is parsed, so an integer 3 reads as
		// 3.0.
		return (option == null) ? 0 : Double.parseDouble(option.getValue().toString());
	}
	
	int getIntegerWithName(String name)
	{
		QPReferenceOption option = options.objectByKey(name);
		
		// A value stored as a double such as 2.0 has the string form 2.0, which Integer.parseInt
		// rejects with NumberFormatException.
		return (option == null) ? 0 : Integer.parseInt((option.getValue().toString()));
	}
	
	public String getStringWithName(String name)
	{
		QPReferenceOption option = options.objectByKey(name);
		
		// The value is cast, so a number stored under this name throws ClassCastException.
		return (option == null) ? null : (String) option.getValue();
	}
	
	public void setDouble(double value, String name)
	{
		// Find-or-create keeps one option per name; each setter replaces both the value and its
		// runtime type.
		QPReferenceOption option = options.objectByKey(name);
		if(option == null)
		{
			option = QPReferenceOption.optionWithName(name);
			options.add(option);
		}
		
		option.setValue(value);
	}
	
	void setInteger(int value, String name)
	{
		QPReferenceOption option = options.objectByKey(name);
		if(option == null)
		{
			option = QPReferenceOption.optionWithName(name);
			options.add(option);
		}
		
		option.setValue(value);
	}
	
	void setString(String value, String name)
	{
		QPReferenceOption option = options.objectByKey(name);
		if(option == null)
		{
			option = QPReferenceOption.optionWithName(name);
			options.add(option);
		}
		
		option.setValue(value);
	}
	
	void updateByProvider()
	{
		
	}
	
	void didAddIntoCollection(QPCollection collection)
	{
		if(collection instanceof QPReferenceCollection)
		{
			document = ((QPReferenceCollection)collection).getDocument();
		}
	}
	
	void didRemoveFromCollection(QPCollection collection)
	{
		// Cleared on removal from any collection, while adding sets it only for a reference
		// collection.
		document = null;
	}
	
	static QPReference referenceByType(QPReferenceType type)
	{
		QPReference result = null;
		
		switch(type)
		{
			case QPReferencePage:
				
				result = new QPPageReference();
				break;
				
			case QPReferenceOverlay:
				
				result = new QPOverlayReference();
				break;
				
			case QPReferenceResource:
				
				result = new QPResourceReference();
				break;
				
			default:
				break;
		}
		return result;
	}
}
