/*
 * Collection of reference builders belonging to one provider; the provider is set in the
 * constructor, so builders added later can read it in their add hook.
 */
package com.zallato.reader.model.book.core;

public class QPReferenceBuilderCollection extends QPCollection
{
	private QPReferenceProvider provider;
	
	public QPReferenceBuilderCollection(QPReferenceProvider provider)
	{
		super(true);
		setProvider(provider);
	}
	
	public static QPReferenceBuilderCollection collectionWithProvider(QPReferenceProvider provider)
	{
		return new QPReferenceBuilderCollection(provider);
	}

	protected QPReferenceProvider getProvider() {
		return provider;
	}

	protected void setProvider(QPReferenceProvider provider) {
		this.provider = provider;
	}
}
