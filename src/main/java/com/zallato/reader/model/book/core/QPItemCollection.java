/*
 * Item collection; both constructors make it keyed, so lookups use the map.
 */
package com.zallato.reader.model.book.core;

public class QPItemCollection extends QPCollection {

	public QPItemCollection(boolean hasKey) {
		super(hasKey);
	}

	public QPItemCollection(QPArrayItem qpArrayItem) {
		super(true);
	}

}
