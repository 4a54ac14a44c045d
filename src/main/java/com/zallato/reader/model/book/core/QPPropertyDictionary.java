/*
 * Collection whose base constructor receives the dictionary item it belongs to.
 */
package com.zallato.reader.model.book.core;

public class QPPropertyDictionary extends QPCollection
{
	public QPPropertyDictionary(QPDictionaryItem qpDictionaryItem)
	{
		super(qpDictionaryItem);
	}
}
