/*
 * Builds a dictionary item from a dict element, pushing a property state for each property child
 * and adding each finished property to the item's dictionary when that child is merged back.
 */
package com.zallato.reader.model.book.core;

class QPParserDict extends QPParserState {
	public QPParserDict() {
		super(QPStateType.QPStateDict);
	}

	@Override
	void mergeResult(QPParserState state) {
		super.mergeResult(state);
		if (state.getType() == QPStateType.QPStateProperty) {
			((QPItem) getResult()).dictionary.add((QPObject) state.getResult());
		}
	}

	@Override
	protected void didStartElement(String elementName) {
		if (elementName.equals(getElementName())) {
			// Created on the opening tag so that later property merges have a dictionary to add
			// to.
			setResult(QPItem.itemByType(QPItemType.QPItemDictionary));
		} else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStateProperty))) {
			QPParserState state = parser.pushStateByType(QPStateType.QPStateProperty, elementName);
			state.didStartElement(elementName);
		}
	}
}
