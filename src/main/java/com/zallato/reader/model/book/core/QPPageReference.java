/*
 * Page-typed reference holding a resolved QPPage. Both constructors fix the type to
 * QPReferencePage, and the reference stays null until setReference is called.
 */
package com.zallato.reader.model.book.core;

public class QPPageReference extends QPReference {

	private QPPage reference;

	QPPageReference(QPReferenceType type) {
		super(QPReferenceType.QPReferencePage);
	}

	QPPageReference() {
		super(QPReferenceType.QPReferencePage);
	}

	void updateByProvider(QPReferenceProvider provider) {

	}

	protected QPPage getReference() {
		return reference;
	}

	void setReference(QPPage reference) {
		this.reference = reference;
	}

}
