/*
 * PDF page that stores its content index as an integer option, under the reserved page-index name,
 * in its content reference.
 */
package com.zallato.reader.model.book.core;

public class QPPDFPage extends QPPage {
	public QPPDFPage() {
		super(QPPageType.QPPagePDF);
	}

	@Override
	int contentIndex() {
		String key = QPDocument
				.stringByReservedName(QPReservedName.QPReservedPageIndex);
		QPReferenceOption optionItem = this.getContent().options
				.objectByKey(key);
		if (optionItem != null && optionItem.getValue() != null) {
			return this.getContent().getIntegerWithName(key);
		} else {
			return -1;
		}
	}

	@Override
	void setContentIndex(int contentIndex) {
		this.getContent().setInteger(contentIndex,
				QPDocument.stringByReservedName(QPReservedName.QPReservedPageIndex));
	}
}
