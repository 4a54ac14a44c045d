/*
 * Four independently set element slots for one row; each slot stays null until set, so a row with
 * fewer than four elements leaves its trailing slots empty.
 */
package com.zallato.reader.model.library.core;

/**
 * Up to four elements shown together in one st4 row.
 */
public class ElementGroup {
	private Element element1;
	private Element element2;
	private Element element3;
	private Element element4;

	/**
	 * Returns null for a slot that was never set; the same holds for the other three getters.
	 */
	public Element getElement1() {
		return element1;
	}

	public void setElement1(Element element1) {
		this.element1 = element1;
	}

	public Element getElement2() {
		return element2;
	}

	public void setElement2(Element element2) {
		this.element2 = element2;
	}

	public Element getElement3() {
		return element3;
	}

	public void setElement3(Element element3) {
		this.element3 = element3;
	}

	public Element getElement4() {
		return element4;
	}

	public void setElement4(Element element4) {
		this.element4 = element4;
	}
}
