/*
 * Wraps an outline with integer parent and number values, and records the owner of the
 * QPOutlineProxyCollection it joins, clearing it on removal.
 */
package com.zallato.reader.model.book.core;

class QPOutlineProxy extends QPObject {

	Object owner;

	private QPOutline outline;
	/**
	 * Stored as a number, unlike the outline reference held in QPOutline's parent field.
	 */
	private int parent;
	private int number;

	QPOutlineProxy(QPOutline outline) {
		this.setOutline(outline);
	}

	void didAddIntoCollection(QPCollection collection) {
		// Collections of other types leave the owner unchanged.
		if ((collection instanceof QPOutlineProxyCollection) ) {
			this.owner = ((QPOutlineProxyCollection) collection).getOwner();
		}
	}

	void didRemoveFromCollection(QPCollection collection) {
		this.owner = null;
	}

	static QPOutlineProxy proxyWithOutline(QPOutline outline) {
		return new QPOutlineProxy(outline);
	}

	QPOutline getOutline() {
		return outline;
	}

	void setOutline(QPOutline outline) {
		this.outline = outline;
	}

	public int getParent() {
		return parent;
	}

	void setParent(int parent) {
		this.parent = parent;
	}

	public int getNumber() {
		return number;
	}

	void setNumber(int number) {
		this.number = number;
	}

}
