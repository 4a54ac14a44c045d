/*
 * Base for items that hold children, passing the item type to QPItem.
 */
package com.zallato.reader.model.book.core;

public class QPContainerItem extends QPItem {

	public boolean isContainer = true;

	QPContainerItem(QPItemType type) {
		super(type);
	}

}
