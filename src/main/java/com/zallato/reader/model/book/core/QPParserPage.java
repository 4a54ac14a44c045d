/*
 * Builds a page from a page element's type, title and number attributes and wraps it in a
 * QPPageProxy. The page's content reference is registered on the opening tag, then a
 * content-reference child fills that same object with catalog, resource name and options. A
 * property-list child replaces the page's properties.
 */
package com.zallato.reader.model.book.core;

class QPParserPage extends QPParserState {
	static String TypePDF = "pdf";
	static String TypeIMG = "image";
	static String TypeHTML = "html";

	/**
	 * Case-insensitive; an unknown value also yields a PDF page, so "HTML" gives an HTML page and
	 * "svg" a PDF page.
	 */
	QPPageType pageTypeWithString(String type) {
		QPPageType result = QPPageType.QPPagePDF;
		String temp = type.toLowerCase();
		if (temp.equals(TypePDF)) {
			result = QPPageType.QPPagePDF;
		} else if (temp.equals(TypeIMG)) {
			result = QPPageType.QPPageIMG;
		} else if (temp.equals(TypeHTML)) {
			result = QPPageType.QPPageHTML;
		}
		return result;
	}

	public QPParserPage() {
		super(QPStateType.QPStatePage);
	}

	@Override
	void mergeResult(QPParserState state) {
		super.mergeResult(state);
		if (state.getType() == QPStateType.QPStateContentRef) {
			QPReference reference = (QPReference) state.getResult();
			((QPPageProxy) getResult()).getPage().getContent().context.setCatalog(reference.context.getCatalog());
			((QPPageProxy) getResult()).getPage().getContent().context
					.setResourceName(reference.context.getResourceName());
			if (!reference.options.isEmpty()) {
				for (QPObject option : reference.options.objects) {
					((QPPageProxy) getResult()).getPage().getContent().options.add((QPReferenceOption) option);
				}
			}
		} else if (state.getType() == QPStateType.QPStatePropertyList) {
			((QPPageProxy) getResult()).getPage()
					.setProperies((QPPropertyCollection) state.getResult());
		}
	}

	@Override
	protected void didStartElement(String elementName) {
		if (elementName.equals(getElementName())) {
			String type = QPParser.getInstance().xmlParser.getAttributeValue(null,
					QPParser.attributeNameByKind(QPAttributeKind.QPAttributeType));
			String title = QPParser.getInstance().xmlParser.getAttributeValue(null,
					QPParser.attributeNameByKind(QPAttributeKind.QPAttributeTitle));
			String number = QPParser.getInstance().xmlParser.getAttributeValue(null,
					QPParser.attributeNameByKind(QPAttributeKind.QPAttributeNumber));
			QPPage page = new QPPage(pageTypeWithString(type));
			page.setLabel(title);
			setResult(new QPPageProxy(page));
			((QPPageProxy) getResult()).getPage().setPageNumber(Integer.parseInt(number));
			// Registers the page content reference now; its catalog and resource name arrive later
			// from mergeResult.
			super.getReferences().add(((QPPageProxy) getResult()).getPage().getContent());
		} else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStateContentRef))) {
			QPParserState state = parser.pushStateByType(QPStateType.QPStateContentRef, elementName);
			// Started at once so the child reads this element's attributes while they are current.
			state.didStartElement(elementName);
		} else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStatePropertyList))) {
			QPParserState state = parser.pushStateByType(QPStateType.QPStatePropertyList, elementName);
			state.didStartElement(elementName);
		}
	}
}
