/*
 * Keyed collection that records an owner, which added proxies copy.
 */
package com.zallato.reader.model.book.core;

public class QPOutlineProxyCollection<T> extends QPCollection<T> {

	QPOutlineProxyCollection(Object owner) {
		super(true);
		this.setOwner(owner); 
	}

	static QPOutlineProxyCollection collectionWithOwner(Object owner) {
		return new QPOutlineProxyCollection(owner);
	}

}
