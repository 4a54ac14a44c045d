/*
 * Links a document to a builder collection created for this provider, so each builder added to
 * that collection takes this provider as its own.
 */
package com.zallato.reader.model.book.core;

public class QPReferenceProvider
{
	QPDocument document;
	QPReferenceBuilderCollection builders;
	
	private QPReferenceProvider()
	{
		
	}
	
	public QPReferenceProvider(QPDocument document)
	{
		this.document = document;
		builders = QPReferenceBuilderCollection.collectionWithProvider(this);
	}
	
	public static QPReferenceProvider providerWithDocument(QPDocument document)
	{
		return new QPReferenceProvider(document);
	}
}
