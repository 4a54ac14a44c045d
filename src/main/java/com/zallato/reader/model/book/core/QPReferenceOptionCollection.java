/*
 * Collection of options for one reference; options copy this reference when added, so it is set in
 * the constructor before any option can be added.
 */
package com.zallato.reader.model.book.core;

public class QPReferenceOptionCollection<T> extends QPCollection<T>
{
	private QPReference reference;
	
	public QPReferenceOptionCollection(QPReference reference)
	{
		super(true);
		setReference(reference);
	}
	
	public static QPReferenceOptionCollection collectionWithReference(QPReference reference)
	{
		return new QPReferenceOptionCollection(reference);
	}

	public QPReference getReference() {
		return reference;
	}

	void setReference(QPReference reference) {
		this.reference = reference;
	}
}
