/*
 * Unkeyed collection of child outlines that records its owning outline as parent.
 */
package com.zallato.reader.model.book.core;

public class QPOutlineCollection extends QPCollection {

	public QPOutlineCollection(QPOutline parent) {
		super(false);
		this.setParent(parent);
	}

	public static QPOutlineCollection collectionWithParent(QPOutline parent) {
		return new QPOutlineCollection(parent);
	}

}
