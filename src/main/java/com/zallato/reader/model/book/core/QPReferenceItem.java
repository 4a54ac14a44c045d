/*
 * Item of the reference item type whose value is a single reference, null until setValue is
 * called.
 */
package com.zallato.reader.model.book.core;

public class QPReferenceItem extends QPItem
{
	private QPReference value;
	
	QPReferenceItem()
	{
		super(QPItemType.QPItemReference);
	}

	public QPReference getValue() {
		return value;
	}

	public void setValue(QPReference value) {
		this.value = value;
	}
}
