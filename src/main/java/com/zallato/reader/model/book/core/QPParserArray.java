/*
 * Parser state for an array element: its result is an array QPItem, and child states pushed inside
 * it are appended to that item when they are merged back.
 */
package com.zallato.reader.model.book.core;

class QPParserArray extends QPParserState {

	public QPParserArray() {
		super(QPStateType.QPStateArray);
	}

	@Override
	void mergeResult(QPParserState state) {
		super.mergeResult(state);
		if (state.getType() == QPStateType.QPStateContentRef) {
			QPItem item = QPItem.itemByType(QPItemType.QPItemReference);
			item.setReference((QPReference) state.getResult());
			((QPItem) this.getResult()).getArray().add(item);
			super.getReferences().add(item.getReference());
		} else if ((state.getType() == QPStateType.QPStateString) || (state.getType() == QPStateType.QPStateArray) || (state.getType() == QPStateType.QPStateDict)) {
			((QPItem) this.getResult()).getArray().add((QPObject) state.getResult());
		}
	}

	/**
	 * This state's own element name creates the empty array item. A contentRef, string, array or
	 * dict name pushes a matching child state, and any other name is ignored here.
	 */
	protected void didStartElement(String elementName) {
		if (elementName.equals(getElementName())) {
			setResult(QPItem.itemByType(QPItemType.QPItemArray));
		} else {
			QPParserState state;
			if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStateContentRef))) {
				state = parser.pushStateByType(QPStateType.QPStateContentRef,
						elementName);
				state.didStartElement(elementName);
			} else {
				if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStateString))) {
					state = parser.pushStateByType(QPStateType.QPStateString,
							elementName);
					state.didStartElement(elementName);
					return;
				}
				if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStateArray))) {
					state = parser.pushStateByType(QPStateType.QPStateArray,
							elementName);
					state.didStartElement(elementName);
					return;
				}
				if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStateDict))) {
					state = parser.pushStateByType(QPStateType.QPStateDict,
							elementName);
					state.didStartElement(elementName);
					return;
				}
			}
		}
	}

}
