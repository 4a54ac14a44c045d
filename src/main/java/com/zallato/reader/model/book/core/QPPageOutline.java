/*
 * Outline node that owns a page-typed reference created in its constructor and links to a parent
 * node.
 */
package com.zallato.reader.model.book.core;

public class QPPageOutline extends QPOutline {

	private QPPageOutline parent;
	private QPReference pageReference;

	QPPageOutline(boolean isLeaf) {
		super(isLeaf);
		 this.setPageReference(QPReference.referenceByType(QPReferenceType.QPReferencePage));
	}

	/**
	 * Picks the subclass by the leaf flag; each subclass constructor then passes its own fixed
	 * flag upward.
	 */
	static QPPageOutline pageOutline(boolean isLeaf) {
		return isLeaf ? new QPPageLeafOutline(true) : new QPPageGroupOutline(false);
	}

	QPPageOutline getParent() {
		return parent;
	}

	public void setParent(QPPageOutline parent) {
		this.parent = parent;
	}

	public QPReference getPageReference() {
		return pageReference;
	}

	public void setPageReference(QPReference pageReference) {
		this.pageReference = pageReference;
	}

}
