/*
 * Base reference builder keyed by its reference type. builderByType picks the subclass for a type
 * and keyByType gives the matching key string. The provider is taken from a builder collection
 * when the builder is added to one.
 */
package com.zallato.reader.model.book.core;

class QPReferenceBuilder
{
	QPReferenceProvider provider;
	QPReferenceType type;
	
	QPReferenceBuilder()
	{
		
	}
	
	QPReferenceBuilder(QPReferenceType type)
	{
		this.type = type;
	}
	
	QPObject referenceByContext(QPReferenceContext context)
	{
		// The base builder returns null for every context.
		return null;
	}
	
	String key()
	{
		// The type must be set, since switching on a null type throws NullPointerException.
		return keyByType(type);
	}
	
	void didAddIntoCollection(QPCollection collection)
	{
		if(collection instanceof QPReferenceBuilderCollection)
		{
			provider = ((QPReferenceBuilderCollection)collection).getProvider();
		}
	}
	
	void didRemoveFromCollection(QPCollection collection)
	{
		provider = null;
	}
	
	static QPReferenceBuilder builderByType(QPReferenceType type)
	{
		QPReferenceBuilder result = null;
		
		switch(type)
		{
			case QPReferencePage:
				
				result = new QPPageReferenceBuilder();
				break;
				
			case QPReferenceOverlay:
				
				result = new QPOverlayReferenceBuilder();
				break;
				
			case QPReferenceResource:
				
				result = new QPResourceReferenceBuilder();
				break;
				
			default:
				break;
		}
		return result;
	}
	
	static String keyByType(QPReferenceType type)
	{
		String result = null;
		
		switch(type)
		{
			case QPReferencePage:
				
				result = "QPPageReferenceBuilder";
				break;
				
			case QPReferenceOverlay:
				
				result = "QPOverlayReferenceBuilder";
				break;
				
			case QPReferenceResource:
				
				result = "QPResourceReferenceBuilder";
				break;
				
			default:
				break;
		}
		return result;
	}
}
