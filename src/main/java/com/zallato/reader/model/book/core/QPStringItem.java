/*
 * An item of the string item type that carries one string value, null until set.
 */
package com.zallato.reader.model.book.core;

public class QPStringItem extends QPItem {
	private String value;
	
	QPStringItem()
	{
		super(QPItemType.QPItemString);
	}
	
	public String getValue() {
		return value;
	}
	
	void setValue(String value) {
		this.value = value;
	}
}
