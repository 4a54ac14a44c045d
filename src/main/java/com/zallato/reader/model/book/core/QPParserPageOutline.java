/*
 * Builds a page outline entry from number, leaf flag, title, optional parent and description
 * attributes, wrapped in an outline proxy. Its page reference is registered on the opening tag
 * whether or not it is a leaf, and a content-reference child later copies page number and options
 * into that same object. Property-list children append their properties to the outline.
 */
package com.zallato.reader.model.book.core;

class QPParserPageOutline extends QPParserState {
	public QPParserPageOutline() {
		super(QPStateType.QPStatePageOutline);
	}

	@Override
	void mergeResult(QPParserState state) {
		super.mergeResult(state);
		if (state.getType() == QPStateType.QPStateContentRef) {
			QPReference reference = (QPReference) state.getResult();
			// Unlike the overlay outline, the reference is applied for leaf and non-leaf outlines
			// alike.
			QPPageOutline outline = (QPPageOutline) ((QPOutlineProxy) getResult()).getOutline();
			// Only the page number and options are taken; any other context in the parsed
			// reference is ignored.
			outline.getPageReference().context.pageNumber = reference.context.pageNumber;
			for (QPObject option : reference.options.objects) {
				outline.getPageReference().options.add((QPReferenceOption) option);
			}
		} else if (state.getType() == QPStateType.QPStatePropertyList) {
			for (Object property : ((QPCollection) state.getResult()).objects) {
				((QPOutlineProxy) getResult()).getOutline().properies.add((QPProperty) property);
			}
		}
	}

	@Override
	protected void didStartElement(String elementName) {
		if (elementName.equals(getElementName())) {
			String number = QPParser.getInstance().xmlParser.getAttributeValue(null,
					QPParser.attributeNameByKind(QPAttributeKind.QPAttributeNumber));
			String is_leaf = QPParser.getInstance().xmlParser.getAttributeValue(null,
					QPParser.attributeNameByKind(QPAttributeKind.QPAttributeIsLeaf));
			String title = QPParser.getInstance().xmlParser.getAttributeValue(null,
					QPParser.attributeNameByKind(QPAttributeKind.QPAttributeTitle));
			String parent = QPParser.getInstance().xmlParser.getAttributeValue(null,
					QPParser.attributeNameByKind(QPAttributeKind.QPAttributeParent));
			String desc = QPParser.getInstance().xmlParser.getAttributeValue(null,
					QPParser.attributeNameByKind(QPAttributeKind.QPAttributeDesc));
			// Any is-leaf value other than "true", in any case, including a missing one, gives a
			// non-leaf outline.
			QPPageOutline outline = new QPPageOutline(Boolean.parseBoolean(is_leaf));
			outline.setLabel(title);
			outline.setDesc(desc);
			// Registered before its page number is known; mergeResult fills it in place.
			super.getReferences().add(outline.getPageReference());
			setResult(new QPOutlineProxy(outline));
			((QPOutlineProxy) getResult()).setNumber(Integer.parseInt(number));
			// The parent attribute is optional; without it the proxy keeps no parent number.
			if (parent != null) {
				((QPOutlineProxy) getResult()).setParent(Integer.parseInt(parent));
			}
		} else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStateContentRef))) {
			QPParserState state = parser.pushStateByType(QPStateType.QPStateContentRef, elementName);
			state.didStartElement(elementName);
		} else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStatePropertyList))) {
			QPParserState state = parser.pushStateByType(QPStateType.QPStatePropertyList, elementName);
			state.didStartElement(elementName);
		}
	}
}
