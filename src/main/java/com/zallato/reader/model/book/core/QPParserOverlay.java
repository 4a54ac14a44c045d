/*
 * Builds an overlay from an overlay element's name, type, title and page attributes and wraps it
 * in a QPOverlayProxy. A nested property list is parsed by a pushed state, and its properties are
 * appended one by one to the overlay when that state is merged back.
 */
package com.zallato.reader.model.book.core;

class QPParserOverlay extends QPParserState {
	public QPParserOverlay() {
		super(QPStateType.QPStateOverlay);
	}

	@Override
	void mergeResult(QPParserState state) {
		super.mergeResult(state);
		if (state.getType() == QPStateType.QPStatePropertyList) {
			// Each collected property is appended, so properties already on the overlay are kept.
			for (Object property : ((QPCollection) state.getResult()).objects) {
				((QPOverlayProxy) getResult()).getOverlay().properies.add((QPProperty) property);
			}
		}
	}

	@Override
	protected void didStartElement(String elementName) {
		if (elementName.equals(getElementName())) {
			String name = QPParser.getInstance().xmlParser.getAttributeValue(null,
					QPParser.attributeNameByKind(QPAttributeKind.QPAttributeName));
			String type = QPParser.getInstance().xmlParser.getAttributeValue(null,
					QPParser.attributeNameByKind(QPAttributeKind.QPAttributeType));
			String title = QPParser.getInstance().xmlParser.getAttributeValue(null,
					QPParser.attributeNameByKind(QPAttributeKind.QPAttributeTitle));
			String page = QPParser.getInstance().xmlParser.getAttributeValue(null,
					QPParser.attributeNameByKind(QPAttributeKind.QPAttributePage));
			QPOverlay overlay = new QPOverlay(name, type);
			overlay.setLabel(title);
			// The page attribute is one-based and the proxy stores a zero-based index: page "5"
			// gives index 4.
			setResult(new QPOverlayProxy(overlay));
			((QPOverlayProxy) getResult()).setPageIndex(Integer.parseInt(page) - 1);
		} else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStatePropertyList))) {
			QPParserState state = parser.pushStateByType(QPStateType.QPStatePropertyList, elementName);
			state.didStartElement(elementName);
		}
	}
}
