/*
 * Builds an overlay outline entry from its number, leaf flag, title, optional parent and
 * description attributes, wrapped in an outline proxy. A leaf outline's overlay reference is
 * registered on the opening tag, and a later content-reference child fills that same reference
 * object in place with page number, overlay name and options. Property-list children add their
 * properties to the outline.
 */
package com.zallato.reader.model.book.core;

class QPParserOverlayOutline extends QPParserState {
	public QPParserOverlayOutline() {
		super(QPStateType.QPStateOverlayOutline);
	}

	@Override
	void mergeResult(QPParserState state) {
		super.mergeResult(state);
		if (state.getType() == QPStateType.QPStateContentRef) {
			// Only leaf outlines take a content reference; for a non-leaf outline the parsed
			// reference is dropped.
			if (((QPOutlineProxy) getResult()).getOutline().isLeaf) {
				QPReference reference = (QPReference) state.getResult();
				QPOverlayOutline outline = (QPOverlayOutline) ((QPOutlineProxy) getResult()).getOutline();
				// Fields are copied into the reference already registered in getReferences(), so
				// the registered object is the one that ends up filled.
				outline.getOverlayReference().context.pageNumber = reference.context.pageNumber;
				outline.getOverlayReference().context.setOverlayName(reference.context.getOverlayName());
				for (QPObject option : reference.options.objects) {
					outline.getOverlayReference().options.add((QPReferenceOption) option);
				}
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
			// Boolean.parseBoolean returns true only for "true" in any case, so a missing or other
			// value makes the outline a non-leaf.
			QPOverlayOutline outline = QPOverlayOutline.overlayOutline(Boolean.parseBoolean(is_leaf));
			outline.setLabel(title);
			outline.setDesc(desc);
			if (outline.isLeaf) {
				// Registered before its content is known; mergeResult fills it in later.
				super.getReferences().add(outline.getOverlayReference());
			}
			setResult(QPOutlineProxy.proxyWithOutline(outline));
			((QPOutlineProxy) getResult()).setNumber(Integer.parseInt(number));
			// The parent attribute is optional; without it no parent is set on the proxy.
			if (parent != null) {
				((QPOutlineProxy) getResult()).setParent(Integer.parseInt(parent));
			}
		} else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStateContentRef))) {
			QPParserState state = QPParser.getInstance().pushStateByType(QPStateType.QPStateContentRef, elementName);
			// The child is started at once so it reads this tag's attributes before the XML parser
			// moves on.
			state.didStartElement(elementName);
		} else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStatePropertyList))) {
			QPParserState state = QPParser.getInstance().pushStateByType(QPStateType.QPStatePropertyList, elementName);
			state.didStartElement(elementName);
		}
	}
}
