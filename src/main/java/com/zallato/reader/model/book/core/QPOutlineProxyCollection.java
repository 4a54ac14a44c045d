package com.zallato.reader.model.book.core;

/**
 * Keyed proxy collection owned by the given object.
 */
public class QPOutlineProxyCollection<QPOutlineProxy> extends QPCollection<QPOutlineProxy> {

	QPOutlineProxyCollection(Object qpParserPageOutlineList) {
		super(true);
		this.setOwner(qpParserPageOutlineList); 
	}

	static QPOutlineProxyCollection collectionWithOwner(Object qpParserPageOutlineList) {
		return new QPOutlineProxyCollection(qpParserPageOutlineList);
	}

}
