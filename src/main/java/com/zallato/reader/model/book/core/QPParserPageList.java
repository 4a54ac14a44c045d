/*
 * Collects page proxies from a page list element: the opening tag creates a proxy collection owned
 * by this state, each page child gets a pushed page state, and each finished proxy is added on
 * merge.
 */
package com.zallato.reader.model.book.core;

class QPParserPageList extends QPParserState {

	public QPParserPageList() {
		super(QPStateType.QPStatePageList);
	}

	@Override
	void mergeResult(QPParserState state) {
		super.mergeResult(state);
		if (state.getType() == QPStateType.QPStatePage) {
			((QPPageProxyCollection) getResult()).add((QPObject) state.getResult());
		}
	}

	@Override
	protected void didStartElement(String elementName) {
		if (elementName.equals(getElementName())) {
			// Must be set before any page merges, which cast the result to a proxy collection.
			setResult(new QPPageProxyCollection(this));
		} else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStatePage))) {
			QPParserState state = parser.pushStateByType(QPStateType.QPStatePage, elementName);
			state.didStartElement(elementName);
		}
	}
}
