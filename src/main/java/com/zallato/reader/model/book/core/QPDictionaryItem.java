/*
 * Dictionary-type item that creates its property dictionary when constructed.
 */
package com.zallato.reader.model.book.core;

public class QPDictionaryItem extends QPContainerItem {

	QPDictionaryItem () {
		super(QPItemType.QPItemDictionary);
	    this.dictionary = new QPPropertyDictionary(this);
	}

}
