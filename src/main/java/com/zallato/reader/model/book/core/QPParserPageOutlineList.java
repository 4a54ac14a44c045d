/*
 * Gathers page outline proxies from a page outline list element into a collection owned by this
 * state, pushing a page outline state for each child and adding each finished proxy when it is
 * merged back.
 */
package com.zallato.reader.model.book.core;

class QPParserPageOutlineList extends QPParserState {
	public QPParserPageOutlineList() {
		super(QPStateType.QPStatePageOutlineList);
	}

	@Override
	void mergeResult(QPParserState state) {
		super.mergeResult(state);
		if (state.getType() == QPStateType.QPStatePageOutline) {
			((QPOutlineProxyCollection) getResult()).add((QPObject) state.getResult());
		}
	}

	@Override
	protected void didStartElement(String elementName) {
		if (elementName.equals(getElementName())) {
			// Must exist before the first child merge, which casts the result to a proxy
			// collection.
			setResult(QPOutlineProxyCollection.collectionWithOwner(this));
		} else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStatePageOutline))) {
			QPParserState state = QPParser.getInstance().pushStateByType(QPStateType.QPStatePageOutline, elementName);
			state.didStartElement(elementName);
		}
	}
}
