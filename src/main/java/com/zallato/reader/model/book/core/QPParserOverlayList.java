/*
 * Collects overlay proxies from an overlay list element: a proxy collection owned by this state is
 * created on the opening tag, each overlay child gets its own pushed state, and each finished
 * proxy is added to the collection on merge.
 */
package com.zallato.reader.model.book.core;

class QPParserOverlayList extends QPParserState {
	public QPParserOverlayList() {
		super(QPStateType.QPStateOverlayList);
	}

	@Override
	void mergeResult(QPParserState state) {
		super.mergeResult(state);
		if (state.getType() == QPStateType.QPStateOverlay) {
			((QPOverlayProxyCollection) getResult()).add((QPObject) state.getResult());
		}
	}

	@Override
	protected void didStartElement(String elementName) {
		if (elementName.equals(getElementName())) {
			// The collection is created before any overlay child can be merged, since mergeResult
			// casts the result to it.
			setResult(new QPOverlayProxyCollection(this));
		} else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStateOverlay))) {
			QPParserState state = parser.pushStateByType(QPStateType.QPStateOverlay, elementName);
			state.didStartElement(elementName);
		}
	}
}
