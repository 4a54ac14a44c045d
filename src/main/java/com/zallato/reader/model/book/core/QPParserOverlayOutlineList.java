/*
 * Gathers overlay outline proxies from an outline list element into a proxy collection owned by
 * this state, pushing an outline state for each overlay outline child and adding its proxy when
 * that state is merged back.
 */
package com.zallato.reader.model.book.core;

class QPParserOverlayOutlineList extends QPParserState {
	public QPParserOverlayOutlineList() {
		super(QPStateType.QPStateOverlayOutlineList);
	}

	@Override
	void mergeResult(QPParserState state) {
		super.mergeResult(state);
		if (state.getType() == QPStateType.QPStateOverlayOutline) {
			((QPOutlineProxyCollection) getResult()).add((QPObject) state.getResult());
		}
	}

	@Override
	protected void didStartElement(String elementName) {
		if (elementName.equals(getElementName())) {
			// Must exist before the first child merge, which casts the result to a proxy
			// collection.
			setResult(QPOutlineProxyCollection.collectionWithOwner(this));
		} else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStateOverlayOutline))) {
			QPParserState state = QPParser.getInstance().pushStateByType(QPStateType.QPStateOverlayOutline, elementName);
			state.didStartElement(elementName);
		}
	}
}
