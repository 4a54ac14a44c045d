/*
 * Array-type item whose array starts as an empty item collection.
 */
package com.zallato.reader.model.book.core;

public class QPArrayItem extends QPContainerItem {

	QPArrayItem () {
		super(QPItemType.QPItemArray);
	    this.setArray(new QPItemCollection(this));
	}

}
