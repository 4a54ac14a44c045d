/*
 * Tree node for outlines: each outline owns a collection of child outlines and links to its
 * parent. The parent link is set when the outline is added to a QPOutlineCollection and cleared on
 * any removal.
 */
package com.zallato.reader.model.book.core;

public class QPOutline extends QPContent {

	public QPOutlineCollection outlines;

	public String catalog;

	QPOutline parent;

	boolean isLeaf;

	QPOutline(boolean isLeaf) {
		this.isLeaf = isLeaf;
		outlines = QPOutlineCollection.collectionWithParent(this);
	}

	@SuppressWarnings("rawtypes")
	void didAddIntoCollection(QPCollection collection) {
		if (collection instanceof QPOutlineCollection) {
			QPOutlineCollection coll = (QPOutlineCollection) collection;
			this.parent = coll.getParent();
		}
	}

	@SuppressWarnings("rawtypes")
	void didRemoveFromCollection(QPCollection collection) {
		this.parent = null;
	}
	
}
