/*
 * Resolves a context to a page of the provider's document. pageNumber is one-based, so 1 reads
 * index 0, and no provider or page 0 gives null.
 */
package com.zallato.reader.model.book.core;

public class QPPageReferenceBuilder extends QPReferenceBuilder {

	QPPageReferenceBuilder(QPReferenceType type) {
		super(QPReferenceType.QPReferencePage);
	}
	protected QPPageReferenceBuilder() {
		super(QPReferenceType.QPReferencePage);
	}

	@Override
	QPPage referenceByContext(QPReferenceContext context) {
		return (this.provider == null || (context.pageNumber == 0)) ? null
				: this.provider.document.getPages().get(context.pageNumber - 1);
	}

}
