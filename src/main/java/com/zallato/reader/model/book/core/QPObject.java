/*
 * Base with a string key and empty collection hooks that subclasses override.
 */
package com.zallato.reader.model.book.core;

public class QPObject {
	public String key;
	
	void didAddIntoCollection(QPCollection collection) {
		
	}

	void didRemoveFromCollection(QPCollection collection) {
		
	}

}
