/*
 * Leaf outline node; its constructor always passes true as the leaf flag.
 */
package com.zallato.reader.model.book.core;

public class QPPageLeafOutline extends QPPageOutline {

	QPPageLeafOutline(boolean isLeaf) {
		super(true);
	}

}
