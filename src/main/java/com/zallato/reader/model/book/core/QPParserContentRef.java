/*
 * Parses a content-reference element into a QPReference whose type attribute picks page, overlay
 * or resource, and whose target attribute is split by that type into the reference context. Option
 * child elements are handed to a pushed option state, and their finished options are added to the
 * reference in mergeResult. The enclosing page, outline or property state later copies the
 * reference's context and options into its own object.
 */
package com.zallato.reader.model.book.core;

class QPParserContentRef extends QPParserState {
	/**
	 * Passed to String.split as a regular expression, where a colon has no special meaning.
	 */
	static String Splitter = ":";
	static String TypePage = "page";
	static String TypeOverlay = "overlay";
	static String TypeResource = "resource";

	/**
	 * Compares case-insensitively, so "Page" matches; an unrecognized value falls back to a
	 * resource reference, and type must be non-null.
	 */
	QPReferenceType referenceTypeWithString(String type) {
		QPReferenceType result = QPReferenceType.QPReferenceResource;
		String temp = type.toLowerCase();
		if (temp.equals(TypePage)) {
			result = QPReferenceType.QPReferencePage;
		} else if (temp.equals(TypeOverlay)) {
			result = QPReferenceType.QPReferenceOverlay;
		} else if (temp.equals(TypeResource)) {
			result = QPReferenceType.QPReferenceResource;
		}
		return result;
	}

	public QPParserContentRef() {
		super(QPStateType.QPStateContentRef);
	}

	@Override
	void mergeResult(QPParserState state) {
		super.mergeResult(state);
		if (state.getType() == QPStateType.QPStateOption) {
			((QPReference) getResult()).options.add((QPReferenceOption) state.getResult());
		}
	}

	@Override
	protected void didStartElement(String elementName) {
		// The opening tag sets the result before any option child can be merged, since mergeResult
		// casts getResult() to QPReference.
		if (elementName.equals(getElementName())) {
			String type = QPParser.getInstance().xmlParser.getAttributeValue(null,
					QPParser.attributeNameByKind(QPAttributeKind.QPAttributeType));
			String target = QPParser.getInstance().xmlParser.getAttributeValue(null,
					QPParser.attributeNameByKind(QPAttributeKind.QPAttributeTarget));
			setResult(QPReference.referenceByType(referenceTypeWithString(type)));
			// The target is read by type: for a page, "7" gives page number 7.
			if (((QPReference) getResult()).type == QPReferenceType.QPReferencePage) {
				((QPReference) getResult()).context.pageNumber = Integer.parseInt(target);
			} else if (((QPReference) getResult()).type == QPReferenceType.QPReferenceOverlay) {
				// For an overlay, the target must hold page and name around the colon: "3:intro"
				// gives page number 3 and overlay name "intro".
				String[] params = target.split(Splitter);
				((QPReference) getResult()).context.pageNumber = Integer.parseInt(params[0]);
				((QPReference) getResult()).context.setOverlayName(params[1]);
			} else if (((QPReference) getResult()).type == QPReferenceType.QPReferenceResource) {
				// For a resource, the part before the colon is the catalog and the part after it
				// is the resource name.
				String[] params = target.split(Splitter);
				((QPReference) getResult()).context.setCatalog(params[0]);
				((QPReference) getResult()).context.setResourceName(params[1]);
			}
		} else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStateOption))) {
			QPParserState state = parser.pushStateByType(QPStateType.QPStateOption, elementName);
			// Called at once so the child reads this element's attributes while the XML parser
			// still sits on it.
			state.didStartElement(elementName);
		}
	}
}
