/*
 * Page-proxy collection whose owner QPPageProxy copies when added.
 */
package com.zallato.reader.model.book.core;

public class QPPageProxyCollection<T> extends QPCollection<T> {

	protected QPPageProxyCollection(QPParserPageList owner) {
		super(false);
		super.setOwner(owner);
	}

}
