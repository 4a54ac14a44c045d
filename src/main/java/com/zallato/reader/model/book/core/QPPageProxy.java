/*
 * Wraps a page for a QPPageProxyCollection. The owner is copied from that collection's
 * QPParserPageList when the proxy is added, and it is cleared on removal from any collection.
 */
package com.zallato.reader.model.book.core;

class QPPageProxy extends QPObject {

	QPParserPageList owner;
	private QPPage page;

	QPPageProxy(QPPage page) {
		this.setPage(page);
	}

	void didAddIntoCollection(QPCollection collection) {
		if (collection instanceof QPPageProxyCollection<?>) {
			this.owner = (QPParserPageList) ((QPPageProxyCollection<QPPageProxy>) collection)
					.getOwner();
		}
	};

	void didRemoveFromCollection(QPCollection collection) {
		this.owner = null;
	}

	void compare() {
		
	}

	static QPPageProxy proxyWithPage(QPPage page) {
		return new QPPageProxy(page);
	}

	/**
	 * Builds a proxy with only an owner, so page stays null until setPage is called.
	 */
	QPPageProxy(QPParserPageList owner) {
		super();
		this.owner = owner;
	}

	QPPageProxyCollection collectionWithOwner(QPParserPageList owner) {
		return new QPPageProxyCollection(owner);
	}

	public QPPage getPage() {
		return page;
	}

	void setPage(QPPage page) {
		this.page = page;
	}

}
