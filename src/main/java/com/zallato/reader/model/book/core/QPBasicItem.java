/*
 * Standalone type whose isBasic reports true; it does not extend QPItem.
 */
package com.zallato.reader.model.book.core;

public class QPBasicItem {

	boolean isBasic() {
		return true;
	}

}
