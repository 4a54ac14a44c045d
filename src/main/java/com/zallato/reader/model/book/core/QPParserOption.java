/*
 * Turns an option element into a QPReferenceOption named by its name attribute, with its value
 * starting as an empty string; the enclosing content-reference state adds it to its reference's
 * options.
 */
package com.zallato.reader.model.book.core;

class QPParserOption extends QPParserState {
	public QPParserOption() {
		super(QPStateType.QPStateOption);
	}

	@Override
	protected void didStartElement(String elementName) {
		if (elementName.equals(getElementName())) {
			String name = QPParser.getInstance().xmlParser.getAttributeValue(null,
					QPParser.attributeNameByKind(QPAttributeKind.QPAttributeName));
			setResult(new QPReferenceOption(name));
			((QPReferenceOption) getResult()).setValue("");
		}
	}
}
